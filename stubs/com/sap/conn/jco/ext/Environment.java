/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco.ext;

/** The one DestinationDataProvider of the process; without one, destinations are read from files. */
public class Environment {

	private static DestinationDataProvider m_Provider = null;

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
		if (m_Provider != null)
			throw new IllegalStateException("a DestinationDataProvider is already registered");
		m_Provider = provider;
	}

	/** The registered provider, or null (for JCoDestinationManager). */
	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return m_Provider;
	}
}
