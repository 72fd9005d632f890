package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.Requests.Request;
import Zalrino.DataServer.Requests.RequestLoginManagerOK;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorOK {

	public RequestProcessorOK() {
	}

	/**
	 * RequestProcessor
	 * 
	 * @param request Request
	 * @param response httpResponse
	 * @param application 서블릿 application
	 * @param session 서블릿 session
	 * @throws Exception
	 */
	public static String fnProcess(Request request, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception {

		// Returned as "" for any request ID that has no case below.
		String result = "";

		int requestID = request.fnGetRequestID();

		switch (requestID) {

		// Login Manager
		case Request.enumRequestLoginManagerOK:
			// The cast relies on this request ID always belonging to a RequestLoginManagerOK
			// object.
			result = RequestProcessorLoginManagerOK.fnProcess((RequestLoginManagerOK) request, response, application, session);
			break;

		}
		return result;
	}

}
