package Zalrino.DataServer.ETC;

import java.util.Vector;

/**
 * 파라메터의 키, 값 리스트 클래스
 * 
 * 
 */
public class NamedValueTypeList {

	/**
	 * Holds NamedValueType entries only by convention, since the getters cast. Each Vector call is
	 * synchronized on its own, but a search or size-then-get sequence is not.
	 */
	private Vector	m_List;

	public NamedValueTypeList()
	{
		m_List = new Vector();
	}

	/**
	 * 키, 값 리스트 사이즈
	 * 
	 * @return 리스트 사이즈
	 */
	public int fnGetSize()
	{
		return m_List.size();
	}

	/**
	 * 리스트의 키, 값 리스트 클래스
	 * 
	 * @param i 인덱스
	 * @return 키, 값 리스트 클래스
	 */
	public NamedValueType fnGetNamedValueType(int i)
	{
		// Throws ArrayIndexOutOfBoundsException unless 0 <= i < fnGetSize().
		return (NamedValueType) m_List.elementAt(i);
	}

	/**
	 * 리스트에 키, 값 리스트 클래스를 추가
	 * 
	 * @param oNamedValue 키, 값 리스트 클래스
	 */
	public void fnAddNamedValueType(NamedValueType oNamedValue)
	{
		m_List.add(oNamedValue);
	}

	/**
	 * 리스트에서 키, 값 리스트 클래스를 삭제
	 * 
	 * @param oNamedValue 키, 값 리스트 클래스
	 */
	public void fnRemoveNamedValueType(NamedValueType oNamedValue)
	{
		// Removes only the first entry equal to the argument by equals(), and does nothing if none
		// is found.
		m_List.remove(oNamedValue);
	}

	/**
	 * 리스트 전체 삭제
	 */
	public void fnRemoveAll()
	{
		m_List.removeAllElements();
	}

	/**
	 * 키값으로 리스트에서 키값리스트니 클래스를 검색
	 * 
	 * @param strName 키값
	 * @return 키, 값 리스트 클래스
	 */
	public NamedValueType fnGetNamedValueTypeByName(String strName)
	{
		NamedValueType nvReturn = null;
		NamedValueType nvCur = null;
		int i = 0;
		int nSize = m_List.size();
		for (i = 0; i < nSize; i++)
		{
			nvCur = (NamedValueType) m_List.elementAt(i);
			// The name match ignores case and the first match wins, so duplicates after it are
			// never found. A null strName never matches.
			if (nvCur.fnGetName().equalsIgnoreCase(strName))
			{
				nvReturn = nvCur;
				break;
			}
		}

		return nvReturn;

	}

	/**
	 * 키값으로 리스트에서 값을 검색
	 * 
	 * @param strName 키값
	 * @return 값
	 */
	public String fnGetValueByName(String strName)
	{
		NamedValueType oNamedValueType = fnGetNamedValueTypeByName(strName);
		// Null here means no entry, which looks the same to callers as an entry whose value is
		// null.
		if (oNamedValueType == null) return null;
		return oNamedValueType.fnGetValue();
	}

}
