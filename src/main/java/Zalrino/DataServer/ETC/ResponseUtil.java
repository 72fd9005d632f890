package Zalrino.DataServer.ETC;

import Zalrino.DataServer.GlobalProperties;

import javax.servlet.http.HttpServletResponse;

/**
 * 출력 메쏘드
 * 
 * 
 */
public class ResponseUtil {

	/**
	 * 문자열을 웹뷰로 전송
	 * 
	 * @param strData 문자열값
	 * @param oResponse reponse 객체
	 * @throws Exception 예외처리
	 */
	public static void print(String strData, HttpServletResponse oResponse) throws Exception
	{
		// Stream or writer is chosen from the global setting on each call. A response cannot use
		// both, so the setting must stay the same for the whole response.
		if(GlobalProperties.getInstance().getUseOutputStream()) {
			// Bytes are encoded with the same response encoding that setContentType puts in the
			// charset, so header and body agree.
			oResponse.getOutputStream().write(strData.getBytes(GlobalProperties.getInstance().getReponseEncoding()));
		}else {
			oResponse.getWriter().print(strData);
		}
	}

	/**
	 * 문자열을 \r\n 을 붙여서 웹뷰로 전송
	 * 
	 * @param strData 문자열값
	 * @param oResponse reponse 객체
	 * @throws Exception 예외처리
	 */
	public static void println(String strData, HttpServletResponse oResponse) throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) {
			// Appends CR LF, e.g. "a" is sent as the three characters 'a', '\r', '\n'.
			oResponse.getOutputStream().write((strData+"\r\n").getBytes(GlobalProperties.getInstance().getReponseEncoding()));
		}else {
			oResponse.getWriter().print(strData+"\r\n");
		}
	}
	
	public static void close(HttpServletResponse oResponse) throws Exception
	{
		if(GlobalProperties.getInstance().getUseOutputStream()) {
			// Flush, then close. After close the response is complete and later writes fail.
			oResponse.getOutputStream().flush();
		    oResponse.getOutputStream().close();
		}else {
			oResponse.getWriter().flush();
			oResponse.getWriter().close();	
		}
	}
	
	/**
	 * 결과물의 형태 지정
	 * 
	 * @param strType 결과물의 형태(HTML, XML)
	 * @param oResponse reponse 객체
	 * @throws Exception 예외처리
	 */
	public static void setContentType(String strType,HttpServletResponse oResponse)throws Exception {
		
		// The writer path takes its charset from this content type, so call this before the first
		// print or println.
		String strResponseEncoding = GlobalProperties.getInstance().getReponseEncoding();
		
		// Any type other than "xml", in any case, is sent as HTML. A null strType throws
		// NullPointerException.
		if(strType.equalsIgnoreCase("xml")) {
			oResponse.setContentType("text/xml;charset="+strResponseEncoding);			
		}else {
			oResponse.setContentType("text/html;charset="+strResponseEncoding);
		}
	}
	
}
