/*
 * Carries only the force-load-properties ID and the inherited client IP.
 */
package Zalrino.DataServer.Requests;

public class RequestLoadPropertiesForce extends Request
{
	public RequestLoadPropertiesForce()
	{
		// init
		m_nRequestID = enumRequestLoadPropertiesForce;
	}
}
