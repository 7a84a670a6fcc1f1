/*
 * Moves a work item to the target activity that its current activity names, and copies export data
 * into a named table, both on the caller's connection. routeWorkitem reads the current activity
 * and its target, then runs WMCreateWorkItem through WFFindClass with an XML request. It then
 * rereads the work item to build its result. MoveToExportTable builds an insert from the
 * ExportData XML and binds every value as a parameter.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.WFFindClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Routes a work item in the caller's transaction (synchronous routing): moves it along its
 * activity's target (ActivityTable.TargetActivity) through WMCreateWorkItem.
 */
public class WFRoutingUtil
{
	public static String[] routeWorkitem(Connection con, String procInstId, int workitemId, int procDefId, String engine, boolean sync) throws Exception
	{
		// Session and user are 0 and debug is off.
		return routeWorkitem(con, procInstId, workitemId, procDefId, engine, 0, 0, false, sync);
	}

	/** Returns source activity, source block, target activity, target block, target queue and type, instance and work item. */
	public static String[] routeWorkitem(Connection con, String procInstId, int workitemId, int procDefId, String engine, int sessionId, int userId, boolean debug, boolean sync) throws Exception
	{
		int src = 0, target = 0;
		// The left join keeps the work-item row when ActivityTable has no match. The NULL
		// TargetActivity then reads as 0 and stops the routing below.
		try (PreparedStatement ps = con.prepareStatement("Select w.ActivityID, a.TargetActivity from WFInstrumentTable w left join ActivityTable a"
			+ " on a.ProcessDefId = w.ProcessDefID and a.ActivityId = w.ActivityID where w.ProcessInstanceID = ? and w.WorkItemID = ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				src = rs.getInt(1);
				target = rs.getInt(2);
			}
		}
		// A target of 0 or less means there is nowhere to route, so null is returned, just as it
		// is for a missing work item.
		if (target <= 0)
			return null;
		String input = "<WMCreateWorkItem_Input><Option>WMCreateWorkItem</Option><EngineName>" + engine + "</EngineName><SessionId>" + sessionId
			+ "</SessionId><ProcessInstanceID>" + procInstId + "</ProcessInstanceID><WorkItemID>" + workitemId + "</WorkItemID><ActivityID>" + target
			+ "</ActivityID><ProcessDefId>" + procDefId + "</ProcessDefId><PrevActivityId>" + src + "</PrevActivityId><DebugFlag>" + (debug ? "Y" : "N")
			+ "</DebugFlag></WMCreateWorkItem_Input>";
		// The transaction runs on the caller's connection, so its changes belong to the caller's
		// transaction.
		XMLParser out = new XMLParser(WFFindClass.getReference().execute("WMCreateWorkItem", engine, con, new XMLParser(input), new XMLGenerator()));
		// Any MainCode other than 0 returns null. A missing MainCode counts as 0.
		if (!out.getValueOf("MainCode", "0", true).equals("0"))
			return null;
		// This read comes after the transaction so that the queue, assignment type and activity
		// are the ones it set.
		try (PreparedStatement ps = con.prepareStatement("Select Q_QueueId, AssignmentType, ActivityID from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				// The block values are always "0". For example, work item 1 moving from activity 5
				// to activity 7 in queue 12 gives {"5","0","7","0","12",type,instance,"1"}.
				return new String[] { "" + src, "0", "" + rs.getInt(3), "0", "" + rs.getInt(1), rs.getString(2), procInstId, "" + workitemId };
			}
		}
	}

	/**
	 * Copies the work item's export data into its export table: ExportData's TableName and its
	 * Field elements (Name, Value), with the process instance and work item. Returns the rows written.
	 */
	public static int MoveToExportTable(Connection con, XMLParser parser, int dbType, int procDefId, int activityId, String procInstId, int workitemId) throws Exception
	{
		XMLParser data = new XMLParser(parser.getValueOf("ExportData", "", true));
		String table = data.getValueOf("TableName", "", true).trim();
		// The table and column names go into the SQL text, so each must be a plain identifier. Any
		// other name, including an empty one, writes nothing and returns 0.
		if (!table.matches("[A-Za-z_][A-Za-z0-9_]*"))
			return 0;
		StringBuilder cols = new StringBuilder("ProcessInstanceId, WorkItemId"), marks = new StringBuilder("?, ?");
		java.util.List<String> values = new java.util.ArrayList<>();
		int n = data.getNoOfFields("Field");
		// end carries the previous Field's end index, so each search starts after it.
		for (int i = 0, end = 0; i < n; i++)
		{
			int start = data.getStartIndex("Field", end, 0);
			end = data.getEndIndex("Field", start, 0);
			String name = data.getValueOf("Name", start, end).trim();
			if (!name.matches("[A-Za-z_][A-Za-z0-9_]*"))
				return 0;
			cols.append(", ").append(name);
			marks.append(", ?");
			values.add(data.getValueOf("Value", start, end));
		}
		// The instance and work item fill the first two markers. The Field values follow in
		// document order from parameter 3 on.
		try (PreparedStatement ps = con.prepareStatement("Insert into " + table + " (" + cols + ") values (" + marks + ")"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			for (int i = 0; i < values.size(); i++)
				ps.setString(i + 3, values.get(i));
			return ps.executeUpdate();
		}
	}
}
