/*
 * Carries only a connection name, empty until set, under the show-function-list-in-connection
 * request ID.
 */
package Zalrino.DataServer.Requests;

public class RequestShowFunctionListInConnection extends Request
{
	private String m_strConnectionName;
	
	public RequestShowFunctionListInConnection()
	{
		m_nRequestID		= enumRequestShowFunctionListInConnection;
		m_strConnectionName	= "";
	}

	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}
	public void fnSetConnectionName(String connectionName)
	{
		m_strConnectionName = connectionName;
	}
}
