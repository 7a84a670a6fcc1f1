/*
 * Carries out one pending maker-checker request on users, groups or roles by replaying its stored
 * operation XML through a single stored-procedure call, and reports the outcome as XML. The
 * request's ActionId selects a row of PDBMakerCheckerInfo whose OperationXML supplies most
 * procedure arguments, while the incoming request supplies the status, type, comments and process
 * type. The procedure's integer status decides the path: a negative status adds an error message
 * and may mark the checker entry failed, while an approved request reads the returned cursors into
 * XML shaped by the operation type. Database and parse failures are logged, mapped to numeric
 * codes and rethrown as JTSException after the statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import oracle.jdbc.OracleTypes;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Server transaction whose whole work happens in execute; it declares no fields, so each call
 * works only on the connection, parser and generator it is given.
 */
public class NGOProcessUserGroupRequest extends NGOServerInterface {

	/**
	 * Builds the bind list for PRTProcessUserGroupRequest in one fixed order, runs it, and
	 * assembles the reply between createOutputFile and closeOutputFile. A negative procedure
	 * status is reported inside the returned XML rather than thrown; only exceptions caught while
	 * running become a JTSException. The reply string is returned only when no catch block ran.
	 */
	public String execute(Connection con, XMLParser input,
			XMLGenerator xmlGen) throws JTSException {
		int nUserDBId = 0;
		StringBuffer sOutputXML = new StringBuffer();
		CallableStatement cstmt = null;
		int nErrorCode = 0;

		// sUserXML is reused three times: first for the stored OperationXML, later for the
		// flattened user-role list, and finally for the RoleInfo text.
		String sErrorMsg = null, sUserXML = null;
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement psmt1 = null;
		// nCounter keeps the element count of the last group or role list built below; the
		// OperationType 1 reply relies on it to decide whether cursors 46 and 47 are read.
		// nLicense stays 0 unless PDBCabinet returns a row.
		int nCounter=0,nLicense=0;
		XMLParser xmlParserGroupRole = null;
		String sProcessType="" ;
		int nActionId = 0;
		try {
			// A missing or non-numeric UserDBId or ActionId makes parseInt throw
			// NumberFormatException, which the catch below maps to error -1012 with no message.
			// The same holds for every later numeric parse here, including the short parses, which
			// also fail on values outside -32768 to 32767.
			nUserDBId = Integer.parseInt(input.getValueOf("UserDBId"));

			nActionId =  Integer.parseInt(input.getValueOf("ActionId"));


			// One plain Statement serves the OperationXML lookup and the later PDBLicense and
			// PDBCabinet queries; under JDBC a new executeQuery on it closes its previous
			// ResultSet, so each result is read fully before the next query runs.
			stmt = con.createStatement();
			
			// Only a pending row (Status 'P') for this ActionId is read; nActionId is an int, so
			// the text joined into the query is always a plain number.
			rs = stmt
					.executeQuery(" SELECT OperationXML FROM PDBMakerCheckerInfo WHERE ActionId = "
									+ nActionId +" AND Status = 'P'");
			// When no pending row exists, sUserXML becomes empty and the parser is built over
			// empty text, so every argument taken from it afterwards depends on what the parser
			// returns for absent tags.
			if (rs.next()) {
				sUserXML = rs.getString(1);
				rs.close();
			} else {
				sUserXML="";
			}

			// xmlParserUser is the source of every per-record value bound from here on, apart from
			// the few fields read from the incoming request.
			XMLParser xmlParserUser = new XMLParser(sUserXML);

			// The call has 48 placeholders, filled strictly left to right through nUserIndex,
			// which each bind post-increments. Adding, removing or reordering a bind shifts every
			// later position, including the out parameters read back by fixed number: 4 for the
			// status, 27 for the image volume index and 45 to 48 for the cursors.
			cstmt = con
					.prepareCall("{call PRTProcessUserGroupRequest(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			int nUserIndex = 1;
			cstmt.setInt(nUserIndex++, nUserDBId);// pnUserIndex

			// Slot 2 receives the server's host name from the shared static field on
			// DatabaseTransactionServer.
			cstmt.setString(nUserIndex++, DatabaseTransactionServer.hostName);//Server Name
			
			cstmt.setInt(nUserIndex++, nActionId);//Action Id
			
			// Slot 4 is the procedure's status code, read back after execute with getInt(4).
			cstmt.registerOutParameter(nUserIndex++, Types.INTEGER);

			// ------------------------------

			String sOperationStatus = input.getValueOf("OperationStatus");
			// Most optional arguments follow the same rule: an empty string is sent as SQL NULL of
			// the column's type, otherwise the value is sent as given or parsed to a number.
			if (sOperationStatus.equals(""))// pcOperationStatus
				cstmt.setNull(nUserIndex++, Types.CHAR);
			else
				cstmt.setString(nUserIndex++, sOperationStatus);

			// ---------------------------

			String sOperationType = input.getValueOf("OperationType");
			if (sOperationType.equals(""))// pnOperationType
				cstmt.setNull(nUserIndex++, Types.SMALLINT);
			else
				cstmt.setShort(nUserIndex++, Short.parseShort(sOperationType));

			// -----------------------------------

			String sCheckerComment=input.getValueOf("CheckerComments").trim();
			if (sCheckerComment.equals(""))// psCheckerComment
				cstmt.setNull(nUserIndex++, Types.CHAR);
			else
				cstmt.setString(nUserIndex++, sCheckerComment);
			
			String sProcType;
			// Operation types 1, 2, 3, 5 and 6 are treated as user work ("U"); every other value,
			// such as 4, 7, 8, 10, 11, 12 or an empty type, is group work ("G"). The choice
			// decides whether slot 13 takes Name or GroupName and whether slot 30 takes UserIndex
			// or GroupIndex.
			if (sOperationType.equals("1") || sOperationType.equals("2") || sOperationType.equals("3") || sOperationType.equals("5") || 
					sOperationType.equals("6"))
				sProcType="U";
			else
				sProcType="G";
				// This bind runs after both branches of the if above, because only the preceding
				// assignment belongs to the else; slot 8 always receives "U" or "G".
				cstmt.setString(nUserIndex++, sProcType);//pcProcessType


				// From here on the values come from the stored OperationXML, not from the incoming
				// request.
				String sExpiryDateTime = xmlParserUser.getValueOf("ExpiryDateTime");
				if (sExpiryDateTime.equals(""))// psExpiryDateTime
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sExpiryDateTime);

				//---------------------------------------

				String sCreationDateTime = xmlParserUser.getValueOf("CreationDateTime");
				if (sCreationDateTime.equals(""))// psCreationDateTime
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sCreationDateTime);

				//---------------------------------------

				String sPwdExpirtyTime = xmlParserUser.getValueOf("PasswordExpiryTime");
				if (sPwdExpirtyTime.equals(""))// psPwdExpirtyTime
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sPwdExpirtyTime);

				//--------------------------------

				String sPrivileges = xmlParserUser.getValueOf("Privileges");
				if (sPrivileges.equals(""))// psPrivileges
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sPrivileges);

				//--------------------------------------

				String sName;
				// For example, OperationType "5" yields "U", so slot 13 carries the Name tag,
				// while OperationType "7" yields "G" and carries GroupName.
				if(sProcType.equalsIgnoreCase("U"))
				{
					sName=xmlParserUser.getValueOf("Name");
				}
				else
				{
					sName=xmlParserUser.getValueOf("GroupName");
				}
				
				if (sName.equals("")) // psName
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++,sName);

				//--------------------------------------


				String sAccount = xmlParserUser.getValueOf("Account");
				if (sAccount.equals(""))// pnAccount
					cstmt.setNull(nUserIndex++, Types.INTEGER);
				else
					cstmt.setInt(nUserIndex++, Integer.parseInt(sAccount));

				//--------------------------------------

				String sComment = xmlParserUser.getValueOf("Comment");
				if (sComment.equals(""))// psComment
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sComment);

				//--------------------------------------

				String sSuperiorFlag = xmlParserUser.getValueOf("SuperiorFlag");
				if (sSuperiorFlag.equals(""))// psSuperiorFlag
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sSuperiorFlag);

				//--------------------------------------

				String sSuperiorIndex=xmlParserUser.getValueOf("SuperiorIndex");
				if (sSuperiorIndex.equals(""))// pnSuperiotIndex
					cstmt.setNull(nUserIndex++, Types.INTEGER);
				else
					cstmt.setInt(nUserIndex++,Integer.parseInt(sSuperiorIndex));

				//--------------------------------------

				String sPersonalName = xmlParserUser.getValueOf("PersonalName");
				if (sPersonalName.equals(""))// psPersonalName
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sPersonalName);
					
				//--------------------------------------

				String sFamilyName = xmlParserUser.getValueOf("FamilyName");
				if (sFamilyName.equals(""))// psFamilyName
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sFamilyName);

				//---------------------------------------


				String sPassword = xmlParserUser.getValueOf("Password");
				try {
					rs = stmt
							.executeQuery("select PwdSensitivity from PDBLicense");
					if (rs.next()) {
						rs.getString(1).trim();
						rs.close();
					}
				} catch (Exception e) {
					DatabaseTransactionServer.errorlog.debug("", e);
					rs.close();
				}


				//---------------------------------------		

				//Password
				if (sPassword.equals("")) {// Password
					cstmt.setNull(nUserIndex++, Types.VARBINARY);
				} else {					
					// The password arrives as text in the XML and is turned into bytes by
					// EncodeImage.decodeImageData before binding as VARBINARY; an empty Password
					// is sent as NULL.
					cstmt.setBytes(nUserIndex++,	EncodeImage.decodeImageData(sPassword));	
				}	

				//--------------------------------------

				String sMailID = xmlParserUser.getValueOf("MailId");
				if (sMailID.equals(""))// psMailID
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sMailID);

				//--------------------------------------

				String sFax = xmlParserUser.getValueOf("Fax");
				if (sFax.equals(""))// psFax 
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sFax);

				//---------------------------------------

				String sNoteColor = xmlParserUser.getValueOf("NoteColor");
				if (sNoteColor.equals(""))// pnNoteColor 
					cstmt.setNull(nUserIndex++, Types.INTEGER);
				else
					cstmt.setInt(nUserIndex++, Integer.parseInt(sNoteColor));

				//-----------------------------------------

				String sParentGroupIndex = xmlParserUser.getValueOf("ParentGroupIndex");
				// ParentGroupIndex is parsed as a short and only positive values are sent; empty,
				// 0 or negative values all become NULL. For example "7" binds 7, while "0" or "-3"
				// binds NULL.
				int nParentGroupIndex;//optional param defaulted to zero(0)
				if(sParentGroupIndex.equals(""))
					nParentGroupIndex = 0;
				else
					nParentGroupIndex =Short.parseShort(sParentGroupIndex);// psdParentGroupIndex
				if (nParentGroupIndex > 0)// psrOptional
					cstmt.setShort(nUserIndex++,(short) nParentGroupIndex);
				else
				{
					cstmt.setNull(nUserIndex++, Types.SMALLINT);
				}
				
				//-----------------------------------------
				String sPwdNeverExpires = xmlParserUser.getValueOf("PasswordNeverExpire");
				if (sPwdNeverExpires.equals(""))// pcPwdNeverExpires 
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sPwdNeverExpires);
				//-----------------------------------------

				String sCompanyFolderId = xmlParserUser.getValueOf("CompanyFolderId");
				if (sCompanyFolderId.equals(""))// pnCompanyFolderId
					cstmt.setNull(nUserIndex++, Types.INTEGER);
				else
					cstmt.setInt(nUserIndex++,Integer.parseInt(sCompanyFolderId) );

				/******************GroupsRoles***************************/

				cstmt.registerOutParameter(nUserIndex++, Types.INTEGER);

				// Slot 28 carries a flat string: each entry's fields are joined by
				// JTSConstant.Char255 and each entry ends with JTSConstant.Char252. Which element
				// is walked and which fields go in depends on the operation type; slot 27 just
				// above is an integer output that the user-add reply writes as ImageVolumeIndex.
				StringBuffer sbGroupRoleIndex = new StringBuffer();
				String sGroupRole;


				// For user add, each GroupRole element contributes GroupIndex and RoleIndex. Two
				// entries (10, 2) and (11, 3) give "10" Char255 "2" Char252 "11" Char255 "3"
				// Char252.
				if (sOperationType.equalsIgnoreCase("1") )//User Add
				{
					nCounter = xmlParserUser.getNoOfFields("GroupRole");

					if (nCounter > 0) {
						// The first element is read with getFirstValueOf and the remaining
						// nCounter - 1 with getNextValueOf, so the loop starts at 1 and the two
						// calls must stay in this order.
						xmlParserGroupRole =  new XMLParser(xmlParserUser.getFirstValueOf("GroupRole"));

						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char255);
						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char252);

						for (int i = 1; i < nCounter; i++) 
						{
							xmlParserGroupRole = new XMLParser(xmlParserUser.getNextValueOf("GroupRole"));
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char255);
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char252);
						}
						sGroupRole=sbGroupRoleIndex.toString();
					} 
					else
						sGroupRole="";
				}
				else if (sOperationType.equalsIgnoreCase("5") )//Group Add
				{
					// For OperationType 5 the Group elements supply GroupIndex and RoleIndex
					// pairs, the same shape as the user-add list.
					nCounter = xmlParserUser.getNoOfFields("Group");

					if (nCounter > 0) {
						xmlParserGroupRole =  new XMLParser(xmlParserUser.getFirstValueOf("Group"));

						sbGroupRoleIndex.append(xmlParserGroupRole.getFirstValueOf("GroupIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char255);
						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char252);

						for (int i = 1; i < nCounter; i++) 
						{
							xmlParserGroupRole = new XMLParser(xmlParserUser.getNextValueOf("Group"));
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char255);
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char252);
						}
						sGroupRole=sbGroupRoleIndex.toString();
					} 
					else
						sGroupRole="";
				}
				else if (sOperationType.equalsIgnoreCase("11") )//Role Delete
				{
					// For OperationType 11 each Role element contributes three fields, GroupIndex,
					// UserIndex and RoleIndex, separated by Char255 and closed by Char252.
					nCounter = xmlParserUser.getNoOfFields("Role");

					if (nCounter > 0) {
						xmlParserGroupRole =  new XMLParser(xmlParserUser.getFirstValueOf("Role"));

						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char255);
						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char255);
						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char252);

						for (int i = 1; i < nCounter; i++) 
						{
							xmlParserGroupRole = new XMLParser(xmlParserUser.getNextValueOf("Role"));
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char255);
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char255);
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char252);
						}
						sGroupRole=sbGroupRoleIndex.toString();
					} 
					else
						sGroupRole="";
				}
				else if (sOperationType.equalsIgnoreCase("12") )
				{
					// For OperationType 12 each Group element contributes a GroupIndex and
					// UserIndex pair.
					nCounter = xmlParserUser.getNoOfFields("Group");

					if (nCounter > 0) {
						xmlParserGroupRole =  new XMLParser(xmlParserUser.getFirstValueOf("Group"));

						sbGroupRoleIndex.append(xmlParserGroupRole.getFirstValueOf("GroupIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char255);
						sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
						sbGroupRoleIndex.append(JTSConstant.Char252);

						for (int i = 1; i < nCounter; i++) 
						{
							xmlParserGroupRole = new XMLParser(xmlParserUser.getNextValueOf("Group"));
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("GroupIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char255);
							sbGroupRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
							sbGroupRoleIndex.append(JTSConstant.Char252);
						}
						sGroupRole=sbGroupRoleIndex.toString();
					} 
					else
						sGroupRole="";
				}
				else
				{
					// Every other operation type, and any listed type whose elements are absent,
					// sends NULL in slot 28.
					sGroupRole = "";
				}	

				if( sGroupRole.equals("") )
				{
					cstmt.setNull(nUserIndex++, Types.VARCHAR);
				}
				else
				{
					cstmt.setString(nUserIndex++, sGroupRole);

				}	

				//-----------------------------------------

				rs = stmt
				.executeQuery("select License , Encr  from PDBCabinet");
				// License from the first PDBCabinet row serves as the default limit for a user
				// add; if the table is empty nLicense stays 0.
				if (rs.next()) { 
					nLicense = rs.getInt(1);
					rs.getString(2);
					rs.close();
				}

				// A LimitCount given in the XML always wins; when it is absent, OperationType 1
				// sends the cabinet License value cast to short and every other type sends NULL.
				// For example, a missing LimitCount with License 25 sends 25 for a user add.
				String sLimitCount = xmlParserUser.getValueOf("LimitCount");
				if (sLimitCount.equals(""))// psrOptional
				{
					if (sOperationType.equalsIgnoreCase("1")) //Add User
					{	
						cstmt.setShort(nUserIndex++,(short) nLicense);
					}
					else{
						cstmt.setNull(nUserIndex++, Types.SMALLINT);
					}
				}
				else
					cstmt.setShort(nUserIndex++,  Short
							.parseShort(sLimitCount));

				//-----------------------------------------

				String sUDUserIndex = (sProcType.equalsIgnoreCase("U"))? xmlParserUser.getValueOf("UserIndex"):xmlParserUser.getValueOf("GroupIndex");


				// Slot 30 takes UserIndex for user work and GroupIndex for group work, following
				// sProcType, and the value must fit in a short.
				if (sUDUserIndex.equals(""))// psrOptional
					cstmt.setNull(nUserIndex++, Types.SMALLINT);
				else
					cstmt.setShort(nUserIndex++, Short.parseShort(sUDUserIndex));

				//-----------------------------------------

				String sOldPassword = xmlParserUser.getValueOf("OldPassword");
				byte[] bOldPassword = null;
				
				// a lone (char)22 stands for an old password that is passed as null bytes
				if(!sOldPassword.equals(String.valueOf((char)22)) && !sOldPassword.equals(""))
					bOldPassword = EncodeImage.decodeImageData(sOldPassword);
				
				// Empty text sends VARBINARY NULL; every other value goes through setBytes,
				// decoded unless it is the marker, in which case bOldPassword is still null.
				if (sOldPassword.equals("")) {// OldPassword
					cstmt.setNull(nUserIndex++, Types.VARBINARY);
				} else {					
					cstmt.setBytes(nUserIndex++,	bOldPassword);	
				}		

				//-------------------------------------------------------

				String sUserAlive = xmlParserUser.getValueOf("UserAlive");
				// UserAlive and DeletePrevMembership are trimmed before binding, unlike most of
				// the other flag fields.
				if (sUserAlive.equals(""))// pcUserAlive 
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
				    cstmt.setString(nUserIndex++, sUserAlive.trim());

				//--------------------------------------------------------

				String sDeletePrevMembership = xmlParserUser.getValueOf("DeletePrevMembership");
				if (sDeletePrevMembership.equals(""))// pcDeletePrevMembership
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sDeletePrevMembership.trim());

				//--------------------------------------------------------------

				String sUserLock = xmlParserUser.getValueOf("UserLock");
				if (sUserLock.equals(""))// pcUserLock 
					cstmt.setNull(nUserIndex++, Types.CHAR);				
				else
					cstmt.setString(nUserIndex++, sUserLock);

				//----------------------------------------------------------------

				String sOwnerIndex = xmlParserUser.getValueOf("OwnerIndex");
				if (sOwnerIndex.equals(""))// psrOptional
					cstmt.setNull(nUserIndex++, Types.SMALLINT);
				else
					cstmt.setShort(nUserIndex++,Short.parseShort(sOwnerIndex));

				//-----------------------------------------------------------------

				String sTransferSysDocuments = xmlParserUser.getValueOf("TransferSysDocuments");
				if (sTransferSysDocuments.equals(""))// pcTransferSysDocuments
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sTransferSysDocuments);

				//-------------------------------------------------------------------

				String sNameLength = xmlParserUser.getValueOf("NameLength");
				int nNameLength;
				if(sNameLength.equals(""))
					nNameLength = 0;
				else
					nNameLength = Integer.parseInt(sNameLength);//psdNameLength
				
				// A NameLength of 0 or below is sent as NULL, the same as an empty value.
				if (nNameLength <= 0)// psdNameLength
					cstmt.setNull(nUserIndex++, Types.INTEGER);				
				else
					cstmt.setInt(nUserIndex++, nNameLength);

				
				// Slot 38 carries one UserIndex and RoleIndex pair per User element, in the same
				// Char255 and Char252 layout as the group list.
				StringBuffer sbUserRoleIndex = new StringBuffer();
				int nNoOfUserRoles = xmlParserUser.getNoOfFields("User");
				if (nNoOfUserRoles > 0) {
					xmlParserGroupRole =  new XMLParser(xmlParserUser.getFirstValueOf("User"));

					sbUserRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
					sbUserRoleIndex.append(JTSConstant.Char255);
					sbUserRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
					sbUserRoleIndex.append(JTSConstant.Char252);

					for (int i = 1; i < nNoOfUserRoles; i++) 
					{
						xmlParserGroupRole = new XMLParser(xmlParserUser.getNextValueOf("User"));
						sbUserRoleIndex.append(xmlParserGroupRole.getValueOf("UserIndex"));
						sbUserRoleIndex.append(JTSConstant.Char255);
						sbUserRoleIndex.append(xmlParserGroupRole.getValueOf("RoleIndex"));
						sbUserRoleIndex.append(JTSConstant.Char252);
					}
					// The finished string is bound as a character stream whose length is its char
					// count; an empty list is sent as VARCHAR NULL.
					sUserXML=sbUserRoleIndex.toString();
				} 
				else
				{
					sUserXML = "";
				}

				//*******stream setting for usrstr*******//

				if( !sUserXML.equals("") )
					cstmt.setCharacterStream(nUserIndex++,  new StringReader(sUserXML), (sUserXML.length())); 						
				else
					cstmt.setNull(nUserIndex++,Types.VARCHAR);

				//-------------------------------------------------------------------

				if (sOperationType.equalsIgnoreCase("5"))
					cstmt.setInt(nUserIndex++, 1);
				else
					cstmt.setNull(nUserIndex++, Types.INTEGER);

				//-------------------------------------------------------------------

				String sGroupIndex = xmlParserUser.getValueOf("GroupIndex");
				// Slot 39, just above, is 1 only for OperationType 5 and NULL otherwise. Slot 40
				// takes GroupIndex for every operation type when present, apart from its use in
				// slot 30 for group work.
				if (!sGroupIndex.equalsIgnoreCase(""))
					cstmt.setShort(nUserIndex++, Short.parseShort(sGroupIndex));
				else
					cstmt.setNull(nUserIndex++, Types.SMALLINT);

				//-------------------------------------------------------------------

				String sGroupType = xmlParserUser.getValueOf("GroupType");
				if (sGroupType.equals(""))// pcGroupType
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++, sGroupType);

				//-------------------------------------------------------------------

				String sMainGroupIndex = xmlParserUser.getValueOf("MainGroupIndex");
				short nMainGroupIndex;
				
				// MainGroupIndex is never sent as NULL: empty and negative values both become 0.
				// For example "-2" sends 0 and "4" sends 4.
				if(sMainGroupIndex.equals(""))
					nMainGroupIndex = 0;
				else
					nMainGroupIndex = Short.parseShort(sMainGroupIndex);//psdMainGroup
				
				if (nMainGroupIndex >= 0)
					cstmt.setShort(nUserIndex++,(short)nMainGroupIndex);
				else
					cstmt.setShort(nUserIndex++,(short)0);
				//-------------------------------------------------------------------------
				
				
				StringBuffer sbRoleInfo=new StringBuffer(255);
				// The RoleInfo element is parsed on its own and flattened into four
				// Char255-separated fields ending with Char252. This argument is always sent; an
				// absent RoleId becomes "0" and an empty RoleName leaves its field blank.
				sUserXML = xmlParserUser.getValueOf("RoleInfo");
				XMLParser xmlParser_RoleInfo = new XMLParser(sUserXML);	
				
				String sTemp = xmlParser_RoleInfo.getValueOf("RoleId");
				sbRoleInfo.append( sTemp.equals("") ? "0"   	: sTemp	);
				sbRoleInfo.append(JTSConstant.Char255);
				
				sTemp = xmlParser_RoleInfo.getValueOf("RoleName");
				if(!(sTemp.equals("")))
					sbRoleInfo.append(sTemp);
				sbRoleInfo.append(JTSConstant.Char255);
				
				sTemp = xmlParser_RoleInfo.getValueOf("ManyUserFlag");
				sbRoleInfo.append( sTemp.equals("") ? null 			: sTemp );
				sbRoleInfo.append(JTSConstant.Char255);
				
				sTemp =	xmlParser_RoleInfo.getValueOf("RoleDescription");
				sbRoleInfo.append( sTemp.equals("") ? null 			: sTemp );
				sbRoleInfo.append(JTSConstant.Char252);	
				
				cstmt.setString(nUserIndex++, sbRoleInfo.toString());
				//-------------------------------------------------------------------------
				String sProcessType1 = input.getValueOf("ProcessType").trim().toUpperCase();
				sProcessType=sProcessType1;
				if(sProcessType.equals(""))
					cstmt.setNull(nUserIndex++, Types.CHAR);
				else
					cstmt.setString(nUserIndex++,sProcessType);

				//------------------------------------------------------------
				
				cstmt.registerOutParameter(nUserIndex++, OracleTypes.CURSOR);
				// Slots 45 to 48 are Oracle ref cursors; which of them the reply reads depends on
				// the operation type.
				cstmt.registerOutParameter(nUserIndex++, OracleTypes.CURSOR);
				cstmt.registerOutParameter(nUserIndex++, OracleTypes.CURSOR);
				cstmt.registerOutParameter(nUserIndex++, OracleTypes.CURSOR);


				// The timeout comes from the server settings for the request's CabinetName, so
				// each cabinet can bound the call separately.
				cstmt.setQueryTimeout(ServerProperty.getReference()
						.getQueryTimeout(input.getValueOf("CabinetName")));
				cstmt.execute();
				// The status is read right after execute; negative means failure, zero or positive
				// means the procedure completed.
				int nStatus = cstmt.getInt(4);
				// The reply always opens with the Status element, whatever the outcome.
				sOutputXML.append(xmlGen.createOutputFile("NGOProcessUserGroupRequest"));
				sOutputXML.append( xmlGen.writeValueOf("Status",
						String.valueOf(nStatus)));

				// A negative status is turned into text by JTSDBError for this user and reported
				// as Error in the XML; the method still returns normally in this case.
				if ( nStatus  < 0) { 
					sErrorMsg =  JTSDBError.getMessage(nStatus , con,
							nUserDBId);
					sOutputXML.append( xmlGen.writeValueOf("Error",
							sErrorMsg));
					
					// these errors leave the maker-checker entry unchanged
					switch(nStatus)
					{					
						case -50226 :
						case -50227 :
						case -50228 :
						break;
						
						default:
							// Any other failure sets Status 'F' on the checker entry and stores
							// the message in Comments; only rows with this ActionId whose Status
							// is 'A' are touched, and the statement is closed right after.
							psmt1 = con.prepareStatement("Update PDBMakerCheckerInfo SET Status = 'F', Comments = ? WHERE ActionId = ? AND Status = 'A'");
								psmt1.setString(1, sErrorMsg.toString());
								psmt1.setInt(2, nActionId);
								psmt1.executeUpdate();
								psmt1.close();			
					}
				} 
				else if (sOperationStatus.equalsIgnoreCase("A")){
					// A user add reads four cursors: 45 for the new user row, 46 and 47 for added
					// and failed groups, and 48 for the user's folders.
					if (sOperationType.equalsIgnoreCase("1")){
						if (nStatus >= 0) 
						{
							StringBuffer sbUserXML = new StringBuffer();

							sOutputXML.append( xmlGen.writeValueOf(
									"ImageVolumeIndex", String
									.valueOf(cstmt
											.getInt(27))));// nImgIndex

							int nIndex = 0;
							// Users
							rs = (ResultSet) (cstmt).getObject(45);
							// Only the first row of cursor 45 is used; columns 8, 13, 14, 15 and
							// 19 are not copied into the reply.
							if (rs.next()) {
								sbUserXML.append("<User>\n");
								sbUserXML.append( xmlGen.writeValueOf("UserIndex",
										rs.getString(1)));// nUserIndex
								String sRsltTmp = rs.getString(2);
								sbUserXML.append( xmlGen.writeValueOf("Name",
										rs.wasNull() ? null : sRsltTmp.trim())); // sName
								sRsltTmp = rs.getString(3);
								sbUserXML.append( xmlGen.writeValueOf("PersonalName", rs.wasNull() ? null : sRsltTmp.trim()));// sPersonalName
								sRsltTmp = rs.getString(4);
								sbUserXML.append( xmlGen.writeValueOf("FamilyName", rs.wasNull() ? null : sRsltTmp.trim()));// sFamilyName
								sRsltTmp = rs.getString(5);
								sbUserXML.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(6);
								sbUserXML.append( xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(7);
								sbUserXML.append( xmlGen.writeValueOf("Privileges", rs.wasNull() ? null : sRsltTmp.trim()));
								sbUserXML.append( xmlGen.writeValueOf("Account",
										rs.getString(9)));
								sRsltTmp = rs.getString(10);
								sbUserXML.append( xmlGen.writeValueOf("Comment",  rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(11);
								sbUserXML.append( xmlGen.writeValueOf("DeletedDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(12);
								sbUserXML.append( xmlGen.writeValueOf("UserAlive", rs.wasNull() ? null : sRsltTmp.trim()));

								//insertion point for the user's folder indexes
								nIndex = sbUserXML.length();

								// nIndex was taken just before MailId so the folder loop below can
								// insert folder indexes at that point inside the User element.
								sRsltTmp = rs.getString(16);
								sbUserXML.append( xmlGen.writeValueOf("MailId", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(17);
								sbUserXML.append( xmlGen.writeValueOf("Fax", rs.wasNull() ? null : sRsltTmp.trim()));
								sbUserXML.append( xmlGen.writeValueOf("NoteColor", rs.getString(18)));
								sRsltTmp = rs.getString(20);
								sbUserXML.append( xmlGen.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nParentGroupIndex
								sRsltTmp = rs.getString(21);
								// The superior flag decides the column layout: for "G", columns 22
								// to 26 give SuperiorIndex, GroupRoleIndex and the password and
								// lock fields; for any other flag, columns 22 to 25 leave out
								// GroupRoleIndex; a NULL flag reads columns 23 to 25 and writes no
								// superior fields.
								if(!(rs.wasNull()))
								{
									sbUserXML.append( xmlGen.writeValueOf("SuperiorFlag", "" + sRsltTmp));// sSuperior
									if (sRsltTmp.trim().equalsIgnoreCase("G")) {
										sRsltTmp = rs.getString(22);
										sbUserXML.append( xmlGen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nSuperiorIndex
										sRsltTmp = rs.getString(23);
										sbUserXML.append( xmlGen.writeValueOf("GroupRoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nGroupRole
										sbUserXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.getString(24)));// pcPwdNeverExpires
										sbUserXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.getString(25)));
										sbUserXML.append( xmlGen.writeValueOf("UserLocked", rs.getString(26)));
									} else {
										sRsltTmp = rs.getString(22);
										sbUserXML.append( xmlGen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nSuperiorIndex
										sbUserXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.getString(23)));// pcPwdNeverExpires
										sbUserXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.getString(24)));
										sbUserXML.append( xmlGen.writeValueOf("UserLocked", rs.getString(25)));
									}
									
									
								}
								else
								{
									sbUserXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.getString(23)));// pcPwdNeverExpires
									sbUserXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.getString(24)));
									sbUserXML.append( xmlGen.writeValueOf("UserLocked", rs.getString(25)));
								}
								sbUserXML.append("</User>\n");
							}
							rs.close();
							
							// Group cursors are read only when the request listed GroupRole
							// entries; cursor 47 is read only for a positive status, so a status
							// of 0 omits FailedGroups.
							if(nCounter > 0)
							{				
								rs = (ResultSet) (cstmt).getObject(46);

								sbUserXML.append("<AddedGroups>\n");
								while (rs.next()) {
									sbUserXML.append( xmlGen.writeValueOf("GroupIndex", rs.getString(1)));
									sbUserXML.append( xmlGen.writeValueOf("RoleIndex", rs.getString(2)));
								}// End while
								rs.close();
								sbUserXML.append("</AddedGroups>\n");
								
								if(nStatus  > 0)
								{		
									rs=(ResultSet) (cstmt).getObject(47);
									sbUserXML.append("<FailedGroups>\n");
									while(rs.next()) {													
										sbUserXML.append("<FailedGroup>\n");
										sbUserXML.append( xmlGen.writeValueOf("GroupIndex",	rs.getString(1)));// nGroupIndex
										sbUserXML.append( xmlGen.writeValueOf("RoleIndex", rs.getString(2)));
										sbUserXML.append( xmlGen.writeValueOf("StatusCode", rs.getString(3)));
										sbUserXML.append("</FailedGroup>\n");
									}
									rs.close();
									sbUserXML.append("</FailedGroups>\n");
								}
							}
							// Folders

							rs = (ResultSet) (cstmt).getObject(48);
							int nFolderCount = 0;
							sbUserXML.append("<Folders>\n");
							while (rs.next()) {
								sbUserXML.append("<Folder>\n");
								String sFolderIndex = rs.getString(1);						
								// The count starts at 0, so the first folder row is not inserted;
								// rows two to five insert UserInbox, UserSentItem, UserTrash and
								// UserAttachment at nIndex. Because every insert uses the same
								// offset, the last lands first: with five rows the User element
								// reads UserAttachment, UserTrash, UserSentItem, UserInbox, then
								// MailId.
								switch (nFolderCount) {

								case 1:
										sbUserXML.insert( nIndex,
										xmlGen.writeValueOf("UserInbox", sFolderIndex));// nInbox
									break;
								case 2:
										sbUserXML.insert( nIndex,
										xmlGen.writeValueOf("UserSentItem",
												sFolderIndex));// nSentItem
									break;
								case 3:
										sbUserXML.insert( nIndex,
										xmlGen.writeValueOf("UserTrash",
												sFolderIndex));// nTrash
									break;
								case 4:
									sbUserXML.insert( nIndex,
											xmlGen.writeValueOf("UserAttachment",
													sFolderIndex));// nAttachment
									break;
								default:
								}
								nFolderCount++;

								// Every folder row, the first included, is also written out in
								// full; columns 13, 19 and 23 are not copied.
								sbUserXML.append( xmlGen.writeValueOf("FolderIndex", sFolderIndex));
								sbUserXML.append( xmlGen.writeValueOf("ParentFolderIndex",rs.getString(2)));
								String sRsltTmp = rs.getString(3);
								sbUserXML.append( xmlGen.writeValueOf("FolderName", rs.wasNull() ? null : sRsltTmp.trim()));
								sbUserXML.append( xmlGen.writeValueOf("OwnerIndex", rs.getString(4)));
								sRsltTmp = rs.getString(5);
								sbUserXML.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(6);
								sbUserXML.append( xmlGen.writeValueOf("RevisedDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(7);
								sbUserXML.append( xmlGen.writeValueOf("AccessDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(8);
								sbUserXML.append( xmlGen.writeValueOf("DataDefIndex", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(9);
								sbUserXML.append( xmlGen.writeValueOf("AccessType", rs.wasNull() ? null : sRsltTmp.trim()));
								sbUserXML.append( xmlGen.writeValueOf("ImageVolumeIndex", rs.getString(10)));
								sRsltTmp = rs.getString(11);
								sbUserXML.append( xmlGen.writeValueOf("FolderType", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(12);
								sbUserXML.append( xmlGen.writeValueOf("FolderLock", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(14);
								sbUserXML.append( xmlGen.writeValueOf("Location", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(15);
								sbUserXML.append( xmlGen.writeValueOf("DeletedDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(16);
								sbUserXML.append( xmlGen.writeValueOf("VersionFlag", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(17);
								sbUserXML.append( xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(18);
								sbUserXML.append( xmlGen.writeValueOf("Comment", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(20);
								sbUserXML.append( xmlGen.writeValueOf("ACL", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(21);
								sbUserXML.append( xmlGen.writeValueOf("FinalizedFlag", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(22);
								sbUserXML.append( xmlGen
										.writeValueOf("FinalizedDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(24);
								sbUserXML.append( xmlGen.writeValueOf("ACLMoreFlag", rs.wasNull() ? null : sRsltTmp.trim()));
								sbUserXML.append(("</Folder>\n"));

							}
							rs.close();
							sbUserXML.append("</Folders>\n");

							// FolderCount is the number of folder rows seen, written after the
							// whole user block.
							sOutputXML.append(sbUserXML + xmlGen.writeValueOf(
									"FolderCount",
									String.valueOf(nFolderCount)));
						}

					} else if (sOperationType.equalsIgnoreCase("2")) {// modify												
						// A modify reads only cursor 45, whose layout differs from the add cursor:
						// columns 13 to 15 hold the inbox, sent and trash folder indexes, and the
						// superior flag sits in column 20.
						if (nStatus  >= 0) {
							rs = (ResultSet) (cstmt).getObject(45);

							if (rs.next()) {
								sOutputXML.append("<User>\n");
								sOutputXML.append( xmlGen.writeValueOf("UserIndex",
										rs.getString(1)));
								String sRsltTmp = rs.getString(2);
								sOutputXML.append( xmlGen.writeValueOf("Name",
										rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(3);
								sOutputXML.append( xmlGen.writeValueOf("PersonalName", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(4);
								sOutputXML.append( xmlGen.writeValueOf("FamilyName", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(5);
								sOutputXML.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(6);
								sOutputXML.append( xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(7);
								sOutputXML.append( xmlGen.writeValueOf("Privileges", rs.wasNull() ? null : sRsltTmp.trim()));
								// The stored password is not returned.
								sOutputXML.append( xmlGen.writeValueOf("Password", (String)null));
								sOutputXML.append( xmlGen.writeValueOf("Account",
										rs.getString(9)));
								sRsltTmp = rs.getString(10);
								sOutputXML.append( xmlGen.writeValueOf("Comment", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(11);
								sOutputXML.append( xmlGen.writeValueOf("DeletedDateTime", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(12);
								sOutputXML.append( xmlGen.writeValueOf("UserAlive", rs.wasNull() ? null : sRsltTmp.trim()));
								sOutputXML.append( xmlGen.writeValueOf("UserInbox", rs.getString(13)));
								sOutputXML.append( xmlGen.writeValueOf("UserSentItem", rs.getString(14)));
								sOutputXML.append( xmlGen.writeValueOf("UserTrash", rs.getString(15)));
								sRsltTmp = rs.getString(16);
								sOutputXML.append( xmlGen.writeValueOf("MailID", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(17);
								sOutputXML.append( xmlGen.writeValueOf("Fax", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(18);
								sOutputXML.append( xmlGen.writeValueOf("NoteColor", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(19);
								sOutputXML.append( xmlGen.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nParentGroupIndex
								sRsltTmp = rs.getString(20);
								// For "G", columns 21 to 25 are read; for any other flag, 21 to
								// 24; for a NULL flag, 22 to 24 without superior fields.
								if(!(rs.wasNull()))
								{
									sOutputXML.append( xmlGen.writeValueOf("SuperiorFlag", "" + sRsltTmp));// sSuperior
									if (sRsltTmp.trim().equalsIgnoreCase("G")) {
										sRsltTmp = rs.getString(21);
										sOutputXML.append( xmlGen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nSuperiorIndex
										sRsltTmp = rs.getString(22);
										sOutputXML.append( xmlGen.writeValueOf("GroupRoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nGroupRole
										sRsltTmp = rs.getString(23);
										sOutputXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : sRsltTmp.trim()));// pcPwdNeverExpires
										sRsltTmp = rs.getString(24);
										sOutputXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(25);
										sOutputXML.append( xmlGen.writeValueOf("UserLock", rs.wasNull() ? null : sRsltTmp.trim()));
									} else {
										sRsltTmp = rs.getString(21);
										sOutputXML.append( xmlGen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nSuperiorIndex
										sRsltTmp = rs.getString(22);
										sOutputXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : sRsltTmp.trim()));// pcPwdNeverExpires
										sRsltTmp = rs.getString(23);
										sOutputXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(24);
										sOutputXML.append( xmlGen.writeValueOf("UserLock", rs.wasNull() ? null : sRsltTmp.trim()));
									}									
								}
								else
								{
									sRsltTmp = rs.getString(22);
									sOutputXML.append( xmlGen.writeValueOf("PasswordNeverExpire", rs.wasNull() ? null : sRsltTmp.trim()));// pcPwdNeverExpires
									sRsltTmp = rs.getString(23);
									sOutputXML.append( xmlGen.writeValueOf("PasswordExpiryTime", rs.wasNull() ? null : sRsltTmp.trim()));
									sRsltTmp = rs.getString(24);
									sOutputXML.append( xmlGen.writeValueOf("UserLock", rs.wasNull() ? null : sRsltTmp.trim()));
								}								
								sOutputXML.append("</User>\n");
							}
						}
					}
					else if(sOperationType.equalsIgnoreCase("4"))
					{
						// OperationType 4 writes cursor 45 as AddedUsers and cursor 46 as
						// FailedUsers, each failed row with its StatusCode; each cursor is checked
						// for null before reading.
						if (nStatus  >= 0) 
						{
							rs = (ResultSet)(cstmt).getObject(45);
							
							sOutputXML.append("<AddedUsers>\n");
							if(rs != null){
								while(rs.next())
								{
									sOutputXML.append("<AddedUser>\n");
									String sRsltTmp = rs.getString(1);
									sOutputXML.append(xmlGen.writeValueOf("UserIndex", rs.wasNull() ? null : sRsltTmp.trim()));//nUserIndex
									sRsltTmp = rs.getString(2);
									sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));
									sOutputXML.append("</AddedUser>\n");				
								}//End while
								
								sOutputXML.append("</AddedUsers>\n");
								rs.close();
							}			
							
							//Get the failed users with their status codes.
							rs = (ResultSet)(cstmt).getObject(46);
							if (rs != null) {
									sOutputXML.append("<FailedUsers>\n");
									while(rs.next())
									{
										sOutputXML.append("<FailedUser>\n");
										String sRsltTmp = rs.getString(1);
										sOutputXML.append(xmlGen.writeValueOf("UserIndex", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(2);
										sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(3);
										sOutputXML.append(xmlGen.writeValueOf("StatusCode", rs.wasNull() ? null : sRsltTmp.trim()));
										sOutputXML.append("</FailedUser>\n");
									}//End while								
									sOutputXML.append("</FailedUsers>\n");
									rs.close();
							}
						}
					}
					else if(sOperationType.equalsIgnoreCase("5"))	// Add Group to User
					{
						// OperationType 5 reports cursor 45 as AddedGroups and cursor 46 as
						// FailedGroups, each row with GroupIndex and RoleIndex and failed rows
						// with a StatusCode.
						if (nStatus  >= 0) 
						{
							rs = (ResultSet)(cstmt).getObject(45);
							
							if (rs != null) {
								sOutputXML.append("<AddedGroups>\n");
								while(rs.next())
								{
									sOutputXML.append("<AddedGroup>\n");
									String sRsltTmp = rs.getString(1);									
									sOutputXML.append(xmlGen.writeValueOf("GroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));
									sRsltTmp = rs.getString(2);
									sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));
									sOutputXML.append("</AddedGroup>\n");				
								}//End while
								
								sOutputXML.append("</AddedGroups>\n");
								rs.close();
							}			
							
							//Get the failed groups with their status codes.
							rs = (ResultSet)(cstmt).getObject(46);
							if (rs != null) {
									sOutputXML.append("<FailedGroups>\n");
									while(rs.next()) {
										sOutputXML.append("<FailedGroup>\n");
										String sRsltTmp = rs.getString(1);
										sOutputXML.append(xmlGen.writeValueOf("GroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(2);
										sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.wasNull() ? null : sRsltTmp.trim()));
										sRsltTmp = rs.getString(3);
										sOutputXML.append(xmlGen.writeValueOf("StatusCode", rs.wasNull() ? null : sRsltTmp.trim()));
										sOutputXML.append("</FailedGroup>\n");
									}//End while								
									sOutputXML.append("</FailedGroups>\n");
									rs.close();
							}
						}
					}
					else if(sOperationType.equalsIgnoreCase("7"))
					{
						// Each row of cursor 45 is written as a flat run of eleven group values
						// with no enclosing element per row, so several rows repeat the same tags
						// one after another.
						if ( nStatus  >= 0) {
							rs = (ResultSet) (cstmt).getObject(45);
							
							if (rs != null) {						
								while (rs.next()) {
									String sRsltTmp = rs.getString(1);
									sOutputXML.append( xmlGen.writeValueOf("GroupIndex",	rs.wasNull() ? null : sRsltTmp.trim()));// nGroupIndex										
									sRsltTmp = rs.getString(2);
									sOutputXML.append( xmlGen.writeValueOf("MainGroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nMainGroupIndex									
									sRsltTmp = rs.getString(3);
									sOutputXML.append( xmlGen.writeValueOf("GroupName",	rs.wasNull() ? null : sRsltTmp.trim()));// sGroupName									
									sRsltTmp = rs.getString(4);
									sOutputXML.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sRsltTmp.trim()));// sCreationDateTime								
									sRsltTmp = rs.getString(5);
									sOutputXML.append( xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sRsltTmp.trim()));// sExpiryDateTime									
									sRsltTmp = rs.getString(6);
									sOutputXML.append( xmlGen.writeValueOf("Privileges", rs.wasNull() ? null : sRsltTmp.trim()));// sPrivileges							
									sRsltTmp = rs.getString(7);
									sOutputXML.append( xmlGen.writeValueOf("OwnerIndex", rs.wasNull() ? null : sRsltTmp.trim()));// nOwnerIndex
									sRsltTmp = rs.getString(8);
									sOutputXML.append( xmlGen.writeValueOf("Comment", rs.wasNull() ? null : sRsltTmp.trim()));// psComment
									sRsltTmp = rs.getString(9);
									sOutputXML.append( xmlGen.writeValueOf("GroupType", rs.wasNull() ? null : sRsltTmp.trim()));// pcGroupType
									sRsltTmp = rs.getString(10);
									sOutputXML.append( xmlGen.writeValueOf("OwnerName",	rs.wasNull() ? null : sRsltTmp.trim()));// sOwnerName									
									sRsltTmp = rs.getString(11);
									sOutputXML.append( xmlGen.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));
		
								}//end while
								rs.close();
							}
						}
					}
					else if(sOperationType.equalsIgnoreCase("8"))
					{
						// Only the first row is used. GroupIndex, MainGroupIndex and OwnerIndex
						// are read with getShort, which returns 0 for SQL NULL, so those tags read
						// "0" when the column is empty.
						if ( nStatus  >= 0) {
							rs = (ResultSet) (cstmt).getObject(45);
							if (rs.next()) {
								sOutputXML.append("<Group>\n");
								sOutputXML.append( xmlGen.writeValueOf("GroupIndex",
										String.valueOf(rs.getShort(1))));// nGroupIndex
								sOutputXML.append( xmlGen.writeValueOf("MainGroupIndex",
										String.valueOf(rs.getShort(2))));// nMainGroupIndex
								String sRsltTmp = rs.getString(3);
								sOutputXML.append( xmlGen.writeValueOf("GroupName", rs.wasNull() ? null : sRsltTmp.trim()));// sGroupName
								sRsltTmp = rs.getString(4);
								sOutputXML.append( xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : sRsltTmp.trim()));// sCreationDateTime
								sRsltTmp = rs.getString(5);
								sOutputXML.append( xmlGen.writeValueOf("ExpiryDateTime", rs.wasNull() ? null : sRsltTmp.trim()));// sExpiryDateTime
								sRsltTmp = rs.getString(6);
								sOutputXML.append( xmlGen.writeValueOf("Privileges", rs.wasNull() ? null : sRsltTmp.trim()));// sPrivileges
								sOutputXML.append( xmlGen.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(7))));// nOwnerIndex
								sRsltTmp = rs.getString(8);
								// GroupType keeps only the first character of column 8; a NULL
								// column gives a one-character string holding the NUL character.
								sRsltTmp = ""
										+ (rs.wasNull() ? '\0' : sRsltTmp
												.charAt(0));
								sOutputXML.append( xmlGen.writeValueOf("GroupType", sRsltTmp));// pcGroupType
								sRsltTmp = rs.getString(9);
								sOutputXML.append( xmlGen.writeValueOf("Comment", rs
										.wasNull() ? null : sRsltTmp.trim()));// psComment
								sRsltTmp = rs.getString(10);
								sOutputXML.append( xmlGen.writeValueOf("OwnerName", rs.wasNull() ? null : sRsltTmp.trim()));// sOwnerName
								sRsltTmp = rs.getString(11);
								sOutputXML.append( xmlGen.writeValueOf("ParentGroupIndex", rs.wasNull() ? null : sRsltTmp.trim()));
								sOutputXML.append("</Group>\n");
							}
							rs.close();
						}
					}
					else if(sOperationType.equalsIgnoreCase("10"))
					{
						// This reply is gated on ProcessType, not on status: for any ProcessType
						// other than D, the first row of cursor 45 becomes a RoleInfo block.
						if ( !sProcessType1.equalsIgnoreCase("D")) {
							rs = (ResultSet) (cstmt).getObject(45);
							if(rs != null && rs.next()) {
								sOutputXML.append("<RoleInfo>\n");	
								String sRsltTmp = rs.getString(1);
								sOutputXML.append(xmlGen.writeValueOf("RoleId", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(2);
								sOutputXML.append(xmlGen.writeValueOf("RoleName", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(3);
								sOutputXML.append(xmlGen.writeValueOf("RoleDescription", rs.wasNull() ? null : sRsltTmp.trim()));
								sRsltTmp = rs.getString(4);
								sOutputXML.append(xmlGen.writeValueOf("ManyUserFlag", rs.wasNull() ? null : sRsltTmp.trim()));
								sOutputXML.append("</RoleInfo>\n");
							}
							
						}
					}
					else if(sOperationType.equalsIgnoreCase("11"))
					{
						// Role deletion lists cursor 45 as DeletedRoles and cursor 46 as
						// FailedRoles, the latter adding each row's status code from column 4.
						if ( nStatus  >= 0)
						{
							rs = 	(ResultSet)(cstmt).getObject(45);

							sOutputXML.append("<DeletedRoles>\n");
							while (rs.next()) {
								sOutputXML.append("<Role>\n");

									sOutputXML.append(xmlGen.writeValueOf("GroupIndex", rs.getString(1)));// nGroupIndex

									sOutputXML.append(xmlGen.writeValueOf("UserIndex", rs.getString(2)));// nUserIndex

									sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.getString(3)));// nRoleIndex
								
									sOutputXML.append("</Role>\n");
		
								}
							
							sOutputXML.append("</DeletedRoles>\n");
							
							rs = (ResultSet)(cstmt).getObject(46);
							sOutputXML.append("<FailedRoles>\n");
							while(rs.next()){
								sOutputXML.append("<Role>\n");

								sOutputXML.append(xmlGen.writeValueOf("GroupIndex", rs.getString(1)));// nGroupIndex

								sOutputXML.append(xmlGen.writeValueOf("UserIndex", rs.getString(2)));// nUserIndex

								sOutputXML.append(xmlGen.writeValueOf("RoleIndex", rs.getString(3)));// nRoleIndex
								
								sOutputXML.append(xmlGen.writeValueOf("StatusCode", rs.getString(4)));// nstatus
								
								sOutputXML.append("</Role>\n");
								
							}
							
							sOutputXML.append("</FailedRoles>\n");
						}
					}
					else if(sOperationType.equalsIgnoreCase("12"))
					{
						// OperationType 12 lists cursor 45 as AddedUsers and cursor 46 as
						// FailedUsers, each row giving UserIndex and GroupIndex and failed rows a
						// StatusCode.
						if ( nStatus  >= 0)
						{
							rs = 	(ResultSet)(cstmt).getObject(45);
							
							if(rs != null){
								sOutputXML.append("<AddedUsers>\n");
								while (rs.next()) {
									sOutputXML.append("<User>\n");
	
										String sRsltTmp = rs.getString(1);
									sOutputXML.append( xmlGen.writeValueOf("UserIndex",	rs.wasNull() ? null : sRsltTmp.trim()));
									
										sRsltTmp = rs.getString(2);
									sOutputXML.append( xmlGen.writeValueOf("GroupIndex",	rs.wasNull() ? null : sRsltTmp.trim()));
	
									sOutputXML.append("</User>\n");
			
								}
						
							sOutputXML.append("</AddedUsers>\n");
							}
							
							rs = (ResultSet)(cstmt).getObject(46);
							
							if(rs != null){
								sOutputXML.append("<FailedUsers>\n");
								while(rs.next()){
									sOutputXML.append("<User>\n");
	
										String sRsltTmp = rs.getString(1);
									sOutputXML.append( xmlGen.writeValueOf("UserIndex",	rs.wasNull() ? null : sRsltTmp.trim()));
									
										sRsltTmp = rs.getString(2);
									sOutputXML.append( xmlGen.writeValueOf("GroupIndex",	rs.wasNull() ? null : sRsltTmp.trim()));
									
									sRsltTmp = rs.getString(3);
									sOutputXML.append( xmlGen.writeValueOf("StatusCode",	rs.wasNull() ? null : sRsltTmp.trim()));// nstatus
									
									sOutputXML.append("</User>\n");
								}
								sOutputXML.append("</FailedUsers>\n");
							}
							
						}
					}
				}
			// The closing tag is written on every path that gets here, including a negative status
			// and operation types with no reply branch, such as 3 or 6.
			sOutputXML.append(xmlGen.closeOutputFile("NGOProcessUserGroupRequest"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			nErrorCode = -1003;
			// All SQL failures share code -1003; an error code of 0 carries no vendor number, so
			// the SQLState is mapped to text through JTSSQLError, otherwise the driver's message
			// is used.
			if (e.getErrorCode() == 0) {
				sErrorMsg = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")" ;
			} else {
				sErrorMsg = e.getMessage();
			}
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// Any failed numeric parse ends here with code -1012 and no message.
			nErrorCode = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// A NullPointerException raised anywhere in the try block is reported as -1001 with
			// this fixed text.
			nErrorCode = -1001;
			sErrorMsg = "Invalid license information";
		} catch (Exception e) {
			// The two runtime catches above must stay before this one; Java rejects a subclass
			// catch placed after its superclass.
			DatabaseTransactionServer.errorlog.debug("", e);
			nErrorCode = -1000;
			sErrorMsg = e.toString();
		} catch (Error e) {
			// Errors such as OutOfMemoryError are also caught and reported as -1000 with their
			// text.
			DatabaseTransactionServer.errorlog.debug("", e);
			nErrorCode = -1000;
			sErrorMsg = e.toString();
		} finally {
			// Errors while closing are ignored so cleanup never replaces the outcome; psmt1 may
			// already be closed, and closing it again has no effect under JDBC.
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (cstmt != null) cstmt.close();
				if (psmt1 != null) psmt1.close();
			} catch (Exception e) {
			}
			// The exception is thrown from finally after cleanup, so the return below runs only
			// when no catch block ran.
			if (nErrorCode != 0)
				throw new JTSException(nErrorCode, sErrorMsg);
		}
		return sOutputXML.toString();
	} 

}
