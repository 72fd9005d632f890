/*
 * Routes one decoded request to the handler class for its kind. fnProcess reads the request's ID,
 * casts the request to the matching concrete request type and calls that handler's static
 * fnProcess, which writes the HTTP response itself; nothing is returned here. The catalogue and
 * data requests (table, field, function and function-parameter lists, CSV and XML data) also
 * receive the raw HttpServletRequest, while the rest get only the response, context and session.
 * Exceptions thrown by any handler propagate unchanged to the caller.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.Requests.Request;
import Zalrino.DataServer.Requests.RequestAddConnection;
import Zalrino.DataServer.Requests.RequestChangeManagerPassword;
import Zalrino.DataServer.Requests.RequestDeleteConnection;
import Zalrino.DataServer.Requests.RequestLoadPropertiesForce;
import Zalrino.DataServer.Requests.RequestLoginManager;
import Zalrino.DataServer.Requests.RequestShowConnectionList;
import Zalrino.DataServer.Requests.RequestShowCryptoYN;
import Zalrino.DataServer.Requests.RequestShowDataCSV;
import Zalrino.DataServer.Requests.RequestShowDataCSV2;
import Zalrino.DataServer.Requests.RequestShowDataXML;
import Zalrino.DataServer.Requests.RequestShowDataXML2;
import Zalrino.DataServer.Requests.RequestShowFieldListInTable;
import Zalrino.DataServer.Requests.RequestShowFunctionListInConnection;
import Zalrino.DataServer.Requests.RequestShowLicenseInformation;
import Zalrino.DataServer.Requests.RequestShowParameterListInConnection;
import Zalrino.DataServer.Requests.RequestShowParameterListInFunction;
import Zalrino.DataServer.Requests.RequestShowParameterListInSource;
import Zalrino.DataServer.Requests.RequestShowServerInfo;
import Zalrino.DataServer.Requests.RequestShowSourceList;
import Zalrino.DataServer.Requests.RequestShowTableListInConnection;
import Zalrino.DataServer.Requests.RequestShowVersion;
import Zalrino.DataServer.Requests.RequestUpdateConnection;
import Zalrino.DataServer.Requests.RequestVerifyConnection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p> request를 처리하는 class
 * <p> 
 */
public class RequestProcessor
{
    /**
     * Request를 처리한다.
     * @param request Request Class
     * @param httpRequest HTTP Request Class
     * @param response HTTP Response Class
     * @param context Servlet Context
     * @param session HTTP Session Class
     */
	public static void fnProcess( Request request, HttpServletRequest httpRequest, HttpServletResponse response,
								ServletContext context, HttpSession session )
		throws Exception
	{
    	// The ID alone picks the branch, so the ID and the runtime class of request must agree. A
    	// request whose ID names one type but is built as another fails with ClassCastException at
    	// the cast. An ID that matches none of the labels runs no handler, writes nothing to the
    	// response and returns normally.
    	switch( request.fnGetRequestID() )
    	{
			// Every case ends with break. Without it, control would fall into the next label and a
			// second handler would write to the same response. Each label must be a distinct
			// compile-time constant.
			case Request.enumRequestServerInfo :
			{
				RequestProcessorShowServerInfo.fnProcess( 
					(RequestShowServerInfo)request, response, context, session );

				break;
			}
			case Request.enumRequestShowVersion :
			{
				RequestProcessorShowVersion.fnProcess( 
					(RequestShowVersion)request, response, context, session );

				break;
			}
			case Request.enumRequestLoginManager :
			{
				RequestProcessorLoginManager.fnProcess( 
					(RequestLoginManager)request, response, context, session );

				break;
			}
			case Request.enumRequestChangeManagerPassword :
			{
				RequestProcessorChangeManagerPassword.fnProcess( 
					(RequestChangeManagerPassword)request, response, context, session );

				break;
			}
			case Request.enumRequestShowLicenseInformation :
			{
				RequestProcessorShowLicenseInformation.fnProcess( 
					(RequestShowLicenseInformation)request, response, context, session );

				break;
			}
			case Request.enumRequestShowSourceList :
			{
				RequestProcessorShowSourceList.fnProcess( 
					(RequestShowSourceList)request, response, context, session );

				break;
			}
			case Request.enumRequestShowParameterListInSource :
			{
				RequestProcessorShowParameterListInSource.fnProcess( 
					(RequestShowParameterListInSource)request, response, context, session );

				break;
			}
			case Request.enumRequestShowConnectionList :
			{
				RequestProcessorShowConnectionList.fnProcess( 
					(RequestShowConnectionList)request, response, context, session );

				break;
			}
			case Request.enumRequestShowParameterListInConnection :
			{
				RequestProcessorShowParameterListInConnection.fnProcess( 
					(RequestShowParameterListInConnection)request, response, context, session );

				break;
			}
			case Request.enumRequestAddConnection :
			{
				RequestProcessorAddConnection.fnProcess( 
					(RequestAddConnection)request, response, context, session );

				break;
			}
			case Request.enumRequestDeleteConnection :
			{
				RequestProcessorDeleteConnection.fnProcess( 
					(RequestDeleteConnection)request, response, context, session );

				break;
			}
			case Request.enumRequestUpdateConnection :
			{
				RequestProcessorUpdateConnection.fnProcess( 
					(RequestUpdateConnection)request, response, context, session );

				break;
			}
			case Request.enumRequestVerifyConnection :
			{
				RequestProcessorVerifyConnection.fnProcess( 
					(RequestVerifyConnection)request, response, context, session );

				break;
			}
			case Request.enumRequestLoadPropertiesForce :
			{
				RequestProcessorLoadPropertiesForce.fnProcess( 
					(RequestLoadPropertiesForce)request, response, context, session );

				break;
			}
			// From this case through the XML2 case, handlers take httpRequest as an extra
			// argument. A new case must match its handler's signature.
			case Request.enumRequestShowTableListInConnection :
			{
				RequestProcessorShowTableListInConnection.fnProcess( 
					(RequestShowTableListInConnection)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowFieldListInTable :
			{
				RequestProcessorShowFieldListInTable.fnProcess( 
					(RequestShowFieldListInTable)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowFunctionListInConnection :
			{
				RequestProcessorShowFunctionListInConnection.fnProcess( 
					(RequestShowFunctionListInConnection)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowParameterListInFunction :
			{
				RequestProcessorShowParameterListInFunction.fnProcess( 
					(RequestShowParameterListInFunction)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowDataCSV :
			{
				RequestProcessorShowDataCSV.fnProcess( 
					(RequestShowDataCSV)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowDataCSV2 :
			{
				RequestProcessorShowDataCSV2.fnProcess( 
					(RequestShowDataCSV2)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowDataXML :
			{
				RequestProcessorShowDataXML.fnProcess( 
					(RequestShowDataXML)request, httpRequest, response, context, session );

				break;
			}
			case Request.enumRequestShowDataXML2 :
			{
				RequestProcessorShowDataXML2.fnProcess( 
					(RequestShowDataXML2)request, httpRequest, response, context, session );

				break;
			}
			// This is the only case that passes request without a cast, so RequestProcessorOK
			// takes the base Request type and accepts whatever concrete type carries this ID.
			case Request.enumRequestLoginManagerOK :
			{
				RequestProcessorOK.fnProcess( request, response, context, session );

				break;
			}
			
			// A new request kind needs a constant in Request, a case here with its own cast and
			// break, and a handler whose fnProcess signature matches the arguments passed.
			case Request.enumRequestShowCryptoYN :
			{
				RequestProcessorShowCryptoYN.fnProcess( 
					(RequestShowCryptoYN)request, response, context, session );

				break;
			}
			
			
		}
	}
}
