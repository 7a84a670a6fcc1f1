package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMQueue extends NGOServerInterface{
	/**
	 * Sets User preferred Queue list in db
	 * @param con database connection
	 * @param objXMLParser parser holding the input XML
	 * @param objWriteXML generator for the output XML
	 * @return the output XML with the list of failed queues
	 */

	public String WFSetPreferredQueueList(Connection con,XMLParser  objXMLParser,XMLGenerator objWriteXML) throws JTSException,WFSException{

		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet result = null;

		StringBuffer outputStr = null;

		int mainCode				= 0;
		int subCode					= 0;
		String mainMsg				= null;
		String subMsg				= null;
		String errType				= "TEMPORARY";
		int sessionId 				= 0;
		int inputUserId				= 0;
		StringBuffer failedList 	= null;

		int startIndex				= 0;
		int endIndex				= 0;
		boolean isEnabled 			= false;
		boolean isRightsValid 		= false;
		int value					= 0;
		int preferredCount			= 0;
		int userindex				= 0;
		String userName				= "";
		int queueIndex				= 0;
		String engineName			= "";
		String queueName 			= "";
		String operation			= "";
		StringBuffer queueList		= null;
		StringBuffer auditXML		= null;
		int deleteCount				= 0;

		try {

			sessionId =objXMLParser.getIntOf ("SessionId",	0, false);
			inputUserId=objXMLParser.getIntOf ("UserId",		0, true);
			engineName= objXMLParser.getValueOf( "EngineName",	"", false );
			operation =	objXMLParser.getValueOf("Operation","A",false);
			queueIndex = 0;
			int noOfFields = 0;
			failedList = new StringBuffer("");
			WFParticipant participant = WFSUtil.WFCheckSession (con, sessionId);
			
			int userID = 0, actualUserID = 0;
			String userName1="";
			int userSecurityLevel = 0;
			
			if( participant != null ) {

				userindex = participant.getid();
				userName = participant.getname();
				userSecurityLevel = participant.gettype();

				if(con.getAutoCommit())
					con.setAutoCommit(false);

				startIndex = 0;
				endIndex = 0;
				noOfFields = objXMLParser.getNoOfFields( "QueueInfo" );
				queueName = "";
				int subCount = 1;
				queueList = new StringBuffer(100);
				preferredCount =0;
				deleteCount = 0;
				auditXML = new StringBuffer(100);
				queueList = new StringBuffer(100);
				if (operation.trim().equalsIgnoreCase("A"))
				{
					while( noOfFields-- > 0 ) {
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String tempIndex = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (tempIndex.equals("") ?0: Integer.parseInt(tempIndex));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010000");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//insert this userindex,queueindex in preferredqueuetab
										pstmt = con.prepareStatement (" Insert into PreferredQueueTable values (? , ? )");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
										pstmt.setInt (2, queueIndex);
										pstmt.executeUpdate ();
										pstmt.close ();
										pstmt = null;
										if (preferredCount++ == 0) {
											queueList.append("<QueueList>");
										}
										queueList.append("<QueueName>" + queueName + "</QueueName>");
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}// End of IF for operation
				
				else if(operation.trim().equalsIgnoreCase("N"))
				{
					//first delete from table
					pstmt = con.prepareStatement ("Delete from PreferredQueueTable where userindex= ? ");
					pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
					deleteCount = pstmt.executeUpdate ();
					if (deleteCount > 0) {
						auditXML.append("<QueueList>");
					}
					pstmt.close ();
					pstmt = null;
					//then add a record
					while( noOfFields-- > 0 ) 
					{
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String tempIndex = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (tempIndex.equals("") ?0: Integer.parseInt(tempIndex));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010000");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//insert this userindex,queueindex in preferredqueuetab
										pstmt = con.prepareStatement (" Insert into PreferredQueueTable values (? , ? )");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId );
										pstmt.setInt (2, queueIndex);
										pstmt.executeUpdate ();
										pstmt.close ();
										pstmt = null;
										if (preferredCount++ == 0) {
											queueList.append("<QueueList>");
										}
										queueList.append("<QueueName>" + queueName + "</QueueName>");
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}
				
				else if (operation.trim().equalsIgnoreCase("D"))
				{
					
					while( noOfFields-- > 0 ) {
						isRightsValid = false;
						isEnabled = true;
						startIndex = objXMLParser.getStartIndex( "QueueInfo", endIndex, 0 );
						endIndex = objXMLParser.getEndIndex( "QueueInfo", startIndex, 0 );
						String tempIndex = objXMLParser.getValueOf( "QueueID",startIndex,endIndex);
						queueIndex = (tempIndex.equals("") ?0: Integer.parseInt(tempIndex));
						StringBuffer orgInput = new StringBuffer(objXMLParser.toString());

						if (queueIndex > 0) {
							try {
								stmt = con.createStatement ();
								stmt.executeQuery ("Select Queuename from queuedeftable where Queueid = " + queueIndex);
								result = stmt.getResultSet ();
								if (result != null && result.next ()==true )
									queueName = result.getString (1).trim ();
								else
									isEnabled = false;
								if (result != null )
								{
									result.close ();
									result = null;
								}

								if (isEnabled) {
									try {
										isRightsValid = WFSUtil.checkRights(con, 'Q', queueName, objXMLParser, objWriteXML, null, "010010");
									}
									catch (Exception exc) {
									}
									objXMLParser.setInputXML(orgInput.toString());
									if (isRightsValid) {

										//delete this userindex,queueindex from preferredqueuetab
										pstmt = con.prepareStatement (" Delete from PreferredQueueTable where userindex= ? and queueindex= ?");
										pstmt.setInt (1, inputUserId == 0 ? userindex : inputUserId);
										pstmt.setInt (2, queueIndex);
										if(pstmt.executeUpdate () == 0) {
											isEnabled = false;
										}
										pstmt.close ();
										pstmt = null;
										if (deleteCount++ == 0) {
											auditXML.append("<QueueList>");
										}
										auditXML.append("<QueueName>" + queueName + "</QueueName>");
									}
									else
										isEnabled = false;
								}

							} catch (SQLException exc) {
								isEnabled = false;
							}
							if (!isEnabled) {
								failedList.append(objWriteXML.writeValueOf("QueueID", String.valueOf(queueIndex)));
							}
						} // End If checking for 'queueIndex > 0'
					}
				}

				if (preferredCount > 0) {
					queueList.append("</QueueList>");
					WFSUtil.genAdminLog(engineName,con,64,0,queueIndex,queueName,userindex,userName,0,queueList.toString(),null,null);
				}
				if (deleteCount > 0) {
					auditXML.append("<QueueCount>" + deleteCount + "</QueueCount>");
					auditXML.append("</QueueList>");
					WFSUtil.genAdminLog(engineName,con,65,0,queueIndex,queueName,userindex,userName,0,auditXML.toString(),null,null);
				}
				if (!con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
				}
			}
			else {
				if( result != null ) {
					result.close();
					result = null;
				}
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
				mainCode	= 11;
				subCode		= 0;
				mainMsg		= WFSErrorMsg.getMessage(mainCode);
				subMsg		= WFSErrorMsg.getMessage(subCode);
				errType		= "TEMPORARY";
			}
			if(mainCode == 0 ) {
				outputStr = new StringBuffer(500);
				outputStr.append(objWriteXML.createOutputFile("WFSetPreferredQueueList"));
				outputStr.append("<Exception>\n");
				outputStr.append("<MainCode>" + mainCode + "</MainCode>\n");
				outputStr.append("</Exception>\n");
				outputStr.append("<FailedList>\n");
				outputStr.append(failedList);
				outputStr.append("</FailedList>\n");
				outputStr.append(objWriteXML.closeOutputFile("WFSetPreferredQueueList"));
			}
		} catch (SQLException sqlExc) {
			WFSUtil.printErr("", sqlExc);
			mainCode = 15;
			subCode = 801;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqlExc.getErrorCode() == 0) {
				if(sqlExc.getSQLState().equalsIgnoreCase("08S01")){
					subMsg = (new JTSSQLError(sqlExc.getSQLState())).getMessage() + "(SQL State : " + sqlExc.getSQLState() + ")";
				}else{
					subMsg = sqlExc.getMessage ();
				}
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr("", nfe);
			mainCode = 400;
			subCode = 802;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = nfe.toString();
		} catch(NullPointerException npe){
			WFSUtil.printErr("", npe);
			mainCode = 400;
			subCode = 803;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = npe.toString();
		} catch (JTSException e) {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = ((JTSException) e).getErrorCode();
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = ((JTSException) e).getMessage();
		} catch(Exception exc) {
			WFSUtil.printErr("", exc);
			mainCode = 400;
			subCode = 804;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = exc.toString();
		} catch(Error exc) {
			WFSUtil.printErr("", exc);
			mainCode = 400;
			subCode = 804;
			mainMsg = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			subMsg = exc.toString();
		} finally {
			try {
				if(!con.getAutoCommit()){
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception ex) {}
			try {
				if( result != null ) {
					result.close();
					result = null;
				}
			} catch (Exception ex) {}
			try {
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ex) {}
			try {
				if( stmt != null ) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex) {}
			if( mainCode != 0 )
				throw new WFSException( mainCode, subCode, errType, mainMsg, subMsg);
		}
		return outputStr.toString();
	}

	
}
