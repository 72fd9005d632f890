package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestLoginManagerOK;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Same password check as the login processor, but it also returns "OK" so the caller can use the
 * outcome. A mismatch throws instead of returning.
 */
public class RequestProcessorLoginManagerOK {

	public RequestProcessorLoginManagerOK() {
	}

	/**
	 * DataServer <-> Manager Program 로그인확인 처리용 함수
	 * 
	 * @param request chkLoginRequest
	 * @param response httpResponse
	 * @param application 서블릿 application
	 * @param session 서블릿 session
	 * @throws Exception
	 */
	public static String fnProcess(RequestLoginManagerOK request, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception {
		// A normal return always carries "OK". The empty value is never returned, because every
		// other path throws.
		String result = "";

		// Server Properties 얻어서
		ServerProperties serverProp = PropertiesManager.fnGetInstance().fnLoadServerProperties(application);
		if (serverProp == null) {
			throw new Exception("can't find Server Properties");
		}

		// 비밀번호 비교

		if (request.fnGetManagerPassword().equals(serverProp.fnGetManagerPassword())) {
			// 같으면 세션에 정보 설정

			session.setAttribute("IsLoginManager", "OK");

			result = "OK";

			// 로그 기록
			String strLog = "";
			strLog = strLog + "    Client IP : " + request.fnGetClientIP() + "\r\n";
			strLog = strLog + "    Request   : Login Manager" + "\r\n";
			LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);

			// Here the log is written before the response body, which is the reverse order of the
			// plain login processor.
			ResponseUtil.print("OK", response);
		} else {
			// 틀리면 에러
			throw new Exception("not match manager password");
		}
		return result;
	}
}
