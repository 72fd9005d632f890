/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

/** Rows of named values; the fields are listed in order of first use. */
public class JCoTable extends JCO.Table {

	JCoTable() {
	}

	public void setValue(String name, String value) {
		super.setValue(value, name);
	}
}
