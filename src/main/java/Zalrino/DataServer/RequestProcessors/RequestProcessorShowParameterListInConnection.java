/*
 * Returns the configured parameters of one named data connection straight from the connection
 * properties, without opening any data accessor. Missing properties or an unknown connection name
 * raise an exception that propagates to the caller, so no failure header or error log is written
 * here. The info log is written only after a successful print.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowParameterListInConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowParameterListInConnection {

	public static void fnProcess(RequestShowParameterListInConnection req, HttpServletResponse response,
			ServletContext context, HttpSession session) throws Exception {
		DataConnectionProperties dataConnectionProperties = PropertiesManager.fnGetInstance()
				.fnLoadConnectionProperties(context);
		if (dataConnectionProperties == null) {
			throw new Exception("can't find Connection Properties");
		}

		DataConnection dataConnection = dataConnectionProperties.fnGetDataConnectionByName(req.fnGetConnectionName());
		if (dataConnection == null) {
			throw new Exception("can't find Data Connection(" + req.fnGetConnectionName() + ")");
		}

		ResponseUtil.setContentType("xml", response);

		// parameterListの文字列を作る
		int totalCount = dataConnection.fnGetParameterList().fnGetSize();
		String returnString = "";
		// Each non-null entry becomes name[,]value[;]. Parameters user=a and db=b give
		// "user[,]a[;]db[,]b[;]", and an empty list gives an empty body.
		for (int i = 0; i < totalCount; i++) {
			NamedValue namedValue = dataConnection.fnGetParameterList().fnGetNamedValue(i);
			if (namedValue != null) {
				returnString += namedValue.fnGetName();
				returnString += "[,]";

				returnString += namedValue.fnGetValue();

				returnString += "[;]";
			}
		}

		ResponseUtil.print(returnString, response);

		String writeLog = "";
		writeLog += "    Client IP : " + req.fnGetClientIP() + "\r\n";
		writeLog += "    Request   : Show Parameter List In Connection" + "\r\n";
		writeLog += "    ConnectionName : " + req.fnGetConnectionName() + "\r\n";

		LogWriter.fnGetInstance().fnWriteLogForInfo(writeLog);
	}

}
