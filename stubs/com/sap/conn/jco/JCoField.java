/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

public class JCoField {

	private final JCO.Field m_Field;

	JCoField(JCO.Field field) {
		m_Field = field;
	}

	public String getName() {
		return m_Field.getName();
	}

	public String getString() {
		return m_Field.getString();
	}

	/**
	 * Always CHAR here, unlike JCo.
	 */
	public String getTypeAsString() {
		return m_Field.getTypeAsString();
	}

	public int getLength() {
		return m_Field.getLength();
	}
}
