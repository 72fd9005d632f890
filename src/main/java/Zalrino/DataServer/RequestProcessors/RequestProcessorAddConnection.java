/*
 * Registers a new named data connection and persists it. fnProcess loads the connection and source
 * properties through the PropertiesManager singleton and rejects the request if the name is taken
 * or the source type is unknown. It then builds a DataConnection from the request's fields and
 * parameters, adds it, saves, replies "OK" and writes an info log entry. All checks run before any
 * change, so a rejected request leaves the properties object unmodified.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.Properties.DataConnection;
import Zalrino.DataServer.Properties.DataConnectionProperties;
import Zalrino.DataServer.Properties.DataSourceProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Requests.RequestAddConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> Add Connection Request를 처리하는 class
 * <p> 
 */
public class RequestProcessorAddConnection
{
    /**
     * Add Connection Request를 처리한다.
     * @param request Request Class
     * @param response HTTP Response Class
     * @param context Servlet Context
     * @exception Exception 실행시 예외.
     */
	public static void fnProcess( 
		RequestAddConnection requestAddConnection,
		HttpServletResponse response,
		ServletContext context,
		HttpSession session )
		throws Exception
	{
		//connection properties를 로딩한다.
		DataConnectionProperties dataConnectionProperties = 
			PropertiesManager.fnGetInstance().fnLoadConnectionProperties( context );
		if( dataConnectionProperties == null )
			throw new Exception( "can't find Connection Properties" );

		//source properties를 로딩한다.
		DataSourceProperties dataSourceProperties = 
			PropertiesManager.fnGetInstance().fnLoadSourceProperties( context );
		if( dataSourceProperties == null )
			throw new Exception( "can't find Source Properties" );

		//지정한 이름의 데이터 커넥션이 있는지 조사한다.
		DataConnection dataConnection = dataConnectionProperties.fnGetDataConnectionByName( requestAddConnection.fnGetConnectionName() );
		// A duplicate name is refused before the source-type check, so a request that fails both
		// checks reports the duplicate.
		if( dataConnection != null )
			throw new Exception( "already belong same named Data Connection" );

		//sourceProperties에서 type이 일치하는 data source를 찾는다.
		if( dataSourceProperties.fnGetDataSourceByType( requestAddConnection.fnGetSourceType() ) == null )
			throw new Exception( "can't find Data Source(" + requestAddConnection.fnGetSourceType() + ")" );
			
		//새로운 데이터커넥션을 할당받는다.
		dataConnection = new DataConnection();

		//새로운 connection 생성.
		dataConnection.fnSetName( requestAddConnection.fnGetConnectionName() );
		dataConnection.fnSetDataSourceType( requestAddConnection.fnGetSourceType() );
		dataConnection.fnSetDataCodePage( requestAddConnection.fnGetDataCodePage() );
		dataConnection.fnSetSplitDataSet( requestAddConnection.fnGetSplitDataSet() );
		dataConnection.fnSetSplitRow( requestAddConnection.fnGetSplitRow() );
		dataConnection.fnSetSplitCol( requestAddConnection.fnGetSplitCol() );

		//커넥션의 parameter들을 복사.
		int nSize = requestAddConnection.fnGetConnectionParameterList().fnGetSize();
		// nSize is read once, before the loop. With two parameters, indexes 0 and 1 are copied in
		// order; an empty list leaves the connection with no parameters.
		for( int i = 0; i < nSize; i++ )
		{
			NamedValue namedValue = requestAddConnection.fnGetConnectionParameterList().fnGetNamedValue( i );
			// Each parameter is rebuilt as a new NamedValue, so the stored connection does not
			// hold the request's own NamedValue objects.
			NamedValue newNamedValue = new NamedValue();
			newNamedValue.fnSetName( namedValue.fnGetName() );

			newNamedValue.fnSetValue( namedValue.fnGetValue() );
		
			dataConnection.fnGetParameterList().fnAddNamedValue( newNamedValue );
		}

		//새로운 데이터커넥션을 connection properties에 삽입한다.
		dataConnectionProperties.fnAddDataConnection( dataConnection );

		// Saving comes before the reply, so if the save throws, the client never receives "OK".
		PropertiesManager.fnGetInstance().fnSaveConnectionProperties( 
			dataConnectionProperties );
		
		//성공적으로 처리되었다고 알려준다.
		ResponseUtil.print( "OK", response );

		//로그를 저장한다.
		String strLogInfo   = "";

		// The log is built only after "OK" has been printed.
		strLogInfo += "    Client IP : " +
					  requestAddConnection.fnGetClientIP() + "\r\n";
		strLogInfo += "    Request   : Add Connection" + "\r\n";
		strLogInfo += "    CoonectionName : " +
					  requestAddConnection.fnGetConnectionName() + "\r\n";
		strLogInfo += "    DataSourceType : " +
					  requestAddConnection.fnGetSourceType() + "\r\n";

		LogWriter.fnGetInstance().fnWriteLogForInfo( strLogInfo );
	}
}
