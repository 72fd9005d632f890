/*
 * Returns a fixed XML document with the server version and JDK level held in this method, then
 * logs the client. The XML declaration uses the response encoding from the server properties, or
 * UTF-8 when none is set.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowVersion;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowVersion
{

	public static void fnProcess(RequestShowVersion rRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		String sMajorVersion = "20141216";
		String sCompilerJDK = "1.4";
		
		String 					pnFinalResultBuffer = "";
		// This call also resolves the properties directory and registers it with PropertiesManager
		// before loading.
		ServerProperties rServerProperties = RequestProcessorUtil.fnGetServerProperties(rContext);
		
		if(rServerProperties.fnGetResponseDataEncoding()!=null)
			pnFinalResultBuffer = pnFinalResultBuffer+"<?xml version='1.0' encoding='"+rServerProperties.fnGetResponseDataEncoding()+"'?>"; 
		else
			pnFinalResultBuffer = pnFinalResultBuffer+"<?xml version='1.0' encoding='UTF-8'?>"; 
		
		// The body is a single line: <report-server-info> holding <server-version> and
		// <compiler-jdk>.
		pnFinalResultBuffer=pnFinalResultBuffer+"<report-server-info>";
		pnFinalResultBuffer=pnFinalResultBuffer+"<server-version>"+sMajorVersion+"</server-version>";
		pnFinalResultBuffer=pnFinalResultBuffer+"<compiler-jdk>"+sCompilerJDK+"</compiler-jdk>";
		pnFinalResultBuffer=pnFinalResultBuffer+"</report-server-info>";	
		
		ResponseUtil.setContentType("xml", rResponse);
		
		ResponseUtil.print(pnFinalResultBuffer,rResponse);
		
		String sLog="";
		sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
		sLog += "    Request   : " +"Show Version"+ "\r\n";  
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);		
	}
}
