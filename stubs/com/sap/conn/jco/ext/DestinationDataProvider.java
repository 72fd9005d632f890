/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAP30Server and DBUtilSAP30 call, working in memory
 * on the JCo 2 stand-in (stubs/com/sap/mw/jco).
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

/** Gives the properties of a destination by its name; the keys are also those of "&lt;name&gt;.jcoDestination". */
public interface DestinationDataProvider {

	public Properties getDestinationProperties(String destinationName);

	public void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	public boolean supportsEvents();

	public static final String JCO_ASHOST = "jco.client.ashost";
	public static final String JCO_SYSNR = "jco.client.sysnr";
	public static final String JCO_CLIENT = "jco.client.client";
	public static final String JCO_USER = "jco.client.user";
	public static final String JCO_PASSWD = "jco.client.passwd";
	public static final String JCO_LANG = "jco.client.lang";
	public static final String JCO_GROUP = "jco.client.group";
	public static final String JCO_GWHOST = "jco.client.gwhost";
}
