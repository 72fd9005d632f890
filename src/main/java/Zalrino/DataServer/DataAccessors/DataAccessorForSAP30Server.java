/*
 * Adapts an SAP system, reached through the JCo library, to the row-by-row data access interface.
 * A connection opens either from a named destination or from per-login properties that a provider
 * keeps in memory; that provider is registered once with the JCo environment. A pseudo-SQL string
 * is parsed by DBUtilSAP30.parseSQL2 into a function name, parameters, optional prototypes and a
 * return spec, and the function's import and table parameters are filled before it executes. The
 * chosen output becomes either a JCoTable read one row per call, or one list of export values
 * handed out once. Calls must run open connection, open record set, read field info and rows,
 * close record set, close connection, and each step checks the state the previous one left.
 */
package Zalrino.DataServer.DataAccessors;

import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueTypeList;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DataAccessorForSAP30Server implements IDataAccessable
{
	
	private HttpServletRequest req;
	private HttpServletResponse res;
	private ServletContext app;
	private HttpSession ses;

	
	/**
	 * Non-null means a connection is open: a second open is refused while it is set, and closing
	 * only sets it back to null.
	 */
	private JCoDestination m_DataConncection=null;
	/**
	 * Current table result; in single-row mode (bElementListOrStruct true) it stays null and
	 * vecElementOrStruct holds the data instead.
	 */
	private JCoTable m_DataRS;
	/**
	 * One-based number of the next row to hand out; compared with getNumRows to stop, and reset to
	 * 1 when the record set closes.
	 */
	int currentRow = 1;

	/**
	 * Picks the result mode: false reads rows from m_DataRS, true reads the one stored row;
	 * cleared at the start of each open by SQL, but not on close.
	 */
	boolean bElementListOrStruct = false;
	/**
	 * Values of an export structure or of the export parameter list, in field order; set to null
	 * after the first read so the next read returns null.
	 */
	Vector vecElementOrStruct = null;
	/**
	 * FieldInfo for each entry of vecElementOrStruct, in the same order.
	 */
	Vector vecElementOrStructFieldInfo = null;

    /**
     * Base for generated destination names; client, user, server and system number are appended
     * per login.
     */
    static String DESTINATION_NAME1 = "ABAP_AS_WITHOUT_POOL_ZALRINO";
    
    // destination 설정을 저장하는 파일 이름
    static String DESTINATION_CFG_FILE = DESTINATION_NAME1 + "."
                            + "jcoDestination";
    // 접속 정보로 만든 destination은 파일에 쓰지 않고 이 provider가 메모리에 가지고 있는다
    static MyDestinationDataProvider m_DestinationDataProvider = null;

    /**
     * Answers JCo's destination lookups: names stored by changePropertiesForABAP_AS come from
     * memory, any other name from a properties file named after it.
     */
    static class MyDestinationDataProvider implements DestinationDataProvider {
		
		private DestinationDataEventListener eventListener;
		private HashMap ABAP_AS_properties = new HashMap();	// destination 이름 -> 접속 정보

		
		private String DESTINATION_NAME1 = "ABAP_AS_POOL_KO";
		
		/**
		 * Synchronized because the map is shared with changePropertiesForABAP_AS, which may run
		 * from other requests.
		 */
		public synchronized Properties getDestinationProperties(String destinationName) {
			if(ABAP_AS_properties.get(destinationName)!=null) {
				return (Properties)ABAP_AS_properties.get(destinationName);
			}
			// 그 밖의 destination(Destination 파라메터)은 작업 디렉토리의 <이름>.jcoDestination 파일
			try {
				Properties properties = new Properties();
				// A relative name, so it resolves against the process working directory; a missing
				// or unreadable file ends in the catch below and yields null.
				FileInputStream fis = new FileInputStream(destinationName + ".jcoDestination");
				properties.load(fis);
				fis.close();
				return properties;
			} catch(Exception e) {
				return null;
			}
		}
		/**
		 * JCo hands over its listener once the provider is registered; keeping it lets property
		 * changes be announced.
		 */
		public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
			this.eventListener = eventListener;
		}
		
		public boolean supportsEvents() {
			return true;
		}
		
		
		/**
		 * Null removes the entry. Properties equal to the stored ones change nothing and fire no
		 * event, so reopening with the same login is quiet; new or different properties replace
		 * the entry and tell the listener the destination was updated.
		 */
		synchronized void changePropertiesForABAP_AS(String destinationName, Properties properties) {
			if(properties==null) {
				ABAP_AS_properties.remove(destinationName);
				return;
			}
			if(ABAP_AS_properties.get(destinationName)==null || !ABAP_AS_properties.get(destinationName).equals(properties)) {
				ABAP_AS_properties.put(destinationName, properties);
				if(eventListener!=null) eventListener.updated(destinationName);
			}
		}
		
		
		
	}

	
	public DataAccessorForSAP30Server()
	{
		m_DataConncection = null;
		m_DataRS = null;
	}

	

	

	/**
	 * Keeps the servlet objects, then opens exactly as the one-argument overload does.
	 */
	public void fnOpenDataConnection(NamedValueList connParamList, HttpServletRequest req, HttpServletResponse res, ServletContext app, HttpSession ses) throws Exception
	{
		this.res = res;
		this.req = req; 
		this.app =app;
		this.ses = ses;

		fnOpenDataConnection(connParamList);
	}

	/**
	 * A non-blank Destination wins and is looked up through the provider (memory, then file).
	 * Otherwise Client, Language, HostName, SystemNumber, UserName and Password are all required,
	 * while Group and GatewayHost are optional.
	 */
	public void fnOpenDataConnection(NamedValueList connParamList) throws Exception
	{

		if( m_DataConncection != null )
			throw new Exception("already connected DB");


		String reqClient = connParamList.fnGetValueByName("Client");
		String reqLanguage = connParamList.fnGetValueByName("Language");
		String reqServer = connParamList.fnGetValueByName("HostName");
		String reqSysNum = connParamList.fnGetValueByName("SystemNumber");
		String reqUser = connParamList.fnGetValueByName("UserName");
		String reqPassword = connParamList.fnGetValueByName("Password");
		String reqGroup = connParamList.fnGetValueByName("Group");
		String reqDestination = connParamList.fnGetValueByName("Destination");
		String reqGatewayHost = connParamList.fnGetValueByName("GatewayHost");

		
		
		
		
		// A Destination of only spaces counts as absent and falls through to the property path.
		if( reqDestination != null && !reqDestination.trim().equals("")) 
		{
			m_DataConncection = JCoDestinationManager.getDestination(reqDestination);			
		}
		else 
		{	
			if( reqClient == null || reqLanguage == null || reqServer == null ||
				reqSysNum == null || reqUser == null || reqPassword == null)
			{
				throw new Exception("connection parameter is null");
			}
			try
			{
				// 접속 정보마다 destination을 만든다 (비밀번호를 파일에 쓰지 않는다)
	            {
	            	Properties connectProperties = new Properties();
	            	
	            	connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, reqServer);
	            	connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, reqSysNum);
	            	connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, reqClient);
	            	connectProperties.setProperty(DestinationDataProvider.JCO_USER, reqUser);
	            	connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, reqPassword);
	            	connectProperties.setProperty(DestinationDataProvider.JCO_LANG, reqLanguage);
	            	
	            	if( reqGroup != null)
	            		connectProperties.setProperty(DestinationDataProvider.JCO_GROUP, reqGroup);
	            	if( reqGatewayHost != null)
	            		connectProperties.setProperty(DestinationDataProvider.JCO_GWHOST, reqGatewayHost);
	            	
	            	// The class lock makes registration happen at most once, however many
	            	// accessors open connections at the same time.
	            	synchronized(DataAccessorForSAP30Server.class)
	            	{
	            		if(m_DestinationDataProvider == null)
	            		{
	            			MyDestinationDataProvider provider = new MyDestinationDataProvider();
	            			Environment.registerDestinationDataProvider(provider);
	            			m_DestinationDataProvider = provider;
	            		}
	            	}
	            	// Example: client 100, user U1, server host1, system number 00 give
	            	// ABAP_AS_WITHOUT_POOL_ZALRINO_100_U1@host1_00, so each distinct login has its
	            	// own destination entry.
	            	String destinationName = DESTINATION_NAME1 + "_" + reqClient + "_" + reqUser + "@" + reqServer + "_" + reqSysNum;
	            	m_DestinationDataProvider.changePropertiesForABAP_AS(destinationName, connectProperties);
			        m_DataConncection = JCoDestinationManager.getDestination(destinationName);
	            }
		    }
			catch( Exception e )
			{
				// Any failure while building or resolving the destination is reported as the same
				// generic message; the original cause is not passed on.
				m_DataConncection = null;
				throw new Exception("can't connect DB");
			}
		}
		// Covers the named-destination path, where getDestination might return null without
		// throwing.
		if( m_DataConncection == null)
		{
			throw new Exception("can't connect DB");
		}
	}	

	
	/**
	 * Writes the properties only when the file does not exist yet, so an existing file is never
	 * overwritten; on failure it closes the stream and rethrows unchecked.
	 */
	void createDestinationDataFile(String destinationName, Properties connectProperties) {
        File cfgFile = new File(DESTINATION_CFG_FILE);
        if (!cfgFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cfgFile, false);
                connectProperties.store(fos, " ");
                fos.close();
            }
            catch (Exception e) {
                try { if (fos != null) fos.close(); } catch (Exception e2) {}
                throw new RuntimeException("Unable to create the destination files", e);
            }
        }
    }	
	/**
	 * Clears any open table result first; releasing the connection means nothing more here than
	 * dropping the destination reference.
	 */
	public void fnCloseDataConnection() throws Exception
	{
		if( m_DataConncection == null )
			throw new Exception("not connected DB");

		try
		{
			if( m_DataRS != null)			fnCloseRecordSet();
			m_DataConncection = null;
		}
		catch ( Exception e )
		{
			 throw new Exception("can't close DB connection"); 
		}
	}
	
	// 아래 목록 조회 함수들은 SAP에서는 지원하지 않으므로 빈 목록을 돌려준다
	public Vector fnGetTableInfoList(NamedValueList paramList) throws Exception
	{
		// No catalog lookup is done for SAP; each of these four listing methods returns a new
		// empty Vector.
		Vector tableInfoList = new Vector();
		return tableInfoList;
	}
	public Vector fnGetFieldInfoListInTable(String schema, String tableName) throws Exception
	{
		Vector fieldInfoList = new Vector();
		return fieldInfoList;
	}
	public Vector fnGetFunctionInfoList() throws Exception
	{
		Vector functionInfo = new Vector();
		return functionInfo;
	}
	public Vector fnGetParameterInfoListInFunction(String schema, String functionName) throws Exception
	{
		Vector fieldInfoList = new Vector();

		return fieldInfoList;
	}
	
	/**
	 * Parses the pseudo-SQL, fills the function's inputs, executes it and selects the result
	 * according to the return spec. Every failure, including bad input strings, is rethrown with
	 * the SQL text and the cause's message.
	 */
	public void fnOpenRecordSetBySQL(String sql) throws Exception
	{
		// Reset first so a failed open does not leave the previous single-row mode in force.
		bElementListOrStruct = false;

		if( m_DataConncection == null )
			throw new Exception("not connected DB");
		
		if( m_DataRS != null)
			throw new Exception("already opened recordset");

		if( sql == null || sql.length() == 0)
			throw new Exception("sql is empty");
		
		try
		{
			JCoFunction jcoFunction;
			JCoParameterList importParameter;
			JCoParameterList tableParameter;

			JCoTable jcoTable = null;

			JCoRepository repository = m_DataConncection.getRepository();
			//SAP의 Repository를 가져온다

			@SuppressWarnings("rawtypes")
			HashMap hm = DBUtilSAP30.parseSQL2(sql);

			// Setup the function
			jcoFunction = repository.getFunction((String)hm.get("function"));
			//SAP에서 사용하는 Function을 가져옴

			if(jcoFunction == null)
				throw new Exception("Function not found in SAP.");
				//없으면 에러~
			
			importParameter = jcoFunction.getImportParameterList();
			tableParameter = jcoFunction.getTableParameterList();
			
			//각종 ParameterList를 가져온다.
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List param = (List)hm.get("parameter");
			//prototype이 NULL 아닌다음이라면, table만 key=:parameter 이렇게 줬다고 생각하면 되겠다. 이렇게 만들자 할때는 prototype NULL인 상태에서~
			//그리고 복소수로 field1,field2~~ key=:field1,field2,field3 이런식으로 되었다면, value에 |!|와 |*|로 row와 column이 구분된 queryValue가 주어져야 한다.
			String queryValue;
			//queryValue : key=:parameter 이렇게 주어지지 않으면, sql에 parameter에서 톡톡 잘라서 그냥 set시켜주면 된다.
			List prototype = (List)hm.get("prototype");
			
			// parameter
			if(prototype == null)	// No prototype. Insert input variable to jco's importParameter
			{
				if(param != null)
				{
					for(int i=0; i<param.size(); i++)
					{
						importParameter.setValue(param.get(i).toString(), i);
					}
				}
			}
			else	// Table type의 parameter의 경우에 queryFormat, queryValue가 parameter에 전달됨
			{
				if(param != null)
				{
					String[] parameterPrototype = null;
					String[] parameterFields = null;
					String[] parameterFormat = null;
					String[] tableSplit = null;
					String[] linesplit = null;
					String parameterTypeString = "";
					
					//Fields means Column Names
					
					for(int i=0; i<param.size(); i++)
					{
						// Reset on each pass so a prototype without fields, format or type does
						// not inherit the previous parameter's parts.
						parameterFields = null;
						parameterFormat = null;
						parameterTypeString = "";
						
						// prototype 형식 - 이름:field1,field2:column구분자,row구분자:T|S
						parameterPrototype = prototype.get(i).toString().split(":");
						// Example prototype ITAB:COL1,COL2:|*|,|!|:T gives name ITAB, fields COL1
						// and COL2, column separator |*|, row separator |!| and type T. Since
						// parts split on ':' and separators split on ',', neither character can
						// occur inside them.
						if(parameterPrototype.length > 1)
							parameterFields = parameterPrototype[1].split(",");
						if(parameterPrototype.length > 2)
							parameterFormat = parameterPrototype[2].split(",");
						if(parameterPrototype.length > 3)
							parameterTypeString = parameterPrototype[3];
						
						// With a field list, the value holds rows and columns; a bare name sets
						// one import value directly.
						if(parameterPrototype.length > 1)
						{
							//field 정보가 있다.
							if(!parameterTypeString.equalsIgnoreCase("S"))
								// table에 대한 복소수 parameter를 설정한다고 알려줌
								jcoTable = tableParameter.getTable(parameterPrototype[0]);
							
							
							queryValue = param.get(i).toString();
							
							
							// Defaults used when the prototype has no format part.
							String tableSplitValue = "|*|";
							String rowSplitValue = "|!|";
							if(parameterFormat != null)
							{
								tableSplitValue = parameterFormat[0];
								if(parameterFormat.length > 1)
									rowSplitValue = parameterFormat[1];
							}
							
							// Separators pass through DBUtilSAP30.convertSplitString before being
							// used as String.split patterns.
							String tableSplitExpression = DBUtilSAP30.convertSplitString(tableSplitValue);
							String rowSplitExpression = DBUtilSAP30.convertSplitString(rowSplitValue);


							tableSplit = queryValue.split(rowSplitExpression);
							linesplit = null;
							if(parameterTypeString.equalsIgnoreCase("S"))	// Struct
							{
								// The limit keeps the last column whole: with two fields,
								// A|*|B|*|C splits into A and B|*|C. A structure uses only the
								// first row, and too few columns throw, ending in the outer catch.
								linesplit = tableSplit[0].split(tableSplitExpression, parameterFields.length);						
								for(int j=0; j<parameterFields.length; j++)	// Column Fields in Table
								{
									importParameter.getStructure(parameterPrototype[0]).setValue(parameterFields[j], linesplit[j]);
								}
							}   
							else
							{
								for(int j=0; j<tableSplit.length; j++)	// Row Fields in Table
								{
									linesplit = tableSplit[j].split(tableSplitExpression, parameterFields.length);
						
									// Row j is the row just appended only when the table starts
									// empty; for example, the third value row (j = 2) lands in
									// table row 2.
									jcoTable.appendRow();
									jcoTable.setRow(j);
									
									for(int k=0; k<parameterFields.length; k++)	// Column Fields in Table
									{
										jcoTable.setValue(parameterFields[k], linesplit[k]);
									}
								}	
							}
						}
						else
						{
							// field 정보없다. key = parameter 형태.
							importParameter.setValue(prototype.get(i).toString(), param.get(i).toString());
						}
					}
				}
			}
			
			jcoFunction.execute(m_DataConncection);
			// function 실행
			
			
			@SuppressWarnings("rawtypes")
			List returnList = (List)hm.get("return");
			// return을 받아온다.
			if( returnList != null )
			{
				if( returnList.get(0).toString().equalsIgnoreCase("ALL:EXPORT") )
				{
				}
				else
				{
					try
					{
						// A numeric spec such as 1 selects that table parameter by index; a
						// non-numeric or out-of-range spec throws, and the catch below reads it as
						// a name.
						m_DataRS = jcoFunction.getTableParameterList().getTable(Integer.parseInt(returnList.get(0).toString()));
						// return index가 있고 그것이 숫자형이면 해당 index의 ResultSet을 가져온다.
						// 그렇지 않다면 아래로 bypass~~
					}
					catch ( Exception e)
					{
						String returnListString = returnList.get(0).toString();
						int resultListIndex = 0;
						
						String[] splitedReturnString = returnListString.split(":");
						// A spec without a colon, such as ET_DATA, is taken as a table parameter
						// name.
						if( splitedReturnString.length == 1)
						{
							{
								m_DataRS = jcoFunction.getTableParameterList().getTable(returnListString);
								// 아...이번엔 그냥 들어온게 Table의 이름이네요. resultset에 Table이름을 넣어 return값을 가져옴~
							}
						}
						else
						{
							// With TYPE:NAME, T selects a table by name, S flattens one export
							// structure into a single row, and E turns the whole export parameter
							// list into a single row. Any other type selects nothing.
							if( splitedReturnString[resultListIndex].equalsIgnoreCase("T")) 
							{	// Table임을 알려주고 Table 이름이 나타나 있네요
								m_DataRS = jcoFunction.getTableParameterList().getTable(splitedReturnString[resultListIndex+1]);
								// resultset에 Table정보를 넣습니다
							}
							else if( splitedReturnString[resultListIndex].equalsIgnoreCase("S"))	// single structure
							{	//Structure를 가져와야 하네요.
								bElementListOrStruct = true;
								JCoStructure structure = jcoFunction.getExportParameterList().getStructure(splitedReturnString[resultListIndex+1]);
								
								vecElementOrStruct = new Vector();
								vecElementOrStructFieldInfo = new Vector();
								JCoFieldIterator jcoFieldIterator = structure.getFieldIterator();
								while(jcoFieldIterator.hasNextField())
								{
									JCoField jcoField = jcoFieldIterator.nextField();
									// Each field is stored as a string, while its name, type text
									// and length go into the matching FieldInfo.
									vecElementOrStruct.add(jcoField.getString());

									FieldInfo fieldInfo = new FieldInfo();
									fieldInfo.fnSetName(jcoField.getName());	
									fieldInfo.fnSetType(jcoField.getTypeAsString());
									fieldInfo.fnSetSize(Integer.toString(jcoField.getLength()));
									vecElementOrStructFieldInfo.add(fieldInfo);
								}
							}
							else if( splitedReturnString[resultListIndex].equalsIgnoreCase("E")) // single element
							{	//Element를 가져와야 하네요
								bElementListOrStruct = true;
								JCoParameterList jcoParameterList = jcoFunction.getExportParameterList();

								vecElementOrStruct = new Vector();
								vecElementOrStructFieldInfo = new Vector();
								JCoFieldIterator jcoFieldIterator = jcoParameterList.getFieldIterator();
								while(jcoFieldIterator.hasNextField())
								{
									JCoField jcoField = jcoFieldIterator.nextField();
									vecElementOrStruct.add(jcoField.getString());

									FieldInfo fieldInfo = new FieldInfo();
									fieldInfo.fnSetName(jcoField.getName());	
									fieldInfo.fnSetType(jcoField.getTypeAsString());
									fieldInfo.fnSetSize(Integer.toString(jcoField.getLength()));
									vecElementOrStructFieldInfo.add(fieldInfo);
								}
							}
						}
					}
				}
			}
			else
			{
				// Without a return spec, the first table parameter becomes the result.
				m_DataRS = jcoFunction.getTableParameterList().getTable(0);	
				// return이 NULL일 경우에는 첫 번째 Table Parameter를 return시켜 줍니다.
			}
		}
		catch(Exception e)
		{
			throw new Exception("can't open recordset by sql("+ sql + ")\n"+e.getMessage());
		}
	}

	public void fnOpenRecordSetBySQL(String sql, NamedValueTypeList paramList) throws Exception
	{
	}

	public void fnOpenRecordSetByFunction(String functionName, NamedValueList paramList, String resultKey) throws Exception
	{
	}

	public void fnOpenRecordSetByFunction(String functionName, NamedValueTypeList paramList, String resultKey) throws Exception
	{
	}
						
	/**
	 * Table mode builds one FieldInfo per column from the table metadata; single-row mode returns
	 * the stored vector itself rather than a new one.
	 */
	public Vector fnGetRecordSetFieldInfoList() throws Exception
	{

		if( m_DataConncection == null )
		{
			throw new Exception("not connected DB");
		}
		Vector fieldInfoList = new Vector();

		if( bElementListOrStruct == false )
		{
			if( m_DataRS == null)
			{
				throw new Exception("not open recordset");
			}
			

			try
			{
				int intColumnCount = m_DataRS.getMetaData().getFieldCount();

				if ( intColumnCount > 0 )
				{
					for( int i = 0; i < intColumnCount; i++)
					{
						FieldInfo fieldInfo = new FieldInfo();
						fieldInfo.fnSetName(m_DataRS.getMetaData().getName(i));	
						fieldInfo.fnSetType(m_DataRS.getMetaData().getTypeAsString(i));
						fieldInfo.fnSetSize(Integer.toString(m_DataRS.getMetaData().getLength(i)));
						fieldInfoList.add(fieldInfo);
					}
				}
			}
			catch ( Exception e )
			{
				throw new Exception("can't get field info");
			}
		}

		else if( bElementListOrStruct == true )
		{
			if( vecElementOrStruct == null)
			{
				throw new Exception("not open recordset");
			}
			else if( vecElementOrStructFieldInfo == null)
			{
				throw new Exception("not open struct or element info");
			}
			else
			{	
				fieldInfoList = vecElementOrStructFieldInfo;
			}
		}

		return fieldInfoList;
	}

	/**
	 * In table mode this needs an open table and clears its contents; in single-row mode it only
	 * resets the table reference and the row counter.
	 */
	public void fnCloseRecordSet() throws Exception
	{
		
		if( m_DataConncection == null )
			throw new Exception("not connected DB");

		if( bElementListOrStruct == false)
		{
			if( m_DataRS == null )
			{
				throw new Exception("no opened recordset");
			}
			else 
			{
				try
				{
					m_DataRS.clear();
					m_DataRS = null;
				}
				catch ( Exception e )
				{
					throw new Exception("can't close recordset");
				}		
			}
		}
		m_DataRS = null;
		currentRow = 1;
	}

	public void fnCloseStatement() throws Exception
	{
	}

	/**
	 * Single-row mode returns the stored values once and null afterwards, without checking the
	 * connection. Table mode reads the current row through DBUtilSAP30, then advances, so a
	 * three-row table yields three rows and then null, and an empty table yields null at once.
	 */
	public Vector fnGetNextRowDataList() throws Exception
	{
		Vector rowDataList;

		if( bElementListOrStruct == true)
		{
			rowDataList = vecElementOrStruct;
			vecElementOrStruct = null;

			return rowDataList;
		}
		else if( bElementListOrStruct == false)
		{
			rowDataList = new Vector();

			if( m_DataConncection == null )
				throw new Exception("not connected DB");

			if( m_DataRS == null )
				throw new Exception("not open recordset");		

			int rowCount = m_DataRS.getNumRows();

			if( m_DataRS.getNumRows() > 0 )
			{
				if ( currentRow <= rowCount )
				{
					rowDataList =  DBUtilSAP30.fnGetCurrentRowDataListFromJDBCResultSet(m_DataRS);
					
					m_DataRS.nextRow();
					currentRow++;
				}
				else return null;
			}
			else return null;
		}
		else return null;

		return rowDataList;
	}

	/**
	 * Builds JDBC call escape syntax with one placeholder per parameter: name P with 3 gives {call
	 * P(?,?,?)}, with 1 gives {call P(?)}, and with 0 or less gives {call P}.
	 */
	public String fnMakeCallStatement(String functionName, int numberOfParameter)
	{
		String functionCallStatement = "";

		functionCallStatement += "{call ";
		functionCallStatement += functionName;

		if( numberOfParameter > 0 )
		{
			functionCallStatement += "(";
		
			if( numberOfParameter >= 2 )
			{
				for( int i = 0; i < numberOfParameter - 1; i++ )
					functionCallStatement += "?,";
			}
			functionCallStatement += "?)";
		}

		functionCallStatement += "}";


		return functionCallStatement;
	}
}
