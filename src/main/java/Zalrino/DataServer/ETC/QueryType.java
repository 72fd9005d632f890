package Zalrino.DataServer.ETC;

/**
 * 쿼리 클래스
 * <p> - 기능 : 쿼리를 위한 클래스. 종류와 실제 쿼리문자열 또는 함수 형태로 가지고 있다.
 */
public class QueryType {

	public static final int enumQueryTypeSQL = 1;

	public static final int enumQueryTypeFunction = 2;

	/**
	 * New queries are SQL queries. The setter below stores any int without checking it.
	 */
	private int				m_eQueryType	= QueryType.enumQueryTypeSQL;
	private String			m_strSQL		= "";

	private String			m_strFunctionName = "";

	/**
	 * Starts as null, unlike the other strings, which start empty.
	 */
	private String			m_strFunctionResultKey;

	/**
	 * Created per instance. The getter returns this same list, so parameters are added through it
	 * rather than set.
	 */
	private NamedValueTypeList	m_FunctionParameterList = new NamedValueTypeList();

	/**
	 * 쿼리 종류 리턴
	 * 
	 * @return enumQueryTypeSQL or enumQueryTypeFunction
	 */
	public int fnGetQueryType()
	{
		return this.m_eQueryType;
	}

	/**
	 * 쿼리 종류 설정
	 */
	public void fnSetQueryType(int eQueryType)
	{
		// Any int is accepted. Only the two constants above are defined.
		m_eQueryType = eQueryType;
	}

	/**
	 * SQL 쿼리문자열 리턴
	 */
	public String fnGetSQL()
	{
		return m_strSQL;
	}

	/**
	 * 쿼리문자열 셋팅
	 */
	public void fnSetSQL(String strSQL)
	{
		m_strSQL = strSQL;
	}

	/**
	 * 펑션 쿼리의 펑션명
	 */
	public String fnGetFunctionName()
	{
		return m_strFunctionName;
	}

	/**
	 * 펑션 쿼리의 펑션명 셋팅
	 */
	public void fnSetFunctionName(String strFunctionName)
	{
		m_strFunctionName = strFunctionName;
	}

	/**
	 * 펑션의 결과를 저장할 값의 키
	 */
	public String fnGetFunctionResultKey()
	{
		return m_strFunctionResultKey;
	}

	/**
	 * 펑션의 결과를 저장할 값의 키 셋팅
	 */
	public void fnSetFunctionResultKey(String strFunctionResultKey)
	{
		m_strFunctionResultKey = strFunctionResultKey;
	}

	/**
	 * 펑션 쿼리의 경우 파라메터 리스트
	 */
	public NamedValueTypeList fnGetFunctionParameterList()
	{
		return m_FunctionParameterList;
	}

}
