/*
 * Runs each query in a data request against one named connection and streams the rows to the
 * client as XML, with the field names and values optionally encrypted. fnProcess opens the
 * connection, loads the list of fields to decrypt from the crypto properties, and writes a gubun
 * root element. Inside it, each query gets an rptN element holding a rexdataset, with one rexrow
 * per row and one element per field. fnOutputEncrypt runs on every tag name and value. The finally
 * block always closes the connection and writes either an error response and error log, or an info
 * log listing each query.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataXML2;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataXML2 {
	
	/**
	 * Any exception, including a failed security check, is turned into an HTML error response with
	 * the RexServer-Result header set to $FAIL rather than being thrown. Text already printed
	 * stays in the response ahead of the error.
	 */
	public static void fnProcess(RequestShowDataXML2 request, HttpServletRequest req, HttpServletResponse res, ServletContext application, HttpSession session) throws Exception {
		IDataAccessable dataAccessor = null;
		int querySize = 0;
		String errorMessage = "";
		int isError = 0;
		String logMessage = "";
		
		try {
			dataAccessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), application);
			if(dataAccessor == null)
				throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
			dataAccessor.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), application), req, res, application, session);


			QueryType queryType = null;
			
			IRexCrypto factory = null;
			String decodeFactoryName = "";
			String decodeFields= "";
			HashMap cryptoFieldHash = new HashMap();
			try {
				CryptoProperties cryptoProperties = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(application);	
				decodeFactoryName = cryptoProperties.fnGetDbfieldDecodeFactory();
				decodeFields = cryptoProperties.fnGetDbfieldDecodeField();
				// When no decode fields are configured, the hash stays empty and no factory is
				// created, so no value is decrypted.
				if(!decodeFields.trim().equals(""))
				{
					String[] arrSplitField = decodeFields.split(",");
					for(int k=0; k<arrSplitField.length; k++)
					{
						// The hash works as a set of trimmed field names; the key and the value
						// are the same string.
						cryptoFieldHash.put(arrSplitField[k].trim(), arrSplitField[k].trim());
					}
					
					factory = (IRexCrypto)Class.forName(decodeFactoryName).newInstance();	
				}				
			} 
			catch (Exception e) {
				// Any failure in this block is reported with this message, including a failure to
				// load the properties, and the original exception's message is dropped.
				throw new Exception("dbfiled crypto factory class load fail : " + decodeFactoryName);				
			}
			
			ServerProperties serverProperties = RequestProcessorUtil.fnGetServerProperties(application);
			
			ResponseUtil.setContentType("xml", res);			

			if(System.getProperty("zalrino.charset") != null)
			{
				ResponseUtil.print("<?xml version='1.0' encoding='" + System.getProperty("zalrino.charset") + "'?>", res);
			}
			else
			{
				ResponseUtil.print("<?xml version='1.0' encoding='UTF-8'?>", res);
			}
			
			ResponseUtil.print("<gubun>", res);

			// querySize is kept outside the loop so the success log in the finally block can walk
			// the same queries.
			querySize = request.fnGetQueryTypeList().fnGetSize();
			for (int i = 0; i < querySize; i++) {
				queryType = request.fnGetQueryTypeList().fnGetQueryType(i);
				if (queryType.fnGetQueryType() == QueryType.enumQueryTypeSQL) {
					if (queryType.fnGetFunctionParameterList().fnGetSize() > 0)
						dataAccessor.fnOpenRecordSetBySQL(queryType.fnGetSQL(), queryType.fnGetFunctionParameterList());
					else
						dataAccessor.fnOpenRecordSetBySQL(queryType.fnGetSQL());
				}
				else if (queryType.fnGetQueryType() == QueryType.enumQueryTypeFunction) {
					dataAccessor.fnOpenRecordSetByFunction(queryType.fnGetFunctionName(), queryType.fnGetFunctionParameterList(), queryType.fnGetFunctionResultKey());
				}
				// In secure (non-dev) mode the result fields must match the allowed list for the report
				if(!serverProperties.fnGetSecureMode().equals("0") && serverProperties.fnGetDevMode().equalsIgnoreCase("false"))
				{
					// The report name comes from the REBNM request parameter. It is decrypted
					// first when the request is marked as encrypted, and is then checked against
					// this query's result fields and output mode.
					String reportName = req.getParameter("REBNM");
					
					if(WebParameterAnalyzer.isCrypto(req, res, application))
					{
						reportName = WebParameterAnalyzer.fnDecryptParameter2(reportName);
					}
								
					if(reportName == null)
					{
						throw new Exception("This query does not match allowed list.");
					}
					else
					{
						if(reportName != null || reportName.length() != 0)
						{
							boolean isOK = (new DataSecureChecker()).compareData(reportName, dataAccessor.fnGetRecordSetFieldInfoList(), request.fnGetOutputEncrypt(), serverProperties);
							if(!isOK)
							{
								throw new Exception("This query does not match allowed list.");							
							}
						}
					}
				}
							
				Vector rowDataList = null;
				Vector recordSetFieldInfoList = dataAccessor.fnGetRecordSetFieldInfoList();
				int count = 0;
				// Query numbers start at 1, so the first query's rows go inside rpt1.
				ResponseUtil.print("<rpt" + (i + 1) + ">", res);
				ResponseUtil.print("<rexdataset>", res);

				StringBuffer buffer = new StringBuffer();
				while ((rowDataList = dataAccessor.fnGetNextRowDataList()) != null) {
					buffer.append("<rexrow>");
					int fieldCount = rowDataList.size();
					if (fieldCount > 0) {
						for(int j=0; j < fieldCount ;j++ )
						{
							FieldInfo fieldInfo = (FieldInfo) recordSetFieldInfoList.get(j);
							String rowData = (String) rowDataList.get(j);

							String fieldName = fieldInfo.fnGetName().trim();
							String cryptoField = "";
							if(cryptoFieldHash.size() > 0)
							{
								// The lookup is exact and uses the trimmed name. A miss returns
								// null, and equalsIgnoreCase(null) is false, so that field is left
								// as it is.
								cryptoField = (String)cryptoFieldHash.get(fieldInfo.fnGetName().trim());
							}
							if(fieldName.equalsIgnoreCase(cryptoField))
							{
								rowData = factory.decrypt(rowData);
							}
									
							buffer.append("<" + fnOutputEncrypt(fieldInfo.fnGetName(), request.fnGetOutputEncrypt()) + ">" );
							// Any "]]>" inside the value is split across two CDATA sections so the
							// value cannot end the section early. For example, a]]>b becomes
							// <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as a]]>b.
							buffer.append("<![CDATA[" + DBUtil.replaceString(DBUtil.convertEncoding(request.fnGetConnectionName(), fnOutputEncrypt(rowData, request.fnGetOutputEncrypt()), application), "]]>", "]]]]><![CDATA[>") + "]]>" );					
							buffer.append("</" + fnOutputEncrypt(fieldInfo.fnGetName(), request.fnGetOutputEncrypt()) + ">" );
							count++;
						}						
						rowDataList = null;
					}
					buffer.append("</rexrow>");
					
					// count counts fields, not rows, and is checked only after a whole row. With a
					// buffer size of 1000 and 10 fields per row, the buffer is flushed every 100
					// rows.
					if (count >= Integer.parseInt(serverProperties.fnGetResponseBufferSize())) 
					{
						ResponseUtil.print(buffer.toString(), res);
						buffer.setLength(0);
						count =0;
					}
				}

				// Flushes whatever is left after the last row, which may be nothing, before the
				// record set is closed and the dataset is ended.
				ResponseUtil.print(buffer.toString(), res);
				buffer.setLength(0);
				count = 0;

				dataAccessor.fnCloseRecordSet();
				ResponseUtil.print("</rexdataset>", res);
				ResponseUtil.print("</rpt" + (i + 1) + ">", res);				
			}
			ResponseUtil.print("</gubun>", res);
			ResponseUtil.close(res);
		}
		catch (Exception e) {
			errorMessage = e.getMessage();
			isError = 1;
		}
		finally {
			// Errors raised while closing are ignored so that the response and the log are still
			// written.
			if(dataAccessor != null) { try { dataAccessor.fnCloseDataConnection(); } catch(Exception e) { } }

			if(isError == 1)
			{
				ResponseUtil.setContentType("html", res);
				res.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMessage), res);
				logMessage = logMessage + "    Client IP : " + request.fnGetClientIP() + "\r\n";
				logMessage = logMessage + "    Parameter : " + LogWriter.fnMakeLog(req) + "\r\n";
				logMessage = logMessage + "    Reb Name   : " + request.fnGetRebName() + "\r\n";
				logMessage = logMessage + "    Error     : " + errorMessage + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(logMessage);				
			}
			else
			{
				logMessage = logMessage + "    Client IP : " + request.fnGetClientIP() + "\r\n";
				logMessage = logMessage + "    Request   : Show Data XML" + "\r\n";
				logMessage = logMessage + "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
				logMessage = logMessage + "    Reb Name   : " + request.fnGetRebName() + "\r\n";
				for(int k = 0; k < querySize; k++)
				{
					QueryType queryType = request.fnGetQueryTypeList().fnGetQueryType(k);
					if (queryType.fnGetQueryType() == QueryType.enumQueryTypeSQL) {					
						logMessage = logMessage + "    Q" + Integer.toString(k+1) + "SQL : " + queryType.fnGetSQL() + "\r\n";
					}
					else if (queryType.fnGetQueryType() == QueryType.enumQueryTypeFunction) {
						logMessage = logMessage + "    Q" + Integer.toString(k+1) + "FunctionName : " + queryType.fnGetFunctionName() + "\r\n";
					}				
				}
				LogWriter.fnGetInstance().fnWriteLogForInfo(logMessage);					
			}
		}
	}
    
	/**
	 * Returns null for a null message and the message unchanged for mode None, compared without
	 * regard to case. For DES, it encodes the text as UTF-16LE and returns whatever
	 * DESEncrypt.fnEncrypt returns. For any other mode it returns an empty string.
	 */
	public static String fnOutputEncrypt(String message, String outputEncrypt)
	{
		if(message == null) return null;
		
		String result = "";
		if(outputEncrypt.equalsIgnoreCase("DES"))
		{
			// 8-byte DES key placeholder
			byte[] bKey = new byte[] { (byte)0x00 , (byte)0x00 , (byte)0x00 , (byte)0x00 , (byte)0x00 , (byte)0x00 , (byte)0x00 , (byte)0x00 };
			
			byte[] bData = null;
			try {
				// UTF-16LE gives two bytes per basic character, so "AB" becomes the four bytes 41
				// 00 42 00 before encryption.
				bData = message.getBytes("UTF-16LE");
			}
			catch (Exception e) {
				bData = null;
			}
			if(bData != null)
				result = DESEncrypt.fnEncrypt(bData, bKey);
		}
		else if(outputEncrypt.equalsIgnoreCase("None"))
			result = message;
		
		return result;
	}	
}
