/*
 * Holds a license key string, empty until set, for the show-license-information request.
 */
package Zalrino.DataServer.Requests;

public class RequestShowLicenseInformation extends Request
{
	private String m_strLicenseKey;
	
	public RequestShowLicenseInformation()
	{
		// init
		m_nRequestID = enumRequestShowLicenseInformation;
		m_strLicenseKey = "";
	}
	public String fnGetLicenseKey()
	{
		return m_strLicenseKey;
	}
	public void fnSetLicenseKey(String licenseKey)
	{
		m_strLicenseKey = licenseKey;
	}
}
