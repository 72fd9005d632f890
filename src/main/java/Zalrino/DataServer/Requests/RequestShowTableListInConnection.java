/*
 * Request that carries one connection name, with its request ID fixed in the constructor; the name
 * stays "" until fnSetConnectionName fills it.
 */
package Zalrino.DataServer.Requests;

public class RequestShowTableListInConnection extends Request
{
	private String m_strConnectionName;
	
	public RequestShowTableListInConnection()
	{
		m_nRequestID		= enumRequestShowTableListInConnection;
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
