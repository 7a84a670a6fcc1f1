package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class WMWorkitem extends NGOServerInterface
{
	/**
 	* WFFetchWorkItemCount
	* Returns the number of work items matching the given queue and filter.
	* 
	*/
	public String WFFetchWorkItemCount( Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		StringBuffer inputXML = null;
		CallableStatement 	cstmt = null;
		ResultSet 			rs = null;
		int 				mainCode = 0, subCode = 0;
		int 				userid, returnCount = 0;
		String 				subject = null, descr = null, errType = "TEMPORARY";
		String 				filter = null, tStr = null;
		int 				queueid;
		String 				ClientOrderFlag = "";
		int 				startingRecordNo = 0;
		int 				serverBatchSize = 0;
		boolean 			debugFlag = false;
		String 				pagingFlag = null;
		String 				engine = "";
		
	
		StringBuffer tempXml = null;

		try
		{

		    int sessionID = parser.getIntOf("SessionId", 0,false);
			userid = 0;
			WFParticipant sessionObj = WFSUtil.WFCheckSession(con, sessionID);
			if (sessionObj != null && sessionObj.gettype() == 'U')
				userid = sessionObj.getid();

			tStr = "";
			filter = "";
			queueid = parser.getIntOf("QueueId", 0, true);
			engine = parser.getValueOf("EngineName");
			String fetchLockedFlag = parser.getValueOf("FetchLockedFlag", "N", true);
			int dbType = ServerProperty.getReference().getDBType(engine);
			String systemAssignedWI = parser.getValueOf("SystemAssignedWI", "N", true);
			ClientOrderFlag = parser.getValueOf("ClientOrderFlag", "N", true);
			startingRecordNo = parser.getIntOf("StartingRecordNo", 0, true);
			pagingFlag = parser.getValueOf("PagingFlag", "N", true);
			if (startingRecordNo > 0)
			{
				pagingFlag = "Y";
			}
			debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
			serverBatchSize = ServerProperty.getReference().getBatchSize();

			String filterValue = "";
			if (queueid == 0)
			{
				filter = " AND( Q_UserId = " + userid + " OR  Q_DivertedByUserId =  " + userid + ")";
				if (systemAssignedWI.equalsIgnoreCase("Y"))
					filter += "and assignmentType != 'S' ";
			}
			filter += WFSUtil.getFilter(parser, con, dbType);
			WFSUtil.printOut(engine, "[FetchWorkitemCount]>>" + filter);

			// Database type 3 counts through a count-only work list fetch instead of the stored procedure
			if (dbType == 3)
			{
				inputXML = new StringBuffer(500);

				inputXML.append("<?xml version=\"1.0\"?>" +
						"<WMFetchWorkList_Input>" +
						"<Option>WMFetchWorkList</Option>" +
						"<EngineName>").append(engine).append("</EngineName>" +
						"<SessionId>").append(sessionID).append("</SessionId>" +
						"<Filter>" +
						"<QueueId>").append(queueid).append("</QueueId>" +
						"<Type>256</Type>" +
						"<Comparison>0</Comparison>" +
						"<FilterString>").append(filter).append("</FilterString>" +
						"</Filter>" +
						"<UserIndex>").append(userid).append("</UserIndex>" +
						"<ReturnCountFlag>Y</ReturnCountFlag>" +
						"<ReturnOnlyCountFlag>Y</ReturnOnlyCountFlag>" +
						"<FetchLockedFlag>").append(fetchLockedFlag).append("</FetchLockedFlag>").append(
						"</WMFetchWorkList_Input>");				
				parser.setInputXML(inputXML.toString());
				outputXML = new StringBuffer(WFFetchWorkItems1(con, parser, gen,debugFlag));
				parser.setInputXML(outputXML.toString());
				returnCount = parser.getIntOf("WorkitemCount", 0, true);
				outputXML = null;

			}
			else
			{

				if (dbType == 1)
				{
					cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)}");
				
				}
				else if (dbType == 2)
				{
					cstmt = con.prepareCall("{call WFFetchWorkList(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				}

				cstmt.setInt(1, sessionID);
				cstmt.setInt(2, queueid);
				cstmt.setString(3, "A");
				cstmt.setInt(4, 2);
				cstmt.setInt(5, serverBatchSize);
				cstmt.setInt(6, 0);
				cstmt.setString(7, "N");
				cstmt.setString(8, fetchLockedFlag);
				cstmt.setString(9, tStr);
				cstmt.setString(10, tStr);
				cstmt.setString(11, filter);
				cstmt.setInt(12, 1);
				cstmt.setString(13, "N");

				cstmt.setInt(14, 0);
				cstmt.setString(15, ClientOrderFlag);
				cstmt.setInt(16, startingRecordNo);

				if (dbType == 1)
				{
					cstmt.setString(17, pagingFlag);
				}
				else if (dbType == 2)
				{

					cstmt.registerOutParameter(17, Types.INTEGER);
					cstmt.registerOutParameter(18, Types.INTEGER);
					cstmt.registerOutParameter(19, Types.INTEGER);
					cstmt.registerOutParameter(20, Types.INTEGER);
					// -10 is the driver-specific cursor type
					cstmt.registerOutParameter(21, -10);
					cstmt.setString(22, pagingFlag);
					
				}


				cstmt.execute();

				if (dbType == 1)
				{
					rs = cstmt.getResultSet();
				}
				
				if ((dbType == 1 && rs != null && rs.next()) || dbType == 2)
				{

					if(dbType == 2){
					
						mainCode = cstmt.getInt(17); 
						subCode = cstmt.getInt(18);
						returnCount=cstmt.getInt(19);
					
					}
					else
					{
					    mainCode = rs.getInt("MainCode");
						returnCount = rs.getInt("ReturnCount");
						rs.close();
						rs = null;
					}
				}
				else
				{
					 if(rs!=null){
					  rs.close();
					  rs= null;
					 }
					mainCode = 400;
					subCode = 825;
					returnCount = 0;
				}
			}
			if (mainCode == 0)
			{
				
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFFetchWorkItemCount"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");				
				outputXML.append("<WorkitemCount>");
				outputXML.append(String.valueOf(returnCount));
				outputXML.append("</WorkitemCount>");			
				outputXML.append(gen.closeOutputFile("WFFetchWorkItemCount"));
			}
		}
		catch (SQLException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (ex.getErrorCode() == 0)
			{
				if (ex.getSQLState().equalsIgnoreCase("08S01"))
					descr = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
			}
			else
				descr = ex.getMessage();
		}
		catch (NumberFormatException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (NullPointerException ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (WFSException wsf)
		{
			mainCode = wsf.getMainErrorCode();
			subCode = wsf.getSubErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = wsf.getTypeOfError();
			descr = WFSErrorMsg.getMessage(subCode);		
		}
		catch (JTSException nsfx)
		{
			mainCode = 400;
			subCode = nsfx.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nsfx.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(engine, "", ex);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = ex.toString();
		}
		catch (Error er)
		{
			WFSUtil.printErr(engine, "", er);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = er.toString();
		}
		finally
		{
			try
			{
			if (rs != null){
				rs.close();
									rs = null;
			}
			}
			catch (Exception e)
			{
			}
			try
			{
				if(cstmt !=null){
									cstmt.close();
									cstmt = null;
				}
			}
			catch (Exception e)
			{
			}
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			
		}
		return outputXML.toString();
	}

}
