/*
 * Opens an SAP JCo client connection, either taken from a named client pool or created and
 * connected directly, then calls a remote function described by a SQL-like string that
 * DBUtilSAP.parseSQL2 splits into function name, parameters, prototypes and a return spec. The
 * result is exposed either as a JCO.Table read row by row or as one row built from an export
 * structure or the whole export parameter list. The expected order is fnOpenDataConnection,
 * fnOpenRecordSetBySQL, fnGetRecordSetFieldInfoList and then fnGetNextRowDataList until it returns
 * null, then fnCloseRecordSet and fnCloseDataConnection. The methods share the connection, the
 * open table, the row counter and the structure-mode flag with its two vectors.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DataAccessorForSAPServer implements IDataAccessable {
	private JCO.Client m_DataConncection;
	private boolean m_bPoolClient = false;	// pool에서 받은 client는 pool에 돌려주기만 한다
	/**
	 * Table being read in table mode; while it is non-null a second fnOpenRecordSetBySQL is
	 * refused.
	 */
	private JCO.Table m_DataRS;
	/**
	 * One-based position of the next row to hand out, compared against getNumRows and reset to 1
	 * by fnCloseRecordSet.
	 */
	int currentRow = 1;
	private HttpServletRequest req;
	private HttpServletResponse res;
	private ServletContext app;
	private HttpSession ses;
	/**
	 * True when the last open produced a structure or export-list result instead of a table; it
	 * then selects the vector-based paths in the reading methods.
	 */
	boolean bElementListOrStruct = false;
	/**
	 * Field values of that result as strings, held as one row; set to null once the row has been
	 * returned.
	 */
	Vector vecElementOrStruct = null;
	/**
	 * FieldInfo entries in the same order as vecElementOrStruct.
	 */
	Vector vecElementOrStructFieldInfo = null;

	public DataAccessorForSAPServer() {
		m_DataConncection = null;
		m_DataRS = null;
	}

	/**
	 * Keeps the servlet request, response, application and session in fields, then opens the
	 * connection with the same parameters.
	 */
	public void fnOpenDataConnection(NamedValueList paramList,
			HttpServletRequest request, HttpServletResponse response,
			ServletContext application, HttpSession session)
			throws Exception {
		res = response;
		req = request;
		app = application;
		ses = session;
		fnOpenDataConnection(paramList);
	}

	/**
	 * Client, Language, HostName, SystemNumber, UserName and Password are required; a non-blank
	 * PoolName selects the pooled path, otherwise a non-blank Group selects the createClient
	 * overload that also takes the group.
	 */
	public void fnOpenDataConnection(NamedValueList paramList) throws Exception {
		// One instance holds one connection, so it must be closed before being opened again.
		if (m_DataConncection != null)
			throw new Exception("already connected DB");
		String strClient = paramList.fnGetValueByName("Client");
		String strLanguage = paramList.fnGetValueByName("Language");
		String strHostName = paramList.fnGetValueByName("HostName");
		String strSystemNumber = paramList.fnGetValueByName("SystemNumber");
		String strUserName = paramList.fnGetValueByName("UserName");
		String strPassword = paramList.fnGetValueByName("Password");
		String strGroup = paramList.fnGetValueByName("Group");
		String strPoolName = paramList.fnGetValueByName("PoolName");
		String strPoolCount = paramList.fnGetValueByName("PoolCount");
		if (strClient == null || strLanguage == null || strHostName == null
				|| strSystemNumber == null || strUserName == null
				|| strPassword == null)
			throw new Exception("connection parameter is null");
		try {
			// The pool is created only when missing, so PoolCount is parsed only then; a
			// non-numeric PoolCount there fails with NumberFormatException and is reported as
			// "can't connect DB".
			if (strPoolName != null && !strPoolName.trim().equals("")) {
				JCO.Pool pool = JCO.getClientPoolManager().getPool(strPoolName);
				if (pool == null) {
					JCO.addClientPool(strPoolName, Integer
							.parseInt(strPoolCount), strClient, strUserName,
							strPassword, strLanguage, strHostName,
							strSystemNumber);
				}
				// The pooled client is not connected here; m_bPoolClient makes
				// fnCloseDataConnection skip disconnect for it.
				m_DataConncection = JCO.getClient(strPoolName);
				m_bPoolClient = true;
			} else {
				if (strGroup == null || strGroup.trim().equals("")) {
					m_DataConncection = JCO.createClient(strClient, strUserName,
							strPassword, strLanguage, strHostName,
							strSystemNumber);
				} else {
					m_DataConncection = JCO.createClient(strClient, strUserName,
							strPassword, strLanguage, strHostName,
							strSystemNumber, strGroup);
				}
				// Only directly created clients need an explicit connect.
				m_DataConncection.connect();
			}
		} catch (Exception exception) {
			// Clearing the field on any failure lets the same instance try to open again; only the
			// cause's message is kept.
			m_DataConncection = null;
			throw new Exception("can't connect DB : " + exception.getMessage());
		}
		if (m_DataConncection == null)
			throw new Exception("can't connect DB. connection is null");
		else
			return;
	}

	public void fnCloseDataConnection() throws Exception {
		if (m_DataConncection == null)
			throw new Exception("not connected DB");
		try {
			// An open table is cleared before the client goes away; in structure mode m_DataRS is
			// null, so this is skipped.
			if (m_DataRS != null)
				fnCloseRecordSet();
			// releaseClient is called in both modes; only a directly created client is also
			// disconnected afterwards.
			JCO.releaseClient(m_DataConncection);
			if (!m_bPoolClient)
				m_DataConncection.disconnect();
			m_DataConncection = null;
			m_bPoolClient = false;
			return;
		} catch (Exception e) {
			throw new Exception("can't close DB connection");
		}
	}

	public Vector fnGetTableInfoList(NamedValueList paramList)
			throws Exception {
		Vector tableInfoList = new Vector();
		return tableInfoList;
	}

	public Vector fnGetFieldInfoListInTable(String schema, String tableName)
			throws Exception {
		Vector fieldInfoList = new Vector();
		return fieldInfoList;
	}

	public Vector fnGetFunctionInfoList() throws Exception {
		Vector functionInfoList = new Vector();
		return functionInfoList;
	}

	public Vector fnGetParameterInfoListInFunction(String schema, String functionName)
			throws Exception {
		Vector parameterInfoList = new Vector();
		return parameterInfoList;
	}

	public void fnOpenRecordSetBySQL(String sql) throws Exception {
		// Cleared before the checks, so an earlier structure result no longer steers the reading
		// methods even if this call throws.
		bElementListOrStruct = false;
		if (m_DataConncection == null)
			throw new Exception("not connected DB");
		if (m_DataRS != null)
			throw new Exception("already opened recordset");
		if (sql == null || sql.length() == 0)
			throw new Exception("sql is empty");
		try {
			JCO.Function function = null;
			IRepository repository = new JCO.Repository("RFM",
					m_DataConncection);
			HashMap hmap = DBUtilSAP.parseSQL2(sql);
			function = repository.getFunctionTemplate((String) hmap
					.get("function")).getFunction();
			if (function == null)
				throw new Exception("Function not found in SAP.");
			JCO.ParameterList paraimport = function.getImportParameterList();
			JCO.ParameterList paratable = function.getTableParameterList();
			JCO.Table table = null;
			List listparam = (List) hmap.get("parameter");
			List listproto = (List) hmap.get("prototype");
			// Without prototypes, parameter i is set by position on the import parameter list.
			if (listproto == null) {
				if (listparam != null) {
					for (int i = 0; i < listparam.size(); i++)
						paraimport.setValue(listparam.get(i).toString(), i);
				}
			} else if (listparam != null) {
				int i = 0;
				String aParm[] = null;
				String strFieldArray[] = null;
				String strSplitArray[] = null;
				String strType = "";
				String strRowEndString = "";
				String strFieldEndString = "";
				// Each parameter is paired with the prototype at the same index, so the prototype
				// list must be at least as long as the parameter list.
				for (i = 0; i < listparam.size(); i++) {
					// prototype format: name:fields:separators:type:maxsplit
					aParm = listproto.get(i).toString().split(":");
					strFieldArray = null;
					strSplitArray = null;
					strType = "";
					// Missing trailing parts leave their defaults: no field list, no separators,
					// empty type and no split limit.
					if (aParm.length > 1)
						strFieldArray = aParm[1].split(",");
					if (aParm.length > 2)
						strSplitArray = aParm[2].split(",");
					if (aParm.length > 3)
						strType = aParm[3];
					int iMaxSplit = 0;
					if (aParm.length > 4)
						iMaxSplit = Integer.parseInt(aParm[4]);
					// A prototype holding only a name sets that import parameter directly to the
					// parameter's value.
					if (aParm.length > 1) {
						// Type S fills the import structure named aParm[0]; any other type fills
						// the table parameter of that name.
						if (!strType.equalsIgnoreCase("S"))
							table = paratable.getTable(aParm[0]);
						// Default field and row separators, replaced by the first and second
						// entries of the separators part when it is given, and passed through
						// DBUtilSAP.convertSplitString before use as split patterns.
						strFieldEndString = "|*|";
						strRowEndString = "|!|";
						if (strSplitArray != null) {
							strFieldEndString = strSplitArray[0];
							if (strSplitArray.length > 1)
								strRowEndString = strSplitArray[1];
						}
						String strSplitField = DBUtilSAP
								.convertSplitString(strFieldEndString);
						String strRowField[] = listparam.get(i).toString()
								.split(DBUtilSAP
										.convertSplitString(strRowEndString));
						String strCurField[] = null;
						if (strType.equalsIgnoreCase("S")) {
							// A positive limit caps the number of pieces, so the last field keeps
							// any further separators; with limit 2, three separated values give
							// two pieces, the second still holding a separator.
							if (iMaxSplit > 0)
								strCurField = strRowField[0].split(
										strSplitField, iMaxSplit);
							else
								strCurField = strRowField[0]
										.split(strSplitField);
							// Only the first row is used for a structure; field ip gets piece ip,
							// so fewer pieces than listed fields throws and ends in the generic
							// failure.
							for (int ip = 0; ip < strFieldArray.length; ip++)
								paraimport.getStructure(aParm[0]).setValue(
										strCurField[ip], strFieldArray[ip]);
						} else {
							// For a value holding two rows of two pieces each and fields A,B, two
							// table rows are appended with A and B taken from each row's pieces in
							// order.
							for (int i2 = 0; i2 < strRowField.length; i2++) {
								if (iMaxSplit > 0)
									strCurField = strRowField[i2].split(
											strSplitField, iMaxSplit);
								else
									strCurField = strRowField[i2]
											.split(strSplitField);
								// setRow(i2) selects row i2 as the target of the following
								// setValue calls.
								table.appendRow();
								table.setRow(i2);
								for (int j = 0; j < strFieldArray.length; j++)
									table.setValue(strCurField[j],
											strFieldArray[j]);
							}
						}
					} else {
						paraimport.setValue(listparam.get(i).toString(),
								listproto.get(i).toString());
					}
				}
			}
			// Runs only after every import value and table row has been set.
			m_DataConncection.execute(function);
			// Return spec: a number picks a table parameter by index; otherwise "Name" or "T:Name"
			// picks a table by name, "S:Name" an export structure, "E:..." the whole export list;
			// with no spec the first table parameter is used.
			List listreturn = (List) hmap.get("return");
			if (listreturn != null) {
				try {
					// A parse failure here is what routes the spec into the name-based forms in
					// the catch block.
					int irow = Integer.parseInt(listreturn.get(0).toString());
					m_DataRS = function.getTableParameterList().getTable(irow);
				} catch (Exception e) {
					String strRPrototype = listreturn.get(0).toString();
					String strRPro[] = strRPrototype.split(":");
					if (strRPro.length == 1)
						m_DataRS = function.getTableParameterList().getTable(
								strRPrototype);
					else if (strRPro[0].equalsIgnoreCase("T"))
						m_DataRS = function.getTableParameterList().getTable(
								strRPro[1]);
					else if (strRPro[0].equalsIgnoreCase("S")) {
						// Structure mode reads the export structure once into the two vectors;
						// m_DataRS stays null.
						bElementListOrStruct = true;
						JCO.Structure varstructure = function
								.getExportParameterList().getStructure(
										strRPro[1]);
						vecElementOrStruct = new Vector();
						vecElementOrStructFieldInfo = new Vector();
						for (JCO.FieldIterator fieldIterator = varstructure
								.fields(); fieldIterator.hasMoreElements();) {
							JCO.Field field = fieldIterator.nextField();
							vecElementOrStruct.add(field.getString());
							FieldInfo fieldinfo = new FieldInfo();
							fieldinfo.fnSetName(field.getName());
							fieldinfo.fnSetType(field.getTypeAsString());
							fieldinfo.fnSetSize(Integer.toString(field
									.getLength()));
							vecElementOrStructFieldInfo.add(fieldinfo);
						}

					} else if (strRPro[0].equalsIgnoreCase("E")) {
						// Every field of the export parameter list becomes one value of the single
						// row.
						bElementListOrStruct = true;
						JCO.ParameterList listParaExport = function
								.getExportParameterList();
						vecElementOrStruct = new Vector();
						vecElementOrStructFieldInfo = new Vector();
						for (JCO.FieldIterator fieldIterator = listParaExport
								.fields(); fieldIterator.hasMoreElements();) {
							JCO.Field field = fieldIterator.nextField();
							vecElementOrStruct.add(field.getString());
							FieldInfo fieldinfo = new FieldInfo();
							fieldinfo.fnSetName(field.getName());
							fieldinfo.fnSetType(field.getTypeAsString());
							fieldinfo.fnSetSize(Integer.toString(field
									.getLength()));
							vecElementOrStructFieldInfo.add(fieldinfo);
						}

					}
				}
			} else {
				m_DataRS = function.getTableParameterList().getTable(0);
			}
			return;
		} catch (Exception e) {
			// Every failure above, including a parameter mismatch or unknown name, is reported
			// with this one message and the cause is dropped.
			throw new Exception("can't open recordset by SQL");
		}
	}

	public void fnOpenRecordSetBySQL(String sql,
			NamedValueTypeList paramList) throws Exception {
	}

	public void fnOpenRecordSetByFunction(String functionName, NamedValueList paramList, String resultKey) throws Exception
	{
	}

	public void fnOpenRecordSetByFunction(String functionName, NamedValueTypeList paramList, String resultKey)
			throws Exception {
	}

	/**
	 * In table mode the list is built from the table metadata on each call; in structure mode the
	 * stored vector itself is returned, which requires the row not to have been fetched yet, since
	 * fetching nulls vecElementOrStruct and this then throws.
	 */
	public Vector fnGetRecordSetFieldInfoList() throws Exception {
		if (m_DataConncection == null)
			throw new Exception("not connected DB");
		Vector fieldInfoList = new Vector();
		if (!bElementListOrStruct) {
			if (m_DataRS == null)
				throw new Exception("not open recordset");
			try {
				FieldInfo fieldinfo = null;
				int iFieldCount = m_DataRS.getMetaData().getFieldCount();
				if (iFieldCount > 0) {
					for (int i = 0; i < iFieldCount; i++) {
						fieldinfo = new FieldInfo();
						fieldinfo.fnSetName(m_DataRS.getMetaData().getName(i));
						fieldinfo.fnSetType(m_DataRS.getMetaData()
								.getTypeAsString(i));
						// Size is the field length from the metadata, stored as a string.
						fieldinfo.fnSetSize(Integer.toString(m_DataRS
								.getMetaData().getLength(i)));
						fieldInfoList.add(fieldinfo);
					}
				}
			} catch (Exception e) {
				throw new Exception("can't get field info");
			}
		} else if (bElementListOrStruct) {
			if (vecElementOrStruct == null)
				throw new Exception("not open recordset");
			if (vecElementOrStructFieldInfo == null)
				throw new Exception("not open struct or element info");
			return vecElementOrStructFieldInfo;
		}
		return fieldInfoList;
	}

	public void fnCloseRecordSet() throws Exception {
		if (m_DataConncection == null)
			throw new Exception("not connected DB");
		// Structure mode has no table to clear, so only the shared state below is reset.
		if (!bElementListOrStruct) {
			if (m_DataRS == null)
				throw new Exception("no opened recordset");
			try {
				m_DataRS.clear();
				m_DataRS = null;
			} catch (Exception e) {
				throw new Exception("can't close recordset");
			}
		}
		m_DataRS = null;
		currentRow = 1;
	}

	public void fnCloseStatement() throws Exception {
	}

	/**
	 * In table mode, returns the current row via DBUtilSAP and advances; for a three-row table,
	 * three calls return rows and the fourth returns null, as does the first call on an empty
	 * table.
	 */
	public Vector fnGetNextRowDataList() throws Exception {
		Vector rowDataList = null;
		if (bElementListOrStruct) {
			// structure/element results are returned as a single row
			rowDataList = vecElementOrStruct;
			// Nulling the vector makes the next call return null, which signals the end to callers
			// looping until null.
			vecElementOrStruct = null;
			return rowDataList;
		}
		if (!bElementListOrStruct) {
			rowDataList = new Vector();
			if (m_DataConncection == null)
				throw new Exception("not connected DB");
			if (m_DataRS == null)
				throw new Exception("not open recordset");
			int imaxrow = m_DataRS.getNumRows();
			if (m_DataRS.getNumRows() > 0) {
				if (currentRow <= imaxrow) {
					rowDataList = DBUtilSAP
							.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
					m_DataRS.nextRow();
					currentRow++;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return rowDataList;
	}

	/**
	 * Builds a JDBC call escape string with one placeholder per parameter: ("F", 3) gives "{call
	 * F(?,?,?)}", while 0 or a negative count gives "{call F}".
	 */
	public String fnMakeCallStatement(String functionName, int parameterCount) {
		String callStatement = "";
		callStatement = callStatement + "{call ";
		callStatement = callStatement + functionName;
		if (parameterCount > 0) {
			callStatement = callStatement + "(";
			int j = 0;
			// The loop adds parameterCount - 1 "?," entries and the final "?)" closes the list;
			// for a count of 1 only "?)" is added.
			if (parameterCount >= 2) {
				for (j = 0; j <= parameterCount - 2; j++)
					callStatement = callStatement + "?,";

			}
			callStatement = callStatement + "?)";
		}
		callStatement = callStatement + "}";
		return callStatement;
	}
}
