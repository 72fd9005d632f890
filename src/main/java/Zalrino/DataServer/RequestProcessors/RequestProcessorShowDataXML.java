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

    public static void fnProcess(RequestShowDataXML showDataRequest,
                                 HttpServletRequest request,
                                 HttpServletResponse response,
                                 ServletContext co, HttpSession session) throws Exception {
        
        IDataAccessable accessor = null;
        int query_count = 0;
        String errorMessage = "";
        int process_result = 0; // 0 : success, 1 : error

        String logBuffer   = "";

        Vector VGetFiledInfo = new Vector();

        try {
            accessor = RequestProcessorUtil.fnGetDataAccessor(showDataRequest.fnGetConnectionName(),co);
            if (accessor == null) {
                throw new Exception("can't create DataAccessor Class("+showDataRequest.fnGetConnectionName()+")");
            }
            accessor.fnOpenDataConnection(RequestProcessorUtil.fnGetConnectionParameterList(showDataRequest.fnGetConnectionName(),co),
                                          request,
                                          response,
                                          co, session);
            
            VGetFiledInfo = null;


            String RTN_Encode_CALSS = "";
            String s_S_Encode_Field = "";

            IRexCrypto RTN_Encoder= null;
            HashMap HMap_encrypt_filed = new HashMap();

            try{
	            CryptoProperties	cp	= PropertiesManager.fnGetInstance().fnLoadCryptoProperties(co);
	            RTN_Encode_CALSS  = cp.fnGetDbfieldDecodeFactory();
	           	s_S_Encode_Field = cp.fnGetDbfieldDecodeField();
	            
	            if(!s_S_Encode_Field.trim().equals("")){
	            	String 	s_AS_Encode_Field[] = s_S_Encode_Field.split(",");
			        for (int Ps=0; Ps< s_AS_Encode_Field.length; Ps++){
			        	String s_F_Name = s_AS_Encode_Field[Ps].trim();
			        	String s_F_Value = s_F_Name;
			        	HMap_encrypt_filed.put(s_F_Name, s_F_Value);
			        }
	            	RTN_Encoder = (IRexCrypto) Class.forName(RTN_Encode_CALSS).newInstance();
	            }
            }catch(Exception exxx){
            	throw new Exception(
                        "dbfiled crypto factory class load fail"+" : "+RTN_Encode_CALSS);
            }
            
           

            ServerProperties S_P       = RequestProcessorUtil.fnGetServerProperties(co);
            ResponseUtil.setContentType("xml", response);
            if(S_P.fnGetResponseDataEncoding() != null){
				ResponseUtil.print("<?xml version='1.0' encoding='"+S_P.fnGetResponseDataEncoding()+"'?>",response);
            }else{
				ResponseUtil.print("<?xml version='1.0' encoding='UTF-8'?>",response);
            }
            ResponseUtil.print("<gubun>",response);
            query_count = showDataRequest.fnGetQueryList().fnGetSize();
            for (int q_cnt = 0; q_cnt < query_count; q_cnt++) {
                Query query2 = showDataRequest.fnGetQueryList().fnGetQuery(q_cnt);
                if (query2.fnGetQueryType() == Query.enumQueryTypeSQL) { // Query Type : sql
                    accessor.fnOpenRecordSetBySQL(query2.fnGetSQL());
                } else if (query2.fnGetQueryType() == Query.enumQueryTypeFunction) { // Query Type :
                    // function
                    accessor.fnOpenRecordSetByFunction(query2.fnGetFunctionName(), query2
                            .fnGetFunctionParameterList(), query2.fnGetFunctionResultKey());
                }

                Vector vecFieldInfo = new Vector();
                vecFieldInfo = accessor.fnGetRecordSetFieldInfoList();

                
                if(!S_P.fnGetSecureMode().equals("0")) { //fnGetSecureMode : 0 -> No Secure
                    if(S_P.fnGetDevMode().equalsIgnoreCase("false")){
	                	String ReportID = request.getParameter("REBNM");
	                	boolean isEncrypt	= WebParameterAnalyzer.isCrypto(request, response, co);
	                	
	                	if(isEncrypt) {
	                		ReportID = WebParameterAnalyzer.fnDecryptParameter2(ReportID);
	                	}
	                	
	                	if (ReportID == null) {
	                        throw new Exception("This query does not match allowed list.");
	                	}
	                	else if(ReportID != null || ReportID.length() != 0) {
			                DataSecureChecker dsc = new DataSecureChecker();
	                		if(!dsc.compareData(ReportID, accessor.fnGetRecordSetFieldInfoList(), showDataRequest.fnGetOutputEncrypt(), S_P)) {
	                			throw new Exception("This query does not match allowed list.");
	                		}
	                	}
                }
                }               
	
                ResponseUtil.print("<rpt"+(q_cnt+1)+">",response);
                ResponseUtil.print("<rexdataset>",response);
                
                int	cnt				= 0;
                int rowCount		= 0;
                StringBuffer buff	= new StringBuffer();
                Vector recordSet	= null;
                String as_Get_Field_CM = "";
                while ((recordSet = accessor.fnGetNextRowDataList()) != null) {
                    try {
                        rowCount = recordSet.size();
                        int fi_cnt = 0;
                        buff.append("<rexrow>");
                        if (rowCount > 0) {
                            for (fi_cnt = 0; fi_cnt < rowCount; fi_cnt++) {
                                FieldInfo fieldInfo = (FieldInfo) vecFieldInfo.get(fi_cnt);
                                String fieldValue = (String) recordSet.get(fi_cnt);
                                String s_S_Field_name = fieldInfo.fnGetName().trim(); 
                                
                                if(HMap_encrypt_filed.size() > 0){
             	                	as_Get_Field_CM = (String) HMap_encrypt_filed.get(fieldInfo.fnGetName().trim());
                                }
                                
                                if (s_S_Field_name.equalsIgnoreCase(as_Get_Field_CM)) {
                                	fieldValue = RTN_Encoder.decrypt(fieldValue);
                                }
                                
                                buff.append("<"+ fnOutputEncrypt(fieldInfo.fnGetName(), showDataRequest.fnGetOutputEncrypt()) + ">");
                                buff.append("<![CDATA[" + DBUtil.replaceString(DBUtil.convertEncoding(showDataRequest.fnGetConnectionName(),
                                        fnOutputEncrypt(fieldValue, showDataRequest.fnGetOutputEncrypt()),co), "]]>", "]]]]><![CDATA[>")
                                        + "]]>");
                                buff.append("</"+ fnOutputEncrypt(fieldInfo.fnGetName(), showDataRequest.fnGetOutputEncrypt()) + ">");
                                cnt +=1;
                            }
                        }
                        buff.append("</rexrow>");

                        if (cnt >= Integer.parseInt(S_P.fnGetResponseBufferSize()) ) {
                            ResponseUtil.print(buff.toString(), response);
                            buff.setLength(0);
                            cnt = 0;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
                
                ResponseUtil.print(buff.toString(), response);
                buff.setLength(0);
                cnt = 0;
                
                accessor.fnCloseRecordSet();
                accessor.fnCloseStatement();
                ResponseUtil.print("</rexdataset>",response);
                ResponseUtil.print("</rpt"+(q_cnt+1)+">",response);
            }
            ResponseUtil.print("</gubun>",response);
            ResponseUtil.close(response);
        } catch (Exception e) {
            process_result = 1;
            errorMessage = e.getMessage();
        } finally {

            if (accessor != null) {
                try {
                	accessor.fnCloseDataConnection();
                } catch (Exception ex) {
                }
            }
            if (process_result == 1) {
                ResponseUtil.setContentType("html", response);
                response.addHeader("RexServer-Result","$FAIL");
                ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMessage),response);

                logBuffer += "    Client IP : " + showDataRequest.fnGetClientIP() + "\r\n";
                logBuffer += "    Parameter : " + LogWriter.fnMakeLog(request) + "\r\n";
                logBuffer += "    Reb Name   : " + showDataRequest.fnGetRebName() + "\r\n";
                logBuffer += "    Error     : " + errorMessage + "\r\n";
                LogWriter.fnGetInstance().fnWriteLogForError(logBuffer);
            } else {
                logBuffer += "    Client IP : " + showDataRequest.fnGetClientIP() + "\r\n";
                logBuffer += "    Request   : Show Data XML\r\n";
                logBuffer += "    ConnectionName : " + showDataRequest.fnGetConnectionName() + "\r\n";
                logBuffer += "    Reb Name   : " + showDataRequest.fnGetRebName() + "\r\n";

                for (int query_cnt = 0; query_cnt < query_count; query_cnt++) {
                    Query query2 = showDataRequest.fnGetQueryList().fnGetQuery(query_cnt);
                    if (query2.fnGetQueryType() == Query.enumQueryTypeSQL) {
                        logBuffer += "    Q" + Integer.toString(query_cnt + 1) + "SQL : "
                                + query2.fnGetSQL() + "\r\n";
                    } else if (query2.fnGetQueryType() == Query.enumQueryTypeFunction) {
                        logBuffer += "    Q" + Integer.toString(query_cnt + 1) + "FunctionName : "
                                + query2.fnGetFunctionName() + "\r\n";
                    }
                }
                LogWriter.fnGetInstance().fnWriteLogForInfo(logBuffer);
            }
        }
    }

    public static String fnOutputEncrypt(String organData, String encryptOption) {
        String secourityData = "";
        if(organData == null) {
        	return null;
        }
        else if (encryptOption.equalsIgnoreCase("DES")) {
        	byte[] byteKey			= new byte[] { 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E' };
        	byte[] secourityByteData	= null;
        	try {	
					secourityByteData = organData.getBytes("UTF-16LE");
        	} catch(Exception e) {
        	}

	        	if(secourityByteData!=null) secourityData = DESEncrypt.fnEncrypt(secourityByteData,byteKey);
        } else if (encryptOption.equalsIgnoreCase("None")) {
            secourityData = organData;
        }
        return secourityData;
    }

}
