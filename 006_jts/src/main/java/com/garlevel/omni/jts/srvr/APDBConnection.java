/*
 * Hands out JDBC connections from container DataSources found by JNDI name, and closes them.
 * getDBConnection lower-cases the given name and checks a static cache. On a miss it looks up
 * "java:" plus the name and caches any DataSource found. Naming and SQL failures are rethrown as
 * JTSException with error codes. closeDBConnection closes a connection and ignores null.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class APDBConnection {
	public static Connection getDBConnection(String strDatabaseInfo) throws
			JTSException {
		Connection conn = null;
		InitialContext ctx = null;
		// Keys and JNDI names are lower-case, so "MyDB" and "mydb" share one cache entry; a null
		// argument fails here with NullPointerException.
		strDatabaseInfo = strDatabaseInfo.toLowerCase();
		DataSource ds = (DataSource) dataSourceTable.get(strDatabaseInfo);
		if (ds == null) {
			try {
				ctx = new InitialContext();
			} catch (NamingException naExcep) {
				throw new JTSException("1", JTSDBError.getMessage(-91001) + ": " + naExcep.getMessage(),
				"-91001",
				"APDBConnection : getJndiContext",
				" Error in initializing JNDI context.");
			}
System.out.println("APDBConnection..InitialContext obj made..");
System.out.println("APDBConnection..strDatabaseInfo :" + strDatabaseInfo +":");
			try {
				ds = (DataSource)ctx.lookup("java:" + strDatabaseInfo);
			} catch (NamingException exlookup) {
exlookup.printStackTrace();

System.out.println("APDBConnection..error in lookup:" + exlookup.getMessage() +":");
				throw new JTSException("1", strDatabaseInfo +": " + exlookup.getMessage(), "-93002",
					"APDBConnection : lookup", " Error in lookup of DataSource.");
        	}

			// Only found DataSources are cached, so a null result is looked up again on the next
			// call.
			if (ds != null) {
				dataSourceTable.put(strDatabaseInfo, ds);
			}
		}

		// Reached only when the lookup returned null; callers then get null, not an exception.
		if (ds == null) {
			return null;
		} else {
			try 
			{
				conn = ds.getConnection();
				// Each statement on the returned connection commits by itself unless the caller
				// changes this.
				conn.setAutoCommit(true);
				return conn;
			} 
			catch (SQLException e)
			{
				throw new JTSException("3", JTSDBError.getMessage(-93002) + strDatabaseInfo + ": " + e.getMessage(), "-93002",
					"APDBConnection : getDBConnection()", "");
			}
		}
	}

	public static void closeDBConnection(Connection con) throws JTSException {
		try {
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (SQLException e) {
			throw new JTSException("3", JTSDBError.getMessage(-93003), "-93003",
				"APDBConnection : closeDBConnection()","");
		} finally {
			// con is non-null here only if the close above threw; a second close is tried and its
			// failure dropped.
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (SQLException sqlE) {

					con = null;
				}
			}
		}
	}

	// Cache of looked-up DataSources, keyed by the lower-cased database info
	private static Hashtable dataSourceTable = new Hashtable();
	private static ServerProperty srvrProp = ServerProperty.getReference();
}
