/*
 * Holds one column's name, type name and size as strings, filled from table column metadata or
 * result-set metadata; each field starts as the empty string rather than null.
 */
package Zalrino.DataServer.DataAccessors;

public class FieldInfo {

	//Private Member Variables
	private String m_strName;
	private String m_strType;
	private String m_strSize;

	// Public Methods
	public FieldInfo(){
		m_strName   = "";
		m_strType = "";
		m_strSize = "";

    }

	public String fnGetName() {
        return m_strName;
    }
	public void fnSetName(String name) {
        m_strName = name;
    }

	public String fnGetType() {
        return m_strType;
    }
	public void fnSetType(String type) {
        m_strType = type;
    }

	public String fnGetSize() {
        return m_strSize;
    }
	public void fnSetSize(String size) {
        m_strSize = size;
    }

}
