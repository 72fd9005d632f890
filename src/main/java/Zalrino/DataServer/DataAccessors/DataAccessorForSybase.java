/*
 * Implements the data accessor for Sybase over JDBC. It holds one connection, one prepared or
 * callable statement and one open result set, each in a field. Callers open a connection, open a
 * record set by SQL or by stored procedure, read rows with fnGetNextRowDataList until it returns
 * null, then close the record set, the statement and the connection. Each method checks those
 * fields first and throws if the call order is broken, for example opening a second record set
 * before closing the first. Metadata methods read the driver's DatabaseMetaData and return Vectors
 * of TableInfo, FieldInfo, FunctionInfo or ParameterInfo.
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
 * DBMS별 Data Accessor의 구현 클래스 : <P>
 * SYBASE 의 경우<P>
 */

public class DataAccessorForSybase implements IDataAccessable {

	/**
	 * Null means no connection is open; every method tests this before doing any work.
	 */
	private Connection m_DataConncection = null;
	/**
	 * Only one result set can be open at a time; the open methods refuse to run while this is
	 * non-null.
	 */
	private ResultSet m_DataRS = null;
	/**
	 * Holds the statement behind m_DataRS. The procedure methods store their CallableStatement
	 * here too, so fnCloseStatement closes either kind.
	 */
	private PreparedStatement m_DataPreParedStmt = null;
	/**
	 * Set only by the five-argument fnOpenDataConnection.
	 */
	private HttpServletRequest req;
	private HttpServletResponse res;	
	private ServletContext app;
	private HttpSession ses;

	/**
	 * Constructure 객체
	 */  
	public DataAccessorForSybase()
	{	
		m_DataConncection = null;
		m_DataRS = null;
	}	

	/**
	 * 요청 관련 객체들을 저장한 뒤 DB 커넥션을 연다.
	 */
	public void fnOpenDataConnection(NamedValueList param, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception {
		this.res = res;
		this.req = req;
		this.app = app;
		this.ses = ses;

		// The servlet objects are stored before connecting, so they are kept even if the
		// connection then fails.
		fnOpenDataConnection(param);
	}

	/**
	 * JNDI가 지정되어 있으면 Connection Pool에서, 아니면 지정한 DB설정 값을 이용하여 DB 커넥션 객체를 생성한다.
	 */
	public void fnOpenDataConnection(NamedValueList param) throws Exception {
		// Guards against leaking an open connection by overwriting it.
		if ( m_DataConncection != null ) {
			throw new Exception("already connected DB");
		} 

		String JNDI = param.fnGetValueByName("JNDI");
		// A non-empty JNDI name takes priority, and the other connection values are then not read.
		if ( (JNDI != null) && (JNDI.length() != 0) ) {
			m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(JNDI);
		} else {
			String sVersion = param.fnGetValueByName("Version");
			String sServerName = param.fnGetValueByName("ServerName");
			String sPortNumber = param.fnGetValueByName("PortNumber");
			String sDBName = param.fnGetValueByName("DBName");
			String sUserName = param.fnGetValueByName("UserName");
			String sPassword = param.fnGetValueByName("Password");

			// All six values must be present. An empty string passes this check, and Version is
			// checked but not otherwise used.
			if (sVersion == null || sServerName == null || sPortNumber == null || sDBName == null || sUserName == null || sPassword == null)
				throw new Exception("connection parameter is null");
			try {
				//변경가능 부분 (SybDriver define)
				Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
			} catch (Exception e) {
				throw new Exception("can't load Sybase Driver");
			}

			//변경가능 부분 (IP설정 , Port설정)
			String sourceURL = "jdbc:sybase:Tds:" + sServerName + ":" + sPortNumber + "/" + sDBName;

			try {
				m_DataConncection = DriverManager.getConnection(sourceURL,sUserName,sPassword);
			} catch (Exception e) {
				// Keeps the field null so a later open call does not see a half-made connection.
				m_DataConncection = null;
				throw new Exception("can't connect Sybase");
			}

			if (m_DataConncection == null)
				throw new Exception("can't connect Sybase");
		}
	}

	/**
	 * 생성된 DB커넥션을 닫는다.
	 */
	public void fnCloseDataConnection() throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		try {
			// The result set and statement are closed before the connection that owns them. Any
			// failure here is reported as a close failure, and the connection field then stays
			// set.
			if (m_DataRS != null)
				fnCloseRecordSet();

			if (m_DataPreParedStmt != null )
				fnCloseStatement();

			m_DataConncection.close();
			m_DataConncection = null;
		} catch (Exception e) {
			throw new Exception("can't close DB connection");
		}
	}


    /**
	 * 현재 사용자 스키마의 모든 테이블에 대해 스키마명, 테이블명, 타입을 구한다.
	 */
	public Vector fnGetTableInfoList(NamedValueList param) throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		Vector vectorTableInfo  = new Vector();

		try {
			DatabaseMetaData dmd = m_DataConncection.getMetaData();   
        	// Only tables in the schema named by the login user are listed: "%" matches any name,
        	// and only type TABLE is included.
        	ResultSet rs = dmd.getTables(null, dmd.getUserName(), "%", new String[]{"TABLE"});

			while (rs.next()) {
				TableInfo TableResult = new TableInfo();
				// Standard getTables columns: 2 is TABLE_SCHEM, 3 is TABLE_NAME, 4 is TABLE_TYPE.
				TableResult.fnSetSchema(rs.getString(2)); //schema
				TableResult.fnSetName(rs.getString(3)); //table name
				TableResult.fnSetType(rs.getString(4)); //table type
				vectorTableInfo.add(TableResult);
			}

			rs.close();
		} catch (Exception e) {
			throw new Exception("can't get table info");
		}

		return vectorTableInfo;
	}

    /**
	 * 해당 table에 대한 column명, type명, 자릿수(길이)를 구한다.
	 */
	public Vector fnGetFieldInfoListInTable(String sTableSchema, String sTableName) throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

        if ((sTableName == null) || (sTableName.length() == 0))
    		throw new Exception("table name is empty");

		Vector Fields = new Vector();

		try {
            DatabaseMetaData dmd = m_DataConncection.getMetaData();
	        // A null column pattern returns every column. Column 4 is COLUMN_NAME, 6 is TYPE_NAME
	        // and 7 is COLUMN_SIZE.
	        ResultSet rs = dmd.getColumns(null, sTableSchema, sTableName, null);

			while (rs.next()) {
                FieldInfo FieldResult = new FieldInfo();
				FieldResult.fnSetName(rs.getString(4)); //field name
				FieldResult.fnSetType(rs.getString(6)); //typename
				FieldResult.fnSetSize(rs.getString(7)); //Size

				Fields.add(FieldResult);
			}

			rs.close();
		} catch (Exception e) {
			throw new Exception("can't get field info");
		}

		return Fields;
	}

	/**
	 * 모든 PROCEDURE의 스키마명과 이름을 구한다.
	 */
	public Vector fnGetFunctionInfoList() throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		Vector Functions = new Vector();

		try {
          	DatabaseMetaData dmd = m_DataConncection.getMetaData();
	        // With null catalog, schema and name pattern, procedures from every schema the driver
	        // exposes are returned.
	        ResultSet rs = dmd.getProcedures(null, null, null);
			while (rs.next()) {
				FunctionInfo FunctionResult = new FunctionInfo();
				FunctionResult.fnSetSchema(rs.getString(2)); //schema
				FunctionResult.fnSetName(rs.getString(3)); //function name

				Functions.add(FunctionResult);
			}

            rs.close();
		} catch (Exception e) {
			throw new Exception("can't get function info");
		}

		return Functions;
	}

	/**
	 * 해당 프로시저에 대한 파라미터 명세를 구한다.
	 */
	public Vector fnGetParameterInfoListInFunction(String sFcnSchema, String sFunctionName) throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

        if ((sFunctionName == null) || (sFunctionName.length() == 0))
    		throw new Exception("function name is empty");

		Vector Params = new Vector();

		try {
          	DatabaseMetaData dmd = m_DataConncection.getMetaData();
	        ResultSet rs = dmd.getProcedureColumns(null, sFcnSchema, sFunctionName, null);

			while (rs.next()) {
				ParameterInfo ParamResult = new ParameterInfo();
                ParamResult.fnSetName(rs.getString(4)); //field name
                // Column 5 is COLUMN_TYPE. A code not matched below leaves the parameter type
                // unset.
                switch (rs.getInt(5)) {
                    case DatabaseMetaData.procedureColumnUnknown:
						ParamResult.fnSetParameterType("Unknown"); break;
                    case DatabaseMetaData.procedureColumnIn    :
						ParamResult.fnSetParameterType("In");      break;
                    case DatabaseMetaData.procedureColumnInOut :
						ParamResult.fnSetParameterType("InOut");   break;
                    case DatabaseMetaData.procedureColumnOut   :
						ParamResult.fnSetParameterType("Out");     break;
                    case DatabaseMetaData.procedureColumnReturn:
						ParamResult.fnSetParameterType("Return");  break;
                    case DatabaseMetaData.procedureColumnResult:
						ParamResult.fnSetParameterType("Result");  break;
                }
                // Column 7 is TYPE_NAME and column 9 is LENGTH in the getProcedureColumns layout.
                ParamResult.fnSetType(rs.getString(7));   //typename
				ParamResult.fnSetSize(rs.getString(9));   //size

				Params.add(ParamResult);
			}

            rs.close();
		} catch (Exception e) {
			throw new Exception("can't get function parameter info");
		}

		return Params;
	}

	/**
	 * SQL을 실행하여 RecordSet을 연다.
	 */
	public void fnOpenRecordSetBySQL(String sSQL) throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS != null )
			throw new Exception("already opened recordset");

        if ((sSQL == null) || (sSQL.length() == 0))
    		throw new Exception("sql is empty");

		try {
			// The statement stays in the field after the query. fnCloseStatement or
			// fnCloseDataConnection releases it.
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sSQL);
            m_DataRS = m_DataPreParedStmt.executeQuery();
		} catch (Exception e) {
			throw new Exception("can't open recordset by SQL");
		}
	}

	/**
	 * SQL을 파라미터와 함께 prepareStatement로 실행하여 RecordSet을 연다.
	 */
	public void fnOpenRecordSetBySQL(String sSQL, NamedValueTypeList params) throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS != null )
			throw new Exception("already opened recordset");

        if ((sSQL == null) || (sSQL.length() == 0))
    		throw new Exception("sql is empty");

		try {
			m_DataPreParedStmt = m_DataConncection.prepareStatement(sSQL);
			int iParamCnt = params.fnGetSize();

			if (iParamCnt > 0)	{
				// JDBC parameter indexes start at 1 while the list starts at 0, so index iCnt
				// takes list item iCnt - 1.
				for (int iCnt = 1; iCnt < iParamCnt + 1 ; iCnt++) {
					NamedValueType param = params.fnGetNamedValueType(iCnt - 1);
					String sValue = param.fnGetValue();

                    // Both branches call setString, so each value is sent to the driver as a
                    // string whatever its declared type.
                    if (param.fnGetType().equalsIgnoreCase("STRING"))
					    m_DataPreParedStmt.setString(iCnt, sValue);
                    else
					    m_DataPreParedStmt.setString(iCnt, sValue);
				}
			}

            m_DataRS = m_DataPreParedStmt.executeQuery();
		} catch (Exception e) {
			throw new Exception("can't open recordset by SQL");
		}
	}

	/**
	 * 프로시져를 실행하여 RecordSet을 연다.
	 */
	public void fnOpenRecordSetByFunction(String sProcedureName, NamedValueList params, String sRecordSetCountOfFunctionResult) throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS != null )
			throw new Exception("already opened recordset");

		if ((sProcedureName == null) || (sProcedureName.length() == 0))
    		throw new Exception("function name is empty");

		CallableStatement cstmt = null;
		int iParamCnt = 0;

		try {
			// One placeholder is made per list entry, including the last, which becomes the OUT
			// parameter.
			String sStmt = fnMakeCallStatement(sProcedureName, params.fnGetSize());
			cstmt = m_DataConncection.prepareCall(sStmt);
			m_DataPreParedStmt = cstmt;
			iParamCnt = params.fnGetSize();

			if (iParamCnt > 0)	{
				// The loop stops before the last index. With 3 entries, values 0 and 1 are bound
				// to positions 1 and 2, and position 3 is left for the OUT parameter.
				for (int iCnt = 1; iCnt < iParamCnt ; iCnt++) {
					String sValue = params.fnGetNamedValue(iCnt - 1).fnGetValue();

					cstmt.setString(iCnt, sValue);
				}

				// 마지막 파라미터는 결과 RecordSet을 받는 OUT 파라미터
				int retpos = iParamCnt ;
				// The last position is registered as an OUT parameter with type code -10, so the
				// result set comes back through it.
				cstmt.registerOutParameter(retpos, -10);
			}

			cstmt.execute();
		} catch (Exception e) {
			throw new Exception("can't open recordset by function(" + sProcedureName + ")");
		}

		int nCount = 0;
		try  {
			// A missing or non-numeric count falls back to 1, and then no extra results are
			// skipped.
			nCount = Integer.parseInt(sRecordSetCountOfFunctionResult);
		} catch (NumberFormatException e) { nCount = 1; }
		if ( nCount >= 2 ) {
			// For a count of "3", getMoreResults is called twice; if either call reports no
			// further result, the method throws.
			for ( int i = 2 ; i <= nCount ; i++ ) {
					boolean bMoreResult = false;
					try {
						bMoreResult = cstmt.getMoreResults();
					} catch (Exception e) {
						bMoreResult = false;
					}

					if ( ! bMoreResult )
						throw new Exception("can't find function result by key(" + sRecordSetCountOfFunctionResult + ")");

			}
		}
		try {
			// The record set is read from the OUT position, the same index as the parameter count.
			m_DataRS = (ResultSet) cstmt.getObject(iParamCnt);
			if (m_DataRS == null)
				throw new Exception("function result is null");
		} catch (Exception e) {
			throw new Exception("can't get function result");
		}
	}

	/**
	 * 프로시져를 실행하여 RecordSet을 연다.
	 */
	public void fnOpenRecordSetByFunction(String sProcedureName, NamedValueTypeList params, String sRecordSetCountOfFunctionResult) throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS != null )
			throw new Exception("already opened recordset");

		if ((sProcedureName == null) || (sProcedureName.length() == 0))
    		throw new Exception("function name is empty");

		CallableStatement cstmt = null;
		int iParamCnt = 0;

		try {
			String sStmt = fnMakeCallStatement(sProcedureName, params.fnGetSize());
			cstmt = m_DataConncection.prepareCall(sStmt);
			m_DataPreParedStmt = cstmt;
			iParamCnt = params.fnGetSize();

			if (iParamCnt > 0)	{
				// Same binding as the NamedValueList version, but values come from the typed list.
				// Each is still bound as a string, and the last entry is left for the OUT
				// parameter.
				for (int iCnt = 1; iCnt < iParamCnt ; iCnt++) {
					NamedValueType param = params.fnGetNamedValueType(iCnt - 1);
					String sValue = param.fnGetValue();

                    if (param.fnGetType().equalsIgnoreCase("STRING"))
					    cstmt.setString(iCnt, sValue);
                    else
					    cstmt.setString(iCnt, sValue);
				}

				// 마지막 파라미터는 결과 RecordSet을 받는 OUT 파라미터
				int retpos = iParamCnt ;
				cstmt.registerOutParameter(retpos, -10);
			}

			cstmt.execute();
		} catch (Exception e) {
			throw new Exception("can't open recordset by function(" + sProcedureName + ")");
		}

		int nCount = 0;
		try  {
			nCount = Integer.parseInt(sRecordSetCountOfFunctionResult);
		} catch (NumberFormatException e) { nCount = 1; }
		if ( nCount >= 2 ) {
			for ( int i = 2 ; i <= nCount ; i++ ) {
					boolean bMoreResult = false;
					try {
						bMoreResult = cstmt.getMoreResults();
					} catch (Exception e) {
						bMoreResult = false;
					}

					if ( ! bMoreResult )
						throw new Exception("can't find function result by key(" + sRecordSetCountOfFunctionResult + ")");

			}
		}
		try {
			m_DataRS = (ResultSet) cstmt.getObject(iParamCnt);
			if (m_DataRS == null)
				throw new Exception("function result is null");
		} catch (Exception e) {
			throw new Exception("can't get function result");
		}
	}

	/**
	 * RecordSet의 Columns 정보를 반환한다.
	 */
	public Vector fnGetRecordSetFieldInfoList() throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS == null )
			throw new Exception("not open recordset");

        Vector Fields = new Vector();

		try {
            // Metadata columns are 1-based, so the loop runs from 1 to the column count. Size is
            // the column precision turned into a string.
            int nColumnCount = m_DataRS.getMetaData().getColumnCount();
			if (nColumnCount > 0) {

                for (int iCnt = 1; iCnt <= nColumnCount; iCnt ++) {

                    FieldInfo FieldResult = new FieldInfo();
                    FieldResult.fnSetName(m_DataRS.getMetaData().getColumnName(iCnt));
                    FieldResult.fnSetType(m_DataRS.getMetaData().getColumnTypeName(iCnt));
                    FieldResult.fnSetSize(Integer.toString(m_DataRS.getMetaData().getPrecision(iCnt)));
				    Fields.add(FieldResult);
			    }
			}
		} catch (Exception e) {
			throw new Exception("can't get field info");
		}

		return Fields;
	}

	/**
	 * RecordSet을 닫는다.
	 */
	public void fnCloseRecordSet() throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS == null )
			throw new Exception("no opened recordset");

		try {
			// The statement stays open after this; it is closed by fnCloseStatement.
			m_DataRS.close();
			m_DataRS = null;
		} catch (Exception e) {
			throw new Exception("can't close recordset");
		}
		m_DataRS = null;
	}

	/**
	 * 생성한 Statement를 닫는다.
	 */
	public void fnCloseStatement() throws Exception {
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataPreParedStmt == null )
			throw new Exception("no created statement");

		try {
			m_DataPreParedStmt.close();
			m_DataPreParedStmt = null;
		} catch (Exception e) {
			throw new Exception("can't close recordset");
		}
		m_DataPreParedStmt = null;
	}

	/**
	 * Recordset.next 시키면서 조회되는 각 리코드의 데이터를 반환한다.
	 */
	public Vector fnGetNextRowDataList() throws Exception 
	{
		if ( m_DataConncection == null )
			throw new Exception("not connected DB");

		if ( m_DataRS == null )
			throw new Exception("not open recordset");

        // Moves the cursor one row ahead. Null is returned once rows run out, which is the
        // caller's signal to stop.
        if (m_DataRS.next())
			return  DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);

		return null;
	}

	/**
	 * 프로시져 실행시 필요한 "{call 시스템명(?,…,?)}" 형태로 Statement 문자열을 생성한다.
	 */
	public String fnMakeCallStatement(String sSystemName, int nParamCount) {
		// For example, ("proc", 3) gives "{call proc(?,?,?)}", and a count of 0 gives "{call
		// proc}" with no parentheses.
		String sRet = "";

		sRet += "{call ";
		sRet += sSystemName;
		if (nParamCount > 0) {
			sRet += "(";
			for (int i = 0 ; i < nParamCount - 1; i ++)
				sRet += "?,";
			sRet += "?)";
		}
		sRet += "}";

		return sRet;
	}
}
