/*
 * Reads the copy request from the parser and maps blank or out-of-range inputs to SQL NULL
 * parameters before one nine-parameter call. It then reads the call's result sets strictly in the
 * order the statement returns them. First comes a status row, then the copied folder's attributes,
 * the owner, lock and finalizer names, the sub-folder and document counts, and finally the
 * data-definition index values. The statement is opened in the try block and always released in
 * the finally block before any exception is thrown.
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
import java.sql.Types;

/**
 * Copies a folder through the PRTCopyFolder procedure and returns the copy's details as XML. The
 * procedure's status goes out in the reply; every other failure leaves as a JTSException thrown
 * from the finally block.
 */
public class NGOCopyFolder extends NGOServerInterface
{
/**
 * 	The method to copy a folder.
 *
 *	@param 		Connection object.
 *	@param 		XMLParser object.
 *	@param 		XMLGenerator object.
 *	@return 	String containing XML output.
 *	@exception 	JTSException The JTSException which wraps the exception occurred at server end and
 *				error code.
**/
public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)throws JTSException {

	//Declaration section.
	int errCode = 0,
		foldIndex = 0,
		destFoldIndex = 0,
		parentfoldIndex = -2,
		nameLen = 0,
		userDbId = 0;
	String errMsg = null,
		   dateTime = null,
		   cabName = null,
		   parentfoldIndText = null,
		   nameLenText = null,
		   duplicateNameText = null,
		   foldIndText = null,
		   destFoldText = null,
		   userDbIdText = null;
	// Zero is the "not given" marker for DuplicateName; it is turned into a NULL for parameter 8
	// further down.
	char dupName = 0;
	StringBuffer outXML = null;
	CallableStatement cstmt = null;
	int spare = 0;
	Object spareTemp = null;

	try {
		
		//Parsing the input XMLString and getting field values.
		cabName = xmlParser.getValueOf("CabinetName");
		// Any non-numeric value in UserDBId, FolderIndex or DestFolderIndex raises
		// NumberFormatException, which ends the request with code -1012 and no message.
		userDbIdText = xmlParser.getValueOf("UserDBId");
		userDbId = Integer.parseInt(userDbIdText);
		dateTime = xmlParser.getValueOf("CurrentDateTime");
		foldIndText = xmlParser.getValueOf("FolderIndex");
		foldIndex = Integer.parseInt(foldIndText);
		destFoldText = xmlParser.getValueOf("DestFolderIndex");
		destFoldIndex = Integer.parseInt(destFoldText);
		parentfoldIndText = xmlParser.getValueOf("ParentFolderIndex");
		// A blank ParentFolderIndex becomes -2, the sentinel that makes parameter 6 NULL. Because
		// the test is "> -2", any parsed value of -2 or lower is also sent as NULL, while "-1" is
		// passed through as -1.
		if(parentfoldIndText.equals(""))
			parentfoldIndex = -2;
		else
			parentfoldIndex = Integer.parseInt(parentfoldIndText);
		nameLenText = xmlParser.getValueOf("NameLength");
		// A blank NameLength becomes 0; parameter 7 is NULL for any value that is zero or
		// negative, so "0" and "" behave the same.
		if(nameLenText.equals(""))
			nameLen = 0;
		else
			nameLen = Integer.parseInt(nameLenText);
		duplicateNameText = xmlParser.getValueOf("DuplicateName");
		// Only the first character of DuplicateName is kept, so "Yes" is sent as "Y".
		if(duplicateNameText.equals(""))
			dupName = (char) 0;
		else
			dupName = duplicateNameText.charAt(0);

		/*This step prepares and executes the stored procedure
		* PRTCopyFolder and gets the result set.
		*/
		cstmt = con.prepareCall("exec PRTCopyFolder ?,?,?,?,?,?,?,?,?");

		//Setting the input parameters.
		cstmt.setInt(1,userDbId);
		// Parameter 2 is this server's own host name, not a value from the request.
		cstmt.setString(2,DatabaseTransactionServer.hostName);
		if(!dateTime.equals(""))
			cstmt.setString(3,dateTime);
		else
			cstmt.setNull(3,Types.CHAR);
		// A FolderIndex of zero or below is sent as NULL.
		if(foldIndex > 0)
			cstmt.setInt(4,foldIndex);
		else
			cstmt.setNull(4,Types.INTEGER);
		// A destination index of 0 is sent as 0; only negative values become NULL.
		if(destFoldIndex >= 0)
			cstmt.setInt(5,destFoldIndex);
		else
			cstmt.setNull(5,Types.INTEGER);
		if(parentfoldIndex > -2)
			cstmt.setInt(6,parentfoldIndex);
		else
			cstmt.setNull(6,Types.INTEGER);
		if(nameLen <= 0)
			cstmt.setNull(7,Types.INTEGER);
		else
			cstmt.setInt(7,nameLen);
		if(dupName == (char) 0)
			cstmt.setNull(8,Types.CHAR);
		else
			cstmt.setString(8,String.valueOf(dupName));
		// DataAlsoFlag is passed through unchanged, with a blank value sent as NULL.
		String vrsnNoFlag = xmlParser.getValueOf("DataAlsoFlag");
		if(vrsnNoFlag.equals("")) cstmt.setNull(9,Types.CHAR);
		else	cstmt.setString(9,vrsnNoFlag);
		// The timeout is looked up per cabinet, so the cabinet name must be read before this
		// point.
		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName)); 
		cstmt.execute();

		// The reply buffer is created only after the call has executed. If any earlier step fails,
		// it stays null and is never returned, because the finally block throws first.
		outXML =new StringBuffer(500);

		outXML.append(xmlGen.createOutputFile("NGOCopyFolder"));		

		// The first result set carries the status in column 1. If it has several rows, the last
		// row's values win.
		ResultSet rs = cstmt.getResultSet();
		short lockByUser = 0;
		String lockMsgText = null;
		if(rs !=null)
			while(rs.next()) {
				errCode = rs.getInt(1);
				// For these four status codes the row also carries a locking user in column 2 and
				// a lock message in column 3. They are saved for the error block below.
				if(errCode == -50021 || errCode == -50026 || errCode == -50147 || errCode == -50190) {
					lockByUser = rs.getShort(2);
					String sTmpLockMsg = rs.getString(3);
					// wasNull is checked right after getString so that trim is never called on a
					// SQL NULL.
					lockMsgText = rs.wasNull()? null: sTmpLockMsg.trim();
				}
			}

		// Status is always written, including nonzero values, before any Error element.
		outXML.append(xmlGen.writeValueOf("Status", String.valueOf(errCode)));

		//If some error occurred then forming the error message and writing onto output stream.
		if(errCode !=  0) {
			// For the lock codes, the procedure's own lock message becomes the Error text. When
			// that message is NULL, the text is looked up from the status code instead.
			if(errCode == -50021 || errCode == -50026 || errCode == -50147 || errCode == -50190) {
				outXML.append(xmlGen.writeValueOf("LockByUser", String.valueOf(lockByUser)));
				String lockMessage = lockMsgText;
				outXML.append(xmlGen.writeValueOf("LockMessage", lockMessage));
				if(lockMessage!= null){
					outXML.append(xmlGen.writeValueOf("Error", lockMessage));
				}
				else {
					outXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(errCode, con, userDbId)));
				}
			}
			else{
				outXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(errCode, con, userDbId)));
			}	
		}

		// Folder details are added for zero and for positive statuses; only a negative status
		// skips them. A positive status therefore produces both an Error and a Folder element.
		if(errCode >= 0 ) {
			outXML.append("<Folder>\n");
			// Each getMoreResults call moves to the next result set in the fixed order folder,
			// names, counts, index values. A false return skips that block, but the later calls
			// are still made.
			if(cstmt.getMoreResults()) {
				rs=cstmt.getResultSet();
				
				// Columns are read by position. Columns 13, 19 and 23 are never copied into the
				// reply, so the procedure's column order must match these indices.
				while(rs.next()) {
					outXML.append(xmlGen.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
					outXML.append(xmlGen.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(2))));
					String sTmpFolderName = rs.getString(3);
					String foldName = rs.wasNull()? null: sTmpFolderName.trim();
					outXML.append(xmlGen.writeValueOf("FolderName", foldName));
					outXML.append(xmlGen.writeValueOf("OwnerIndex", String.valueOf(rs.getInt(4))));
					String sTmpCreationDateTime = rs.getString(5);
					String creationDateTime = rs.wasNull()? null: sTmpCreationDateTime.trim();
					outXML.append(xmlGen.writeValueOf("CreationDateTime", creationDateTime));
					String sTmpRevisedDateTime = rs.getString(6);
					String revDateTime = rs.wasNull()? null: sTmpRevisedDateTime.trim();
					outXML.append(xmlGen.writeValueOf("RevisedDateTime", revDateTime));
					String sTmpAccessDateTime = rs.getString(7);
					String accessDateTime = rs.wasNull()? null: sTmpAccessDateTime.trim();
					outXML.append(xmlGen.writeValueOf("AccessDateTime", accessDateTime));
					outXML.append(xmlGen.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(8))));
					String sTmpAccessType = rs.getString(9);
					String accessType = rs.wasNull()? null: sTmpAccessType.trim();
					outXML.append(xmlGen.writeValueOf("AccessType", accessType));
					outXML.append(xmlGen.writeValueOf("ImageVolumeIndex", String.valueOf(rs.getInt(10))));
					String sTmpFolderType = rs.getString(11);
					String folderType = rs.wasNull()? null: sTmpFolderType.trim();
					outXML.append(xmlGen.writeValueOf("FolderType", folderType));
					String sTmpFolderLock = rs.getString(12);
					String folderLock = rs.wasNull()? null: sTmpFolderLock.trim();
					outXML.append(xmlGen.writeValueOf("FolderLock", folderLock));
					String sTmpLocation = rs.getString(14);
					String location = rs.wasNull()? null: sTmpLocation.trim();
					outXML.append(xmlGen.writeValueOf("Location", location));
					String sTmpDeletedDateTime = rs.getString(15);
					String deletedDateTime = rs.wasNull()? null: sTmpDeletedDateTime.trim();
					outXML.append(xmlGen.writeValueOf("DeletedDateTime", deletedDateTime));
					String sTmpVersionFlag = rs.getString(16);
					String versionFlag = rs.wasNull()? null: sTmpVersionFlag.trim();
					outXML.append(xmlGen.writeValueOf("VersionFlag", versionFlag));
					String sTmpExpDateTime = rs.getString(17);
					String expDateTime = rs.wasNull()? null: sTmpExpDateTime.trim();
					outXML.append(xmlGen.writeValueOf("ExpiryDateTime", expDateTime));
					String sTmpComment = rs.getString(18);
					String comment = rs.wasNull()? null: sTmpComment.trim();
					outXML.append(xmlGen.writeValueOf("Comment", comment));
					String sTmpACL = rs.getString(20);
					String acl = rs.wasNull()? null: sTmpACL.trim();
					outXML.append(xmlGen.writeValueOf("ACL", acl));
					String sTmpFinalizedFlag = rs.getString(21);
					String finalizedFlag = rs.wasNull()? null: sTmpFinalizedFlag.trim();
					outXML.append(xmlGen.writeValueOf("FinalizedFlag", finalizedFlag));
					String sTmpFinalizedDateTime = rs.getString(22);
					String finalizedDateTime = rs.wasNull()? null: sTmpFinalizedDateTime.trim();
					outXML.append(xmlGen.writeValueOf("FinalizedDateTime", finalizedDateTime));
					String sTmpACLMoreFlag = rs.getString(24);
					String ACLMoreFlag = rs.wasNull()? null: sTmpACLMoreFlag.trim();
					outXML.append(xmlGen.writeValueOf("ACLMoreFlag", ACLMoreFlag));
					String sTmpFTSEnableFlag = rs.getString(25);
					String enableFTSFlag = rs.wasNull()? null: sTmpFTSEnableFlag.trim();
					outXML.append(xmlGen.writeValueOf("EnableFTSFlag", enableFTSFlag));
					String sTmpLockMessage = rs.getString(26);
					String lockMsg = rs.wasNull()? null: sTmpLockMessage.trim();
					// This LockMessage comes from the folder row, separate from the one written
					// for a lock status.
					outXML.append(xmlGen.writeValueOf("LockMessage", lockMsg));					
				}
			}

			// The second set gives names as text; here LockByUser is a name, not the number
			// written for a lock status.
			if(cstmt.getMoreResults()) {
				rs=cstmt.getResultSet();

				while(rs.next()) {
					String sTmpOwner = rs.getString(1);
					String owner = rs.wasNull()? null: sTmpOwner.trim();
					outXML.append(xmlGen.writeValueOf("Owner", owner));
					String sTmpLockByUser = rs.getString(2);
					String lockUser = rs.wasNull()? null: sTmpLockByUser.trim();
					outXML.append(xmlGen.writeValueOf("LockByUser", lockUser));
					String sTmpFinBy = rs.getString(3);
					String finBy = rs.wasNull()? null: sTmpFinBy.trim();
					outXML.append(xmlGen.writeValueOf("FinalizedBy", finBy));
				}
			}

			if(cstmt.getMoreResults()) {
				rs=cstmt.getResultSet();

				while(rs.next()) {
					// Each row adds its three counts; with several rows the elements repeat.
					outXML.append(xmlGen.writeValueOf("NoOfSubFolders", String.valueOf(rs.getInt(1))));
					outXML.append(xmlGen.writeValueOf("NoOfDocuments", String.valueOf(rs.getInt(2))));
					outXML.append(xmlGen.writeValueOf("NoOfReferencedDocuments", String.valueOf(rs.getInt(3))));
				}
			}

			if(cstmt.getMoreResults()) {
				rs=cstmt.getResultSet();

				while(rs.next()) { 
					// Columns 2 and 5 to 7 of this set are skipped.
					String sTmpDefName = rs.getString(1);
					String defName = rs.wasNull()? null: sTmpDefName.trim();
					outXML.append(xmlGen.writeValueOf("DataDefName", defName));
					outXML.append(xmlGen.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
					String sTmpIndName = rs.getString(4);
					String iName = rs.wasNull()? null: sTmpIndName.trim();
					outXML.append(xmlGen.writeValueOf("IndexName", iName));
					String sTmpIndValue = rs.getString(8);
					String ivalue = rs.wasNull()? null: sTmpIndValue.trim();
					outXML.append(xmlGen.writeValueOf("IndexValue", ivalue));
				}
			}
			// The Folder element is closed even when no further result sets or rows were found.
			outXML.append("</Folder>\n");
		}

		outXML.append(xmlGen.closeOutputFile("NGOCopyFolder"));
		// The status is in the reply, so it is not thrown as well.
		errCode = 0;
	}

	//Exception handling.
	catch(SQLException sqlExp){
		// Every SQLException becomes -1003. With a driver error code of 0, the message is looked
		// up from the SQLState and the state is appended; otherwise the driver's own message is
		// used.
		DatabaseTransactionServer.errorlog.debug("",sqlExp);
		errCode = -1003;
		if (sqlExp.getErrorCode()==0){
			errMsg = new JTSSQLError(sqlExp.getSQLState()).getMessage()
						+"(SQL State : "+sqlExp.getSQLState() +")" ;
		}
		else
			errMsg=sqlExp.getMessage();
	}
	catch(NumberFormatException nfExp) {
		DatabaseTransactionServer.errorlog.debug("",nfExp);
		// errMsg stays null here and for the -1001 case, so the thrown exception carries only the
		// code.
		errCode = -1012;
	}
	catch(NullPointerException nExp) {
		DatabaseTransactionServer.errorlog.debug("",nExp);
		errCode = -1001;
	}
	catch(Exception OExp){
		DatabaseTransactionServer.errorlog.debug("",OExp);
		errCode = -1000;
		errMsg=OExp.toString();
	}
	catch(Error eExp){
		DatabaseTransactionServer.errorlog.debug("",eExp);
		errCode = -1000;
		errMsg=eExp.toString();
	}
	finally {
		// Failures while closing are ignored, so they never hide the error code set by a catch
		// block.
		try{
			if(cstmt != null){
				cstmt.close();
				cstmt = null;
			}
		}
		catch(Exception e) {}
		if(errCode != 0){
			throw(new JTSException(errCode,errMsg));
		}
	}
	// Reached only when errCode is 0, which means the try block finished and outXML was filled.
	return(outXML.toString());	
}
}
