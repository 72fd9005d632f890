/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import java.io.FileInputStream;
import java.util.Properties;

public class JCoDestinationManager {

	/** The destination described by the file "&lt;name&gt;.jcoDestination" in the working directory. */
	public static JCoDestination getDestination(String name) throws JCoException {
		Properties properties = new Properties();
		try {
			FileInputStream in = new FileInputStream(name + ".jcoDestination");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			throw new JCoException("destination " + name + " does not exist: " + e.getMessage());
		}
		return new JCoDestination();
	}
}
