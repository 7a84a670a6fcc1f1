/*
 * Builds, for one process definition, a map from each ActivityTable activity id (as text) to a
 * WFActivityInfo holding its event id, activity scope id and event scope id, also as text.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFActivityInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/** A process's activities by id (as text): their event and scope ids from ActivityTable. */
public class WFActivityCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		HashMap<String, WFActivityInfo> map = new HashMap<>();
		try (PreparedStatement ps = con.prepareStatement("Select ActivityId, EventId, ActivityScopeId, EventScopeId from ActivityTable where ProcessDefId = ?"))
		{
			ps.setInt(1, processDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				// The columns are read with getInt, so a SQL NULL becomes 0 and is stored as "0",
				// never as "null".
				while (rs.next())
					map.put(String.valueOf(rs.getInt(1)), new WFActivityInfo(String.valueOf(rs.getInt(2)), String.valueOf(rs.getInt(3)), String.valueOf(rs.getInt(4))));
			}
		}
		return map;
	}
}
