/*
 * Tells the client whether encryption is switched on in the server properties, by writing the
 * plain text "true" or "false" to the response and then an info log entry with the client IP.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowCryptoYN;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowCryptoYN {

	public RequestProcessorShowCryptoYN() {
	}

	/**
	 * showCryptoYN Request 처리
	 * 
	 * @param request Request
	 * @param response httpResponse
	 * @param application 서블릿 application
	 * @param session 서블릿 session
	 * @throws Exception
	 */
	public static void fnProcess(RequestShowCryptoYN request, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception {

		// Server Properties 얻어서
		ServerProperties serverProp = PropertiesManager.fnGetInstance().fnLoadServerProperties(application);
		// Missing properties abort with an exception before anything is written, so the caller
		// gets a failure rather than a default answer.
		if (serverProp == null) {
			throw new Exception("can't find Server Properties");
		}

		// The setting is compared case-insensitively, so "true" or "True" both give "true". Any
		// other value, such as "yes", gives "false".
		if (serverProp.fnGetIsCrypto().toUpperCase().equals("TRUE")) {
			ResponseUtil.print("true", response);
		} else {
			ResponseUtil.print("false", response);
		}

		// 로그 기록
		String strLog = "";
		strLog = strLog + "    Client IP : " + request.fnGetClientIP() + "\r\n";
		strLog = strLog + "    Request   : Show Crypto YN" + "\r\n";
		LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);

	}

}
