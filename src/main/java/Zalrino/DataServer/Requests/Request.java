/*
 * Base type for every parsed client request. It holds an integer request ID, which each subclass
 * sets in its constructor to one of the enumRequest constants, and the client IP, which is set
 * separately through fnSetClientIP. The verify-connection processor reads that IP back when it
 * writes its log entry.
 */
package Zalrino.DataServer.Requests;

public class Request
{
	/**
	 * Request codes run from 0 to 23 with no gaps. Code 0 is also the value the base constructor
	 * assigns, so a subclass that leaves m_nRequestID alone reports itself as a server-info
	 * request.
	 */
	public static final int enumRequestServerInfo				= 0;
	public static final int enumRequestShowVersion				= 1;
	public static final int enumRequestLoginManager				= 2;
	public static final int enumRequestChangeManagerPassword	= 3;
	public static final int enumRequestShowLicenseInformation	= 4;
	
	public static final int enumRequestShowSourceList			= 5;
	public static final int enumRequestShowParameterListInSource= 6;
	
	public static final int enumRequestShowConnectionList		= 7;
	public static final int enumRequestShowParameterListInConnection	= 8;
	public static final int enumRequestAddConnection			= 9;
	public static final int enumRequestDeleteConnection			= 10;
	public static final int enumRequestUpdateConnection			= 11;
	
	public static final int enumRequestVerifyConnection			= 12;
	public static final int enumRequestLoadPropertiesForce		= 13;
	
	public static final int enumRequestShowTableListInConnection= 14;
	public static final int enumRequestShowFieldListInTable		= 15;
	public static final int enumRequestShowFunctionListInConnection		= 16;
	public static final int enumRequestShowParameterListInFunction		= 17;
	public static final int enumRequestShowDataCSV				= 18;
	public static final int enumRequestShowDataCSV2				= 19;
	public static final int enumRequestShowDataXML				= 20;
	public static final int enumRequestShowDataXML2				= 21;
	
	public static final int enumRequestLoginManagerOK			= 22;
	
	public static final int enumRequestShowCryptoYN			= 23;
	
	protected int m_nRequestID;
	
	/**
	 * Stays null until fnSetClientIP is called, because the constructor does not set it.
	 */
	private String m_strClientIP;
	
	protected Request()
	{
		m_nRequestID	= 0;
	}
	
	public int fnGetRequestID()
	{
		return m_nRequestID;
	}

	public String fnGetClientIP()
	{
		return m_strClientIP;
	}

	public void fnSetClientIP(String clientIP)
	{
		m_strClientIP = clientIP;
	}
}
