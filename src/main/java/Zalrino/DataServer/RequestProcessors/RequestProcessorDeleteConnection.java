package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestDeleteConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> Delete Connection Request를 처리하는 class
 * <p> 
 */
public class RequestProcessorDeleteConnection
{
    /**
     * Delete Connection Request를 처리한다.
     * @param request Request Class
     * @param response HTTP Response Class
     * @param context Servlet Context
     * @param session HTTP Session Class
     * @exception Exception 실행시 예외.
     */
	public static void fnProcess( 
		RequestDeleteConnection requestDeleteConnection,
		HttpServletResponse response,
		ServletContext context,
		HttpSession session )
		throws Exception
	{
		//connection properties를 로딩한다.
		DataConnectionProperties connectionProperties = 
			PropertiesManager.fnGetInstance().fnLoadConnectionProperties( context );
		// A null result stops the request before anything is removed or saved.
		if( connectionProperties == null )
			throw new Exception( "can't find Connection Properties" );

		//지정한 이름의 데이터 커넥션을 얻어온다.
		DataConnection dataConnection = connectionProperties.fnGetDataConnectionByName( requestDeleteConnection.fnGetConnectionName() );
		// An unknown name is rejected with no change to the connection list or the file.
		if( dataConnection == null )
			throw new Exception( "can't find Data Connection(" + requestDeleteConnection.fnGetConnectionName() + ")" );

		//connection properties에서 제거한다.
		connectionProperties.fnRemoveDataConnection( dataConnection );

		//connection properties를 파일에 반영한다.
		PropertiesManager.fnGetInstance().fnSaveConnectionProperties( 
			connectionProperties );
		
		//성공적으로 처리되었다고 알려준다.
		ResponseUtil.print( "OK", response );

		//로그를 저장한다.
		String strLogInfo   = "";

		// This point is reached only after the removal has been saved, so the log records only
		// completed deletions.
		strLogInfo += "    Client IP : " +
					  requestDeleteConnection.fnGetClientIP() + "\r\n";
		strLogInfo += "    Request   : Delete Connection" + "\r\n";
		strLogInfo += "    CoonectionName : " +
					  requestDeleteConnection.fnGetConnectionName() + "\r\n";

		LogWriter.fnGetInstance().fnWriteLogForInfo( strLogInfo );
	}
}
