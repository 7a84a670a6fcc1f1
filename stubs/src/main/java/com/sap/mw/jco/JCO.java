/*
 * Stand-in for SAP JCo 2.1 (com.sap.mw.jco), which no registry serves; the JCo 3.0 stand-in
 * (com.sap.conn.jco) runs on it too. A plain stand-in of an SAP system on this machine:
 * - a client reaches only a host that is this machine, and logs on with any non-empty client,
 *   user and password;
 * - a function's interface is read from <NAME>.xml in the folder the system property
 *   jco.repository names (default: sap-repository in the working folder), e.g.
 *   <Function><Import><Field Name="A" Type="NUM"/><Structure Name="S" Type="T"><Field Name="X"/>
 *   </Structure></Import><Export>…</Export><Tables><Table Name="ROWS"><Field Name="X"/></Table>
 *   </Tables><Exceptions><Exception Name="NOT_FOUND">text</Exception></Exceptions></Function>;
 *   besides, a parameter list or record gains any field a caller names;
 * - executing a function prints the call, and each export parameter returns the value of the
 *   import parameter of the same name; tables come back as sent.
 */
package com.sap.mw.jco;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JCO {

	public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_NUM = 6, TYPE_INT = 8,
			TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_TABLE = 99;

	private static final PoolManager poolManager = new PoolManager();

	public static PoolManager getClientPoolManager() {
		return poolManager;
	}

	public static void addClientPool(String name, int maxConnections, Properties properties) {
		synchronized (poolManager) {
			if (poolManager.pools.containsKey(name))
				throw new Exception(Exception.JCO_ERROR_RESOURCE, "Pool " + name + " already exists");
			poolManager.pools.put(name, new Pool(maxConnections, properties));
		}
	}

	public static void addClientPool(String name, int maxConnections, String client, String user,
			String passwd, String lang, String host, String sysnr) {
		addClientPool(name, maxConnections, logon(client, user, passwd, lang, host, sysnr));
	}

	public static void removeClientPool(String name) {
		synchronized (poolManager) {
			poolManager.pools.remove(name);
		}
	}

	/** Borrows a connected client; the pool holds at most its maximum number at a time. */
	public static Client getClient(String poolName) {
		Pool pool = poolManager.getPool(poolName);
		if (pool == null)
			throw new Exception(Exception.JCO_ERROR_RESOURCE, "Pool " + poolName + " does not exist");
		synchronized (pool) {
			if (pool.used >= pool.max)
				throw new Exception(Exception.JCO_ERROR_RESOURCE, "Pool " + poolName + " exhausted");
			Client client = new Client(pool.properties);
			client.connect();
			pool.used++;
			client.pool = pool;
			return client;
		}
	}

	public static void releaseClient(Client client) {
		Pool pool = client.pool;
		if (pool != null) {
			synchronized (pool) {
				pool.used--;
			}
			client.pool = null;
		}
	}

	public static Client createClient(Properties properties) {
		Properties copy = new Properties();
		copy.putAll(properties);
		return new Client(copy);
	}

	public static Client createClient(String client, String user, String passwd, String lang,
			String host, String sysnr) {
		return new Client(logon(client, user, passwd, lang, host, sysnr));
	}

	private static Properties logon(String client, String user, String passwd, String lang,
			String host, String sysnr) {
		Properties p = new Properties();
		String[] keys = { "client", "user", "passwd", "lang", "ashost", "sysnr" };
		String[] values = { client, user, passwd, lang, host, sysnr };
		for (int i = 0; i < keys.length; i++)
			if (values[i] != null)
				p.setProperty("jco.client." + keys[i], values[i]);
		return p;
	}

	public static class PoolManager {
		private final Map<String, Pool> pools = new HashMap<String, Pool>();

		public synchronized Pool getPool(String name) {
			return pools.get(name);
		}
	}

	public static class Pool {
		final int max;
		final Properties properties;
		int used;

		Pool(int max, Properties properties) {
			this.max = max;
			this.properties = properties;
		}
	}

	public static class Client {
		private final Properties properties;
		private Pool pool;
		private boolean connected;

		Client(Properties properties) {
			this.properties = properties;
		}

		public void connect() {
			if (connected)
				return;
			String host = properties.getProperty("jco.client.ashost", "");
			if (!isThisMachine(host))
				throw new Exception(Exception.JCO_ERROR_COMMUNICATION,
						"Connect to SAP gateway failed: partner '" + host + "' not reached");
			for (String key : new String[] { "client", "user", "passwd" })
				if (properties.getProperty("jco.client." + key, "").length() == 0)
					throw new Exception(Exception.JCO_ERROR_LOGON_FAILURE, "Name or password is incorrect");
			connected = true;
		}

		public void disconnect() {
			connected = false;
		}

		public boolean isAlive() {
			return connected;
		}

		public void setSapGui(int use) {
			properties.setProperty("jco.client.use_sapgui", String.valueOf(use));
		}

		public void setProperty(String key, String value) {
			properties.setProperty(key, value);
		}

		public String getProperty(String key) {
			return properties.getProperty(key);
		}

		public void execute(Function function) {
			if (!connected)
				throw new Exception(Exception.JCO_ERROR_COMMUNICATION, "Client is not connected");
			function.run(properties.getProperty("jco.client.ashost"));
		}

		private static boolean isThisMachine(String host) {
			try {
				InetAddress address = InetAddress.getByName(host);
				return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
			} catch (java.lang.Exception ex) {
				return false;
			}
		}
	}

	public static class Repository {
		/**
		 * Both arguments are ignored here, unlike JCo, whose repository fetches function
		 * interfaces from the system through this client.
		 */
		public Repository(String name, Client client) {
		}

		public IFunctionTemplate getFunctionTemplate(final String name) {
			return new IFunctionTemplate() {
				public Function getFunction() {
					return new Function(name);
				}
			};
		}
	}

	public static class Function {
		private final String name;
		private final ParameterList imports = new ParameterList(new MetaData("IMPORT"));
		private final ParameterList exports = new ParameterList(new MetaData("EXPORT"));
		private final ParameterList tables = new ParameterList(new MetaData("TABLES"));
		private final List<AbapException> exceptions = new ArrayList<AbapException>();

		Function(String name) {
			this.name = name;
			File file = new File(System.getProperty("jco.repository", "sap-repository"), name + ".xml");
			if (!file.isFile())
				return;
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
						.getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					String section = n.getNodeName();
					if (section.equals("Import"))
						define(imports.meta, n);
					else if (section.equals("Export"))
						define(exports.meta, n);
					else if (section.equals("Tables"))
						define(tables.meta, n);
					else if (section.equals("Exceptions"))
						for (Node e = n.getFirstChild(); e != null; e = e.getNextSibling())
							if (e instanceof Element)
								exceptions.add(new AbapException(((Element) e).getAttribute("Name"),
										e.getTextContent().trim()));
				}
			} catch (java.lang.Exception ex) {
				throw new Exception(Exception.JCO_ERROR_FUNCTION_NOT_FOUND,
						"Interface of " + name + " unreadable: " + ex.getMessage());
			}
		}

		private static void define(MetaData meta, Node section) {
			for (Node n = section.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				Element e = (Element) n;
				String tag = e.getTagName(), type = e.getAttribute("Type");
				int i;
				if (tag.equals("Field")) {
					i = meta.add(e.getAttribute("Name"), type.length() == 0 ? TYPE_CHAR : typeOf(type));
				} else {
					i = meta.add(e.getAttribute("Name"), tag.equals("Table") ? TYPE_TABLE : TYPE_STRUCTURE);
					if (type.length() > 0)
						meta.children.get(i).name = type;
					define(meta.children.get(i), e);
				}
				meta.optional.set(i, "Y".equalsIgnoreCase(e.getAttribute("Optional")));
			}
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}

		/** Null when the function declares no exceptions. */
		public AbapException[] getExceptionList() {
			return exceptions.isEmpty() ? null : exceptions.toArray(new AbapException[0]);
		}

		void run(String host) {
			System.out.println("[JCo stand-in] " + host + " executes " + this);
			for (int i = 0; i < exports.getFieldCount(); i++) {
				int j = imports.meta.indexOf(exports.meta.getName(i));
				if (j >= 0 && imports.meta.getType(j) == exports.meta.getType(i))
					exports.values().set(i, copy(imports.value(j)));
			}
			for (int i = 0; i < tables.getFieldCount(); i++)
				tables.getTable(i).setRow(0);
		}

		private static Object copy(Object value) {
			if (!(value instanceof Record))
				return value;
			Record from = (Record) value;
			Record to = from instanceof Table ? new Table(from.meta) : new Structure(from.meta);
			to.rows.clear();
			for (List<Object> row : from.rows) {
				List<Object> r = new ArrayList<Object>();
				for (Object v : row)
					r.add(copy(v));
				to.rows.add(r);
			}
			return to;
		}

		public String toString() {
			return name + " IMPORT " + imports + " TABLES " + tables;
		}
	}

	public static class MetaData {
		String name;
		final List<String> names = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();
		final List<Boolean> optional = new ArrayList<Boolean>();
		final List<MetaData> children = new ArrayList<MetaData>();

		MetaData(String name) {
			this.name = name;
		}

		synchronized int add(String field, int type) {
			names.add(field);
			types.add(type);
			optional.add(false);
			children.add(type == TYPE_STRUCTURE || type == TYPE_TABLE ? new MetaData(field) : null);
			return names.size() - 1;
		}

		int indexOf(String field) {
			return names.indexOf(field);
		}

		public String getName() {
			return name;
		}

		public int getFieldCount() {
			return names.size();
		}

		public String getName(int i) {
			return names.get(i);
		}

		public int getType(int i) {
			return types.get(i);
		}

		public boolean isStructure(int i) {
			return getType(i) == TYPE_STRUCTURE;
		}

		public boolean isTable(int i) {
			return getType(i) == TYPE_TABLE;
		}

		public boolean isOptional(int i) {
			return optional.get(i);
		}

		public String getTabName(int i) {
			return children.get(i) == null ? null : children.get(i).name;
		}

		public String getTypeAsString(int i) {
			switch (getType(i)) {
			case TYPE_DATE: return "DATE";
			case TYPE_BCD: return "BCD";
			case TYPE_NUM: return "NUM";
			case TYPE_INT: return "INT";
			case TYPE_STRUCTURE: return "STRUCTURE";
			case TYPE_STRING: return "STRING";
			case TYPE_TABLE: return "TABLE";
			default: return "CHAR";
			}
		}

		public String getClassNameOfValue(int i) {
			switch (getType(i)) {
			case TYPE_DATE: return "java.util.Date";
			case TYPE_BCD: return "java.math.BigDecimal";
			case TYPE_INT: return "java.lang.Integer";
			case TYPE_STRUCTURE: return "com.sap.mw.jco.JCO$Structure";
			case TYPE_TABLE: return "com.sap.mw.jco.JCO$Table";
			default: return "java.lang.String";
			}
		}
	}

	static int typeOf(String name) {
		switch (name.toUpperCase()) {
		case "DATE": return TYPE_DATE;
		case "BCD": return TYPE_BCD;
		case "NUM": return TYPE_NUM;
		case "INT": return TYPE_INT;
		case "STRING": return TYPE_STRING;
		default: return TYPE_CHAR;
		}
	}

	/** A structure or parameter list has one row; a table has any number and a current row. */
	public static class Record {
		final MetaData meta;
		final List<List<Object>> rows = new ArrayList<List<Object>>();
		int row;

		Record(MetaData meta) {
			this.meta = meta;
		}

		List<Object> values() {
			if (row >= rows.size())
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "Table " + meta.name + " has no row " + row);
			List<Object> values = rows.get(row);
			while (values.size() < meta.getFieldCount())
				values.add(null);
			return values;
		}

		Object value(int i) {
			Object v = values().get(i);
			if (v == null && meta.getType(i) == TYPE_STRUCTURE)
				values().set(i, v = new Structure(meta.children.get(i)));
			else if (v == null && meta.getType(i) == TYPE_TABLE)
				values().set(i, v = new Table(meta.children.get(i)));
			return v;
		}

		int index(String name, int type) {
			synchronized (meta) {
				int i = meta.indexOf(name);
				return i >= 0 ? i : meta.add(name, type);
			}
		}

		public MetaData getMetaData() {
			return meta;
		}

		public String getName() {
			return meta.name;
		}

		public int getFieldCount() {
			return meta.getFieldCount();
		}

		public Field getField(int i) {
			if (i < 0 || i >= getFieldCount())
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "No field " + i + " in " + meta.name);
			return new Field(this, i);
		}

		public Field getField(String name) {
			return new Field(this, index(name, TYPE_CHAR));
		}

		public String getString(String name) {
			return getField(name).getString();
		}

		public void setValue(Object value, String name) {
			getField(name).setValue(value);
		}

		public Structure getStructure(String name) {
			return (Structure) value(index(name, TYPE_STRUCTURE));
		}

		public Table getTable(String name) {
			return (Table) value(index(name, TYPE_TABLE));
		}

		public Table getTable(int i) {
			return getField(i).getTable();
		}

		public String getTabName(int i) {
			return meta.getTabName(i);
		}

		public String toString() {
			StringBuilder s = new StringBuilder();
			for (List<Object> r : rows) {
				s.append('{');
				for (int i = 0; i < r.size(); i++)
					if (r.get(i) != null)
						s.append(s.charAt(s.length() - 1) == '{' ? "" : ", ").append(meta.getName(i)).append('=')
								.append(r.get(i));
				s.append('}');
			}
			return s.toString();
		}
	}

	public static class Structure extends Record {
		Structure(MetaData meta) {
			super(meta);
			rows.add(new ArrayList<Object>());
		}
	}

	public static class ParameterList extends Structure {
		ParameterList(MetaData meta) {
			super(meta);
		}
	}

	public static class Table extends Record {
		Table(MetaData meta) {
			super(meta);
		}

		public int getNumRows() {
			return rows.size();
		}

		/** The current row becomes the first one appended. */
		public void appendRows(int count) {
			int first = rows.size();
			for (int i = 0; i < count; i++)
				rows.add(new ArrayList<Object>());
			if (count > 0)
				row = first;
		}

		public void appendRow() {
			appendRows(1);
		}

		public boolean nextRow() {
			if (row + 1 >= rows.size())
				return false;
			row++;
			return true;
		}

		public void setRow(int row) {
			this.row = row;
		}
	}

	/** A field of a record; in a table it reads and writes the current row. */
	public static class Field {
		private final Record record;
		private final int index;

		Field(Record record, int index) {
			this.record = record;
			this.index = index;
		}

		public String getName() {
			return record.meta.getName(index);
		}

		public int getType() {
			return record.meta.getType(index);
		}

		public String getTypeAsString() {
			return record.meta.getTypeAsString(index);
		}

		public String getClassNameOfValue() {
			return record.meta.getClassNameOfValue(index);
		}

		public boolean isOptional() {
			return record.meta.isOptional(index);
		}

		public boolean isStructure() {
			return record.meta.isStructure(index);
		}

		public boolean isTable() {
			return record.meta.isTable(index);
		}

		public Structure getStructure() {
			if (!isStructure())
				throw new Exception(Exception.JCO_ERROR_CONVERSION, getName() + " is not a structure");
			return (Structure) record.value(index);
		}

		public Table getTable() {
			if (!isTable())
				throw new Exception(Exception.JCO_ERROR_CONVERSION, getName() + " is not a table");
			return (Table) record.value(index);
		}

		public String getString() {
			Object v = record.value(index);
			return v == null ? "" : v.toString();
		}

		/** Numeric fields take digits only, as SAP converts them. */
		public void setValue(Object value) {
			if (isStructure() || isTable())
				throw new Exception(Exception.JCO_ERROR_CONVERSION, getName() + " takes no single value");
			String s = value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format(value)
					: String.valueOf(value);
			if ((getType() == TYPE_NUM || getType() == TYPE_INT) && !s.trim().matches("-?\\d*"))
				throw new Exception(Exception.JCO_ERROR_CONVERSION,
						"Cannot convert '" + s + "' for numeric field " + getName());
			record.values().set(index, s);
		}
	}

	public static class Exception extends RuntimeException {
		public static final int JCO_ERROR_COMMUNICATION = 102, JCO_ERROR_LOGON_FAILURE = 103,
				JCO_ERROR_RESOURCE = 106, JCO_ERROR_FIELD_NOT_FOUND = 121,
				JCO_ERROR_FUNCTION_NOT_FOUND = 122, JCO_ERROR_CONVERSION = 123, JCO_ERROR_ABAP_EXCEPTION = 126;

		private final int group;

		public Exception(int group, String message) {
			super(message);
			this.group = group;
		}

		public int getGroup() {
			return group;
		}
	}

	public static class AbapException extends Exception {
		private final String key;

		public AbapException(String key, String message) {
			super(JCO_ERROR_ABAP_EXCEPTION, message);
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
