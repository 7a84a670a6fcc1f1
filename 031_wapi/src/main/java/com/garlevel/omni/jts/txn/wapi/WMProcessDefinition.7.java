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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class WMProcessDefinition extends NGOServerInterface
{

    public String WFGetDMSFolderDefinition(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		WFParticipant wparti = null;
		int rowcount=0;
		int mainCode = 0;
		int subCode = 0;
		String mainCodeDescription = null;
		String subCodeDescription = null;
		String errorType = "TEMPORARY";
		int sessionId = 0;
		int processDefId = 0;
		char omniServiceReq='N'; 
		ResultSet rs  =null;
		String engineName=null;
		int   dbType=0; 
		PreparedStatement st =null;
		StringBuffer outputRows = null;
		try
		{
			sessionId = xmlParser.getIntOf("SessionId", 0,
					true);
			processDefId = xmlParser.getIntOf("ProcessDefinitionId",
					0, true);
			engineName = xmlParser.getValueOf("EngineName");
			dbType = ServerProperty.getReference().getDBType(engineName);
			omniServiceReq=xmlParser.getCharOf("OmniService",'N',true);
			// internal service calls run as the routing server instead of a logged-in session
			if(omniServiceReq=='Y')
			{
				wparti = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			}
			else {
				wparti = WFSUtil.WFCheckSession(con, sessionId);
			}
			if (wparti != null)
			{
				wparti.getid();
				wparti.gettype();
				// DMS folder definition of the given process
				if(processDefId !=0)
				{
				 if(dbType == 2)
				 {
				 st = con.prepareStatement(" Select ProcessDefId"+
						 " , CabinetName"+
						 " , RouteFolderId"+
						 " , ScratchFolderId"+
					     " , WorkFlowFolderId"+
						 " , CompletedFolderId"+
					     " , DiscardFolderId "+
						 " , TableName from ("+
				   " Select a.*"+
				     " , CabinetName"+
				     " , RouteFolderId"+
				     " , ScratchFolderId"+
				     " , WorkFlowFolderId"+
				     " , CompletedFolderId"+
				     " , DiscardFolderId "+
				     " , TableName"+
				     " from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" , RouteFolderDefTable b " +WFSUtil.getTableLockHintStr(dbType)+", ExtDBConfTable d "+ WFSUtil.getTableLockHintStr(dbType)+
				     	" Where a.ProcessDefId = b.ProcessDefId (+) AND a.ProcessDefId = d.ProcessDefId (+)) c where ProcessDefId =  ? " );
				 }else{
				 st = con.prepareStatement(" Select ProcessDefId"+
				 		 ", CabinetName"+
				 		 " , RouteFolderId"+
				 		 " , ScratchFolderId"+
				 	     " , WorkFlowFolderId"+
				 		 " , CompletedFolderId"+
				 	     " , DiscardFolderId "+
				 		 " , TableName from ("+
				 	   " Select a.*"+
				 	     " , CabinetName"+
				 	     " , RouteFolderId"+
				 	     " , ScratchFolderId"+
				 	     " , WorkFlowFolderId"+
				 	     " , CompletedFolderId"+
				 	     " , DiscardFolderId "+
				 	     " , TableName"+
				 	     " from ProcessDefTable a "+WFSUtil.getTableLockHintStr(dbType)+" LEFT OUTER JOIN RouteFolderDefTable b " +WFSUtil.getTableLockHintStr(dbType)+" ON a.ProcessDefId = b.ProcessDefId LEFT OUTER JOIN ExtDBConfTable d ON a.ProcessDefId = d.ProcessDefId ) c where ProcessDefId =  ? " );
				  }
					
					st.setInt(1, processDefId);	
					st.execute();
					rs = st.getResultSet();
					outputRows = new StringBuffer(100);
					while(rs.next()) {
						rowcount++;
						outputRows.append("\n<DMSFolderDefinition>\n");
						processDefId = rs.getInt(1);
						outputRows.append(xmlGen.writeValueOf("ProcessDefinitionId", String.valueOf(processDefId)));
						outputRows.append(xmlGen.writeValueOf("CabinetName", rs.getString(2)));
						outputRows.append(xmlGen.writeValueOf("RouteFolderId", rs.getString(3)));
						outputRows.append(xmlGen.writeValueOf("ScratchFolderId", rs.getString(4)));
						outputRows.append(xmlGen.writeValueOf("WorkFlowFolderId",rs.getString(5)));
						outputRows.append(xmlGen.writeValueOf("CompletedFolderId",rs.getString(6)));
						outputRows.append(xmlGen.writeValueOf("DiscardFolderId",rs.getString(7)));
						outputRows.append(xmlGen.writeValueOf("DataClass",rs.getString(8)));
						outputRows.append("\n</DMSFolderDefinition>\n");
							
					}// while
					if(rs!=null)
					{
		                rs.close();
					}
					st.close();
					
					if(rowcount==0 && processDefId !=0 )
					{	
						mainCode = 2;
						subCode = 0;
						mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
						subCodeDescription = WFSErrorMsg.getMessage(subCode);
						errorType = "TEMPORARY";
					}else{
						if(rowcount==0)
						{
							mainCode = 18;
							subCode = 0;
							mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
							subCodeDescription = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					}
				}
				else{
					mainCode = 2;
					subCode = 0;
					mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
					subCodeDescription = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}
			}
			else
			{
				mainCode = 11;
				subCode = 0;
				mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
				subCodeDescription = WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}
			if ((mainCode == 0) )
			{
				outputXML = new StringBuffer(200);
				outputXML.append(xmlGen.createOutputFile("WFGetDMSFolderDefinition"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(outputRows);	
				outputXML.append(xmlGen.closeOutputFile("WFGetDMSFolderDefinition"));
				
			}
		}
		catch (SQLException sqlEx)
		{
			WFSUtil.printErr(
					"", sqlEx);
			mainCode = 15;
			subCode = 801;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			subCodeDescription = null;
			errorType = "FATAL";
			if (sqlEx.getErrorCode() == 0)
			{
				if (sqlEx.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError sqlErr = new JTSSQLError(sqlEx.getSQLState());
					subCodeDescription = new StringBuffer().append(sqlErr.getMessage())
							.append("(SQL State : ").append(
									sqlEx.getSQLState()).append(")").toString();
				}
			}
			else
				subCodeDescription = sqlEx.getMessage();
		}
		catch (NumberFormatException numberFormatEx)
		{
			WFSUtil.printErr(
					"", numberFormatEx);
			mainCode = 400;
			subCode = 802;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = numberFormatEx.toString();
		}
		catch (NullPointerException nullEx)
		{
			WFSUtil.printErr(
					"", nullEx);
			mainCode = 400;
			subCode = 803;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = nullEx.toString();
		}
		catch (JTSException jtsEx)
		{
			WFSUtil.printErr(
					"", jtsEx);
			mainCode = 400;
			subCode = jtsEx.getErrorCode();
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = jtsEx.getMessage();
		}
		catch (Exception ex)
		{
			WFSUtil.printErr(
					"", ex);
			mainCode = 400;
			subCode = 804;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = ex.toString();
		}
		catch (Error err)
		{
			WFSUtil.printErr(
					"", err);
			mainCode = 400;
			subCode = 804;
			mainCodeDescription =WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subCodeDescription = err.toString();
		}
		finally
		{
			try {
				if (st != null) {
					st.close();
							
					st = null;
				}
			} catch (Exception e) {
				
			}
			if (mainCode != 0)
			{
				throw new WFSException(mainCode, subCode, errorType,
					mainCodeDescription, subCodeDescription);
			
			}
		}
		return (outputXML.toString());
	}

}
