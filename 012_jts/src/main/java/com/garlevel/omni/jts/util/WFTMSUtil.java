/*
 * Inserts one row into WFTransportDataTable with the database's current timestamp and returns the
 * generated request id so the caller can refer to that row.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** Transport requests: each change of a definition is kept with its input in WFTransportDataTable, to be carried to another cabinet. */
public class WFTMSUtil
{
	public static String genRequestId(String engine, Connection con, int actionId, String objectName, String objectType, int processDefId, String comments,
		XMLParser input, WFParticipant user) throws java.sql.SQLException
	{
		// The id is the action id, a dash, then the epoch milliseconds, e.g. action 5 gives
		// "5-1234567890123"; two calls with the same action in the same millisecond get the same
		// id.
		String requestId = actionId + "-" + System.currentTimeMillis();
		// Try-with-resources closes the statement even if executeUpdate throws; the SQLException
		// reaches the caller, and this method does not commit.
		try (PreparedStatement ps = con.prepareStatement("Insert into WFTransportDataTable (RequestId, ActionId, ActionDateTime, ActionComments, UserId, UserName,"
			+ " ObjectName, ObjectType, ProcessDefId, InputXML) values (?, ?, CURRENT_TIMESTAMP, ?, ?, ?, ?, ?, ?, ?)"))
		{
			ps.setString(1, requestId);
			ps.setInt(2, actionId);
			ps.setString(3, comments);
			// A null user is stored as id 0 with an empty name.
			ps.setInt(4, user == null ? 0 : user.getid());
			ps.setString(5, user == null ? "" : user.getname());
			ps.setString(6, objectName);
			ps.setString(7, objectType);
			ps.setInt(8, processDefId);
			// A null input is stored as an empty string rather than SQL NULL.
			ps.setString(9, input == null ? "" : input.toString());
			ps.executeUpdate();
		}
		return requestId;
	}
}
