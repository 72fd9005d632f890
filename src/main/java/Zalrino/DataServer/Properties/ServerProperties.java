package Zalrino.DataServer.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * <p> RexDataServer.properties파일을 가져오는 class
 * <p> 
 */
public class ServerProperties
{

	/**
	 * fnLoadPropertiesFile, fnSavePropertiesFile 등에서 
	 * Synchronized Object를 위해 사용된다.
	 */
	private static String SynchronizedObject
		= "Synchronized Object";

	//
	private String m_strVersion
		= "1.0.0.0";		//server의 version
	private String m_strManagerPassword
		= null;				//manager의 password (RexDataServer.properties에 없으면 로그인 불가)
	private String m_strLogType 
		= "NoLog";			//log type
	private String m_strLogPath
		= "";				//log file이 저장되는 directory
	private String m_strClientCodePage
		= "UTF-8";			//클라이언트의 code page
	private String m_strServerCodePage
		= "UTF-8";			//서버의 code page
	/**
	 * Flags and modes are stored as the raw strings read from the file. Nothing here parses or
	 * checks them, so callers must compare the exact text, for example "true" or "0".
	 */
	private String m_strIsCrypto
		= "false";			//통신 데이터의 암호화 여부
	private String m_strIsDBPropsCrypto
		= "false";			//DB 관련 정보의 암호화 여부
	private String m_strDevMode
		= "false";			//dev mode
	private String m_strSecureMode
		= "0";				//secure mode
	private String m_strSecureModeLog
		= "false";			//secure mode log

	private String m_strMetaFilePath
		= "";				//meta file path
	private String m_strMetaFileRepositoryRegEx
		= "";				//meta file repository regular expression
	private String m_strReportRepository
		= "";				//report repository
	private String m_strInternalReportPath
		= "";				//internal report path
	private String m_strUseOutputStream
		= "false";			//servlet response data를 output stream으로 보낼 것인가에 대한 설정 정보 
	private String m_strResponseDataEncoding
        = "UTF-8";          //servlet response data의 encoding에 대한 설정 정보
	/**
	 * The size is kept as text. This class never parses it, so any string is accepted.
	 */
	private String m_strResponseBufferSize
		= "10";				//servlet response data를 전송할 때 buffer size

	/**
	 * server의 version을 return한다.
	 * @return String 			
	 */
	public String fnGetVersion()
	{
		return m_strVersion;
	}

	/**
	 * m_strVersion에 값을 설정한다.
	 * @param String 			version
	 */
	public void fnSetVersion( String version )
	{
		m_strVersion = version;
	}

	/**
	 * manager의 password를 return한다.
	 * @return String 			
	 */
	public String fnGetManagerPassword()
	{
		return m_strManagerPassword;
	}

	/**
	 * m_strManagerPassword에 값을 설정한다.
	 * @param String 			manager password
	 */
	public void fnSetManagerPassword( String password )
	{
		m_strManagerPassword = password;
	}

	/**
	 * Log Type을 return한다.
	 * @return String 			
	 */
	public String fnGetLogType()
	{
		return m_strLogType;
	}

	/**
	 * m_strLogType에 값을 설정한다.
	 * @param String 			Log type
	 */
	public void fnSetLogType( String logType )
	{
		m_strLogType = logType;
	}

	/**
	 * Log가 저장되는 디렉토리를 return한다.
	 * @return String 			
	 */
	public String fnGetLogPath()
	{
		return m_strLogPath;
	}

	/**
	 * m_strLogPath에 값을 설정한다.
	 * @param String 			Log path
	 */
	public void fnSetLogPath( String logPath )
	{
		m_strLogPath = logPath;
	}

	/**
	 * Client Code Page를 return한다.
	 * @return String 			
	 */
	public String fnGetClientCodePage()
	{
		return m_strClientCodePage;
	}

	/**
	 * m_strClientCodePage에 값을 설정한다.
	 * @param String 			Client code page
	 */
	public void fnSetClientCodePage( String clientCodePage )
	{
		m_strClientCodePage = clientCodePage;
	}

	/**
	 * 서버의 Code Page를 return한다.
	 * @return String 			
	 */
	public String fnGetServerCodePage()
	{
		return m_strServerCodePage;
	}

	/**
	 * 서버의 Code Page에 값을 설정한다.
	 * @param String 			Server code page
	 */
	public void fnSetServerCodePage( String serverCodePage )
	{
		m_strServerCodePage = serverCodePage;
	}

	/**
	 * 통신 데이터의 암호화 여부 Flag 값을 return한다.
	 * @return String 			
	 */
	public String fnGetIsCrypto()
	{
		return m_strIsCrypto;
	}

	/**
	 * 통신 데이터의 암호화 여부 Flag 값을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetIsCrypto( String flag )
	{
		m_strIsCrypto = flag;
	}

	/**
	 * DB 정보의 암호화 여부 Flag 값을 return한다.
	 * @return String 			
	 */
	public String fnGetIsDBPropsCrypto()
	{
		return m_strIsDBPropsCrypto;
	}

	/**
	 * DB 정보의 암호화 여부 Flag 값에 값을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetIsDBPropsCrypto( String flag )
	{
		m_strIsDBPropsCrypto = flag;
	}
	
	/**
	 * dev mode 여부 flag값을 return한다.
	 * @return String 			
	 */
	public String fnGetDevMode()
	{
		return m_strDevMode;
	}

	/**
	 * dev mode 여부 flag값을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetDevMode( String flag )
	{
		m_strDevMode = flag;
	}

	/**
	 * secure mode 여부 flag값을 return한다.
	 * @return String 			
	 */
	public String fnGetSecureMode()
	{
		return m_strSecureMode;
	}

	/**
	 * secure mode 여부 flag값을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetSecureMode( String flag )
	{
		m_strSecureMode = flag;
	}
	
	/**
	 * secure mode log 여부 flag값을 return한다.
	 * @return String 			
	 */
	public String fnGetSecureModeLog()
	{
		return m_strSecureModeLog;
	}

	/**
	 * secure mode log 여부 flag값을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetSecureModeLog( String flag )
	{
		m_strSecureModeLog = flag;
	}

	/**
	 * meta file path를 return 한다.
	 * @return String 			
	 */
	public String fnGetMetaFilePath()
	{
		return m_strMetaFilePath;
	}

	/**
	 * meta file path를 설정 한다.
	 * @param String 			flag
	 */
	public void fnSetMetaFilePath( String flag )
	{
		m_strMetaFilePath = flag;
	}
	
	/**
	 * meta file repository regular expression을 return한다.
	 * @return String 			
	 */
	public String fnGetMetaFileRepositoryRegEx()
	{
		return m_strMetaFileRepositoryRegEx;
	}

	/**
	 * meta file repository regular expression을 설정한다.
	 * @param String 			flag
	 */
	public void fnSetMetaFileRepositoryRegEx( String flag )
	{
		m_strMetaFileRepositoryRegEx = flag;
	}

	/**
	 * report repository를 return한다.
	 * @return String 			
	 */
	public String fnGetReportRepository()
	{
		return m_strReportRepository;
	}

	/**
	 * report repository를 설정한다.
	 * @param String 			flag
	 */
	public void fnSetReportRepository( String flag )
	{
		m_strReportRepository = flag;
	}
	
	/**
	 * internal report path를 return한다.
	 * @return String 			
	 */
	public String fnGetInternalReportPath()
	{
		return m_strInternalReportPath;
	}

	/**
	 * internal report path를 설정한다.
	 * @param String 			flag
	 */
	public void fnSetInternalReportPath( String flag )
	{
		m_strInternalReportPath = flag;
	}
	
	/**
	 * servlet response Data를 output stream으로 보낼 것인가에 대한 설정 flag를 return한다.
	 * @return String 			
	 */
	public String fnGetUseOutputStream() {
		return m_strUseOutputStream;
	}

	/**
	 * servlet response Data를 output stream으로 보낼 것인가에 대한 설정 flag를 설정한다.
	 * @param String 			flag
	 */
    public void fnSetUseOutputStream(String m_strUseOutputStream) {
		this.m_strUseOutputStream = m_strUseOutputStream;
	}

    /**
     * servlet response Data의 encoding에 대한 설정 정보를 return한다.
     * @return String
     */
	public String fnGetResponseDataEncoding() {
		return m_strResponseDataEncoding;
	}

	/**
     * servlet response Data의 encoding에 대한 설정 정보를 설정한다.
	 * @param String
	 */
	public void fnSetResponseDataEncoding(String m_strResponseDataEncoding) {
		this.m_strResponseDataEncoding = m_strResponseDataEncoding;
	}
	
	/**
	 * servlet response Data buffer size를 return한다.
	 * @return String 			
	 */
	public String fnGetResponseBufferSize() {
		return m_strResponseBufferSize;
	}

	/**
	 * servlet response Data buffer size를 설정한다.
	 * @param String 			flag
	 */
	public void fnSetResponseBufferSize(String m_strResponseBufferSize) {
		this.m_strResponseBufferSize = m_strResponseBufferSize;
	}

	/**
	 * Properties 파일을 읽어서 반영한다.
	 * @param  String 			Properties 파일 디렉토리
	 * @exception Exception.
	 */
	public void fnLoadPropertiesFile( String strDirectorty )
		throws Exception
	{
		// The lock is one static String shared by every ServerProperties instance, so a load and a
		// save never overlap, even on different objects. Because it is a string literal, any other
		// code that synchronizes on the same literal text shares this lock.
		synchronized( SynchronizedObject )
		{
			FileInputStream propertiesStream = null;
			
			try
			{
				// The path is the directory plus "/" plus the fixed file name. For example, "conf"
				// opens "conf/RexDataServer.properties". Any failure to open, not only a missing
				// file, is reported with this message and the full path.
				propertiesStream = new FileInputStream( strDirectorty + "/" + "RexDataServer.properties" );	
			}
			catch( Exception exception )
			{
				propertiesStream = null;
				
				throw new Exception( "can't find file - RexDataServer.properties =>" + strDirectorty + "/" +"RexDataServer.properties");
			}

			Properties properties = new Properties();

			try
			{
				// If loading fails, the original exception is replaced and its cause is lost. No
				// field has been changed yet, so the previous values stay in place.
				properties.load( propertiesStream );
			}
			catch( Exception exception )
			{
				propertiesStream.close();
				propertiesStream = null;
				properties = null;

				throw new Exception( "can't read file - RexDataServer.Properties" );
			}
	
			//다음과 같이 읽어들임.
			fnSetVersion( properties.getProperty( "Version", "1.0.0.0" ) );
			// Every field is reassigned here, so values set earlier through the setters are
			// replaced. A key missing from the file falls back to the default given with it.
			// ManagerPassword has no default, so a file without that key sets it to null, and
			// login is then impossible.
			fnSetManagerPassword( properties.getProperty( "ManagerPassword" ) );
			fnSetLogType( properties.getProperty( "LogType", "NoLog" ) );
			fnSetLogPath( properties.getProperty( "LogPath", "" ) );
			fnSetClientCodePage( properties.getProperty( "ClientCodePage", "UTF-8" ) );
			fnSetServerCodePage( properties.getProperty( "ServerCodePage", "UTF-8" ) );
			fnSetIsCrypto( properties.getProperty( "IsCrypto", "false" ) );
			fnSetIsDBPropsCrypto( properties.getProperty( "IsDBPropsCrypto", "false" ) );
			fnSetDevMode( properties.getProperty( "DevMode", "false" ) );
			fnSetSecureMode( properties.getProperty( "SecureMode", "0" ) );
			fnSetSecureModeLog( properties.getProperty( "SecureModeLog", "false" ) );
			fnSetMetaFilePath( properties.getProperty( "MetaFilePath", "" ) );
			fnSetMetaFileRepositoryRegEx( properties.getProperty( "MetaFileRepositoryRegEx", "" ) );
			fnSetReportRepository( properties.getProperty( "ReportRepository", "" ) );
			fnSetInternalReportPath( properties.getProperty( "InternalReportPath", "" ) );
			// Unlike the field initializer ("false"), a missing UseOutputStream key gives an empty
			// string.
			fnSetUseOutputStream( properties.getProperty( "UseOutputStream", "" ) );
			fnSetResponseDataEncoding( properties.getProperty( "ResponseDataEncoding", "UTF-8" ));
			fnSetResponseBufferSize( properties.getProperty( "ResponseBufferSize", "10" ));

			propertiesStream.close();
		}
	}

	/**
	 * properties를 Properties파일에 저장한다.
	 *
	 * @param strDirectorty 파일이 있는 디렉토리
	 * @exception Exception
	 */
	public synchronized void fnSavePropertiesFile( String strDirectorty )
		throws Exception
	{
		// This method also holds the instance monitor. The static lock is what orders it against
		// fnLoadPropertiesFile.
		synchronized( SynchronizedObject )
		{
			// Every field is written on each save, so the file is fully rewritten from memory.
			// Keys in the file that this class does not know are dropped. The order of keys in the
			// written file is not kept, since Properties is hash based.
			Properties properties = new Properties();

			properties.setProperty( "Version", 
							fnGetVersion() );
			properties.setProperty( "ManagerPassword", 
							fnGetManagerPassword() );
			properties.setProperty( "LogType", 
							fnGetLogType() );
			properties.setProperty( "LogPath", 
							fnGetLogPath() );
			properties.setProperty( "ClientCodePage", 
							fnGetClientCodePage() );
			properties.setProperty( "ServerCodePage", 
							fnGetServerCodePage() );
			properties.setProperty( "IsCrypto", 
							fnGetIsCrypto() );
			properties.setProperty( "IsDBPropsCrypto",
							fnGetIsDBPropsCrypto() );
			properties.setProperty( "DevMode",
							fnGetDevMode() );
			properties.setProperty( "SecureMode",
							fnGetSecureMode() );
			properties.setProperty( "SecureModeLog",
							fnGetSecureModeLog() );
			properties.setProperty( "MetaFilePath",
							fnGetMetaFilePath() );
			properties.setProperty( "MetaFileRepositoryRegEx",	
							fnGetMetaFileRepositoryRegEx() );
			properties.setProperty( "ReportRepository",
							fnGetReportRepository() );
			properties.setProperty( "InternalReportPath",
							fnGetInternalReportPath() );
			properties.setProperty( "UseOutputStream",
                            fnGetUseOutputStream() );
			properties.setProperty( "ResponseDataEncoding", 
                            fnGetResponseDataEncoding());
			properties.setProperty( "ResponseBufferSize",
                            fnGetResponseBufferSize());
			FileOutputStream propertiesStream = null;

			try
			{
				// Passing false for append truncates the existing file here, before any property
				// is written.
				propertiesStream = new FileOutputStream( 
							strDirectorty + "/" +
							"RexDataServer.properties", false );
			}
			catch( Exception exception )
			{
				propertiesStream = null;
				properties = null;

				throw new Exception( "can't find file - RexDataServer.properties" );
			}

			try
			{
				// store escapes special characters such as '\\', ':' and '=' so that
				// fnLoadPropertiesFile reads the same values back. The empty comment still
				// produces a "#" header line, followed by a timestamp line.
				properties.store( propertiesStream, "" );
			}
			catch( Exception exception )
			{
				propertiesStream.close();
				propertiesStream = null;
				properties = null;

				throw new Exception( "can't write file - RexDataServer.Properties" );
			}

			propertiesStream.close();
		}
	}
}
