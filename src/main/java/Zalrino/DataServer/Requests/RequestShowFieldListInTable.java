/*
 * Identifies a table inside a data connection, by connection name, owner and table name, for a
 * field-list request. All three start empty, so an owner or table that is never set arrives as an
 * empty string rather than null.
 */
package Zalrino.DataServer.Requests;

public class RequestShowFieldListInTable extends Request
{
	private String m_strConnectionName;
	private String m_strOwner;
	private String m_strTableName;
	
	public RequestShowFieldListInTable()
	{
		m_nRequestID		= enumRequestShowFieldListInTable;
		m_strConnectionName	= "";
		m_strOwner = "";
		m_strTableName = "";
	}

	public String fnGetConnectionName()
	{
		return m_strConnectionName;
	}
	public void fnSetConnectionName(String connectionName)
	{
		m_strConnectionName = connectionName;
	}
	public String fnGetOwner() {
		return m_strOwner;
	}
	public void fnSetOwner(String owner) {
		m_strOwner = owner;
	}
	public String fnGetTableName() {
		return m_strTableName;
	}
	public void fnSetTableName(String tableName) {
		m_strTableName = tableName;
	}
}
