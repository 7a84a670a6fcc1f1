/*
 * Adds an attachment to a document through the PRTAddAttachment stored procedure and turns the
 * outcome into an NGOAddAttachment XML response. Request values are normalised first: an empty
 * page number becomes -1, the ISIndex string is split into two integers, and an empty attachment
 * name or date-time becomes SQL NULL. The first result set reports a status. Lock statuses add the
 * locking user and message, and status 0 opens an Attachment element. A second result set, read
 * only when the last status is not negative, lists the attached objects.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOAddAttachment extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer sOutputXML = null;
		int iStatus = 0;
		int iReturnCode = 0;
		String sError = null;

		try {
			String sLockByUser															= null;
			String sLockMessage														      = null;
			String sOwner															      = null;
			String sNoOfObjs															= null;
			String sLoginUserRights														= null;
			String sObjectIndex														   = null;
			String sObjectType															= null;
			String sPageNo																=null;
			String sISIndex															      = null;
			String sAttachmentName														= null;
			int iISIndex																= 0;
			int iISIndex2																= 0;
			int iPageNo																	= -1;
			int iHashIndex																= 0;
			int iUserDBId=Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			int iDocumentIndex=Integer.parseInt(sXMLParser.getValueOf("DocumentIndex"));
			String sCurrentDateTime = sXMLParser.getValueOf("CurrentDateTime");
			sPageNo = sXMLParser.getValueOf("PageNo");
			if (sPageNo.equals("")) {
				iPageNo = -1;
			} else {
				iPageNo = Integer.parseInt(sPageNo);
			}
			sObjectType = sXMLParser.getValueOf("ObjectType");
			sISIndex = sXMLParser.getValueOf("ISIndex");
			sAttachmentName = sXMLParser.getValueOf("AttachmentName");
			// ISIndex is read as "first#second#", so "12#3#" yields 12 and 3. Without a closing
			// '#', as in "12#3", the end index is -1 and substring throws, so the catch reads the
			// second part to the end and gets 3. If there is no '#', or the '#' is at position 0,
			// both values stay 0.
			if(!sISIndex.equals("")) {
				try {
					iHashIndex = 0;
					
					iHashIndex = sISIndex.indexOf("#");
					if (iHashIndex > 0) {
						iISIndex = Integer.parseInt(sISIndex.substring(0, iHashIndex));
						iISIndex2 = Integer.parseInt(sISIndex.substring(1 + iHashIndex, sISIndex.indexOf("#", iHashIndex + 1)));
					}
				}
				catch(Exception e) {
					// A non-numeric first part also lands here and leaves iISIndex at 0. If this
					// parse fails as well, the NumberFormatException reaches the outer handler and
					// becomes -1012.
					iISIndex2 = Integer.parseInt(sISIndex.substring(1 + iHashIndex));
				}
			}
			cstmt = con.prepareCall("exec PRTAddAttachment ?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1, iUserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.setInt(3, iDocumentIndex);
			cstmt.setInt(4,iPageNo);
			// The object type is always sent with one trailing space appended.
			cstmt.setString(5,sObjectType + " ");
			cstmt.setInt(6,iISIndex);
			cstmt.setInt(7,iISIndex2);
			if(sAttachmentName.equals("")) {
				cstmt.setNull(8, java.sql.Types.CHAR);
			}
			else if(sAttachmentName.length() != 1) {
				cstmt.setString(8,sAttachmentName);
			}
			else {
				cstmt.setString(8,sAttachmentName + " ");
			}
			if(sCurrentDateTime.equals("")) {
				cstmt.setNull(9, java.sql.Types.CHAR);
			}
			else {
				cstmt.setString(9,sCurrentDateTime);
			}
			int timeout = ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(timeout);
			cstmt.execute();
			iStatus = 0;
			sOutputXML = new StringBuffer(500);
			boolean bAttachmentOpen = false;
			sOutputXML.append(sXMLGen.createOutputFile("NGOAddAttachment"));
			ResultSet rs = cstmt.getResultSet();
			if(rs != null) {
				while(rs.next()) {
					iStatus = rs.getInt(1);
					sOutputXML.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
					// These four statuses carry the locking user and the lock message in columns 2
					// and 3. A present lock message also becomes the Error text; otherwise
					// JTSDBError supplies it.
					if (iStatus == -50021 || iStatus == -50026 || iStatus == -50147 || iStatus == -50190) {
						sLockByUser = rs.getString(2);
						sOutputXML.append(sXMLGen.writeValueOf("LockByUser", rs.wasNull() ? null : sLockByUser.trim()));
						sLockMessage = rs.getString(3);
						sOutputXML.append(sXMLGen.writeValueOf("LockMessage", rs.wasNull() ? null : sLockMessage.trim()));
						if(sLockMessage != null) {
							sOutputXML.append(sXMLGen.writeValueOf("Error", sLockMessage.trim()));
						}else {
							sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, iUserDBId)));
						}
					}
					else if(iStatus < 0)
							sOutputXML.append(sXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));
					else if(iStatus == 0) {
						sOutputXML.append("<Attachment>");
						// Records that the closing tag is owed, since only a status-0 row opens
						// Attachment.
						bAttachmentOpen = true;
						sOwner = rs.getString(2);
						sOutputXML.append(sXMLGen.writeValueOf("Owner", rs.wasNull() ? null : sOwner.trim()));
						sNoOfObjs = rs.getString(3);
						sOutputXML.append(sXMLGen.writeValueOf("NoOfObjects", rs.wasNull() ? null : sNoOfObjs.trim()));
						sLoginUserRights = rs.getString(4);
						sOutputXML.append(sXMLGen.writeValueOf("LoginUserRights", rs.wasNull() ? null : sLoginUserRights.trim()));
					}
				}
			}
			// Because of short-circuiting, getMoreResults is never called when the final status is
			// negative.
			boolean moreResults = iStatus >= 0 && cstmt.getMoreResults();
			if(moreResults) {
				rs = cstmt.getResultSet();
				while(rs.next()) {
					sObjectIndex = rs.getString(2);
					sOutputXML.append(sXMLGen.writeValueOf("ObjectIndex", rs.wasNull() ? null : sObjectIndex.trim()));
					sObjectType = rs.getString(3);
					sOutputXML.append(sXMLGen.writeValueOf("ObjectType", rs.wasNull() ? null : sObjectType.trim()));
					sPageNo = rs.getString(4);
					sOutputXML.append(sXMLGen.writeValueOf("PageNo", rs.wasNull() ? null : sPageNo.trim()));
					String isidx1 = rs.getString(5);
					String isidx2 = rs.getString(6);
					// Rejoins the two index columns into the "first#second" form used on input. If
					// either column is null, null is written instead of text such as "null#4".
					sISIndex = isidx1+ "#" +isidx2;
					sOutputXML.append(sXMLGen.writeValueOf("ISIndex", (isidx1 == null || isidx2 == null) ? null : sISIndex.trim()));
					sAttachmentName = rs.getString(7);
					sOutputXML.append(sXMLGen.writeValueOf("AttachmentName", rs.wasNull() ? null : sAttachmentName.trim()));
				}
			}
			// Object rows are appended before this tag, so they sit inside Attachment only when a
			// status-0 row opened it.
			if (bAttachmentOpen)
				sOutputXML.append("</Attachment>");
			sOutputXML.append(sXMLGen.closeOutputFile("NGOAddAttachment"));
			sISIndex = null;
			sObjectType = null;
			sAttachmentName = null;
			sCurrentDateTime = null;
		}catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iReturnCode = -1003;
			// When there is no vendor error code, the subcode is the JTSSQLError message followed
			// by the SQLState.
			if(e.getErrorCode() == 0) {
				sError = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				
			} else {
				sError = e.getMessage();
			}
			
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iReturnCode = -1012;
			
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iReturnCode = -1001;
			
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iReturnCode = -1000;
			sError = e.toString();
			
		} catch (Error e) {
			iReturnCode = -1000;
			sError = e.toString();
			
		} finally {
			try{
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			}catch(Exception e) {
				
			}
		
			if (iReturnCode != 0) {
				throw new JTSException(iReturnCode, sError);
			}
		}
		return sOutputXML.toString();
	}

}
