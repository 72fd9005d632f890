/*
 * Holds one procedure parameter's name, type name, size and direction label as strings, each
 * starting as the empty string.
 */
package Zalrino.DataServer.DataAccessors;

public class ParameterInfo {

	// Private Member Variables
	private String m_strName;
	private String m_strType;
	private String m_strSize;
	/**
	 * Direction text such as In, Out or Return; it stays empty when the metadata code matches no
	 * known direction.
	 */
	private String m_strParameterType;

	// Public Methods
	public ParameterInfo(){
		m_strName   = "";
		m_strType = "";
		m_strSize = "";
		m_strParameterType = "";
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
	public String fnGetParameterType() {
        return m_strParameterType;
    }
	public void fnSetParameterType(String parameterType) {
        m_strParameterType = parameterType;
    }

}
