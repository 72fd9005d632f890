/*
 * Holds one table's schema, name and type as strings, each starting empty and filled from one row
 * of the database's table metadata.
 */
package Zalrino.DataServer.DataAccessors;

public class TableInfo {

	// Private Member Variables
   	private String m_strSchema;
	private String m_strName;
	/**
	 * Table type text as reported by the metadata, which the table listing restricts to TABLE.
	 */
	private String m_strType;

	// Public Methods
	public TableInfo(){

		m_strSchema      = "";
		m_strName   = "";
		m_strType   = "";
    }

    public String fnGetSchema() {
        return m_strSchema;
    }
	public void fnSetSchema(String strSchema) {
        m_strSchema = strSchema;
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

}
