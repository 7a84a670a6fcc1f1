/*
 * Finds the calendar a process or activity uses and makes sure that calendar's definition sits in
 * WFCalUtil's shared collection. create reads only the association into a WFCalAssocData, or null.
 * load runs the superclass load, takes that data and, when the collection lacks the calendar,
 * builds it through read from the definition, rule and hour tables.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFCalAssocData;
import com.garlevel.omni.util.cal.WFCalCollection;
import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.util.cal.WFCalendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The calendar a process (key "0") or one of its activities (key "processDefId#activityId")
 * works on, from WFCalendarAssocTable: the activity's own association, else the process's. A
 * local calendar (CalType L) belongs to the process, a global one to process 0. Its definition
 * (WFCalDefTable, WFCalRuleDefTable, WFCalHourDefTable) is put in WFCalUtil's collection whenever
 * that holds none, as after a change of the calendar drops it there.
 */
public class WFCalCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		// Only the part after '#' is parsed. Key "0" gives activity 0, and "5#12" gives activity
		// 12. The process always comes from processDefId. A non-numeric part throws
		// NumberFormatException.
		int activityId = key.indexOf('#') < 0 ? Integer.parseInt(key) : Integer.parseInt(key.substring(key.indexOf('#') + 1));
		// Sorting ActivityId descending puts the activity's own row ahead of the process-level row
		// (ActivityId 0). The first row therefore is the activity's association when one exists,
		// else the process's.
		try (PreparedStatement ps = con.prepareStatement("Select CalId, CalType from WFCalendarAssocTable where ProcessDefId = ?"
			+ " and ActivityId in (0, ?) order by ActivityId desc"))
		{
			ps.setInt(1, processDefId);
			ps.setInt(2, activityId);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row counts. CalType "L" (any case) ties the calendar to this
				// process, and any other type ties it to process 0. No row gives null.
				return rs.next() ? new WFCalAssocData("L".equalsIgnoreCase(rs.getString(2)) ? processDefId : 0, rs.getInt(1)) : null;
			}
		}
	}

	/**
	 * Holds this object's lock across the superclass load and the check-then-add on the shared
	 * collection. The data must be set by super.load before getData is read.
	 */
	synchronized CachedObject load(Connection con, String engine, int processDefId, String key) throws Exception
	{
		super.load(con, engine, processDefId, key);
		WFCalAssocData assoc = (WFCalAssocData) getData();
		WFCalCollection calendars = WFCalUtil.getSharedInstance().getCalCollection();
		// The three tables are read only when an association exists and the collection has no
		// calendar with that process and calendar id. A loaded calendar is not reread until the
		// collection drops it.
		if (assoc != null && !calendars.isCalExists(assoc.getProcessDefId(), assoc.getCalId()))
		{
			WFCalendar cal = read(con, assoc.getProcessDefId(), assoc.getCalId());
			// A calendar id with no WFCalDefTable row gives null, and nothing is added.
			if (cal != null)
				calendars.addCalendar(cal);
		}
		return this;
	}

	/**
	 * Returns null at once when the definition row is missing. Rules and hour ranges are therefore
	 * only ever attached to a calendar that exists.
	 */
	private static WFCalendar read(Connection con, int processDefId, int calId) throws Exception
	{
		WFCalendar cal = null;
		try (PreparedStatement ps = con.prepareStatement("Select CalName, GMTDiff, LastModifiedOn, Comments from WFCalDefTable where ProcessDefId = ? and CalId = ?"))
		{
			ps.setInt(1, processDefId);
			ps.setInt(2, calId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				cal = new WFCalendar(processDefId, calId, rs.getString(1), rs.getInt(2), rs.getTimestamp(3), rs.getString(4));
			}
		}
		try (PreparedStatement ps = con.prepareStatement("Select CalRuleId, Def, CalDate, Occurrence, WorkingMode, DayOfWeek, WEF from WFCalRuleDefTable"
			+ " where ProcessDefId = ? and CalId = ? order by CalRuleId"))
		{
			ps.setInt(1, processDefId);
			ps.setInt(2, calId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String mode = rs.getString(5);
					// A null or empty WorkingMode is passed as 'W'. Rules arrive in CalRuleId
					// order.
					cal.addRule(rs.getInt(1), rs.getString(2), rs.getTimestamp(3), rs.getInt(4), mode == null || mode.isEmpty() ? 'W' : mode.charAt(0),
						rs.getInt(6), rs.getTimestamp(7));
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement("Select CalRuleId, RangeId, StartTime, EndTime from WFCalHourDefTable"
			+ " where ProcessDefId = ? and CalId = ? order by CalRuleId, RangeId"))
		{
			ps.setInt(1, processDefId);
			ps.setInt(2, calId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					cal.addHourRange(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
			}
		}
		return cal;
	}
}
