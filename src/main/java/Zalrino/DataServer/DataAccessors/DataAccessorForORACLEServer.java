/*
 * Wraps one Oracle JDBC connection and at most one open result set, used in this order: open the
 * connection, open a recordset, read rows or column info, then close the recordset, the statements
 * and the connection. The connection comes either from a JNDI pool lookup or from DriverManager
 * with a thin URL built from named settings. A recordset can come from a plain query, a query with
 * bound string parameters, a stored call whose last argument is an Oracle cursor output, a text
 * "CALL ..." form parsed here, or a REX_EVENT/REX_RESULT script that runs side queries around one
 * result query. Every method shares the four statement and result fields, and each open method
 * refuses to run while a recordset is still held. Metadata methods copy catalog listings into
 * vectors of info objects.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.LogWriter;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueType;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleTypes;

public class DataAccessorForORACLEServer implements IDataAccessable{
	
    /**
     * The single connection used by every method; null means not connected, and most methods check
     * it first and throw when it is null.
     */
    private Connection m_DataConncection; // connection
    /**
     * The currently open recordset; every open method throws "already opened recordset" while it
     * is non-null, so it must be cleared before the next open.
     */
    private ResultSet m_DataRS;
    /**
     * Set only by the plain and bound-parameter query paths; the function and CALL paths use
     * m_callstmt instead, and the REX path swaps it out while post events run.
     */
    private PreparedStatement m_DataPreParedStmt = null; // PreparedStatement, fnCloseStatement 에서 close
    /**
     * Set by the function and CALL paths; m_DataRS is read from this statement's cursor output, so
     * the statement must stay open while rows are read.
     */
    private CallableStatement m_callstmt = null; // SP 사용 
    
    private HttpServletRequest req;
    private HttpServletResponse res;
    private ServletContext app;
    private HttpSession ses;
    		
	// 생성자 
    public DataAccessorForORACLEServer(){
    	m_DataConncection   = null;
    	m_DataRS            = null;
    }
    // Open Connection
    public void fnOpenDataConnection(NamedValueList p_ConnectionInfoList,HttpServletRequest req, HttpServletResponse res,ServletContext app,HttpSession ses) throws Exception{
    	// Stores the servlet objects on the instance, then delegates to the single-argument
    	// overload, which does all validation and connecting.
    	this.res = res;
    	this.req = req;
    	this.app = app;
    	this.ses = ses;
    	fnOpenDataConnection(p_ConnectionInfoList);
    }
    // Open Connection
    public void fnOpenDataConnection(NamedValueList p_ConnectionInfoList)throws Exception{
        // Opening twice is rejected rather than replacing the connection, so fnCloseDataConnection
        // must run before reconnecting.
        if(m_DataConncection != null)
            throw new Exception("already connected DB");
        
        // A non-empty JNDI name takes priority; the direct settings below are then never read.
        String v_JNDI_Name   = p_ConnectionInfoList.fnGetValueByName("JNDI");
        String v_RAC         = p_ConnectionInfoList.fnGetValueByName("RAC");
        
        if(( v_JNDI_Name != null) && (v_JNDI_Name.length() != 0))
            m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(v_JNDI_Name);
        else{
            String v_Version    = p_ConnectionInfoList.fnGetValueByName("Version");
            String v_ServerName = p_ConnectionInfoList.fnGetValueByName("ServerName");
            String v_PortNumber = p_ConnectionInfoList.fnGetValueByName("PortNumber");
            String v_DBName     = p_ConnectionInfoList.fnGetValueByName("DBName");
            String v_UserName   = p_ConnectionInfoList.fnGetValueByName("UserName");
            String v_Password   = p_ConnectionInfoList.fnGetValueByName("Password");
            
            // Without a RAC value, all six direct settings must be non-null; only null is checked,
            // so empty strings pass this check.
            if((v_RAC == null) || (v_RAC.length() == 0)){
                if((v_Version == null) || (v_ServerName == null) || (v_PortNumber ==null) || (v_DBName == null) || (v_UserName == null) || (v_Password == null))
                    throw new Exception("connection parameter is null");
            }else{
                // With a RAC value only the user name and password are required, because the RAC
                // text becomes the whole address part of the URL.
                if((v_UserName == null) || (v_Password == null) || (v_RAC == null))
                    throw new Exception("connection parameter is null");                
            }
            
            try {
                // Loading the driver class registers it with DriverManager before getConnection is
                // called; a failure is reported with a fixed message and the cause is dropped.
                Class.forName("oracle.jdbc.driver.OracleDriver");
            } catch (Exception e) {
                throw new Exception("can't load ORACLE Driver");
            }
            
            String v_JDBCStr = "";
            
            // Example: ServerName "dbhost", PortNumber "1521" and DBName "ORCL" give
            // "jdbc:oracle:thin:@dbhost:1521:ORCL"; with RAC set, the RAC text follows "@"
            // unchanged.
            if((v_RAC != null) && (v_RAC.length() != 0))
                v_JDBCStr = "jdbc:oracle:thin:@"+v_RAC;
            else
                v_JDBCStr = "jdbc:oracle:thin:@"+v_ServerName+":"+v_PortNumber + ":"+ v_DBName;
            // DB Connection
            try{
                // A driver failure is rethrown with its message appended, and the field is reset
                // so a later open is not blocked by "already connected DB".
                m_DataConncection = fnGetOracleConnection(v_JDBCStr,v_UserName, v_Password);
            }catch(Exception ex){
                m_DataConncection = null;
                throw new Exception("can't connect ORACLE DB. " + "\r\n" + "Exception Message" + "\r\n" + ex.getMessage());
            }
            
            // Covers a call that returns without throwing but yields no connection.
            if(m_DataConncection == null)
                throw new Exception("can't connect ORACLE DB. data connection is null");
        }
    }
    
    // Oracle Connection
    public Connection fnGetOracleConnection(String JDBC,String userName,String password) throws SQLException {
        // Thin wrapper over DriverManager.getConnection; any SQLException goes straight to the
        // caller, which wraps it.
        Connection conn = null;        
        conn = DriverManager.getConnection(JDBC, userName, password);
        return conn;
    }
    // Close Connection
    public void fnCloseDataConnection() throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");            
        try{
        	
        	// Connection Close 될때 ResultSet 도 함께 이면 처리해 준다.
        	if(m_DataRS != null) fnCloseRecordSet();
        	// Statements are closed after the recordset, since a JDBC result set belongs to its
        	// statement; either statement field being set is enough to call fnCloseStatement.
        	if(m_DataPreParedStmt != null || m_callstmt != null) fnCloseStatement();
        	
            // If close throws, the catch reports a fixed message and m_DataConncection stays set,
            // so the accessor still counts as connected.
            m_DataConncection.close();
            m_DataConncection = null;
        }catch(Exception ex){
            throw new Exception("can't close DB connection");
        }
            
    }
    // Get Table List
    public Vector fnGetTableInfoList(NamedValueList p_ConnectionInfoList) throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
            
        Vector v_TableInfoVec = new Vector();
		try{
		    DatabaseMetaData dbmd = m_DataConncection.getMetaData();			    
			    
		    // The schema pattern is the connection's user name, so only that user's own tables are
		    // listed; "%" matches every name and the type filter keeps plain tables only.
		    ResultSet tables = dbmd.getTables(null, dbmd.getUserName(), "%", new String[]
		    {"TABLE"});
			    
		    while (tables.next()) {
		        TableInfo v_TableInfo = new TableInfo();
		        // Columns 2, 3 and 4 of the JDBC getTables result are TABLE_SCHEM, TABLE_NAME and
		        // TABLE_TYPE.
		        v_TableInfo.fnSetSchema(tables.getString(2));
		        v_TableInfo.fnSetName(tables.getString(3));
		        v_TableInfo.fnSetType(tables.getString(4));
		        v_TableInfoVec.add(v_TableInfo);
		    }
		    tables.close();
		}catch(Exception ex){
		    // Any failure, including one while reading rows, is replaced with a fixed message and
		    // the original cause is not kept.
		    throw new Exception("can't get table info");
		}
			    
        return v_TableInfoVec;
    }
    // Get Field List In Table
    public Vector fnGetFieldInfoListInTable(String p_SchemaName,String p_TableName)throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");     
        
        // The table name must be non-empty, but a null schema is allowed and, under JDBC, means
        // the schema is not used to narrow the search.
        if((p_TableName == null) || (p_TableName.length() == 0))
            throw new Exception("table name is empty");
            
        Vector v_FieldInfoVec = new Vector();
        try{
            DatabaseMetaData dbmd = m_DataConncection.getMetaData();
            // getColumns treats the table name as a pattern, so "_" and "%" in it act as
            // wildcards.
            ResultSet rs = dbmd.getColumns(null, p_SchemaName, p_TableName, null);
            while (rs.next()) {
                FieldInfo v_FieldInfo = new FieldInfo();
                // Columns 4, 6 and 7 of getColumns are COLUMN_NAME, TYPE_NAME and COLUMN_SIZE; the
                // size is stored as text.
                v_FieldInfo.fnSetName(rs.getString(4));
                v_FieldInfo.fnSetType(rs.getString(6));
                v_FieldInfo.fnSetSize(rs.getString(7));
                v_FieldInfoVec.add(v_FieldInfo);
            }
            rs.close();
        }catch(Exception ex){
            throw new Exception("can't get field info");
        }
        
        return v_FieldInfoVec;
    }
    // Get Function Info List
    public Vector fnGetFunctionInfoList() throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
            
        Vector v_FunctionVec = new Vector();
        try{
            DatabaseMetaData dbmd = m_DataConncection.getMetaData();
            // Null catalog, schema and name pattern list every procedure and function the metadata
            // exposes, across all schemas.
            ResultSet rs = dbmd.getProcedures(null, null, null);
            while (rs.next()) {
                FunctionInfo v_FunctionInfo = new FunctionInfo();
                // Columns 2 and 3 of getProcedures are PROCEDURE_SCHEM and PROCEDURE_NAME.
                v_FunctionInfo.fnSetSchema(rs.getString(2));
                v_FunctionInfo.fnSetName(rs.getString(3));
                v_FunctionVec.add(v_FunctionInfo);
            }
            rs.close();
        }catch(Exception ex){
            throw new Exception("can't get function info");
        }
        
        return v_FunctionVec;
    }
    // Get Parameter List In Funtion
    public Vector fnGetParameterInfoListInFunction(String p_SchemaName, String p_FunctionName) throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
            
        if((p_FunctionName == null) || (p_FunctionName.length() == 0))
            throw new Exception("function name is empty");
                
        Vector v_ParameterInfoVec = new Vector();
        try{
            DatabaseMetaData dbmd = m_DataConncection.getMetaData();
            // Returns one row per parameter of each matching routine, including rows for return
            // values; the null column pattern matches all of them.
            ResultSet rs = dbmd.getProcedureColumns(null, p_SchemaName, p_FunctionName, null);
            while (rs.next()) {
                ParameterInfo v_ParameterInfo = new ParameterInfo();
                v_ParameterInfo.fnSetName(rs.getString(4));

                // Column 5 is COLUMN_TYPE; each of the six JDBC direction constants is turned into
                // a readable label.
                switch(rs.getInt(5)){
                    case DatabaseMetaData.procedureColumnUnknown:
                        v_ParameterInfo.fnSetParameterType("Unknown");
                        break;                    
                    case DatabaseMetaData.procedureColumnIn:
                        v_ParameterInfo.fnSetParameterType("In");
                        break;
                    case DatabaseMetaData.procedureColumnInOut:
                        v_ParameterInfo.fnSetParameterType("InOut");
                        break;
                    case DatabaseMetaData.procedureColumnResult:
                        v_ParameterInfo.fnSetParameterType("Result");
                        break;
                    case DatabaseMetaData.procedureColumnOut:
                        v_ParameterInfo.fnSetParameterType("Out");
                        break;
                    case DatabaseMetaData.procedureColumnReturn:
                        v_ParameterInfo.fnSetParameterType("Return");
                        break;
                }
                // In the getProcedureColumns layout, column 7 is TYPE_NAME and column 9 is LENGTH.
                v_ParameterInfo.fnSetType(rs.getString(7));
                v_ParameterInfo.fnSetSize(rs.getString(9));
                v_ParameterInfoVec.add(v_ParameterInfo);
            }
            rs.close();
        }catch(Exception ex){
            throw new Exception("can't get function parameter info");
        }
            
        return v_ParameterInfoVec;
    }
    // Open Recordset
    public void fnOpenRecordSetBySQL(String p_SQL) throws Exception{
    	// 추가 ( REX EVENT , RESULT처리를 위해 )
        HashMap multiSQL = null;
        List preEvent     = null;
		String strResult  = null;
		List postEvent    = null;
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
        
        // Only one recordset may be open at a time; the REX path depends on this check when it
        // clears m_DataRS between nested calls.
        if(m_DataRS != null)
            throw new Exception("already opened recordset");
        
        if((p_SQL == null) || (p_SQL.length() == 0))
            throw new Exception("sql is empty");
        try{                 
            // for SP
            if (p_SQL.toUpperCase().startsWith("CALL")){
            	getDataJDBCOracleSP(p_SQL);
            // for rex_event
            }else if(p_SQL.toUpperCase().startsWith("REX_EVENT") || p_SQL.toUpperCase().startsWith("REX_RESULT")){
            	// 1. multiSQL
            	multiSQL = parseMultiSQL(p_SQL);
            	// parseMultiSQL fills both event lists, possibly empty, and the result text, so
            	// these casts find a list and a string. Example: "REX_EVENT(A) REX_RESULT(B)
            	// REX_EVENT(C)" runs A, opens B, runs C, and leaves B's rows to be read.
            	preEvent = (List)multiSQL.get("preevent");
            	strResult = (String)multiSQL.get("result");            	
            	postEvent = (List)multiSQL.get("postevent");    
            	// 2. event processing
            	String strResult2 = ""; 
            	// Each pre event goes through this same method, so it may itself be a CALL or a
            	// plain query; its recordset and statements are closed before the next one so the
            	// "already opened recordset" guard passes.
            	for(int i=0;i<preEvent.size();i++){
            		strResult2 = preEvent.get(i).toString();
            		fnOpenRecordSetBySQL(strResult2);
            		if(m_DataRS != null) m_DataRS.close();
            		m_DataRS = null;
            		fnCloseStatement();
            	}
            	
            	// The result text is opened only after every pre event has run and been closed.
            	fnOpenRecordSetBySQL(strResult);            	
            	// post event 는 result 뒤에 실행하고, result 의 recordset 과 statement 는 그대로 둔다
            	ResultSet resultRS = m_DataRS;
            	PreparedStatement resultStmt = m_DataPreParedStmt;
            	CallableStatement resultCallStmt = m_callstmt;
            	// Clearing the fields hides the result recordset from the guard and from
            	// fnCloseStatement, so running post events neither fails nor closes the result's
            	// statement.
            	m_DataRS = null;
            	m_DataPreParedStmt = null;
            	m_callstmt = null;
            	for(int i=0;i<postEvent.size();i++){
            		strResult2 = postEvent.get(i).toString();
            		fnOpenRecordSetBySQL(strResult2);
            		if(m_DataRS != null) m_DataRS.close();
            		m_DataRS = null;
            		fnCloseStatement();
            	}
            	// Restoring the stashed objects makes the result query's recordset the one later
            	// read by fnGetNextRowDataList.
            	m_DataRS = resultRS;
            	m_DataPreParedStmt = resultStmt;
            	m_callstmt = resultCallStmt;
            	
            }else{                         
               // Plain path: nothing is bound, so the text reaches the driver exactly as given.
               m_DataPreParedStmt = m_DataConncection.prepareStatement(p_SQL);
               m_DataRS = m_DataPreParedStmt.executeQuery();
            }
        }catch(Exception ex){
            // Failures inside the REX path are wrapped again at each nesting level, so a failing
            // event's message appears inside more than one "can't open recordset by sql(...)"
            // prefix.
            throw new Exception("can't open recordset by sql(" + ex.getMessage() + ")");
        }
        
    }
    // Open Recordset
    public void fnOpenRecordSetBySQL(String p_SQL, NamedValueTypeList p_ParameterInfoList) throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
        
        if(m_DataRS != null)
            throw new Exception("already opened recordset");
        
        if((p_SQL == null) || (p_SQL.length() == 0))
            throw new Exception("sql is empty");
            
        try{
            // Parameters map by position: list entry k is bound to placeholder k+1, so the list
            // order must match the order of "?" in the SQL.
            m_DataPreParedStmt = m_DataConncection.prepareStatement(p_SQL);
            
            // An empty list runs the query with no bindings; a null list fails inside the try and
            // is reported as "can't open recordset by sql".
            int paramcnt = p_ParameterInfoList.fnGetSize();
            
            if(paramcnt > 0){
                for(int i=1;i<paramcnt+1;i++){
                    NamedValueType v_Para = p_ParameterInfoList.fnGetNamedValueType(i-1);
                    String v_ParamValue = v_Para.fnGetValue();
                    
                    // Both branches call setString, so every value is sent as a string and the
                    // declared type does not change the binding.
                    if(v_Para.fnGetType().equalsIgnoreCase("STRING"))
                        m_DataPreParedStmt.setString(i, v_ParamValue);
                    else
                        m_DataPreParedStmt.setString(i, v_ParamValue);
                }
            }
                
            m_DataRS = m_DataPreParedStmt.executeQuery();
        }catch(Exception ex){
            throw new Exception("can't open recordset by sql(" + ex.getMessage() + ")");
        }
    }
    // Open Recordset Using Functiona
    public void fnOpenRecordSetByFunction(String p_FunctionName, NamedValueList p_ParameterList,String p_ResultKey) throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");

        if(m_DataRS != null)
            throw new Exception("already opened recordset");
            
        if((p_FunctionName == null) || (p_FunctionName.length() == 0))
            throw new Exception("function name is empty");

        CallableStatement v_CallStmt = null;
        int paramcnt;
        try{
            // fnMakeCallStatement gets the full list size, so the call has one placeholder per
            // list entry and the last one is the cursor output slot.
            v_CallStmt = m_DataConncection.prepareCall(fnMakeCallStatement(p_FunctionName,p_ParameterList.fnGetSize()));
            m_callstmt = v_CallStmt;
                        
            paramcnt = p_ParameterList.fnGetSize();
            if(paramcnt > 0){
                // Only entries 0 to size-2 are bound; the last entry's value is never read because
                // its position is registered as the cursor output. Example: three entries give
                // "{call F(?,?,?)}", entries 0 and 1 go to positions 1 and 2, and position 3
                // returns the cursor.
                for(int i=1;i<paramcnt;i++){
                    String v_ParamValue = p_ParameterList.fnGetNamedValue(i-1).fnGetValue();
                    v_CallStmt.setString(i, v_ParamValue);
                }
            
                v_CallStmt.registerOutParameter(paramcnt, OracleTypes.CURSOR);
            }
            // Any failure while preparing, binding or executing is reported with only the function
            // name, without the driver message.
            v_CallStmt.execute();
        }catch(Exception ex){
            throw new Exception("can't open recordset by function(" + p_FunctionName + ")");
        }
        
        // p_ResultKey picks the result by number; null or non-numeric text falls back to 1,
        // because Integer.parseInt throws NumberFormatException for both.
        int v_ResultNo = 1;
        try{
            v_ResultNo = Integer.parseInt(p_ResultKey);
        }catch(NumberFormatException ex){
            v_ResultNo = 1;
        }
        
        // For a key N of 2 or more, getMoreResults is called N-1 times, and running out of results
        // raises "can't find function result by key".
        if(v_ResultNo >= 2){
            for(int i=2;i<=v_ResultNo;i++){
                try{
                    if(v_CallStmt.getMoreResults() == false)
                        throw new Exception("can't find function result by key(" + p_ResultKey + ")");
                }catch(Exception ex){
                    throw new Exception("can't find function result by key(" + p_ResultKey + ")");
                }
            }
        }
        
        try{
            m_DataRS = (ResultSet) v_CallStmt.getObject(paramcnt);
            
            // A null cursor is turned into an exception that the catch reports as "can't get
            // function result"; m_DataRS is then null, so a new open is not blocked.
            if(m_DataRS == null)
                throw new Exception("function result is null");
        }catch(Exception ex){
            throw new Exception("can't get function result");
        }
    }
    // Open Recordset Using Functiona
    public void fnOpenRecordSetByFunction(String p_FunctionName, NamedValueTypeList p_ParameterList,String p_ResultKey) throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");

        if(m_DataRS != null)
            throw new Exception("already opened recordset");
        
        if((p_FunctionName == null) || (p_FunctionName.length() == 0))
            throw new Exception("function name is empty");


        CallableStatement v_CallStmt = null;
        int paramcnt;
        try{
            // Same call layout as the NamedValueList overload: one placeholder per entry, with the
            // last reserved for the cursor output.
            v_CallStmt = m_DataConncection.prepareCall(fnMakeCallStatement(p_FunctionName,p_ParameterList.fnGetSize()));
            m_callstmt = v_CallStmt;
            
            paramcnt = p_ParameterList.fnGetSize();
            if(paramcnt > 0){
                // Binding stops before the last entry; as in the query overload, both type
                // branches bind with setString.
                for(int i=1;i<paramcnt;i++){
                    NamedValueType v_Para = p_ParameterList.fnGetNamedValueType(i-1);
                    String v_ParamValue = v_Para.fnGetValue();
                    
                    if(v_Para.fnGetType().equalsIgnoreCase("STRING"))
                        v_CallStmt.setString(i, v_ParamValue);
                    else
                        v_CallStmt.setString(i, v_ParamValue);
                }
            
                v_CallStmt.registerOutParameter(paramcnt, OracleTypes.CURSOR);
            }
            v_CallStmt.execute();
        }catch(Exception ex){
            throw new Exception("can't open recordset by function(" + p_FunctionName + ")");
        }
        
        int v_ResultNo = 1;
        try{
            v_ResultNo = Integer.parseInt(p_ResultKey);
        }catch(NumberFormatException ex){
            v_ResultNo = 1;
        }
        
        if(v_ResultNo >= 2){
            for(int i=2;i<=v_ResultNo;i++){
                try{
                    if(v_CallStmt.getMoreResults() == false)
                        throw new Exception("can't find function result by key(" + p_ResultKey + ")");
                }catch(Exception ex){
                    throw new Exception("can't find function result by key(" + p_ResultKey + ")");
                }
            }
        }
        
        try{
            m_DataRS = (ResultSet) v_CallStmt.getObject(paramcnt);
        
            if(m_DataRS == null)
                throw new Exception("function result is null");
        }catch(Exception ex){
            throw new Exception("can't get function result");
        }
    }  
    // Get Field Info List In RecordSet
    public Vector fnGetRecordSetFieldInfoList() throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
                    
        if(m_DataRS == null)
            throw new Exception("not open recordset");
 
        Vector v_FieldInfoVec = new Vector();
        FieldInfo v_FieldInfo = null;
            
        int v_ColCount = 0;
        try {
            // The column count is read once here; the per-column steps below fetch the metadata
            // again for each attribute.
            ResultSetMetaData rsmd = m_DataRS.getMetaData();
            v_ColCount = rsmd.getColumnCount();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new Exception("can't get field info");
        }
        if (v_ColCount > 0) {
            for(int i =1;i<=v_ColCount;i++){
            	v_FieldInfo = new FieldInfo();
                try{
                    v_FieldInfo.fnSetName(m_DataRS.getMetaData().getColumnName(i));
                }catch(SQLException ex){
                	// Each metadata failure is logged through LogWriter and rethrown with the
                	// driver message prefixed, so the caller sees the cause in the exception text.
                	String v_Msg4Json = "\r\n" + "원인 : " + ex.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e1) : Can't get field infomation.", ex);
                	throw new Exception(v_Msg4Json);
                }
                
                try{
                    v_FieldInfo.fnSetType(m_DataRS.getMetaData().getColumnTypeName(i));
                }catch(SQLException ex){
                	String v_Msg4Json = "\r\n" + "원인 : " + ex.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e2) : Can't get field infomation.", ex);
                	throw new Exception(v_Msg4Json);
                }
             
                try{
                	// BLOB, CLOB 은 size 를 비워 둔다
                	if(!m_DataRS.getMetaData().getColumnTypeName(i).toUpperCase().equals("BLOB") && !m_DataRS.getMetaData().getColumnTypeName(i).toUpperCase().equals("CLOB")){
                		// Type names are upper-cased before the BLOB/CLOB test, so the comparison
                		// ignores case; every other column gets getPrecision as text.
                		v_FieldInfo.fnSetSize(Integer.toString(m_DataRS.getMetaData().getPrecision(i)));
                	}else{
                		v_FieldInfo.fnSetSize("");
                	}
                }catch(SQLException ex){
                	String v_Msg4Json = "\r\n" + "원인 : " + ex.getMessage() + "\r\n" + LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e3) : Can't get field infomation.", ex);
                	throw new Exception(v_Msg4Json);
                }
                v_FieldInfoVec.add(v_FieldInfo);
            }
        }  
        
        // An empty vector is returned when the recordset reports no columns.
        return v_FieldInfoVec;
    }
    // Close Recordset
    public void fnCloseRecordSet()throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
            
        if(m_DataRS == null)
            throw new Exception("no opened recordset");
        
        try{
            // On a close failure the catch throws before the field is cleared, so m_DataRS keeps
            // the old object and later opens still see "already opened recordset".
            m_DataRS.close();
            m_DataRS = null;
        }catch(Exception ex){
            throw new Exception("can't close recordset");
        }
        m_DataRS = null;
    }
    
    /**
     * Closes both statement kinds, ignoring an error from each close, and clears both fields; it
     * leaves m_DataRS alone, so callers clear the recordset first, as fnCloseDataConnection and
     * the REX path do.
     */
    public void fnCloseStatement() throws Exception {
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
        
        if(m_DataPreParedStmt == null) {}
        	
        	try{
        		if(m_DataPreParedStmt !=null) {
        			try {
        				m_DataPreParedStmt.close();	
        			} catch (Exception e) {}
        		}
            	m_DataPreParedStmt = null;
            	
            	if(m_callstmt !=null) {
        			try {
        				m_callstmt.close();	
        			} catch (Exception e) {}
        		}
            	m_callstmt = null;
        	}catch(Exception e) {
        		throw new Exception(LogWriter.fnGetInstance().fnWriteLogForErrorReturnString("DataAccessorForOracle(fnGetRecordSetFieldInfoList e3) : Can't close statement.", e));
        	}
        
        m_DataPreParedStmt = null;
        
        
	}
    // Get Next Row Data List
    public Vector fnGetNextRowDataList()throws Exception{
        if(m_DataConncection == null)
            throw new Exception("not connected DB");
        
        if(m_DataRS == null)
            throw new Exception("not open recordset");
            
        // Each call advances one row and converts it with DBUtil; null is returned after the last
        // row, so callers loop until they get null.
        if(m_DataRS.next())
            return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
        
        return null;
    }
    
    /**
     * Builds JDBC escape call syntax with p_ParamCount placeholders: 0 gives "{call F}", 1 gives
     * "{call F(?)}", 3 gives "{call F(?,?,?)}".
     */
    public String fnMakeCallStatement(String p_FunctionName,int p_ParamCount){
        String v_CallStatement = "";
        
        v_CallStatement = v_CallStatement + "{call ";
        
        v_CallStatement = v_CallStatement + p_FunctionName;
        
        if(p_ParamCount > 0){
            v_CallStatement = v_CallStatement + "(";
            // The loop writes "?," count-1 times and the final "?)" closes the list, so there is
            // never a trailing comma.
            if(p_ParamCount >= 2){
                for(int i=0;i<p_ParamCount-1;i++)
                    v_CallStatement = v_CallStatement + "?,";
            }
            v_CallStatement = v_CallStatement + "?)";
        }
        v_CallStatement = v_CallStatement + "}";
        return v_CallStatement;
    }
    /**
     * <pre>
     * Stored Procedure 호출 메소드
     * 'call' 로 시작하는 프로시저의 cursor 파라메터 ('C' 타입) 도 지원한다.
     * 
     * sql type 을 가지고 parsing 하기 위해서 sql 형식이 중요하다.
     * call procedure(a, 'b', rect_1) return(rect_1) prototype(S, S, C)
     * </pre>
     * */
    public void getDataJDBCOracleSP(String sql_stmt) throws Exception{
    	String paramDetail_new = "";
		List parameters;
		List prototypes;
		List result_set;
		HashMap hm = null;
		String func_name;
        
        // parsing
        hm = parseSQL2(sql_stmt);
  
        // func_name comes from parseSQL2 in both branches: the trimmed text between the "call"
        // keyword and the first "(".
        func_name = (String)hm.get("function");
        // for C type 
        if(hm.get("prototype") != null){
        	parameters = (List)hm.get("parameter");
        	prototypes = (List)hm.get("prototype");
        	result_set = (List)hm.get("return");
        	String paramDetail = "";
        	int index = 0;
        	
        	// One placeholder per parsed parameter, comma-separated; three parameters give "{call
        	// proc(?,?,?)}".
        	paramDetail = "{call " + func_name + "(";
    		for(int i=1;i<=parameters.size();i++){
    			paramDetail = paramDetail + "?";
    			if(parameters.size()>i) paramDetail = paramDetail + ",";
    		}
    		paramDetail = paramDetail + ")}";
        	try{
              m_callstmt = m_DataConncection.prepareCall(paramDetail);
                        
              // Positions follow the prototype list: any code other than C binds the parameter
              // text as a string, and C registers an Oracle cursor output at that position.
              for(int i=0;i<prototypes.size();i++){
            	  if(!prototypes.get(i).toString().equalsIgnoreCase("C")){
            		  m_callstmt.setString(i+1, parameters.get(i).toString());
            	  }else{
            		  // The result cursor is the C position whose parameter text equals the first
            		  // return(...) item. Example: "call proc(a, 'b', rect_1) return(rect_1)
            		  // prototype(S, S, C)" binds "a" and "b" to positions 1 and 2 and reads the
            		  // recordset from position 3. Without a return(...) suffix this lookup fails
            		  // and is reported as "can't open recordset by sp".
            		  if(parameters.get(i).equals(result_set.get(0))) index = i+1;
            		  m_callstmt.registerOutParameter(i+1, OracleTypes.CURSOR);
            	  }
              }
              
              
              m_callstmt.execute();
              
              m_DataRS = (ResultSet) m_callstmt.getObject(index);
              
            }catch(Exception ex){
                throw new Exception("can't open recordset by sp (" + paramDetail + ")");
            }
        	
        	
        // when no C type
        }else{
        	 // parseSQL returns the function name first and then the arguments, so the list is one
        	 // longer than the argument count and that extra slot becomes the cursor output.
        	 // Example: "call sp_1(a, b)" gives sp_1, a, b and "{call sp_1(?,?,?)}".
        	 parameters = parseSQL(sql_stmt);
  	             	
        	// call sp_1(a,b,c) 의 경우 마지막 ? 는 cursor out 파라메터
        	paramDetail_new = "{call " + func_name + "(";
        	for(int i=1;i<=parameters.size();i++){
        		paramDetail_new = paramDetail_new + "?";
        		if(parameters.size()>i) paramDetail_new = paramDetail_new + ",";
        	}
        	paramDetail_new = paramDetail_new + ")}";

            try{
                m_callstmt = m_DataConncection.prepareCall(paramDetail_new);
                
                // Index i is both the list position and the placeholder number, which lines up
                // because entry 0 is the function name; the text null, in any case, is bound as
                // SQL NULL rather than as a string.
                for(int i=1;i<parameters.size();i++){
                	if(!parameters.get(i).toString().equalsIgnoreCase("null")){
                		m_callstmt.setString(i, parameters.get(i).toString());
                	}else{
                		m_callstmt.setNull(i, Types.NULL);
                	}
                }
            
                // The placeholder one past the last argument is always the cursor output read
                // below.
                m_callstmt.registerOutParameter(parameters.size(), OracleTypes.CURSOR);
                
                
                m_callstmt.execute();
                
                m_DataRS = (ResultSet) m_callstmt.getObject(parameters.size());
            }catch(Exception ex){
                throw new Exception("can't open recordset by sp (" + paramDetail_new + ")");
            }
        }
    }
    /**
     * <pre>
     * parsing for stored procedure
     * call procedure ( a,b,c, 'xptmxmxm')
     * arg1 = procedure
     * arg2 = a
     * arg3 = b
     * arg4 = c
     * arg5 = xptmxmxm
     * 
     * 인자는 quote 밖의 ',' 로 나눈다.
     * </pre>
     */
    public List parseSQL(String sql) throws Exception {
       // call sp(a, b, c) 에서 함수명과 인자를 발라 낸다.
       List result = new ArrayList();
       try{
            // substring(4) removes the leading "call" keyword; the text must start with it and
            // contain "(", otherwise a substring call throws and the error is rethrown as a plain
            // Exception.
            sql = sql.substring(4).trim(); // call  지움
            int param_start = sql.indexOf("(");
            int param_end = sql.length();
            
            String funcname = sql.substring(0,param_start).trim();
            // The closing parenthesis is taken to be the last character and is dropped. Example:
            // "call sp(a, 'x,y')" gives function sp and argument text "a, 'x,y'", parsed into sp,
            // a and x,y.
            String paramDetail = sql.substring(param_start+1,param_end-1).trim();
            	
            result.add(funcname);
            // parseParameter appends to the same list and returns it, so the function name stays
            // at index 0.
            List result2 = parseParameter(result, paramDetail);
            
            return result2;
       }catch(Exception ex){
            throw new Exception(ex.toString());
       }

        
   }
   /**
     * <pre>
     * parsing for stored procedure
     * call procedure(a, b, 'xptmxmxm') return(c) prototype(S, S, C)
     * function  = procedure
     * parameter = a, b, xptmxmxm
     * return    = c
     * prototype = S, S, C
     * 
     * ')' 뒤의 key(...) 는 key 이름으로 hashmap 에 list 로 들어간다.
     * prototype 의 C : cursor var
     * </pre>
     */
    public static HashMap parseSQL2(String sql) throws Exception {
       // call sp(a, b, c) 에서 함수명과 인자를 발라 낸다.
       HashMap hm = new HashMap();
       try{
            // Same prefix handling as parseSQL, but the text after the arguments may carry
            // key(...) suffixes, which parseParameter2 splits into their own map entries.
            sql = sql.substring(4).trim(); // call  지움
            int param_start = sql.indexOf("(");
            int param_end = sql.length();
            
            String funcname = sql.substring(0,param_start).trim();
            // Only the final ")" is dropped here; for "call p(a) return(c)" the remaining text is
            // "a) return(c".
            String paramDetail = sql.substring(param_start+1,param_end-1).trim();
            	
            hm.put("function", funcname);
            parseParameter2(hm,"parameter",paramDetail);
            
            return hm;
       }catch(Exception ex){
            throw new Exception(ex.toString());
       }

        
   }
   /**
     * <pre>
     * parsing a parameter text for stored procedure
     * quote 밖의 ',' 로 인자를 나누고 result 에 추가한다.
     * 
     * condition
     * quote : '....' item 에서 추출시에는 'f' > f 로 인식한다.
     * 
     * </pre>
     */
	public List parseParameter(List result, String paramDetail){
		String item = "";
		// Each apostrophe flips the quote flag, so a doubled '' inside a quoted value flips twice
		// and the value stays open.
		boolean b_quote = false;
		for(int i=0; i<paramDetail.length(); i++){
			item = item + paramDetail.charAt(i);
			if(paramDetail.charAt(i) =='\''){
				b_quote = (b_quote)? false : true;
			}
			// An item ends at a comma outside quotes or at the last character; empty text adds
			// nothing.
			if((!b_quote && paramDetail.charAt(i) == ',') || i+1 == paramDetail.length()){ // end point
				String new_item = null;
				// last compare
				if(item.substring(item.length()-1,item.length()).equals(",")){
					new_item = item.substring(0,item.length()-1).trim();
				}else{ 
					new_item = item.substring(0,item.length()).trim();
				}
				// 앞의 ' 가 있으면 양 끝의 quote 를 뗀다
				if(new_item.length() > 1 && new_item.startsWith("'")){
					new_item = new_item.substring(1,new_item.length()-1);
				}
				// '' 는 ' 로 바꾼다
				if(new_item.indexOf("''")>-1){
					// Example: 'it''s' is stripped to it''s and then becomes it's.
					new_item = DBUtil.replaceString(new_item,"''", "'");
				}
				result.add(new_item.trim());
				item = "";
			}
		}
		return result;
	}
	/**
	 * Splits like parseParameter, and also handles key(...) suffixes by recursion: when the next
	 * character is a ")" outside quotes, the text three places on is read as "key(values", parsed
	 * under that key, and paramDetail is cut after the current character. Exactly one character
	 * must separate ")" from the key name. Example: "a) return(c) prototype(S" stores parameter a,
	 * return c and prototype S.
	 */
	public static void parseParameter2(HashMap hm, String paramtype, String paramDetail){
		String item = "";
		String prevcmd = "";
		String parentcmd = "";
		boolean b_quote = false;
		// bindParams is put into hm after each item, so a key exists only once an item is found;
		// empty text leaves it absent, which getDataJDBCOracleSP reads as null.
		List bindParams = new ArrayList();
		
		for(int i=0; i<paramDetail.length(); i++){
			item = item + paramDetail.charAt(i);
			if(paramDetail.charAt(i) =='\''){
				b_quote = (b_quote)? false : true;
			}
			
			// ") key(...)" 가 뒤에 오면 key 로 따로 파싱하고 현재 인자는 ')' 앞에서 끝낸다
			if(!b_quote && i<paramDetail.length()-1 && paramDetail.charAt(i+1) == ')'){
				String cmd = paramDetail.substring(i+3);
				String sub_cmd = cmd.substring(0,cmd.indexOf("(")).trim();
				String sub_paramDetail = cmd.substring(cmd.indexOf("(")+1).trim();
				parseParameter2(hm,sub_cmd,sub_paramDetail);
				// Cutting paramDetail makes the end check below fire on this same character, so
				// the current item closes and the scan stops.
				paramDetail = paramDetail.substring(0,i+1);
			}
			
			
			if((!b_quote && paramDetail.charAt(i) == ',') || i+1 == paramDetail.length()){ // end point
				String new_item = null;
				// last compare
				if(item.substring(item.length()-1,item.length()).equals(",")){
					new_item = item.substring(0,item.length()-1).trim();
				}else{ 
					new_item = item.substring(0,item.length()).trim();
				}
				// 앞의 ' 가 있으면 양 끝의 quote 를 뗀다
				if(new_item.length() > 1 && new_item.startsWith("'")){
					new_item = new_item.substring(1,new_item.length()-1);
				}
				// '' 는 ' 로 바꾼다
				if(new_item.indexOf("''")>-1){
					new_item = replaceString(new_item,"''", "'");
				}
				bindParams.add(new_item.trim());
				hm.put(paramtype, bindParams);
				item = "";
			}
		}
		
	}
	
	/**
	 * multi sql parsing
	 * 1. rex_event 의 분석
	 * 2. rex_result 의 분석
	 */
	
	public HashMap parseMultiSQL(String mSQL) throws Exception{
		HashMap hm = new HashMap();
		List listPreEvent = new ArrayList();
		List listPostEvent = new ArrayList();
		
		try{
			int rex_result,rex_event,rex_event_all;
			rex_result = rex_event = rex_event_all =0 ;
			String strEvent="";
			String strQuery = "";
			// Markers are searched in a lower-cased copy so any letter case matches, while
			// substrings are cut from the original text so the queries keep their case.
			String lowerSQL = mSQL.toLowerCase();	// REX_RESULT, REX_EVENT 도 찾는다
			// 1.rex_result 부터 찾고 끝의 ')'를 찾는다
			rex_result = lowerSQL.indexOf("rex_result",0);
			// A REX_RESULT marker is required; a script with only events is rejected.
			if(rex_result<0) throw new Exception("not found rex_result().");
			
			// 2.rex_result 뒤의 첫 rex_event 또는 끝까지를 result 구문으로 잡는다.
			int rex_post_event = lowerSQL.indexOf("rex_event",rex_result);
			if(rex_post_event >-1){
				// The result text starts 10 characters after the marker, the length of
				// "rex_result", and stops one character before the next rex_event, so each marker
				// needs a separator before it; the outer parentheses are then dropped. In
				// "REX_EVENT(A) REX_RESULT(B) REX_EVENT(C)" the result is B.
				strQuery = mSQL.substring(rex_result+10, rex_post_event-1).trim();
			}else{
				strQuery = mSQL.substring(rex_result+10, mSQL.length()).trim();
			}
			hm.put("result", strQuery.substring(1,strQuery.length()-1));
			// 3.rex_result 앞의 rex_event 들은 pre event
			rex_event = lowerSQL.indexOf("rex_event",0);
			// Pre events are every rex_event before rex_result; each runs from 9 characters past
			// its marker to one before the next marker, so in the example above the only pre event
			// is A.
			while(rex_event < rex_result && rex_event > -1){
				// Searching 11 characters on moves past the current marker and its opening
				// parenthesis.
				rex_event_all = lowerSQL.indexOf("rex_event",rex_event+11);
				// next event is also a pre event
				if(rex_event_all < rex_result && rex_event_all > -1){
					strEvent = mSQL.substring(rex_event+9, rex_event_all-1).trim();
					listPreEvent.add(strEvent.substring(1,strEvent.length()-1));
				}else{ // last pre event, ends before rex_result
					strEvent = mSQL.substring(rex_event+9, rex_result-1).trim();
					listPreEvent.add(strEvent.substring(1,strEvent.length()-1));
				}
				rex_event = rex_event_all;
			}
			hm.put("preevent", listPreEvent);
			// 4.rex_result 뒤의 rex_event 들은 post event
			rex_event = rex_post_event;
			// Post events start at the first rex_event after rex_result and keep their order; the
			// last one runs to the end of the text, giving C in the example above.
			while(rex_event > rex_result && rex_event > -1){
				rex_event_all = lowerSQL.indexOf("rex_event",rex_event+11);
				// next event follows
				if(rex_event_all > rex_result && rex_event_all > -1){
					strEvent = mSQL.substring(rex_event+9, rex_event_all-1).trim();
					listPostEvent.add(strEvent.substring(1,strEvent.length()-1));
				}else{ // last post event, runs to the end
					strEvent = mSQL.substring(rex_event+9, mSQL.length()).trim();
					listPostEvent.add(strEvent.substring(1,strEvent.length()-1));
				}
				rex_event = rex_event_all;
			}
			
			hm.put("postevent", listPostEvent);
			return hm;
		}catch(Exception ex){
			throw new Exception(ex.toString());
		}
		
	}
	
	/**
	 * Replaces each occurrence of strsearch from left to right; returns param unchanged when any
	 * argument is null or the search text is empty, since an empty search would match at every
	 * position.
	 */
	public static String replaceString(String param, String strsearch, String strrep){
		int prev = 0;
		if(param ==null || strsearch == null || strrep == null || strsearch.length() == 0) return param;
		// search
		while(prev >= 0){
			prev = param.indexOf(strsearch,prev);
			if(prev >= 0){
				param = param.substring(0, prev) + strrep + param.substring(prev+strsearch.length());
				// Scanning resumes after the inserted text, so a replacement that contains the
				// search text is not matched again. Example: "a''b''" with '' replaced by '
				// becomes "a'b'" in two passes.
				prev += strrep.length();
			}else{
				return param;
			}
		}
		return param;
	}

}
