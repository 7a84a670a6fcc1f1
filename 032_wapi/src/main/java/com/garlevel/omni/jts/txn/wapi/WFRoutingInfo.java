/*
 * Answers WFGetRoutingInfo with the DMSSessionId stored in WFRoutingServerInfo. Errors leave as a
 * WFSException rather than as an error reply: 11 for an invalid session, 18 when the table has no
 * row, and 400 with subcode 801 for a database failure.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * WFGetRoutingInfo: the document-server session the routing server holds in WFRoutingServerInfo
 * (kept fresh by WFUpdateRoutingInfo), read by the agents at start.
 */
public class WFRoutingInfo extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		int sessionId = parser.getIntOf("SessionId", 0, false);
		try
		{
			if (WFSUtil.WFCheckSession(con, sessionId) == null)
				throw new WFSException(11, 0, "TEMPORARY", WFSErrorMsg.getMessage(11), WFSErrorMsg.getMessage(0));
			try (PreparedStatement ps = con.prepareStatement("Select dmsSessionId From WFRoutingServerInfo");
				 ResultSet rs = ps.executeQuery())
			{
				// Only the first row is read; any further rows do not affect the reply.
				if (!rs.next())
					throw new WFSException(18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), WFSErrorMsg.getMessage(0));
				return gen.createOutputFile("WFGetRoutingInfo") + "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n"
					+ gen.writeValueOf("DMSSessionId", rs.getString(1)) + gen.closeOutputFile("WFGetRoutingInfo");
			}
		}
		catch (SQLException e)
		{
			// The WFSExceptions thrown inside the try are not SQLExceptions, so they pass this
			// catch unchanged.
			throw new WFSException(400, 801, "FATAL", WFSErrorMsg.getMessage(400), e.getMessage());
		}
	}
}
