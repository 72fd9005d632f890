/*
 * Wraps a single JDBC connection and lets callers list tables, columns, procedures and procedure
 * parameters. It can also open one result set at a time, from SQL or from a stored function call,
 * and read it row by row. The connection comes either from a JNDI pool lookup or from a URL built
 * from host, port and database name. State lives in three fields: the connection, the statement
 * and the open result set, and calls must run in the order open connection, open record set, read
 * rows until null, close record set and statement, close connection, where closing the connection
 * also closes anything still open. Most failures are rethrown as a plain Exception with a fixed
 * message, without the original cause.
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

public class DataAccessorForTiberoServer implements IDataAccessable{


	// ------------------------------------------------------------------------------------
    // Private Member Variables
	// ------------------------------------------------------------------------------------


	private Connection m_DataConncection;
	/**
	 * At most one result set is held; the open methods refuse to run while this is non-null, so
	 * callers must close it before opening another.
	 */
	private ResultSet m_DataRS;
	/**
	 * Statement that produced m_DataRS; it also holds the callable statement for function calls
	 * and is released by fnCloseStatement or fnCloseDataConnection.
	 */
	private PreparedStatement m_DataPreParedStmt;

    /**
     * Request, response, application and session objects, set only by the five-argument
     * fnOpenDataConnection before it delegates.
     */
    private HttpServletRequest req;
    private HttpServletResponse res;
    private ServletContext app;
    private HttpSession ses;
    
	// ------------------------------------------------------------------------------------
    // Public Methods
	// ------------------------------------------------------------------------------------


	public DataAccessorForTiberoServer(){
		// All three start null; a null connection is the not-connected state that every other
		// method checks first.
		m_DataPreParedStmt   = null;
		m_DataConncection = null;
        m_DataRS = null;

    }
    
	/*
		Open(Connect) DB
		- Parameters by Value name
		  - "JNDI","Version","ServerName","PortNumber","DBName","UserName","Password"
	*/
	public void fnOpenDataConnection(NamedValueList vecNameAndValuePairs, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception{
        this.res = res;
        this.req = req;
        this.app = app;
        this.ses = ses;
    	
		// Delegates to the one-argument overload, so the same rules apply, including the error
		// when a connection is already open.
		fnOpenDataConnection(vecNameAndValuePairs);
	}
    
	/*
		Open(Connect) DB
		- Parameters by Value name
		  - "JNDI","Version","ServerName","PortNumber","DBName","UserName","Password"
	*/
	public void fnOpenDataConnection(NamedValueList vecNameAndValuePairs) throws Exception{

		// Only one connection per instance; fnCloseDataConnection must run before opening again.
		if (m_DataConncection != null){
			// already opened connection
			throw new Exception("already connected DB");
		}

		String strJNDI  = vecNameAndValuePairs.fnGetValueByName("JNDI");
		// A non-empty JNDI name takes precedence: the connection comes from the pool lookup and
		// the other six values are neither read nor checked.
		if ((strJNDI != null) && (strJNDI.length() != 0)){
			m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(strJNDI);
			return;
		}

		String strVersion             = vecNameAndValuePairs.fnGetValueByName("Version");
		String strServer              = vecNameAndValuePairs.fnGetValueByName("ServerName");
		String strPort                = vecNameAndValuePairs.fnGetValueByName("PortNumber");
		String strDBName              = vecNameAndValuePairs.fnGetValueByName("DBName");
		String strUserName            = vecNameAndValuePairs.fnGetValueByName("UserName");
		String strPassword            = vecNameAndValuePairs.fnGetValueByName("Password");

		// Only nulls are rejected here; empty strings pass on into the URL and the connect call.
		if (
			(strVersion             == null) ||
			(strServer              == null) ||
			(strPort                == null) ||
			(strDBName              == null) ||
			(strUserName            == null) ||
			(strPassword            == null)
		){
			// invalid parameter
			throw new Exception("connection parameter is null");
		}

		// Loading the driver class by name lets DriverManager find it; any load failure is
		// replaced by a fixed message.
		try{
			// Load Tibero DB Driver
			Class.forName("com.tmax.tibero.jdbc.TbDriver");

		}catch( Exception e ){
			throw new Exception("can't load Tibero Driver");
		}
		// Example: ServerName host1, PortNumber 1234 and DBName sales give
		// jdbc:tibero:thin:@host1:1234:sales.
		String JDBC_URL ="jdbc:tibero:thin:@" + strServer + ":" + strPort + ":" + strDBName ;
    

		// Create Driver Manager DBConnection
		try{
			m_DataConncection = DriverManager.getConnection(JDBC_URL,strUserName,strPassword);
		}catch( Exception e ){
			// The field is reset so the instance stays in the not-connected state after a failed
			// connect.
			m_DataConncection = null;
			throw new Exception("can't connect Tibero DB");
		}
		if(m_DataConncection == null){
			throw new Exception("can't connect Tibero DB");
		}
		
	}

	/* 
		Close(Disconnect) DB
	*/
	public void fnCloseDataConnection() throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}

		// Closes in dependency order: result set, then statement, then connection. The connection
		// field is cleared only after close succeeds, so a failure leaves the instance still
		// marked connected.
		try {
			if (m_DataRS != null){
				fnCloseRecordSet();
			}
			if (m_DataPreParedStmt != null){
				fnCloseStatement();
			}
			m_DataConncection.close();
			m_DataConncection = null;
		}catch( Exception e ){
			throw new Exception("can't close DB connection");
		}
  	}

  	/* 
		Get MetaData - Table List
	*/
	public Vector fnGetTableInfoList(NamedValueList list)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}

		Vector vec = new Vector();

		try {
			DatabaseMetaData mdDBMetaData = m_DataConncection.getMetaData();
			// Lists only TABLE objects in the schema named after the connected user, with %
			// matching every table name; columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and
			// TABLE_TYPE in the standard JDBC layout.
			ResultSet rs = mdDBMetaData.getTables(null, mdDBMetaData.getUserName(), "%",  new String[] {"TABLE"});
			while (rs.next()) {
				TableInfo ti = new TableInfo();
                ti.fnSetSchema(rs.getString(2));
				ti.fnSetName(rs.getString(3));
				ti.fnSetType(rs.getString(4));
				vec.add(ti);
			}
			rs.close();
		}catch( Exception e ){
			throw new Exception("can't get table info");
		}

		return vec;
	}

  	/* 
		Get MetaData - Field List
	*/
	public Vector fnGetFieldInfoListInTable(String schema, String tableName)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		// Schema may be null, which JDBC treats as not narrowing by schema; only the table name
		// must be non-empty.
		if ((tableName == null) || (tableName.length() == 0)){
			// null tableName
			throw new Exception("table name is empty");
		}
		
		Vector vec = new Vector();

		try {
			DatabaseMetaData mdDBMetaData = m_DataConncection.getMetaData();
			// A null column pattern returns every column of the matched table, one FieldInfo per
			// row in the order the driver returns them.
			ResultSet rs = mdDBMetaData.getColumns(null, schema, tableName, null);
			while (rs.next()) {
				FieldInfo fi = new FieldInfo();
				fi.fnSetName(rs.getString(4));			// COLUMN_NAME
				fi.fnSetType(rs.getString(6));			// TYPE_NAME
				fi.fnSetSize(rs.getString(7));			// COLUMN_SIZE
				vec.add(fi);
			}
			rs.close();
		}catch( Exception e ){
			throw new Exception("can't get field info");
		}
		return vec;
	}

  	/* 
		Get MetaData - Function(Procedure) List
	*/
	public Vector fnGetFunctionInfoList()throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}

		Vector vec = new Vector();
        
		try {
			DatabaseMetaData mdDBMetaData = m_DataConncection.getMetaData();
			// All-null arguments list every procedure the driver reports across all schemas;
			// columns 2 and 3 are PROCEDURE_SCHEM and PROCEDURE_NAME.
			ResultSet rs = mdDBMetaData.getProcedures(null, null, null);
			while (rs.next()) {
				FunctionInfo procd = new FunctionInfo();
                procd.fnSetSchema(rs.getString(2));
				procd.fnSetName(rs.getString(3));
				vec.add(procd);
			}
			rs.close();
		}catch( Exception e ){
			throw new Exception("can't get function info");
		}
		return vec;
	}

  	/* 
		Get MetaData - Parameter List in Function
	*/
	public Vector fnGetParameterInfoListInFunction(String schema, String functionName)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if ((functionName == null) || (functionName.length() == 0)){
			// null functionName
			throw new Exception("function name is empty");
		}

		Vector vec = new Vector();

		try {
			DatabaseMetaData mdDBMetaData = m_DataConncection.getMetaData();
			// Returns one row per parameter or result column of the named procedure; a null schema
			// does not narrow the search, so same-named procedures in several schemas all
			// contribute rows.
			ResultSet rs = mdDBMetaData.getProcedureColumns(null, schema, functionName, null);
			while (rs.next()) {
				ParameterInfo pi = new ParameterInfo();
				pi.fnSetName(rs.getString(4));		// COLUMN_NAME
				// Column 5 is COLUMN_TYPE, the parameter's direction code, which the switch maps
				// to a text label.
				int intTypeValue = rs.getInt(5);
				switch(intTypeValue)
				{
					case DatabaseMetaData.procedureColumnUnknown:
						pi.fnSetParameterType("Unknown");
						break;	
					case DatabaseMetaData.procedureColumnIn:
						pi.fnSetParameterType("In");
						break;	
					case DatabaseMetaData.procedureColumnInOut:
						pi.fnSetParameterType("InOut");
						break;	
					case DatabaseMetaData.procedureColumnResult:
						pi.fnSetParameterType("Result");
						break;	
					case DatabaseMetaData.procedureColumnOut:
						pi.fnSetParameterType("Out");
						break;	
					case DatabaseMetaData.procedureColumnReturn:
						pi.fnSetParameterType("Return");
						break;	
					// An unrecognised code leaves the label as the empty string set by the
					// ParameterInfo constructor.
					default:
						break;	
				}
				pi.fnSetType(rs.getString(7));		// TYPE_NAME
				pi.fnSetSize(rs.getString(9));		// COLUMN_SIZE
				vec.add(pi);
			}
			rs.close();
		}catch( Exception e ){ 
			throw new Exception("can't get function parameter info");
		}
		return vec;
	}

  	/* 
		Open RecordSet by SQL
	*/
	public void fnOpenRecordSetBySQL(String sql)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		// Only one record set may be open at a time; fnCloseRecordSet must run first.
		if (m_DataRS != null){
			// already exist ResultSet
			throw new Exception("already opened recordset");
		}
		if ((sql == null) || (sql.length() == 0)){
			// null argument
			throw new Exception("sql is empty");
		}

		try {
			// The statement is kept in the field so fnCloseStatement or fnCloseDataConnection can
			// release it after the rows are read.
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sql);
			m_DataRS =  m_DataPreParedStmt.executeQuery();
		}catch( Exception e ){
			throw new Exception("can't open recordset by SQL");
		}
	}
    
  	/* 
		Open RecordSet by SQL with bound parameters
	*/
	public void fnOpenRecordSetBySQL(String sql, NamedValueTypeList NVTList)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if (m_DataRS != null){
			// already exist ResultSet
			throw new Exception("already opened recordset");
		}
		if ((sql == null) || (sql.length() == 0)){
			// null argument
			throw new Exception("sql is empty");
		}

		try {
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sql);
            int i=1;
			// Entries are bound in list order to placeholders 1 to count: with two entries, entry
			// 0 fills the first ? and entry 1 the second. A null list throws inside the try and is
			// reported as the generic open failure.
			int count = NVTList.fnGetSize();
			
			if(count >0){
				NamedValueType tempNVType;
				for (i = 1 ; i < count+1 ; i++){
					tempNVType = NVTList.fnGetNamedValueType(i-1);
					String strValue = tempNVType.fnGetValue();
					// Every entry is bound with setString whatever type it names, leaving any
					// conversion to the database.
					if(tempNVType.fnGetType().equalsIgnoreCase("STRING"))
					{
						m_DataPreParedStmt.setString(i, strValue);
					}
					else
					{
						m_DataPreParedStmt.setString(i, strValue);
					}
				}
			}
			m_DataRS =  m_DataPreParedStmt.executeQuery();
		}catch( Exception e ){
			throw new Exception("can't open recordset by SQL");
		}
	}
    
  	/* 
		Open RecordSet by Function

		strFunc : User defined DB Function Name for Discover
		NVList :  parameters (the last one is the cursor out parameter)
	*/
	public void fnOpenRecordSetByFunction(String strFunc, NamedValueList NVList, String strFuncSelKey)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if (m_DataRS != null){
			// already exist ResultSet
			throw new Exception("already opened recordset");
		}
		if ((strFunc == null) || (strFunc.length() == 0)){
			// null function name
			throw new Exception("function name is empty");
		}
		CallableStatement stmt = null;
		int nCount=0;
		try {
			// Builds one ? per list entry; the last slot becomes the cursor out parameter, so the
			// last entry's value is never bound. With three entries the call is {call f(?,?,?)},
			// entries 0 and 1 fill slots 1 and 2, and slot 3 is registered as out.
			String strCallFunction = fnMakeCallStatement(strFunc, NVList.fnGetSize());
			stmt = m_DataConncection.prepareCall(strCallFunction);	
			// Stored before execution so the statement can still be closed through
			// fnCloseStatement if execution fails.
			m_DataPreParedStmt = stmt;
			nCount = NVList.fnGetSize();
			// With an empty list nothing is registered, and the later getObject(0) fails and is
			// reported as can't get function result.
			if(nCount>0){
				for (int i = 1 ; i < nCount ; i++){
					String strValue = NVList.fnGetNamedValue(i-1).fnGetValue();
					stmt.setString(i, strValue);
				}
				// -10 : cursor type
				stmt.registerOutParameter(nCount, -10);
			}
			stmt.execute();
		}catch( Exception e ){
			throw new Exception("can't open recordset by function(" + strFunc + ")");
		}

		// get RS using select key
		int nSelKey = 1;
		// The select key picks which result to use. A non-number, including null, counts as 1, and
		// key 3 calls getMoreResults twice; any false or error stops with a key error.
		try{
			nSelKey = Integer.parseInt(strFuncSelKey);
 		}catch(NumberFormatException e){
			nSelKey = 1;
		}
		if (nSelKey >=2){
			for (int i=2; i<=nSelKey; i++){
				try{
					boolean bSuccess = stmt.getMoreResults();
					if (bSuccess == false) {
						throw new Exception("can't find function result by key(" + strFuncSelKey + ")");
					}
				}catch( Exception e ){
					throw new Exception("can't find function result by key(" + strFuncSelKey + ")");
				}
			}
		}

		try {
			// The cursor is read from the last parameter slot and cast to a ResultSet; a null
			// cursor or a failed cast is reported with the same fixed message.
			m_DataRS = (ResultSet)stmt.getObject(nCount);
			if (m_DataRS == null){
				throw new Exception("function result is null");
			}
		}catch( Exception e ){
			throw new Exception("can't get function result");
		}

	}
	
  	/*
		Open RecordSet by Function

		strFunc : User defined DB Function Name for Discover
		NVTList :  typed parameters (the last one is the cursor out parameter)
	*/
	public void fnOpenRecordSetByFunction(String strFunc, NamedValueTypeList NVTList, String strFuncSelKey)throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if (m_DataRS != null){
			// already exist ResultSet
			throw new Exception("already opened recordset");
		}
		if ((strFunc == null) || (strFunc.length() == 0)){
			// null function name
			throw new Exception("function name is empty");
		}
		CallableStatement stmt = null;
		int nCount=0;
		try {
			// Same flow as the NamedValueList overload: one ? per entry, every entry but the last
			// bound as a string, and the last slot registered as the cursor out parameter.
			String strCallFunction = fnMakeCallStatement(strFunc, NVTList.fnGetSize());
			stmt = m_DataConncection.prepareCall(strCallFunction);	
			m_DataPreParedStmt = stmt;
			nCount = NVTList.fnGetSize();
			if(nCount>0){
				NamedValueType tempNVType;
				for (int i = 1 ; i < nCount ; i++){
					tempNVType = NVTList.fnGetNamedValueType(i-1);
					String strValue = tempNVType.fnGetValue();
					if(tempNVType.fnGetType().equalsIgnoreCase("STRING"))
					{
						stmt.setString(i, strValue);
					}
					else
					{
						stmt.setString(i, strValue);
					}
				}
				// -10 : cursor type
				stmt.registerOutParameter(nCount, -10);
			}
			stmt.execute();
		}catch( Exception e ){
			throw new Exception("can't open recordset by function(" + strFunc + ")");
		}

		// get RS using select key
		int nSelKey = 1;
		try{
			nSelKey = Integer.parseInt(strFuncSelKey);
 		}catch(NumberFormatException e){
			nSelKey = 1;
		}
		if (nSelKey >=2){
			for (int i=2; i<=nSelKey; i++){
				try{
					boolean bSuccess = stmt.getMoreResults();
					if (bSuccess == false) {
						throw new Exception("can't find function result by key(" + strFuncSelKey + ")");
					}
				}catch( Exception e ){
					throw new Exception("can't find function result by key(" + strFuncSelKey + ")");
				}
			}
		}

		try {
			m_DataRS = (ResultSet)stmt.getObject(nCount);
			if (m_DataRS == null){
				throw new Exception("function result is null");
			}
		}catch( Exception e ){
			throw new Exception("can't get function result");
		}

	}

  	/* 
		Get MetaData - Field List in RecordSet
	*/
	public Vector fnGetRecordSetFieldInfoList()throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if (m_DataRS == null){
			// not opened recordset
			throw new Exception("not open recordset");
		}
		
		Vector vec = new Vector();

		try {

				// Column indexes run from 1 to count over the open result set's metadata; a result
				// with no columns yields an empty vector.
				int count = m_DataRS.getMetaData().getColumnCount();
				if (count > 0) {
					for(int i=1;i<=count;i++) {
						FieldInfo fi = new FieldInfo();
						fi.fnSetName(m_DataRS.getMetaData().getColumnName(i));
						fi.fnSetType(m_DataRS.getMetaData().getColumnTypeName(i));
						// BLOB columns, matched case-insensitively, get an empty size; others get
						// their precision as text, so a column reporting precision 20 gives "20".
						if((m_DataRS.getMetaData().getColumnTypeName(i)).toUpperCase().equals("BLOB"))
						{
							fi.fnSetSize( "");
						}
						else
						{
							fi.fnSetSize( Integer.toString(m_DataRS.getMetaData().getPrecision(i)));
						}
						vec.add(fi);
					}
				}
		}catch( Exception e ){
			throw new Exception("can't get field info");
		}
		return vec;
	}

  	/* 
		Close RecordSet
	*/
	public void fnCloseRecordSet()throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		// Fails when no record set is open, so callers that may not have one should check first,
		// as fnCloseDataConnection does.
		if (m_DataRS == null){
			// not opened recordset
			throw new Exception("no opened recordset");
		}

		try {
			// The field is cleared only when close succeeds; after a failed close the record set
			// still counts as open.
			m_DataRS.close();
			m_DataRS = null;

		}catch( Exception e ){
			throw new Exception("can't close recordset");
		}

		m_DataRS = null;
	}

  	/* 
		Close Statement
	*/
	public void fnCloseStatement()throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		// Needs a statement created by one of the open methods; the connection itself stays open.
		if (m_DataPreParedStmt == null){
			// no created statement
			throw new Exception("no created statement");
		}

		try {
			m_DataPreParedStmt.close();
			m_DataPreParedStmt = null;

		}catch( Exception e ){
			throw new Exception("can't close recordset");
		}

		m_DataPreParedStmt = null;
	}

  	/* 
		Get Next Row Data List in RecordSet
	*/
	public Vector fnGetNextRowDataList()throws Exception{

 		if (m_DataConncection == null){
			// not opened connection
			throw new Exception("not connected DB");
		}
		if (m_DataRS == null){
			// not opened recordset
			throw new Exception("not open recordset");
		}

		// Advances the cursor one row. Null is returned once the rows run out, so callers loop
		// until null; the current row is turned into a Vector by DBUtil.
		if (m_DataRS.next()){
			return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
		}
		return null;
	}

	/* 
		Make Call Statement
	*/
	public String fnMakeCallStatement(String strFunc, int nParamCount){

		String strSQL = "";
		strSQL += "{call ";
		strSQL += strFunc; 	// function name

		// Builds JDBC call escape syntax with nParamCount placeholders: 0 gives {call f}, 1 gives
		// {call f(?)} and 3 gives {call f(?,?,?)}. The function name is inserted as given.
		if (nParamCount > 0){
			strSQL += "(";
			if (nParamCount >= 2){
				// Writes nParamCount-1 placeholders, each with a trailing comma, before the final
				// ?).
				for (int i=0;i<nParamCount-1;i++){
					strSQL += "?,";
				}
			}
			strSQL += "?)";
		}
		
		strSQL += "}";

		return strSQL;
	}

}
