package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestLoadPropertiesForce;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> Load Properties Force Request를 처리하는 class
 * <p> 
 */
public class RequestProcessorLoadPropertiesForce
{
    /**
     * LoadPropertiesForce Request를 처리한다.
     * @param request Request Class
     * @param response HTTP Response Class
     * @param context Servlet Context
     * @param session HTTP Session Class
     * @exception Exception 실행시 예외.
     */
	public static void fnProcess( 
		RequestLoadPropertiesForce requestLoadPropertiesForce,
		HttpServletResponse response,
		ServletContext context,
		HttpSession session )
		throws Exception
	{
		//server properties를 로딩한다.
		PropertiesManager.fnGetInstance().fnLoadServerPropertiesForce( context );

		//source properties를 로딩한다.
		PropertiesManager.fnGetInstance().fnLoadSourcePropertiesForce( context );

		//connection properties를 로딩한다.
		PropertiesManager.fnGetInstance().fnLoadConnectionPropertiesForce( context );

		//license properties를 로딩한다.
		PropertiesManager.fnGetInstance().fnLoadLicensePropertiesForce( context );

		//성공적으로 처리되었다고 알려준다.
		ResponseUtil.print( "OK", response );

		//로그를 저장한다.
		String strLogInfo   = "";

		// This point is reached only if all four reloads above succeeded, in the order server,
		// source, connection, license. A failure in one reload skips the later ones, and no "OK"
		// is sent.
		strLogInfo += "    Client IP : " +
					  requestLoadPropertiesForce.fnGetClientIP() + "\r\n";
		strLogInfo += "    Request   : Load Properties Force" + "\r\n";

		LogWriter.fnGetInstance().fnWriteLogForInfo( strLogInfo );
	}
}
