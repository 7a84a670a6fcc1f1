/*
 * Carries out one maker-checker request to create, change or delete a user, group or role, and
 * returns the outcome as output XML. The ActionId in the request selects the stored OperationXML
 * in PDBMakerCheckerInfo. The request itself supplies the control values: UserDBId, ActionId,
 * OperationType, OperationStatus, CheckerComments and CabinetName. The stored XML supplies the
 * user or group data for the 42 positional parameters of the stored procedure
 * PRTProcessUserGroupRequest. The first result set of the procedure gives the status. A negative
 * status marks the maker-checker entry as failed. When OperationStatus is A and the status is not
 * negative, the later result sets are read in a sequence specific to the operation type. Any
 * failure is mapped to a JTSException code in the finally block, after the statements are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*---------------------------------------------------------------------------------------------------
Module			: Database Transaction Server
File Name		: NGOProcessUserGroupRequest.java
Description		: Processes a maker-checker request to create/update a user or group
---------------------------------------------------------------------------------------------------*/

public class NGOProcessUserGroupRequest extends NGOServerInterface
{
	/**
	 * @param con Connection to the cabinet database.
	 * @param sXMLParser Parser over the input XML.
	 * @param sXMLGen Generator for the output XML.
	 * @return outputXML
	 * @throws JTSException
	 */
	public String execute(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGen) throws JTSException
	{
		// These JDBC handles are declared outside the try so that the finally block can close
		// whichever ones are not null. resultset is reassigned many times, so only the last result
		// set it points to is closed there.
		Statement sqlStatement = null;
		ResultSet resultset = null;
		CallableStatement callablestatement = null;
		PreparedStatement preparedstatement = null;
		// st_HandleId takes the sysobjects id of pdbcabinet for the license comparison. st_Status
		// is reused: it first holds the license result (1 passes), and later it holds the status
		// code from the first row returned by the procedure.
		int st_HandleId=0;
		int st_Status=0;
		// This is the status written for a failed license check. The matching message is looked up
		// by the same number through JTSDBError.
		String ServerLicenseErr="-50177";
		// FinalOutput stays null until the procedure has run. Any exception before that point ends
		// in a thrown JTSException, so the final toString is only reached once the buffer exists.
		StringBuffer FinalOutput = null;
		// userDBID and actionId come from the request. They are used again after the procedure
		// runs, to look up error messages and to update the maker-checker row.
		int userDBID = 0;
		// mainGroupFlag is set only for operation types 7 and 8, when a main group is given
		// without a parent group. It decides whether column 11 of the group result is reported as
		// MainGroupIndex or as ParentGroupIndex.
		int mainGroupFlag = 0;
		int actionId = 0;
		// An errorCode of 0 means success. Each catch block sets a nonzero code, and the finally
		// block turns that code and errorMessage into a JTSException.
		int errorCode = 0;
		String errorMessage = null;
		try
		{
			
			// Most of these locals start as empty strings. Each value read from the stored XML is
			// checked with equals(""), and an empty value is sent as a typed SQL NULL instead of a
			// value.
			int noOfFields = 0;
			String creationDateTime = "";
			String stUserAlive = "";
			String stTransferSysDocuments = "";
			String stGroupIndex = "";
			String stRoleIndex = "";
			String stRoleName = "";
			String stRoleDescription = "";
			String stManyUserFlag = "";
			String stParentGroupIndex = "";
			short shParentGroupIndex = 0;
			String stPasswordExpiryTime = "";
			String stPasswordNeverExpire = "";
			String stDeletePrevMembership = "";
			String stUserIndex = "";
			String stUserName = "";
			String stPersonalName = "";
			String stFamilyName = "";
			String stMailId = "";
			String stFax = "";
			String stNoteColor = "";
			String stSuperiorIndex = "";
			String stSuperiorFlag = "";
			String stGroupRoleIndex = "";
			String sFolderIndex = "", stAclMoreFlag="";
			String stFolderLock = "";
			String stVersionFlag = "";
			String stAccessType = null;
			char cTransferSysDocuments = '\0';
			short mainGroupId = 0;
			String stGroupName = "";
			String stGroupType = "";
			String mGroupId = "";
			String stPrivileges = "";
			String stUserLock = "";
			String password = "";
			int nameLength	=0;
			String stExpiryDateTime = "";
			String stDeletedDateTime = "";
			String stOwnerName = "";
			String stMainGroupIndex = "";
			String stStatusCode = "";
			String stProcessType = "";
			String sParentFolderIndex = "";
			String sFolderName = "";
			String sOwnerIndex = "";
			String sCreationDateTime = "";
			String sRevisedDateTime = "";
			String sAccessDateTime = "";
			String sDataDefIndex = "";
			String stFolderType = "";
			String stLocation = "";
			String stAcl = "";
			String stUserInbox = "";
			String stUserSentItem = "";
			String stUserTrash = "";

			byte[] source=null;
			// Only one of the list-building branches for the type 1, 5 or 12 group lists runs per
			// call. That lets this initially empty buffer be used without a reset. The type 11 and
			// type 4 branches allocate their own buffers.
			StringBuffer tempBuffer = new StringBuffer();
			XMLParser SubTag = null;
			XMLParser sTag = null;
			String userIndexList = "", groupRoleList = "";
			// OFlag becomes 1 when the stored XML has no Group or User elements for type 5 or 4.
			// The output then lists bare indexes instead of index and role pairs.
			int OFlag = 0;

			// limit holds the cabinet License value, read for type 1 only. It is passed on as
			// parameter 38 when the request has no LimitCount.
			int limit=0;

			String stOperationStatus = "";

			// Both ids are parsed with Integer.parseInt. A missing or non-numeric value raises
			// NumberFormatException, which the catch block reports as -1012.
			userDBID = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			actionId = Integer.parseInt(sXMLParser.getValueOf("ActionId"));
			 
			// The user/group data of the request is stored with the maker-checker entry
			sqlStatement = con.createStatement(); 
			// The ActionId is an int, so only digits are concatenated into the query. If no entry
			// matches, an empty XML string is parsed, and every lookup on sXMLParserLocal then
			// reads from an empty document.
			String operationXml=" SELECT OperationXML FROM PDBMakerCheckerInfo WHERE ActionId = " + actionId;
			resultset = sqlStatement.executeQuery(operationXml);
			if (resultset.next()) {
				operationXml = resultset.getString(1);
				resultset.close();
			}else operationXml="";
			// sXMLParserLocal carries the user, group or role data that was stored when the
			// request was made. sXMLParser, the live request, is consulted only for control
			// fields.
			XMLParser sXMLParserLocal =new XMLParser(operationXml);

			// There are 42 placeholders, each filled by position below. The numbering must stay in
			// step with the procedure signature, because a shifted index would send a value to the
			// wrong procedure parameter.
			callablestatement = con.prepareCall("exec PRTProcessUserGroupRequest ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			
			callablestatement.setInt(1,userDBID);

			// Parameter 2 is the host name held statically by DatabaseTransactionServer.
			callablestatement.setString(2,DatabaseTransactionServer.hostName);

			// OperationType is trimmed and kept as a string for all later branch decisions. An
			// empty value sends a NULL, and a non-numeric one fails in parseInt with code -1012.
			String stOperationType = sXMLParser.getValueOf("OperationType").trim();
			if(stOperationType.equals(""))
				callablestatement.setNull(3,java.sql.Types.CHAR);
			else
				callablestatement.setInt(3,Integer.parseInt(stOperationType));

			String stEncr="";
			
			// The license check runs only for operation type 1. It must pass before the procedure
			// is called.
			if(stOperationType.equalsIgnoreCase("1"))
			{
				// The object id of the pdbcabinet table serves as the handle argument for
				// JTSEncryption.CompareString. If no row is found, the handle stays 0.
				resultset = sqlStatement.executeQuery("select id from sysobjects where name = 'pdbcabinet' ");
				
				JTSEncryption objJTSEncryption = new JTSEncryption();
				
				if(resultset.next())
				{
					st_HandleId = resultset.getInt(1);
					resultset.close();
				}
				// If PDBCabinet has no row, limit stays 0 and stEncr stays empty. The comparison
				// below then decides on those values.
				resultset = sqlStatement.executeQuery("select License , Encr  from PDBCabinet");
				if(resultset.next())
				{
					limit = resultset.getInt(1);
					stEncr=resultset.getString(2);
					resultset.close();
				} 
				
				// A License of -1 skips the comparison, sets status 1 and raises limit to
				// Short.MAX_VALUE (32767). That is the largest value the setShort at position 38
				// can carry.
				if (limit==-1){
					limit=Short.MAX_VALUE;
					st_Status=1;
				}
				else 	
					st_Status=objJTSEncryption.CompareString(st_HandleId,limit,stEncr.trim());
				
				// FinalOutput is still null here; the resulting NullPointerException reports the invalid license
				if ( st_Status != 1)
				{
						FinalOutput.append(sXMLGen.writeValueOf("Status", ServerLicenseErr));					
						FinalOutput.append(sXMLGen.writeValueOf("Error",JTSDBError.getMessage(-50177,con,userDBID)));
				}
			}
			
			// OperationType selects the kind of access. Types 1, 2, 3, 5, 6, 10, 11 and 12 are
			// user operations (U), and types 4, 7, 8 and 9 are group operations (G). Any other
			// value leaves stAccessType null.
			if(stOperationType.equals("1") || stOperationType.equals("2") ||
				stOperationType.equals("3") || stOperationType.equals("5") ||
				stOperationType.equals("6") || stOperationType.equals("10") ||
				stOperationType.equals("11") || stOperationType.equals("12"))
				stAccessType="U";
			else if(stOperationType.equals("4") || stOperationType.equals("7") ||
					stOperationType.equals("8") || stOperationType.equals("9"))
				stAccessType="G";
				
			// Parameter 4 carries the U or G decided above. Several later branches choose their
			// XML tags from this value.
			if (stAccessType.equals(""))
				callablestatement.setNull(4,java.sql.Types.CHAR);
			else
				callablestatement.setString(4,stAccessType);
			
			// OperationStatus is taken from the live request, not from the stored XML. Its copy in
			// stOperationStatus later decides whether result sets after the first are read; only A
			// (any case) opens them.
			if(sXMLParser.getValueOf("OperationStatus").equals(""))
				callablestatement.setNull(5,java.sql.Types.CHAR);
			else
			{	
				stOperationStatus = sXMLParser.getValueOf("OperationStatus");
				callablestatement.setString(5,stOperationStatus);
			}

            // From here on, most values come from the stored OperationXML.
            creationDateTime = sXMLParserLocal.getValueOf("CreationDateTime");		
			if(creationDateTime.equals(""))
				callablestatement.setNull(6,java.sql.Types.CHAR);
			else
				callablestatement.setString(6,creationDateTime);
			
			// Parameter 7 takes the Name tag for user operations and the GroupName tag for group
			// operations.
			if(stAccessType.equals("U"))
				stUserName = sXMLParserLocal.getValueOf("Name");		
			else
				stUserName = sXMLParserLocal.getValueOf("GroupName");		
			if(stUserName.equals(""))
				callablestatement.setNull(7,java.sql.Types.CHAR);
			else
				callablestatement.setString(7,stUserName);
			
            // Parameter 8 is RoleIndex for type 12, UserIndex for the other user operations, and
            // GroupIndex for group operations.
            if(stAccessType.equals("U"))
            {
            	if(stOperationType.equals("12"))
            		stGroupRoleIndex = sXMLParserLocal.getValueOf("RoleIndex");
            	else
            		stGroupRoleIndex = sXMLParserLocal.getValueOf("UserIndex");
            }	
			else
            	stGroupRoleIndex = sXMLParserLocal.getValueOf("GroupIndex");

			if(stGroupRoleIndex.equals(""))
				callablestatement.setNull(8,java.sql.Types.CHAR);
			else
				callablestatement.setString(8,stGroupRoleIndex);
            
			String passwordSensitivity = "N";

			// PwdSensitivity defaults to N. Any failure of this lookup, including a missing table
			// or a NULL value, is swallowed so that it cannot stop the request.
			try
			{
				resultset = sqlStatement.executeQuery("select PwdSensitivity from PDBLicense");
				if(resultset.next()) 
				{
					passwordSensitivity = resultset.getString(1).trim();
					resultset.close();
				}
			}
			catch(Exception e)
			{
			}

			byte[] decpwd = null;	//Decoded pwd
			
			// The stored Password text is decoded into bytes by EncodeImage.decodeImageData and
			// sent as VARBINARY in parameter 9. An empty value sends NULL.
			password = sXMLParserLocal.getValueOf("Password"); 
			if(!password.equals(""))
				decpwd = EncodeImage.decodeImageData(password);

			if(password.equals(""))
				callablestatement.setNull(9, java.sql.Types.VARBINARY);
			else
				callablestatement.setBytes(9,decpwd);
						
			password = sXMLParserLocal.getValueOf("OldPassword");

			decpwd = null;
			// For the marker value, decpwd stays null. The non-empty branch below then calls
			// setBytes with a null array instead of setNull.
			if(!password.equals(String.valueOf((char) 0x16)) && !password.equals(""))	// 0x16 stands for a null old password
				decpwd = EncodeImage.decodeImageData(password);

			if(password.equals(""))
				callablestatement.setNull(10,java.sql.Types.VARBINARY);
			else
				callablestatement.setBytes(10,decpwd);

			stPersonalName = sXMLParserLocal.getValueOf("PersonalName");
			if(stPersonalName.equals(""))
				callablestatement.setNull(11,java.sql.Types.CHAR);
			else
				callablestatement.setString(11,stPersonalName);

			stFamilyName = sXMLParserLocal.getValueOf("FamilyName"); 		
			if(stFamilyName.equals(""))
				callablestatement.setNull(12,java.sql.Types.CHAR);
			else
				callablestatement.setString(12,stFamilyName);

			// UserAlive is trimmed before it is sent, unlike most other text fields here.
			String userAlive = sXMLParserLocal.getValueOf("UserAlive"); 
			if(userAlive.equals(""))
				callablestatement.setNull(13,java.sql.Types.CHAR);
			else
				callablestatement.setString(13,userAlive.trim());

			stPrivileges = sXMLParserLocal.getValueOf("Privileges");
			if(stPrivileges.equals(""))
				callablestatement.setNull(14,java.sql.Types.CHAR);
			else
				callablestatement.setString(14,stPrivileges);

			// Account is parsed as an int for parameter 15. A non-numeric value ends the request
			// with code -1012.
			String stAccount = sXMLParserLocal.getValueOf("Account");
			if(stAccount.equals(""))
				callablestatement.setNull(15,java.sql.Types.INTEGER);
			else
				callablestatement.setInt(15,Integer.parseInt(stAccount));

			String stComment = sXMLParserLocal.getValueOf("Comment");
			if(stComment.equals(""))
				callablestatement.setNull(16,java.sql.Types.CHAR);
			else
				callablestatement.setString(16,stComment);

			stExpiryDateTime = sXMLParserLocal.getValueOf("ExpiryDateTime");
			if(stExpiryDateTime.equals(""))
				callablestatement.setNull(17,java.sql.Types.CHAR);
			else
				callablestatement.setString(17,stExpiryDateTime);
			
			// Parameter 18 is a packed list built from the stored XML according to the operation
			// type. Each entry is a group index, a Char255 separator and a role index, and every
			// entry ends with Char252. For example, GroupRole elements (GroupIndex 5, RoleIndex 2)
			// and (7, 0) give 5, Char255, 2, Char252, 7, Char255, 0, Char252.
			if(stOperationType.equals("1")){
				noOfFields = sXMLParserLocal.getNoOfFields("GroupRole");
			
				if(noOfFields > 0){
					// The first element is fetched with getFirstValueOf and each later one with
					// getNextValueOf, so the parser's cursor is advanced in document order. The
					// loop therefore starts at 1, because element 0 has already been consumed.
					SubTag = new XMLParser(sXMLParserLocal.getFirstValueOf("GroupRole"));
					stGroupIndex = SubTag.getValueOf("GroupIndex");
					tempBuffer.append(stGroupIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					for(int i = 1;i < noOfFields;i++){
					SubTag = new XMLParser(sXMLParserLocal.getNextValueOf("GroupRole"));
					stGroupIndex = SubTag.getValueOf("GroupIndex");
					tempBuffer.append(stGroupIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					}
					groupRoleList = tempBuffer.toString();
				}
	            else
            		groupRoleList = "";
			}else if(stOperationType.equals("5") || stOperationType.equals("12")){
				// Types 5 and 12 read Group elements in the same pair format. When there are none,
				// the branch below falls back to bare GroupIndex values.
				noOfFields = sXMLParserLocal.getNoOfFields("Group");

				if(noOfFields > 0){
					SubTag = new XMLParser(sXMLParserLocal.getFirstValueOf("Group"));
					stGroupIndex = SubTag.getValueOf("GroupIndex");
					tempBuffer.append(stGroupIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					for(int i = 1;i < noOfFields;i++){
					SubTag = new XMLParser(sXMLParserLocal.getNextValueOf("Group"));
					
					stGroupIndex = SubTag.getValueOf("GroupIndex");
					tempBuffer.append(stGroupIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					}
					groupRoleList = tempBuffer.toString();				
				}
				else
				{
					// Each bare GroupIndex gets an empty role slot. For example, GroupIndex values
					// 3 and 4 give 3, Char255, Char252, 4, Char255, Char252.
					noOfFields = sXMLParserLocal.getNoOfFields("GroupIndex");
					if(noOfFields > 0)
					{
						tempBuffer.append(sXMLParserLocal.getFirstValueOf("GroupIndex"));
						tempBuffer.append(JTSConstant.Char255);
						tempBuffer.append(JTSConstant.Char252);
						for(int i = 1;i < noOfFields;i++)
						{
							tempBuffer.append(sXMLParserLocal.getNextValueOf("GroupIndex"));
							tempBuffer.append(JTSConstant.Char255);
							tempBuffer.append(JTSConstant.Char252);
						}
						groupRoleList = tempBuffer.toString();
					}
					else
						groupRoleList = "";
					// OFlag is set here even when no GroupIndex values exist either. The output
					// for type 5 then uses the short form.
					OFlag = 1;
				}
			}
			else if(stOperationType.equals("11"))
			{
				// Type 11 packs triples: group index, user index and role index, separated by
				// Char255 and each closed by Char252.
				noOfFields = sXMLParserLocal.getNoOfFields("Role");

				if(noOfFields > 0)
				{
					// A new buffer is used here, and it is dropped after use. The type 4 branch
					// further down also allocates its own buffer, so the null left behind is never
					// appended to.
					tempBuffer = new StringBuffer();
					SubTag = new XMLParser(sXMLParserLocal.getFirstValueOf("Role"));
					stGroupIndex = SubTag.getValueOf("GroupIndex");
					tempBuffer.append(stGroupIndex);
					tempBuffer.append(JTSConstant.Char255);
					stUserIndex = SubTag.getValueOf("UserIndex");
					tempBuffer.append(stUserIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					for(int i = 1;i < noOfFields;i++)
					{
						SubTag = new XMLParser(sXMLParserLocal.getNextValueOf("Role"));
						stGroupIndex = SubTag.getValueOf("GroupIndex");
						tempBuffer.append(stGroupIndex);
						tempBuffer.append(JTSConstant.Char255);
						stUserIndex = SubTag.getValueOf("UserIndex");
						tempBuffer.append(stUserIndex);
						tempBuffer.append(JTSConstant.Char255);
						stRoleIndex = SubTag.getValueOf("RoleIndex");
						tempBuffer.append(stRoleIndex);
						tempBuffer.append(JTSConstant.Char252);
					}
					groupRoleList = tempBuffer.toString();
					tempBuffer = null;
				}
				else
				{
					groupRoleList = "";
				}
			}
	        else
	        	groupRoleList = "";

			// An empty packed list is sent as a VARCHAR NULL rather than as an empty string.
			if(groupRoleList.equals(""))
				callablestatement.setNull(18,java.sql.Types.VARCHAR);
			else
				callablestatement.setString(18,groupRoleList);

			stMailId = sXMLParserLocal.getValueOf("MailId");
			if(stMailId.equals(""))
				callablestatement.setNull(19,java.sql.Types.CHAR);
			else
				callablestatement.setString(19,stMailId);

			stFax = sXMLParserLocal.getValueOf("Fax");
			if(stFax.equals(""))
				callablestatement.setNull(20,java.sql.Types.CHAR);
			else
				callablestatement.setString(20,stFax);

			stNoteColor = sXMLParserLocal.getValueOf("NoteColor");
			// NoteColor and SuperiorIndex are parsed as ints. Any non-numeric value ends the
			// request with code -1012.
			if(stNoteColor.equals(""))
				callablestatement.setNull(21,java.sql.Types.INTEGER);
			else
				callablestatement.setInt(21,Integer.parseInt(stNoteColor));

			stSuperiorIndex = sXMLParserLocal.getValueOf("SuperiorIndex");
			if(stSuperiorIndex.equals(""))
				callablestatement.setNull(22,java.sql.Types.INTEGER);
			else
				callablestatement.setInt(22,Integer.parseInt(stSuperiorIndex));

			stSuperiorFlag = sXMLParserLocal.getValueOf("SuperiorFlag");
			if(stSuperiorFlag.equals(""))
				callablestatement.setNull(23,java.sql.Types.CHAR);
			else
				callablestatement.setString(23,stSuperiorFlag);

			// ParentGroupIndex is parsed as a short. An empty, zero or negative value is sent as a
			// SMALLINT NULL. For example, "0" gives NULL, and "70000" overflows a short and fails
			// with code -1012.
			stParentGroupIndex = sXMLParserLocal.getValueOf("ParentGroupIndex");
			
			if(stParentGroupIndex.equals(""))
				shParentGroupIndex = 0;
			else
				shParentGroupIndex = Short.parseShort(stParentGroupIndex);
				
			// shParentGroupIndex is kept after this point, because the type 7 logic below may
			// replace parameter 24 with the main group.
			if(shParentGroupIndex > 0 )
				callablestatement.setShort(24,shParentGroupIndex);
			else
				callablestatement.setNull(24,java.sql.Types.SMALLINT);
				
			stPasswordExpiryTime = sXMLParserLocal.getValueOf("PasswordExpiryTime");
			if(stPasswordExpiryTime.equals(""))
				callablestatement.setNull(25,java.sql.Types.CHAR);
			else
				callablestatement.setString(25,stPasswordExpiryTime);

			stPasswordNeverExpire = sXMLParserLocal.getValueOf("PasswordNeverExpire");
			if(stPasswordNeverExpire.equals(""))
				callablestatement.setNull(26,java.sql.Types.CHAR);
			else
				callablestatement.setString(26,stPasswordNeverExpire);

			// DeletePrevMembership is trimmed before it is sent.
			stDeletePrevMembership = sXMLParserLocal.getValueOf("DeletePrevMembership");
			if(stDeletePrevMembership.equals(""))
				callablestatement.setNull(27,java.sql.Types.CHAR);
			else
				callablestatement.setString(27,stDeletePrevMembership.trim());

			stUserLock = sXMLParserLocal.getValueOf("UserLock");
			if(stUserLock.equals(""))
				callablestatement.setNull(28,java.sql.Types.CHAR);
			else
				callablestatement.setString(28,stUserLock);
								
			// OwnerIndex is parsed as a short for parameter 29.
			String stOwnerIndex = sXMLParserLocal.getValueOf("OwnerIndex");
			 if(stOwnerIndex.equals(""))		
			 	callablestatement.setNull(29,java.sql.Types.SMALLINT);
            else		
				callablestatement.setShort(29,Short.parseShort(stOwnerIndex));

			// Only the first character of TransferSysDocuments is used, and it is padded with one
			// space. For example, "Yes" is sent as "Y ". A value whose first character is '\0' is
			// treated as absent.
			stTransferSysDocuments = sXMLParserLocal.getValueOf("TransferSysDocuments");

			if (stTransferSysDocuments.equals(""))
				cTransferSysDocuments = '\0';
			else
				cTransferSysDocuments = stTransferSysDocuments.charAt (0);

			if(cTransferSysDocuments != '\0')  
				callablestatement.setString(30,String.valueOf(cTransferSysDocuments)+" ");   
			else    
				callablestatement.setNull(30,java.sql.Types.CHAR); 
			
			// NameLength is sent only when it is positive. Zero, a negative value or an absent
			// value all become NULL.
			String stNameLength = sXMLParserLocal.getValueOf("NameLength");
			if(stNameLength.equals(""))
				nameLength = 0;
			else
				nameLength = Integer.parseInt(stNameLength);
				  
			if( nameLength > 0 ) 	
				callablestatement.setInt(31, nameLength);
			else
				callablestatement.setNull(31, java.sql.Types.INTEGER);	      

			// Type 4 packs user index and role index pairs from User elements. Without User
			// elements it packs bare UserIndex values with an empty role slot and sets OFlag. For
			// example, UserIndex values 8 and 9 give 8, Char255, Char252, 9, Char255, Char252.
			if(stOperationType.equals("4"))
			{
				noOfFields = sXMLParserLocal.getNoOfFields("User");

				if(noOfFields > 0)
				{
					tempBuffer = new StringBuffer();
					SubTag = new XMLParser(sXMLParserLocal.getFirstValueOf("User"));
					stUserIndex = SubTag.getValueOf("UserIndex");
					tempBuffer.append(stUserIndex);
					tempBuffer.append(JTSConstant.Char255);
					stRoleIndex = SubTag.getValueOf("RoleIndex");
					tempBuffer.append(stRoleIndex);
					tempBuffer.append(JTSConstant.Char252);
					for(int i = 1;i < noOfFields;i++)
					{
						SubTag = new XMLParser(sXMLParserLocal.getNextValueOf("User"));
						stUserIndex = SubTag.getValueOf("UserIndex");
						tempBuffer.append(stUserIndex);
						tempBuffer.append(JTSConstant.Char255);
						stRoleIndex = SubTag.getValueOf("RoleIndex");
						tempBuffer.append(stRoleIndex);
						tempBuffer.append(JTSConstant.Char252);
					}
				 userIndexList = tempBuffer.toString();
				 tempBuffer = null;
				}
				else
				{
					noOfFields = sXMLParserLocal.getNoOfFields("UserIndex");
					if(noOfFields > 0)
					{
						tempBuffer = new StringBuffer();
						tempBuffer.append(sXMLParserLocal.getFirstValueOf("UserIndex"));
						tempBuffer.append(JTSConstant.Char255);
						tempBuffer.append(JTSConstant.Char252);
						for(int i = 1;i < noOfFields;i++)
						{
							tempBuffer.append(sXMLParserLocal.getNextValueOf("UserIndex"));
							tempBuffer.append(JTSConstant.Char255);
							tempBuffer.append(JTSConstant.Char252);
						}
						userIndexList = tempBuffer.toString();
						tempBuffer = null;
					}
					else
						userIndexList = "";
					OFlag = 1;
				}
			}
            else
            	userIndexList = "";
            
            // The user list is bound as a character stream whose length is the list's char count.
            // An empty list is bound as a VARCHAR NULL.
            if(!userIndexList.equals(""))
           		callablestatement.setCharacterStream(32, new StringReader(userIndexList), userIndexList.length());
            else
            	callablestatement.setNull(32,java.sql.Types.VARCHAR);

			// Parameter 33 is always bound to 1.
			callablestatement.setInt(33,1);
			
			// Parameter 34 is the ActionId read from the request.
			callablestatement.setInt(34,actionId);

			// CheckerComments comes from the live request and is trimmed before it is sent.
			String stCheckerComments = sXMLParser.getValueOf("CheckerComments");
			if(stCheckerComments.equals(""))
				callablestatement.setNull(35,java.sql.Types.CHAR);
			else
				callablestatement.setString(35,stCheckerComments.trim());
			
			SubTag = null;
			// This GroupIndex is read again from the stored XML as a single value and parsed as a
			// short for parameter 36.
			stGroupIndex = sXMLParserLocal.getValueOf("GroupIndex");
			if(stGroupIndex.equals(""))
				callablestatement.setNull(36,java.sql.Types.SMALLINT);
			else
				callablestatement.setShort(36,Short.parseShort(stGroupIndex));

			// MainGroupIndex is read only for types 7 and 8. For every other type, mainGroupId
			// stays 0.
			if(stOperationType.equalsIgnoreCase("7") || stOperationType.equalsIgnoreCase("8"))
			{	
				mGroupId = sXMLParserLocal.getValueOf("MainGroupIndex");
				mainGroupId = mGroupId.equals("")?0:Short.parseShort(mGroupId);
			}
			// Without a parent group the given main group becomes the parent and the group is flagged as a main group
			if(stOperationType.equalsIgnoreCase("7"))
			{
				// Setting parameter 24 again replaces the value bound earlier, because only the
				// last binding counts at execute. For example, with MainGroupIndex 12 and no
				// parent, parameter 24 becomes 12, parameter 37 becomes 0 and mainGroupFlag
				// becomes 1. With parent 5, parameter 24 stays 5 and parameter 37 becomes 12.
				if(mainGroupId>0)
				{			
					if(shParentGroupIndex==0)
					{	
						mainGroupFlag = 1;
						shParentGroupIndex = mainGroupId;
						callablestatement.setShort(24,shParentGroupIndex);
						callablestatement.setShort(37, (short)0);
					}
					else
						callablestatement.setShort(37, mainGroupId);
				}
				else
				{	
					callablestatement.setShort(37, (short)0);
				}
			}
			else
				callablestatement.setNull(37,java.sql.Types.SMALLINT);
			
			// Type 8 changes no parameter and leaves parameter 37 NULL. It only records the flag,
			// which changes how column 11 is reported later.
			if(stOperationType.equalsIgnoreCase("8") && mainGroupId > 0 && shParentGroupIndex == 0)
					mainGroupFlag = 1;
	
			// mGroupId is reused as scratch text for LimitCount and CompanyFolderId. Without a
			// LimitCount, type 1 passes the cabinet limit through a short cast. A License above
			// 32767 would wrap in that cast, while the -1 case passes 32767.
			mGroupId = sXMLParserLocal.getValueOf("LimitCount");
			if(mGroupId.equals(""))
			{
				if(stOperationType.equalsIgnoreCase("1"))
					callablestatement.setShort(38,(short)limit);
				else
					callablestatement.setNull(38,java.sql.Types.SMALLINT);
			}
			else
				callablestatement.setShort(38,Short.parseShort(mGroupId));

			stGroupType = sXMLParserLocal.getValueOf("GroupType");
			if(stGroupType.equals(""))
				callablestatement.setNull(39,java.sql.Types.CHAR);
			else
				callablestatement.setString(39,stGroupType);

			mGroupId = sXMLParserLocal.getValueOf("CompanyFolderId");
			if(mGroupId.equals(""))
				callablestatement.setNull(40,java.sql.Types.INTEGER);
			else
				callablestatement.setInt(40,Integer.parseInt(mGroupId));

			// Type 10 packs one role record into parameter 41: RoleId (0 when empty), RoleName,
			// ManyUserFlag and RoleDescription. Empty flag and description values reach
			// StringBuffer.append as a null String, which writes the four characters null. For
			// example, an empty RoleId with RoleName Audit gives 0, Char255, Audit, Char255, null,
			// Char255, null, Char252.
			if(stOperationType.equalsIgnoreCase("10")){
				
				String sStrRoleInfo=sXMLParserLocal.getValueOf("RoleInfo");
				StringBuffer sbParamBuff=new StringBuffer(255);
				
				sTag=new XMLParser(sStrRoleInfo);
				
				stRoleIndex=sTag.getValueOf("RoleId");
				sbParamBuff.append(stRoleIndex.equals("")?"0":stRoleIndex);
				sbParamBuff.append(JTSConstant.Char255);
				
				stRoleName=sTag.getValueOf("RoleName");
				if(!stRoleName.equals(""))
					sbParamBuff.append(stRoleName);
				sbParamBuff.append(JTSConstant.Char255);
				
				stManyUserFlag=sTag.getValueOf("ManyUserFlag");
				sbParamBuff.append(stManyUserFlag.equals("")?null:stManyUserFlag);
				sbParamBuff.append(JTSConstant.Char255);
				
				stRoleDescription=sTag.getValueOf("RoleDescription");
				sbParamBuff.append(stRoleDescription.equals("")?null:stRoleDescription);
				sbParamBuff.append(JTSConstant.Char252);
				
				callablestatement.setString(41,sbParamBuff.toString());
			
				// ProcessType is trimmed and upper-cased. A value of D later suppresses the
				// RoleInfo output.
				stProcessType=sXMLParserLocal.getValueOf("ProcessType");
				stProcessType = stProcessType.trim().toUpperCase();
				if(stProcessType.equals(""))
					callablestatement.setNull(42,java.sql.Types.CHAR);
				else
					callablestatement.setString(42,stProcessType);
			}
			else{
				// Every operation type other than 10 sends NULL for both role parameters.
				callablestatement.setNull(41,java.sql.Types.CHAR);
				callablestatement.setNull(42,java.sql.Types.CHAR);
			}
			 
			// The query timeout is looked up per cabinet through ServerProperty, using the
			// CabinetName from the request.
			callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			callablestatement.execute();

			// The output document is started only after the procedure has run.
			FinalOutput = new StringBuffer(500);
			FinalOutput.append(	sXMLGen.createOutputFile("NGOProcessUserGroupRequest")	);

			// The first result set holds the status in column 1. For type 1 it also holds an image
			// volume index in column 2.
			resultset = callablestatement.getResultSet();

			if(resultset != null)
			{
				if(resultset.next()){
					st_Status = resultset.getInt(1);
					FinalOutput.append(sXMLGen.writeValueOf("Status",String.valueOf(st_Status)));
					// A negative status writes the error text looked up by JTSDBError for that
					// code.
					if(st_Status < 0){

						String stError = JTSDBError.getMessage(st_Status,con,userDBID);
						FinalOutput.append(sXMLGen.writeValueOf("Error", stError));
					
						// For any negative code other than these three, the maker-checker entry is
						// moved from A to F, with the error text as its comment. The Status = A
						// condition leaves entries in any other state untouched.
						if(st_Status!=-50226 && st_Status!=-50227 && st_Status!=-50228){
							
							preparedstatement = con.prepareStatement("Update PDBMakerCheckerInfo SET Status = ?, Comments = ? WHERE ActionId = ? AND Status = ?");
							preparedstatement.setString(1,"F");
							preparedstatement.setString(2,stError);
							preparedstatement.setInt(3,actionId);
							preparedstatement.setString(4,"A");
							preparedstatement.executeUpdate();
							preparedstatement.close();
							
						}

					}
					
					else if(stOperationStatus.equalsIgnoreCase("A"))
					{
						
						// Only operation status A with a non-negative status reaches this point.
						// Each getMoreResults call moves to the next result set in the order the
						// procedure returns them and closes the current one, so the reads below
						// must keep that order.
						if(stOperationType.equalsIgnoreCase("1"))
						{
							// userInfoEnd marks where the folder indexes that belong inside the
							// User element are inserted later. It is set just after UserAlive.
							int userInfoEnd = 0;
							// Column 2 of the status row is the ImageVolumeIndex reported for type
							// 1.
							FinalOutput.append(sXMLGen.writeValueOf("ImageVolumeIndex",resultset.getString(2)));

							if(st_Status >= 0 && callablestatement.getMoreResults())
							{
								resultset = callablestatement.getResultSet();
								if(resultset.next())
								{
									// The user row skips column 8. Account and NoteColor are
									// written untrimmed, and the other text columns are trimmed
									// with SQL NULL written as null.
									FinalOutput.append("<User>\n");
									stUserIndex = resultset.getString(1);   // User Index
									FinalOutput.append(sXMLGen.writeValueOf("UserIndex", stUserIndex));
									stUserName = resultset.getString(2);        // Name
									FinalOutput.append(sXMLGen.writeValueOf("Name",(resultset.wasNull() ? null : stUserName.trim())));
									stPersonalName = resultset.getString(3);   // Personal Name
									FinalOutput.append(sXMLGen.writeValueOf("PersonalName",(resultset.wasNull() ? null : stPersonalName.trim())));
									stFamilyName = resultset.getString(4);  	// Family Name
									FinalOutput.append(sXMLGen.writeValueOf("FamilyName",(resultset.wasNull() ? null : stFamilyName.trim())));
									creationDateTime = resultset.getString(5);	// Creation Data Time
									FinalOutput.append(sXMLGen.writeValueOf("CreationDateTime",(resultset.wasNull() ? null : creationDateTime.trim())));
									stExpiryDateTime = resultset.getString(6);  // Expiry Date Time
									FinalOutput.append(sXMLGen.writeValueOf("ExpiryDateTime", (resultset.wasNull() ? null : stExpiryDateTime.trim())));
									stPrivileges = resultset.getString(7);  	// Privileges
									FinalOutput.append(sXMLGen.writeValueOf("Privileges", (resultset.wasNull() ? null : stPrivileges.trim())));
									stAccount = resultset.getString(9);     	// Account
									FinalOutput.append(sXMLGen.writeValueOf("Account", stAccount));
									stComment = resultset.getString(10);       	// Comment
									FinalOutput.append(sXMLGen.writeValueOf("Comment", (resultset.wasNull() ? null : stComment.trim())));
									stDeletedDateTime = resultset.getString(11);// Deleted Date Time
									FinalOutput.append(sXMLGen.writeValueOf("DeletedDateTime", (resultset.wasNull() ? null : stDeletedDateTime.trim())));
									stUserAlive = resultset.getString(12);       // User Alive
									FinalOutput.append(sXMLGen.writeValueOf("UserAlive", (resultset.wasNull() ? null : stUserAlive.trim())));

									// The position is recorded before MailId, so the later folder
									// inserts land between UserAlive and MailId.
									userInfoEnd = FinalOutput.length();

									stMailId = resultset.getString(13);
									FinalOutput.append(sXMLGen.writeValueOf("MailId", (resultset.wasNull() ? null : stMailId.trim())));
									stFax = resultset.getString(14);
									FinalOutput.append(sXMLGen.writeValueOf("Fax", (resultset.wasNull() ? null : stFax.trim())));
									stNoteColor = resultset.getString(15);
									FinalOutput.append(sXMLGen.writeValueOf("NoteColor", stNoteColor ));
									stParentGroupIndex = resultset.getString(16);
									FinalOutput.append(sXMLGen.writeValueOf("ParentGroupIndex", (resultset.wasNull() ? null : stParentGroupIndex.trim())));
									stSuperiorFlag = resultset.getString(17);
									// Column 17 decides the layout of the rest of the row. With G,
									// columns 18 to 22 give SuperiorIndex, GroupRoleIndex and the
									// three password and lock values. With another non-null flag,
									// column 18 is SuperiorIndex and columns 19 to 21 hold the
									// rest. With NULL, the values are read straight from columns
									// 19 to 21.
									if(!resultset.wasNull())
									{
										FinalOutput.append(sXMLGen.writeValueOf("SuperiorFlag", ""+stSuperiorFlag));
										if(stSuperiorFlag.trim().equalsIgnoreCase("G"))
										{
											stSuperiorIndex = resultset.getString(18);
											FinalOutput.append(sXMLGen.writeValueOf("SuperiorIndex",(resultset.wasNull() ? null : stSuperiorIndex.trim())));
											stGroupRoleIndex = resultset.getString(19);
											FinalOutput.append(sXMLGen.writeValueOf("GroupRoleIndex", (resultset.wasNull() ? null : stGroupRoleIndex.trim())));
											FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", resultset.getString(20)));
											FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", resultset.getString(21)));
											FinalOutput.append(sXMLGen.writeValueOf("UserLocked", resultset.getString(22)));
										}
										else
										{
											stSuperiorIndex = resultset.getString(18);
											FinalOutput.append(sXMLGen.writeValueOf("SuperiorIndex",(resultset.wasNull() ? null : stSuperiorIndex.trim())));
											FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", resultset.getString(19)));
											FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", resultset.getString(20)));
											FinalOutput.append(sXMLGen.writeValueOf("UserLocked", resultset.getString(21)));
										}
									}
									else
									{
										FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", resultset.getString(19)));
										FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", resultset.getString(20)));
										FinalOutput.append(sXMLGen.writeValueOf("UserLocked", resultset.getString(21)));
									}
									FinalOutput.append("</User>\n");
	
								}
							}
							// countFolder numbers the folder rows from 0. It also becomes the
							// FolderCount written below.
							int countFolder=0;
							if(st_Status >= 0 && callablestatement.getMoreResults())
							{
								resultset = callablestatement.getResultSet();

								FinalOutput.append("<Folders>\n");
								while(resultset.next())
								{
									FinalOutput.append("<Folder>\n");
									sFolderIndex=resultset.getString(1);
									
									// The second to fifth folder are also reported inside the user info
									switch(countFolder)
									{
										// Each insert goes to the same offset, so later inserts
										// land in front of earlier ones. For folder rows 100 to
										// 104, the user info gains UserAttachment 104, UserTrash
										// 103, UserSentItem 102 and UserInbox 101 in that order,
										// and row 100 appears only under Folders. With no user
										// row, userInfoEnd is 0 and the inserts go to the very
										// start of the output.
										case 1:
											FinalOutput.insert(userInfoEnd,sXMLGen.writeValueOf("UserInbox",sFolderIndex));
											break;
										case 2:
											FinalOutput.insert(userInfoEnd,sXMLGen.writeValueOf("UserSentItem",sFolderIndex));
											break;
										case 3:
											FinalOutput.insert(userInfoEnd,sXMLGen.writeValueOf("UserTrash",sFolderIndex));
											break;
										case 4:
											FinalOutput.insert(userInfoEnd,sXMLGen.writeValueOf("UserAttachment",sFolderIndex));
											break;
										default:
											break;
									}
									++countFolder;
									FinalOutput.append(sXMLGen.writeValueOf("FolderIndex",sFolderIndex));

									sParentFolderIndex=resultset.getString(2);
									FinalOutput.append(sXMLGen.writeValueOf("ParentFolderIndex",sParentFolderIndex));

									sFolderName=resultset.getString(3);
									FinalOutput.append(sXMLGen.writeValueOf("FolderName",(resultset.wasNull() ? null : sFolderName.trim())));

									sOwnerIndex=resultset.getString(4);
									FinalOutput.append(sXMLGen.writeValueOf("OwnerIndex",sOwnerIndex));

									sCreationDateTime=resultset.getString(5);
									FinalOutput.append(sXMLGen.writeValueOf("CreationDateTime",(resultset.wasNull() ? null : sCreationDateTime.trim())));
									
									sRevisedDateTime=resultset.getString(6);
									FinalOutput.append(sXMLGen.writeValueOf("RevisedDateTime",(resultset.wasNull() ? null : sRevisedDateTime.trim())));

									sAccessDateTime=resultset.getString(7);
									FinalOutput.append(sXMLGen.writeValueOf("AccessDateTime",(resultset.wasNull() ? null : sAccessDateTime.trim())));

									sDataDefIndex=resultset.getString(8);
									FinalOutput.append(sXMLGen.writeValueOf("DataDefIndex",(resultset.wasNull() ? null : sDataDefIndex.trim())));

									stAccessType=resultset.getString(9);
									FinalOutput.append(sXMLGen.writeValueOf("AccessType",(resultset.wasNull() ? null : stAccessType.trim())));

									String sImageVolumeIndex=resultset.getString(10);
									FinalOutput.append(sXMLGen.writeValueOf("ImageVolumeIndex",sImageVolumeIndex));

									stFolderType=resultset.getString(11);
									FinalOutput.append(sXMLGen.writeValueOf("FolderType",(resultset.wasNull() ? null : stFolderType.trim())));

									stFolderLock=resultset.getString(12);
									FinalOutput.append(sXMLGen.writeValueOf("FolderLock",(resultset.wasNull() ? null : stFolderLock.trim())));
	                                
									// Columns 13, 19 and 23 of the folder row are skipped.
									stLocation=resultset.getString(14);
									FinalOutput.append(sXMLGen.writeValueOf("Location",(resultset.wasNull() ? null : stLocation.trim())));

									stDeletedDateTime=resultset.getString(15);
									FinalOutput.append(sXMLGen.writeValueOf("DeletedDateTime",(resultset.wasNull() ? null : stDeletedDateTime.trim())));

									stVersionFlag=resultset.getString(16);
									FinalOutput.append(sXMLGen.writeValueOf("VersionFlag",(resultset.wasNull() ? null : stVersionFlag.trim())));

									stExpiryDateTime=resultset.getString(17);
									FinalOutput.append(sXMLGen.writeValueOf("ExpiryDateTime",(resultset.wasNull() ? null : stExpiryDateTime.trim())));

									stComment=resultset.getString(18);
									FinalOutput.append(sXMLGen.writeValueOf("Comment",(resultset.wasNull() ? null : stComment.trim())));

									stAcl=resultset.getString(20);
									FinalOutput.append(sXMLGen.writeValueOf("ACL",(resultset.wasNull() ? null : stAcl.trim())));
									
									String tempStr1 = resultset.getString(21);
									FinalOutput.append(sXMLGen.writeValueOf("FinalizedFlag",(resultset.wasNull() ? null : tempStr1.trim())));
									
									tempStr1 = resultset.getString(22);
									FinalOutput.append(sXMLGen.writeValueOf("FinalizedDateTime",(resultset.wasNull() ? null : tempStr1.trim())));

									stAclMoreFlag=resultset.getString(24);
									FinalOutput.append(sXMLGen.writeValueOf("ACLMoreFlag",(resultset.wasNull() ? null : stAclMoreFlag.trim())));

									FinalOutput.append("</Folder>\n");
								}
								FinalOutput.append("</Folders>\n");
							}
							// FolderCount is the number of folder rows read, or 0 if no folder
							// result set followed.
							if (st_Status>=0)
								FinalOutput.append(sXMLGen.writeValueOf("FolderCount",String.valueOf(countFolder)));

							// The next two result sets list the groups that were added, as index
							// and role pairs, and the groups that failed, which add a StatusCode.
							if(st_Status >= 0 && (callablestatement.getMoreResults()))
							{
								resultset = callablestatement.getResultSet();
								FinalOutput.append("<AddedGroups>\n");

								for(int i=0;resultset.next();++i)
								{
									FinalOutput.append("<AddedGroup>\n");
									stGroupIndex=resultset.getString(1);
									FinalOutput.append(sXMLGen.writeValueOf("GroupIndex",stGroupIndex));
									stRoleIndex=resultset.getString(2);
									FinalOutput.append(sXMLGen.writeValueOf("RoleIndex",stRoleIndex));
									FinalOutput.append("</AddedGroup>\n");
								}
								FinalOutput.append("</AddedGroups>\n");
							}

							if(st_Status >= 0 && (callablestatement.getMoreResults()))
							{
								resultset = callablestatement.getResultSet();
								FinalOutput.append("<FailedGroups>\n");
								for(int i=0;resultset.next();++i)
								{
									FinalOutput.append("<FailedGroup>\n");
									stGroupIndex=resultset.getString(1);
									FinalOutput.append(sXMLGen.writeValueOf("GroupIndex",stGroupIndex));
									stRoleIndex=resultset.getString(2);
									FinalOutput.append(sXMLGen.writeValueOf("RoleIndex",stRoleIndex));
									stStatusCode=resultset.getString(3);
									FinalOutput.append(sXMLGen.writeValueOf("StatusCode",stStatusCode));
									FinalOutput.append("</FailedGroup>\n");
								}
								FinalOutput.append("</FailedGroups>\n");
							}
						}
						else if(stOperationType.equalsIgnoreCase("2"))
						{
							// Type 2 returns a user row whose layout differs from type 1. The
							// Inbox, SentItem and Trash folders are columns 13 to 15, MailID is
							// written with that tag spelling, and column 20 is the SuperiorFlag.
							if(callablestatement.getMoreResults())
							{
								resultset = callablestatement.getResultSet();

								if(resultset.next())
								{
									FinalOutput.append("<User>\n");
									stUserIndex = resultset.getString(1);     // User Index
									FinalOutput.append(sXMLGen.writeValueOf("UserIndex", stUserIndex));
									stUserName = resultset.getString(2);       // Name
									FinalOutput.append(sXMLGen.writeValueOf("Name",(resultset.wasNull() ? null : stUserName.trim())));
									stPersonalName = resultset.getString(3);  // Personal Name
									FinalOutput.append(sXMLGen.writeValueOf("PersonalName",(resultset.wasNull() ? null : stPersonalName.trim())));
									stFamilyName = resultset.getString(4); 	// Family Name
									FinalOutput.append(sXMLGen.writeValueOf("FamilyName",(resultset.wasNull() ? null : stFamilyName.trim())));
									creationDateTime = resultset.getString(5);	// Creation Data Time
									FinalOutput.append(sXMLGen.writeValueOf("CreationDateTime", (resultset.wasNull() ? null : creationDateTime.trim())));
									stExpiryDateTime = resultset.getString(6); // Expiry Date Time
									FinalOutput.append(sXMLGen.writeValueOf("ExpiryDateTime", (resultset.wasNull() ? null : stExpiryDateTime.trim())));
									stPrivileges = resultset.getString(7);	// Privileges
									FinalOutput.append(sXMLGen.writeValueOf("Privileges", (resultset.wasNull() ? null : stPrivileges.trim())));
	                                source=resultset.getBytes(8);
	                                // The stored password is not returned.
	                                FinalOutput.append(sXMLGen.writeValueOf("Password",(String)null));
	                                stAccount = resultset.getString(9); 		// Account
									FinalOutput.append(sXMLGen.writeValueOf("Account", stAccount));
									stComment = resultset.getString(10); 		// Comment
									FinalOutput.append(sXMLGen.writeValueOf("Comment", (resultset.wasNull() ? null : stComment.trim())));
									stDeletedDateTime = resultset.getString(11);// Deleted Date Time
									FinalOutput.append(sXMLGen.writeValueOf("DeletedDateTime", (resultset.wasNull() ? null : stDeletedDateTime.trim())));
									stUserAlive = resultset.getString(12);      // User Alive
									FinalOutput.append(sXMLGen.writeValueOf("UserAlive", (resultset.wasNull() ? null : stUserAlive.trim())));
									stUserInbox = resultset.getString(13);      // User Inbox
									FinalOutput.append(sXMLGen.writeValueOf("UserInbox", stUserInbox));
									stUserSentItem = resultset.getString(14); // User SentItem 
									FinalOutput.append(sXMLGen.writeValueOf("UserSentItem", stUserSentItem));
									stUserTrash = resultset.getString(15);     // User Trash
									FinalOutput.append(sXMLGen.writeValueOf("UserTrash", stUserTrash));
									stMailId = resultset.getString(16);      //Mail ID
									FinalOutput.append(sXMLGen.writeValueOf("MailID", (resultset.wasNull() ? null : stMailId.trim())));
									stFax = resultset.getString(17);         //Fax
									FinalOutput.append(sXMLGen.writeValueOf("Fax", (resultset.wasNull() ? null : stFax.trim())));
									stNoteColor = resultset.getString(18);   //Note Color
									FinalOutput.append(sXMLGen.writeValueOf("NoteColor", (resultset.wasNull() ? null : stNoteColor.trim())));
									stParentGroupIndex = resultset.getString(19);//Parent Group Index
									FinalOutput.append(sXMLGen.writeValueOf("ParentGroupIndex", (resultset.wasNull() ? null : stParentGroupIndex.trim())));
									stSuperiorFlag = resultset.getString(20);
									if(!resultset.wasNull())
									{
										FinalOutput.append(sXMLGen.writeValueOf("SuperiorFlag", ""+stSuperiorFlag));
										if(stSuperiorFlag.trim().equalsIgnoreCase("G"))
										{
											stSuperiorIndex = resultset.getString(21);
											FinalOutput.append(sXMLGen.writeValueOf("SuperiorIndex",(resultset.wasNull() ? null : stSuperiorIndex.trim())));
											stGroupRoleIndex = resultset.getString(22);
											FinalOutput.append(sXMLGen.writeValueOf("GroupRoleIndex", (resultset.wasNull() ? null : stGroupRoleIndex.trim())));
											
											stPasswordNeverExpire = resultset.getString(23);
											FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", (resultset.wasNull() ? null : stPasswordNeverExpire.trim())));
											stPasswordExpiryTime = resultset.getString(24);
											FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", (resultset.wasNull() ? null : stPasswordExpiryTime.trim())));
											stUserLock = resultset.getString(25);
											FinalOutput.append(sXMLGen.writeValueOf("UserLock", (resultset.wasNull() ? null : stUserLock.trim())));
										}
										else
										{
											stSuperiorIndex = resultset.getString(21);
											FinalOutput.append(sXMLGen.writeValueOf("SuperiorIndex",(resultset.wasNull() ? null : stSuperiorIndex.trim())));
											stPasswordNeverExpire = resultset.getString(22);
											FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", (resultset.wasNull() ? null : stPasswordNeverExpire.trim())));
											stPasswordExpiryTime = resultset.getString(23);
											FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", (resultset.wasNull() ? null : stPasswordExpiryTime.trim())));
											stUserLock = resultset.getString(24);
											FinalOutput.append(sXMLGen.writeValueOf("UserLock", (resultset.wasNull() ? null : stUserLock.trim())));
										}
									}
									else
	                                {
										// With a NULL SuperiorFlag, column 21 is skipped and the
										// password and lock values come from columns 22 to 24.
										stPasswordNeverExpire = resultset.getString(22);
										FinalOutput.append(sXMLGen.writeValueOf("PasswordNeverExpire", (resultset.wasNull() ? null : stPasswordNeverExpire.trim())));
										stPasswordExpiryTime = resultset.getString(23);
										FinalOutput.append(sXMLGen.writeValueOf("PasswordExpiryTime", (resultset.wasNull() ? null : stPasswordExpiryTime.trim())));
										stUserLock = resultset.getString(24);
										FinalOutput.append(sXMLGen.writeValueOf("UserLock", (resultset.wasNull() ? null : stUserLock.trim())));
	                                }
									FinalOutput.append("</User>\n");
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("5"))
						{
							// For type 5, the first further result set lists added groups and the
							// second lists failed groups. OFlag picks between detailed elements
							// and bare GroupIndex entries.
							if(st_Status >= 0)
							{
								if(callablestatement.getMoreResults())
								{
									resultset = callablestatement.getResultSet();

									if(OFlag == 0)			// If Not specified in input XML, give in more detail.
									{
										FinalOutput.append("<AddedGroups>\n");
										while(resultset.next())
										{
											FinalOutput.append("<AddedGroup>\n");
											stGroupIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
											stRoleIndex = resultset.getString(2);
											FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
											FinalOutput.append("</AddedGroup>\n");
										}
										FinalOutput.append("</AddedGroups>\n");
									}
									else
									{
										FinalOutput.append("<AddedGroups>\n");
										while(resultset.next())
										{
											stGroupIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
										}
										FinalOutput.append("</AddedGroups>\n");
									}

									if(callablestatement.getMoreResults())
									{
										resultset = callablestatement.getResultSet();

										if(OFlag == 0)
										{
											FinalOutput.append("<FailedGroups>\n");
											while(resultset.next())
											{
												FinalOutput.append("<FailedGroup>\n");
												stGroupIndex = resultset.getString(1);
												FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
												stRoleIndex = resultset.getString(2);
												FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
												stStatusCode = resultset.getString(3);
												FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
												FinalOutput.append("</FailedGroup>\n");
											}
											FinalOutput.append("</FailedGroups>\n");
										}
										else
										{
											FinalOutput.append("<FailedGroups>\n");
											while(resultset.next())
											{
												// The short form writes StatusCode from column 3 and
												// skips the role column.
												stGroupIndex = resultset.getString(1);
												FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
												stStatusCode = resultset.getString(3);
												FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
											}
											FinalOutput.append("</FailedGroups>\n");
										}
									}
								}
								// If no further result set came back, this closes the status
								// result set that resultset still points to.
								resultset.close();
								resultset = null;
							}
						}
						else if(stOperationType.equalsIgnoreCase("7"))
						{
							// Type 7 rows are written without a wrapping element per row. Column 2
							// is read as a short into mGroupId, and column 11 is reported
							// according to mainGroupFlag.
							if(st_Status >= 0 && callablestatement.getMoreResults())
							{
								resultset = callablestatement.getResultSet();

								while(resultset.next())
								{
									stGroupIndex = resultset.getString(1);
									FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", (resultset.wasNull() ? null : stGroupIndex.trim())));
									mGroupId = String.valueOf(resultset.getShort(2));
									stGroupName = resultset.getString(3);
									FinalOutput.append(sXMLGen.writeValueOf("GroupName", (resultset.wasNull() ? null : stGroupName.trim())));
									creationDateTime = resultset.getString(4);
									FinalOutput.append(sXMLGen.writeValueOf("CreationDateTime", (resultset.wasNull() ? null : creationDateTime.trim())));
									stExpiryDateTime = resultset.getString(5);
									FinalOutput.append(sXMLGen.writeValueOf("ExpiryDateTime", (resultset.wasNull() ? null : stExpiryDateTime.trim())));
									stPrivileges = resultset.getString(6);
									FinalOutput.append(sXMLGen.writeValueOf("Privileges", (resultset.wasNull() ? null : stPrivileges.trim())));
									stOwnerIndex = resultset.getString(7);
									FinalOutput.append(sXMLGen.writeValueOf("OwnerIndex", (resultset.wasNull() ? null : stOwnerIndex.trim())));
									stComment = resultset.getString(8);
									FinalOutput.append(sXMLGen.writeValueOf("Comment", (resultset.wasNull() ? null : stComment.trim())));
									stGroupType = resultset.getString(9);
									FinalOutput.append(sXMLGen.writeValueOf("GroupType", (resultset.wasNull() ? null : stGroupType.trim())));
									stOwnerName = resultset.getString(10);
									FinalOutput.append(sXMLGen.writeValueOf("OwnerName", (resultset.wasNull() ? null : stOwnerName.trim())));
									stMainGroupIndex = resultset.getString(11);
									// With the flag set, column 11 is the MainGroupIndex.
									// Otherwise column 2 becomes MainGroupIndex and column 11
									// becomes ParentGroupIndex. The wasNull check refers to column
									// 11, the last column read.
									if(mainGroupFlag != 0)
										FinalOutput.append(sXMLGen.writeValueOf("MainGroupIndex", resultset.wasNull() ? null : stMainGroupIndex.trim()));
									else
									{
										FinalOutput.append(sXMLGen.writeValueOf("MainGroupIndex", mGroupId));
										FinalOutput.append(sXMLGen.writeValueOf("ParentGroupIndex",(resultset.wasNull()?null:stMainGroupIndex.trim())));
									}
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("8"))
						{
							// Type 8 wraps each row in a Group element. GroupIndex and OwnerIndex
							// are read with getShort, which gives 0 for SQL NULL.
							if(st_Status >= 0 && callablestatement.getMoreResults())
							{
								resultset = callablestatement.getResultSet();

								while(resultset.next())
								{
									FinalOutput.append("<Group>\n");
									FinalOutput.append(sXMLGen.writeValueOf("GroupIndex",String.valueOf(resultset.getShort(1))));
									mGroupId = String.valueOf(resultset.getShort(2));
									stGroupName = resultset.getString(3);
									FinalOutput.append(sXMLGen.writeValueOf("GroupName", (resultset.wasNull() ? null : stGroupName.trim())));
									creationDateTime = resultset.getString(4);
									FinalOutput.append(sXMLGen.writeValueOf("CreationDateTime", (resultset.wasNull() ? null : creationDateTime.trim())));
									stExpiryDateTime = resultset.getString(5);
									FinalOutput.append(sXMLGen.writeValueOf("ExpiryDateTime", (resultset.wasNull() ? null : stExpiryDateTime.trim())));
									stPrivileges = resultset.getString(6);
									FinalOutput.append(sXMLGen.writeValueOf("Privileges", (resultset.wasNull() ? null : stPrivileges.trim())));
									FinalOutput.append(sXMLGen.writeValueOf("OwnerIndex", String.valueOf(resultset.getShort(7))));
									stGroupType = resultset.getString(8);
									// Only the first character of GroupType is reported. A NULL
									// GroupType is reported as the '\0' character.
									FinalOutput.append(sXMLGen.writeValueOf("GroupType", (resultset.wasNull() ? String.valueOf('\0') : String.valueOf(stGroupType.charAt(0)))));
									stComment = resultset.getString(9);
									FinalOutput.append(sXMLGen.writeValueOf("Comment", (resultset.wasNull() ? null : stComment.trim())));
									stOwnerName = resultset.getString(10);
									FinalOutput.append(sXMLGen.writeValueOf("OwnerName", (resultset.wasNull() ? null : stOwnerName.trim())));
									stMainGroupIndex = resultset.getString(11);
									if(mainGroupFlag != 0)
										FinalOutput.append(sXMLGen.writeValueOf("MainGroupIndex", stMainGroupIndex.trim()));
									else
									{
										FinalOutput.append(sXMLGen.writeValueOf("MainGroupIndex", mGroupId));
										FinalOutput.append(sXMLGen.writeValueOf("ParentGroupIndex",(resultset.wasNull()?null:stMainGroupIndex.trim())));
									}
									FinalOutput.append("</Group>\n");
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("4"))
						{
							// Type 4 reports added users and then failed users. With OFlag 0 each
							// entry is an element with index and role. With OFlag 1 the added
							// users go under UsersAdded as bare UserIndex values, and the failed
							// users carry UserIndex and a StatusCode from column 3.
							if(st_Status >= 0)
							{
								if(callablestatement.getMoreResults())
								{
									resultset = callablestatement.getResultSet();

									if(OFlag == 0)			// If Not specified in input XML, give in more detail.
									{
										FinalOutput.append("<AddedUsers>\n");
										while(resultset.next())
										{
											FinalOutput.append("<AddedUser>\n");
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
											stRoleIndex = resultset.getString(2);
											FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
											FinalOutput.append("</AddedUser>\n");
										}
										FinalOutput.append("</AddedUsers>\n");
									}
									else
									{
										FinalOutput.append("<UsersAdded>\n");
										while(resultset.next())
										{
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
										}
										FinalOutput.append("</UsersAdded>\n");
									}
								}

								if(callablestatement.getMoreResults())
								{
									if(OFlag == 0)			// If Not specified in input XML, give in more detail.
									{
										resultset = callablestatement.getResultSet();

										FinalOutput.append("<FailedUsers>\n");
										while(resultset.next())
										{
											FinalOutput.append("<FailedUser>\n");
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
											stRoleIndex = resultset.getString(2);
											FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
											stStatusCode = resultset.getString(3);
											FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
											FinalOutput.append("</FailedUser>\n");
										}
										FinalOutput.append("</FailedUsers>\n");
									}
									else
									{
										resultset = callablestatement.getResultSet();
										FinalOutput.append("<FailedUsers>\n");
										while(resultset.next())
										{
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
											stStatusCode = resultset.getString(3);
											FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
										}
										FinalOutput.append("</FailedUsers>\n");
									}
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("10"))
						{
							// Type 10 reads only the first row of the next result set. It
							// describes the created or changed role.
							if(callablestatement.getMoreResults())
							{
								// Nothing is reported for a role deletion
								if(!stProcessType.trim().equalsIgnoreCase("D"))
								{
									resultset = callablestatement.getResultSet();
									if(resultset.next())
									{
										FinalOutput.append("<RoleInfo>\n");
										stRoleIndex = resultset.getString(1);
										FinalOutput.append(sXMLGen.writeValueOf("RoleId", resultset.wasNull() ? null : stRoleIndex.trim()));
										stRoleName = resultset.getString(2);
										FinalOutput.append(sXMLGen.writeValueOf("RoleName", resultset.wasNull() ? null : stRoleName.trim()));
										stRoleDescription = resultset.getString(3);
										FinalOutput.append(sXMLGen.writeValueOf("RoleDescription", resultset.wasNull() ? null : stRoleDescription.trim()));
										stManyUserFlag = resultset.getString(4);
										FinalOutput.append(sXMLGen.writeValueOf("ManyUserFlag", resultset.wasNull() ? null : stManyUserFlag.trim()));
										FinalOutput.append("</RoleInfo>\n");
									}
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("11"))
						{
							// Type 11 lists the deleted roles as group, user and role triples,
							// then the failed roles, which add a StatusCode from column 4. Both
							// lists use Role elements.
							if(st_Status >= 0)
							{
								if(callablestatement.getMoreResults())
								{
									resultset = callablestatement.getResultSet();
									FinalOutput.append("<DeletedRoles>\n");
									while(resultset.next())
									{
										FinalOutput.append("<Role>\n");
										stGroupIndex = resultset.getString(1);
										FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
										stUserIndex = resultset.getString(2);
										FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
										stRoleIndex = resultset.getString(3);
										FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
										FinalOutput.append("</Role>\n");
									}
									FinalOutput.append("</DeletedRoles>\n");
								}
								if(callablestatement.getMoreResults())
								{
									resultset = callablestatement.getResultSet();
									FinalOutput.append("<FailedRoles>\n");
									while(resultset.next())
									{
										FinalOutput.append("<Role>\n");
										stGroupIndex = resultset.getString(1);
										FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
										stUserIndex = resultset.getString(2);
										FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
										stRoleIndex = resultset.getString(3);
										FinalOutput.append(sXMLGen.writeValueOf("RoleIndex", resultset.wasNull() ? null : stRoleIndex.trim()));
										stStatusCode = resultset.getString(4);
										FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
										FinalOutput.append("</Role>\n");
									}
									FinalOutput.append("</FailedRoles>\n");
								}
							}
						}
						else if(stOperationType.equalsIgnoreCase("12"))
						{
							// Type 12 lists added users as user and group pairs, then failed
							// users, which add a StatusCode from column 3. Each entry is a User
							// element.
							if(st_Status >= 0)
							{
								if(callablestatement.getMoreResults())
								{
									resultset = callablestatement.getResultSet();
																
										FinalOutput.append("<AddedUsers>\n");
										while(resultset.next())
										{
											FinalOutput.append("<User>\n");
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));											
											stGroupIndex = resultset.getString(2);
											FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
											FinalOutput.append("</User>\n");
										}
										FinalOutput.append("</AddedUsers>\n");								
								}
								
								if(callablestatement.getMoreResults())
								{									
										resultset = callablestatement.getResultSet();
										FinalOutput.append("<FailedUsers>\n");
										while(resultset.next())
										{
											FinalOutput.append("<User>\n");
											stUserIndex = resultset.getString(1);
											FinalOutput.append(sXMLGen.writeValueOf("UserIndex", resultset.wasNull() ? null : stUserIndex.trim()));
											stGroupIndex = resultset.getString(2);
											FinalOutput.append(sXMLGen.writeValueOf("GroupIndex", resultset.wasNull() ? null : stGroupIndex.trim()));
											stStatusCode = resultset.getString(3);
											FinalOutput.append(sXMLGen.writeValueOf("StatusCode", resultset.wasNull() ? null : stStatusCode.trim()));
											FinalOutput.append("</User>\n");
										}
										FinalOutput.append("</FailedUsers>\n");
									
								}
							}
						}
					}// ----------------- End if (stOperationStatus.equalsIgnoreCase("A")) -----------------
				}// ----------------- End if(resultset.next()) -----------------				
			}// ----------------- End if(resultset != null) -----------------			
			// The closing tag is appended on every successful path, including a negative status
			// and a status other than A.
			FinalOutput.append(sXMLGen.closeOutputFile("NGOProcessUserGroupRequest"));
		}
		catch(SQLException e)
		{
			// An SQLException maps to -1003. A vendor error code of 0 takes its message from
			// JTSSQLError by SQLState, with the state appended. Otherwise the driver message is
			// used.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			if(e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorMessage = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			// Every failed parseInt or parseShort on request or stored values lands here with code
			// -1012 and no message.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1012;
		}
		catch(NullPointerException e)
		{
			// Any NullPointerException in the try maps to -1001 with the license message. That
			// includes the deliberate one for a failed license check.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
			errorMessage = "Invalid license information";
		}
		catch(Exception e)
		{
			// Any other exception maps to -1000 and carries its toString as the message.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorMessage = e.toString();
		}
		catch(Error e)
		{
			// An Error, such as OutOfMemoryError, is also caught and reported through JTSException
			// with code -1000.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorMessage = e.toString();
		}
		finally
		{
			// The resources are closed inside their own try, and any failure while closing is
			// ignored. A close problem therefore never replaces the result or the error being
			// reported.
			try
			{
				if(resultset != null)
					resultset.close();
				if(preparedstatement != null)
					preparedstatement.close();
				if(sqlStatement != null)
					sqlStatement.close();
				if(callablestatement != null)
					callablestatement.close();
			}catch(Exception _ex){}
			// The JTSException is thrown from finally, after all cleanup is done, so a caller
			// never gets output from a failed run.
			if(errorCode!=0)
				throw new JTSException(errorCode,errorMessage);
			
		} // End of finally statement.
		
		// This line is reached only when errorCode is still 0, which means the try completed and
		// FinalOutput was built.
		return FinalOutput.toString();
	} // End of Function
}// End of Class
