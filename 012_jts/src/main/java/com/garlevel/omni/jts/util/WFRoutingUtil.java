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
		return routeWorkitem(con, procInstId, workitemId, procDefId, engine, 0, 0, false, sync);
	}

	/** Returns source activity, source block, target activity, target block, target queue and type, instance and work item. */
	public static String[] routeWorkitem(Connection con, String procInstId, int workitemId, int procDefId, String engine, int sessionId, int userId, boolean debug, boolean sync) throws Exception
	{
		int src = 0, target = 0;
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
		if (target <= 0)
			return null;
		String input = "<WMCreateWorkItem_Input><Option>WMCreateWorkItem</Option><EngineName>" + engine + "</EngineName><SessionId>" + sessionId
			+ "</SessionId><ProcessInstanceID>" + procInstId + "</ProcessInstanceID><WorkItemID>" + workitemId + "</WorkItemID><ActivityID>" + target
			+ "</ActivityID><ProcessDefId>" + procDefId + "</ProcessDefId><PrevActivityId>" + src + "</PrevActivityId><DebugFlag>" + (debug ? "Y" : "N")
			+ "</DebugFlag></WMCreateWorkItem_Input>";
		XMLParser out = new XMLParser(WFFindClass.getReference().execute("WMCreateWorkItem", engine, con, new XMLParser(input), new XMLGenerator()));
		if (!out.getValueOf("MainCode", "0", true).equals("0"))
			return null;
		try (PreparedStatement ps = con.prepareStatement("Select Q_QueueId, AssignmentType, ActivityID from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				return new String[] { "" + src, "0", "" + rs.getInt(3), "0", "" + rs.getInt(1), rs.getString(2), procInstId, "" + workitemId };
			}
		}
	}
}
