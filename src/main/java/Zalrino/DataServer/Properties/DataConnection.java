/*
 * Holds settings for one database connection: name, data source type, code page, table-list flag,
 * database encoding, split values and a parameter list. Setters store values as given; the name,
 * type, code page and encoding getters pass the stored value through StringUtils.ltrim then rtrim
 * on every read, while the flag and split values come back as stored.
 */
package Zalrino.DataServer.Properties;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.StringUtils;

/**
 * DB 연결 정보
 * 
 * 
 */
public class DataConnection {

	private String m_strName = "";
	private String m_strDataSourceType = "";
	private String m_strDataCodePage = "";

	/**
	 * Kept as a string, defaulting to "false", and never trimmed by its getter.
	 */
	private String m_strAllTableList = "false";
	private String m_strDatabaseEncoding = "";
	/**
	 * Built in the constructor and never replaced; callers fill it via fnGetParameterList.
	 */
	private NamedValueList m_ParameterList;
	
	/**
	 * Start empty and are returned untrimmed.
	 */
	private String m_strSplitCol = "";
	private String m_strSplitRow = "";
	private String m_strSplitDataset = "";
	
	public String fnGetSplitCol()
	{
		return m_strSplitCol;
	}

	public void fnSetSplitCol(String strCol)
	{
		m_strSplitCol = strCol;
	}
	
	public String fnGetSplitRow()
	{
		return m_strSplitRow;
	}

	public void fnSetSplitRow(String strRow)
	{
		m_strSplitRow = strRow;
	}

	public String fnGetSplitDataSet()
	{
		return m_strSplitDataset;
	}

	public void fnSetSplitDataSet(String strDataSet)
	{
		m_strSplitDataset = strDataSet;
	}

	public DataConnection()
	{
		m_ParameterList = new NamedValueList();
	}

	public String fnGetName()
	{
		// ltrim runs first and rtrim on its result; the trimmed form is never written back to
		// m_strName.
		return StringUtils.rtrim(StringUtils.ltrim(m_strName));
	}

	public void fnSetName(String p_strName)
	{
		this.m_strName = p_strName;
	}

	public String fnGetDataSourceType()
	{
		return StringUtils.rtrim(StringUtils.ltrim(m_strDataSourceType));
	}

	public void fnSetDataSourceType(String p_eDataSourceType)
	{
		this.m_strDataSourceType = p_eDataSourceType;
	}

	public String fnGetDataCodePage()
	{
		return StringUtils.rtrim(StringUtils.ltrim(m_strDataCodePage));
	}

	public void fnSetDataCodePage(String p_strDataCodePage)
	{
		this.m_strDataCodePage = p_strDataCodePage;
	}

	public String fnGetAllTableList()
	{
		return this.m_strAllTableList;
	}

	public void fnSetAllTableList(String p_strAllTableList)
	{
		this.m_strAllTableList = p_strAllTableList;
	}

	public String fnGetDatabaseEncoding()
	{
		return StringUtils.rtrim(StringUtils.ltrim(this.m_strDatabaseEncoding));
	}

	public void fnSetDatabaseEncoding(String p_strDatabaseEncoding)
	{
		this.m_strDatabaseEncoding = p_strDatabaseEncoding;
	}

	public NamedValueList fnGetParameterList()
	{
		return m_ParameterList;
	}

}
