/*
 * Stand-in for SAP JCo 2 (com.sap.mw.jco) and an SAP system: no registry serves JCo and no SAP
 * system runs here. Only what DataAccessorForSAPServer and DBUtilSAP call, working in memory:
 * clients connect to no network, and executing a function runs no ABAP, so its parameters stay
 * as they were set (a table sent in comes back with the same rows).
 */
package com.sap.mw.jco;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class JCO {

	private static final PoolManager m_PoolManager = new PoolManager();

	public static Client createClient(String client, String user, String passwd, String lang, String host, String sysnr) {
		// The arguments are ignored, and connect() opens no network connection, unlike JCo, which
		// logs on with them.
		return new Client(null);
	}

	public static Client createClient(String client, String user, String passwd, String lang, String host, String sysnr, String group) {
		return new Client(null);
	}

	public static void addClientPool(String name, int maxConnections, String client, String user, String passwd, String lang, String host, String sysnr) {
		synchronized (m_PoolManager) {
			// Only the pool size is kept; the logon values are ignored, where JCo logs on with
			// them.
			m_PoolManager.m_Pools.put(name, new Pool(maxConnections));
		}
	}

	public static PoolManager getClientPoolManager() {
		return m_PoolManager;
	}

	/** A client of the named pool, one released before as it was, or a new connected one; fails when the pool is missing or all its clients are in use. */
	public static Client getClient(String poolName) {
		Pool pool = m_PoolManager.getPool(poolName);
		if (pool == null)
			throw new RuntimeException("no client pool " + poolName);
		synchronized (pool) {
			if (pool.m_nInUse >= pool.m_nMax)
				throw new RuntimeException("all clients of pool " + poolName + " are in use");
			pool.m_nInUse++;
			if (!pool.m_Released.isEmpty())
				return (Client) pool.m_Released.remove(0);
		}
		Client client = new Client(pool);
		client.connect();
		return client;
	}

	public static void releaseClient(Client client) {
		if (client != null && client.m_Pool != null) {
			synchronized (client.m_Pool) {
				client.m_Pool.m_nInUse--;
				client.m_Pool.m_Released.add(client);
			}
		}
	}

	public static class PoolManager {
		private final Map m_Pools = new HashMap();

		public synchronized Pool getPool(String name) {
			return (Pool) m_Pools.get(name);
		}
	}

	public static class Pool {
		private final int m_nMax;
		private int m_nInUse = 0;
		private final Vector m_Released = new Vector();

		Pool(int nMax) {
			m_nMax = nMax;
		}
	}

	public static class Client {
		private Pool m_Pool;
		private boolean m_bConnected = false;

		Client(Pool pool) {
			m_Pool = pool;
		}

		public void connect() {
			m_bConnected = true;
		}

		public void disconnect() {
			m_bConnected = false;
		}

		/** Runs no ABAP: the parameters stay as set, and the tables are read again from their first row. */
		public void execute(Function function) {
			if (!m_bConnected)
				throw new RuntimeException("client is not connected");
			Vector tables = function.getTableParameterList().m_Tables;
			for (int i = 0; i < tables.size(); i++)
				((Table) tables.get(i)).m_nRow = 0;
		}
	}

	public static class Repository implements IRepository {
		public Repository(String name, Client client) {
		}

		/**
		 * JCo gives null for an unknown name; here every name has a template.
		 */
		public FunctionTemplate getFunctionTemplate(String name) {
			return new FunctionTemplate();
		}
	}

	public static class FunctionTemplate {
		public Function getFunction() {
			return new Function();
		}
	}

	public static class Function {
		private final ParameterList m_Import = new ParameterList();
		private final ParameterList m_Export = new ParameterList();
		private final ParameterList m_Tables = new ParameterList();

		public ParameterList getImportParameterList() {
			return m_Import;
		}

		public ParameterList getExportParameterList() {
			return m_Export;
		}

		public ParameterList getTableParameterList() {
			return m_Tables;
		}
	}

	/** Fields created by name on first use, in that order. */
	public static class Structure {
		protected final LinkedHashMap m_Values = new LinkedHashMap();

		public void setValue(String value, String name) {
			m_Values.put(name, value);
		}

		public FieldIterator fields() {
			return new FieldIterator(m_Values);
		}
	}

	/** Fields, structures and tables created by name on first use; tables also by index, in the order created. */
	public static class ParameterList extends Structure {
		private final Map m_Structures = new HashMap();
		private final Map m_TablesByName = new HashMap();
		private final Vector m_Tables = new Vector();

		/** Sets the index-th field; a field not there yet is named after its index. */
		public void setValue(String value, int index) {
			Iterator names = m_Values.keySet().iterator();
			for (int i = 0; i < index && names.hasNext(); i++)
				names.next();
			m_Values.put(names.hasNext() ? names.next() : Integer.toString(index), value);
		}

		public Structure getStructure(String name) {
			if (!m_Structures.containsKey(name))
				m_Structures.put(name, new Structure());
			return (Structure) m_Structures.get(name);
		}

		/**
		 * JCo throws for a table name the function does not define; here any name creates one.
		 */
		public Table getTable(String name) {
			if (!m_TablesByName.containsKey(name)) {
				Table table = new Table();
				m_TablesByName.put(name, table);
				m_Tables.add(table);
			}
			return (Table) m_TablesByName.get(name);
		}

		public Table getTable(int index) {
			return (Table) m_Tables.get(index);
		}
	}

	/** Rows of named values; the fields are listed in order of first use. */
	public static class Table {
		private final Vector m_Fields = new Vector();
		private final Vector m_Rows = new Vector();
		private int m_nRow = 0;

		public void appendRow() {
			m_Rows.add(new HashMap());
			m_nRow = m_Rows.size() - 1;
		}

		public void setRow(int row) {
			m_nRow = row;
		}

		public void nextRow() {
			m_nRow++;
		}

		public int getNumRows() {
			return m_Rows.size();
		}

		public void clear() {
			m_Rows.clear();
			m_nRow = 0;
		}

		public void setValue(String value, String name) {
			if (!m_Fields.contains(name))
				m_Fields.add(name);
			((Map) m_Rows.get(m_nRow)).put(name, value);
		}

		public String getString(int index) {
			Object value = ((Map) m_Rows.get(m_nRow)).get(m_Fields.get(index));
			return (value == null) ? "" : (String) value;
		}

		public MetaData getMetaData() {
			return new MetaData(this);
		}
	}

	public static class MetaData {
		private final Table m_Table;

		MetaData(Table table) {
			m_Table = table;
		}

		public int getFieldCount() {
			return m_Table.m_Fields.size();
		}

		public String getName(int index) {
			return (String) m_Table.m_Fields.get(index);
		}

		public String getTypeAsString(int index) {
			// Always CHAR here, unlike JCo, which gives the field's ABAP type.
			return "CHAR";
		}

		/** The longest value of the field. */
		public int getLength(int index) {
			int nLength = 0;
			for (int i = 0; i < m_Table.m_Rows.size(); i++) {
				Object value = ((Map) m_Table.m_Rows.get(i)).get(getName(index));
				if (value != null)
					nLength = Math.max(nLength, ((String) value).length());
			}
			return nLength;
		}
	}

	public static class FieldIterator {
		private final Iterator m_Entries;

		FieldIterator(Map values) {
			m_Entries = values.entrySet().iterator();
		}

		public boolean hasMoreElements() {
			return m_Entries.hasNext();
		}

		public Field nextField() {
			Map.Entry entry = (Map.Entry) m_Entries.next();
			return new Field((String) entry.getKey(), (String) entry.getValue());
		}
	}

	public static class Field {
		private final String m_strName;
		private final String m_strValue;

		Field(String name, String value) {
			m_strName = name;
			m_strValue = (value == null) ? "" : value;
		}

		public String getName() {
			return m_strName;
		}

		public String getString() {
			return m_strValue;
		}

		public String getTypeAsString() {
			// Always CHAR here, unlike JCo, which gives the field's ABAP type.
			return "CHAR";
		}

		/**
		 * The length of the value held, unlike JCo, which gives the length defined for the field.
		 */
		public int getLength() {
			return m_strValue.length();
		}
	}
}
