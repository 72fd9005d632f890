/*
 * Reads a DB2 database over JDBC for the data server: it opens one connection, lists tables,
 * columns, procedures and procedure parameters, and runs either plain SQL or stored procedures.
 * The connection comes either from a JNDI pool through DBUtil or from the DB2 driver, built from
 * explicit parameters. The connection, the one open result set and the statement behind it are
 * held in fields, so calls must go in order: open the connection, open a recordset, call
 * fnGetNextRowDataList until it returns null, close the recordset, then close the connection. Each
 * metadata method returns a new Vector of TableInfo, FieldInfo, FunctionInfo or ParameterInfo
 * objects, and every failure is rethrown as a plain Exception with a short message.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueType;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DataAccessorForDB2Server implements IDataAccessable
{
	/**
	 * Null means not connected; every method except fnMakeCallStatement checks it first.
	 */
	private Connection			m_DataConncection;
	/**
	 * The single open result set; while it is non-null, any attempt to open another recordset is
	 * refused.
	 */
	private ResultSet			m_DataRS;
	/**
	 * The statement that produced m_DataRS; fnCloseStatement or fnCloseDataConnection closes it.
	 */
	private PreparedStatement	m_DataPreParedStmt = null;
	private HttpServletRequest 	req;
	private HttpServletResponse res;
	private ServletContext 	app;
	private HttpSession 		ses;
	
	public DataAccessorForDB2Server()
	{
		m_DataConncection = null;
		m_DataRS = null;
	}

	/**
	 * Keeps the servlet objects in fields, then opens the connection exactly as the one-argument
	 * overload does.
	 */
	public void fnOpenDataConnection(NamedValueList p_ParameterList,
			HttpServletRequest req, HttpServletResponse res,
			ServletContext app, HttpSession session) throws Exception {
		
		this.res = res;
		this.req = req;
		this.app = app;
		this.ses = session;
		
		fnOpenDataConnection(p_ParameterList);
	}

	
	public void fnOpenDataConnection(NamedValueList p_ParameterList) throws Exception
	{
		// Refuses a second open, so a live connection is never overwritten.
		if (m_DataConncection != null) {
			throw new Exception("already connected DB");
		}

		// A non-empty JNDI name selects the pooled path. Otherwise all six direct parameters must
		// be non-null, though an empty string still passes this check.
		String JNDIName = p_ParameterList.fnGetValueByName("JNDI");

		if ((JNDIName == null) || (JNDIName.length() == 0)) {
			String version = p_ParameterList.fnGetValueByName("Version");
			String server_name = p_ParameterList.fnGetValueByName("ServerName");
			String port_number = p_ParameterList.fnGetValueByName("PortNumber");
			String database_name = p_ParameterList.fnGetValueByName("DBName");
			String user_name = p_ParameterList.fnGetValueByName("UserName");
			String password = p_ParameterList.fnGetValueByName("Password");

			if ((version == null) || (server_name == null)
				|| (port_number == null) || (database_name == null)
				|| (user_name == null) || (password == null)) {
				throw new Exception("connection parameter is null");
			}
	
			try {   
				// Loads the DB2 JDBC driver class so that DriverManager can find it; the original
				// cause is replaced by a fixed message.
				Class.forName("com.ibm.db2.jcc.DB2Driver");
			} catch (Exception e) {
				throw new Exception("can't load DB2 Driver");
			}
	
			String connection_string = "jdbc:db2://" + server_name + ":" + port_number + "/" + database_name;
	
			try {
				m_DataConncection = DriverManager.getConnection(connection_string, user_name, password);
			} catch (Exception e) {
				m_DataConncection = null;
				throw new Exception("can't connect DB2");
			}

			if (m_DataConncection == null) {
				throw new Exception("can't connect DB2");
			}
		} else {
			// The pooled connection comes from DBUtil, looked up by the JNDI name.
			m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(JNDIName);
		}
	}

	public void fnCloseDataConnection() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		try {
			// Closes the result set first, then the statement, then the connection. If any close
			// fails, the field keeps its connection and the caller gets "can't close DB
			// connection".
			if (m_DataRS != null) {
				fnCloseRecordSet();
			}
			if (m_DataPreParedStmt != null) {
				fnCloseStatement();
			}
			m_DataConncection.close();
			m_DataConncection = null;
		} catch (Exception e) {
			throw new Exception("can't close DB connection");
		}
	}
	
	public Vector fnGetTableInfoList(NamedValueList parameter_list) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		Vector table_info_list = new Vector();
		String table_name_schema = "";
		String default_user_name = "";

		try {
			// Asks DB2 for the session's current schema through the one-row catalog table
			// sysibm.sysdummy1.
			PreparedStatement stmt = m_DataConncection.prepareStatement("select current_schema from sysibm.sysdummy1");
			ResultSet result_set = stmt.executeQuery();

			if (result_set.next())
			{
				table_name_schema = result_set.getString(1);
			}
			result_set.close();
			stmt.close();

			DatabaseMetaData metadata = m_DataConncection.getMetaData();

			if (table_name_schema != "")
			{
				default_user_name = table_name_schema;
			}
			else
			{
				default_user_name = metadata.getUserName();
			}

			// Lists only objects of type TABLE in that schema, with "%" matching every table name.
			// Per JDBC, columns 2, 3 and 4 are the schema, table name and table type.
			result_set = metadata.getTables(null, default_user_name, "%", new String[] {"TABLE"});

			while (result_set.next()) {
				TableInfo table_info = new TableInfo();

				table_info.fnSetSchema(result_set.getString(2));
				table_info.fnSetName(result_set.getString(3));
				table_info.fnSetType(result_set.getString(4));
				table_info_list.add(table_info);
			}

			result_set.close();
		} catch (Exception e) {
			throw new Exception("can't get table info");
		}

		return table_info_list;
	}

	/**
	 * Needs a non-empty table name; a null schema_name leaves the schema out of the search.
	 */
	public Vector fnGetFieldInfoListInTable(String schema_name, String table_name) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if ((table_name == null) || (table_name.length() == 0)) {
			throw new Exception("table name is empty");
		}

		Vector field_info_list = new Vector();

		try {
			DatabaseMetaData metadata = m_DataConncection.getMetaData();
			// A null column pattern returns every column. Per JDBC, columns 4, 6 and 7 are the
			// column name, type name and column size.
			ResultSet result_set = metadata.getColumns(null, schema_name, table_name, null);

			while (result_set.next()) {
				FieldInfo field_info = new FieldInfo();

				field_info.fnSetName(result_set.getString(4));
				field_info.fnSetType(result_set.getString(6));
				field_info.fnSetSize(result_set.getString(7));
				field_info_list.add(field_info);
			}

			result_set.close();
		} catch (Exception e) {
			throw new Exception("can't get field info");
		}

		return field_info_list;
	}

	public Vector fnGetFunctionInfoList() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		Vector function_info_list = new Vector();

		try {
			DatabaseMetaData metadata = m_DataConncection.getMetaData();
			// With all three arguments null, procedures from every catalog and schema the driver
			// exposes are listed; columns 2 and 3 are the schema and procedure name.
			ResultSet result_set = metadata.getProcedures(null, null, null);

			while (result_set.next()) {
				FunctionInfo function_info = new FunctionInfo();

				function_info.fnSetSchema(result_set.getString(2));
				function_info.fnSetName(result_set.getString(3));
				function_info_list.add(function_info);
			}

			result_set.close();
		} catch (Exception e) {
			throw new Exception("can't get function info");
		}

		return function_info_list;
	}

	public Vector fnGetParameterInfoListInFunction(String schema, String function_name) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if ((function_name == null) || (function_name.length() == 0)) {
			throw new Exception("function name is empty");
		}

		Vector parameter_info_list = new Vector();

		try {
			DatabaseMetaData metadata = m_DataConncection.getMetaData();
			// Per JDBC, columns 4, 5, 7 and 9 are the parameter name, its kind, the type name and
			// the length.
			ResultSet result_set = metadata.getProcedureColumns(null, schema, function_name, null);

			while (result_set.next()) {
				ParameterInfo parameter_info = new ParameterInfo();

				parameter_info.fnSetName(result_set.getString(4));

				int p_type = result_set.getInt(5);

				// Turns the JDBC kind code into a label; a code not listed here leaves the
				// parameter type unset.
				switch (p_type) {

				case DatabaseMetaData.procedureColumnIn:
					parameter_info.fnSetParameterType("In");
					break;

				case DatabaseMetaData.procedureColumnInOut:
					parameter_info.fnSetParameterType("InOut");
					break;

				case DatabaseMetaData.procedureColumnOut:
					parameter_info.fnSetParameterType("Out");
					break;

				case DatabaseMetaData.procedureColumnResult:
					parameter_info.fnSetParameterType("Result");
					break;

				case DatabaseMetaData.procedureColumnReturn:
					parameter_info.fnSetParameterType("Return");
					break;

				case DatabaseMetaData.procedureColumnUnknown:
					parameter_info.fnSetParameterType("Unknown");
					break;
				}

				parameter_info.fnSetType(result_set.getString(7));
				parameter_info.fnSetSize(result_set.getString(9));
				parameter_info_list.add(parameter_info);
			}

			result_set.close();
		} catch (Exception e) {
			throw new Exception("can't get function parameter info");
		}

		return parameter_info_list;
	}

	public void fnOpenRecordSetBySQL(String sql) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS != null) {
			throw new Exception("already opened recordset");
		}

		if ((sql == null) || (sql.length() == 0)) {
			throw new Exception("sql is empty");
		}

		try {
			// Closes any earlier statement before it is replaced. The recordset guard above
			// ensures no open result set still depends on it.
			if (m_DataPreParedStmt != null) m_DataPreParedStmt.close();
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sql);
			m_DataRS = m_DataPreParedStmt.executeQuery();
		} catch (Exception e) {
			throw new Exception("can't open recordset by SQL");
		}
	}
	
	
	public void fnOpenRecordSetBySQL(String sql, NamedValueTypeList namedValueTypeList) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS != null) {
			throw new Exception("already opened recordset");
		}

		if ((sql == null) || (sql.length() == 0)) {
			throw new Exception("sql is empty");
		}

		try {
			if (m_DataPreParedStmt != null) m_DataPreParedStmt.close();
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sql);
			// List index i-1 is bound to JDBC position i; for example, two entries bind
			// setString(1, v0) and setString(2, v1). Every type name binds as a string, and a null
			// type name ends in "can't open recordset by SQL".
			int parameterSize = namedValueTypeList.fnGetSize();
			if (parameterSize > 0) {		
				for(int i = 1; i < parameterSize + 1; i++ ) {
					NamedValueType namedValueType= namedValueTypeList.fnGetNamedValueType(i-1);
					String paraValue= namedValueType.fnGetValue();
					String paraType= namedValueType.fnGetType();													
					if( paraType.equalsIgnoreCase("STRING") ) {						
						m_DataPreParedStmt.setString(i, paraValue);
					}
					else{ // DEFAULT
						m_DataPreParedStmt.setString(i, paraValue);
					}
				}					
			}		
			m_DataRS = m_DataPreParedStmt.executeQuery();
		} catch (Exception e) {
			throw new Exception("can't open recordset by SQL");
		}
	}

	public void fnOpenRecordSetByFunction(String function_name, NamedValueList parameter_value_list, String result_key) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS != null) {
			throw new Exception("already opened recordset");
		}

		if ((function_name == null) || (function_name.length() == 0)) {
			throw new Exception("function name is empty");
		}

		CallableStatement call_statement = null;
		int parameter_count = 0;

		try {
			// The call text has one placeholder per list entry. With three entries, "{call
			// NAME(?,?,?)}" gets values 0 and 1 at positions 1 and 2, and position 3 is registered
			// as the output.
			call_statement = m_DataConncection.prepareCall(fnMakeCallStatement(function_name, parameter_value_list.fnGetSize()));
			// Stored in the shared field so that fnCloseStatement or fnCloseDataConnection can
			// close it later.
			m_DataPreParedStmt = call_statement;

			parameter_count = parameter_value_list.fnGetSize();

			if (parameter_count > 0) {
				int i = 0;

				// The loop stops before the last entry, so that entry's value is never sent, and i
				// ends equal to parameter_count.
				for (i = 1; i < parameter_count; i++) {
					call_statement.setString(i, parameter_value_list.fnGetNamedValue(i - 1).fnGetValue());
				}

				// the last parameter receives the result cursor
				call_statement.registerOutParameter(i, -10);
			}

			call_statement.execute();
		} catch (Exception e) {
			throw new Exception("can't open recordset by function(" + function_name + ")");
		}

		int skip_count = 0;

		try {
			// result_key is a 1-based result number, and text that is not a number means 1. For
			// example, "3" makes the loop run for i=2 and 3, calling getMoreResults twice, and it
			// fails if either call finds no further result. Zero or a negative number skips
			// nothing.
			skip_count = Integer.parseInt(result_key);
		} catch (NumberFormatException e) {
			skip_count = 1;
		}

		if (skip_count >= 2) {
			int i = 0;

			for (i = 2; i <= skip_count; i++) {
				try {
					if (call_statement.getMoreResults() == false) {
						throw new Exception("can't find function result by key(" + result_key + ")");
					}
				} catch (Exception e) {
					throw new Exception("can't find function result by key(" + result_key + ")");
				}
			}
		}

		try {
			// Reads the output registered at the last position. With an empty list this asks for
			// position 0, which JDBC rejects, so the call ends with "can't get function result".
			m_DataRS = (ResultSet) call_statement.getObject(parameter_count);

			if (m_DataRS == null) {
				throw new Exception("function result is null");
			}
		} catch (Exception e) {
			throw new Exception("can't get function result");
		}
	}

	/**
	 * Works like the NamedValueList overload, but the values come from a typed list; every type is
	 * bound as a string, and the last entry is again kept for the output parameter.
	 */
	public void fnOpenRecordSetByFunction(String function_name, NamedValueTypeList namedValueTypeList, String result_key) throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS != null) {
			throw new Exception("already opened recordset");
		}

		if ((function_name == null) || (function_name.length() == 0)) {
			throw new Exception("function name is empty");
		}

		CallableStatement call_statement = null;
		int parameter_count = 0;

		try {
			call_statement = m_DataConncection.prepareCall(fnMakeCallStatement(function_name, namedValueTypeList.fnGetSize()));
			m_DataPreParedStmt = call_statement;

			parameter_count = namedValueTypeList.fnGetSize();

			if (parameter_count > 0) {
				int i = 0;

				// Position i takes list entry i-1, and a null type name makes equalsIgnoreCase
				// throw, which is reported as "can't open recordset by function".
				for (i = 1; i < parameter_count; i++) {
					NamedValueType namedValueType= namedValueTypeList.fnGetNamedValueType(i-1);
					String paraValue= namedValueType.fnGetValue();
					String paraType= namedValueType.fnGetType();
					
					if( paraType.equalsIgnoreCase("STRING") ) {						
						call_statement.setString(i, paraValue);
					}
					else{ // DEFAULT
						call_statement.setString(i, paraValue);
					}
				}
				// the last parameter receives the result cursor
				call_statement.registerOutParameter(i, -10);
			}

			// Runs the procedure; the result skipping and output read below follow the same rules
			// as the other overload.
			call_statement.execute();
		} catch (Exception e) {
			throw new Exception("can't open recordset by function(" + function_name + ")");
		}

		int skip_count = 0;

		try {
			skip_count = Integer.parseInt(result_key);
		} catch (NumberFormatException e) {
			skip_count = 1;
		}

		if (skip_count >= 2) {
			int i = 0;

			for (i = 2; i <= skip_count; i++) {
				try {
					if (call_statement.getMoreResults() == false) {
						throw new Exception("can't find function result by key(" + result_key + ")");
					}
				} catch (Exception e) {
					throw new Exception("can't find function result by key(" + result_key + ")");
				}
			}
		}

		try {
			m_DataRS = (ResultSet) call_statement.getObject(parameter_count);

			if (m_DataRS == null) {
				throw new Exception("function result is null");
			}
		} catch (Exception e) {
			throw new Exception("can't get function result");
		}
	}
	
	/**
	 * Describes the columns of the open result set, not of a stored table.
	 */
	public Vector fnGetRecordSetFieldInfoList() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS == null) {
			throw new Exception("not open recordset");
		}

		Vector field_info_list = new Vector();

		try {
			// JDBC column indexes start at 1, so the loop runs from 1 to column_count inclusive;
			// the size stored is the column precision, as a string.
			int column_count = m_DataRS.getMetaData().getColumnCount();

			if (column_count > 0) {
				int i = 0;

				for (i = 1; i <= column_count; i++) {
					FieldInfo field_info = new FieldInfo();

					field_info.fnSetName(m_DataRS.getMetaData().getColumnName(i));
					field_info.fnSetType(m_DataRS.getMetaData().getColumnTypeName(i));
					field_info.fnSetSize(Integer.toString(m_DataRS.getMetaData().getPrecision(i)));
					field_info_list.add(field_info);
				}
			}
		} catch (Exception e) {
			throw new Exception("can't get field info");
		}

		return field_info_list;
	}

	public void fnCloseRecordSet() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		// Closing twice is reported as "no opened recordset" rather than ignored.
		if (m_DataRS == null) {
			throw new Exception("no opened recordset");
		}

		try {
			m_DataRS.close();
			// Clearing the field lets fnOpenRecordSetBySQL or fnOpenRecordSetByFunction open a new
			// result set.
			m_DataRS=null;
		} catch (Exception e) {
			throw new Exception("can't close recordset");
		}

		m_DataRS = null;
	}

	public void fnCloseStatement() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		// Fails with "no created statement" when nothing was prepared, so fnCloseDataConnection
		// only calls it when the field is set.
		if (m_DataPreParedStmt == null) {
			throw new Exception("no created statement");
		}

		try {
			m_DataPreParedStmt.close();
			m_DataPreParedStmt=null;
		} catch (Exception e) {
			throw new Exception("can't close recordset");
		}

		m_DataPreParedStmt = null;
	}
	
	/**
	 * Moves the cursor one row and returns that row's values as built by DBUtil, or null once the
	 * rows run out; callers loop until they get null.
	 */
	public Vector fnGetNextRowDataList() throws Exception
	{
		if (m_DataConncection == null) {
			throw new Exception("not connected DB");
		}

		if (m_DataRS == null) {
			throw new Exception("not open recordset");
		}

		Vector row_data_list = null;

		if (m_DataRS.next()) {
			row_data_list = DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
		}
		else
		{
			row_data_list = null;
		}

		return row_data_list;
	}

	/**
	 * Builds JDBC call escape text with one "?" per parameter. For example, 0 gives "{call P}", 1
	 * gives "{call P(?)}" and 3 gives "{call P(?,?,?)}"; a negative count is treated like 0.
	 */
	public String fnMakeCallStatement(String function_name, int parameter_count) {
		String call_statement = "";
		call_statement = call_statement + "{call ";
		call_statement = call_statement + function_name;

		if (parameter_count > 0) {
			call_statement = call_statement + "(";

			if (parameter_count >= 2) {
				int i = 0;

				// Writes parameter_count-1 "?," pairs, and the final "?" is added after the loop,
				// so no trailing comma appears.
				for (i = 0; (i < (parameter_count - 1)); i++) {
					call_statement = call_statement + "?";
					call_statement = call_statement + ",";
				}
			}

			call_statement = call_statement + "?";
			call_statement = call_statement + ")";
		}

		call_statement = call_statement + "}";
		return call_statement;
	}
}
