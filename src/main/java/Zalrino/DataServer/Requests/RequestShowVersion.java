/*
 * Request with no fields of its own; only the constructor sets its request ID.
 */
package Zalrino.DataServer.Requests;

public class RequestShowVersion extends Request
{
	public RequestShowVersion()
	{
		// init
		m_nRequestID = enumRequestShowVersion;
	}
}
