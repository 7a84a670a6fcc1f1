/*
 * Both methods hand their arguments unchanged to the WFSUtil methods of the same name, so
 * hand-held clients read and write work-item variables under the same rules.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;

import java.sql.Connection;
import java.util.HashMap;

/** Attributes of a work item for hand-held clients (PDA flag): the same variables as WFSUtil's. */
public class WFPDAUtil
{
	public static Object fetchAttributes(Connection con, int procDefId, int activityId, String procInstId, int workitemId, String filter, String engine, int dbType,
		XMLGenerator gen, String name, boolean a, boolean b) throws Exception
	{
		// The result is the Attributes XML text that WFSUtil builds. A procDefId of 0 is first
		// resolved from the work item.
		return WFSUtil.fetchAttributes(con, procDefId, activityId, procInstId, workitemId, filter, engine, dbType, gen, name, a, b);
	}

	public static void setAttributes(Connection con, WFParticipant user, HashMap attributes, String engine, String procInstId, int workitemId, XMLGenerator gen,
		String activityName, boolean internal, int sessionId, boolean debug) throws Exception
	{
		WFSUtil.setAttributes(con, user, attributes, engine, procInstId, workitemId, gen, activityName, internal, sessionId, debug);
	}
}
