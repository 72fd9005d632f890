/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

public class JCoRepository {

	JCoRepository() {
	}

	/** Any function name: an SAP system held in memory knows every name. */
	public JCoFunction getFunction(String name) {
		return new JCoFunction();
	}
}
