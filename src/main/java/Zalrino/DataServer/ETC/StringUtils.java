/*
 * Static helpers that strip leading or trailing characters for which Character.isWhitespace is
 * true, and HTML-escape text; each returns null when given null.
 */
package Zalrino.DataServer.ETC;

/**
 * 문자열 유틸리티
 * 
 * 
 */
public class StringUtils {

	/**
	 * 왼쪽 공백 제거
	 */
	public static String ltrim(String str)
	{
		if (str == null) return null;
		int i = 0;
		while (i < str.length() && Character.isWhitespace(str.charAt(i))) i++;
		return str.substring(i);
	}

	/**
	 * 오른쪽 공백 제거
	 */
	public static String rtrim(String str)
	{
		if (str == null) return null;
		int i = str.length();
		while (i > 0 && Character.isWhitespace(str.charAt(i - 1))) i--;
		return str.substring(0, i);
	}

	/**
	 * html 응답에 쓰는 문자열의 & < > 변환
	 */
	public static String escapeHtml(String str)
	{
		if (str == null) return null;
		// & is replaced first, so the & inside the &lt; and &gt; added afterwards is not escaped a
		// second time.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
