/*
 * Looks up a named data connection in the connection properties and answers with two
 * CRLF-terminated lines: the connection's data source type, then its code page. It then writes an
 * info log entry. Either lookup can fail, and a failure throws an Exception before any response is
 * written, so the caller must turn it into an error reply.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestVerifyConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorVerifyConnection
{
	public static void fnProcess(RequestVerifyConnection request, HttpServletResponse response, ServletContext sc, HttpSession session) throws Exception
	{
		DataConnectionProperties connectionProperties = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(sc);
		if (connectionProperties == null)
			throw new Exception("can't find Connection Properties");
		DataConnection connection = connectionProperties.fnGetDataConnectionByName(request.fnGetConnectionName());
		if (connection == null)
			throw new Exception("can't find Data Connection(" + request.fnGetConnectionName() + ")");
		// Example: a connection whose type is T and whose code page is C produces the body
		// "T\r\nC\r\n".
		String strResponse = "";
		strResponse += connection.fnGetDataSourceType() + "\r\n";
		strResponse += connection.fnGetDataCodePage() + "\r\n";
		// The reply is printed before the log is built, so it has already been written if logging
		// throws.
		ResponseUtil.print(strResponse, response);
		
		// log
		String strLog = "";
		strLog += "    Client IP : " + request.fnGetClientIP() + "\r\n";
		strLog += "    Request   : Verify Connection\r\n";
		strLog += "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);
	}
}
