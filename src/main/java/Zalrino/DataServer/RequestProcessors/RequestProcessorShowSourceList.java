/*
 * Lists the type of every configured data source. It loads the source properties, walks them by
 * index and writes each type followed by [;] to the response, then logs the client. Missing
 * properties throw before the content type is set.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowSourceList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowSourceList
{
	public static void fnProcess(RequestShowSourceList rRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		int 			i = 0;
		int 			pnSize = 0;
		String 			nsResponseData = "";
		DataSource 		pDataSource = null;
		
		DataSourceProperties rDataSourceProperties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(rContext);
		if(rDataSourceProperties == null) 
		{
			throw new Exception("can't find Source Properties");
		}
		
		ResponseUtil.setContentType("xml", rResponse);

		// Entries returned as null are skipped; three sources of types A, B and C give
		// A[;]B[;]C[;], and no sources give an empty body.
		pnSize = rDataSourceProperties.fnGetDataSourceCount();
		nsResponseData = "";
		for(i=0; i<pnSize; i++)
		{	
			pDataSource = rDataSourceProperties.fnGetDataSource(i);
			if(pDataSource != null)	
			{
				nsResponseData += pDataSource.fnGetType();
				nsResponseData += "[;]";
			}
		}		

		ResponseUtil.print(nsResponseData,rResponse);
		
		String sLog="";
		sLog += "    Client IP : " + rRequest.fnGetClientIP()+ "\r\n";
		sLog += "    Request   : " + "Show Source List" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);
	}
}
