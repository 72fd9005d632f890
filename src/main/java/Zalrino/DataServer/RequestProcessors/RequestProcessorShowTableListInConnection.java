/*
 * Lists the tables reachable through a named connection. It builds a data accessor for the
 * connection with RequestProcessorUtil, opens it with the connection's parameters, asks it for
 * table info and writes the schema, name and type of each table. Any exception inside the try is
 * caught and turned into an error response. The connection is closed in finally whether or not
 * listing succeeded, and the outcome decides whether an info or an error log is written.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.DataAccessors.TableInfo;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Requests.RequestShowTableListInConnection;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowTableListInConnection
{

	public static void fnProcess(RequestShowTableListInConnection rRequest, HttpServletRequest rServletRequest, HttpServletResponse rResponse, ServletContext rContext, HttpSession rSession) throws Exception
	{
		IDataAccessable		pIDataAccessable = null;
		String				sError="";
		int					iError=0;
		try
		{
			// The accessor is a fresh instance per call; it stays null if creation throws, which
			// lets finally skip closing.
			pIDataAccessable = RequestProcessorUtil.fnGetDataAccessor(rRequest.fnGetConnectionName(), rContext);
			
			if(pIDataAccessable == null)
			{
				throw new Exception("can't create DataAccessor Class("+rRequest.fnGetConnectionName()+")");
			}
			
			NamedValueList rNamedValueList = RequestProcessorUtil.fnGetConnectionParameterList(rRequest.fnGetConnectionName(), rContext);
				
			pIDataAccessable.fnOpenDataConnection(rNamedValueList, rServletRequest, rResponse, rContext, rSession);
			
			Vector vTable = pIDataAccessable.fnGetTableInfoList(rNamedValueList);
			// The content type is set only after the table list was fetched, so a failure while
			// opening or listing leaves it to the error branch.
			ResponseUtil.setContentType("html", rResponse);
		
			int size = vTable.size();
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<size; i++)		
			{	
				TableInfo tableInfo = (TableInfo)vTable.get(i);
	
				if(tableInfo != null)	
				{
					sb.append(tableInfo.fnGetSchema());
					sb.append("[,]");
					sb.append(tableInfo.fnGetName());
					sb.append("[,]");
					sb.append(tableInfo.fnGetType());
	
					// [;] goes only between entries: two tables give S[,]T1[,]TYPE[;]S[,]T2[,]TYPE
					// with no trailing separator.
					if(i<size-1) sb.append("[;]");
				}
			}
			ResponseUtil.print(sb.toString(), rResponse);
		}
		catch(Exception e)
		{
			sError = "RequestProcessorShowTableListInConnection " + e.getMessage();
			iError=1;
		}
		finally
		{
			if(pIDataAccessable!=null)
			{
				try
				{
					// Errors while closing are swallowed so they cannot replace the result of the
					// request.
					pIDataAccessable.fnCloseDataConnection();
				}
				catch(Exception closeexception)
				{
				}
			}
			
			if(iError==1)
			{
				ResponseUtil.setContentType("html", rResponse);
				// On failure the client gets the RexServer-Result header set to $FAIL and an
				// HTML-escaped message prefixed with this class name.
				rResponse.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : "+StringUtils.escapeHtml(sError), rResponse);
				
				String sLog="";
				sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
				sLog += "    Parameter : " + LogWriter.fnMakeLog(rServletRequest)+ "\r\n";
				sLog += "    Error     : " + sError+"\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(sLog);
			}
			else
			{
				String sLog="";
				sLog += "    Client IP : " +rRequest.fnGetClientIP()+ "\r\n"; 
				sLog += "    Request   : " + "Show Table  List In Connection" + "\r\n";
				sLog += "    ConnectionName : " + rRequest.fnGetConnectionName() + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForInfo(sLog);
			}
		}
	}
}
