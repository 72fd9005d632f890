/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoFieldIterator {

	private final JCO.FieldIterator m_Fields;

	JCoFieldIterator(JCO.FieldIterator fields) {
		m_Fields = fields;
	}

	public boolean hasNextField() {
		return m_Fields.hasMoreElements();
	}

	public JCoField nextField() {
		return new JCoField(m_Fields.nextField());
	}
}
