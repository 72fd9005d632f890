/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.io.FileInputStream;
import java.util.Properties;

public class JCoDestinationManager {

	/** The destination that the registered provider gives, or without one, the file "&lt;name&gt;.jcoDestination" in the working directory. */
	public static JCoDestination getDestination(String name) throws JCoException {
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		// The properties found here or in the file are never used to log on, unlike JCo, which
		// connects with them.
		if (provider != null) {
			if (provider.getDestinationProperties(name) == null)
				throw new JCoException("destination " + name + " does not exist");
			return new JCoDestination();
		}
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
