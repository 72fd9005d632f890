package Zalrino.DataServer.ETC;

/**
 * 파라메터의 키, 값, 타입 클래스
 * 
 * 
 */
public class NamedValueType extends NamedValue {

	private String	m_strType	= "";

	/**
	 * 바인드 타입 (예: STRING)
	 */
	public String fnGetType()
	{
		return m_strType;
	}

	public void fnSetType(String strType)
	{
		m_strType = strType;
	}
}
