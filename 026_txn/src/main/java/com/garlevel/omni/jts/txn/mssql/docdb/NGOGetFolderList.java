package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetFolderList extends NGOServerInterface {
	
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		StringBuffer sOutputXML = null;
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
		int n32RetCode = 0, n32MainCode = 0, n32CabinetDbId = 0;
		String sMessage = null;
		try {
			sXMLParser.getValueOf("CabinetName");
			n32CabinetDbId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sCurDateTime = sXMLParser.getValueOf("CurrentDateTime");
			String sFldRefFlag = sXMLParser.getValueOf("FolderRefFlag");
			char cFldRefFlag = (sFldRefFlag.equals("")) ? '\u0000' : sFldRefFlag.charAt(0);
			int n32FldIndex = Integer.parseInt(sXMLParser.getValueOf("FolderIndex"));
			String sRecurseFlag = sXMLParser.getValueOf("RecursiveFlag");
			char cRecurseFlag = (sRecurseFlag.equals("")) ? '\u0000' : sRecurseFlag.charAt(0);
			short n16StartPos = Short.parseShort(sXMLParser.getValueOf("StartPos"));
			short n16NoOfRecsReq = Short.parseShort(sXMLParser.getValueOf("NoOfRecordsToFetch"));
			short n16NoOfRecordsToFetch =  (n16NoOfRecsReq < DatabaseTransactionServer.batchSize) ? n16NoOfRecsReq : (short)DatabaseTransactionServer.batchSize;
			String sOrderBy = sXMLParser.getValueOf("OrderBy");
			short n16OrderBy = (sOrderBy.equals("")) ? (short)0 : Short.parseShort(sOrderBy);
			String sSortOrder = sXMLParser.getValueOf("SortOrder");
			char cSortOrder = (sSortOrder.equals("")) ? '\u0000' : sSortOrder.charAt(0);
			String sDataAlso = sXMLParser.getValueOf("DataAlsoFlag");
			char cDataAlso = sDataAlso.equals("") ? '\u0000' : sDataAlso.charAt(0);
			String sFolderType = sXMLParser.getValueOf("FolderType");
			char cFldType = sFolderType.equals("") ? '\u0000' : sFolderType.charAt(0);	
			String sAccessType = sXMLParser.getValueOf("AccessType");
			char cAccessType = sAccessType.equals("") ? '\u0000' : sAccessType.charAt(0);
			String sSql = "exec PRTGetFolderContentList ?,?,?,?,?,?,?,?,?,?,?,?,?";
			cstmt = con.prepareCall(sSql);
			cstmt.setInt(1, n32CabinetDbId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			if (sCurDateTime.equals("")) {
				cstmt.setNull(3, Types.CHAR);
			} else {
				cstmt.setString(3, sCurDateTime);
			}
			
			if(cDataAlso != '\u0000')
			{
				cstmt.setString(4, String.valueOf(cDataAlso)+" ");
			}
			else 
			{
				cstmt.setNull(4, Types.CHAR);
			}
			
			if (cFldRefFlag != '\u0000') {
				cstmt.setString(5, String.valueOf(cFldRefFlag)+" ");
			} else {
				cstmt.setNull(5, Types.CHAR);
			}
			
			if (n32FldIndex > 0) {
				cstmt.setInt(6, n32FldIndex);
			} else {
				cstmt.setNull(6, Types.INTEGER);
			}
			
			if (cRecurseFlag != '\u0000') {
				cstmt.setString(7, String.valueOf(cRecurseFlag));
			} else {
				cstmt.setNull(7, Types.CHAR);
			}
			
			if (n16StartPos > 0) {
				cstmt.setShort(8, n16StartPos);
			} else {
				cstmt.setNull(8, Types.INTEGER);
			}
			
			if (n16OrderBy > 0) {
				cstmt.setShort(9, n16OrderBy);
			} else {
				cstmt.setNull(9, Types.INTEGER);
			}
			
			if (cSortOrder != '\u0000') {
				cstmt.setString(10, String.valueOf(cSortOrder)+" ");
			} else {
				cstmt.setNull(10, Types.CHAR);
			}
			
			if (n16NoOfRecordsToFetch > 0) {
				cstmt.setShort(11, n16NoOfRecordsToFetch);
			} else {
				cstmt.setNull(11, Types.INTEGER);
			}
			
			if (cAccessType != '\u0000') {
				cstmt.setString(12, String.valueOf(cAccessType));
			} else {
				cstmt.setNull(12, Types.CHAR);
			}
			
			if (cFldType != '\u0000') {
				cstmt.setString(13, String.valueOf(cFldType));
			} else {
				cstmt.setNull(13, Types.CHAR);
			}

			cstmt.setQueryTimeout(0);
			cstmt.execute();

			int n32NoOfLoginGroup = 0;
			int n32NoOfGroup = 0;

			// Get the return code of the function
			resultSet = cstmt.getResultSet();
			n32RetCode = 0;
			sOutputXML = new StringBuffer();
			sOutputXML.append(sXMLGen.createOutputFile("NGOGetFolderList"));
			if(resultSet != null && resultSet.next()) {
				n32RetCode = resultSet.getInt(1);				
				if (n32RetCode == -50112 || n32RetCode == 0) {
					sOutputXML.append(sXMLGen.writeValueOf("Status", "0"));
				}
				else {
					sOutputXML.append(sXMLGen.writeValueOf("Status", String.valueOf(n32RetCode)));
					sOutputXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(n32RetCode, con, n32CabinetDbId)));
				}			
			}
			
			if (n32RetCode >= 0) {
				// Generate the Folder XML Output File
				sOutputXML.append("<Folders>\n");
				if (cstmt.getMoreResults()) {
					resultSet = cstmt.getResultSet();
					while (resultSet.next()) {
						sOutputXML.append("<Folder>\n");
						sOutputXML.append(sXMLGen.writeValueOf("FolderIndex", String.valueOf(resultSet.getInt(1))));
						sOutputXML.append(sXMLGen.writeValueOf("ParentFolderIndex", String.valueOf(resultSet.getInt(2))));
						String sFolderName = resultSet.getString(3);
						sOutputXML.append(sXMLGen.writeValueOf("FolderName", ((resultSet.wasNull()) ? null : sFolderName.trim())));
						sOutputXML.append(sXMLGen.writeValueOf("OwnerIndex", String.valueOf(resultSet.getShort(4))));
						String sCreateDateTime = resultSet.getString(5);
						sOutputXML.append(sXMLGen.writeValueOf("CreationDateTime", ((resultSet.wasNull()) ? null : sCreateDateTime.trim())));
						String sRevisedDateTime = resultSet.getString(6);
						sOutputXML.append(sXMLGen.writeValueOf("RevisedDateTime", ((resultSet.wasNull()) ? null : sRevisedDateTime.trim())));
						String sAccessDateTime = resultSet.getString(7);
						sOutputXML.append(sXMLGen.writeValueOf("AccessDateTime", ((resultSet.wasNull()) ? null : sAccessDateTime.trim())));
						sOutputXML.append(sXMLGen.writeValueOf("DataDefIndex", String.valueOf(resultSet.getInt(8))));
						String sAccess = resultSet.getString(9);
						sOutputXML.append(sXMLGen.writeValueOf("AccessType",  String.valueOf(resultSet.wasNull() ? '\u0000' : sAccess.charAt(0))));
						sOutputXML.append(sXMLGen.writeValueOf("ImageVolumeIndex", String.valueOf(resultSet.getInt(10))));
						String sFolderTypeCol = resultSet.getString(11);
						sOutputXML.append(sXMLGen.writeValueOf("FolderType", String.valueOf(resultSet.wasNull() ? '\u0000' : sFolderTypeCol.charAt(0))));
						String sFolderLock = resultSet.getString(12);
						sOutputXML.append(sXMLGen.writeValueOf("FolderLock", String.valueOf(resultSet.wasNull() ? '\u0000' : sFolderLock.charAt(0))));
						sOutputXML.append(sXMLGen.writeValueOf("LockByUserId", String.valueOf(resultSet.getInt(13))));
						String sLocation = resultSet.getString(14);
						sOutputXML.append(sXMLGen.writeValueOf("Location", String.valueOf(resultSet.wasNull() ? '\u0000' : sLocation.charAt(0))));
						String sDeletedDateTime = resultSet.getString(15);
						sOutputXML.append(sXMLGen.writeValueOf("DeletedDateTime", ((resultSet.wasNull()) ? null : sDeletedDateTime.trim())));
						String sVersionFlag = resultSet.getString(16);
						sOutputXML.append(sXMLGen.writeValueOf("VersionFlag", String.valueOf(resultSet.wasNull() ? '\u0000' : sVersionFlag.charAt(0))));
						String sExpiryDateTime = resultSet.getString(17);
						sOutputXML.append(sXMLGen.writeValueOf("ExpiryDateTime", ((resultSet.wasNull()) ? null : sExpiryDateTime.trim())));
						String sComment = resultSet.getString(18);
						sOutputXML.append(sXMLGen.writeValueOf("Comment", ((resultSet.wasNull()) ? null : sComment.trim())));
						String sAcl = resultSet.getString(20);
						sOutputXML.append(sXMLGen.writeValueOf("ACL", ((resultSet.wasNull()) ? null : sAcl.trim())));
						String sFinalFinalFlag = resultSet.getString(21);
						sOutputXML.append(sXMLGen.writeValueOf("FinalizedFlag", String.valueOf(resultSet.wasNull() ? '\u0000' : sFinalFinalFlag.charAt(0))));
						String sFinalDateTime = resultSet.getString(22);
						sOutputXML.append(sXMLGen.writeValueOf("FinalizedDateTime", ((resultSet.wasNull()) ? null : sFinalDateTime.trim())));
						String sAclMoreFlag = resultSet.getString(24);
						sOutputXML.append(sXMLGen.writeValueOf("ACLMoreFlag", String.valueOf(resultSet.wasNull() ? '\u0000' : sAclMoreFlag.charAt(0))));
						String sLoginUserRights = resultSet.getString(25);
						sOutputXML.append(sXMLGen.writeValueOf("LoginUserRights", ((resultSet.wasNull()) ? null : sLoginUserRights.trim())));
						String sOwner = resultSet.getString(26);
						sOutputXML.append(sXMLGen.writeValueOf("Owner", ((resultSet.wasNull()) ? null : sOwner.trim())));
						String sLockByUser = resultSet.getString(27);
						sOutputXML.append(sXMLGen.writeValueOf("LockByUser", ((resultSet.wasNull()) ? null : sLockByUser.trim())));
						String sFinalBy = resultSet.getString(28);
						sOutputXML.append(sXMLGen.writeValueOf("FinalizedBy", ((resultSet.wasNull()) ? null : sFinalBy.trim())));
						String sDataDefName = resultSet.getString(29);
						sOutputXML.append(sXMLGen.writeValueOf("DataDefName", ((resultSet.wasNull()) ? null : sDataDefName.trim())));
						String sEnableFts = resultSet.getString(30);
						sOutputXML.append(sXMLGen.writeValueOf("EnableFTSFlag", String.valueOf(resultSet.wasNull() ? '\u0000' : sEnableFts.charAt(0))));
						sOutputXML.append(sXMLGen.writeValueOf("NoOfDocuments", String.valueOf(resultSet.getInt(31))));
						sOutputXML.append(sXMLGen.writeValueOf("NoOfSubFolders", String.valueOf(resultSet.getInt(32))));
						sOutputXML.append("</Folder>\n");
					}
				}	
				sOutputXML.append("</Folders>\n");

				if (cstmt.getMoreResults()) {
					resultSet = cstmt.getResultSet();
					if (resultSet.next()) {
						sOutputXML.append(sXMLGen.writeValueOf("NoOfRecordsFetched", String.valueOf(resultSet.getShort(1))));
						sOutputXML.append(sXMLGen.writeValueOf("TotalNoOfRecords", String.valueOf(resultSet.getShort(2))));
					}
				}
			}

			sOutputXML.append(sXMLGen.closeOutputFile("NGOGetFolderList"));
		} catch (SQLException sqle) {
			  DatabaseTransactionServer.errorlog.debug("", sqle);
			  n32MainCode = -1003;
			  if (sqle.getErrorCode() == 0) {
				  sMessage = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			  } else
				  sMessage = sqle.getMessage();
		} catch (NumberFormatException nfe) {
				DatabaseTransactionServer.errorlog.debug("", nfe);
				n32MainCode = -1012;

		} catch (NullPointerException npe) {
				DatabaseTransactionServer.errorlog.debug("", npe);
				n32MainCode = -1001;
		} catch (Exception e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				n32MainCode = -1000;
				sMessage = e.toString();
		} catch (Error e) {
				n32MainCode = -1000;
				sMessage = e.toString();

		} finally { 
				
			try { //release the statement
				if (cstmt != null)
				cstmt.close();
			} catch (Exception e) {}    
	        
			if (n32MainCode != 0)
				throw new JTSException(n32MainCode, sMessage);
		} 

		return sOutputXML.toString();
	}

}
