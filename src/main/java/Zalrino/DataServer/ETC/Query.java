/*
 * Holds one query as either SQL text or a named function call with a result key and parameters;
 * the type, SQL by default, selects which fields apply.
 */
package Zalrino.DataServer.ETC;

/**
 * 쿼리 클래스
 * 
 * 
 */
public class Query {

	/**
	 * Codes for m_eQueryType; the setter accepts any int unchecked.
	 */
	public static final int enumQueryTypeSQL = 1;

	public static final int enumQueryTypeFunction = 2;

	private int				m_eQueryType	= Query.enumQueryTypeSQL;
	private String			m_strSQL		= "";

	private String			m_strFunctionName = "";

	/**
	 * Starts null, while the SQL and function name start empty.
	 */
	private String			m_strFunctionResultKey;

	private NamedValueList	m_FunctionParameterList = new NamedValueList();

	public int fnGetQueryType()
	{
		return this.m_eQueryType;
	}

	public void fnSetQueryType(int eQueryType)
	{
		m_eQueryType = eQueryType;
	}

	public String fnGetSQL()
	{
		return m_strSQL;
	}

	public void fnSetSQL(String strSQL)
	{
		m_strSQL = strSQL;
	}

	public String fnGetFunctionName()
	{
		return m_strFunctionName;
	}

	public void fnSetFunctionName(String strFunctionName)
	{
		m_strFunctionName = strFunctionName;
	}

	public String fnGetFunctionResultKey()
	{
		return m_strFunctionResultKey;
	}

	public void fnSetFunctionResultKey(String strFunctionResultKey)
	{
		m_strFunctionResultKey = strFunctionResultKey;
	}

	/**
	 * Returns the list itself; with no setter, parameters are added through it.
	 */
	public NamedValueList fnGetFunctionParameterList()
	{
		return m_FunctionParameterList;
	}

}
