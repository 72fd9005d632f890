package Zalrino.DataServer.Requests;

import Zalrino.DataServer.ETC.NamedValueList;

public class RequestUpdateConnection extends Request
{
	private String			m_strConnectionName;
	private String 			m_strDataCodePage;
	private NamedValueList	m_ConnectionParameterList;
	private String 			m_strSplitDataSet;
	private String 			m_strSplitRow;
	private String 			m_strSplitCol;
	
	public RequestUpdateConnection()
	{
		m_nRequestID	= enumRequestUpdateConnection;
		m_strConnectionName = "";
		m_strDataCodePage = "";
		m_ConnectionParameterList = new NamedValueList();
		m_strSplitDataSet = "";
		m_strSplitRow = "";
		m_strSplitCol = "";
	}
	public String fnGetSplitCol() {
		return m_strSplitCol;
	}
	public void fnSetSplitCol(String splitCol) {
		m_strSplitCol = splitCol;
	}
	public String fnGetSplitRow() {
		return m_strSplitRow;
	}
	public void fnSetSplitRow(String splitRow) {
		m_strSplitRow = splitRow;
	}
	public String fnGetSplitDataSet() {
		return m_strSplitDataSet;
	}
	public void fnSetSplitDataSet(String splitDataSet) {
		m_strSplitDataSet = splitDataSet;
	}
	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}
	public void fnSetConnectionName(String connectionName)
	{
		m_strConnectionName = connectionName;
	}
	public String fnGetDataCodePage()
	{
		return m_strDataCodePage;
	}
	public void fnSetDataCodePage(String strDataCodePage)
	{
		m_strDataCodePage = strDataCodePage;
	}
	public NamedValueList fnGetConnectionParameterList()
	{
		return m_ConnectionParameterList;
	}
}
