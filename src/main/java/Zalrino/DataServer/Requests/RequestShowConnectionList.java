/*
 * Has no fields of its own, only the show-connection-list ID and the inherited client IP.
 */
package Zalrino.DataServer.Requests;

public class RequestShowConnectionList extends Request
{
	public RequestShowConnectionList()
	{
		// init
		m_nRequestID = enumRequestShowConnectionList;
	}
}
