/*
 * Builds and checks pooled JDBC connections for one database key, with all settings read from
 * ServerProperty. The constructor reads the URL, pool bounds, timeouts and credentials, then loads
 * the driver class. create opens a connection and wraps it in a JTSConnection stamped with its
 * open time and maximum age. validate retires aged connections at a throttled rate through the
 * pool-wide expireTime field, validateExt checks whether the connection is closed, and expire
 * closes it.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class JDBCConnectionPool extends ObjectPool {
	private String driverURL;
	private String driverName;
	private Properties info;
	private int expirationAge;
	/**
	 * Time the last aged connection was retired; one value shared by every connection of this
	 * pool.
	 */
	long expireTime;

	/**
	 * Pairs a live Connection with its open time and the maximum age, in milliseconds like
	 * System.currentTimeMillis, that validate compares against.
	 */
	public class JTSConnection {
		public Connection conn;
		long createdTime;
		int expiryAge;
	}

	public JDBCConnectionPool(String sKey) throws JTSException {
		ServerProperty propObj = ServerProperty.getReference();
		driverURL = propObj.getDriverURL(sKey);
		min = propObj.getMinConnections(sKey);
		max = propObj.getMaxConnections(sKey);
		expirationTime = propObj.getExpiryTimeout(sKey);
		driverName = propObj.getDriverName(sKey);
		expirationAge = propObj.getExpirationAge(sKey);
		// Driver properties: credentials from the server settings, the server-wide charSet, the
		// key itself as DatabaseName, and SelectMethod set to cursor.
		info = new Properties();
		info.put("user", propObj.getUserId(sKey));
		info.put("password", propObj.getUserPwd(sKey));
		info.put("charSet", DatabaseTransactionServer.charSet);
		info.put("DatabaseName", sKey);
		info.put("SelectMethod", "cursor");
		propObj = null;
		try {
			// Loads the driver so DriverManager can find it in create; a missing class becomes
			// JTSException -1013.
			Class.forName(driverName);
		} catch (ClassNotFoundException cnfe) {
			throw new JTSException(-1013, new JTSSQLError("-1013").getMessage());
		}
	}

	Object create() throws JTSException {
		JTSConnection jtsConn = new JTSConnection();
		try {
			// A failure to connect surfaces as JTSException -1003 with the driver's message.
			jtsConn.conn = DriverManager.getConnection(driverURL, info);		
			System.err.println("Creating connection at " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())+"\tconnection\t"+jtsConn);
			jtsConn.expiryAge = expirationAge;
			jtsConn.createdTime = System.currentTimeMillis();
			return jtsConn;
		} catch (SQLException sqle) {
			throw new JTSException(-1003, sqle.getMessage());
		}
	}

	boolean validate(Object oobj) throws JTSException {
		boolean valid = false;
		JTSConnection jtsConn;
		try {
			jtsConn = (JTSConnection) oobj;
			long currentTime = System.currentTimeMillis();
			// Example: expiryAge 60000, opened at 0, checked at 70000 with expireTime 66000: too
			// old, but only 4000 ms since the last retirement, so it stays valid; checked again at
			// 72000, it is retired and expireTime becomes 72000.
			if (currentTime - jtsConn.createdTime > jtsConn.expiryAge) {
				// expire at most one aged connection every 5 seconds
				if (currentTime - expireTime > 5000) {
					expireTime = currentTime;
					valid = false;
				} else {
					valid = true;
				}
			} else {
				valid = true;
			}
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	boolean validateExt(Object oobj) throws JTSException 
	{
		JTSConnection jtsConn;
		boolean isValid = true;
		try {  
			jtsConn = (JTSConnection) oobj;
			isValid = !jtsConn.conn.isClosed();
		} catch (SQLException e) {
			// Vendor code 0 becomes JTSException -1003, with the message for state 08S01 when that
			// is the state; a non-zero code just marks the connection invalid.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					throw new JTSException(-1003, new JTSSQLError("08S01").getMessage());
				}
				throw new JTSException(-1003, e.getMessage());
			} else {
				return false;
			}
		}
		return isValid;
	}

	void expire(Object oobj) {
		JTSConnection conn;
		try {
			if (oobj != null) {
				conn = (JTSConnection) oobj;
				// A failure to close is ignored, so the log line appears only when close succeeds.
				conn.conn.close();
				System.err.println("Destroying connection at " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())+"\tconnection\t"+conn);
			}
		} catch (SQLException e) {
		}
	}
}
