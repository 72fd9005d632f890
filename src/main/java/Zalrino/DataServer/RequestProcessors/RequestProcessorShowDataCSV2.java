/*
 * Runs each SQL or function query of one request through a data accessor for the named connection
 * and streams the results to the HTTP response as delimited text. For each query, a secure-mode
 * allowed-list check may run first; the result is then written as field metadata, data rows, or
 * both, using the connection's row, column and dataset separators. Configured fields are decrypted
 * by a crypto class loaded by name, and every output value passes through fnOutputEncrypt and a
 * per-connection encoding conversion. The connection is closed on every path, and the outcome is
 * logged either as info listing the queries or as an error with request details.
 */
package Zalrino.DataServer.RequestProcessors;

import Zalrino.DataServer.DataAccessors.DBUtil;
import Zalrino.DataServer.DataAccessors.FieldInfo;
import Zalrino.DataServer.DataAccessors.IDataAccessable;
import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.DataSecureChecker;
import Zalrino.DataServer.ETC.IRexCrypto;
import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataCSV2;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class  RequestProcessorShowDataCSV2 {



    /**
     * Exceptions from the main body are caught and turned into an "Error : ..." body plus a
     * "RexServer-Result: $FAIL" header, so callers mostly see failure in the response; only
     * exceptions raised inside the finally block can still propagate.
     */
    public static void fnProcess(RequestShowDataCSV2 curRequest, HttpServletRequest req, HttpServletResponse res, ServletContext sc, HttpSession session) throws Exception {

        IDataAccessable objDataAccessable = null;
        // Declared outside the try so the success log in finally can walk the queries; it stays 0
        // if the failure happens before the query list is read.
        int queryCount = 0;
        String errorMsg = "";
        // Set to 1 only by the catch block; finally uses it to choose between the error path and
        // the info-log path.
        int errorFlag = 0;
        String headerMsg = "";
        //필드명을 저장할 리스트를 만든다.
        Vector fieldInfoList = new Vector();
        try{
            int firstRow = 0;//줄바꿈 처리

            // The accessor is shared by every query below, each of which opens and then closes its
            // own record set on this one connection.
            objDataAccessable = RequestProcessorUtil.fnGetDataAccessor(curRequest.fnGetConnectionName(), sc);
            if(objDataAccessable == null){
                throw new Exception("can't create DataAccessor Class(" + curRequest.fnGetConnectionName() + ")");
            }

            //접속정보를 추출함..
            NamedValueList nvlAccessInfo = RequestProcessorUtil.fnGetConnectionParameterList(curRequest.fnGetConnectionName(), sc);

            //CSV구분자를 찾는다.
            String csvDatasetSeparator = RequestProcessorUtil.fnGetConnectionDatasetSplit(curRequest.fnGetConnectionName(), sc);
            String csvRowSeparator = RequestProcessorUtil.fnGetConnectionRowSplit(curRequest.fnGetConnectionName(), sc);
            String csvColSeparator = RequestProcessorUtil.fnGetConnectionColSplit(curRequest.fnGetConnectionName(), sc);

            //데이터베이스 접속모듈을 실행해준다.
            objDataAccessable.fnOpenDataConnection(nvlAccessInfo, req, res, sc, session);

            ///////////////////////////////////////////////////////////////
            //데이터베이스에서 읽은 데이타를 복호화(decode)하기 위한 변수 선언
            ///////////////////////////////////////////////////////////////
            IRexCrypto objRexCrypto = null;

            String fldEncodeFactory = "";
            String fldEncodeFactoryField = "";

            HashMap hmEncodeField = new HashMap();

            // Any failure here is replaced by an exception naming only the factory class, so the
            // original cause is not in the logged message.
            try{

                CryptoProperties cp = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(sc);
                //속성파일로 부터 디코드 팩토리와 필드명을 읽는다.
                fldEncodeFactory = cp.fnGetDbfieldDecodeFactory();
                fldEncodeFactoryField = cp.fnGetDbfieldDecodeField();

                //필드명이 있는 경우만 디코드 객체를 만든다.
                if(!fldEncodeFactoryField.trim().equals("")){
                    String [] aryField = fldEncodeFactoryField.split(",");
                    for(int i=0;i<aryField.length;i++){
                      // Each name is trimmed and stored as both key and value, so a lookup by
                      // column name gives back that same name, which the comparison at the decrypt
                      // step relies on.
                      hmEncodeField.put((aryField[i]).trim(), (aryField[i]).trim());
                    }
                    //디코드 객체를 생성한다.
                    Class cls = Class.forName(fldEncodeFactory);
                    objRexCrypto = (IRexCrypto) cls.newInstance();
                }

            } catch(Exception exp){
                throw new Exception("dbfiled crypto factory class load fail : " + fldEncodeFactory);
            }


            //Response의 ContentType을 설정
            ResponseUtil.setContentType("html", res);

            //*** CSV 쿼리 갯수
            queryCount = curRequest.fnGetQueryTypeList().fnGetSize();

            //*** CSV쿼리 수행 시작..
            for(int i=0;i<queryCount;i++){
                //Type에 따른 조건문.. [1:SQL, 2:Function]
                QueryType curQuery = curRequest.fnGetQueryTypeList().fnGetQueryType(i);
                // A type that is neither SQL nor Function opens no new record set, so the steps
                // below run on whatever state the accessor is in.
                if(curQuery.fnGetQueryType() == QueryType.enumQueryTypeSQL){
                    if(curQuery.fnGetFunctionParameterList().fnGetSize() > 0){
                        objDataAccessable.fnOpenRecordSetBySQL(curQuery.fnGetSQL(), curQuery.fnGetFunctionParameterList() );
                    }else{
                        objDataAccessable.fnOpenRecordSetBySQL(curQuery.fnGetSQL());
                    }
                }else if(curQuery.fnGetQueryType() == QueryType.enumQueryTypeFunction){
                    objDataAccessable.fnOpenRecordSetByFunction(curQuery.fnGetFunctionName(), curQuery.fnGetFunctionParameterList(), curQuery.fnGetFunctionResultKey());
                }

                // Server properties are fetched again on each query; the response buffer size read
                // from them is parsed for every field written.
                ServerProperties curProperty = RequestProcessorUtil.fnGetServerProperties(sc);

                //서버설정에 따른 처리[보안모드에 따른 검사 및 Error 처리]
                if(!curProperty.fnGetSecureMode().equals("0") && curProperty.fnGetDevMode().equalsIgnoreCase("false")){

                	//QueryCheck(Dispatcher 버전) 설정에서 사용하는 reb명 가져오는 부분
                	String reportName = req.getParameter("REBNM");
                	
                	if( WebParameterAnalyzer.isCrypto(req, res, sc) ){
                		// In crypto mode the REBNM parameter arrives encrypted and must be
                		// decrypted before it can be matched against the allowed list.
                		reportName  = WebParameterAnalyzer.fnDecryptParameter2( reportName );
                	}
                	
                		
                	//QueryCheck(Dispatcher 버전)에서 reb명을 받아오지 못하는 부분
                	if(reportName == null){
                		// A missing REBNM parameter is rejected with the same message as a failed
                		// comparison.
                		throw new Exception("This query does not match allowed list.");
                	}else{
                        DataSecureChecker dsc = new DataSecureChecker();
                        //데이터 정보를 읽어서 허용 목록과 비교한다.
                        boolean isValid = dsc.compareData(reportName,
                        								  objDataAccessable.fnGetRecordSetFieldInfoList(),
                        								  curRequest.fnGetOutputEncrypt(),
                                                          curProperty);

                        if(!isValid){
                            throw new Exception("This query does not match allowed list.");
                        }
                	}
                }

                ////////////////////////////////////////////////////////////////////////////////////////////////////////
                //OutputType에 따른 쿼리 결과처리..[1:순수 CSV, 2:FieldInfo-Separator포함, 3:FieldInfo-Separator포함]
                /////////////////////////////////////////////////////////////////////////////////////////////////////////

                //Type2, Type3인경우 FieldInfo를 출력한다.
                if(curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeFieldInfoOnly || curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataAndFieldInfo){
                    //필드정보를 수집한다.
                    Vector vecFieldInfo = objDataAccessable.fnGetRecordSetFieldInfoList();

                    //출력을 하기전에 필드갯수를 구한다.
                    int fieldCount = vecFieldInfo.size();

                    // In field-info output each field becomes name[,]type[,]size[;]; for example,
                    // two fields give "A[,]T[,]S[;]B[,]T[,]S[;]", and each value passes through
                    // output encryption first.
                    for(int j=0;j<fieldCount;j++){
                        //하나의 필드명을 가지고 온다.
                        FieldInfo objFieldInfo = (FieldInfo)vecFieldInfo.get(j);
                        if(objFieldInfo != null){
                                //FieldInfo 필드명 부분
                                String strResult = fnOutputEncrypt(objFieldInfo.fnGetName(), curRequest.fnGetOutputEncrypt());
                                ResponseUtil.print(strResult, res);
                                ResponseUtil.print("[,]", res);

                                //FieldInfo 타입정보 부분
                                strResult = fnOutputEncrypt(objFieldInfo.fnGetType(), curRequest.fnGetOutputEncrypt());
                                ResponseUtil.print(strResult, res);
                                ResponseUtil.print("[,]", res);

                                //FieldInfo 필드 크기부분
                                strResult = fnOutputEncrypt(objFieldInfo.fnGetSize(), curRequest.fnGetOutputEncrypt());
                                ResponseUtil.print(strResult, res);
                                ResponseUtil.print("[;]", res);

                        }
                    }//for(int j=0;j<fieldCount;j++)

                    //FieldInfo 다음 데이터 Row 시작을 출력
                    if(curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataAndFieldInfo)
                        ResponseUtil.print("[/]\r\n", res);
                }

                //Type 3, Type1인 경우라면 필드정보를 List에 담아야한다.
                if(curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataAndFieldInfo || curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataOnly){
                    //현재 쿼리의 필드명만 담는다.
                    fieldInfoList.clear();

                    //필드정보를 수집한다.
                    Vector vecFieldInfo = objDataAccessable.fnGetRecordSetFieldInfoList();

                    //출력을 하기전에 필드갯수를 구한다.
                    int fieldCount = vecFieldInfo.size();

                    for(int j=0;j<fieldCount;j++){
                        //하나의 필드명을 가지고 온다.
                        FieldInfo objFieldInfo = (FieldInfo)vecFieldInfo.get(j);
                        if(objFieldInfo != null){
                            //fieldInfoList에 추가한다.
                            fieldInfoList.add(objFieldInfo.fnGetName().trim());
                        }
                    }//for(int j=0;j<fieldCount;j++)
                }


                //*** 순수 CSV, FieldInfo-Sep-DataRow인 경우
                if(curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataOnly || curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataAndFieldInfo){
                    //row Next를 반복한다.
                    Vector vecRow = null;
                    // Counts fields written since the last flush, not rows; when it reaches the
                    // configured buffer size the buffer is printed and emptied.
                    int result = 0;
                    // Reset per query so the row separator is written between rows only, never
                    // before a query's first row.
                    firstRow = 0;//줄바꿈 처리

                    StringBuffer sb = new StringBuffer();



                    // Rows are pulled until the accessor returns null, and all output for the
                    // query builds up in sb between flushes.
                    while((vecRow = objDataAccessable.fnGetNextRowDataList()) != null){
                    	
                    	//복호화 할 필드명
                        String decodeField = "";

                        //*** 줄바꿈 처리
                        if(firstRow == 0){//'줄바꿈 처리
                            firstRow = 1;
                        }else{
                            sb.append(csvRowSeparator);
                        }

                        //row Next로 구한 DataRow의 필드갯수를 구한다.(run-time에 갯수가 결정된다.)
                        int rowDataCount = vecRow.size();

                        //해당 Row에 속해있는 필드의 갯수이다.(이 값은 FieldInfo에서 구해진 값과 동일하다..)
                        if(rowDataCount > 0){
                            for(int j=0;j<rowDataCount;j++){
                                //출력할 해당데이터를 가지고 온다.
                                String curData = (String)vecRow.get(j);

                                //해당 데이터의 필드명을 가지고 온다.
                                String curFieldName = (String)fieldInfoList.get(j);

                                //복호화 대상 필드라면 데이타를 복호화 한다.
                                if(hmEncodeField.size() > 0)
                                	decodeField= (String)hmEncodeField.get(curFieldName);

                                // decodeField is the map entry for this column, or null when the
                                // column is not listed, and equalsIgnoreCase(null) is false; a
                                // listed column matches itself and is decrypted with objRexCrypto.
                                if (curFieldName.equalsIgnoreCase(decodeField))
                            		curData = objRexCrypto.decrypt(curData);


                                // Order matters: stored values are decrypted first, then encrypted
                                // for output, then converted to the connection's encoding.
                                curData = fnOutputEncrypt(curData, curRequest.fnGetOutputEncrypt());
                                curData = DBUtil.convertEncoding(curRequest.fnGetConnectionName(), curData, sc);

                                sb.append(curData);

                                // The column separator goes only between values; for a row a, b, c
                                // this writes "a" SEP "b" SEP "c" with none after the last.
                                if(rowDataCount > 1){
                                    if(j < rowDataCount -1){
                                        sb.append(csvColSeparator);
                                    }
                                }
                                
                                //버퍼 크기만큼 쌓이면 출력한다.
                                result++;
                            	// With a buffer size of 3 and two-column rows, the third field
                            	// (the first field of row two) triggers the flush, and the row
                            	// separator written just before it goes out too. A value that is
                            	// not a number raises NumberFormatException, which the outer catch
                            	// reports.
                            	if ( result == Integer.parseInt(curProperty.fnGetResponseBufferSize()) ){
                            		ResponseUtil.print(sb.toString(), res);
                  					sb.setLength(0);
                  					result = 0;
                            	}
                                
                            }//for(int j=0;j<rowDataCount;j++)

                            vecRow = null;
                        }//if(rowDataCount > 0)
                    }//while(objDataAccessable.fnGetNextRowDataList() != null)
                    
                    // 결과 처리 부분
                    ResponseUtil.print(sb.toString(), res);
                    sb.setLength(0);
                    result = 0;
                    
                }//if(curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataAndFieldInfo || curRequest.fnGetOutputType() == RequestShowDataCSV2.enumOutputTypeDataOnly)


                //RecordSet-닫기
                objDataAccessable.fnCloseRecordSet();
                //Statement-닫기(다음번 불러올때를 대비하여...~)
                objDataAccessable.fnCloseStatement();

                //*** CSV쿼리가 하나 이상이면 시리즈간 구분자를 출력해준다.
                //**** 쿼리가 2개 이상이고 마지막 쿼리가 아니라면 DatasetPrint
                if(queryCount > 1 && (i + 1) < queryCount ){

                    //DatasetPrint부분
                    //response.print부분
                    ResponseUtil.print(csvDatasetSeparator, res);
                }
            }
            // Reached only when every query finished without an exception; on failure the error
            // text is printed in finally instead.
            ResponseUtil.close(res);
        }catch(Exception exp){
            errorFlag = 1;
            errorMsg = "RequestProcessorShowDataCSV2 : " + exp.getMessage();
        }finally{
            //IDataAccessable 모듈을 System에 리턴한다.
            if(objDataAccessable != null){
                try{
                    // Close failures are ignored so that the error or info logging below still
                    // runs.
                    objDataAccessable.fnCloseDataConnection();
                }catch(Exception exp){
                    //ignore
                }
            }

            //Exception 위임 처리
            if(errorFlag == 1){
                //Error Log를 처리해준다.
                ResponseUtil.setContentType("html", res);

                //처리결과를 Response Header에 기록한다.
                res.addHeader("RexServer-Result", "$FAIL");

                // The message is HTML-escaped before printing because the response content type is
                // html.
                ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMsg), res);
                // headerMsg is still empty on this path, so the log opens with the client IP line.
                String logMsg = headerMsg + "    Client IP t: " + curRequest.fnGetClientIP() + "\r\n";
                logMsg += "    Parameter : " + LogWriter.fnMakeLog(req) + "\r\n";
                logMsg += "    Reb Name   : " + curRequest.fnGetRebName() + "\r\n";
                logMsg += "    Error     : " + errorMsg + "\r\n";

                LogWriter.fnGetInstance().fnWriteLogForError(logMsg);
            }else{
                //Info Log를 처리해준다.
                headerMsg += "    Client IP : " + curRequest.fnGetClientIP() + "\r\n";
                headerMsg += "    Request   : Show Data CSV" + "\r\n";
                headerMsg += "    ConnectionName : " + curRequest.fnGetConnectionName() + "\r\n";
                headerMsg += "    Reb Name   : " + curRequest.fnGetRebName() + "\r\n";
                //쿼리 갯수만큼 Loop;;;(Q1. ...   Q2. ....)

                for(int i=0;i<queryCount;i++){
                    QueryType curType = curRequest.fnGetQueryTypeList().fnGetQueryType(i);

                    if(curType.fnGetQueryType() == QueryType.enumQueryTypeSQL)
                        headerMsg += "    Q" + Integer.toString(i+1) + "SQL : " + curType.fnGetSQL() + "\r\n";
                    else if(curType.fnGetQueryType() == QueryType.enumQueryTypeFunction)
                        headerMsg += "    Q" + Integer.toString(i+1) + "FunctionName : " + curType.fnGetFunctionName() + "\r\n";
                }

                LogWriter.fnGetInstance().fnWriteLogForInfo(headerMsg);
            }
        }
    }

    /**
     * 요청에 따라 데이터를 암호화 하는 부분이다.
     * @param oriData - 원본데이터
     * @param curEncodeMode - 암호화 모드
     * @return String - 암호화된 데이터를 리턴한다.
     */
    public static String fnOutputEncrypt(String oriData, String curEncodeMode){
        // A null value passes through as null; every other input returns a string.
        if(oriData == null)
            return null;

        //로컬변수 선언부분
        String encodeData = "";

        //처리부분
        //OutputType 처리부분
        if(curEncodeMode.equalsIgnoreCase("DES")){
            //Byte변환부분
            byte[] okey = new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
            byte[] strReturn =null;
            try{
                // DES encryption runs over the UTF-16LE bytes of the value, using the fixed 8-byte
                // key built just above.
                strReturn = oriData.getBytes("UTF-16LE");
            }catch (Exception e) {
            	strReturn =null;
            }

            // When getting the bytes fails, strReturn is null and the method returns the empty
            // string, not the original value.
            if(strReturn != null)
                encodeData = DESEncrypt.fnEncrypt(strReturn, okey);
        }else if(curEncodeMode.equalsIgnoreCase("None")){
            //암호화 함수를 사용하지 않는다.
            encodeData = oriData;
        }
        return encodeData;
    }
}
