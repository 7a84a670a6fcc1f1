package com.garlevel.omni.jts.txn.wapi.common;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class WFServicesData extends NGOServerInterface {

	private String WFDeleteWorkitemHistoryNew(Connection con,XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer outputXML = new StringBuffer(500);
		ResultSet rs = null, rs1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			String procInstID = parser.getValueOf("processinstanceid");
			String workitemId = parser.getValueOf("workitemId");
			String activityId = parser.getValueOf("activityId");
			String processdefId = parser.getValueOf("processdefId");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFSUtil.printOut(procInstID);
			WFSUtil.printOut(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}
				pstmt = con
						.prepareStatement("delete from wfcurrentroutelogtable where processinstanceid = ? ");
				WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
				int f = pstmt.executeUpdate();

				if (f > 0) {
					String actName = "";
					pstmt1 = con
							.prepareStatement(" Select ActivityName from ActivityTable "
									+ WFSUtil.getTableLockHintStr(dbType)
									+ " where ProcessDefID = ? and ActivityID = ? ");
					pstmt1.setInt(1, Integer.parseInt(processdefId));
					pstmt1.setInt(2, Integer.parseInt(activityId));
					pstmt1.execute();
					rs1 = pstmt1.getResultSet();
					if (rs1.next())
						actName = rs1.getString(1);

					WFSUtil.generateLog(engine, con,
							127, procInstID,
							Integer.parseInt(workitemId),
							Integer.parseInt(processdefId),
							Integer.parseInt(activityId), actName, 0,
							participant.getid(), participant.getname(), 0,
							"workitem History deleted by audittrail utility",
							null, null, null, null);

				}

				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFDeleteWorkitemHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFDeleteWorkitemHistory"));

			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				String state = e.getSQLState();
				if (state.equalsIgnoreCase("08S01")) {
					JTSSQLError error = new JTSSQLError(e.getSQLState());
					descr = error.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);

		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (SQLException e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			try {
				if (pstmt1 != null) {
					pstmt1.close();
					pstmt1 = null;
				}
			} catch (Exception e) {
			}
			try {
				if (rs1 != null) {
					rs1.close();
					rs1 = null;
				}
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		return outputXML.toString();
	}
	
	private String WFDeleteWorkitemHistory(Connection con,XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer outputXML = new StringBuffer(500);
		ResultSet rs = null, rs1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			String engine = parser.getValueOf("EngineName");
			String procInstID = parser.getValueOf("processinstanceid");
			String workitemId = parser.getValueOf("workitemId");
			String activityId = parser.getValueOf("activityId");
			String processdefId = parser.getValueOf("processdefId");
			int dbType = ServerProperty.getReference().getDBType(engine);
			WFSUtil.printOut(procInstID);
			WFSUtil.printOut(engine);
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			if (participant != null) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				pstmt = con
						.prepareStatement("delete from currentroutelogtable where processinstanceid = ? ");

				WFSUtil.DB_SetString(1, procInstID, pstmt, dbType);
				int f = pstmt.executeUpdate();

				if (f > 0) {
					String actName = "";
					pstmt1 = con
							.prepareStatement(" Select ActivityName from ActivityTable "
									+ WFSUtil.getTableLockHintStr(dbType)
									+ " where ProcessDefID = ? and ActivityID = ? ");
					pstmt1.setInt(1, Integer.parseInt(processdefId));
					pstmt1.setInt(2, Integer.parseInt(activityId));
					pstmt1.execute();
					rs1 = pstmt1.getResultSet();
					if (rs1.next())
						actName = rs1.getString(1);

					WFSUtil.generateLog(engine, con,
									127, procInstID,
									Integer.parseInt(workitemId),
									Integer.parseInt(processdefId),
									Integer.parseInt(activityId), actName, 0,
									participant.getid(), participant.getname(), 0,
									"workitem History deleted by audittrail utility",
									null, null, null, null);


				}

				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				} else if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					mainCode = 400;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML.append(gen.createOutputFile("WFDeleteWorkitemHistory"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen.closeOutputFile("WFDeleteWorkitemHistory"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (e.getErrorCode() == 0) {
				String state = e.getSQLState();
				if (state.equalsIgnoreCase("08S01")) {
					JTSSQLError error = new JTSSQLError(e.getSQLState());
					descr = error.getMessage() + "(SQL State : "
							+ e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (NullPointerException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);

		} catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		} catch (Error e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			} catch (SQLException e) {
			}
			
			try {
				if (pstmt1 != null) {
					pstmt1.close();
					pstmt1 = null;
				}
			} catch (Exception e) {
			}
			
			try {
				if (rs1 != null) {
					rs1.close();
					rs1 = null;
				}
			} catch (Exception e) {
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		return outputXML.toString();
	}
	
	
	
	///////////////////////////////////WFMoveFailedDataToTable///////////////////////////////////////////
	static private String WFMoveFailedDataToTable(Connection con,XMLParser parser, XMLGenerator gen)
	{
		PreparedStatement pstmt = null;
		StringBuffer queryStr = new StringBuffer(400);
		int ErrorCode = 9;
		int cssession = 0;
		int subCode = 0;
		String errType = null;
		String descr = null;
		String ErrorMessage = null;
		int processDefId = 0;
		int res = 0;
		int dbType = 1;
		String ServiceName = null, ServiceType=null, ServiceId = null, ObjectName = null;
		int Data_1=0 , Data_2=0;
		Date ActionDateTime = new Date(System.currentTimeMillis());
		String engineName = null;
		XMLGenerator generator = new XMLGenerator();
		StringBuffer outputXML = new StringBuffer(100);
		int mainCode = 0;
		String subject = null;

		try
		{
			int sessionID = parser.getIntOf("SessionID", 0, false);
			String csName = parser.getValueOf("CSName");
			engineName = parser.getValueOf("EngineName", "", false);
			processDefId = Integer.parseInt(parser.getValueOf("processDefId", "", false));
			dbType = ServerProperty.getReference().getDBType(engineName);
			
			ObjectName = parser.getValueOf("ObjectName" , "" , false);
			Data_1 = Integer.parseInt(parser.getValueOf("Data_1" , "" , false));
			Data_2 = Integer.parseInt(parser.getValueOf("Data_2" , "" , false));
			ServiceName = parser.getValueOf("ServiceName" , "" , false);
			ServiceType = parser.getValueOf("ServiceType" , "" , false);
			ServiceId = parser.getValueOf("ServiceId" , "" , false);
			ErrorCode  = Integer.parseInt(parser.getValueOf("mainCode", "", false));
			ErrorMessage = parser.getValueOf("subject","",false);
			
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);
			subject = ErrorMessage;
			
			if(participant != null)
			{
				if(csName != null && !csName.trim().equals(""))
				{
					pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					ResultSet rs = pstmt.getResultSet();
					if(rs != null && rs.next())
					{
						cssession = rs.getInt(1);
					}
					if(rs !=null)
					{
						rs.close();
						rs = null;
					}
					if(pstmt !=null)
					{
						pstmt.close();
						pstmt = null;
					} 
				}
				
				queryStr.append("insert into WFFailedServicesTable values(?,?,?,?,");
				queryStr.append(WFSUtil.getDate(dbType));
				queryStr.append(",?,?,?,?,?)");
				
				pstmt = con.prepareStatement(queryStr.toString());	
				pstmt.setInt(1, processDefId);
				WFSUtil.DB_SetString(2, ServiceName, pstmt, dbType);
				WFSUtil.DB_SetString(3, ServiceType, pstmt, dbType);
				WFSUtil.DB_SetString(4, ServiceId, pstmt, dbType);
				WFSUtil.DB_SetString(5, ObjectName, pstmt, dbType);
				pstmt.setInt(6, ErrorCode);
				WFSUtil.DB_SetString(7, ErrorMessage, pstmt, dbType);
				pstmt.setInt(8, Data_1);
				pstmt.setInt(9, Data_2);
				
				res = pstmt.executeUpdate();
				pstmt.close();
				if(res > 0)
				{
					WFSUtil.printOut("WFMoveFailedDataToTable : Entry for the failed record No :  " + Data_1 + "   is inserted into database. \n");
				}
				
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) 
			{	
				outputXML.append(generator.createOutputFile("WFMoveFailedDataToTable"));
				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
				outputXML.append(
						"<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(generator.closeOutputFile("WFMoveFailedDataToTable"));
			}
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engineName, "",e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engineName, "",e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFMoveFailedDataToTable", engineName, generator, mainCode, subCode, errType, subject, descr);
		}
		return outputXML.toString();
	}

}
