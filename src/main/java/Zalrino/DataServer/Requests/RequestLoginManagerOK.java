/*
 * Same shape as RequestLoginManager, a single manager password defaulting to empty, but tagged
 * with the separate login-OK request ID.
 */
package Zalrino.DataServer.Requests;

public class RequestLoginManagerOK extends Request
{
	private String m_strManagerPassword;
	
	public RequestLoginManagerOK()
	{
		// init
		m_nRequestID = enumRequestLoginManagerOK;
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
