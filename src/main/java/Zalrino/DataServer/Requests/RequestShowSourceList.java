/*
 * Carries only the show-source-list ID and the inherited client IP.
 */
package Zalrino.DataServer.Requests;

public class RequestShowSourceList extends Request
{
	public RequestShowSourceList()
	{
		// init
		m_nRequestID = enumRequestShowSourceList;
	}
}
