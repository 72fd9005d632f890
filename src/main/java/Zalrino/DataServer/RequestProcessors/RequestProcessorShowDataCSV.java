/*
 * Runs every query in a request against a named connection and streams the results as delimited
 * text. fnProcess opens the data accessor and its connection, then loads the list of database
 * columns to decrypt from the crypto properties. For each query it opens a record set, checks its
 * fields against an allowed list in secure mode, writes field info and/or row data, and closes the
 * record set and statement. The column, row and dataset separators come from the connection's
 * configuration, and every value written passes through fnOutputEncrypt. Failures become an error
 * response and an error log entry, and the connection is closed in both outcomes.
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
import Zalrino.DataServer.ETC.Query;
import Zalrino.DataServer.ETC.ResponseUtil;
import Zalrino.DataServer.ETC.StringUtils;
import Zalrino.DataServer.Properties.CryptoProperties;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.Requests.RequestShowDataCSV;
import Zalrino.DataServer.Requests.WebParameterAnalyzer;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestProcessorShowDataCSV {

	public RequestProcessorShowDataCSV() {
	}

	/**
	 * The output type selects what each query writes: field info only, data only, or field info
	 * followed by a "[/]" marker and then the data.
	 */
	public static void fnProcess(RequestShowDataCSV request, HttpServletRequest httpReq, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception {
		// These are declared outside the try block so that the finally block can close the
		// connection and choose between the error log and the success log.
		IDataAccessable dataAccessor = null;
		int totalQuerySize = 0;
		String errorMsg = "";
		boolean isError = false;

		try {
			// Holds the column names of the current query, so that each data cell can be matched
			// to its column when deciding whether to decrypt it.
			Vector fieldNameList = new Vector();
			dataAccessor = RequestProcessorUtil.fnGetDataAccessor(request.fnGetConnectionName(), application);
			if (dataAccessor == null) {
				throw new Exception("can't create DataAccessor Class(" + request.fnGetConnectionName() + ")");
			}

			NamedValueList connParaList = RequestProcessorUtil.fnGetConnectionParameterList(request.fnGetConnectionName(), application);
			String connDataSetSpliter = RequestProcessorUtil.fnGetConnectionDatasetSplit(request.fnGetConnectionName(), application);
			String connRowSpliter = RequestProcessorUtil.fnGetConnectionRowSplit(request.fnGetConnectionName(), application);
			String connColSpliter = RequestProcessorUtil.fnGetConnectionColSplit(request.fnGetConnectionName(), application);

			dataAccessor.fnOpenDataConnection(connParaList, httpReq, response, application, session);

			// [dbfield decoding start] ---------------------------
			IRexCrypto crypto = null; // dbfiled crypto factory class
			String dbfieldDecodeFactory = ""; // Crypto Factory Class for dbfiled decode
			String arrDbfieldDecodeField = ""; // 복호화 대상 dbfield list
			// Maps each trimmed name to itself. A setting of "a, b" gives the keys "a" and "b". A
			// blank setting leaves the map empty and crypto null, so no cell is decrypted.
			HashMap hmDbfieldDecodeField = new HashMap();

			try {
				CryptoProperties cryptoProp = PropertiesManager.fnGetInstance().fnLoadCryptoProperties(application);
				dbfieldDecodeFactory = cryptoProp.fnGetDbfieldDecodeFactory();
				arrDbfieldDecodeField = cryptoProp.fnGetDbfieldDecodeField();

				// The factory class is loaded only when at least one decode field is configured.
				if (!arrDbfieldDecodeField.trim().equals("")) {
					String[] arrDecodeField = arrDbfieldDecodeField.split(",");

					for (int i = 0; i < arrDecodeField.length; i++) {
						hmDbfieldDecodeField.put(arrDecodeField[i].trim(), arrDecodeField[i].trim());
					}

					Class cryptoClass = Class.forName(dbfieldDecodeFactory);
					crypto = (IRexCrypto) cryptoClass.newInstance();
				}
			}

			catch (Exception e) {
				// Any failure in this block, such as missing crypto properties or an unknown class
				// name, is rethrown with the factory name and ends up in the error response.
				throw new Exception("dbfiled crypto factory class load fail : " + dbfieldDecodeFactory);
			}
			// [dbfield decoding end] ---------------------------

			// 출력 Type (1: 데이터, 2: 필드정보, 3: 필드정보 + 데이터)
			// 필드정보 구조는
			// 필드이름[,]필드타입[,]필드크기[;]
			ResponseUtil.setContentType("html", response);
			totalQuerySize = request.fnGetQueryList().fnGetSize();
			for (int i = 0; i < totalQuerySize; i++) {
				Query query = request.fnGetQueryList().fnGetQuery(i);
				if (query.fnGetQueryType() == Query.enumQueryTypeSQL) {
					dataAccessor.fnOpenRecordSetBySQL(query.fnGetSQL());
				} else if (query.fnGetQueryType() == Query.enumQueryTypeFunction) {
					dataAccessor.fnOpenRecordSetByFunction(query.fnGetFunctionName(), query.fnGetFunctionParameterList(), query.fnGetFunctionResultKey());
				}

				ServerProperties serverProp = RequestProcessorUtil.fnGetServerProperties(application);
				// The allowed-list check runs only when secure mode is not "0" and dev mode is
				// "false" in any letter case. The report name comes from the REBNM parameter and
				// is decrypted first when the request is encrypted. A missing name aborts the
				// request.
				if (!serverProp.fnGetSecureMode().equals("0") && serverProp.fnGetDevMode().equalsIgnoreCase("false")) {
					// 보안 모드: 조회 결과 필드가 허용 목록과 일치하는지 검사
					String reportName = httpReq.getParameter("REBNM");
					if (WebParameterAnalyzer.isCrypto(httpReq, response, application)) {
						reportName = WebParameterAnalyzer.fnDecryptParameter2(reportName);
					}
					if (reportName == null) {
						throw new Exception("This query does not match allowed list.");
					}
					if (reportName != null || reportName.length() != 0) {
						// compareData receives the record set's field info and the output
						// encryption type. A false result aborts the whole request.
						boolean isDataExistInServerConfigureFile = new DataSecureChecker().compareData(reportName, dataAccessor.fnGetRecordSetFieldInfoList(), request.fnGetOutputEncrypt(), serverProp);

						if (!isDataExistInServerConfigureFile) {
							throw new Exception("This query does not match allowed list.");
						}
					}
				}

				// 출력 Type이 2 또는 3인경우 필드정보 출력
				if (request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeFieldInfoOnly || request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataAndFieldInfo) {
					// Each field is written as name[,]type[,]size[;], and each part goes through
					// fnOutputEncrypt. Null entries are skipped. With two fields the output is
					// A[,]t1[,]s1[;]B[,]t2[,]s2[;].
					Vector fieldList = dataAccessor.fnGetRecordSetFieldInfoList();
					int fieldListSize = fieldList.size();
					FieldInfo fieldInfo = null;
					for (int k = 0; k < fieldListSize; k++) {
						fieldInfo = (FieldInfo) fieldList.get(k);
						if (fieldInfo != null) {
							ResponseUtil.print(fnOutputEncrypt(fieldInfo.fnGetName(), request.fnGetOutputEncrypt()), response);
							ResponseUtil.print("[,]", response);
							ResponseUtil.print(fnOutputEncrypt(fieldInfo.fnGetType(), request.fnGetOutputEncrypt()), response);
							ResponseUtil.print("[,]", response);
							ResponseUtil.print(fnOutputEncrypt(fieldInfo.fnGetSize(), request.fnGetOutputEncrypt()), response);
							ResponseUtil.print("[;]", response);
						}
					}
					if (request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataAndFieldInfo) {
						// for parsing
						ResponseUtil.print("[/]", response);
					}
				}

				// 현재 쿼리의 필드 이름 목록
				if (request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataAndFieldInfo || request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataOnly) {
					// Cleared for each query so that names from an earlier result set do not shift
					// the column lookup.
					fieldNameList.clear();
					Vector fieldList = dataAccessor.fnGetRecordSetFieldInfoList();
					int fieldListSize = fieldList.size();
					FieldInfo fieldInfo = null;
					for (int k = 0; k < fieldListSize; k++) {
						fieldInfo = (FieldInfo) fieldList.get(k);
						if (fieldInfo != null) {
							fieldNameList.add(fieldInfo.fnGetName());
						}
					}
				}

				// data 출력
				if (request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataOnly || request.fnGetOutputType() == RequestShowDataCSV.enumOutputTypeDataAndFieldInfo) {
					String colData = null;
					int fieldSize;
					boolean isWriteStart = true;
					int bufferFullCount = 0;
					StringBuffer sbData = new StringBuffer();
					Vector rowDataList = null;
					String colName = "";

					while ((rowDataList = dataAccessor.fnGetNextRowDataList()) != null) {
						String decodeFieldName = "";
						// The row separator goes before every row except the first, so N rows get
						// N-1 separators.
						if (isWriteStart) {
							isWriteStart = false;
						} else {
							sbData.append(connRowSpliter);
						}

						fieldSize = rowDataList.size();
						if (fieldSize > 0) {
							for (int j = 0; j < fieldSize; j++) {
								colData = (String) rowDataList.get(j);
								colName = (String) fieldNameList.get(j);

								if (hmDbfieldDecodeField.size() > 0) {
									// If a column is not listed, get returns null and
									// equalsIgnoreCase(null) is false, so the value passes through
									// without decryption.
									decodeFieldName = (String) hmDbfieldDecodeField.get(colName);
								}

								if (colName.equalsIgnoreCase(decodeFieldName)) {
									colData = crypto.decrypt(colData);
								}

								// Decryption happens before output encryption and encoding
								// conversion. A decrypted column is therefore re-encrypted when
								// the output type is DES.
								sbData.append(DBUtil.convertEncoding(request.fnGetConnectionName(), fnOutputEncrypt(colData, request.fnGetOutputEncrypt()), application));

								// Separators go only between columns. Three columns get two
								// separators, and a single column gets none.
								if (fieldSize > 1 && j < fieldSize - 1) {
									sbData.append(connColSpliter);
								}
								
								// The counter counts cells, not rows. With a buffer size of 100
								// and 10 columns, the buffer is flushed every 10 rows. The size is
								// parsed again for each cell, so a non-numeric setting fails on
								// the first cell.
								bufferFullCount++;
								if (bufferFullCount == Integer.parseInt(serverProp.fnGetResponseBufferSize())) {
									ResponseUtil.print(sbData.toString(), response);
									sbData.setLength(0);
									bufferFullCount = 0;
								}
							}
						}
					}
					// Whatever is left in the buffer after the last row is written here.
					ResponseUtil.print(sbData.toString(), response);
					sbData.setLength(0);
				}
				// The record set and statement are closed after each query, so the next query
				// opens its own.
				dataAccessor.fnCloseRecordSet();
				dataAccessor.fnCloseStatement();
				// The dataset separator goes only between queries. Three queries give two
				// separators, with none after the last.
				if (totalQuerySize > 1 && i + 1 < totalQuerySize) {
					ResponseUtil.print(connDataSetSpliter, response);
				}
			}
			ResponseUtil.close(response);
		} catch (Exception e) {
			// The exception is not rethrown; its text is kept for the response and the log. Output
			// already sent stays in place, so the error text follows any partial data.
			errorMsg = "RequestProcessorShowDataCSV : " + e;
			isError = true;
		} finally {
			if (dataAccessor != null) {
				try {
					// Close failures are ignored so that they do not change the outcome reported
					// below.
					dataAccessor.fnCloseDataConnection();
				} catch (Exception e1) {
				}
			}
			if (isError) {
				// error
				ResponseUtil.setContentType("html", response);
				// The failure header marks the response, and the message is HTML-escaped before it
				// is written.
				response.addHeader("RexServer-Result", "$FAIL");
				ResponseUtil.print("Error : " + StringUtils.escapeHtml(errorMsg), response);

				String strLog = "";
				strLog += "    Client IP : " + request.fnGetClientIP() + "\r\n";
				strLog += "    Parameter : " + LogWriter.fnMakeLog(httpReq) + "\r\n";
				strLog += "    Reb Name   : " + request.fnGetRebName() + "\r\n";
				strLog += "    Error     : " + errorMsg + "\r\n";
				LogWriter.fnGetInstance().fnWriteLogForError(strLog);

			} else {
				// 로그 기록
				String strLog = "";
				strLog += "    Client IP : " + request.fnGetClientIP() + "\r\n";
				strLog += "    Request   : Show Data CSV" + "\r\n";
				strLog += "    ConnectionName : " + request.fnGetConnectionName() + "\r\n";
				strLog += "    Reb Name   : " + request.fnGetRebName() + "\r\n";

				// Each query is logged with a number starting at 1, for example "Q1SQL : ..." for
				// SQL or "Q2FunctionName : ..." for a function.
				for (int i = 0; i < totalQuerySize; i++) {
					Query query = request.fnGetQueryList().fnGetQuery(i);

					if (query.fnGetQueryType() == Query.enumQueryTypeSQL) {
						strLog += "    Q" + Integer.toString(i + 1) + "SQL : " + query.fnGetSQL() + "\r\n";
					} else if (query.fnGetQueryType() == Query.enumQueryTypeFunction) {
						strLog += "    Q" + Integer.toString(i + 1) + "FunctionName : " + query.fnGetFunctionName() + "\r\n";
					}
				}
				LogWriter.fnGetInstance().fnWriteLogForInfo(strLog);
			}
		}
	}

	/**
	 * 출력 부분 암호화 처리 함수
	 * 
	 * @param str 출력 문자열
	 * @param encryptType 암호화 타입 (None, DES)
	 * @return 암호화된 문자열
	 */
	public static String fnOutputEncrypt(String str, String encryptType) {
		// A null input is returned as null without checking the encryption type.
		if (str == null) {
			return null;
		}
		String result = "";

		// DES 암호화 처리
		if (encryptType.equalsIgnoreCase("DES")) {
			// For DES, the string is encoded as UTF-16LE bytes and encrypted with the key below
			// through DESEncrypt. If encoding fails, the result stays an empty string.
			byte[] desKey = { 'K', 'E', 'Y', 'H', 'O', 'L', 'D', 'R' };
			byte[] strBytes = null;
			try {
				strBytes = str.getBytes("UTF-16LE");
			} catch (Exception e) {
				strBytes = null;
			}

			if (strBytes != null) {
				result = DESEncrypt.fnEncrypt(strBytes, desKey);
			}
		}

		// None 암호화
		else if (encryptType.equalsIgnoreCase("None")) {
			// "None" returns the input unchanged. Any other encryption type returns an empty
			// string.
			result = str;
		}

		return result;
	}
}
