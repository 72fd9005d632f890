/*
 * Implements the IDataAccessable contract over JDBC against a MySQL database, holding one
 * connection, one statement and one open recordset per instance. A connection comes either from a
 * JNDI pool lookup through DBUtil or directly from DriverManager. Catalog methods read
 * DatabaseMetaData into Vectors of TableInfo, FieldInfo, FunctionInfo or ParameterInfo. A caller
 * opens a connection, opens a recordset from SQL or a stored procedure call, pulls rows with
 * fnGetNextRowDataList until it returns null, then closes the recordset or the whole connection.
 * Opening a second recordset while one is open throws, and JDBC failures are rethrown as a plain
 * Exception carrying a short message.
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

public class DataAccessorForMySQLServer implements IDataAccessable
{
  /**
   * The single connection; null means not connected, and most methods throw "not connected DB" in
   * that case.
   */
  private Connection m_DataConncection;
  /**
   * The current recordset; while it is non-null, every open method refuses to open another.
   */
  private ResultSet m_DataRS;
  /**
   * The statement behind the current recordset; for procedure calls it holds the
   * CallableStatement, so the close methods release it too.
   */
  private PreparedStatement m_DataPreParedStmt = null;
  private HttpServletRequest req;
  private HttpServletResponse res;
  private ServletContext app;
  private HttpSession ses;

  /**
   * Starts disconnected; the statement field is already null from its initializer.
   */
  public DataAccessorForMySQLServer()
  {
    m_DataConncection = null;
    m_DataRS = null;
  }

  /**
   * Keeps the servlet objects on the instance, then connects through the one-argument overload.
   */
  public void fnOpenDataConnection(NamedValueList Params, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception
  {
    this.res = res;
    this.req = req;
    this.app = app;
    this.ses = ses;

    fnOpenDataConnection(Params);
  }

  public void fnOpenDataConnection(NamedValueList Params) throws Exception
  {
    // Uses the JNDI connection pool when "JNDI" is given, otherwise connects directly over JDBC.

    if(m_DataConncection != null)
      throw new Exception("already connected DB");

    String strJndi = Params.fnGetValueByName("JNDI");

    // A missing or empty "JNDI" value selects the direct JDBC path.
    if(strJndi == null || strJndi.length() == 0)
    {
      String strVersion = Params.fnGetValueByName("Version");
      String strServerName = Params.fnGetValueByName("ServerName");
      String strPortNumber = Params.fnGetValueByName("PortNumber");
      String strDBName = Params.fnGetValueByName("DBName");
      String strUserID = Params.fnGetValueByName("UserName");
      String strPassword = Params.fnGetValueByName("Password");

      // All six keys must be present, but empty strings pass this check.
      if(strVersion == null || strServerName == null || strPortNumber == null || strDBName == null || strUserID == null || strPassword == null)
        throw new Exception("connection parameter is null");

      // load JDBC driver
      try
      {
        // Loading the driver class registers it with DriverManager before getConnection is called.
        Class.forName("com.mysql.jdbc.Driver");
      }
      catch(Exception ex)
      {
        throw new Exception("can't load SQL-Server Driver");
      }

      String strConnection = "";


     strConnection = "jdbc:mysql://" + strServerName + ":" + strPortNumber + "/" + strDBName;


      try
      {
        m_DataConncection = DriverManager.getConnection(strConnection, strUserID, strPassword);
      }
      catch(Exception ex)
      {
        // Leaving the field null keeps the instance in the not-connected state, so a later open
        // can be tried again.
        m_DataConncection = null;
        throw new Exception("can't connect DB");
      }

      if(m_DataConncection == null)
        throw new  Exception("can't connect DB");
    }
    else
    {
      // The pooled connection goes into the same field, so every other method treats both paths
      // alike.
      m_DataConncection = DBUtil.fnLookupConnectionFromConnectionPool(strJndi);
    }
  }


  public void fnCloseDataConnection() throws Exception
  {
    // Closes any open recordset and statement, then the connection.

    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    try
    {
      // The recordset and statement are closed first because their close helpers throw unless the
      // connection field is still set.
      if(m_DataRS != null)
        fnCloseRecordSet();

      if (m_DataPreParedStmt != null)
        fnCloseStatement();

      m_DataConncection.close();
      m_DataConncection = null;
    }
    catch(Exception e)
    {
      // If any close step fails, the connection field stays set and the instance still counts as
      // connected.
      throw new Exception("can't close DB connection");
    }
  }

  public Vector fnGetTableInfoList(NamedValueList Params) throws Exception
  {
    // Returns a Vector of TableInfo for the tables of the connected user's schema.

    if(m_DataConncection == null)
      throw new Exception("not connected DB");

   Vector vTemp = new Vector();

    try
    {
      DatabaseMetaData dbmd =  m_DataConncection.getMetaData() ;
      // Narrows to the schema named by the connection's user name, with "%" matching every table
      // name and only the "TABLE" type.
      ResultSet rs = dbmd.getTables(null, dbmd.getUserName(), "%", new String[]{"TABLE"});

      while(rs.next())
      {
         TableInfo dbTmTableInfo = new TableInfo();
         dbTmTableInfo.fnSetSchema(rs.getString(2));                  //  (TABLE_schema)
         dbTmTableInfo.fnSetName(rs.getString(3));                  //  (TABLE_name)
         dbTmTableInfo.fnSetType(rs.getString(4));                  //  (TABLE_type)
         vTemp.add(dbTmTableInfo);
      }
      rs.close();

      return vTemp;
    }
    catch(Exception e)
    {
       throw new Exception("can't get table info");
    }

  }

  public Vector fnGetFieldInfoListInTable(String Schema, String TableName) throws Exception
  {
    // Returns a Vector of FieldInfo for the columns of the given table.

    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(TableName ==null || TableName.length() == 0)
      throw new Exception("table name is empty");

    Vector            vTemp = new Vector();

    try
    {
      DatabaseMetaData  dbmd  = m_DataConncection.getMetaData() ;
      // A null Schema means the schema is not used to narrow the search, so same-named tables in
      // several schemas all contribute columns.
      ResultSet         rs    = dbmd.getColumns(null, Schema, TableName, null) ;

      while(rs.next())
      {
         FieldInfo dbTmFieldInfo = new FieldInfo();
         dbTmFieldInfo.fnSetName(rs.getString(4));      //  (COLUMN_name)
         dbTmFieldInfo.fnSetType(rs.getString(6));      //  (Type)
         dbTmFieldInfo.fnSetSize(rs.getString(7));      //  (SiZE)
         vTemp.add(dbTmFieldInfo);
      }
      rs.close();

      return vTemp;
    }
    catch(Exception e)
    {
       throw new Exception("can't get field info");
    }
  }

  public Vector fnGetFunctionInfoList() throws Exception
  {
    // Returns a Vector of FunctionInfo for the stored procedures.

    if(m_DataConncection == null)
      throw new Exception("not connected DB");

     Vector            vTemp = new Vector();

      try
      {
        DatabaseMetaData dbmd = m_DataConncection.getMetaData();
        // Null catalog and schema mean no narrowing, so procedures from every schema the driver
        // reports are listed.
        ResultSet rs = dbmd.getProcedures(null, null, null);
        while(rs.next())
         {
           FunctionInfo dbTmFunctionInfo = new FunctionInfo();
           dbTmFunctionInfo.fnSetSchema(rs.getString(2));      //  (PROCEDURE_schema)
           dbTmFunctionInfo.fnSetName(rs.getString(3));      //  (PROCEDURE_name)
           vTemp.add(dbTmFunctionInfo);
         }
        rs.close();

        return vTemp;
      }
      catch(Exception e)
      {
         throw new Exception("can't get function info");
      }
  }

  public Vector fnGetParameterInfoListInFunction(String Schema, String FunctionName) throws Exception
  {
    // Returns a Vector of ParameterInfo for the parameters of the given procedure.

    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(FunctionName ==null || FunctionName.length() == 0)
      throw new Exception("function name is empty");

    Vector            vTemp = new Vector();

     try
     {
        DatabaseMetaData   dbmd  = m_DataConncection.getMetaData() ;
        // In this result set column 4 is the parameter name, 5 its kind code, 7 the type name and
        // 9 the length.
        ResultSet          rs    = dbmd.getProcedureColumns(null,Schema,FunctionName,null) ;

         while(rs.next())
         {
            ParameterInfo dbTmParaInfo = new ParameterInfo();
            dbTmParaInfo.fnSetName(rs.getString(4));                  //  (COLUMN_name)
            // A kind code outside the six handled constants leaves the parameter type unset.
            switch(rs.getInt(5))                                      //  (COLUMN_type)
            {
               case DatabaseMetaData.procedureColumnUnknown:
                    dbTmParaInfo.fnSetParameterType("Unknown");
                    break;

               case DatabaseMetaData.procedureColumnIn:
                    dbTmParaInfo.fnSetParameterType("In");
                    break;

               case DatabaseMetaData.procedureColumnInOut:
                    dbTmParaInfo.fnSetParameterType("InOut");
                    break;

               case DatabaseMetaData.procedureColumnResult:
                    dbTmParaInfo.fnSetParameterType("Result");
                    break;

               case DatabaseMetaData.procedureColumnOut:
                    dbTmParaInfo.fnSetParameterType("Out");
                    break;

               case DatabaseMetaData.procedureColumnReturn:
                    dbTmParaInfo.fnSetParameterType("Return");
                    break;
            }
            dbTmParaInfo.fnSetType(rs.getString(7));         //  (Type)
            dbTmParaInfo.fnSetSize(rs.getString(9));         //  (LENGTH)
            vTemp.add(dbTmParaInfo);
         }
                 rs.close();
                 return vTemp;
     }
     catch(Exception e)
     {
        throw new Exception("can't get function parameter info");
     }
  }

  public void fnOpenRecordSetBySQL(String SQL) throws Exception
  {
    // Prepares and executes the SQL and keeps the resulting recordset open.

    if(m_DataConncection == null) throw new Exception("not connected DB");
    if(m_DataRS != null)              throw new Exception("already opened recordset");
    if(SQL == null || SQL.length() == 0) throw new Exception("sql is empty");

    try
    {
        // No recordset is open at this point, so any leftover statement is closed before being
        // replaced.
        if(m_DataPreParedStmt != null) m_DataPreParedStmt.close();
        m_DataPreParedStmt = m_DataConncection.prepareStatement(SQL);
        // executeQuery needs a statement that returns rows; an update or DDL statement makes it
        // throw, reported as "can't open recordset by SQL".
        m_DataRS = m_DataPreParedStmt.executeQuery();
    }

    catch(Exception e)
    {
      throw new Exception("can't open recordset by SQL");
    }
  }


   public void fnOpenRecordSetBySQL(String SQL, NamedValueTypeList Params) throws Exception
   {
    // Same as above, binding Params in order to the statement's placeholders.
  if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(m_DataRS != null)
      throw new Exception("already opened recordset");

    if(SQL == null || SQL.length() == 0)
      throw new Exception("sql is empty");

    try
    {
      if(m_DataPreParedStmt != null) m_DataPreParedStmt.close();
      m_DataPreParedStmt = m_DataConncection.prepareStatement(SQL);

      // Params must not be null; an empty list binds nothing and the SQL must then have no
      // placeholders.
      int nCnt = Params.fnGetSize();
      if( nCnt > 0)
      {
          NamedValueType dbParam;
          String         strTmValue;

          // JDBC placeholders are 1-based while the list is 0-based, so three params bind idx 1,
          // 2, 3 from entries 0, 1, 2.
          for (int idx = 1; idx < nCnt+1; idx++)
          {
             dbParam   = Params.fnGetNamedValueType(idx-1);
             strTmValue= dbParam.fnGetValue();

             // Every value is bound with setString whatever its declared type, so conversion to
             // the column type is left to the driver and server.
             if(dbParam.fnGetType().equalsIgnoreCase("STRING")){
                m_DataPreParedStmt.setString (idx, strTmValue);
             }
             else{
                m_DataPreParedStmt.setString (idx, strTmValue);
             }
          }
      }

      m_DataRS = m_DataPreParedStmt.executeQuery();
    }
    catch(Exception e)
    {
      throw new Exception("can't open recordset by SQL");
    }
  }

  public void fnOpenRecordSetByFunction(String FunctionName, NamedValueList Params, String Key) throws Exception
  {
    // Calls the procedure as "{call name(?,...)}" with Params bound in order,
    // then opens the Key-th (1-based) result set of the call.
    if(m_DataConncection == null)   throw new Exception("not connected DB");
    if(m_DataRS != null)            throw new Exception("already opened recordset");
    if(FunctionName==null || FunctionName.length()==0) throw new Exception("function name is empty");

    CallableStatement ctmpCallable = null;

    try
    {
        // The placeholder count comes from the Params size so the call text matches the bindings;
        // for "getOrders" with two params this prepares "{call getOrders(?,?)}".
        ctmpCallable = m_DataConncection.prepareCall(this.fnMakeCallStatement(FunctionName , Params.fnGetSize()));
        // Stored before binding, so if binding or execution fails the statement is still reachable
        // by fnCloseStatement.
        m_DataPreParedStmt = ctmpCallable;

        int nCnt = Params.fnGetSize();
        if( nCnt > 0)
        {
            String        strTmValue;

            for (int idx=1; idx<=nCnt;idx++)
            {
               strTmValue    = Params.fnGetNamedValue(idx-1).fnGetValue();

               ctmpCallable.setString(idx, strTmValue);
            }
        }

        // execute is used instead of executeQuery because a call can yield several results;
        // afterwards the first result is current.
        ctmpCallable.execute();

    }
    catch(Exception exSub)
    {
      throw new Exception("can't open recordset by function(" + FunctionName + ")");
    }

    int iSeq = 1;

    // a non-numeric Key selects the first result set
    try
    {
        // A null Key also throws NumberFormatException, so null, non-numeric, zero and negative
        // keys all end at the first result.
        iSeq = Integer.parseInt(Key);
    }
    catch(NumberFormatException e)
    {
        iSeq = 1;
    }

    try
    {
        // For Key "3" the loop runs with iTmCount 2 and 3, calling getMoreResults twice to land on
        // the third result; a false return means no further result set and raises the key error.
        int iTmCount = 2;
        if( iSeq > 1)
        {
          while(iTmCount <= iSeq)
          {
              if( ctmpCallable.getMoreResults() == false )
              {
                throw new Exception("can't find function result by key(" + Key + ")");
              }
              iTmCount++;
          }
        }
    }
    catch(Exception e2)
    {
        throw new Exception("can't find function result by key(" + Key + ")");
    }

    try
    {
        // getResultSet returns null when the current result is an update count rather than rows.
        m_DataRS = ctmpCallable.getResultSet();
        if( m_DataRS == null) { throw new Exception("function result is null"); }
    }
    catch(Exception e)
    {
      throw new Exception("can't get function result");
    }

  }

  public void fnOpenRecordSetByFunction(String FunctionName, NamedValueTypeList Params, String Key) throws Exception{

    // Calls the procedure as "{call name(?,...)}" with Params bound in order,
    // then opens the Key-th (1-based) result set of the call.
    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(m_DataRS != null)
      throw new Exception("already opened recordset");

    if(FunctionName == null || FunctionName.length() == 0)
      throw new Exception("function name is empty");

    CallableStatement ctmpCallable = null;

    try
    {
      // Same call text construction as the NamedValueList overload, sized from the typed list.
      ctmpCallable = m_DataConncection.prepareCall(this.fnMakeCallStatement(FunctionName , Params.fnGetSize()));
      m_DataPreParedStmt = ctmpCallable;

      int nCnt = Params.fnGetSize();

      if( nCnt > 0)
      {
        NamedValueType Parameter;

        for (int idx=1; idx<=nCnt;idx++)
        {
            Parameter = Params.fnGetNamedValueType(idx-1);

            // As in the SQL overload, both branches bind the value as a string.
            if(Parameter.fnGetType().equalsIgnoreCase("STRING"))
            {
              ctmpCallable.setString (idx, Parameter.fnGetValue() );
            }
            else
            {
              ctmpCallable.setString (idx, Parameter.fnGetValue() );
            }
        }
      }

      ctmpCallable.execute();
    }
    catch(Exception exSub)
    {
      throw new Exception("can't open recordset by function(" + FunctionName + ")");
    }

    // a non-numeric Key selects the first result set
    int iSeq = 1;

    try
    {
      // As in the other overload, Key picks the result set by its 1-based position in the call's
      // results.
      iSeq = Integer.parseInt(Key);
    }
    catch(NumberFormatException e)
    {
      iSeq = 1;
    }

    try
    {
      int iTmCount = 2;

      // For Key "1" or smaller no advancing happens and the first result set is used.
      if( iSeq > 1)
      {
        while(iTmCount <= iSeq)
        {
          if( ctmpCallable.getMoreResults() == false )
            throw new Exception("can't find function result by key(" + Key + ")");
          iTmCount++;
        }
      }
    }
    catch(Exception e2)
    {
      throw new Exception("can't find function result by key(" + Key + ")");
    }

    try
    {
      m_DataRS = ctmpCallable.getResultSet();

      if( m_DataRS == null)
        throw new Exception("function result is null");
    }
    catch(Exception e)
    {
      throw new Exception("can't get function result");
    }
  }

  public Vector fnGetRecordSetFieldInfoList() throws Exception
  {
    // Returns a Vector of FieldInfo for the columns of the open recordset.
    if(m_DataConncection == null) throw new Exception("not connected DB");
    if(m_DataRS == null)              throw new Exception("not open recordset");

     Vector vTemp = new Vector();

    try
    {
        FieldInfo TmpFieldInfo = null;
        // Metadata column indexes run from 1 to the column count; a count of zero returns an empty
        // Vector.
        int iColumnCnt = m_DataRS.getMetaData().getColumnCount();

        if( iColumnCnt > 0)
        {
            for (int i=1; i<=iColumnCnt;i++)
            {
                TmpFieldInfo = new FieldInfo();
                TmpFieldInfo.fnSetName( m_DataRS.getMetaData().getColumnName(i));
                TmpFieldInfo.fnSetType( m_DataRS.getMetaData().getColumnTypeName(i));
                // The size is the precision written as a decimal string, for example 255 becomes
                // "255".
                TmpFieldInfo.fnSetSize( Integer.toString(m_DataRS.getMetaData().getPrecision(i)));
                vTemp.add(TmpFieldInfo);
            }
      }

      return vTemp;
    }
    catch(Exception e)
    {
       throw new Exception("can't get field info");
    }
  }
	
  /**
   * Requires a connection and an open recordset; if close throws, the field stays set and new
   * recordsets stay blocked.
   */
  public void fnCloseRecordSet() throws Exception
  {
    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(m_DataRS == null)
      throw new Exception("no opened recordset");

    try
    {
      m_DataRS.close();
      m_DataRS = null;
    }
    catch(Exception e)
    {
      throw new Exception("can't close recordset");
    }

    m_DataRS = null;
  }

  /**
   * Requires a connection and a statement; the recordset field is not touched here, so
   * fnCloseDataConnection closes the recordset first.
   */
  public void fnCloseStatement() throws Exception
  {
    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(m_DataPreParedStmt == null)
      throw new Exception("no created statement");

    try
    {
      m_DataPreParedStmt.close();
      m_DataPreParedStmt = null;
    }
    catch(Exception e)
    {
      throw new Exception("can't close recordset");
    }
    m_DataPreParedStmt = null;

  }

  /**
   * Each call advances the cursor one row and converts that row through DBUtil; null marks the
   * end, and the recordset stays open until fnCloseRecordSet.
   */
  public Vector fnGetNextRowDataList() throws Exception
  {
    if(m_DataConncection == null)
      throw new Exception("not connected DB");

    if(m_DataRS == null)
      throw new Exception("not open recordset");

    if(m_DataRS.next())
    {
      return DBUtil.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
    }

    return null;
  }


  /**
   * With ParameterCount 0 or less this gives "{call name}", with 1 "{call name(?)}", and with 3
   * the loop adds "?," twice before the final "?)", giving "{call name(?,?,?)}".
   */
  public String fnMakeCallStatement(String FunctionName, int ParameterCount) {
      // Builds "{call <proc-name>[(?,?, ...)]}"
      String strSql = "";

      strSql = strSql + "{call ";
      strSql = strSql + FunctionName;

      if(ParameterCount > 0){
          strSql = strSql + "(";

          if(ParameterCount >1){
              for(int idx=0; idx<(ParameterCount-1); idx++){
                  strSql = strSql + "?,";
              }
          }
          strSql = strSql + "?)";
      }

      strSql = strSql + "}";

      return strSql;
  }
}
