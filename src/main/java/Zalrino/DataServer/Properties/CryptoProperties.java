package Zalrino.DataServer.Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 암호화, 복호화 설정 객체
 * 
 * Crypto.properties 설정파일에 관련된 설정 객체
 * 
 * 
 */
public class CryptoProperties {

	/**
	 * 동기화 객체
	 */
	static private String SynchronizedObject = "Synchronized Object";

	// m_WebFactory : 웹상에서 거래할때 암호화/복화화 할 Factory 클래스 명이다.
	// rex.crypto.web.factory
	private String m_WebFactory = "Zalrino.DataServer.ETC.RexWebCrypto";

	// m_WebDecode : 양방향거래에서 클라이언트에서 요청할때 요청에대한 파라메터를 복화화 하는 여부를 체크한다.
	// "true" - 클라이언트에서 요청한 파라메터를 복화화 하게 된다.
	// "false"- 클라이언트에서 요청한 파라메터를 복화화 하지 않게 된다.
	// rex.crypto.web.decode
	private String m_WebDecode = "true";

	// m_WebEncode : 양방향거래에서 클라이언트에 응답할때 응답에대한 결과를 암호화하는 여부를 체크한다.
	// "true" - 응답결과를 암호화 하여 결과를 전송하게 된다.
	// "false"- 응답결과를 암호화 하지 않고 결과를 전송하게 된다.
	// rex.crypto.web.encode
	private String m_WebEncode = "false";

	// m_WebEncodeperflush : 단방향거래에 사용된다.
	// "true" - 클라이언트에 응답결과를 전송할때 부분적으로 나누어 각각 암호화하여 전송하게 된다.
	// "false" - 클라이언트에 응답결과를 암호화하지 않는 거래.
	// rex.crypto.web.encodeperflush
	private String m_WebEncodeperflush = "true";

	// m_WebEncodeperflushSeparator : 단방향 거래에서 클라이언트에서 응답결과를 암호화 되기 전에 부분적으로 나누어야 할경우에 구분자 문자열.
	// 응답하는 결과에 암호화 문자열이 들어갈수 있다.
	// 응답 클라이언트쪽에서 이 구분자를 가지고 결과를 복화화 하여 처리된다.
	// rex.crypto.web.encodeperflush.separator
	private String m_WebEncodeperflushSeparator = "|!|";

	//다음은 테이블 데이타를 암호화 하는 부분입니다.
	
	// rex.crypto.dbfield.encode.factory
	private String m_DbfieldEncodeFactory = "";
	// rex.crypto.dbfield.encode.field
	private String m_DbfieldEncodeField = "";

	// rex.crypto.dbfield.decode.factory
	private String m_DbfieldDecodeFactory = "";
	// rex.crypto.dbfield.decode.field
	private String m_DbfieldDecodeField = "";
	
	///////////////////////////////////////////////////////////////////////////

	/*****************
	 * Def Variables Access Method
	 ****************/

	public String fnGetWebFactory()
	{
		return m_WebFactory;
	}

	public void fnSetWebFactory(String strMWebFactory)
	{
		m_WebFactory = strMWebFactory;
	}

	/**
	 * Kept as text such as "true" or "false". It may be "" after a load.
	 */
	public String fnGetWebDecode()
	{
		return m_WebDecode;
	}

	public void fnSetWebDecode(String strMWebDecode)
	{
		m_WebDecode = strMWebDecode;
	}

	public String fnGetWebEncode()
	{
		return m_WebEncode;
	}

	public void fnSetWebEncode(String strMWebEncode)
	{
		m_WebEncode = strMWebEncode;
	}

	public String fnGetWebEncodeperflush()
	{
		return m_WebEncodeperflush;
	}

	public void fnSetWebEncodeperflush(String strMWebEncodeperflush)
	{
		m_WebEncodeperflush = strMWebEncodeperflush;
	}
	
	public String fnGetWebEncodeperflushSeparator()
	{
		return m_WebEncodeperflushSeparator;
	}

	/**
	 * Unlike the other values, the separator is split text sent to the client, so whitespace in it
	 * matters.
	 */
	public void fnSetWebEncodeperflushSeparator(String strMWebEncodeperflushSeparator)
	{
		m_WebEncodeperflushSeparator = strMWebEncodeperflushSeparator;
	}
	
	public String fnGetDbfieldEncodeFactory()
	{
		return m_DbfieldEncodeFactory;
	}

	public void fnSetDbfieldEncodeFactory(String strMDbfieldEncodeFactory)
	{
		m_DbfieldEncodeFactory = strMDbfieldEncodeFactory;
	}

	public String fnGetDbfieldEncodeField()
	{
		return m_DbfieldEncodeField;
	}

	public void fnSetDbfieldEncodeField(String strMDbfieldEncodeField)
	{
		m_DbfieldEncodeField = strMDbfieldEncodeField;
	}
	
	public String fnGetDbfieldDecodeFactory()
	{
		return m_DbfieldDecodeFactory;
	}

	public void fnSetDbfieldDecodeFactory(String strMDbfieldDecodeFactory)
	{
		m_DbfieldDecodeFactory = strMDbfieldDecodeFactory;
	}

	public String fnGetDbfieldDecodeField()
	{
		return m_DbfieldDecodeField;
	}

	public void fnSetDbfieldDecodeField(String strMDbfieldDecodeField)
	{
		m_DbfieldDecodeField = strMDbfieldDecodeField;
	}

	/**
	 * Crypto.properties 라는 암호화/복화화 설정 파일을 읽어서 properties 객체로 만든다.
	 * @param strCryptoPropertiesPath
	 * @throws Exception
	 */
	public void fnLoadPropertiesFile(String strCryptoPropertiesPath) throws Exception
	{
		// The lock is static, so loads and saves on every instance run one at a time.
		synchronized (SynchronizedObject)
		{

			FileInputStream oPropertiesFileStream = null;
			try
			{
				// The argument is the directory. The file name is always Crypto.properties.
				oPropertiesFileStream = new FileInputStream(strCryptoPropertiesPath + "/Crypto.properties");
			}
			catch (Exception fnfe)
			{
				oPropertiesFileStream = null;
				throw new Exception("can't find file - Crypto.properties =>" + strCryptoPropertiesPath + "/Crypto.properties");
			}

			Properties oProperties = new Properties();

			try
			{
				oProperties.load(oPropertiesFileStream);
			}
			catch (Exception ioe)
			{
				oPropertiesFileStream.close();
				oProperties = null;
				oPropertiesFileStream = null;
				throw new Exception("can't read file - RexDataServer.Properties");
			}

			// A missing key is stored as "", not as the field default, so a file without
			// rex.crypto.web.encodeperflush.separator leaves an empty separator instead of "|!|".
			fnSetWebFactory(oProperties.getProperty("rex.crypto.web.factory", ""));
			fnSetWebDecode(oProperties.getProperty("rex.crypto.web.decode", ""));
			fnSetWebEncode(oProperties.getProperty("rex.crypto.web.encode", ""));
			fnSetWebEncodeperflush(oProperties.getProperty("rex.crypto.web.encodeperflush", ""));
			fnSetWebEncodeperflushSeparator(oProperties.getProperty("rex.crypto.web.encodeperflush.separator", ""));
			
			fnSetDbfieldEncodeFactory(oProperties.getProperty("rex.crypto.dbfield.encode.factory", ""));
			fnSetDbfieldEncodeField(oProperties.getProperty("rex.crypto.dbfield.encode.field", ""));
			fnSetDbfieldDecodeFactory(oProperties.getProperty("rex.crypto.dbfield.decode.factory", ""));
			fnSetDbfieldDecodeField(oProperties.getProperty("rex.crypto.dbfield.decode.field", ""));
			
			// The stream is closed only after every setting has been copied.
			oPropertiesFileStream.close();

		}

	}
	
	/**
	 * Crypto.properties 설정파일을 생성한다.
	 * @param strCryptoPropertiesPath
	 * @throws Exception
	 */
	public synchronized void fnSavePropertiesFile(String strCryptoPropertiesPath) throws Exception
	{
		// This takes the instance lock, then the static one. Loading takes only the static lock,
		// so keep this order.
		synchronized (SynchronizedObject)
		{
			
			Properties oProperties = new Properties();
			
			// Properties rejects null values with NullPointerException, so saving fails if any
			// field was set to null.
			oProperties.setProperty("rex.crypto.web.factory", fnGetWebFactory());
			oProperties.setProperty("rex.crypto.web.decode", fnGetWebDecode());
			oProperties.setProperty("rex.crypto.web.encode", fnGetWebEncode());
			oProperties.setProperty("rex.crypto.web.encodeperflush", fnGetWebEncodeperflush());
			oProperties.setProperty("rex.crypto.web.encodeperflush.separator", fnGetWebEncodeperflushSeparator());
			
			oProperties.setProperty("rex.crypto.dbfield.encode.factory", fnGetDbfieldEncodeFactory());
			oProperties.setProperty("rex.crypto.dbfield.encode.field", fnGetDbfieldEncodeField());
			oProperties.setProperty("rex.crypto.dbfield.decode.factory", fnGetDbfieldDecodeFactory());
			oProperties.setProperty("rex.crypto.dbfield.decode.field", fnGetDbfieldDecodeField());

			FileOutputStream oPropertiesFileStream = null;
			try
			{
				// Opening with append false truncates the existing file at once, so it is
				// incomplete until store finishes.
				oPropertiesFileStream = new FileOutputStream(strCryptoPropertiesPath + "/Crypto.properties", false);
			}
			catch (Exception fnfe)
			{
				oPropertiesFileStream = null;
				throw new Exception("can't find file - Crypto.properties");
			}

			try
			{
				// The empty comment still makes store write a "#" line and a date line before the
				// keys.
				oProperties.store(oPropertiesFileStream,"");
			}
			catch (Exception ioe)
			{
				oPropertiesFileStream.close();
				oProperties = null;
				oPropertiesFileStream = null;
				throw new Exception("can't write file - Crypto.properties");
			}

			oPropertiesFileStream.close();
		}

	}
	
}
