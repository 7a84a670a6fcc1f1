/*
 * Maps each DurationId of one process, as text, to a WFDuration. The six WFDurationTable columns
 * are wrapped in Years to Seconds tags, and WFDuration parses them back.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFDuration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/** A process's durations by DurationId (as text) from WFDurationTable. */
public class WFDurationCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		HashMap<String, WFDuration> map = new HashMap<>();
		try (PreparedStatement ps = con.prepareStatement("Select DurationId, WFYears, WFMonths, WFDays, WFHours, WFMinutes, WFSeconds from WFDurationTable where ProcessDefId = ?"))
		{
			ps.setInt(1, processDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				// A NULL column is concatenated as the text "null" inside its tag. WFDuration
				// keeps that text as the part's value rather than turning it into "0".
				while (rs.next())
					map.put(String.valueOf(rs.getInt(1)), new WFDuration("<Years>" + rs.getString(2) + "</Years><Months>" + rs.getString(3)
						+ "</Months><Days>" + rs.getString(4) + "</Days><Hours>" + rs.getString(5) + "</Hours><Minutes>" + rs.getString(6)
						+ "</Minutes><Seconds>" + rs.getString(7) + "</Seconds>"));
			}
		}
		return map;
	}
}
