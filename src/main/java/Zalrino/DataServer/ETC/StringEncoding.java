/*
 * Reinterprets a string by encoding it in one charset and decoding those bytes as another.
 */
package Zalrino.DataServer.ETC;

/**
 * 문자열 코드페이지 변환
 * 
 * 
 */
public class StringEncoding {

	public static String fnChangeCodePage(String strOriginData, String strFromCodePage, String strToCodePage) throws Exception {
		
		String strResultData = null;
		
		// Null input, or a null or empty code page, returns the input as is.
		if(strOriginData==null || strFromCodePage==null || strToCodePage==null || strFromCodePage.length()==0 || strToCodePage.length()==0) {
			strResultData = strOriginData;
		}else {
			try {
				if(strFromCodePage.equals(strToCodePage)) {
					strResultData = strOriginData;
				}else {
					strResultData = new String(strOriginData.getBytes(strFromCodePage),strToCodePage);	
				}
			} catch (Exception ce) {
				// An unsupported charset name lands here and is rethrown naming both pages.
				throw new Exception("can't change encoding from "+strFromCodePage+" to "+strToCodePage);
			}
		}
		return strResultData;
	}
	
}
