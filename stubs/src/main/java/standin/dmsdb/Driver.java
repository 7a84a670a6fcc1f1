/*
 * Stand-in JDBC driver for a DMS cabinet database (Oracle or MSSQL), whose procedures (PRT*,
 * ISOra*Pkg, SQL*) no one can have. URL jdbc:dmsstandin:<anything>. It accepts {call ...},
 * exec ... and plain SQL, gives out-parameters neutral values (0, "", false), gives cursors and
 * queries empty result sets, and keeps nothing.
 */
package standin.dmsdb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.*;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public final class Driver implements java.sql.Driver
{
	static final String PREFIX = "jdbc:dmsstandin:";
	/** oracle.jdbc.OracleTypes.CURSOR */
	static final int CURSOR = -10;

	static {
		try { DriverManager.registerDriver(new Driver()); }
		catch (SQLException e) { throw new ExceptionInInitializerError(e); }
	}

	public Connection connect(String url, Properties info) { return acceptsURL(url) ? (Connection) object(Connection.class, null) : null; }
	public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }
	public Logger getParentLogger() { return Logger.getLogger("standin.dmsdb"); }

	/** A connection, statement (all kinds), result set or metadata object of the stand-in. */
	static Object object(Class<?> type, Object connection)
	{
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, new Handler(type, connection));
	}

	static final class Handler implements InvocationHandler
	{
		final Class<?> type;
		Object connection;
		boolean closed, autoCommit = true;
		final Map<Object, Integer> outTypes = new HashMap<>();

		Handler(Class<?> type, Object connection) { this.type = type; this.connection = connection; }

		public Object invoke(Object self, Method m, Object[] a) throws SQLException
		{
			String n = m.getName();
			switch (n) {
			case "equals": return self == a[0];
			case "hashCode": return System.identityHashCode(self);
			case "toString": return "standin.dmsdb." + type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
			case "close": closed = true; return null;
			case "isClosed": return closed;
			case "isValid": return !closed;
			case "isWrapperFor": return false;
			case "unwrap": throw new SQLException("not a wrapper");
			case "setAutoCommit": autoCommit = (Boolean) a[0]; return null;
			case "getAutoCommit": return autoCommit;
			case "getConnection": return connection;
			case "registerOutParameter": outTypes.put(a[0], (Integer) a[1]); return null;
			case "next": return false;
			// Every result set read reports SQL NULL, even though its getters give 0, "" or false;
			// statements and connections report false.
			case "wasNull": return type == ResultSet.class;
			case "getUpdateCount": return -1;
			}
			// Once closed, an object still answers the calls handled above and any getter; JDBC
			// drivers throw SQLException from most methods of a closed object, including next and
			// the getters.
			if (closed && !n.startsWith("get")) throw new SQLException("closed");
			if (type == Connection.class && (n.equals("createStatement") || n.equals("prepareStatement") || n.equals("prepareCall")))
				return object(CallableStatement.class, self);
			if (type != ResultSet.class && n.equals("getObject") && a != null && outTypes.get(a[0]) != null && outTypes.get(a[0]) == CURSOR)
				return object(ResultSet.class, self);
			if (type != Connection.class && n.equals("getStatement")) return connection;
			return neutral(m.getReturnType(), self);
		}

		Object neutral(Class<?> r, Object self)
		{
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == long.class) return 0L;
			if (r == short.class) return (short) 0;
			if (r == byte.class) return (byte) 0;
			if (r == double.class) return 0d;
			if (r == float.class) return 0f;
			if (r == char.class) return '\0';
			if (r == String.class) return "";
			if (r == BigDecimal.class) return BigDecimal.ZERO;
			if (r == ResultSet.class || r == ResultSetMetaData.class || r == DatabaseMetaData.class)
				return object(r, type == Connection.class ? self : connection);
			if (r == int[].class) return new int[0];
			return null;
		}
	}
}
