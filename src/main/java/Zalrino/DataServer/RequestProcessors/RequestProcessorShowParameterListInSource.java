/*
 * Answers a request for the parameters of one data source type. It loads the source properties
 * through the PropertiesManager singleton, finds the source whose type matches the request, and
 * writes each of its parameters as a name and value pair to the response. It then logs the client
 * and the source type. Missing properties or an unknown type throw before any content type or body
 * is set.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataSource;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowParameterListInSource;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowParameterListInSource
{
	public static void fnProcess(RequestShowParameterListInSource  rRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		int 			i = 0;
		int 			pnSize = 0;
		String 			nsResponseData = "";
		NamedValue		pNamedValue = null;		
		
		DataSourceProperties rDataSourceProperties = PropertiesManager.fnGetInstance().fnLoadSourceProperties(rContext);
		if(rDataSourceProperties == null) 
		{
			throw new Exception("can't find Source Properties");
		}
		
		DataSource pDataSource = rDataSourceProperties.fnGetDataSourceByType(rRequest.fnGetSourceType());		
		
		if(pDataSource == null )		
		{
			throw new Exception("can't find Data Source(" + rRequest.fnGetSourceType() + ")");
		}
		
		ResponseUtil.setContentType("xml", rResponse);

		// The size is read once, and each index is fetched again from the parameter list; null
		// entries are skipped without output.
		pnSize = pDataSource.fnGetParameterList().fnGetSize();
		nsResponseData = "";
		for(i=0; i<pnSize; i++)
		{	
			pNamedValue = pDataSource.fnGetParameterList().fnGetNamedValue(i);
			if(pNamedValue != null)	
			{
				// Each pair becomes name[,]value followed by [;], so two parameters a=1 and b=2
				// give a[,]1[;]b[,]2[;], and an empty list leaves the body empty.
				nsResponseData = nsResponseData + pNamedValue.fnGetName();
				nsResponseData = nsResponseData + "[,]";
				nsResponseData = nsResponseData + pNamedValue.fnGetValue();
				nsResponseData = nsResponseData + "[;]";
			}
		}		

		ResponseUtil.print(nsResponseData,rResponse);
		String sLog="";
		sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
		sLog += "    Request   : " +"Show Parameter List In Source"+ "\r\n";
		sLog += "    SourceType : " +rRequest.fnGetSourceType()+ "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);
	}
}
