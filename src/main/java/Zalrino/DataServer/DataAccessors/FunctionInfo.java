/*
 * Holds the schema and name of one stored procedure or function as strings, both starting empty
 * and filled from a procedure metadata row.
 */
package Zalrino.DataServer.DataAccessors;

public class FunctionInfo {

	// Private Member Variables
   	private String m_strSchema;
	private String m_strName;

	// Public Methods
	public FunctionInfo(){
        m_strSchema      = "";
		m_strName   = "";
    }

    public String fnGetSchema() {
        return m_strSchema;
    }
	public void fnSetSchema(String schema) {
        m_strSchema = schema;
    }

	public String fnGetName() {
        return m_strName;
    }
	public void fnSetName(String name) {
        m_strName = name;
    }

}
