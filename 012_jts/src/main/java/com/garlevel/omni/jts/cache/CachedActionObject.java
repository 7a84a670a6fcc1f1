/*
 * Caches, per engine name, which actions and process variables have Status 'Y'. getCacheObject
 * fills an engine's entry on first use with key 0 only, the enabled action ids. setCacheObject
 * rereads key 0 and, for a positive process id, that process's enabled variable names, then swaps
 * in the whole map.
 */
package com.garlevel.omni.jts.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actions that are logged, per engine: a map from process id (0: the cabinet's actions, from
 * WFActionStatusTable) to a map of enabled ids (process entries: variables, from WFVarStatusTable).
 */
public class CachedActionObject
{
	private static final CachedActionObject reference = new CachedActionObject();
	private final ConcurrentHashMap<String, HashMap<Integer, HashMap<Object, String>>> engines = new ConcurrentHashMap<>();

	public static CachedActionObject getReference() { return reference; }

	public HashMap getCacheObject(Connection con, String engine) throws SQLException
	{
		HashMap<Integer, HashMap<Object, String>> map = engines.get(engine);
		if (map == null)
		{
			map = new HashMap<>();
			map.put(0, read(con, "Select ActionId from WFActionStatusTable where Status = 'Y'", 0));
			engines.put(engine, map);
		}
		return map;
	}

	/** Reads again the cabinet's actions and the process's enabled variables. */
	public synchronized void setCacheObject(Connection con, String engine, int processDefId) throws SQLException
	{
		// This works on a copy rather than editing the current map, so a reader that already holds
		// the old map does not see it change while it is being refilled.
		HashMap<Integer, HashMap<Object, String>> map = new HashMap<>(getCacheObject(con, engine));
		map.put(0, read(con, "Select ActionId from WFActionStatusTable where Status = 'Y'", 0));
		if (processDefId > 0)
			map.put(processDefId, read(con, "Select VarName from WFVarStatusTable where ProcessDefId = ? and Status = 'Y'", processDefId));
		engines.put(engine, map);
	}

	private static HashMap<Object, String> read(Connection con, String sql, int processDefId) throws SQLException
	{
		HashMap<Object, String> ids = new HashMap<>();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			// The action query has no placeholder, so it is called with 0 and no parameter is
			// bound.
			if (processDefId > 0)
				ps.setInt(1, processDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				// A numeric first column becomes an Integer key and any other becomes a String.
				// For example, ActionId 5 is stored as key 5 and VarName "Amount" as key "Amount",
				// each mapped to "Y".
				while (rs.next())
					ids.put(rs.getObject(1) instanceof Number ? (Object) Integer.valueOf(rs.getInt(1)) : rs.getString(1), "Y");
			}
		}
		return ids;
	}
}
