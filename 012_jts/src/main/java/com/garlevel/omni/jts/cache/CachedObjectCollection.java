/*
 * Holds shared CachedObject instances in one map keyed by engine, process id, class name and key.
 * It also answers a few process and cabinet questions straight from the database, without caching
 * those answers. getCacheObject creates the CachedObject subclass named by className through its
 * no-argument constructor on first use, then lets that instance load its data. processValue reads
 * one column of ProcessDefTable for a process id. isHistoryNew checks the catalog of the engine's
 * database type for WFCURRENTROUTELOGTABLE.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.util.concurrent.ConcurrentHashMap;

/** The cabinets' cached objects, one per engine, process, cache class and key. */
public class CachedObjectCollection
{
	private static final CachedObjectCollection reference = new CachedObjectCollection();
	private final ConcurrentHashMap<String, CachedObject> objects = new ConcurrentHashMap<>();

	public static CachedObjectCollection getReference() { return reference; }

	public CachedObject getCacheObject(Connection con, String engine, int processDefId, String className, String key)
	{
		// For example, engine "cab1", process 3, class "a.B" and key "k" give the id
		// "cab1#3#a.B#k".
		String id = engine + "#" + processDefId + "#" + className + "#" + key;
		try
		{
			CachedObject obj = objects.get(id);
			if (obj == null)
			{
				obj = (CachedObject) Class.forName(className).getDeclaredConstructor().newInstance();
				// putIfAbsent keeps any instance another thread stored first, so every caller ends
				// up sharing one object per id.
				CachedObject old = objects.putIfAbsent(id, obj);
				if (old != null)
					obj = old;
			}
			// Load runs on every call but only rebuilds the data while the object is marked
			// expired.
			return obj.load(con, engine, processDefId, key);
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engine, "Cache " + className + " " + key, e);
			// Any failure, whether in class lookup, construction or load, is logged and then
			// rethrown unchecked with the cause kept.
			throw new IllegalStateException(e);
		}
	}
	private Object processValue(Connection con, String column, int processDefId) throws java.sql.SQLException
	{
		// The column name is joined into the SQL text; the only callers shown pass fixed names.
		try (java.sql.PreparedStatement ps = con.prepareStatement("Select " + column + " from ProcessDefTable where ProcessDefId = ?"))
		{
			ps.setInt(1, processDefId);
			try (java.sql.ResultSet rs = ps.executeQuery())
			{
				// Returns null when the process id has no row.
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	public java.util.Date getProcessLastModifiedTime(Connection con, String engine, int processDefId) throws java.sql.SQLException
	{
		Object lastModifiedOn = processValue(con, "LastModifiedOn", processDefId);
		// Copies the driver's value into a plain java.util.Date with the same milliseconds, so a
		// Timestamp subclass is not handed out.
		return lastModifiedOn == null ? null : new java.util.Date(((java.util.Date) lastModifiedOn).getTime());
	}

	public String getProcessName(Connection con, String engine, int processDefId) throws java.sql.SQLException
	{
		return (String) processValue(con, "ProcessName", processDefId);
	}

	public String getOwnerEmailId(Connection con, String engine, int processDefId) throws java.sql.SQLException
	{
		return (String) processValue(con, "OwnerEmailId", processDefId);
	}

	/** Whether the cabinet keeps its route log in the newer WFCurrentRouteLogTable. */
	public boolean isHistoryNew(Connection con, String engine) throws java.sql.SQLException
	{
		int dbType = com.garlevel.omni.jts.srvr.ServerProperty.getReference().getDBType(engine);
		// Oracle is checked through USER_TABLES, PostgreSQL through PG_TABLES, and any other type
		// through INFORMATION_SCHEMA.TABLES. The table counts as present when the query returns
		// any row.
		String sql = dbType == WFSUtil.ORACLE ? "Select 1 from USER_TABLES where TABLE_NAME = 'WFCURRENTROUTELOGTABLE'"
			: dbType == WFSUtil.POSTGRES ? "Select 1 from PG_TABLES where UPPER(TABLENAME) = 'WFCURRENTROUTELOGTABLE'"
			: "Select 1 from INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME) = 'WFCURRENTROUTELOGTABLE'";
		try (java.sql.Statement st = con.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql))
		{
			return rs.next();
		}
	}

	public boolean isHistoryNew(Connection con, com.garlevel.omni.jts.cmgr.XMLParser parser) throws com.garlevel.omni.jts.excp.JTSException
	{
		try
		{
			// The engine is taken from the request's EngineName element.
			return isHistoryNew(con, parser.getValueOf("EngineName"));
		}
		catch (java.sql.SQLException e)
		{
			// SQL failures are rewrapped as a JTSException carrying the driver's error code and
			// message.
			throw new com.garlevel.omni.jts.excp.JTSException(e.getErrorCode(), e.getMessage());
		}
	}
}
