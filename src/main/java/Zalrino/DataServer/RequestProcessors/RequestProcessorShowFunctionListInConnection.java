/*
 * Lists the functions that a named data connection exposes and writes them to the response as one
 * delimited string. A data accessor is obtained for the connection name, opened with that
 * connection's parameter list and asked for its function info. It is closed in the finally block
 * whenever one was obtained. Any exception in the try becomes an HTML-escaped error reply with a
 * "$FAIL" result header and an error log entry, and only a clean run writes the info log.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.FunctionInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Requests.RequestShowFunctionListInConnection;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowFunctionListInConnection {

	public static void fnProcess(RequestShowFunctionListInConnection req, HttpServletRequest request,
			HttpServletResponse response, ServletContext context, HttpSession session) throws Exception {
		IDataAccessable dataAccessor = null;

		String strExceptionMessage = "";
		boolean exceptionFlag = false;

		try {
			// A null accessor is turned into an exception so it takes the normal failure path, and
			// finally then skips the close because nothing was opened.
			dataAccessor = RequestProcessorUtil.fnGetDataAccessor(req.fnGetConnectionName(), context);

			if (dataAccessor == null) {
				throw new Exception("can't create DataAccessor Class(" + req.fnGetConnectionName() + ")");
			}

			dataAccessor.fnOpenDataConnection(
					RequestProcessorUtil.fnGetConnectionParameterList(req.fnGetConnectionName(), context), request,
					response, context, session);

			Vector functionInfoList = dataAccessor.fnGetFunctionInfoList();

			ResponseUtil.setContentType("xml", response);

			// functionListの文字列を作る
			int totalCount = functionInfoList.size();
			String returnString = "";
			// Each non-null entry becomes schema[,]name[;], so two functions give
			// "S1[,]F1[;]S2[,]F2[;]". Null entries are skipped, and an empty list yields an empty
			// body.
			for (int i = 0; i < totalCount; i++) {
				FunctionInfo functionInfo = (FunctionInfo) functionInfoList.get(i);
				if (functionInfo != null) {
					returnString += functionInfo.fnGetSchema();
					returnString += "[,]";

					returnString += functionInfo.fnGetName();

					returnString += "[;]";
				}
			}

			ResponseUtil.print(returnString, response);
		} catch (Exception e) {
			// The class name is prefixed with no separator, so a message "boom" reaches the client
			// as "RequestProcessorShowFunctionListInConnectionboom".
			strExceptionMessage = "RequestProcessorShowFunctionListInConnection" + e.getMessage();
			exceptionFlag = true;
		} finally {
			if (dataAccessor != null) {
				try {
					// Close errors are swallowed so they cannot replace the outcome already
					// decided in the try block.
					dataAccessor.fnCloseDataConnection();
				} catch (Exception ie) {

				}
			}

			if (exceptionFlag == true) {
				ResponseUtil.setContentType("html", response);
				response.addHeader("RexServer-Result", "$FAIL");

				String strErrorLog = "";

				ResponseUtil.print("Error : " + StringUtils.escapeHtml(strExceptionMessage), response);

				strErrorLog += "    Client IP : " + req.fnGetClientIP() + "\r\n";
				strErrorLog += "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
				strErrorLog += "    Error     : " + strExceptionMessage + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(strErrorLog);
			} else {
				String writeLog = "";
				writeLog += "    Client IP : " + req.fnGetClientIP() + "\r\n";
				writeLog += "    Request   : Show Function List In Connection" + "\r\n";
				writeLog += "    ConnectionName : " + req.fnGetConnectionName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(writeLog);
			}
		}
	}

}
