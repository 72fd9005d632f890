/*
 * Gives the DataServer JDBC access to a database: it opens one connection from named settings,
 * reads catalog metadata (tables, columns, procedures and their parameters), and runs either a SQL
 * query or a stored-procedure call into a single current result set. The connection, the current
 * result set and the last prepared or callable statement are held in fields and shared by every
 * method. Calls must follow this order: open the connection, open a record set, optionally read
 * its field info, fetch rows until null comes back, close the record set, and finally close the
 * connection. Opening a second connection or a second record set while one is open throws.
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

/**
 * Holds at most one connection and one open result set at a time; every method except
 * fnMakeCallStatement first checks that the connection field is set.
 */
public class DataAccessorForJDBCServer implements IDataAccessable {
	private Connection         m_DataConncection;
	private ResultSet          m_DataRS; 
	/**
	 * The statement behind a SQL record set; it stays open while its result set is read and is
	 * closed on the next SQL open or by fnCloseStatement.
	 */
	private PreparedStatement  m_DataPreParedStmt = null;
	/**
	 * The callable statement behind a function record set; it is kept so that fnCloseStatement can
	 * close it once its cursor has been read.
	 */
	private CallableStatement  m_callstmt = null;
	private HttpServletRequest req;
	private HttpServletResponse res;
	private ServletContext  app;
	private HttpSession ses;
	
	public DataAccessorForJDBCServer() {
		m_DataConncection = null;
		m_DataRS = null;
	}

	/**
	 * Keeps the servlet request, response, context and session on the instance, then opens the
	 * connection exactly as the one-argument overload does.
	 */
	public void fnOpenDataConnection(NamedValueList DBinfoList, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception 
	{
		this.res = res;
		this.req = req;
		this.app = app;
		this.ses = ses;
	    fnOpenDataConnection(DBinfoList);
	}

    /**
     * Reads the entries "URL", "Driver", "UserName" and "Password" from the list; all four must be
     * non-null, or the method throws before it touches the driver.
     */
    public void fnOpenDataConnection(NamedValueList DBinfoList) throws Exception {
    	if( m_DataConncection != null ) {
    		throw new Exception( "already connected DB" );
    	}
    	String url      = DBinfoList.fnGetValueByName( "URL" );
    	String drv      = DBinfoList.fnGetValueByName( "Driver" );
    	String user     = DBinfoList.fnGetValueByName( "UserName" );
    	String password = DBinfoList.fnGetValueByName( "Password" );
    	
    	if( url != null && drv != null && user != null && password != null ) {
	    	try {
	    		// Loading the driver class by name lets older JDBC drivers register with
	    		// DriverManager before getConnection is called.
	    		Class.forName( drv );
	    	}
	    	catch( Exception e ) {
	    		throw new Exception( "can't load JDBC Driver - " + drv );
	    	}

	    	try {
	    		m_DataConncection = DriverManager.getConnection( url, user, password );
	    	}
	    	catch( Exception e ) {
	    		// Leaves the field null on failure so a later open is not refused with "already
	    		// connected DB".
	    		m_DataConncection = null;
	    		throw new Exception( "can't connect JDBC DB" );
	    	}

	    	if( m_DataConncection == null ) {
	    		throw new Exception( "can't connect JDBC DB" );
	    	}
    	}
    	else {
    		throw new Exception( "connection parameter is null" );
    	}
    		
    }
    
    /**
     * Releases resources in dependency order: first the result set, then its statements, then the
     * connection. Any failure along the way is rethrown as one generic message.
     */
    public void fnCloseDataConnection() throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	
    	try {
    		if( m_DataRS != null ) {
    			fnCloseRecordSet();
    		}
    		if( m_DataPreParedStmt != null || m_callstmt != null ) {
    			fnCloseStatement();
    		}
    		m_DataConncection.close();
    		m_DataConncection = null;
    	}
    	catch( Exception e ) {
    		throw new Exception( "can't close DB connection" );
    	}
    }
    
    /**
     * Lists the tables visible under the schema named after the connected user, with "%" matching
     * every table name and only the type "TABLE" allowed. Per the JDBC getTables layout, columns
     * 2, 3 and 4 hold the schema, the name and the type.
     */
    public Vector  fnGetTableInfoList( NamedValueList AdatabaseInfo  ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	
		Vector CTableInfoList = new Vector();
		DatabaseMetaData Dmetadata;
		String []Types;
		TableInfo Table;
		ResultSet Rs = null;
    	
        try {
    		Dmetadata = m_DataConncection.getMetaData(); 
    		Types = new String [1];
    		Types[0] = "TABLE";
 		    Rs = Dmetadata.getTables( null, Dmetadata.getUserName(),"%",Types );
    		while( Rs.next() ) {
    			Table = new TableInfo();
    			Table.fnSetSchema(Rs.getString( 2 ));
    			Table.fnSetName(Rs.getString( 3 ));
    			Table.fnSetType( Rs.getString( 4 ));
    			CTableInfoList.add( Table );
    		}
    		Rs.close();
    		return CTableInfoList;
        }
        catch(Exception ex ) {
        	// Closes the metadata result set on the error path as well, so a failed read does not
        	// leave it open.
        	if( Rs != null ) Rs.close();
        	throw new Exception( "can't get table info" );
        }
    }
    
    /**
     * Lists the columns of one table through getColumns. Per JDBC, a null schema means the schema
     * is not used to narrow the search. Columns 4, 6 and 7 are COLUMN_NAME, TYPE_NAME and
     * COLUMN_SIZE.
     */
    public Vector  fnGetFieldInfoListInTable( String ASchema,String ATable ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( ATable == null || ATable.length() == 0 ) {
    		throw new Exception( "table name is empty" );
    	}
    	
		Vector CFieldInfoList = new Vector( );
        ResultSet Rs;
		DatabaseMetaData Dmetadata;
		FieldInfo ColumnInfo;
    	
    	try {
    		Dmetadata = m_DataConncection.getMetaData();
            Rs = Dmetadata.getColumns( null,ASchema,ATable,null );
            Rs.getRow();
    		while( Rs.next() ) {
    			ColumnInfo = new FieldInfo();
    			ColumnInfo.fnSetName(Rs.getString( 4 ));
    			ColumnInfo.fnSetType(Rs.getString( 6 ));
    			ColumnInfo.fnSetSize(Rs.getString( 7 ));
    			CFieldInfoList.add(ColumnInfo);
    		}
    		Rs.close();
    		return CFieldInfoList;
    	}
        catch( Exception ex ) {
    		throw new Exception( "can't get field info" );
    	}
    }

    /**
     * Lists stored procedures through getProcedures, passing null for the catalog, the schema and
     * the name pattern. Columns 2 and 3 of each row are the procedure's schema and name.
     */
    public Vector fnGetFunctionInfoList( ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	
		Vector CFunctionInfoList = new Vector( );
        ResultSet Rs;
		DatabaseMetaData Dmetadata;
		FunctionInfo FunctionInfo;
    	
    	try {
    		Dmetadata = m_DataConncection.getMetaData();
            Rs = Dmetadata.getProcedures( null, null, null );
    		while( Rs.next() ) {
    			FunctionInfo = new FunctionInfo();
    			FunctionInfo.fnSetSchema(Rs.getString( 2 ));
    			FunctionInfo.fnSetName(Rs.getString( 3 ));
    			CFunctionInfoList.add(FunctionInfo);
    		}
    		Rs.close();
    		return CFunctionInfoList;
    	}
        catch( Exception ex ) {
    		throw new Exception( "can't get function info" );
    	}
    }

    /**
     * Lists the parameters of one procedure through getProcedureColumns. Per JDBC, columns 4, 5, 7
     * and 9 are COLUMN_NAME, COLUMN_TYPE, TYPE_NAME and PRECISION.
     */
    public Vector fnGetParameterInfoListInFunction( String aschema,String afunction ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( afunction == null || afunction.length() == 0 ) {
    		throw new Exception( "function name is empty" );
    	}
    	
		Vector CParameterInfoList = new Vector( );
        ResultSet Rs;
		DatabaseMetaData Dmetadata;
		ParameterInfo ParameterInfo;
    	
    	try {
    		Dmetadata = m_DataConncection.getMetaData();
    		Rs = Dmetadata.getProcedureColumns( null,aschema,afunction,null );
    		while( Rs.next() ) {
    			ParameterInfo = new ParameterInfo();
    			ParameterInfo.fnSetName(Rs.getString( 4 ));
    			// Turns the JDBC column-type code into a short label; a code that matches no case
    			// leaves the parameter type unset.
    			switch( Rs.getInt( 5 ) ) {
    			case DatabaseMetaData.procedureColumnIn :
    				ParameterInfo.fnSetParameterType("In");
    				break;
    			case DatabaseMetaData.procedureColumnInOut :
    				ParameterInfo.fnSetParameterType("InOut");
    				break;
    			case DatabaseMetaData.procedureColumnReturn :
    				ParameterInfo.fnSetParameterType("Return");
    				break;
    			case DatabaseMetaData.procedureColumnResult :
    				ParameterInfo.fnSetParameterType("Result");
    				break;
    			case DatabaseMetaData.procedureColumnOut :
    				ParameterInfo.fnSetParameterType("Out");
    				break;
    			case DatabaseMetaData.procedureColumnUnknown :
    				ParameterInfo.fnSetParameterType("Unknown");
    				break;
    			default :
    				break;
    			}
    			ParameterInfo.fnSetType(Rs.getString( 7 ));
    			ParameterInfo.fnSetSize(Rs.getString( 9 ));
    			CParameterInfoList.add(ParameterInfo);
    		}
    		Rs.close();
    		return CParameterInfoList;
    	}
        catch( Exception ex ) {
    		throw new Exception( "can't get function parameter info" );
    	}
    }

    /**
     * Runs a SQL text without parameters as the current record set; the caller must close any open
     * record set before calling this.
     */
    public void fnOpenRecordSetBySQL( String ASQL ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS != null ) {
    		throw new Exception( "already opened recordset" );
    	}
    	if( ASQL == null || ASQL.length() == 0 ) {
    		throw new Exception( "sql is empty" );
    	}
    	
    	
    	try {
    		// Only one prepared statement is held, so the previous one is closed before the field
    		// is overwritten; otherwise it would never be closed.
    		if( m_DataPreParedStmt != null ) m_DataPreParedStmt.close();
    		m_DataPreParedStmt = m_DataConncection.prepareStatement( ASQL );
    		m_DataRS = m_DataPreParedStmt.executeQuery();
    	}
    	catch( Exception e ) {
    		throw new Exception( "can't open recordset by SQL" );
    	}
    }
    
	/**
	 * Same as the plain SQL open, but binds the listed values to the "?" placeholders in list
	 * order before running the query.
	 */
	public void fnOpenRecordSetBySQL( String ASQL,NamedValueTypeList SQLParam ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS != null ) {
    		throw new Exception( "already opened recordset" );
    	}
    	if( ASQL == null || ASQL.length() == 0 ) {
    		throw new Exception( "sql is empty" );
    	}

    	
		try {
			if( m_DataPreParedStmt != null ) m_DataPreParedStmt.close();
			m_DataPreParedStmt = m_DataConncection.prepareStatement( ASQL );
			int sqlparamsize = SQLParam.fnGetSize();
			if( sqlparamsize > 0 ){
				NamedValueType sqlparamitem;
				// JDBC parameter indexes start at 1 while the list starts at 0. For example, with
				// three items, indexes 1, 2 and 3 take items 0, 1 and 2. Both branches bind the
				// value with setString whatever its declared type.
				for ( int aSQLParamIndex = 1; aSQLParamIndex < sqlparamsize + 1; aSQLParamIndex++ ){
					sqlparamitem = SQLParam.fnGetNamedValueType( aSQLParamIndex - 1 );
					String value = sqlparamitem.fnGetValue();
					String type  = sqlparamitem.fnGetType();
					if ( type.equalsIgnoreCase("STRING") ) {
						m_DataPreParedStmt.setString( aSQLParamIndex,value );
					}
					else {
						m_DataPreParedStmt.setString( aSQLParamIndex,value );
					}
				}
			}
			m_DataRS = m_DataPreParedStmt.executeQuery();
		}
		catch( Exception e ) {
			throw new Exception( "can't open recordset by SQL" );
		}
	}
    
    /**
     * Calls a stored procedure whose last parameter returns a REF_CURSOR, and makes that cursor
     * the current record set. The parameter list must hold at least one item, because the cursor
     * is read back from the last parameter position.
     */
    public void fnOpenRecordSetByFunction( String AFunction,NamedValueList AFunctionParameterList,String AResultIndex ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS != null ) {
    		throw new Exception( "already opened recordset" );
    	}
    	if( AFunction == null || AFunction.length() == 0 ) {
    		throw new Exception( "function name is empty" );
    	}
    	
		CallableStatement cstmt = null;
    	int                parameterCount = 0;
    	int                callRSIndex = 0;
    	
    	try {
			// Builds one placeholder per list item. For example, with three items the call is
			// "{call F(?,?,?)}": indexes 1 and 2 are bound from items 0 and 1, and index 3 is
			// registered as the cursor output, so the value of the last item is never sent.
			cstmt = m_DataConncection.prepareCall( fnMakeCallStatement( AFunction,AFunctionParameterList.fnGetSize() ) );
			// The statement is stored in a field rather than closed here, because the cursor
			// result set read from it is still in use after this method returns.
			m_callstmt = cstmt;
            parameterCount = AFunctionParameterList.fnGetSize();
    		if( parameterCount > 0 ) {
                int            index;
    			
    			for( index = 1; index < parameterCount; index++ ) {
    				cstmt.setString( index,AFunctionParameterList.fnGetNamedValue( index - 1 ).fnGetValue() );
    			}
    			cstmt.registerOutParameter( parameterCount,java.sql.Types.REF_CURSOR );
    		}
    		// Auto-commit is switched off so the call runs inside a transaction. Every exit path
    		// below switches it back on, including the failure paths.
    		m_DataConncection.setAutoCommit( false );
    		cstmt.execute();
    		callRSIndex = 1;	//first recordset
    	}
    	catch( Exception e ) {
    		try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    		throw new Exception( "can't open recordset by function(" + AFunction + ")" );
    	}

    	try {
    		// AResultIndex selects which result to move to. A non-numeric value falls back to 1,
    		// the first result. For example, "3" makes the loop call getMoreResults twice, for
    		// index 2 and index 3, and a false return from either call aborts the open.
    		callRSIndex = Integer.parseInt( AResultIndex );
    	}
    	catch( NumberFormatException e ) {
    		callRSIndex = 1;	//first recordset
    	}
    	if( callRSIndex >= 2 ) {
    		for( int index = 2; index <= callRSIndex; index++ ) {
    			try {
    				if( cstmt.getMoreResults() == false ) {
    					throw new Exception( "can't find function result by key(" + AResultIndex + ")" );
    				}
    			}
    			catch (Exception e) {
    				try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    				throw new Exception( "can't find function result by key(" + AResultIndex + ")" );
    			}
    		}
    	}
    	try {
    		// The cursor is always taken from the last registered parameter position, whatever
    		// result index was chosen above.
    		m_DataRS = (ResultSet)cstmt.getObject( parameterCount );
    		m_DataConncection.setAutoCommit( true );
    		if( m_DataRS == null ) {
    			throw new Exception( "function result is null" );
    		}
    	}
    	catch( Exception e ) {
    		try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    		throw new Exception( "can't get function result" );
    	}
    }
    
    /**
     * Same flow as the NamedValueList overload, but each item also carries a type. Every item is
     * still bound with setString, and the last item becomes the REF_CURSOR output.
     */
    public void fnOpenRecordSetByFunction( String AFunction,NamedValueTypeList AFunctionParameterList,String AResultIndex ) throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS != null ) {
    		throw new Exception( "already opened recordset" );
    	}
    	if( AFunction == null || AFunction.length() == 0 ) {
    		throw new Exception( "function name is empty" );
    	}
    	
		CallableStatement cstmt = null;
    	int                parameterCount = 0;
    	int                callRSIndex = 0;
    	
    	try {
			cstmt = m_DataConncection.prepareCall( fnMakeCallStatement( AFunction,AFunctionParameterList.fnGetSize() ) );
			m_callstmt = cstmt;
            parameterCount = AFunctionParameterList.fnGetSize();
    		if( parameterCount > 0 ) {
    			NamedValueType parameterInfo;
    			int            index;
    			
    			// Binds items 0 to count-2 to indexes 1 to count-1. The final index is left free
    			// for registerOutParameter below.
    			for( index = 1; index < parameterCount; index++ ) {
    				parameterInfo = AFunctionParameterList.fnGetNamedValueType( index - 1 );
    				if ( (parameterInfo.fnGetType()).equalsIgnoreCase("STRING") ) {
    					cstmt.setString( index,parameterInfo.fnGetValue() );
    				}
    				else {
    					cstmt.setString( index,parameterInfo.fnGetValue() );
    				}
    			}
    			cstmt.registerOutParameter( parameterCount,java.sql.Types.REF_CURSOR );
    		}
    		m_DataConncection.setAutoCommit( false );
    		cstmt.execute();
    		callRSIndex = 1;	//first recordset
    	}
    	catch( Exception e ) {
    		try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    		throw new Exception( "can't open recordset by function(" + AFunction + ")" );
    	}

    	try {
    		callRSIndex = Integer.parseInt( AResultIndex );
    	}
    	catch( NumberFormatException e ) {
    		callRSIndex = 1;	//first recordset
    	}
    	if( callRSIndex >= 2 ) {
    		for( int index = 2; index <= callRSIndex; index++ ) {
    			try {
    				if( cstmt.getMoreResults() == false ) {
    					throw new Exception( "can't find function result by key(" + AResultIndex + ")" );
    				}
    			}
    			catch (Exception e) {
    				try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    				throw new Exception( "can't find function result by key(" + AResultIndex + ")" );
    			}
    		}
    	}
    	try {
    		m_DataRS = (ResultSet)cstmt.getObject( parameterCount );
    		m_DataConncection.setAutoCommit( true );
    		if( m_DataRS == null ) {
    			throw new Exception( "function result is null" );
    		}
    	}
    	catch( Exception e ) {
    		try { m_DataConncection.setAutoCommit( true ); } catch( Exception e2 ) {}
    		throw new Exception( "can't get function result" );
    	}
    }

    /**
     * Describes each column of the current result set by name, type name and size. A result set
     * with zero columns gives an empty vector.
     */
    public Vector fnGetRecordSetFieldInfoList() throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS == null ) {
    		throw new Exception( "not open recordset" );
    	}
    	
    	Vector recordSetFieldInfoList = new Vector();
    	
        try {
        	int count = m_DataRS.getMetaData().getColumnCount();
        	FieldInfo fieldInfo;

        	if( count > 0 ) {
        		for( int i = 1; i <= count; i++ ) {
        			fieldInfo = new FieldInfo();
        			fieldInfo.fnSetName( m_DataRS.getMetaData().getColumnName( i ) );
        			fieldInfo.fnSetType( m_DataRS.getMetaData().getColumnTypeName( i ) );
        			// BLOB columns get an empty size instead of the precision
        			if( "BLOB".equals( m_DataRS.getMetaData().getColumnTypeName( i ).toUpperCase() ) ) {
        				fieldInfo.fnSetSize( "" );
        			}
        			else {
        				// For non-BLOB columns the size is the precision that ResultSetMetaData
        				// reports, turned into text.
        				fieldInfo.fnSetSize( Integer.toString(m_DataRS.getMetaData().getPrecision( i ) ) );
        			}
        			recordSetFieldInfoList.add( fieldInfo );
        		}
        	}
        }
        catch(Exception e) {
        	throw new Exception( "can't get field info" );
        }
    	
    	return recordSetFieldInfoList;
    }

    /**
     * Closes only the result set; its statement stays open until fnCloseStatement or
     * fnCloseDataConnection runs. Clearing the field is what lets the next open call succeed.
     */
    public void fnCloseRecordSet() throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS == null ) {
    		throw new Exception( "no opened recordset" );
    	}
    	
    	try {
            m_DataRS.close();
            m_DataRS = null;
    	}
    	catch( Exception e ) {
    		throw new Exception( "can't close recordset" );
    	}
    	m_DataRS = null;
    }
    
    /**
     * Closes both held statements and ignores the failure of either one, so the first failure does
     * not stop the second close. It does not require that any statement be open.
     */
    public void fnCloseStatement() throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataPreParedStmt == null ) {
    	}
    	
    	try {
    		if( m_DataPreParedStmt != null ) {
    			try {
    				m_DataPreParedStmt.close();
    			} catch(Exception e) {}
    		}
    		m_DataPreParedStmt = null;
    		
    		if( m_callstmt != null ) {
    			try {
    				m_callstmt.close();
    			} catch(Exception e) {}
    		}
    		m_callstmt = null;
    		
        }
    	catch( Exception e ) {
    		throw new Exception( "can't close recordset" );
    	}
    	
    	m_DataPreParedStmt = null;
    }

    /**
     * Moves the current result set forward one row and returns that row's values as built by
     * DBUtil. A null return marks the end of the rows, and the record set stays open until
     * fnCloseRecordSet is called.
     */
    public Vector fnGetNextRowDataList() throws Exception {
    	if( m_DataConncection == null ) {
    		throw new Exception( "not connected DB" );
    	}
    	if( m_DataRS == null ) {
    		throw new Exception( "not open recordset" );
    	}
    	
    	if( m_DataRS.next() ) {
    		return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
    	}
    	else {
    		return null;
    	}
    }

    /**
     * Builds the JDBC escape syntax for a procedure call with AParameterCount placeholders. A
     * count of 0 gives "{call F}", 1 gives "{call F(?)}", and 3 gives "{call F(?,?,?)}". Any count
     * of zero or less gives no parentheses.
     */
    public String fnMakeCallStatement( String AFunction, int AParameterCount ) {
    	int index;
    	String result;
    	
		// make string FORMAT:: "{call FunctionName(?,?,?,...... )}"
    	result = "";
    	result =  result + "{call ";
    	result = result + AFunction;
    	if( AParameterCount > 0 ) {
	    	result = result + "(";
	    	if( AParameterCount >= 2 ) {
	    		// Writes count-1 placeholders followed by commas, and the closing "?)" below adds
	    		// the last one. For count 1 this loop is skipped.
	    		for( index = 0; index < AParameterCount - 1; index++ ) {
	    			result = result + "?,";
	    		}
	    	}
	    	result = result + "?)";
    	}
    	result = result + "}";
    	
    	return result;
    }
}
