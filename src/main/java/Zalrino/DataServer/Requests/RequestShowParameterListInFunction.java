/*
 * Names a function inside a data connection by connection name, owner and function name, for the
 * request listing that function's parameters. Each starts empty, and the setters store whatever
 * they receive, null included.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInFunction extends Request
{
	private String m_strConnectionName;
	private String m_strOwner;
	private String m_strFunctionName;
	
	public RequestShowParameterListInFunction()
	{
		m_nRequestID		= enumRequestShowParameterListInFunction;
		m_strConnectionName	= "";
		m_strOwner = "";
		m_strFunctionName = "";
	}

	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}
	public void fnSetConnectionName(String connectionName)
	{
		m_strConnectionName = connectionName;
	}
	public String fnGetOwner() {
		return m_strOwner;
	}
	public void fnSetOwner(String owner) {
		m_strOwner = owner;
	}
	public String fnGetFunctionName() {
		return m_strFunctionName;
	}
	public void fnSetFunctionName(String functionName) {
		m_strFunctionName = functionName;
	}
}
