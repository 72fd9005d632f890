/*
 * Writes the columns of one table, found by owner and table name through the named connection's
 * data accessor, as a flat delimited string. Each non-null field is written as
 * name[,]type[,]size[;], one after another. A table with no fields gives an empty body. Errors are
 * returned as an HTML message with the $FAIL header, and every outcome is logged after the
 * connection is closed.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Requests.RequestShowFieldListInTable;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowFieldListInTable {
	
	public static void fnProcess(RequestShowFieldListInTable request, HttpServletRequest req, HttpServletResponse res, ServletContext application, HttpSession session) throws Exception {
		IDataAccessable dataAccessor = null;
		String errorMessage = "";
		int isError = 0;
		String logMessage = "";
		
		try {
			dataAccessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), application);
			if(dataAccessor == null)
				throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
			dataAccessor.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), application), req, res, application, session);
			
			// The owner and table name are passed through unchanged; how they are matched depends
			// on the accessor for this connection.
			Vector fieldList = dataAccessor.fnGetFieldInfoListInTable(request.fnGetOwner(), request.fnGetTableName());

			ResponseUtil.setContentType("html", res);


			int i = 0, size = fieldList.size();
			FieldInfo fieldInfo = null;
			String value = "";
			for(i=0 ; i<size ; i++)
			{
				fieldInfo = (FieldInfo)fieldList.get(i);
				// Null entries are skipped and leave nothing in the output, not even a delimiter.
				if(fieldInfo != null)
				{
					value = value + fieldInfo.fnGetName();
					value = value + "[,]";
					value = value + fieldInfo.fnGetType();
					value = value + "[,]";
					value = value + fieldInfo.fnGetSize();		
					// Every entry, including the last, ends with [;]. A field ID of size 10
					// therefore gives ID[,]<its type>[,]10[;].
					value = value + "[;]";
				}
			}
			ResponseUtil.print(value, res);				
		}
		catch (Exception e) {
			// The class name is joined directly to the exception message with no separator, and
			// the result is both sent to the client and logged.
			errorMessage = "RequestProcessorShowFieldListInTable" + e.getMessage();
			isError = 1;
		}
		finally {
			// The connection is closed before the response and log are written; a failure while
			// closing is ignored.
			if(dataAccessor != null) { try { dataAccessor.fnCloseDataConnection(); } catch(Exception e) {} }

			if(isError == 1)
			{
				ResponseUtil.setContentType("html", res);
				res.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMessage), res);
				logMessage = logMessage + "    Client IP : " + request.fnGetClientIP() + "\r\n";
				logMessage = logMessage + "    Parameter : " + LogWriter.fnMakeLog(req) + "\r\n";
				logMessage = logMessage + "    Error     : " + errorMessage + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(logMessage);				
			}
			else
			{
				logMessage = logMessage + "    Client IP : " + request.fnGetClientIP() + "\r\n";
				logMessage = logMessage + "    Request   : Show Field List In Table" + "\r\n";
				logMessage = logMessage + "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
				logMessage = logMessage + "    TableName : " + request.fnGetTableName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(logMessage);					
			}
		}
	}
}
