package Zalrino.DataServer.ETC;

import java.util.Vector;

/**
 * 파라메터의 키, 값 리스트 클래스
 * 
 * 
 */
public class NamedValueList {

	private Vector	m_List;

	public NamedValueList()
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
	 * 리스트의 키, 값 클래스
	 * 
	 * @param i 인덱스
	 * @return 키, 값 클래스
	 */
	public NamedValue fnGetNamedValue(int i)
	{
		return (NamedValue) m_List.elementAt(i);
	}

	/**
	 * 리스트에 키, 값 클래스를 추가
	 * 
	 * @param oNamedValue 키, 값 클래스
	 */
	public void fnAddNamedValue(NamedValue oNamedValue)
	{
		m_List.add(oNamedValue);
	}

	/**
	 * 리스트 전체 삭제
	 */
	public void fnRemoveAll()
	{
		m_List.removeAllElements();
	}

	/**
	 * 키값으로 리스트에서 값을 검색 (대소문자 무시, 없으면 null)
	 * 
	 * @param strName 키값
	 * @return 값
	 */
	public String fnGetValueByName(String strName)
	{
		int nSize = m_List.size();
		for (int i = 0; i < nSize; i++)
		{
			NamedValue nvCur = (NamedValue) m_List.elementAt(i);
			if (nvCur.fnGetName().equalsIgnoreCase(strName))
			{
				return nvCur.fnGetValue();
			}
		}
		return null;
	}

}
