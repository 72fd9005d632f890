/*
 * Mutable name and value pair; both fields start as empty strings, and the setters store whatever
 * they are given, including null.
 */
package Zalrino.DataServer.ETC;

/**
 * 파라메터의 키, 값 클래스
 * 
 * 
 */
public class NamedValue {

	private String	m_strName	= "";
	private String	m_strValue	= "";

	public String fnGetName()
	{
		return m_strName;
	}

	public void fnSetName(String strName)
	{
		m_strName = strName;
	}

	public String fnGetValue()
	{
		return m_strValue;
	}

	public void fnSetValue(String strValue)
	{
		m_strValue = strValue;
	}
}
