/*
 * Identifies one data connection by name, empty by default, for the request that lists that
 * connection's parameters.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInConnection extends Request
{
	private String m_strConnectionName;
	
	public RequestShowParameterListInConnection()
	{
		// init
		m_nRequestID		= enumRequestShowParameterListInConnection;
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
