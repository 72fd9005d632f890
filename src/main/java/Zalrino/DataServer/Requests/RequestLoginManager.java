/*
 * Holds the manager password given for a login request. It defaults to an empty string, not null.
 */
package Zalrino.DataServer.Requests;

public class RequestLoginManager extends Request
{
	private String m_strManagerPassword;
	
	public RequestLoginManager()
	{
		// init
		m_nRequestID = enumRequestLoginManager;
		m_strManagerPassword = "";
	}
	public String fnGetManagerPassword()
	{
		return m_strManagerPassword;
	}
	public void fnSetManagerPassword(String managerPassword)
	{
		m_strManagerPassword = managerPassword;
	}
}
