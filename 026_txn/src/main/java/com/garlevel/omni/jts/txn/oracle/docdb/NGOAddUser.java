/*
 * Creates a user by calling the PRTAddUser stored procedure on the caller's connection and returns
 * the reply as an XML string. execute first reads licence, password-policy and maker-checker
 * settings from PDBCabinet, PDBLicense and PDBUserConfig. It then checks the licence, validates
 * and encodes the password, and binds the request's XML fields to the procedure's 28 parameters.
 * With maker-checker off it writes the new user, its group results and its folders from the
 * returned cursors; with it on it only stores the pending request XML against the returned action
 * id. Errors become a JTSException thrown from the finally block, so a caller gets either the
 * finished XML or an exception.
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
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.CheckPasswdStr;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

/**
 * Has no fields, so every value used by a call lives in locals of execute.
 */
public class NGOAddUser extends NGOServerInterface {

/**
 * Uses jtsCon as given and never commits or closes it, so transaction handling stays with the
 * caller.
 */
public String execute(Connection jtsCon,XMLParser xmlParser, XMLGenerator xmlGenerator)
										throws JTSException {
	StringBuffer outBuf = null;
	String TmpStr = null;
	String sStatus = null;
	String Errdesc = null;
	String encodedData = null;
	// These defaults, together with "N" for the two flags below, apply whenever the matching
	// config row is missing or its query fails.
	int pwdLen = 8;
	int pwdSpecialChar = 0;
	// Offset in outBuf just after UserAlive; the folder cursor later inserts folder tags at this
	// offset.
	int out2StrtPos = 0; 
	int jtsErrorCode	=	0;	
	CallableStatement callableStatement = null;
	Statement stmt = null;
	PreparedStatement pStmt = null;
	try{
		int folderType = 0;
		int licenseNo = 0;
		String encrStr = "";
		JTSEncryption th = new JTSEncryption();
		// One Statement runs all four settings queries; under JDBC each new executeQuery closes
		// the ResultSet from the one before.
		stmt= jtsCon.createStatement();
		
		// With no row, licenseNo stays 0 and encrStr stays "", and the licence check below decides
		// on those values.
		ResultSet rs= stmt.executeQuery("select License , Encr  from PDBCabinet");
		if (rs.next()) {
			licenseNo = rs.getInt(1);
			encrStr	= rs.getString(2);
			rs.close(); 
		}
		String pwdSenstv = "N";
		String isMakerCheckerEnabled = "N";
		
		try
		{
			// A null in either column makes trim throw; the catch below swallows it, so a flag not
			// yet assigned keeps its "N" default.
			rs = stmt.executeQuery("select PwdSensitivity, IsMakerCheckerEnabled from PDBLicense");

			if (rs.next())
			{
				pwdSenstv = (rs.getString(1)).trim();
				isMakerCheckerEnabled = (rs.getString(2)).trim();
				rs.close(); 
			}
		}
		catch (Exception e) {
			rs.close(); 
		}

		try
		{
			rs = stmt.executeQuery("SELECT Passwordlen FROM PDBUserConfig");
			
			if (rs.next()) 
			{
				pwdLen =  rs.getInt(1);
				rs.close(); 
			}
		}
		catch (Exception e) {
			rs.close(); 
		}	
	
		try
		{
			rs = stmt.executeQuery("SELECT MinSpecialCharCount FROM PDBUserConfig");
			
			if (rs.next()) 
			{
				pwdSpecialChar =  rs.getInt(1);
				rs.close(); 
			}
		}
		catch (Exception e) {
			rs.close(); 
		}
			
		// The finally block closes stmt again, which JDBC treats as having no effect on a closed
		// Statement.
		stmt.close();
		
		// Integer.parseInt throws NumberFormatException on "" or null as well as on non-digits,
		// and that is reported as code -1012.
		int userDBId= Integer.parseInt(xmlParser.getValueOf("UserDBId")) ;
		outBuf = new StringBuffer(500);
		outBuf.append(xmlGenerator.createOutputFile("NGOAddUser"));
		// A licence of -1 skips the encrypted check; 32767 is the largest short, and it later
		// becomes the default LimitCount bound as a short.
		if (licenseNo == -1) {
			licenseNo = 32767;
			folderType = 1;
		} else{
			// Only a result of 1 lets the user be added; a null Encr column makes trim throw a
			// NullPointerException, which is reported as -1001.
			folderType = th.CompareString(0, licenseNo, encrStr.trim());
		}
		// A failed licence check is still a normal reply: Status -50177 and its Error text go into
		// the XML and no exception is thrown.
		if (folderType != 1) {
			outBuf.append(xmlGenerator.writeValueOf("Status", "-50177"));
			outBuf.append(xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(-50177,jtsCon,userDBId)));
		} else {
			// 28 placeholders; positions 15 to 19 and 23 are registered as outputs below and all
			// others are inputs.
			callableStatement = jtsCon.prepareCall("{call PRTAddUser(?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			callableStatement.setInt(1, userDBId);
			callableStatement.setString(2,DatabaseTransactionServer.hostName);

			TmpStr = xmlParser.getValueOf("CreationDateTime");
			// Each optional field follows this pattern: an empty value is bound as SQL NULL of the
			// column's type instead of an empty string.
			if (TmpStr.equals("")) {
				callableStatement.setNull(3, Types.CHAR);
			} else {
				callableStatement.setString(3, TmpStr);
			}

			TmpStr = xmlParser.getValueOf("Name");
			String userName = TmpStr;
			if (TmpStr.equals("")) {
				callableStatement.setNull(4, Types.CHAR);
			} else {
				callableStatement.setString(4, TmpStr);
			}
			
			TmpStr = xmlParser.getValueOf("Password");
			// The strength check runs on the trimmed password before any parameter reaches the
			// database, so a weak password fails with no procedure call.
			CheckPasswdStr checkStr = new CheckPasswdStr(TmpStr.trim());
			jtsErrorCode  = checkStr.checkPasswordStrength(pwdLen, pwdSpecialChar);
			if(jtsErrorCode != 0)
				throw new JTSException (jtsErrorCode, JTSDBError.getMessage(jtsErrorCode,jtsCon,userDBId));

			String passwd = TmpStr;
			byte[] encodedBytes = null;

			// When sensitivity is off the password is upper-cased before encoding, so "abc" and
			// "ABC" produce the same bytes; the character set comes from server configuration.
			if(pwdSenstv.equalsIgnoreCase("Y")) 
				encodedBytes = JTSSecurity.encode((passwd.trim()).getBytes(ServerProperty.getReference().getCharacterSet()));
			else
				encodedBytes = JTSSecurity.encode((passwd.trim()).toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));

			// encodedData is only built in maker-checker mode, where it replaces the plain
			// password in the stored request XML.
			if(isMakerCheckerEnabled.equalsIgnoreCase("Y"))
			{
				if(!passwd.equals(""))
					encodedData = EncodeImage.encodeImageData(encodedBytes).toString();
			}			
			
			// TmpStr still holds the untrimmed password here, so only a truly empty value is bound
			// as NULL.
			if (TmpStr.equals("")) {
				callableStatement.setNull(5, Types.VARBINARY);
			} else {
				callableStatement.setBytes(5, encodedBytes);
			}
			TmpStr = xmlParser.getValueOf("PersonalName");
			String pName = TmpStr;
			if (TmpStr.equals("")) {
				callableStatement.setNull(6, Types.CHAR);
			} else {
				callableStatement.setString(6, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("FamilyName");
			String fName = TmpStr;
			if (TmpStr.equals("")) {
				callableStatement.setNull(7, Types.CHAR);
			} else {
				callableStatement.setString(7, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("Privileges");
			if (TmpStr.equals("")) {
				callableStatement.setNull(8, Types.CHAR);
			} else {
				callableStatement.setString(8, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("Account");
			if (TmpStr.equals("")) {
				callableStatement.setNull(9, Types.INTEGER);
			} else {
				callableStatement.setInt(9, Integer.parseInt(TmpStr));
			}
			TmpStr = xmlParser.getValueOf("Comment");
			if (TmpStr.equals("")) {
				callableStatement.setNull(10, Types.CHAR);
			} else {
				callableStatement.setString(10, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("ExpiryDateTime");
			if (TmpStr.equals("")) {
				callableStatement.setNull(11, Types.CHAR);
			} else {
				callableStatement.setString(11, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("CompanyFolderId");
			if (TmpStr.equals("")) {
				callableStatement.setNull(12, Types.INTEGER);
			} else {
				callableStatement.setInt(12, Integer.parseInt(TmpStr));
			}
			// Without LimitCount the licence count is sent; an explicit value outside the short
			// range makes parseShort throw, giving -1012.
			TmpStr = xmlParser.getValueOf("LimitCount");
			if (TmpStr.equals("")) {
				callableStatement.setShort(13, (short) licenseNo);
			} else {
				callableStatement.setShort(13, Short.parseShort(TmpStr));
			}
			// Each GroupRole becomes GroupIndex, Char255, RoleIndex, Char252; pairs (3,1) and
			// (5,2) give 3, Char255, 1, Char252, 5, Char255, 2, Char252 in one string.
			int num = xmlParser.getNoOfFields("GroupRole");
			if (num > 0) {
				StringBuffer tempbuf = new StringBuffer();
				String no = xmlParser.getFirstValueOf("GroupRole");
				XMLParser parser = new XMLParser(no);
				tempbuf.append(parser.getValueOf("GroupIndex"));
				tempbuf.append(JTSConstant.Char255);
				tempbuf.append(parser.getValueOf("RoleIndex"));
				tempbuf.append(JTSConstant.Char252);
				for (int i = 1; i < num; i++) {
					no = xmlParser.getNextValueOf("GroupRole");
					parser = new XMLParser(no);
					tempbuf.append(parser.getValueOf("GroupIndex"));
					tempbuf.append(JTSConstant.Char255);
					tempbuf.append(parser.getValueOf("RoleIndex"));
					tempbuf.append(JTSConstant.Char252);
				}
				callableStatement.setString(14, tempbuf.toString());
			} else {
				callableStatement.setNull(14, Types.CHAR);
			}
			// 15 returns the status code and 16 the image volume index; 17 to 19 and 23 return
			// cursors read after execute.
			callableStatement.registerOutParameter(15, Types.INTEGER);
			callableStatement.registerOutParameter(16, Types.INTEGER);
			callableStatement.registerOutParameter(17, OracleTypes.CURSOR);
			callableStatement.registerOutParameter(18, OracleTypes.CURSOR);
			callableStatement.registerOutParameter(19, OracleTypes.CURSOR);
			TmpStr = xmlParser.getValueOf("MailId");
			if (TmpStr.equals("")) {
				callableStatement.setNull(20, Types.CHAR);
			} else {
				callableStatement.setString(20, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("Fax");
			if (TmpStr.equals("")) {
				callableStatement.setNull(21, Types.CHAR);
			} else {
				callableStatement.setString(21, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("NoteColor");
			if (TmpStr.equals("")) {
				callableStatement.setNull(22, Types.INTEGER);
			} else {
				callableStatement.setInt(22, Integer.parseInt(TmpStr));
			}
			callableStatement.registerOutParameter(23, OracleTypes.CURSOR);
			TmpStr = xmlParser.getValueOf("SuperiorIndex");
			if (TmpStr.equals("")) {
				callableStatement.setNull(24, Types.SMALLINT);
			} else {
				callableStatement.setShort(24, Short.parseShort(TmpStr));
			}
			TmpStr = xmlParser.getValueOf("SuperiorFlag");
			if (TmpStr.equals("")) {
				callableStatement.setNull(25, Types.CHAR);
			} else {
				callableStatement.setString(25, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("ParentGroupIndex");
			if (TmpStr.equals("")) {
				callableStatement.setNull(26, Types.SMALLINT);
			} else {
				callableStatement.setShort(26, Short.parseShort(TmpStr));
			}
			TmpStr = xmlParser.getValueOf("PasswordExpiryTime");
			if (TmpStr.equals("")) {
				callableStatement.setNull(27, Types.CHAR);
			} else {
				callableStatement.setString(27, TmpStr);
			}
			TmpStr = xmlParser.getValueOf("PasswordNeverExpire");
			if (TmpStr.equals("")) {
				callableStatement.setNull(28, Types.CHAR);
			} else {
				callableStatement.setString(28, TmpStr);
			}
			// Runs after binding but before execute, so nothing is written; an empty password also
			// matches any name field that is empty.
			if(passwd.equalsIgnoreCase(userName) || passwd.equalsIgnoreCase(pName) || passwd.equalsIgnoreCase(fName)){
				jtsErrorCode = -50214;
				throw new JTSException (jtsErrorCode, JTSDBError.getMessage(jtsErrorCode,jtsCon,userDBId));
			}
			// The timeout is looked up per cabinet using the request's CabinetName.
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callableStatement.execute();
			// Output 15 is the procedure's status; it is echoed as Status whatever its sign.
			int code = callableStatement.getInt(15);
			sStatus = String.valueOf(code); 
			outBuf.append(xmlGenerator.writeValueOf("Status", sStatus));

			if (code < 0) {
				outBuf.append(xmlGenerator.writeValueOf("Error",JTSDBError.getMessage(code,jtsCon,userDBId)));
			} else if (code >= 0) {
				// Only in this branch does the procedure's result describe a created user; in
				// maker-checker mode it returns an action id instead.
				if (isMakerCheckerEnabled.equalsIgnoreCase("N")) {
					outBuf.append(xmlGenerator.writeValueOf("ImageVolumeIndex",String.valueOf(callableStatement.getInt(16))));
					// Columns 8, 13 to 15 and 19 of the user cursor are not written to the reply.
					ResultSet rSet = (ResultSet) callableStatement.getObject(17);
					if (rSet.next()) {
						outBuf.append("<User>\n");
						outBuf.append(xmlGenerator.writeValueOf("UserIndex", rSet.getString(1)));
						TmpStr = rSet.getString(2);
						outBuf.append(xmlGenerator.writeValueOf("Name", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(3);
						outBuf.append(xmlGenerator.writeValueOf("PersonalName", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(4);
						outBuf.append(xmlGenerator.writeValueOf("FamilyName", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(5);
						outBuf.append(xmlGenerator.writeValueOf("CreationDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(6);
						outBuf.append(xmlGenerator.writeValueOf("ExpiryDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(7);
						outBuf.append(xmlGenerator.writeValueOf("Privileges", (rSet.wasNull()) ? null : TmpStr.trim()));
						outBuf.append(xmlGenerator.writeValueOf("Account", rSet.getString(9)));
						TmpStr = rSet.getString(10);
						outBuf.append(xmlGenerator.writeValueOf("Comment", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(11);
						outBuf.append(xmlGenerator.writeValueOf("DeletedDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(12);
						outBuf.append(xmlGenerator.writeValueOf("UserAlive", (rSet.wasNull()) ? null : TmpStr.trim()));
						// Recorded before MailId, so the folder tags inserted later sit between
						// UserAlive and MailId.
						out2StrtPos = outBuf.length();
						TmpStr = rSet.getString(16);
						outBuf.append(xmlGenerator.writeValueOf("MailId", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(17);
						outBuf.append(xmlGenerator.writeValueOf("Fax", (rSet.wasNull()) ? null : TmpStr.trim()));
						outBuf.append(xmlGenerator.writeValueOf("NoteColor", rSet.getString(18)));
						TmpStr = rSet.getString(20);
						outBuf.append(xmlGenerator.writeValueOf("ParentGroupIndex", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(21);
						// Column positions shift with SuperiorFlag: "G" adds GroupRoleIndex at 23
						// and moves the password fields to 24 to 26; any other flag, or null,
						// reads them from 23 to 25.
						if (!rSet.wasNull()) {
							outBuf.append(xmlGenerator.writeValueOf("SuperiorFlag", "" + TmpStr));
							if (TmpStr.trim().equalsIgnoreCase("G")) {
								TmpStr = rSet.getString(22);
								outBuf.append(xmlGenerator.writeValueOf("SuperiorIndex",(rSet.wasNull()) ? null : TmpStr.trim()));
								TmpStr = rSet.getString(23);
								outBuf.append(xmlGenerator.writeValueOf("GroupRoleIndex",(rSet.wasNull()) ? null : TmpStr.trim()));

								outBuf.append(xmlGenerator.writeValueOf("PasswordNeverExpire", rSet.getString(24)));
								outBuf.append(xmlGenerator.writeValueOf("PasswordExpiryTime", rSet.getString(25)));
								outBuf.append(xmlGenerator.writeValueOf("UserLocked", rSet.getString(26)));
							} else {
								TmpStr = rSet.getString(22);
								outBuf.append(xmlGenerator.writeValueOf("SuperiorIndex",(rSet.wasNull()) ? null : TmpStr.trim()));
								outBuf.append(xmlGenerator.writeValueOf("PasswordNeverExpire", rSet.getString(23)));
								outBuf.append(xmlGenerator.writeValueOf("PasswordExpiryTime", rSet.getString(24)));
								outBuf.append(xmlGenerator.writeValueOf("UserLocked", rSet.getString(25)));
							}
						} else {
							outBuf.append(xmlGenerator.writeValueOf("PasswordNeverExpire", rSet.getString(23)));
							outBuf.append(xmlGenerator.writeValueOf("PasswordExpiryTime", rSet.getString(24)));
							outBuf.append(xmlGenerator.writeValueOf("UserLocked", rSet.getString(25)));
						}
						outBuf.append("</User>\n");
					}
					rSet.close();
					// Group cursors are read only when the request carried GroupRole entries;
					// added pairs are written flat, with no wrapper element for each pair.
					if (num > 0) {
						rSet = (ResultSet) callableStatement.getObject(18);
						outBuf.append("<AddedGroups>\n");
						while (rSet.next()) {
							outBuf.append(xmlGenerator.writeValueOf("GroupIndex", rSet.getString(1)));
							outBuf.append(xmlGenerator.writeValueOf("RoleIndex",rSet.getString(2)));
						}
						rSet.close();
						outBuf.append("</AddedGroups>\n");
						// Cursor 19 is read only for a positive status, with a status code for
						// each group and role pair listed under FailedGroups.
						if (code > 0) {
							rSet = (ResultSet) callableStatement.getObject(19);
							outBuf.append("<FailedGroups>\n");
							while (rSet.next()) {
								outBuf.append("<FailedGroup>\n");
								outBuf.append(xmlGenerator.writeValueOf("GroupIndex", rSet.getString(1)));
								outBuf.append(xmlGenerator.writeValueOf("RoleIndex",rSet.getString(2)));
								outBuf.append(xmlGenerator.writeValueOf("StatusCode", rSet.getString(3)));
								outBuf.append("</FailedGroup>\n");
							}
							rSet.close();
							outBuf.append("</FailedGroups>\n");
						}
					}
					// folderType is 1 here, because only that value reaches the procedure call,
					// and it now counts folder rows.
					rSet = (ResultSet) callableStatement.getObject(23);
					outBuf.append("<Folders>\n");
					while (rSet.next()) {
						outBuf.append("<Folder>\n");
						TmpStr = rSet.getString(1);
						// the first folders returned are also listed inside the User block
						switch (folderType) {
							case 1 :
								// Every insert goes to the same offset, so each new tag lands
								// before the previous one; four rows leave UserAttachment,
								// UserTrash, UserSentItem, UserInbox in that order before MailId.
								outBuf.insert(out2StrtPos,xmlGenerator.writeValueOf("UserInbox",TmpStr));
								break;
							case 2 :
								outBuf.insert(out2StrtPos,xmlGenerator.writeValueOf("UserSentItem",TmpStr));
								break;
							case 3 :
								outBuf.insert(out2StrtPos, xmlGenerator.writeValueOf("UserTrash", TmpStr));
								break;
							case 4 :
								outBuf.insert(out2StrtPos,xmlGenerator.writeValueOf("UserAttachment",TmpStr));
						}
						// Rows after the fourth match no case and are only listed under Folders;
						// after four rows the counter is 5, and its last value is written as
						// FolderCount.
						folderType++;
						outBuf.append(xmlGenerator.writeValueOf("FolderIndex",TmpStr));
						outBuf.append(xmlGenerator.writeValueOf("ParentFolderIndex",rSet.getString(2)));
						TmpStr = rSet.getString(3);
						outBuf.append(xmlGenerator.writeValueOf("FolderName", (rSet.wasNull()) ? null : TmpStr.trim()));
						outBuf.append(xmlGenerator.writeValueOf("OwnerIndex", rSet.getString(4)));
						TmpStr = rSet.getString(5);
						outBuf.append(xmlGenerator.writeValueOf("CreationDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(6);
						outBuf.append(xmlGenerator.writeValueOf("RevisedDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(7);
						outBuf.append(xmlGenerator.writeValueOf("AccessDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(8);
						outBuf.append(xmlGenerator.writeValueOf("DataDefIndex", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(9);
						outBuf.append(xmlGenerator.writeValueOf("AccessType", (rSet.wasNull()) ? null : TmpStr.trim()));
						outBuf.append(xmlGenerator.writeValueOf("ImageVolumeIndex", rSet.getString(10)));
						TmpStr = rSet.getString(11);
						outBuf.append(xmlGenerator.writeValueOf("FolderType", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(12);
						outBuf.append(xmlGenerator.writeValueOf("FolderLock", (rSet.wasNull()) ? null : TmpStr.trim()));
						// Folder columns 13, 19 and 23 are not copied to the reply.
						TmpStr = rSet.getString(14);
						outBuf.append(xmlGenerator.writeValueOf("Location", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(15);
						outBuf.append(xmlGenerator.writeValueOf("DeletedDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(16);
						outBuf.append(xmlGenerator.writeValueOf("VersionFlag", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(17);
						outBuf.append(xmlGenerator.writeValueOf("ExpiryDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(18);
						outBuf.append(xmlGenerator.writeValueOf("Comment", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(20);
						outBuf.append(xmlGenerator.writeValueOf("ACL", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(21);
						outBuf.append(xmlGenerator.writeValueOf("FinalizedFlag", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(22);
						outBuf.append(xmlGenerator.writeValueOf("FinalizedDateTime", (rSet.wasNull()) ? null : TmpStr.trim()));
						TmpStr = rSet.getString(24);
						outBuf.append(xmlGenerator.writeValueOf("ACLMoreFlag", (rSet.wasNull()) ? null : TmpStr.trim()));
						outBuf.append("</Folder>\n");
					}
					rSet.close();
					outBuf.append("</Folders>\n");
					outBuf.append(xmlGenerator.writeValueOf("FolderCount",String.valueOf(folderType)));
				}
				else
				{
					// Cursor 17 carries the action id in maker-checker mode; if it is null or
					// empty, actionId stays -1 and the update below targets ActionId -1.
					ResultSet rSet = (ResultSet)callableStatement.getObject(17);
					int actionId = -1;
					if(rSet != null){
						if(rSet.next())					
						{
							actionId = rSet.getInt(1);
							outBuf.append(xmlGenerator.writeValueOf("ActionId", String.valueOf(actionId)));
							rSet.close();
						}
					}

					// The request as parsed is stored so the operation can be replayed once
					// approved.
					String out = xmlParser.toString();
					TmpStr = "<Password>";
					if(!passwd.equals(""))
					{
						// Cuts out the text between Password and /Password and puts encodedData in
						// its place, so the stored XML never holds the plain password; the
						// substring also drops the first character.
						out  = out.substring(1, out.indexOf("<Password>") + TmpStr.length())+encodedData+out.substring(out.indexOf("</Password>"));
					}
					
					pStmt = jtsCon.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
					// Only the text from the first "<NGO" onward is stored.
					pStmt.setString(1, out.substring(out.indexOf("<NGO")));
					pStmt.setInt(2, actionId);
					pStmt.executeUpdate();
					pStmt.close();
				}
			}
		}
		// Reached only when no exception was thrown; on failure the finally block throws instead
		// of returning this buffer.
		outBuf.append(xmlGenerator.closeOutputFile("NGOAddUser"));
	} catch (JTSException e) {
		// Errors raised above, such as weak passwords or a password that matches a name, keep
		// their own code and message.
		jtsErrorCode = e.getErrorCode();
		Errdesc=e.getMessage();
	} catch (SQLException e) {		
		// When the driver gives no vendor code, the message is built from the SQL state through
		// JTSSQLError.
		DatabaseTransactionServer.errorlog.debug("", e);
		jtsErrorCode = -1003;
		if(e.getErrorCode() == 0)
			Errdesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
		else
			Errdesc = e.getMessage();		
	}catch (NumberFormatException e) {
		// Any non-numeric numeric field ends up here; Errdesc stays null, so the thrown exception
		// carries no description.
		jtsErrorCode = -1012;
	} catch(NullPointerException ndpe) {
		// Any null dereference in the method, not only a licence fault, is reported with this
		// licence message.
		DatabaseTransactionServer.errorlog.debug("", ndpe);
		jtsErrorCode = -1001;
		Errdesc = new String("Invalid License Information"); 
	} catch(Exception e) {
		jtsErrorCode = -1000;
		Errdesc=e.toString();
	}catch(Error e) {		
		jtsErrorCode =	-1000;
		Errdesc=e.toString();
	}finally {
		// Close failures are swallowed so they cannot replace the error recorded above.
		try {
			if (stmt != null)
				stmt.close();
			if (pStmt != null)
				pStmt.close();
			if (callableStatement != null)
				callableStatement.close();
			callableStatement = null;
		} catch (Exception e) {
		}
		// Throwing here after cleanup means any nonzero code reaches the caller as a JTSException.
		if (jtsErrorCode != 0) 
			throw new JTSException (jtsErrorCode,Errdesc);   
	}
	
	// Reached only when jtsErrorCode is 0, so outBuf has been built and closed.
	return(outBuf.toString());
}
}
