/*
 * Holds the old and new manager passwords for a password-change request. Both start as empty
 * strings until they are set.
 */
package Zalrino.DataServer.Requests;

public class RequestChangeManagerPassword extends Request
{
	private String m_strOldManagerPassword;
	private String m_strNewManagerPassword;
	
	public RequestChangeManagerPassword()
	{
		m_nRequestID	= enumRequestChangeManagerPassword;
		
		m_strOldManagerPassword = "";
		m_strNewManagerPassword = "";
	}
	
	public String fnGetOldManagerPassword()
	{
		return m_strOldManagerPassword;
	}

	public void fnSetOldManagerPassword(String oldManagerPassword)
	{
		m_strOldManagerPassword = oldManagerPassword;
	}
	
	public String fnGetNewManagerPassword()
	{
		return m_strNewManagerPassword;
	}

	public void fnSetNewManagerPassword(String newManagerPassword)
	{
		m_strNewManagerPassword = newManagerPassword;
	}
}
