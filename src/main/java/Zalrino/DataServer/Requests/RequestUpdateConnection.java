package Zalrino.DataServer.Requests;

/**
 * Update Connection : Add Connection 과 같은 항목(ConnectionName, DataCodePage, Split*, ParameterList)을 쓴다.
 */
public class RequestUpdateConnection extends RequestAddConnection
{
	public RequestUpdateConnection()
	{
		m_nRequestID	= enumRequestUpdateConnection;
	}
}
