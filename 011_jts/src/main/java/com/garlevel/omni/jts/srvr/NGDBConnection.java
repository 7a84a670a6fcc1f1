package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

public class NGDBConnection {
	/**
	 * Any failure, including an exhausted pool, surfaces as JTSException -1011.
	 */
	public static Object getDBConnection(String schemaName, String dbType) throws JTSException {
		try {
			ObjectPool pool = ServicePoolProperty.getReference().getConnectionPool(schemaName);
			return pool.checkOut();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new JTSException(-1011);
		}
	}

	public static void closeDBConnection(Object obj, String schemaName, String dbType) throws JTSException {
		try {	
			ObjectPool pool = ServicePoolProperty.getReference().getConnectionPool(schemaName);		
			pool.checkIn(obj);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new JTSException(-1011);
		}
	}

	/**
	 * Closes the connection outright instead of returning it to a pool.
	 */
	public static void closeDBConnection(Connection con, String dbType) throws JTSException {
		try {
			con.close();
		} 
		catch(Exception e) {
			throw new JTSException(-1011);		
		}
	}
}
