/*
 * Holds a source type string, empty until set, for the request that lists parameters in a source.
 */
package Zalrino.DataServer.Requests;

public class RequestShowParameterListInSource extends Request
{
	private String m_strSourceType;
	
	public RequestShowParameterListInSource()
	{
		// init
		m_nRequestID = enumRequestShowParameterListInSource;
		m_strSourceType = "";
	}
	public String fnGetSourceType()
	{
		return m_strSourceType;
	}
	public void fnSetSourceType(String sourceType)
	{
		m_strSourceType = sourceType;
	}
}
