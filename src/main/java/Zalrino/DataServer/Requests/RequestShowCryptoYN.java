/*
 * Stores one string, empty by default, under the show-crypto-YN ID. It is read and written through
 * fnGetLicenseKey and fnSetLicenseKey.
 */
package Zalrino.DataServer.Requests;

public class RequestShowCryptoYN extends Request
{
	private String m_strCryptoYN;
	
	public RequestShowCryptoYN()
	{
		// init
		m_nRequestID = enumRequestShowCryptoYN;
		m_strCryptoYN = "";
	}
	public String fnGetLicenseKey()
	{
		return m_strCryptoYN;
	}
	public void fnSetLicenseKey(String licenseKey)
	{
		m_strCryptoYN= licenseKey;
	}
}
