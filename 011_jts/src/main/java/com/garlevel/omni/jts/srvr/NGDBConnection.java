package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.util.Hashtable;

public class NGDBConnection {
	/** Each connection handed out, with its pool and the pooled object it goes back as. */
	private static Hashtable<Connection, Object[]> lent = new Hashtable<>();

	/**
	 * Returns null for a cabinet without a pool. Any failure, including an exhausted pool,
	 * surfaces as JTSException -1011.
	 */
	public static Connection getDBConnection(String schemaName, String dbType) throws JTSException {
		try {
			ObjectPool pool = ServicePoolProperty.getReference().getConnectionPool(schemaName);
			if (pool == null) return null;
			JDBCConnectionPool.JTSConnection pooled = (JDBCConnectionPool.JTSConnection) pool.checkOut();
			lent.put(pooled.conn, new Object[] { pool, pooled });
			return pooled.conn;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new JTSException(-1011);
		}
	}

	public static void closeDBConnection(Object connection, String schemaName, String dbType) throws JTSException {
		try {	
			Object[] poolAndObject = lent.remove(connection);
			((ObjectPool) poolAndObject[0]).checkIn(poolAndObject[1]);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new JTSException(-1011);
		}
	}

	/**
	 * Gives the connection back to its pool.
	 */
	public static void closeDBConnection(Connection con, String dbType) throws JTSException {
		closeDBConnection(con, null, dbType);
	}
}
