/*
 * Replaces the stored settings of one named data connection with those sent in the request and
 * saves them. It loads the connection properties, finds the connection by name, overwrites its
 * code page and the three split strings, and swaps its parameter list. It then saves the whole
 * properties object through PropertiesManager and answers with the plain text OK. A missing
 * properties object or an unknown name throws before anything is changed.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestUpdateConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorUpdateConnection
{
	public static void fnProcess(RequestUpdateConnection rRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		DataConnectionProperties pDataConnectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(rContext);
		if(pDataConnectionProperties == null) 
		{	
			throw new Exception("can't find Connection Properties");
		}
		
		DataConnection pDataConnection = pDataConnectionProperties.fnGetDataConnectionByName(rRequest.fnGetConnectionName());
		if(pDataConnection == null)
		{
			throw new Exception("can't find Data Connection(" + rRequest.fnGetConnectionName() + ")");
		}
		
		pDataConnection.fnSetDataCodePage(rRequest.fnGetDataCodePage());
		pDataConnection.fnSetSplitDataSet(rRequest.fnGetSplitDataSet());
		pDataConnection.fnSetSplitRow(rRequest.fnGetSplitRow());
		pDataConnection.fnSetSplitCol(rRequest.fnGetSplitCol());
		
		// Clearing first makes the request's list replace the old parameters instead of appending
		// to them; an empty request list leaves the connection with none.
		pDataConnection.fnGetParameterList().fnRemoveAll();
		
		int size = rRequest.fnGetConnectionParameterList().fnGetSize();
		for(int i=0; i<size; i++)
		{
			NamedValue		pParameter = rRequest.fnGetConnectionParameterList().fnGetNamedValue(i);
			
			// Each parameter is copied into a new NamedValue, so the stored list holds its own
			// objects rather than the request's.
			NamedValue pNamedValue = new NamedValue();
			pNamedValue.fnSetName(pParameter.fnGetName());
			pNamedValue.fnSetValue(pParameter.fnGetValue());

			pDataConnection.fnGetParameterList().fnAddNamedValue(pNamedValue);			
		}
			
		// If saving throws, no OK is written and nothing is logged.
		PropertiesManager.fnGetInstance().fnSaveConnectionProperties(pDataConnectionProperties);
		
		ResponseUtil.print("OK",rResponse);
		
		String sLog="";
		sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
		sLog += "    Request   : " + "Update Connection" + "\r\n";
		sLog += "    ConnectionName : " + rRequest.fnGetConnectionName() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);
	}
}
