package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Session checks of the workflow user API. */
public class WMUser
{
	/** The participant of a live session, after stamping its access time; null when the session is unknown. */
	public static WFParticipant WFCheckUpdateSession(Connection con, int sessionId, int dbType) throws SQLException
	{
		WFParticipant user = WFSUtil.WFCheckSession(con, sessionId);
		if (user != null)
		{
			try (PreparedStatement ps = con.prepareStatement("Update WFSessionView Set AccessDateTime = " + WFSUtil.getDate(dbType) + " where SessionID = ?"))
			{
				ps.setInt(1, sessionId);
				ps.executeUpdate();
			}
		}
		return user;
	}
}
