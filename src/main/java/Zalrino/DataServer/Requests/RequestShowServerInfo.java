/*
 * Adds no fields and uses ID 0, the same value the base constructor assigns.
 */
package Zalrino.DataServer.Requests;

public class RequestShowServerInfo extends Request
{
	public RequestShowServerInfo()
	{
		// init
		m_nRequestID = enumRequestServerInfo;
	}
}
