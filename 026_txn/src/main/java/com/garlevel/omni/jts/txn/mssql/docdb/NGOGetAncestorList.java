/*
 * Fetches the ancestor chain of a folder by calling PRTGetAncestorList and turns each returned row
 * into a Folder element. The first result set carries a status; only a non-negative status leads
 * to reading the second set of folder rows. A negative status gives an Error element instead.
 * Parse, SQL and other failures are mapped to numeric codes and thrown as JTSException from the
 * finally block.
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

public class NGOGetAncestorList extends NGOServerInterface
{
	
	public String execute(Connection con,XMLParser xmlParserData, XMLGenerator xmlBuilderReply)  throws JTSException {
		CallableStatement proc = null;
		StringBuffer outputXML = null;
		String errorMessage = null;
		int errorCode = 0;
		
		try {

			// A missing or non-numeric UserDBId or FolderIndex throws NumberFormatException, which
			// is reported as -1012.
			int userDBId = Integer.parseInt(xmlParserData.getValueOf("UserDBId"));
			int folderIndex = Integer.parseInt(xmlParserData.getValueOf("FolderIndex"));
			String rightFlagValueString =xmlParserData.getValueOf("RightFlag");
			// An empty RightFlag or SubFolderCount becomes char 0, which is sent as NULL for
			// parameter 4 or 5.
			char rightFlag = rightFlagValueString.equals("")?(char)0:rightFlagValueString.charAt(0);
			String subFolderCountValueString=xmlParserData.getValueOf("SubFolderCount");
			char subFolderCount = subFolderCountValueString.equals("")?(char)0:subFolderCountValueString.charAt(0);
 			
			proc = con.prepareCall("exec PRTGetAncestorList ?,?,?,?,?");
			proc.setInt(1, userDBId);
			proc.setString(2, DatabaseTransactionServer.hostName);
			proc.setInt(3, folderIndex);
			if (rightFlag == (char)0)
				proc.setNull(4, java.sql.Types.CHAR);
			else
				proc.setString(4, String.valueOf(rightFlag));
			if (subFolderCount == (char)0)
				proc.setNull(5, java.sql.Types.CHAR);
			else
				proc.setString(5, String.valueOf(subFolderCount));
			

			// The timeout comes from the server properties for the request's CabinetName.
			proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserData.getValueOf("CabinetName")));
			proc.execute();	
			
			String blankStr = "";
			// Status starts at 0, so if the first set is missing or empty, the folder set is still
			// read.
			int status = 0;
			int ctr=0;
			
			outputXML = new StringBuffer(500);
			outputXML.append(xmlBuilderReply.createOutputFile("NGOGetAncestorList"));			
			ResultSet rs = proc.getResultSet();
			if (rs != null) 
			{
				while (rs.next()) 
				{
					status = rs.getInt(1);
					// The Status written is 0, and status is reset to 0, so the check below
					// reads the folder list for this value.
					if (status == -50112) 
					{
						status = 0;
						outputXML.append(xmlBuilderReply.writeValueOf("Status", String.valueOf(0)));
					} 
					else 
					{
						outputXML.append(xmlBuilderReply.writeValueOf("Status", String.valueOf(status)));
					}
				}
			}
			if (status >= 0) 
			{
				// getMoreResults moves to the second result set, which holds the folder rows.
				if (proc.getMoreResults()) 
				{
					rs = proc.getResultSet();
					outputXML.append("<Folders>\n");
				
					// Column positions are fixed to the procedure's output order, and columns 13,
					// 19 and 23 are never read. Changing the procedure's column list means
					// renumbering every getter below.
					while (rs.next()) 
					{
						outputXML.append("<Folder>\n");
						outputXML.append(xmlBuilderReply.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
						outputXML.append(xmlBuilderReply.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(2))));
						blankStr = rs.getString(3);
						// A NULL text column is passed to writeValueOf as null, not as an empty
						// string. Non-null text is trimmed.
						outputXML.append(xmlBuilderReply.writeValueOf("FolderName", rs.wasNull() ? null : blankStr.trim()));
						outputXML.append(xmlBuilderReply.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(4))));
						blankStr = rs.getString(5);
						outputXML.append(xmlBuilderReply.writeValueOf("CreationDateTime", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(6);
						outputXML.append(xmlBuilderReply.writeValueOf("RevisedDateTime", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(7);
						outputXML.append(xmlBuilderReply.writeValueOf("AccessDateTime", rs.wasNull() ? null : blankStr.trim()));
						outputXML.append(xmlBuilderReply.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(8))));
						blankStr = rs.getString(9);
						// For one-character flags, the first character is written. A NULL column
						// yields char 0, because the conditional's type is char.
						outputXML.append(xmlBuilderReply.writeValueOf("AccessType", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						outputXML.append(xmlBuilderReply.writeValueOf("ImageVolumeIndex", String.valueOf(rs.getInt(10))));
						blankStr = rs.getString(11);
						outputXML.append(xmlBuilderReply.writeValueOf("FolderType", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						blankStr = rs.getString(12);
						outputXML.append(xmlBuilderReply.writeValueOf("FolderLock", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						blankStr = rs.getString(14);
						outputXML.append(xmlBuilderReply.writeValueOf("Location", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						blankStr = rs.getString(15);
						outputXML.append(xmlBuilderReply.writeValueOf("DeletedDateTime", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(16);
						outputXML.append(xmlBuilderReply.writeValueOf("VersionFlag", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						blankStr = rs.getString(17);
						outputXML.append(xmlBuilderReply.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(18);
						outputXML.append(xmlBuilderReply.writeValueOf("Comment", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(20);
						outputXML.append(xmlBuilderReply.writeValueOf("ACL", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(21);
						outputXML.append(xmlBuilderReply.writeValueOf("FinalizedFlag", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						blankStr = rs.getString(22);
						outputXML.append(xmlBuilderReply.writeValueOf("FinalizedDateTime", rs.wasNull() ? null : blankStr.trim()));
						blankStr = rs.getString(24);
						outputXML.append(xmlBuilderReply.writeValueOf("ACLMoreFlag", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
						// MappedDirectory, Owner, LockByUser and FinalizedBy are always written
						// empty, and NoOfDocs and NoOfReferencedDocs are always "-1". None of
						// these are read from the row.
						outputXML.append(xmlBuilderReply.writeValueOf("MappedDirectory", ""));
						blankStr = rs.getString(25);
						outputXML.append(xmlBuilderReply.writeValueOf("LoginUserRights", rs.wasNull() ? null : blankStr.trim()));
						// Under JDBC, getInt returns 0 for a NULL column.
						outputXML.append(xmlBuilderReply.writeValueOf("NoOfSubFolders", String.valueOf(rs.getInt(26))));
						outputXML.append(xmlBuilderReply.writeValueOf("NoOfDocs", String.valueOf("-1")));
						outputXML.append(xmlBuilderReply.writeValueOf("NoOfReferencedDocs", String.valueOf("-1")));
						outputXML.append(xmlBuilderReply.writeValueOf("Owner", ""));
						outputXML.append(xmlBuilderReply.writeValueOf("LockByUser", ""));
						outputXML.append(xmlBuilderReply.writeValueOf("FinalizedBy", ""));						
						outputXML.append("</Folder>\n");
}
					outputXML.append("</Folders>\n");
				}
				
			} 
			else 
			{
				// JTSDBError turns the negative status into a message for this user's database.
				outputXML.append(xmlBuilderReply.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}			
			outputXML.append(xmlBuilderReply.closeOutputFile("NGOGetAncestorList"));
			// Setting proc to null after closing it keeps the finally block from closing it again.
			proc.close();
			proc = null;
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errorCode = -1003;
			// With driver code 0, only SQL state 08S01 gets a message: the JTSSQLError text plus
			// the state. A nonzero code uses the driver's own message.
			if (sqle.getErrorCode() == 0) 
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					errorMessage = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			} 
			else 
			{
				errorMessage = sqle.getMessage();
			}				
		}
		catch(NumberFormatException ne){
			DatabaseTransactionServer.errorlog.debug("",ne);
			errorCode = -1012;
		}
		catch(NullPointerException e){
			// A NullPointerException, for example from trimming or indexing a value that is
			// absent, is reported as -1001 with no message.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
		}
		catch(Exception e){
			// Any other exception, and any Error below, is reported as -1000 with its toString as
			// the message.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorMessage=e.toString();
		}
		catch(Error err)
		{
			errorCode=-1000;
			errorMessage=err.toString();
		}
		finally{
			// Failures in closing are ignored. A set error code is then thrown as JTSException;
			// otherwise the built XML is returned.
			try {
				if (proc != null) {
					proc.close();
					proc = null;
				}
			} catch (Exception ig) {
				// Ignore Exception;
			}
			if (errorCode != 0) 	
				throw new JTSException(errorCode, errorMessage);
		else 
				return outputXML.toString();
	
	
		}
		



	}

	
}
