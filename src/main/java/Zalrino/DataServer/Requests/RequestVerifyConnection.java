/*
 * Request that holds the name of a connection to verify; the name defaults to "" until
 * fnSetConnectionName is called.
 */
package Zalrino.DataServer.Requests;

public class RequestVerifyConnection extends Request
{
	private String m_strConnectionName;
	
	public RequestVerifyConnection()
	{
		m_nRequestID		= enumRequestVerifyConnection;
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
