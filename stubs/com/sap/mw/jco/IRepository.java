/*
 * Stand-in for SAP JCo 2 (com.sap.mw.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAPServer and DBUtilSAP call, working in memory.
 */
package com.sap.mw.jco;

public interface IRepository {

	/** The template of any function name: an SAP system held in memory knows every name. */
	public JCO.FunctionTemplate getFunctionTemplate(String name);
}
