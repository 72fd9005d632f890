/*
 * Builds a populated Request object from an HTTP request. It loads server properties, decides from
 * them whether parameter values arrive DES-encrypted, and picks the Request subclass by RequestID.
 * Connection-admin IDs go through the session login check. Parameters are then pushed in by
 * reflection on the fnSet methods. Connection requests also get a parsed ParameterList, and
 * ShowData requests get numbered queries Q1, Q2 and onward, parsed into a QueryList or a
 * QueryTypeList. Values are read through fnGetParameter so that the encryption switch applies to
 * them.
 */
package Zalrino.DataServer.Requests;

import Zalrino.DataServer.ETC.DESEncrypt;
import Zalrino.DataServer.ETC.NamedValue;
import Zalrino.DataServer.ETC.NamedValueList;
import Zalrino.DataServer.ETC.NamedValueType;
import Zalrino.DataServer.ETC.Query;
import Zalrino.DataServer.ETC.QueryList;
import Zalrino.DataServer.ETC.QueryType;
import Zalrino.DataServer.ETC.QueryTypeList;
import Zalrino.DataServer.Properties.PropertiesManager;
import Zalrino.DataServer.Properties.ServerProperties;
import Zalrino.DataServer.RequestProcessors.RequestProcessorUtil;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p> HTTP 파라메터를 분석하여 Request 객체를 만드는 class
 * <p> - RequestID(0~23)로 Request 종류를 정하고, 나머지 파라메터는 같은 이름의 fnSet 메소드로 설정한다.
 */
public class WebParameterAnalyzer
{
	// 8-byte DES parameter key placeholder
	private static final byte[] m_ParameterKey = { 'P', 'A', 'R', 'M', '_', 'K', 'E', 'Y' };

	// 파라메터 이름 = Request의 fnSet 메소드 이름 (fnSet 제외)
	private static final String[] m_SetterNames = { "ManagerPassword", "OldManagerPassword", "NewManagerPassword",
		"SourceType", "ConnectionName", "DataCodePage", "SplitDataSet", "SplitRow", "SplitCol",
		"Owner", "TableName", "FunctionName", "OutputType", "OutputEncrypt" };

	/**
	 * HTTP 파라메터를 분석하여 Request를 만든다.
	 */
	public static Request fnAnalyzeWebParameter(HttpServletRequest request, ServletContext application, HttpServletResponse response) throws Exception
	{
		// The character encoding must be set before the first getParameter call; after the
		// container has decoded the parameters, the setting has no effect.
		ServerProperties serverProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(application);
		request.setCharacterEncoding(serverProperties.fnGetClientCodePage());

		// When this is true, every value read through fnGetParameter is decrypted; RequestID and
		// the OutputEncrypt presence check below are read raw.
		boolean isEncrypt = isCrypto(request, response, application);

		String strRequestID = request.getParameter("RequestID");
		int nRequestID = -1;
		try {
			// Trimming accepts values like " 18 "; a missing RequestID makes trim throw, and like
			// a non-number it is reported as an invalid RequestID.
			nRequestID = Integer.parseInt(strRequestID.trim());
		} catch (Exception e) {
			throw new Exception("invalid RequestID(" + strRequestID + ")");
		}

		Request rc = null;
		// Each known ID maps to exactly one Request subclass; any other number, such as 99, ends
		// in the unknown RequestID exception.
		switch (nRequestID)
		{
			case Request.enumRequestServerInfo :					rc = new RequestShowServerInfo(); break;
			case Request.enumRequestShowVersion :					rc = new RequestShowVersion(); break;
			case Request.enumRequestLoginManager :					rc = new RequestLoginManager(); break;
			case Request.enumRequestChangeManagerPassword :			rc = new RequestChangeManagerPassword(); break;
			case Request.enumRequestShowLicenseInformation :		rc = new RequestShowLicenseInformation(); break;
			case Request.enumRequestShowSourceList :				rc = new RequestShowSourceList(); break;
			case Request.enumRequestShowParameterListInSource :		rc = new RequestShowParameterListInSource(); break;
			case Request.enumRequestShowConnectionList :			rc = new RequestShowConnectionList(); break;
			case Request.enumRequestShowParameterListInConnection :	rc = new RequestShowParameterListInConnection(); break;
			case Request.enumRequestAddConnection :					rc = new RequestAddConnection(); break;
			case Request.enumRequestDeleteConnection :				rc = new RequestDeleteConnection(); break;
			case Request.enumRequestUpdateConnection :				rc = new RequestUpdateConnection(); break;
			case Request.enumRequestVerifyConnection :				rc = new RequestVerifyConnection(); break;
			case Request.enumRequestLoadPropertiesForce :			rc = new RequestLoadPropertiesForce(); break;
			case Request.enumRequestShowTableListInConnection :		rc = new RequestShowTableListInConnection(); break;
			case Request.enumRequestShowFieldListInTable :			rc = new RequestShowFieldListInTable(); break;
			case Request.enumRequestShowFunctionListInConnection :	rc = new RequestShowFunctionListInConnection(); break;
			case Request.enumRequestShowParameterListInFunction :	rc = new RequestShowParameterListInFunction(); break;
			case Request.enumRequestShowDataCSV :					rc = new RequestShowDataCSV(); break;
			case Request.enumRequestShowDataCSV2 :					rc = new RequestShowDataCSV2(); break;
			case Request.enumRequestShowDataXML :					rc = new RequestShowDataXML(); break;
			case Request.enumRequestShowDataXML2 :					rc = new RequestShowDataXML2(); break;
			case Request.enumRequestLoginManagerOK :				rc = new RequestLoginManagerOK(); break;
			case Request.enumRequestShowCryptoYN :					rc = new RequestShowCryptoYN(); break;
			default :
				throw new Exception("unknown RequestID(" + strRequestID + ")");
		}

		// 관리자 요청은 같은 세션에서 관리자 로그인이 되어 있어야 한다.
		switch (nRequestID)
		{
			case Request.enumRequestShowConnectionList :
			case Request.enumRequestShowParameterListInConnection :
			case Request.enumRequestAddConnection :
			case Request.enumRequestDeleteConnection :
			case Request.enumRequestUpdateConnection :
			case Request.enumRequestLoadPropertiesForce :
				// The check runs before any field is set; getSession(true) creates a new session
				// when none exists, so the check always receives a session object.
				RequestProcessorUtil.fnCheckLoginManager(request.getSession(true));
		}

		rc.fnSetClientIP(request.getRemoteAddr());

		// Each listed name is read as a parameter of the same name and offered to fnSet plus that
		// name; request types without that setter ignore it, and absent parameters keep the
		// object's defaults.
		for (int i = 0; i < m_SetterNames.length; i++)
		{
			fnSetValue(rc, m_SetterNames[i], fnGetParameter(request, m_SetterNames[i], isEncrypt));
		}
		// The report name arrives as REBNM but is stored through fnSetRebName, so here the
		// parameter name and the setter name differ.
		fnSetValue(rc, "RebName", fnGetParameter(request, "REBNM", isEncrypt));

		// ShowData 요청의 출력 암호화 기본값
		if (request.getParameter("OutputEncrypt") == null)
			fnSetValue(rc, "OutputEncrypt", "None");

		// 커넥션 파라메터 : Name[,]Value[;]Name[,]Value[;]...
		// (RequestUpdateConnection 은 RequestAddConnection 을 상속한다)
		if (rc instanceof RequestAddConnection)
		{
			// A missing ParameterList splits into an empty list, so no connection parameters are
			// added.
			fnAddNamedValues(((RequestAddConnection) rc).fnGetConnectionParameterList(),
				fnSplitParameterList(fnGetParameter(request, "ParameterList", isEncrypt)));
		}

		// 쿼리 : Q1SQL, Q2SQL ... 또는 Q{n}FunctionName, Q{n}FunctionResultKey, Q{n}ParameterList
		QueryList queryList = null;
		QueryTypeList queryTypeList = null;
		// These casts use instanceof, so a subclass also matches; if both lists end up set, the
		// QueryList branch below takes precedence.
		if (rc instanceof RequestShowDataCSV)	queryList = ((RequestShowDataCSV) rc).fnGetQueryList();
		if (rc instanceof RequestShowDataXML)	queryList = ((RequestShowDataXML) rc).fnGetQueryList();
		if (rc instanceof RequestShowDataCSV2)	queryTypeList = ((RequestShowDataCSV2) rc).fnGetQueryTypeList();
		if (rc instanceof RequestShowDataXML2)	queryTypeList = ((RequestShowDataXML2) rc).fnGetQueryTypeList();
		// The loop condition cannot end the loop while a list exists; only the break ends it, so
		// numbering must be contiguous: Q1SQL and Q3SQL without Q2 yield a single query. For other
		// request types both lists are null and the body never runs.
		for (int n = 1; queryList != null || queryTypeList != null; n++)
		{
			String strSQL = fnGetParameter(request, "Q" + n + "SQL", isEncrypt);
			String strFunctionName = fnGetParameter(request, "Q" + n + "FunctionName", isEncrypt);
			if (strSQL == null && strFunctionName == null)
				break;

			// SQL takes precedence: when both Q1SQL and Q1FunctionName are sent, the query is
			// typed SQL, though both values are still stored.
			int nQueryType = (strSQL != null) ? Query.enumQueryTypeSQL : Query.enumQueryTypeFunction;
			// The result key and parameter list are read for SQL queries too; absent ones give
			// null and an empty list.
			String strResultKey = fnGetParameter(request, "Q" + n + "FunctionResultKey", isEncrypt);
			Vector vItems = fnSplitParameterList(fnGetParameter(request, "Q" + n + "ParameterList", isEncrypt));

			if (queryList != null)
			{
				Query query = new Query();
				query.fnSetQueryType(nQueryType);
				query.fnSetSQL(strSQL);
				query.fnSetFunctionName(strFunctionName);
				query.fnSetFunctionResultKey(strResultKey);
				fnAddNamedValues(query.fnGetFunctionParameterList(), vItems);
				queryList.fnAddQuery(query);
			}
			else
			{
				QueryType queryType = new QueryType();
				queryType.fnSetQueryType(nQueryType);
				queryType.fnSetSQL(strSQL);
				queryType.fnSetFunctionName(strFunctionName);
				queryType.fnSetFunctionResultKey(strResultKey);
				for (int i = 0; i < vItems.size(); i++)
				{
					String[] item = (String[]) vItems.get(i);
					NamedValueType namedValueType = new NamedValueType();
					namedValueType.fnSetName(item[0]);
					// Missing parts fall back to empty strings: "A" gives value "" and type "",
					// while "A[,]1[,]STRING" gives value 1 and type STRING.
					namedValueType.fnSetValue(item.length > 1 ? item[1] : "");
					namedValueType.fnSetType(item.length > 2 ? item[2] : "");
					queryType.fnGetFunctionParameterList().fnAddNamedValueType(namedValueType);
				}
				queryTypeList.fnAddQueryType(queryType);
			}
		}

		return rc;
	}

	/**
	 * 통신 데이터 암호화 여부 (RexDataServer.properties 의 IsCrypto)
	 */
	public static boolean isCrypto(HttpServletRequest request, HttpServletResponse response, ServletContext application) throws Exception
	{
		ServerProperties serverProperties = PropertiesManager.fnGetInstance().fnLoadServerProperties(application);
		// The comparison ignores case, so "TRUE" and "true" both enable decryption; any other
		// value, including an empty one, disables it.
		return serverProperties.fnGetIsCrypto().equalsIgnoreCase("true");
	}

	/**
	 * 암호화된 파라메터를 복호화 한다. (Base64 -> DES -> UTF-16LE)
	 */
	public static String fnDecryptParameter2(String strValue) throws Exception
	{
		if (strValue == null)
			return null;
		// The decrypted bytes are decoded as UTF-16LE, so clients must encrypt UTF-16LE text; bad
		// Base64 or bad padding throws and aborts the whole analysis.
		return new String(DESEncrypt.fnDecrypt(strValue, m_ParameterKey), "UTF-16LE");
	}

	private static String fnGetParameter(HttpServletRequest request, String strName, boolean isEncrypt) throws Exception
	{
		String strValue = request.getParameter(strName);
		return isEncrypt ? fnDecryptParameter2(strValue) : strValue;
	}

	// Request에 fnSet{strName} 메소드가 있으면 값을 설정한다. (값이 없으면 Request의 기본값 유지)
	private static void fnSetValue(Request rc, String strName, String strValue) throws Exception
	{
		// Null means the parameter was absent, and returning here keeps the Request's default,
		// such as a connection name of "".
		if (strValue == null)
			return;
		// getMethods includes inherited public methods, so setters declared in
		// RequestAddConnection also reach RequestUpdateConnection; every public one-argument
		// method with the matching name is invoked.
		Method[] methods = rc.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals("fnSet" + strName) && methods[i].getParameterTypes().length == 1)
			{
				if (methods[i].getParameterTypes()[0] == int.class)
					methods[i].invoke(rc, new Object[] { Integer.valueOf(strValue.trim()) });
				else
					methods[i].invoke(rc, new Object[] { strValue });
			}
		}
	}

	// 나눈 Name[,]Value 목록을 NamedValue 로 추가한다.
	private static void fnAddNamedValues(NamedValueList list, Vector vItems)
	{
		for (int i = 0; i < vItems.size(); i++)
		{
			String[] item = (String[]) vItems.get(i);
			NamedValue namedValue = new NamedValue();
			namedValue.fnSetName(item[0]);
			// An item with no separator, such as "A", gets the value "".
			namedValue.fnSetValue(item.length > 1 ? item[1] : "");
			list.fnAddNamedValue(namedValue);
		}
	}

	// Name[,]Value[;]Name[,]Value[;]... 를 String[] 목록으로 나눈다.
	private static Vector fnSplitParameterList(String strList)
	{
		Vector vItems = new Vector();
		if (strList == null)
			return vItems;
		// Pattern.quote is required: unquoted, "[;]" is a regex character class that would split
		// on every plain semicolon inside values.
		String[] arrItems = strList.split(Pattern.quote("[;]"));
		for (int i = 0; i < arrItems.length; i++)
		{
			// Empty segments, as in "A[,]1[;][;]B[,]2", are skipped; the inner split passes -1 to
			// keep trailing empties, so "A[,]" gives {"A", ""}.
			if (arrItems[i].length() > 0)
				vItems.add(arrItems[i].split(Pattern.quote("[,]"), -1));
		}
		// For example, "A[,]1[;]B[,]2" returns [{"A","1"}, {"B","2"}].
		return vItems;
	}
}
