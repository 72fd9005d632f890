package Zalrino.DataServer.ETC;

import java.util.Vector;

/**
 * 쿼리 리스트 클래스
 * 
 * 
 */
public class QueryList {

	private Vector	m_List;

	public QueryList()
	{
		m_List = new Vector();
	}

	/**
	 * 쿼리 리스트 사이즈 리턴
	 * 
	 * @return 사이즈
	 */
	public int fnGetSize()
	{
		return m_List.size();
	}

	/**
	 * 쿼리 리스트에서 쿼리 클래스를 인덱스로 추출
	 *
	 * @param i 인덱스
	 * @return 쿼리 클래스
	 */
	public Query fnGetQuery(int i)
	{
		// Throws ArrayIndexOutOfBoundsException unless 0 <= i < fnGetSize().
		return (Query) m_List.elementAt(i);
	}

	/**
	 * 쿼리 리스트에 쿼리 클래스 추가
	 *
	 * @param oQueryItem 쿼리 클래스
	 */
	public void fnAddQuery(Query oQueryItem)
	{
		m_List.add(oQueryItem);
	}

	/**
	 * 쿼리 리스트에서 쿼리 클래스를 삭제
	 * 
	 * @param oQueryItem 쿼리 클래스
	 */
	public void fnRemoveNamedValue(Query oQueryItem)
	{
		// Removes only the first entry equal to the argument, and does nothing if it is absent.
		m_List.remove(oQueryItem);
	}

	/**
	 * 쿼리 리스트 전체를 삭제
	 */
	public void fnRemoveAll()
	{
		m_List.removeAllElements();
	}
}
