/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

public class JCoFunction {

	private final JCoParameterList m_Import = new JCoParameterList();
	private final JCoParameterList m_Export = new JCoParameterList();
	private final JCoParameterList m_Tables = new JCoParameterList();

	JCoFunction() {
	}

	public JCoParameterList getImportParameterList() {
		return m_Import;
	}

	public JCoParameterList getExportParameterList() {
		return m_Export;
	}

	public JCoParameterList getTableParameterList() {
		return m_Tables;
	}

	/** Runs no ABAP: the parameters stay as set, and the tables are read again from their first row. */
	public void execute(JCoDestination destination) throws JCoException {
		if (destination == null)
			throw new JCoException("no destination");
		for (int i = 0; i < m_Tables.m_Tables.size(); i++)
			((JCoTable) m_Tables.m_Tables.get(i)).setRow(0);
	}
}
