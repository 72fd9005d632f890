package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestChangeManagerPassword;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> Change Manager Password Request를 처리하는 class
 * <p> 
 */
public class RequestProcessorChangeManagerPassword
{
    /**
     * Change Manager Password Request를 처리한다.
     * @param request Request Class
     * @param response HTTP Response Class
     * @param context Servlet Context
     * @exception Exception 실행시 예외.
     */
	public static void fnProcess( 
		RequestChangeManagerPassword requestChangeManagerPassword,
		HttpServletResponse response,
		ServletContext context,
		HttpSession session )
		throws Exception
	{
		//server properties를 로딩한다.
		ServerProperties serverProperties = 
			PropertiesManager.fnGetInstance().fnLoadServerProperties( context );
		// The comparison is old.equals(stored). When the stored password is null, it never
		// matches, so the password cannot be changed by this request until the file holds one.
		if( serverProperties == null )
			throw new Exception( "can't find Server Properties" );

		//oldManagerPassword의 값이 manager password와 일치하는지 조사한다.
		if( !requestChangeManagerPassword.fnGetOldManagerPassword().equals( serverProperties.fnGetManagerPassword() ) )
			throw new Exception( "Not Match Manager Password" );

		//password를 바꾼다.
		serverProperties.fnSetManagerPassword( requestChangeManagerPassword.fnGetNewManagerPassword() );

		// The new password is written to the file before "OK" is returned. If the save throws, no
		// "OK" is sent.
		PropertiesManager.fnGetInstance().fnSaveServerProperties( serverProperties );

		//성공적으로 처리되었다고 알려준다.	
		ResponseUtil.print( "OK", response );

		//로그를 저장한다.
		String strLogInfo   = "";

		// Only the client IP and the request kind are logged. Neither password appears in the log.
		strLogInfo += "    Client IP : " +
					  requestChangeManagerPassword.fnGetClientIP() + "\r\n";
		strLogInfo += "    Request   : Change Manager Password" + "\r\n";

		LogWriter.fnGetInstance().fnWriteLogForInfo( strLogInfo );
	}
}
