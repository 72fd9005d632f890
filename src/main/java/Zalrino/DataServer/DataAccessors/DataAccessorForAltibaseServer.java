/*
 * Wraps one JDBC connection and keeps at most one statement and one open result set at a time, so
 * callers work in a fixed order. They open the connection from a JNDI pool name or from server
 * parameters, then either read catalog metadata or open a result set with a SQL query or a
 * stored-procedure call. They then pull rows one by one and close the result set, statement and
 * connection in turn. Each method other than the open and fnMakeCallStatement first checks that a
 * connection exists, and any driver error is replaced by a short fixed-message Exception that
 * drops the original cause.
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

public class DataAccessorForAltibaseServer implements IDataAccessable
{
  /**
   * Shared state for the whole accessor: the connection, the single current result set and the
   * statement that produced it; the open and close methods test these fields for null to decide
   * whether a step is allowed.
   */
  private Connection m_DataConncection = null;
  private ResultSet m_DataRS = null;
  private PreparedStatement m_DataPreParedStmt = null;

  /**
   * Servlet objects are stored only by the five-argument fnOpenDataConnection; the other overload
   * leaves them as they are.
   */
  private HttpServletRequest req = null;
  private HttpServletResponse res = null;
  private ServletContext app = null;
  private HttpSession ses = null;

  public DataAccessorForAltibaseServer()
  {
  }

  /**
   * Records the servlet objects first and then delegates, so they are set even when the connection
   * attempt throws.
   */
  public void fnOpenDataConnection(NamedValueList paramList, HttpServletRequest request, HttpServletResponse response, ServletContext application, HttpSession session) throws Exception
  {
    this.res = response;
    this.req = request;
    this.app = application;
    this.ses = session;
    fnOpenDataConnection(paramList);
  }

  /**
   * A non-empty "JNDI" value wins: the connection comes from that pool and every other parameter
   * is ignored. A missing or empty one falls through to a direct connection, for which all six
   * named values must be present, Version included.
   */
  public void fnOpenDataConnection(NamedValueList paramList) throws Exception
  {
    if (m_DataConncection != null)
    {
      throw new Exception("already connected DB");
    }

    String strPoolName = paramList.fnGetValueByName("JNDI");
    if (strPoolName != null)
    {
      if (strPoolName.length() != 0)
      {
        m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(strPoolName);
        return;
      }
    }

    String strVersion = paramList.fnGetValueByName("Version");
    String strServerName = paramList.fnGetValueByName("ServerName");
    String strPortNumber = paramList.fnGetValueByName("PortNumber");
    String strDBName = paramList.fnGetValueByName("DBName");
    String strUserName = paramList.fnGetValueByName("UserName");
    String strPassword = paramList.fnGetValueByName("Password");

    if ((strVersion == null) || (strServerName == null) || (strPortNumber == null) || (strDBName == null) || (strUserName == null) || (strPassword == null))
    {
      throw new Exception("connection parameter is null");
    }


    try
    {
      // Loading the driver class registers it with DriverManager, which must happen before
      // getConnection can match the URL.
      Class.forName("Altibase.jdbc.driver.AltibaseDriver");
    }
    catch(Exception ex)
    {
      throw new Exception("can't load Altibase Driver");
    }

    StringBuffer DBURL = new StringBuffer();
    // With ServerName "db1", PortNumber "20300" and DBName "sales", this builds the driver scheme
    // followed by "//db1:20300/sales".
    DBURL.append("jdbc:Altibase://").append(strServerName).append(":").append(strPortNumber).append("/").append(strDBName);

    try
    {
      m_DataConncection = DriverManager.getConnection(DBURL.toString(), strUserName, strPassword);
    }
    catch(Exception ex)
    {
      // Resetting to null keeps the accessor in the not-connected state, so a later retry is not
      // refused by the already-connected check.
      m_DataConncection = null;
      throw new Exception("can't connect Altibase DB");
    }

    if (m_DataConncection == null)
    {
      throw new Exception("can't connect Altibase DB");
    }
  }

  /**
   * Closes the result set and then the statement before the connection, using the same helpers
   * callers use. A failure in any step becomes "can't close DB connection", and the connection
   * field then keeps its old value.
   */
  public void fnCloseDataConnection() throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }

    try
    {
      if (m_DataRS != null)
      {
        fnCloseRecordSet();
      }

      if(m_DataPreParedStmt != null)
      {
        fnCloseStatement();
      }

      m_DataConncection.close();
      m_DataConncection = null;
    }
    catch(Exception ex)
    {
      throw new Exception("can't close DB connection");
    }
  }

  /**
   * Lists objects of type TABLE in the schema named after the connection's user name, reading JDBC
   * columns 2, 3 and 4 (schema, name, type). The metadata result set is local and closed here, so
   * it never touches m_DataRS and works while a record set is open.
   */
  public Vector fnGetTableInfoList(NamedValueList paramList) throws Exception
  {
    if(m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }

    Vector TableInfoList = new Vector();

    try
    {
      DatabaseMetaData dbmd = m_DataConncection.getMetaData();

      ResultSet RS = dbmd.getTables(null, dbmd.getUserName(), "%", new String[]{"TABLE"});
      while (RS.next())
      {
        TableInfo TableInfodata = new TableInfo();
        TableInfodata.fnSetSchema(RS.getString(2));
        TableInfodata.fnSetName(RS.getString(3));
        TableInfodata.fnSetType(RS.getString(4));
        TableInfoList.add(TableInfodata);
      }
      RS.close();
    }
    catch(Exception ex)
    {
      throw new Exception("can't get table info");
    }

    return TableInfoList;
  }

  /**
   * Reads column name, type name and column size from JDBC getColumns columns 4, 6 and 7. A null
   * schema is passed to the driver as given, which JDBC defines as not narrowing the search by
   * schema.
   */
  public Vector fnGetFieldInfoListInTable(String strSchemaName, String strTableName) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if ((strTableName == null) || (strTableName.length() == 0))
    {
      throw new Exception("table name is empty");
    }

    Vector FieldInfoList = new Vector();

    try
    {
      DatabaseMetaData dbmd = m_DataConncection.getMetaData();

      ResultSet RS = dbmd.getColumns(null, strSchemaName, strTableName, null);
      while (RS.next())
      {
        FieldInfo Fieldinfodata = new FieldInfo();
        Fieldinfodata.fnSetName(RS.getString(4));
        Fieldinfodata.fnSetType(RS.getString(6));
        Fieldinfodata.fnSetSize(RS.getString(7));
        FieldInfoList.add(Fieldinfodata);
      }
      RS.close();
    }
    catch(Exception ex)
    {
      throw new Exception("can't get field info");
    }

    return FieldInfoList;
  }

  /**
   * Null catalog, schema and name pattern ask the driver for every procedure it reports; columns 2
   * and 3 give schema and name.
   */
  public Vector fnGetFunctionInfoList() throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }

    Vector FunctionInfoList = new Vector();

    try
    {
      DatabaseMetaData dbmd = m_DataConncection.getMetaData();
      ResultSet RS = dbmd.getProcedures(null, null, null);
      while (RS.next())
      {
        FunctionInfo Functioninfodata = new FunctionInfo();
        Functioninfodata.fnSetSchema(RS.getString(2));
        Functioninfodata.fnSetName(RS.getString(3));
        FunctionInfoList.add(Functioninfodata);
      }
      RS.close();
    }
    catch(Exception ex)
    {
      throw new Exception("can't get function info");
    }

    return FunctionInfoList;
  }

  /**
   * Reads JDBC getProcedureColumns columns 4 (name), 5 (parameter kind), 7 (type name) and 9
   * (precision, used as size).
   */
  public Vector fnGetParameterInfoListInFunction(String strSchemaName, String strFunctionName) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if ((strFunctionName == null) || (strFunctionName.length() == 0))
    {
      throw new Exception("function name is empty");
    }

    Vector ParameterInfoList = new Vector();
    try
    {
      DatabaseMetaData dbmd = m_DataConncection.getMetaData();

      ResultSet RS = dbmd.getProcedureColumns(null, strSchemaName, strFunctionName, null);
      while (RS.next())
      {
        ParameterInfo ParamInfo = new ParameterInfo();
        ParamInfo.fnSetName(RS.getString(4));
        // The six DatabaseMetaData constants map to readable labels; any other value leaves the
        // parameter type unset.
        switch(RS.getInt(5))
        {
          case DatabaseMetaData.procedureColumnUnknown:
            ParamInfo.fnSetParameterType("Unknown");
          break;
          case DatabaseMetaData.procedureColumnIn:
            ParamInfo.fnSetParameterType("In");
          break;
          case DatabaseMetaData.procedureColumnInOut:
            ParamInfo.fnSetParameterType("InOut");
          break;
          case DatabaseMetaData.procedureColumnResult:
            ParamInfo.fnSetParameterType("Result");
          break;
          case DatabaseMetaData.procedureColumnOut:
            ParamInfo.fnSetParameterType("Out");
          break;
          case DatabaseMetaData.procedureColumnReturn:
            ParamInfo.fnSetParameterType("Return");
          break;
        }
        ParamInfo.fnSetType(RS.getString(7));
        ParamInfo.fnSetSize(RS.getString(9));
        ParameterInfoList.add(ParamInfo);
      }
      RS.close();
    }
    catch(Exception ex)
    {
      throw new Exception("can't get function parameter info");
    }

    return ParameterInfoList;
  }


  /**
   * The statement is kept in m_DataPreParedStmt so fnCloseStatement or fnCloseDataConnection can
   * release it later.
   */
  public void fnOpenRecordSetBySQL(String strSQL) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS != null)
    {
      throw new Exception("already opened recordset");
    }

    if ((strSQL == null) || (strSQL.length() == 0))
    {
      throw new Exception("sql is empty");
    }

    try
    {
      m_DataPreParedStmt = m_DataConncection.prepareStatement(strSQL);
      m_DataRS = m_DataPreParedStmt.executeQuery();
    }
    catch(Exception ex)
    {
      throw new Exception("can't open recordset by SQL");
    }
  }

  /**
   * Binds list entries in order, entry 0 to placeholder 1, entry 1 to placeholder 2 and so on. A
   * null list fails inside the try and is reported as "can't open recordset by SQL".
   */
  public void fnOpenRecordSetBySQL(String strSQL, NamedValueTypeList paramList) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS != null)
    {
      throw new Exception("already opened recordset");
    }

    if ((strSQL == null) || (strSQL.length() == 0))
    {
      throw new Exception("sql is empty");
    }
    try
    {
      m_DataPreParedStmt = m_DataConncection.prepareStatement(strSQL);

      int intParmCount = paramList.fnGetSize();
      if (intParmCount > 0)
      {
        NamedValueType namedValueTypeParam = null;
        for (int i = 1;i < intParmCount + 1;i++)
        {
          namedValueTypeParam = paramList.fnGetNamedValueType(i - 1);
          String ParamValue = namedValueTypeParam.fnGetValue();
          // Both branches call setString, so each value reaches the driver as a string whatever
          // type the entry names.
          if (namedValueTypeParam.fnGetType().equalsIgnoreCase("STRING"))
          {
            m_DataPreParedStmt.setString(i, ParamValue);
          }
          else
          {
            m_DataPreParedStmt.setString(i, ParamValue);
          }
        }
      }

      m_DataRS = m_DataPreParedStmt.executeQuery();
    }
    catch(Exception ex)
    {
      throw new Exception("can't open recordset by SQL");
    }
  }

  /**
   * The call string gets one placeholder per list entry. The first n-1 entries are bound as
   * strings and the last placeholder is registered as the output that holds the result set, so the
   * last entry's value is never bound. With 3 entries the call is "{call f(?,?,?)}", entries 0 and
   * 1 go to positions 1 and 2, and position 3 is read back.
   */
  public void fnOpenRecordSetByFunction(String strFunctionName, NamedValueList paramList, String strKey) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS != null)
    {
      throw new Exception("already opened recordset");
    }
    if ((strFunctionName == null) || (strFunctionName.length() == 0))
    {
      throw new Exception("function name is empty");
    }

    CallableStatement CStmt = null;
    int intPramCount = 0;
    boolean result = true;
    try
    {
      CStmt = m_DataConncection.prepareCall(fnMakeCallStatement(strFunctionName, paramList.fnGetSize()));
      // Stored at once so the close methods can release the call even if a later step throws.
      m_DataPreParedStmt = CStmt;

      intPramCount = paramList.fnGetSize();
      if(intPramCount > 0)
      {
        for (int i = 1; i < intPramCount; i++)
        {
          CStmt.setString(i, paramList.fnGetNamedValue(i - 1).fnGetValue());
        }

        CStmt.registerOutParameter(intPramCount, -10);
      }

      result = CStmt.execute();
    }
    catch(Exception ex)
    {
      throw new Exception("can't open recordset by function(" + strFunctionName + ")");
    }

    // strKey is a 1-based result number. Non-numeric or null text makes parseInt throw
    // NumberFormatException, which falls back to 1.
    int intKeyNo = 1;
    try
    {
      intKeyNo = Integer.parseInt(strKey);
    }
    catch(NumberFormatException ex)
    {
      intKeyNo = 1;
    }

    // For key 3 the loop runs for i = 2 and 3, calling getMoreResults twice. Each call must return
    // true, otherwise the method throws before reading the output.
    if (intKeyNo >= 2)
    {
      result = false;
      for (int i = 2; i <= intKeyNo; i++)
      {
        try
        {
          result = CStmt.getMoreResults();
          if (!result)
          {
            throw new Exception("can't find function result by key(" + strKey + ")");
          }
        }
        catch(Exception ex)
        {
          throw new Exception("can't find function result by key(" + strKey + ")");
        }
      }

    }

    try
    {
      // Reads the registered output position. With an empty list nothing was registered and
      // position 0 is requested, which fails here as "can't get function result".
      m_DataRS = (ResultSet)CStmt.getObject(intPramCount);
      if (m_DataRS == null)
      {
        throw new Exception("function result is null");
      }
    }
    catch(Exception ex)
    {
      throw new Exception("can't get function result");
    }
  }

  /**
   * Follows the same steps as the NamedValueList overload: n placeholders, the first n-1 entries
   * bound, the last position read as the result. The key handling is also the same.
   */
  public void fnOpenRecordSetByFunction(String strFunctionName, NamedValueTypeList paramList, String strKey) throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS != null)
    {
      throw new Exception("already opened recordset");
    }
    if ((strFunctionName == null) || (strFunctionName.length() == 0))
    {
      throw new Exception("function name is empty");
    }

    CallableStatement CStmt = null;
    int intPramCount = 0;
    boolean result = true;

    try
    {
      CStmt = m_DataConncection.prepareCall(fnMakeCallStatement(strFunctionName, paramList.fnGetSize()));
      m_DataPreParedStmt = CStmt;

      intPramCount = paramList.fnGetSize();
      if(intPramCount > 0)
      {
        NamedValueType NamedValueTypeParam = null;
        for (int i = 1; i < intPramCount; i++)
        {
          NamedValueTypeParam = paramList.fnGetNamedValueType(i - 1);
          // Both branches bind with setString, so the declared type does not change how the value
          // is sent.
          if (NamedValueTypeParam.fnGetType().equalsIgnoreCase("STRING"))
          {
            CStmt.setString(i, NamedValueTypeParam.fnGetValue());
          }
          else
          {
            CStmt.setString(i, NamedValueTypeParam.fnGetValue());
          }
        }

        CStmt.registerOutParameter(intPramCount, -10);
      }

      result = CStmt.execute();
    }
    catch(Exception ex)
    {
      throw new Exception("can't open recordset by function(" + strFunctionName + ")");
    }

    int intKeyNo = 1;
    try
    {
      intKeyNo = Integer.parseInt(strKey);
    }
    catch(NumberFormatException ex)
    {
      intKeyNo = 1;
    }

    if (intKeyNo >= 2)
    {
      result = false;
      for (int i = 2; i <= intKeyNo; i++)
      {
        try
        {
          result = CStmt.getMoreResults();
          if (!result)
          {
            throw new Exception("can't find function result by key(" + strKey + ")");
          }
        }
        catch(Exception ex)
        {
          throw new Exception("can't find function result by key(" + strKey + ")");
        }
      }
    }

    try
    {
      m_DataRS = (ResultSet)CStmt.getObject(intPramCount);
      if (m_DataRS == null)
      {
        throw new Exception("function result is null");
      }
    }
    catch(Exception ex)
    {
      throw new Exception("can't get function result");
    }
  }

  /**
   * Describes the open result set's columns by 1-based index. A BLOB type name, compared in upper
   * case, gets an empty size; every other column gets its precision as text.
   */
  public Vector fnGetRecordSetFieldInfoList() throws Exception
  {
    if(m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS == null)
    {
      throw new Exception("not open recordset");
    }

    Vector FieldInfoList = new Vector();

    try
    {
      int intFieldCount = m_DataRS.getMetaData().getColumnCount();
      if (intFieldCount > 0)
      {
        FieldInfo FieldInfodata = null;

        for (int i = 1; i <= intFieldCount; i++)
        {
          FieldInfodata = new FieldInfo();

          FieldInfodata.fnSetName(m_DataRS.getMetaData().getColumnName(i));
          FieldInfodata.fnSetType(m_DataRS.getMetaData().getColumnTypeName(i));
          if (m_DataRS.getMetaData().getColumnTypeName(i).toUpperCase().equals("BLOB")) {
            FieldInfodata.fnSetSize("");
          }
          else {
            FieldInfodata.fnSetSize(Integer.toString(m_DataRS.getMetaData().getPrecision(i)));
          }
          FieldInfoList.add(FieldInfodata);
        }
      }
    }
    catch(Exception ex)
    {
      throw new Exception("can't get field info");
    }

    return FieldInfoList;
  }

  /**
   * Only the result set is closed; the statement that produced it stays open until
   * fnCloseStatement.
   */
  public void fnCloseRecordSet() throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS == null)
    {
      throw new Exception("no opened recordset");
    }

    try
    {
      m_DataRS.close();
      m_DataRS = null;
    }
    catch(Exception ex)
    {
      throw new Exception("can't close recordset");
    }
    m_DataRS = null;
  }

  /**
   * Closes whichever statement the last open call stored, prepared or callable, and clears the
   * field so a new one can be stored.
   */
  public void fnCloseStatement() throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }

    if (m_DataPreParedStmt == null)
    {
      throw new Exception("no created statement");
    }

    try
    {
      m_DataPreParedStmt.close();
      m_DataPreParedStmt = null;
    }
    catch(Exception ex)
    {
      // A failure here is reported with the same message as a result-set close failure.
      throw new Exception("can't close recordset");
    }
    m_DataPreParedStmt = null;
  }

  /**
   * Advances the cursor one row and converts that row through DBUtil. A null return means the rows
   * are used up; the result set stays open until fnCloseRecordSet.
   */
  public Vector fnGetNextRowDataList() throws Exception
  {
    if (m_DataConncection == null)
    {
      throw new Exception("not connected DB");
    }
    if (m_DataRS == null)
    {
      throw new Exception("not open recordset");
    }

    if (m_DataRS.next()) {
      return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
    }

    return null;
  }

  /**
   * Builds JDBC escape syntax. For ("f", 3) the loop appends "?," twice and then "?)", giving
   * "{call f(?,?,?)}"; for a count of 1 it gives "{call f(?)}"; for 0 or less it gives "{call f}"
   * with no parentheses.
   */
  public String fnMakeCallStatement(String strFunctionName, int intParaCount)
  {
    String Result = "";

    Result = Result + "{call ";

    String strCallStmt = "";
    strCallStmt = strCallStmt + Result + strFunctionName;

    if (intParaCount > 0)
    {
      String strParam = "(";
      if(intParaCount >= 2)
      {
        for (int i = 0; i < intParaCount - 1; i++) {
          strParam = strParam + "?,";
        }
      }
      strParam = strParam + "?)";

      strCallStmt = strCallStmt + strParam;
    }
    strCallStmt = strCallStmt + "}";

    return strCallStmt;
  }
}
