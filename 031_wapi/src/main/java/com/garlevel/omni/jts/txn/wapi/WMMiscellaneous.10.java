package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.misc.Utility;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class WMMiscellaneous extends NGOServerInterface implements Serializable {

	public String WFSetSourceCabinetInfo(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		Statement statement = null;
		PreparedStatement pstmt= null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer buffer = new StringBuffer(500);
		String query="";
		try{
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String engineName = xmlParserObject.getValueOf("EngineName");
			char operationType = xmlParserObject.getCharOf("Operation", '\0', false);
			int dbType = ServerProperty.getReference().getDBType(engineName);	

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);
			
			String isSourceIs="";
			String sourceCabinet = "";
			int siteId =0;
			String appServerIp="";
			int appServerPort=0;
			
			if(operationType != 'D') {
				isSourceIs = xmlParserObject.getValueOf("IsSourceIS", "", false);
				siteId = xmlParserObject.getIntOf("SiteId", 0, false);
				sourceCabinet = xmlParserObject.getValueOf("SourceCabinet", "", false);
				appServerIp = xmlParserObject.getValueOf("AppServerIP", "", false);
				appServerPort = xmlParserObject.getIntOf("AppServerPort", 0, false);
			}
			

			if(participant != null){
				switch (operationType){

				case 'I': {
					statement= con.createStatement();
					query = "Select * from WFSourceCabinetInfoTable ";
					resultSet = statement.executeQuery(query);
					if(resultSet.next()){
						mainCode = 400;
						subCode = 931;
						mainDesc = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						subDesc = WFSErrorMsg.getMessage(subCode);
						resultSet.close();
						resultSet = null;
						statement.close();
						statement = null;
						break;
					}
					buffer.setLength(0);
					buffer.append("INSERT Into WFSourceCabinetInfoTable (IsSourceIS, SiteId, SourceCabinet, AppServerIP, AppServerPort)");
					buffer.append(" values(?,?,?,?,?)");
					pstmt=con.prepareStatement(buffer.toString());
					
					WFSUtil.DB_SetString(1, isSourceIs.trim(), pstmt, dbType);
					pstmt.setInt(2, siteId);
					WFSUtil.DB_SetString(3, sourceCabinet.trim(), pstmt, dbType);
					WFSUtil.DB_SetString(4, appServerIp.trim(), pstmt, dbType);
					pstmt.setInt(5, appServerPort);
					
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt=null;
					break;
				}

				case 'D': {
					pstmt = con.prepareStatement("delete from WFSourceCabinetInfoTable");
					pstmt.execute();
					pstmt.close();
					break;
				}

				case 'U': {
					String updateQuery = "Update WFSourceCabinetInfoTable set IsSourceIS=?, SiteId=?, SourceCabinet=?, AppServerIP=?, AppServerPort=?";
					pstmt=con.prepareStatement(updateQuery);
					WFSUtil.DB_SetString(1, isSourceIs.trim(), pstmt, dbType);
					pstmt.setInt(2, siteId);
					WFSUtil.DB_SetString(3, sourceCabinet.trim(), pstmt, dbType);
					WFSUtil.DB_SetString(4, appServerIp.trim(), pstmt, dbType);
					pstmt.setInt(5, appServerPort);
					
					if(pstmt.executeUpdate() > 0) {
						break;
					} else {
						mainCode = 400;
						subCode = 931;
						mainDesc = WFSErrorMsg.getMessage(mainCode);
						errorType = "TEMPORARY";
						subDesc = WFSErrorMsg.getMessage(subCode);
					}
					break;
				}
				}
			} else{
				mainCode = 11;
				subCode = 0;
				mainDesc=WFSErrorMsg.getMessage(mainCode);
				subDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}	

			if(mainCode == 0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFSetSourceCabinetInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>");
				outputXML.append(mainCode);
				outputXML.append("</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlGenObj.closeOutputFile("WFSetSourceCabinetInfo"));
			}

		} catch(SQLException se) {
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0) {
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01")) {
					JTSSQLError err = new JTSSQLError(sState);
					subDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			} else {
				subDesc = se.getMessage();
			}
		} catch(NumberFormatException ne) {
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		} catch(NullPointerException ne) {
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		} catch(WFSException wm) {
			mainCode = 18;
			subCode = 0;
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=WFSErrorMsg.getMessage(subCode);
		} catch(JTSException jts) {
			mainCode = 400;
			subCode = jts.getErrorCode();
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=jts.getMessage();
		} catch(Exception e) {
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = e.toString();
		} catch(Error er) {
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = er.toString();
		} finally {
			try {
				if(resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if(pstmt !=null){
					pstmt.close();
					pstmt= null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
			} catch(Exception e) { }

			if(mainCode != 0) {
				throw new WFSException(mainCode, subCode, errorType, mainDesc, subDesc);
			}
		}
		return outputXML.toString();
	
	}

	public String WFGetSourceCabinetInfo(Connection con, XMLParser xmlParserObject, XMLGenerator xmlGenObj) throws JTSException, WFSException {
		StringBuffer outputXML = null;
		Statement statement = null;
		ResultSet resultSet = null;
		int mainCode = 0;
		int subCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer response = new StringBuffer(500);
		int rowCount=0;
		try{
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String engineName = xmlParserObject.getValueOf("EngineName");
			ServerProperty.getReference().getDBType(engineName);	
			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionId);

			if(participant != null){
				statement= con.createStatement();
				resultSet = statement.executeQuery(" Select * from WFSourceCabinetInfoTable");
				if (resultSet.next()){
					response.append(xmlGenObj.writeValueOf("IsSourceIS", resultSet.getString(1)));
					response.append(xmlGenObj.writeValueOf("SiteId", String.valueOf(resultSet.getInt(2))));
					response.append(xmlGenObj.writeValueOf("SourceCabinet", resultSet.getString(3)));
					response.append(xmlGenObj.writeValueOf("AppServerIP", resultSet.getString(4)));
					response.append(xmlGenObj.writeValueOf("AppServerPort", String.valueOf(resultSet.getInt(5))));
				} else {
					mainCode = 18;
					subCode = 0;
					mainDesc=WFSErrorMsg.getMessage(mainCode);
				}
				resultSet.close();
				resultSet = null;
				statement.close();
				statement = null;
			} else {
				mainCode = 11;
				subCode = 0;
				mainDesc=WFSErrorMsg.getMessage(mainCode);
				subDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}	
			if(mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFGetSourceCabinetInfo"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>");
				outputXML.append(mainCode);
				outputXML.append("</MainCode>\n");
				outputXML.append("</Exception>\n");

				outputXML.append(response);
				
				outputXML.append(xmlGenObj.closeOutputFile("WFGetSourceCabinetInfo"));
			}
		}
		catch(SQLException se)
		{
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0)
			{
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(sState);
					subDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			}
			else
			{
				subDesc = se.getMessage();
			}
		}
		catch(NumberFormatException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = ne.toString();
		}
		catch(WFSException wm)
		{
			mainCode = 18;
			subCode = 0;
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=WFSErrorMsg.getMessage(subCode);
		}
		catch(JTSException jts)
		{
			mainCode = 400;
			subCode = jts.getErrorCode();
			mainDesc=WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc=jts.getMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = e.toString();
		}
		catch(Error er)
		{
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			mainDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			subDesc = er.toString();
		}

		finally{
			try {
				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
			} catch(Exception e) { }

			if(mainCode != 0){
				throw new WFSException(mainCode, subCode, errorType, mainDesc, subDesc);
			}
		}
		return outputXML.toString();
	}

	
	public String WFUpdateRoutingInfo(Connection con, XMLParser xmlParserObject,XMLGenerator xmlGenObj) throws JTSException, WFSException {
		int subCode = 0;
		int mainCode = 0;
		String mainDesc = null;
		String subDesc = null;
		String errorType = "TEMPORARY";
		StringBuffer outputXML = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String dmsSessionId = "-1";
		try{
			StringBuffer query = new StringBuffer();
			String engineName = xmlParserObject.getValueOf("EngineName","",false);
			int sessionId = xmlParserObject.getIntOf("SessionId", 0, false);
			String dmsSessionIdIn = xmlParserObject.getValueOf("DMSSessionId", "", false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			char omniorflow = xmlParserObject.getCharOf("OmniService", 'N', true);
			boolean checkSession = false;
			WFParticipant participant = null;
			if (omniorflow == 'Y'){
				participant = new WFParticipant(0, "INTERNAL_ROUTING_SERVER", 'P', "SERVER", Locale.getDefault().toString());
			} else {
				participant = WFSUtil.WFCheckSession(con, sessionId);
			}
			if(participant != null){
				String username;
				String password;
				if(con.getAutoCommit()){
					con.setAutoCommit(false);
				}
				statement= con.createStatement();
				query.append("Select dmsUserName, dmsUserPassword, dmsSessionId From WFRoutingServerInfo ");
				query.append(WFSUtil.getLockPrefixStr(dbType)).append(WFSUtil.getLockSuffixStr(dbType));
				resultSet = statement.executeQuery(query.toString());
				if(resultSet != null && resultSet.next()){
					username = resultSet.getString("dmsUserName");
					password = Utility.decode(resultSet.getString("dmsUserPassword"));
					dmsSessionId = resultSet.getString("dmsSessionId");
					if (dmsSessionId.equalsIgnoreCase(dmsSessionIdIn)) {
						checkSession = true;
					} else if (statement.executeUpdate("Update WFSessionView Set AccessDateTime = "+WFSUtil.getDate(dbType)+", StatusFlag = N'Y' where SessionID = "+dmsSessionId) <= 0) {
						checkSession = true;
					}
					if (checkSession){
						StringBuffer inputXML = new StringBuffer();
						inputXML.append("<?xml version=\"1.0\"?>");
						inputXML.append("<NGOConnectCabinet_Input>");
						inputXML.append("<Option>NGOConnectCabinet</Option>");
						inputXML.append("<CabinetName>").append(engineName).append("</CabinetName>");
						inputXML.append("<UserName>").append(username).append("</UserName>");
						inputXML.append("<UserPassword>").append(password).append("</UserPassword>");
						inputXML.append("<UserType>S</UserType>");
						inputXML.append("</NGOConnectCabinet_Input>");
						xmlParserObject.setInputXML(inputXML.toString());
						xmlParserObject.setInputXML(WFFindClass.getReference().execute("NGOConnectCabinet",engineName,con,xmlParserObject,xmlGenObj));
						if (xmlParserObject.getValueOf("Status").equalsIgnoreCase("0")) {
							query.setLength(0);
							dmsSessionId = xmlParserObject.getValueOf("UserDBId");
							query.append("Update WFRoutingServerInfo set dmsSessionId = '").append(dmsSessionId).append("'");
							if (statement.executeUpdate(query.toString()) > 0) {
								if(!con.getAutoCommit()){
									con.commit(); 
									con.setAutoCommit(true);
								}
							} else {
								if(!con.getAutoCommit()){
									con.rollback();
									con.setAutoCommit(true);
								}
								mainCode = 400;
								subCode = 0;
								subDesc = WFSErrorMsg.getMessage(mainCode);
								mainDesc = WFSErrorMsg.getMessage(subCode);
								errorType = "TEMPORARY";
							}
						} else {
							if(!con.getAutoCommit()){
								con.rollback();
								con.setAutoCommit(true);
							}
							mainCode = 400;
							subCode = 0;
							subDesc = WFSErrorMsg.getMessage(mainCode);
							mainDesc = WFSErrorMsg.getMessage(subCode);
							errorType = "TEMPORARY";
						}
					}
				} else {
					mainCode = 18;
					subCode = 0;
					subDesc = WFSErrorMsg.getMessage(mainCode);
					mainDesc = WFSErrorMsg.getMessage(subCode);
					errorType = "TEMPORARY";
				}

				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement = null;
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subDesc=WFSErrorMsg.getMessage(mainCode);
				mainDesc=WFSErrorMsg.getMessage(subCode);
				errorType = "TEMPORARY";
			}

			if(mainCode ==0){
				outputXML = new StringBuffer(500);
				outputXML.append(xmlGenObj.createOutputFile("WFUpdateRoutingInfo"));
				outputXML.append("<Exception><MainCode>0</MainCode></Exception>");
				outputXML.append("<DMSSessionId>").append(dmsSessionId).append("</DMSSessionId>");
				outputXML.append(xmlGenObj.closeOutputFile("WFUpdateRoutingInfo"));
			}
		}catch(SQLException se){
			se.printStackTrace();
			mainCode = 400;
			subCode = 801;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "FATAL";
			if(se.getErrorCode() == 0)
			{
				String sState = se.getSQLState();
				if(sState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError err = new JTSSQLError(sState);
					mainDesc = err.getMessage()+ "(SQL State : "+sState+")";
				}
			}
			else
			{
				mainDesc = se.getMessage();
			}
		}catch(NumberFormatException ne){
			ne.printStackTrace();
			mainCode = 400;
			subCode = 802;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = ne.toString();
		}catch(NullPointerException ne){
			ne.printStackTrace();
			mainCode = 400;
			subCode = 803;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = ne.toString();
		}catch(WFSException wm){
			mainCode = 18;
			subCode = 0;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = WFSErrorMsg.getMessage(subCode);
		}catch(JTSException jts){
			mainCode = 400;
			subCode = jts.getErrorCode();
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = jts.getMessage();
		}catch(Exception e){
			e.printStackTrace();
			mainCode = 400;
			subCode = 804;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = e.toString();
		}catch(Error er){
			er.printStackTrace();
			mainCode = 400;
			subCode = 804;
			subDesc = WFSErrorMsg.getMessage(mainCode);
			errorType = "TEMPORARY";
			mainDesc = er.toString();
		}finally{
			try{
				if(resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if(statement != null){
					statement.close();
					statement= null;
				}
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			}catch(Exception e){}

			if(mainCode != 0){
				throw new WFSException(mainCode, subCode, errorType,subDesc,mainDesc);
			}
		}
		return outputXML.toString();
	}
		
}
