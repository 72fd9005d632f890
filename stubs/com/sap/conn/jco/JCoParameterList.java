/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Fields, structures and tables created by name on first use; tables also by index, in the order created. */
public class JCoParameterList extends JCoStructure {

	private final Map m_Structures = new HashMap();
	private final Map m_TablesByName = new HashMap();
	final Vector m_Tables = new Vector();

	JCoParameterList() {
	}

	public void setValue(String name, int value) {
		setValue(name, Integer.toString(value));
	}

	public JCoStructure getStructure(String name) {
		if (!m_Structures.containsKey(name))
			m_Structures.put(name, new JCoStructure());
		return (JCoStructure) m_Structures.get(name);
	}

	public JCoTable getTable(String name) {
		if (!m_TablesByName.containsKey(name)) {
			JCoTable table = new JCoTable();
			m_TablesByName.put(name, table);
			m_Tables.add(table);
		}
		return (JCoTable) m_TablesByName.get(name);
	}

	public JCoTable getTable(int index) {
		return (JCoTable) m_Tables.get(index);
	}
}
