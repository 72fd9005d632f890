/*
 * Streams the results of one or more queries as one XML document over a data connection named in
 * the request. The single entry method opens the connection and loads a list of fields whose
 * values are decrypted with a configured IRexCrypto class. It then writes the XML declaration and
 * a <gubun> root, and for each query opens a record set, may check it against an allowed list, and
 * writes each row as <rexrow> elements inside <rptN><rexdataset>. Row text is buffered and flushed
 * in chunks sized by the server properties. The finally block closes the connection when an
 * accessor was created, then writes either an error reply with an error log or an info log listing
 * the queries.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.Query;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataXML;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataXML {

    /**
     * Errors inside the try are caught rather than rethrown, so a caller sees a failure only as
     * the HTML error reply whose RexServer-Result header is $FAIL; only exceptions raised inside
     * the finally block, such as from logging, leave this method.
     */
    public static void fnProcess(RequestShowDataXML showDataRequest,
                                 HttpServletRequest request,
                                 HttpServletResponse response,
                                 ServletContext application, HttpSession session) throws Exception {
        
        IDataAccessable accessor = null;
        // Declared outside the try so the success log in finally can walk the same queries; it
        // stays 0 if the failure happens before the count is read.
        int query_count = 0;
        String errorMessage = "";
        // Chooses which branch of the finally block runs.
        int process_result = 0; // 0 : success, 1 : error

        String logBuffer   = "";

        try {
            // The accessor is looked up by connection name; a null result becomes an exception so
            // the error path reports the name.
            accessor = RequestProcessorUtil.fnGetDataAccessor(showDataRequest.fnGetConnectionName(),application);
            if (accessor == null) {
                throw new Exception("can't create DataAccessor Class("+showDataRequest.fnGetConnectionName()+")");
            }
            accessor.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(showDataRequest.fnGetConnectionName(),application),
                                          request,
                                          response,
                                          application, session);
            


            String dbfieldDecodeFactory = "";
            String dbfieldDecodeField = "";

            IRexCrypto decoder= null;
            // Used as a set of configured field names (each key maps to itself); an empty map
            // means no field value is decrypted.
            HashMap hmDbfieldDecodeField = new HashMap();

            try{
	            CryptoProperties	cp	= PropertiesManager.fnGetInstance().fnLoadCryptoProperties(application);
	            dbfieldDecodeFactory  = cp.fnGetDbfieldDecodeFactory();
	           	dbfieldDecodeField = cp.fnGetDbfieldDecodeField();
	            
	            // Only a non-blank field list loads the factory class; for example "A, B" gives
	            // the keys A and B after trimming.
	            if(!dbfieldDecodeField.trim().equals("")){
	            	String 	arrDecodeField[] = dbfieldDecodeField.split(",");
			        for (int i=0; i< arrDecodeField.length; i++){
			        	String fieldName = arrDecodeField[i].trim();
			        	hmDbfieldDecodeField.put(fieldName, fieldName);
			        }
	            	decoder = (IRexCrypto) Class.forName(dbfieldDecodeFactory).newInstance();
	            }
            }catch(Exception e){
            	throw new Exception(
                        "dbfiled crypto factory class load fail"+" : "+dbfieldDecodeFactory);
            }
            
           

            ServerProperties serverProp       = RequestProcessorUtil.fnGetServerProperties(application);
            ResponseUtil.setContentType("xml", response);
            // The declaration uses the configured response encoding and defaults to UTF-8 when
            // none is set.
            if(serverProp.fnGetResponseDataEncoding() != null){
				ResponseUtil.print("<?xml version='1.0' encoding='"+serverProp.fnGetResponseDataEncoding()+"'?>",response);
            }else{
				ResponseUtil.print("<?xml version='1.0' encoding='UTF-8'?>",response);
            }
            ResponseUtil.print("<gubun>",response);
            // Queries run in list order, and each one's rows appear under rpt1, rpt2 and so on,
            // numbered from one.
            query_count = showDataRequest.fnGetQueryList().fnGetSize();
            for (int i = 0; i < query_count; i++) {
                Query query = showDataRequest.fnGetQueryList().fnGetQuery(i);
                // SQL text is run directly; a function query passes its parameter list and result
                // key to the accessor.
                if (query.fnGetQueryType() == Query.enumQueryTypeSQL) { // Query Type : sql
                    accessor.fnOpenRecordSetBySQL(query.fnGetSQL());
                } else if (query.fnGetQueryType() == Query.enumQueryTypeFunction) { // Query Type :
                    // function
                    accessor.fnOpenRecordSetByFunction(query.fnGetFunctionName(), query
                            .fnGetFunctionParameterList(), query.fnGetFunctionResultKey());
                }

                // Field metadata is read once per record set and indexed in step with each row's
                // values, so value j belongs to field j.
                Vector vecFieldInfo = accessor.fnGetRecordSetFieldInfoList();

                
                // The check applies when secure mode is not "0" and dev mode is "false" in any
                // case. The REBNM parameter is decrypted when the request is marked as encrypted.
                // A missing name rejects the query, and DataSecureChecker compares the name with
                // the record set's fields and the output-encrypt option.
                if(!serverProp.fnGetSecureMode().equals("0")) { //fnGetSecureMode : 0 -> No Secure
                    if(serverProp.fnGetDevMode().equalsIgnoreCase("false")){
	                	String reportName = request.getParameter("REBNM");
	                	boolean isEncrypt	= WebParameterAnalyzer.isCrypto(request, response, application);
	                	
	                	if(isEncrypt) {
	                		reportName = WebParameterAnalyzer.fnDecryptParameter2(reportName);
	                	}
	                	
	                	if (reportName == null) {
	                        throw new Exception("This query does not match allowed list.");
	                	}
	                	else if(reportName != null || reportName.length() != 0) {
			                DataSecureChecker dsc = new DataSecureChecker();
	                		if(!dsc.compareData(reportName, accessor.fnGetRecordSetFieldInfoList(), showDataRequest.fnGetOutputEncrypt(), serverProp)) {
	                			throw new Exception("This query does not match allowed list.");
	                		}
	                	}
                }
                }               
	
                ResponseUtil.print("<rpt"+(i+1)+">",response);
                ResponseUtil.print("<rexdataset>",response);
                
                int	cnt				= 0;
                int fieldCount		= 0;
                // Holds the rows written since the last flush.
                StringBuffer buff	= new StringBuffer();
                Vector rowDataList	= null;
                String decodeFieldName = "";
                // The accessor returns null after the last row, which ends the loop.
                while ((rowDataList = accessor.fnGetNextRowDataList()) != null) {
                    try {
                        fieldCount = rowDataList.size();
                        int j = 0;
                        buff.append("<rexrow>");
                        if (fieldCount > 0) {
                            for (j = 0; j < fieldCount; j++) {
                                FieldInfo fieldInfo = (FieldInfo) vecFieldInfo.get(j);
                                String fieldValue = (String) rowDataList.get(j);
                                String fieldName = fieldInfo.fnGetName().trim(); 
                                
                                // The lookup uses the trimmed field name, and a value is decrypted
                                // when its field name equals a configured name, ignoring case.
                                if(hmDbfieldDecodeField.size() > 0){
             	                	decodeFieldName = (String) hmDbfieldDecodeField.get(fieldInfo.fnGetName().trim());
                                }
                                
                                if (fieldName.equalsIgnoreCase(decodeFieldName)) {
                                	fieldValue = decoder.decrypt(fieldValue);
                                }
                                
                                // The tag name goes through the same output-encrypt option as the
                                // value, so with "None" it is written unchanged.
                                buff.append("<"+ fnOutputEncrypt(fieldInfo.fnGetName(), showDataRequest.fnGetOutputEncrypt()) + ">");
                                // The value is encrypted, then converted to the connection's
                                // encoding, and any "]]>" is split across two CDATA sections. For
                                // example, "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a
                                // parser reads back as "a]]>b".
                                buff.append("<![CDATA[" + DBUtil.replaceString(DBUtil.convertEncoding(showDataRequest.fnGetConnectionName(),
                                        fnOutputEncrypt(fieldValue, showDataRequest.fnGetOutputEncrypt()),application), "]]>", "]]]]><![CDATA[>")
                                        + "]]>");
                                buff.append("</"+ fnOutputEncrypt(fieldInfo.fnGetName(), showDataRequest.fnGetOutputEncrypt()) + ">");
                                // Counts field values, not rows, so the buffer size property is
                                // measured in fields. With a size of 1000 and 10 fields per row,
                                // the buffer is flushed every 100 rows; a non-numeric size throws
                                // and takes the error path.
                                cnt +=1;
                            }
                        }
                        buff.append("</rexrow>");

                        if (cnt >= Integer.parseInt(serverProp.fnGetResponseBufferSize()) ) {
                            ResponseUtil.print(buff.toString(), response);
                            buff.setLength(0);
                            cnt = 0;
                        }
                    } catch (Exception e) {
                        // Rethrown unchanged so row errors reach the outer handler and produce the
                        // error reply.
                        throw e;
                    }
                }
                
                // Flushes the remaining rows and resets the buffer for the next query.
                ResponseUtil.print(buff.toString(), response);
                buff.setLength(0);
                cnt = 0;
                
                // The record set and statement are closed before the next query opens its own.
                accessor.fnCloseRecordSet();
                accessor.fnCloseStatement();
                ResponseUtil.print("</rexdataset>",response);
                ResponseUtil.print("</rpt"+(i+1)+">",response);
            }
            ResponseUtil.print("</gubun>",response);
            ResponseUtil.close(response);
        } catch (Exception e) {
            process_result = 1;
            errorMessage = e.getMessage();
        } finally {

            if (accessor != null) {
                try {
                	// Close failures are ignored so they do not replace the original error or stop
                	// the log from being written.
                	accessor.fnCloseDataConnection();
                } catch (Exception ex) {
                }
            }
            if (process_result == 1) {
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result","$FAIL");
                // The message is HTML-escaped for the reply, while the log below keeps it
                // unescaped.
                ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMessage),response);

                logBuffer += "    Client IP : " + showDataRequest.fnGetClientIP() + "\r\n";
                // The request's parameters are included in the error log by LogWriter.
                logBuffer += "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
                logBuffer += "    Reb Name   : " + showDataRequest.fnGetRebName() + "\r\n";
                logBuffer += "    Error     : " + errorMessage + "\r\n";
                LogWriter.fnGetInstance().fnWriteLogForError(logBuffer);
            } else {
                logBuffer += "    Client IP : " + showDataRequest.fnGetClientIP() + "\r\n";
                logBuffer += "    Request   : Show Data XML\r\n";
                logBuffer += "    ConnectionName : " + showDataRequest.fnGetConnectionName() + "\r\n";
                logBuffer += "    Reb Name   : " + showDataRequest.fnGetRebName() + "\r\n";

                // The success log lists each query's SQL text or function name, numbered as in the
                // output.
                for (int i = 0; i < query_count; i++) {
                    Query query = showDataRequest.fnGetQueryList().fnGetQuery(i);
                    if (query.fnGetQueryType() == Query.enumQueryTypeSQL) {
                        logBuffer += "    Q" + Integer.toString(i + 1) + "SQL : "
                                + query.fnGetSQL() + "\r\n";
                    } else if (query.fnGetQueryType() == Query.enumQueryTypeFunction) {
                        logBuffer += "    Q" + Integer.toString(i + 1) + "FunctionName : "
                                + query.fnGetFunctionName() + "\r\n";
                    }
                }
                LogWriter.fnGetInstance().fnWriteLogForInfo(logBuffer);
            }
        }
    }

    /**
     * A null value stays null. "DES" in any case encodes the text as UTF-16LE bytes and encrypts
     * them with the fixed 8-byte key through DESEncrypt. "None" returns the input, and any other
     * option returns an empty string.
     */
    public static String fnOutputEncrypt(String originalData, String encryptOption) {
        String encryptedData = "";
        if(originalData == null) {
        	return null;
        }
        else if (encryptOption.equalsIgnoreCase("DES")) {
        	byte[] byteKey			= new byte[] { 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E' };
        	byte[] originalBytes	= null;
        	try {	
					// UTF-16LE gives two bytes per character, so "AB" gives 4 bytes; Java always
					// supports this charset, so the empty catch is not expected to run.
					originalBytes = originalData.getBytes("UTF-16LE");
        	} catch(Exception e) {
        	}

	        	if(originalBytes!=null) encryptedData = DESEncrypt.fnEncrypt(originalBytes,byteKey);
        } else if (encryptOption.equalsIgnoreCase("None")) {
            encryptedData = originalData;
        }
        return encryptedData;
    }

}
