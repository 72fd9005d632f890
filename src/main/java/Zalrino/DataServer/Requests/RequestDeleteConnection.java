/*
 * Names the data connection to delete. The name starts empty, and the ID is fixed to the
 * delete-connection code.
 */
package Zalrino.DataServer.Requests;

public class RequestDeleteConnection extends Request
{
	private String m_strConnectionName;
	
	public RequestDeleteConnection()
	{
		// init
		m_nRequestID		= enumRequestDeleteConnection;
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
