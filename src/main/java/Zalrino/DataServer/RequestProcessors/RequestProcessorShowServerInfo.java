/*
 * Writes an HTML page of server details and then logs the client. The details are the version and
 * log settings from the server properties, the servlet container's info string, the web
 * application's real path and the directory where the properties are looked up. Each line ends
 * with <BR> and CRLF except the last one. The properties directory is resolved the same way as in
 * RequestProcessorUtil.fnGetServerProperties.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowServerInfo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowServerInfo
{

	public static void fnProcess(RequestShowServerInfo rRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		ServerProperties rServerProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(rContext);
		if(rServerProperties == null)	throw new Exception("can't find Server Properties");
		
		ResponseUtil.setContentType("html", rResponse);
		
		String 			nsResponseData = "";
		
		// A non-empty zalrino.properties.dir system property wins; otherwise the path is built
		// under the web application root.
		String zalrinoPropertiesDir = System.getProperty("zalrino.properties.dir");
		if(zalrinoPropertiesDir == null) {
			zalrinoPropertiesDir = "";
		}

		String zalrinoPropertiesPath = "";
		
		if(zalrinoPropertiesDir.equals("") == false) {
			zalrinoPropertiesPath = zalrinoPropertiesDir;
		} else {	
			// The regex replaces each backslash with a slash, and a trailing slash is ensured
			// before the conf folder is appended, so a root of C:\app becomes
			// C:/app/WEB-INF/Zalrino/conf/.
			zalrinoPropertiesPath = rContext.getRealPath("/").replaceAll("\\\\", "/");
			
			if(!zalrinoPropertiesPath.substring(zalrinoPropertiesPath.length()-1).equals("/"))
				zalrinoPropertiesPath = zalrinoPropertiesPath + "/";
			zalrinoPropertiesPath = zalrinoPropertiesPath+"WEB-INF/Zalrino/conf/";
		}		
		
		nsResponseData = nsResponseData+"version: " +rServerProperties.fnGetVersion()+"<BR>"+"\r\n";
		nsResponseData = nsResponseData+"license: " +"<BR>"+"\r\n";
		nsResponseData = nsResponseData+"WAS Info: " +rContext.getServerInfo()+"<BR>"+"\r\n";
		nsResponseData = nsResponseData+"Install Path: " +rContext.getRealPath("/").replace('\\','/')+"<BR>"+"\r\n";
		// Backslashes are replaced again here because a path taken from the system property is
		// used unchanged above.
		nsResponseData = nsResponseData+"Properties Path: " +zalrinoPropertiesPath.replace('\\','/')+"<BR>"+"\r\n";
		nsResponseData = nsResponseData+"Log Type: " +rServerProperties.fnGetLogType()+"<BR>"+"\r\n";
		nsResponseData = nsResponseData+"Log Path: " +rServerProperties.fnGetLogPath()+"\r\n";
				
		ResponseUtil.print(nsResponseData,rResponse);
		
		String sLog="";
		sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
		sLog += "    Request   : " +"Show Version"+ "\r\n"; 
		LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);
	}
}
