/*
 * Process-wide singleton that appends log entries to one file per day. Info entries are written
 * only when the type is All. Error entries are written when the type is All or Error, and the
 * comparison ignores case. Any other type string, including the default NoLog, suppresses every
 * entry. fnSetLogPath and fnSetLogType should run before logging starts, because writes read these
 * fields directly.
 */
package Zalrino.DataServer.ETC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * 로그 기록 클래스
 * <p> - LogType : NoLog(기록 안함), Error(에러만 기록), All(전부 기록)
 * <p> - LogPath 디렉토리에 날짜별 파일(yyyyMMdd.log)로 기록한다.
 */
public class LogWriter {

	private static final LogWriter instance = new LogWriter();

	private String m_strLogPath = "";
	/**
	 * Because of this default, nothing is written until fnSetLogType is given All or Error.
	 */
	private String m_strLogType = "NoLog";

	private LogWriter() {
	}

	public static LogWriter fnGetInstance()
	{
		return instance;
	}

	public void fnSetLogPath(String strLogPath)
	{
		m_strLogPath = (strLogPath == null) ? "" : strLogPath;
	}

	public void fnSetLogType(String strLogType)
	{
		m_strLogType = (strLogType == null) ? "NoLog" : strLogType;
	}

	public void fnWriteLogForInfo(String strMessage)
	{
		if (m_strLogType.equalsIgnoreCase("All"))
			fnWriteLog("INFO", strMessage);
	}

	public void fnWriteLogForError(String strMessage)
	{
		if (m_strLogType.equalsIgnoreCase("All") || m_strLogType.equalsIgnoreCase("Error"))
			fnWriteLog("ERROR", strMessage);
	}

	/**
	 * 에러 로그를 기록하고 기록한 내용을 돌려준다.
	 */
	public String fnWriteLogForErrorReturnString(String strMessage, Exception e)
	{
		// If the exception has no message, the text ends in "(null)".
		String strLog = strMessage + " (" + e.getMessage() + ")";
		fnWriteLogForError(strLog);
		return strLog;
	}

	/**
	 * Synchronized so concurrent writers do not interleave entries; each call opens the day's file
	 * in append mode and closes it again.
	 */
	private synchronized void fnWriteLog(String strKind, String strMessage)
	{
		Date now = new Date();
		String strFileName = new SimpleDateFormat("yyyyMMdd").format(now) + ".log";
		String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		try {
			// An empty log path falls back to the current working directory.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(m_strLogPath.equals("") ? "." : m_strLogPath, strFileName), true), "UTF-8");
			writer.write("[" + strTime + "] [" + strKind + "]\r\n" + strMessage + "\r\n");
			writer.close();
		} catch (Exception e) {
			// Write failures are only printed to standard output and never reach the caller.
			System.out.println("LogWriter : can't write log - " + e.getMessage());
		}
	}

	/**
	 * 요청 파라메터를 name=value&name=value 형태로 만든다.
	 */
	public static String fnMakeLog(HttpServletRequest request)
	{
		String strLog = "";
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String strName = (String) names.nextElement();
			if (strLog.length() > 0) strLog += "&";
			// Only the first value of a multi-valued parameter is included, and nothing is
			// URL-encoded, so a=1 and b=2 become "a=1&b=2".
			strLog += strName + "=" + request.getParameter(strName);
		}
		return strLog;
	}
}
