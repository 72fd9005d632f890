/*
 * Gives a web data server access to a Microsoft SQL Server database through JDBC, using one
 * connection, one statement and one open result set per instance. A caller first calls
 * fnOpenDataConnection, which either takes a pooled connection by JNDI name or loads the driver
 * for the given server version and connects with DriverManager. The metadata methods then list
 * tables, columns, stored procedures and their parameters as Vectors of info objects. For row
 * data, a caller opens a result set from SQL text or a stored-procedure call, reads with
 * fnGetNextRowDataList until it returns null, and calls fnCloseRecordSet before opening another.
 * fnCloseDataConnection closes whatever is still open, and the instance can then connect again.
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
import java.sql.Statement;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/***************************************************************************************************
*
*    Data Accessor for Microsoft SQL Server Database
*
***************************************************************************************************/

public class DataAccessorForSQLServer implements IDataAccessable
{
	
	/**
	 * The single connection for this instance; null means not connected, and almost every method
	 * checks it first.
	 */
	private Connection 			m_DataConncection;
	/**
	 * The currently open result set; while it is non-null, every fnOpenRecordSet... method refuses
	 * to open another.
	 */
	private ResultSet			m_DataRS;
	/**
	 * The statement that produced m_DataRS, including the CallableStatement from a procedure call.
	 * It stays open after the result set is closed, until the next SQL open replaces it or
	 * fnCloseStatement or fnCloseDataConnection closes it.
	 */
	private PreparedStatement	m_DataPreParedStmt = null;
	
	/**
	 * Servlet objects saved by the five-argument fnOpenDataConnection; nothing else in this class
	 * reads them.
	 */
	private HttpServletRequest req;
	private HttpServletResponse res;
	private ServletContext app;
	private HttpSession ses;	
	
	/*------------------------------------------------------------------------------------
	*    Constructor
	------------------------------------------------------------------------------------*/
	public DataAccessorForSQLServer()
	{
		// Starting with a null connection lets the first fnOpenDataConnection pass its
		// already-connected check.
		m_DataConncection	= null;
		m_DataRS			= null;
	}
	
	/*------------------------------------------------------------------------------------
	*    fnOpenDataConnection ( NamedValueList connectionInfo )
	--------------------------------------------------------------------------------------
	*    IF has NO created Connection Object, Connect to SQL Server Database & create , ELSE throw Exception.
	*
	*    If fail to connect to SQL Server Database , throw Exception.
	------------------------------------------------------------------------------------*/
	public void fnOpenDataConnection(NamedValueList connectionInfo, HttpServletRequest req, HttpServletResponse res, 
		ServletContext app, HttpSession ses) throws Exception
	{
		// These are stored before connecting, so they stay set even if the connection attempt
		// below throws.
		this.res = res;
		this.req = req;
		this.app = app;
		this.ses = ses;			
		fnOpenDataConnection(connectionInfo);
	}
	
	public void fnOpenDataConnection(NamedValueList connectionInfo) throws Exception
	{
		// A second open without fnCloseDataConnection fails, whether it would use JNDI or a direct
		// connection.
		if ( m_DataConncection != null )
			throw new Exception("already connected DB");

		String  jndi = connectionInfo.fnGetValueByName("JNDI");
		// A non-empty JNDI entry takes priority: the pooled connection is used as returned and no
		// other key is read.
		if(jndi != null && jndi.length() > 0){
			m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(jndi);	
			return;
		}
		String	strSQLServerVersion	= connectionInfo.fnGetValueByName("Version");
		String	strServerName		= connectionInfo.fnGetValueByName("ServerName");
		String	strPortNumber		= connectionInfo.fnGetValueByName("PortNumber");
		String	strDBName			= connectionInfo.fnGetValueByName("DBName");
		String	strUserID			= connectionInfo.fnGetValueByName("UserName");
		String	strPassword			= connectionInfo.fnGetValueByName("Password");
		
		// All six keys must be present for a direct connection. Empty strings pass this check and
		// only fail later, when connecting.
		if ( strSQLServerVersion == null || strServerName == null || strPortNumber == null || strDBName == null || strUserID == null || strPassword == null)
			throw new Exception("connection parameter is null");
			
		try
		{
			// Versions 2005, 2008 and 2012 load the newer driver class and 2000 loads the older
			// one. The unsupported-version exception is thrown inside this try, so the catch below
			// replaces its message with the driver-load message.
			if ( strSQLServerVersion.equals("2005") || strSQLServerVersion.equals("2008") || strSQLServerVersion.equals("2012") )
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); 
			else if( strSQLServerVersion.equals("2000") ) 
				Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			else
				throw new Exception("not supported SQL-Server Version(" + strSQLServerVersion + ")");
		}
		catch(Exception ex)
		{
			throw new Exception("can't load SQL-Server Driver");
		}

		String strURL = "";
		
		if ( strSQLServerVersion.equals("2005") || strSQLServerVersion.equals("2008") || strSQLServerVersion.equals("2012") )
			strURL	= "jdbc:sqlserver://" + strServerName + ":" + strPortNumber +";databaseName=" + strDBName + ";";		
		else if( strSQLServerVersion.equals("2000") ) 
			strURL	= "jdbc:microsoft:sqlserver://" + strServerName + ":" + strPortNumber +";databaseName=" + strDBName + ";";
			
		try
		{
			// Connection 객체 생성
			m_DataConncection = DriverManager.getConnection(strURL, strUserID, strPassword);
		}
		catch(Exception ex)
		{
			// Resetting to null keeps the already-connected check from blocking a retry after a
			// failed attempt.
			m_DataConncection = null;
			throw new Exception("can't connect DB");
		}
		
		if ( m_DataConncection == null )
			throw new Exception("can't connect DB");

	
	}
	
	/*------------------------------------------------------------------------------------
	*    fnCloseDataConnection ( void )
	--------------------------------------------------------------------------------------
	*    IF has created Connection Object, Disconnect to SQL Server Database & delete.
	*
	*    NO RETURN
	--------------------------------------------------------------------------------------
	*    When not yet connect , throw Exception.
	------------------------------------------------------------------------------------*/
	public void fnCloseDataConnection() throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
		
		// Closing happens innermost first: the result set, then its statement, then the
		// connection. Each helper is called only when its field is non-null, because the helpers
		// throw when there is nothing to close.
		try
		{
			// when remain open recordset, then close it.
			if ( m_DataRS != null )
				fnCloseRecordSet();
				
			// when remain open statement, then close it.			
			if ( m_DataPreParedStmt != null )
				fnCloseStatement();			
			
			// Setting the field to null afterwards lets the same instance call
			// fnOpenDataConnection again.
			m_DataConncection.close();
			m_DataConncection = null;			
		}
		catch(Exception ex)
		{
			throw new Exception("can't close DB connection");
		}
	}
		
	/*------------------------------------------------------------------------------------
	*    fnGetTableInfoList ( NamedValueList connectionInfo )
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has TableInfo.
	--------------------------------------------------------------------------------------
	*    When not yet connect, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetTableInfoList(NamedValueList connectionInfo) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		Vector re = new Vector();
		try 
		{
			// The schema falls back to the login user name from the metadata when the
			// SCHEMA_NAME() query below fails or returns no row.
			DatabaseMetaData dmd = m_DataConncection.getMetaData();
			// 로그인 이름이 아니라 사용자의 기본 schema(dbo 등)의 table 목록 (SCHEMA_NAME()이 없는 2000은 사용자 이름)
			String schema = dmd.getUserName();
			Statement schemaStmt = m_DataConncection.createStatement();
			try
			{
				// Any failure here is swallowed by the empty catch, so the fallback name stays in
				// use.
				ResultSet schemaRs = schemaStmt.executeQuery("SELECT SCHEMA_NAME()");
				if ( schemaRs.next() )
					schema = schemaRs.getString(1);
				schemaRs.close();
			}
			catch (Exception ex)
			{
			}
			// The statement is closed outside the inner try, so it is closed whether or not the
			// query succeeded.
			schemaStmt.close();
			// A null catalog does not narrow the search, "%" matches every table name, and only
			// the "TABLE" type is asked for, so views are left out. Per JDBC, columns 2, 3 and 4
			// are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE.
			ResultSet rs = dmd.getTables(null, schema, "%", new String[] {"TABLE"});			
			while (rs.next()) 
			{
				TableInfo info = new TableInfo();
				info.fnSetSchema( rs.getString(2) );				
				info.fnSetName( rs.getString(3) );
				info.fnSetType( rs.getString(4) );
				
				re.add( info );
			}
			
			rs.close();
			return re;
		} 
		catch (Exception ex) 
		{
			throw new Exception("can't get table info");
		}
	}
	
	/*------------------------------------------------------------------------------------
	*    fnGetFieldInfoListInTable ( String schema, String tablename )
	--------------------------------------------------------------------------------------
	*    tablename is table name.
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has FieldInfo of tablename 's.
	--------------------------------------------------------------------------------------
	*    When not yet connect or tablename is null, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetFieldInfoListInTable(String schema, String tablename) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
		
		// Only the table name is required. A null schema does not narrow the metadata search, so
		// tables with the same name in other schemas are also matched.
		if ( tablename == null || tablename.length() == 0 )
			throw new Exception("table name is empty");
		
		Vector re = new Vector();
		try
		{
			DatabaseMetaData dmd = m_DataConncection.getMetaData();
			// The table name is a JDBC search pattern, so "_" and "%" in it act as wildcards. A
			// null column pattern returns every column. Per JDBC, columns 4, 6 and 7 are
			// COLUMN_NAME, TYPE_NAME and COLUMN_SIZE.
			ResultSet rs = dmd.getColumns(null, schema, tablename, null);
				
			while ( rs.next() )
			{
				FieldInfo info = new FieldInfo();
				
				info.fnSetName( rs.getString(4) );
				info.fnSetType( rs.getString(6) );
				info.fnSetSize( rs.getString(7) );
				
				re.add(info);
			}
			
			rs.close();
				
			return re;
		}
		catch(Exception ex)
		{
			throw new Exception("can't get field info");
		}
	}
	
	/*------------------------------------------------------------------------------------
	*    fnGetFunctionInfoList ( void )
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has FunctionInfo.
	--------------------------------------------------------------------------------------
	*    When not yet connect, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetFunctionInfoList() throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		Vector re = new Vector();
		try 
		{
			DatabaseMetaData	dmd		= m_DataConncection.getMetaData();
			// Null catalog, schema and name pattern list every stored procedure visible to the
			// connection. Columns 2 and 3 are PROCEDURE_SCHEM and PROCEDURE_NAME.
			ResultSet			rs		= dmd.getProcedures( null, null, null );
		
			while ( rs.next() )
			{
				FunctionInfo info = new FunctionInfo();
				
				info.fnSetSchema( rs.getString(2) );
				info.fnSetName( rs.getString(3) );
				
				re.add( info );
			}
			
			rs.close();			
			return re;
		} 
		catch ( Exception ex ) 
		{
			throw new Exception("can't get function info");
		}
	}
	
	/*------------------------------------------------------------------------------------
	*    fnGetParameterInfoListInFunction ( String schema, String functionname )
	--------------------------------------------------------------------------------------
	*    functionname is function name.
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has ParameterInfo of functionname 's.
	--------------------------------------------------------------------------------------
	*    When not yet connect or functionname is null, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetParameterInfoListInFunction( String schema, String functionname ) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception( "not connected DB" );
			
		if ( functionname == null || functionname.length() == 0 )
			throw new Exception( "function name is empty" );
			
		Vector re = new Vector();
		try
		{
			DatabaseMetaData dmd = m_DataConncection.getMetaData();
			// Per JDBC, column 4 is the parameter name, 5 its kind, 7 its type name and 9 its
			// length in bytes.
			ResultSet rs = dmd.getProcedureColumns( null, schema, functionname, null );
			
			while ( rs.next() )
			{
				ParameterInfo info = new ParameterInfo();
				
				info.fnSetName( rs.getString(4) );
				// The JDBC kind constant becomes a readable label. For a value outside these six
				// cases the parameter type is left unset.
				switch(rs.getInt(5))
				{
					case DatabaseMetaData.procedureColumnUnknown: info.fnSetParameterType("Unknown"); break;
					case DatabaseMetaData.procedureColumnIn: info.fnSetParameterType("In"); break;
					case DatabaseMetaData.procedureColumnInOut: info.fnSetParameterType("InOut"); break;
					case DatabaseMetaData.procedureColumnOut: info.fnSetParameterType("Out"); break;
					case DatabaseMetaData.procedureColumnReturn: info.fnSetParameterType("Return"); break;
					case DatabaseMetaData.procedureColumnResult: info.fnSetParameterType("Result"); break;
					default: break;
				}
				info.fnSetType( rs.getString(7) );
				info.fnSetSize( rs.getString(9) );
					
				re.add( info );
			}
			
			rs.close();
				
			return re;
		}
		catch(Exception ex)
		{
			throw new Exception("can't get function parameter info");
		}
	}
	
	/*------------------------------------------------------------------------------------
	*    fnOpenRecordSetBySQL ( String SQL )
	--------------------------------------------------------------------------------------
	*    When not yet connect, already opened recordset or SQL is null, throw Exception.
	--------------------------------------------------------------------------------------
	*    SQL is SQL for RecordSet select.
	------------------------------------------------------------------------------------*/
	public void fnOpenRecordSetBySQL(String SQL) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS != null )
			throw new Exception("already opened recordset");
			
		if ( SQL == null || SQL.length() == 0 )
			throw new Exception("sql is empty");

		try
		{
			// The previous statement is closed first because it stays open after its result set is
			// closed, and this field is about to be overwritten.
			if ( m_DataPreParedStmt != null ) m_DataPreParedStmt.close();
			m_DataPreParedStmt	= m_DataConncection.prepareStatement(SQL);
			m_DataRS			= m_DataPreParedStmt.executeQuery();
		}
		catch(Exception ex)
		{
			throw new Exception("can't open recordset by SQL");
		}
	}

	/*------------------------------------------------------------------------------------
	*    fnOpenRecordSetBySQL ( String SQL, NamedValueTypeList queryParams )
	--------------------------------------------------------------------------------------
	*    When not yet connect, already opened recordset or SQL is null, throw Exception.
	--------------------------------------------------------------------------------------
	*    SQL is SQL for RecordSet select.
	------------------------------------------------------------------------------------*/
	public void fnOpenRecordSetBySQL(String SQL, NamedValueTypeList queryParams) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS != null )
			throw new Exception("already opened recordset");
			
		if ( SQL == null || SQL.length() == 0 )
			throw new Exception("sql is empty");

		try
		{
			if ( m_DataPreParedStmt != null ) m_DataPreParedStmt.close();
			m_DataPreParedStmt	= m_DataConncection.prepareStatement(SQL);
			
			// A null queryParams throws inside this try and is reported as the generic open
			// failure.
			int Length = queryParams.fnGetSize();
	
			if(Length > 0)
			{
				// JDBC placeholders are 1-based and the list is 0-based, so placeholder i takes
				// entry i-1. For example, two entries bind entries 0 and 1 to placeholders 1 and
				// 2.
				for(int i = 1; i < Length + 1; i++)
				{
					NamedValueType temp = queryParams.fnGetNamedValueType(i - 1);
					
					String strParamValue = temp.fnGetValue();
					
					if( temp.fnGetType().equalsIgnoreCase("STRING") )
						m_DataPreParedStmt.setString(i, strParamValue);
					else
						m_DataPreParedStmt.setString(i, strParamValue);
				}
			}

			m_DataRS = m_DataPreParedStmt.executeQuery();
		}
		catch(Exception ex)
		{
			throw new Exception("can't open recordset by SQL");
		}
	}
	
	/*------------------------------------------------------------------------------------
	*    fnOpenRecordSetByFunction ( String funcname, NamedValueList params, String key )
	--------------------------------------------------------------------------------------
	*    When not yet connect, already opened recordset or funcname is null, throw Exception.
	--------------------------------------------------------------------------------------
	*    key is the 1-based index of the result set to open.
	------------------------------------------------------------------------------------*/
	public void fnOpenRecordSetByFunction(String funcname, NamedValueList params, String key) throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS != null )
			throw new Exception("already opened recordset");
			
		if ( funcname == null || funcname.length() == 0 )
			throw new Exception("function name is empty");
		
		CallableStatement	stmt		= null;
		
		try
		{
			// The call text has one placeholder per parameter. For example, funcname "usp_Orders"
			// with 2 params gives "{call usp_Orders(?,?)}".
			stmt = m_DataConncection.prepareCall(fnMakeCallStatement(funcname,params.fnGetSize()));
			// The CallableStatement is stored as the current statement so fnCloseStatement or
			// fnCloseDataConnection can close it later.
			m_DataPreParedStmt = stmt;
			
			int Length = params.fnGetSize();
	
			if( Length > 0 )
			{
				// Every value is bound as a string, by position, in list order.
				for(int i = 1; i <= Length; i++)
					stmt.setString(i, params.fnGetNamedValue(i-1).fnGetValue());
			}
			
			// After execute() the statement is positioned on its first result. Any later result
			// sets are reached only through getMoreResults below.
			stmt.execute();	
		}
		catch (Exception ex)
		{
			throw new Exception("can't open recordset by function(" + funcname + ")");
		}
		
		int pos;
		
		try
		{
			// A null or non-numeric key makes parseInt throw NumberFormatException, which selects
			// the first result. A key of 0 or below also stays on the first result because the
			// loop below does not run.
			pos = Integer.parseInt( key );
		}
		catch(NumberFormatException nfe)
		{
			pos = 1;	// Default is first record set
		}
		
		if(pos >= 2)
		{
			// Each pass moves one result forward. For key "3", getMoreResults runs twice, for i =
			// 2 and i = 3, and lands on the third result. A false return means the next result is
			// an update count or there are none left, so the call fails.
			for(int i = 2; i <= pos; i++)
			{
				try
				{
					if(!stmt.getMoreResults())
						throw new Exception("can't find function result by key(" + key + ")");
				}
				catch(Exception ex)
				{ 
					throw new Exception("can't find function result by key(" + key + ")");
				}
			}
		}
		
		try
		{
			// getResultSet returns null when the current result is an update count rather than
			// rows, and that is reported as a failure. m_DataRS is left null in that case, so a
			// new open is not blocked.
			m_DataRS = stmt.getResultSet();
			
			if (m_DataRS == null)
				throw new Exception("function result is null");
		}
		catch (Exception ex)
		{
			throw new Exception("can't get function result");
		}
	}

	/*------------------------------------------------------------------------------------
	*    fnOpenRecordSetByFunction ( String funcname, NamedValueTypeList params, String key )
	--------------------------------------------------------------------------------------
	*    When not yet connect, already opened recordset or funcname is null, throw Exception.
	--------------------------------------------------------------------------------------
	*    key is the 1-based index of the result set to open.
	------------------------------------------------------------------------------------*/
	public void fnOpenRecordSetByFunction(String funcname, NamedValueTypeList params, String key) throws Exception
	{
		// Behaves like the NamedValueList overload above; it differs only in reading each
		// parameter from a NamedValueTypeList entry.
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS != null )
			throw new Exception("already opened recordset");
			
		if ( funcname == null || funcname.length() == 0 )
			throw new Exception("function name is empty");
		
		CallableStatement	stmt		= null;
		
		try
		{
			stmt = m_DataConncection.prepareCall(fnMakeCallStatement(funcname,params.fnGetSize()));
			m_DataPreParedStmt = stmt;
			
			int Length = params.fnGetSize();
	
			if( Length > 0 )
			{
				for(int i = 1; i <= Length; i++)
				{
					NamedValueType temp = params.fnGetNamedValueType(i-1); 
					if( temp.fnGetType().equalsIgnoreCase("STRING") )
						stmt.setString(i, temp.fnGetValue());
					else
						stmt.setString(i, temp.fnGetValue());
				}
			}
			
			stmt.execute();	
		}
		catch (Exception ex)
		{
			throw new Exception("can't open recordset by function(" + funcname + ")");
		}
		
		int pos;
		
		try
		{
			// Key handling matches the other overload: an unparsable key selects result 1, and a
			// key of N steps forward N-1 times.
			pos = Integer.parseInt( key );
		}
		catch(NumberFormatException nfe)
		{
			pos = 1;	// Default is first record set
		}
		
		if(pos >= 2)
		{
			for(int i = 2; i <= pos; i++)
			{
				try
				{
					if(!stmt.getMoreResults())
						throw new Exception("can't find function result by key(" + key + ")");
				}
				catch(Exception ex)
				{ 
					throw new Exception("can't find function result by key(" + key + ")");
				}
			}
		}
		
		try
		{
			m_DataRS = stmt.getResultSet();
			
			if (m_DataRS == null)
				throw new Exception("function result is null");
		}
		catch (Exception ex)
		{
			throw new Exception("can't get function result");
		}
	}

	/*------------------------------------------------------------------------------------
	*    fnGetRecordSetFieldInfoList ( void )
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has FieldInfo.
	--------------------------------------------------------------------------------------
	*    When not yet connect or not opened recordset, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetRecordSetFieldInfoList() throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS == null )
			throw new Exception("not open recordset");
			
		Vector re = new Vector();
		try
		{
			// Column metadata comes from the open result set itself, so it describes the columns
			// actually returned, not a table. With zero columns the Vector comes back empty.
			int	col = m_DataRS.getMetaData().getColumnCount();
			if ( col > 0 )
			{
				for ( int colnum = 1 ; colnum <= col ; colnum++ )
				{
					FieldInfo info = new FieldInfo();
					
					info.fnSetName( m_DataRS.getMetaData().getColumnName(colnum) );
					info.fnSetType( m_DataRS.getMetaData().getColumnTypeName(colnum) );
					// The reported size is the column precision turned into a string, for example
					// "10" for a column with precision 10.
					info.fnSetSize( Integer.toString(m_DataRS.getMetaData().getPrecision(colnum)) );
					
					re.add(info);
				}
			}
		}
		catch (Exception ex)
		{
			throw new Exception("can't get field info");
		}
		
		return re;
	}
	
	/*------------------------------------------------------------------------------------
	*    fnCloseRecordSet ( void )
	--------------------------------------------------------------------------------------
	*    When not yet connect or not opened recordset, throw Exception.
	------------------------------------------------------------------------------------*/
	public void fnCloseRecordSet() throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		// Only the result set is closed here. Its statement stays open until fnCloseStatement,
		// fnCloseDataConnection or the next SQL open.
		if ( m_DataRS == null )
			throw new Exception("no opened recordset");
		
		try 
		{
			m_DataRS.close();
			m_DataRS = null;
		} 
		catch ( Exception ex ) 
		{
			throw new Exception("can't close recordset");
		}
			
		m_DataRS = null;
	}
	
	/*------------------------------------------------------------------------------------
	*    fnCloseStatement ( void )
	--------------------------------------------------------------------------------------
	*    When not yet connect or no created statement, throw Exception.
	------------------------------------------------------------------------------------*/
	public void fnCloseStatement() throws Exception
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		// A CallableStatement stored by fnOpenRecordSetByFunction is closed here as well, since it
		// is kept in the same field.
		if ( m_DataPreParedStmt == null )
			throw new Exception("no created statement");
		
		try 
		{
			m_DataPreParedStmt.close();
			m_DataPreParedStmt = null;
		} 
		catch ( Exception ex ) 
		{
			throw new Exception("can't close recordset");
		}
			
		m_DataPreParedStmt = null;
	}
	
	/*------------------------------------------------------------------------------------
	*    fnGetNextRowDataList ( void )
	--------------------------------------------------------------------------------------
	*    RETURN Vector which has DataInfo for Fields.
	--------------------------------------------------------------------------------------
	*    When not yet connect or not opened recordset, throw Exception.
	------------------------------------------------------------------------------------*/
	public Vector fnGetNextRowDataList() throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");
			
		if ( m_DataRS == null )
			throw new Exception("not open recordset");
		
		// Each call moves the cursor one row forward. A null return means there are no more rows,
		// but the result set stays open and still has to be closed with fnCloseRecordSet.
		if ( m_DataRS.next() )	// Row가 존재할 때만...
		{
			return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
		}
		
		return null;
	}

/**
 * Builds the JDBC stored-procedure call text with one "?" per parameter. A paramcount of 0 or
 * below gives "{call name}", 1 gives "{call name(?)}", and 3 adds "?," twice and then "?)", giving
 * "{call name(?,?,?)}".
 */
public String fnMakeCallStatement(String fname,int paramcount)
{
	String statement = "";
	statement = statement + "{call ";
	statement = statement + fname;
	if ( paramcount > 0)
	{
		statement = statement + "(";
		if (paramcount >= 2)
		{
			for( int i=0; i < paramcount-1 ;i++)
			{
				statement = statement + "?,";
			}
		}
		statement = statement + "?)";
	}
	statement = statement + "}";
	
	return statement;
}
	
}
