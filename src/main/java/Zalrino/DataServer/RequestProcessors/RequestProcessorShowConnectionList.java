package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestShowConnectionList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sends every configured data connection to the client as a single text body.
 */
public class RequestProcessorShowConnectionList {

	public RequestProcessorShowConnectionList() {
	}

	/**
	 * showConnectionList Request 처리
	 * 
	 * @param request Request
	 * @param response httpResponse
	 * @param application 서블릿 application
	 * @param session 서블릿 session
	 * @throws Exception
	 */
	public static void fnProcess(RequestShowConnectionList request, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception {

		// 파일 읽기
		DataConnectionProperties dataConnProp = PropertiesManager.fnGetInstance().fnLoadConnectionProperties(application);
		if (dataConnProp == null) {
			throw new Exception("can't find Connection Properties");
		}

		// 읽은 내용을 설정한다.
		int totalCount = dataConnProp.fnGetDataConnectionCount();
		String connectionList = "";
		// Each connection becomes name[,]type[,]codepage[,]dataset split[,]row split[,]col
		// split[;]. Every record ends with "[;]", including the last. Two connections give
		// "A[,]...[;]B[,]...[;]". No connections give an empty body.
		for (int i = 0; i < totalCount; i++) {
			DataConnection dataConn = dataConnProp.fnGetDataConnection(i);
			// Empty slots are skipped and leave no empty record in the list.
			if (dataConn == null) {
				continue;
			}

			connectionList = connectionList + dataConn.fnGetName();
			connectionList = connectionList + "[,]";
			connectionList = connectionList + dataConn.fnGetDataSourceType();
			connectionList = connectionList + "[,]";
			connectionList = connectionList + dataConn.fnGetDataCodePage();
			connectionList = connectionList + "[,]";
			connectionList = connectionList + dataConn.fnGetSplitDataSet();
			connectionList = connectionList + "[,]";
			connectionList = connectionList + dataConn.fnGetSplitRow();
			connectionList = connectionList + "[,]";
			connectionList = connectionList + dataConn.fnGetSplitCol();
			connectionList = connectionList + "[;]";

		}
		// Connection List 설정
		ResponseUtil.setContentType("html", response);
		ResponseUtil.print(connectionList, response);

		// 로그 기록
		String strLog = "";
		// The log is written only after the list has been printed.
		strLog = strLog + "    Client IP : " + request.fnGetClientIP() + "\r\n";
		strLog = strLog + "    Request   : Show Connection List" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);

	}

}
