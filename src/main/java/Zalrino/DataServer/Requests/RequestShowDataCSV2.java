/*
 * Holds the same fields as the CSV request and carries the CSV2 request ID, but keeps its queries
 * in a QueryTypeList. The list is created in the constructor and exposed only through
 * fnGetQueryTypeList, so callers add entries to the returned object. The output type begins as
 * data only, and every string begins empty rather than null.
 */
package Zalrino.DataServer.Requests;

import Zalrino.DataServer.ETC.QueryTypeList;

public class RequestShowDataCSV2 extends Request
{
	/**
	 * Output type 1 means data only, 2 field info only and 3 both. The setter accepts any int, so
	 * values outside 1 to 3 pass through unchanged.
	 */
	public static final int enumOutputTypeDataOnly = 1;
	public static final int enumOutputTypeFieldInfoOnly = 2;
	public static final int enumOutputTypeDataAndFieldInfo	= 3;
	
	private String 	m_strConnectionName;
	private QueryTypeList	m_QueryTypeList;
	private int m_eOutputType;
	private String m_strOutputEncrypt;
	private String m_strRebName;
	
	/**
	 * Public fields: direct assignment and the fnSet methods write the same storage, so either
	 * route is seen by the getters.
	 */
	public String m_strDbfieldCryptoFactory;
	public String m_strDbfieldCryptoDecodefield;
	
	public RequestShowDataCSV2()
	{
		m_nRequestID = enumRequestShowDataCSV2;
		m_strConnectionName = "";
		m_QueryTypeList = new QueryTypeList();
		m_eOutputType = enumOutputTypeDataOnly;
		m_strOutputEncrypt = "";
		m_strRebName = "";
		m_strDbfieldCryptoFactory = "";
		m_strDbfieldCryptoDecodefield = "";
	}

	public String fnGetDbfieldcryptoFactory() {
		return m_strDbfieldCryptoFactory;
	}

	public void fnSetDbfieldcryptoFactory(String dbfieldCryptoFactory) {
		m_strDbfieldCryptoFactory = dbfieldCryptoFactory;
	}

	public String fnGetDbfieldCryptoDecodefield() {
		return m_strDbfieldCryptoDecodefield;
	}

	public void fnSetDbfieldCryptoDecodefield(String dbfieldCryptoDecodefield) {
		m_strDbfieldCryptoDecodefield = dbfieldCryptoDecodefield;
	}

	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}
	public void fnSetConnectionName(String connectionName)
	{
		m_strConnectionName = connectionName;
	}
	public QueryTypeList fnGetQueryTypeList()
	{
		return m_QueryTypeList;
	}
	public int fnGetOutputType()
	{
		return m_eOutputType;
	}

	public void fnSetOutputType(int outputType)
	{
		m_eOutputType = outputType;
	}
	
	public String fnGetOutputEncrypt()
	{
		return m_strOutputEncrypt;
	}
	public void fnSetOutputEncrypt(String outputEncrypt)
	{
		m_strOutputEncrypt = outputEncrypt;
	}
	public String fnGetRebName() {
		return m_strRebName;
	}

	public void fnSetRebName(String rebName) {
		m_strRebName = rebName;
	}
}
