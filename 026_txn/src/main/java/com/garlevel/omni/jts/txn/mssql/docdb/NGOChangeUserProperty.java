/*
 * Changes a user's properties through the PRTChangeUserProperty stored procedure and returns an
 * XML reply built from the result sets it sends back. execute first asks PRTCheckUser for the
 * index of the calling user. It then binds 24 procedure parameters from the request XML, using SQL
 * NULL for each empty value. Before a new password is bound, license and user-config settings
 * drive a name check, a strength check and the case handling of the encoded bytes. After the call,
 * the reply holds a status and then either an error, a maker-checker action id (with the saved
 * operation XML rewritten), or the updated user's fields. Any nonzero code ends in a thrown
 * JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.CheckPasswdStr;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds a single execute method and no fields, so all state lives in the locals of one call.
 */
public class NGOChangeUserProperty extends NGOServerInterface  {

	/**
	 * Returns the reply XML as a string when no error code is set; otherwise the finally block
	 * throws a JTSException with that code. The connection is used but never closed here; only the
	 * statements and result sets created in this method are closed.
	 */
	public String execute(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException{	

		/*statements*/
		CallableStatement objAddCallable = null;
		Statement stmt = null;
		ResultSet objRS = null;
		StringBuffer sOutput = null;
		
		//Password strength
		int iPassStr = 0;
		// Defaults kept when the PDBUserConfig lookups fail or return no row: a minimum length of
		// 8 and no required special characters.
		int iPasswdLen = 8;
		int iSpecialCharCount = 0;
		
		/* Status and error message */
		int iMainCode = 0;
		String sMessage = null;
		String sParentGroupIndex="";
		Integer UserDbIdInt=null;
		int userDbId=0;
		// Filled from PRTCheckUser's third output and compared with the target UserIndex to choose
		// between the maker-checker action and the user record.
		int iCurUserIndex=0;

		//variables for Maker Checker
		PreparedStatement pstmt = null;
		int iActionIdInt=0;
		String sPassword="";
		String sTmpUserIndex = "";
		
		// Raw OldPassword value, kept for the maker-checker rewrite after strTemp has been reused.
		String sPassword_1="";
		
		// Anything but Y makes both passwords upper-cased before encoding.
		String sPwdSensitivity="N";
		
		String sEncPassword=null;//Encoded password
		String sEncOldPassword="";//Encoded old password
		String strTemp="", sUserName=null, temp="";
		
		/*Variables for Password Expiry*/
		String sPassExpiry = "";
		
		try{
			
			// PRTCheckUser takes the database id and host name and returns three integers; only
			// the third, the calling user's index, is read.
			objAddCallable = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");

			/*Append the UserDbId*/
			UserDbIdInt=Integer.valueOf(sXMLParser.getValueOf("UserDBId"));
			userDbId = UserDbIdInt.intValue();
			// UserDBId was parsed just above; a non-numeric value throws NumberFormatException,
			// which is reported as code -1012.
			objAddCallable.setInt(1,userDbId);
			objAddCallable.setString(2, DatabaseTransactionServer.hostName);
			
			
			objAddCallable.registerOutParameter(3,java.sql.Types.INTEGER);
			objAddCallable.registerOutParameter(4,java.sql.Types.INTEGER);
			objAddCallable.registerOutParameter(5,java.sql.Types.INTEGER);

			objAddCallable.execute();

			iCurUserIndex = objAddCallable.getInt(3);
			// The check statement is closed before the variable is reused, so the finally block
			// only has to close the change statement.
			objAddCallable.close();
			// The 24 placeholders are bound in request order below, and every field goes in as SQL
			// NULL when its request value is empty.
			objAddCallable = con.prepareCall("exec PRTChangeUserProperty ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			objAddCallable.setInt(1, userDbId);
			objAddCallable.setString(2, DatabaseTransactionServer.hostName);

			strTemp = sXMLParser.getValueOf("CreationDateTime");
			if  (strTemp.equals(""))
				objAddCallable.setNull(3, java.sql.Types.CHAR);
			else
				objAddCallable.setString(3, strTemp);

			strTemp = sXMLParser.getValueOf("UserIndex");
			// The raw UserIndex string is kept for the name lookup and the maker-checker
			// comparison; Short.parseShort accepts only -32768 to 32767, so a larger value fails
			// with -1012.
			sTmpUserIndex = strTemp;
			if (strTemp.equals(""))
				objAddCallable.setNull(4,java.sql.Types.SMALLINT);
			else
				objAddCallable.setShort(4,Short.parseShort(strTemp));

			strTemp = sXMLParser.getValueOf("Name") ;
			String sName = strTemp;
			if (strTemp.equals(""))
				objAddCallable.setNull(5,java.sql.Types.CHAR);
			else
				objAddCallable.setString(5,strTemp);

			// Parameter 6 is bound only after the password is validated and encoded, so strTemp
			// must keep this value until then; that is why the next two fields use their own
			// variables.
			strTemp = sXMLParser.getValueOf("Password"); 
			sPassword = strTemp;
			
			String sPersonalName = sXMLParser.getValueOf("PersonalName");
			if  (sPersonalName.equals(""))
				objAddCallable.setNull(7, java.sql.Types.CHAR);
			else
				objAddCallable.setString(7, sPersonalName);
				
			String sFamilyName = sXMLParser.getValueOf("FamilyName");
			if  (sFamilyName.equals(""))
				objAddCallable.setNull(8, java.sql.Types.CHAR);
			else
				objAddCallable.setString(8, sFamilyName);	
			
			// One statement serves the four settings lookups below, and each lookup swallows its
			// own failure so that the default stays in place.
			stmt = con.createStatement();
			
			//Password case sensitivity flag; failures are ignored
			try
			{
				objRS = stmt.executeQuery("select PwdSensitivity from PDBLicense");
				if(objRS.next()) {
					// A NULL column makes trim throw inside the try, so the default N is kept.
					sPwdSensitivity = objRS.getString(1).trim();
					objRS.close();
				}
			}
			catch(Exception e)
			{
				
			}
			
			//Define password strength
			try {
				objRS = stmt.executeQuery("SELECT Passwordlen FROM PDBUserConfig");
				if(objRS.next()) {
					iPasswdLen = objRS.getInt(1);
					objRS.close();
				}
			}
			catch(Exception e)
			{
				//Do nothing
			}
			
			try
			{
				objRS = stmt.executeQuery("SELECT MinSpecialCharCount FROM PDBUserConfig");
				if(objRS.next()) {
					iSpecialCharCount = objRS.getInt(1);
					objRS.close();
				}
			}
			catch(Exception e)
			{
				//Nothing to do if Exception is caught
			}
			
			String sIsMakerCheckerEnabled="N";
			try
			{
				objRS = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if(objRS.next()) {
					sIsMakerCheckerEnabled = objRS.getString(1).trim();
					objRS.close();
				}
			}
			catch(Exception e)
			{
				//Nothing to do if Exception is caught
			}
			
			stmt.close();
			
			byte [] bNewPass = null;
			// Validation and encoding run only for a non-empty new password. Under the
			// case-insensitive rule, Abc12 and ABC12 encode to the same bytes because the text is
			// upper-cased first.
			if (!strTemp.equals(""))
			{
				stmt = con.createStatement(); 
				sUserName = null;
				String sDBPersonalName = null;
				String sDBFamilyName = null;

				// If no row matches, the three names stay null, and equalsIgnoreCase with null is
				// false, so only the request names below can reject the password.
				objRS = stmt.executeQuery("Select UserName, PersonalName, FamilyName from PDBUser where UserIndex = " + sTmpUserIndex);
				
				if(objRS.next())
				{
					sUserName = objRS.getString(1);
					if(sUserName!=null)
						sUserName=sUserName.trim();
					
					sDBPersonalName = objRS.getString(2);
					if(sDBPersonalName!=null)
						sDBPersonalName=sDBPersonalName.trim();
					
					sDBFamilyName = objRS.getString(3);
					if(sDBFamilyName!=null)
						sDBFamilyName=sDBFamilyName.trim();
					
					objRS.close();
					stmt.close();		
				}
				
				//Password must not equal the stored user name or names
				if (strTemp.equalsIgnoreCase(sUserName)||(strTemp.equalsIgnoreCase(sDBPersonalName))||(strTemp.equalsIgnoreCase(sDBFamilyName)))
				{
					throw new JTSException( -50214, JTSDBError.getMessage(-50214, con, userDbId));
					
				}
				
				//Also check the password against the names given in the request
				if (strTemp.equalsIgnoreCase(sName)||(strTemp.equalsIgnoreCase(sPersonalName))||(strTemp.equalsIgnoreCase(sFamilyName)))
				{
					throw new JTSException( -50214, JTSDBError.getMessage(-50214, con, userDbId));
				}
		
				//Password strength check
				iPassStr = new CheckPasswdStr(strTemp.trim()).checkPasswordStrength(iPasswdLen, iSpecialCharCount);
				
				if (iPassStr != 0) {
					throw new JTSException( iPassStr, JTSDBError.getMessage(iPassStr, con, userDbId));
				}
				
				//Password encoded into bNewPass based on PDBLicense table's flag
				if (sPwdSensitivity.equalsIgnoreCase("Y"))
					bNewPass = JTSSecurity.encode(strTemp.trim().getBytes(ServerProperty.getReference().getCharacterSet())); // Case Sensitive password
				else
					bNewPass = JTSSecurity.encode((strTemp.trim().toUpperCase()).getBytes(ServerProperty.getReference().getCharacterSet())); // Case Insensitive password
			}

			// strTemp still holds the Password value here, so the same emptiness test chooses
			// between NULL and the encoded bytes.
			if (strTemp.equals(""))
				objAddCallable.setNull(6,java.sql.Types.VARBINARY);
			else
				objAddCallable.setBytes(6,bNewPass);

			//Encoded password
			if (sIsMakerCheckerEnabled.equalsIgnoreCase("Y") && (!strTemp.equals("")))
			{
				// With maker-checker on, the encoded bytes are also kept as text so they can
				// replace the plain password in the saved operation XML.
				sEncPassword = EncodeImage.encodeImageData(bNewPass).toString();
			}
			
			
			/*Append the ExpiryDateTime if provided*/
			strTemp = sXMLParser.getValueOf("ExpiryDateTime");
			
			if (strTemp.equals(""))
				objAddCallable.setNull(9, java.sql.Types.CHAR);
			else
				objAddCallable.setString(9, strTemp);
			
			/*Append the Privileges if provided*/
			strTemp = sXMLParser.getValueOf("Privileges");
			if (strTemp.equals(""))
				objAddCallable.setNull(10, java.sql.Types.CHAR);
			else
				objAddCallable.setString(10, strTemp);

			/*Append the Account if provided*/
			strTemp = sXMLParser.getValueOf("Account");
			if (strTemp.equals(""))
				objAddCallable.setNull(11, java.sql.Types.INTEGER);
			else
				objAddCallable.setInt(11, Integer.parseInt(strTemp));

			/*Append the UserAlive if provided*/
			strTemp = sXMLParser.getValueOf("UserAlive");
			if (strTemp.equals(""))
				objAddCallable.setNull(12, java.sql.Types.CHAR);
			else
				objAddCallable.setString(12, strTemp.trim());

			/*Append the Comment if provided*/
			strTemp = sXMLParser.getValueOf("Comment");
			if (strTemp.equals(""))
				objAddCallable.setNull(13, java.sql.Types.CHAR);
			else
				objAddCallable.setString(13, strTemp);

			/*Append the MailId if provided*/
			strTemp = sXMLParser.getValueOf("MailId");
			if (strTemp .equals(""))
				objAddCallable.setNull(14, java.sql.Types.CHAR);
			else
				objAddCallable.setString(14, strTemp);

			/*Append the Fax if provided*/
			strTemp = sXMLParser.getValueOf("Fax");
			if (strTemp.equals(""))
				objAddCallable.setNull(15, java.sql.Types.CHAR);
			else
				objAddCallable.setString(15, strTemp);

			/*Append the NoteColor if provided*/
			strTemp = sXMLParser.getValueOf("NoteColor");
			if (strTemp.equals(""))
				objAddCallable.setNull(16, java.sql.Types.INTEGER);
			else
				objAddCallable.setInt(16, Integer.parseInt(strTemp));
			
			byte [] bOldPass = null;
			
			//Old Password
			strTemp = sXMLParser.getValueOf("OldPassword");
			// Unlike the new password, the old one is not validated; it is only encoded using the
			// same case rule.
			sPassword_1 = strTemp;

		
			//Old password encoded based on PDBLicense table's flag; char 22 means it is ignored
			if(!strTemp.equals(String.valueOf((char)22))){
				if (sPwdSensitivity.equalsIgnoreCase("Y"))    
					bOldPass = JTSSecurity.encode(strTemp.trim().getBytes(ServerProperty.getReference().getCharacterSet())); // Case Sensitive password
				else
					bOldPass = JTSSecurity.encode((strTemp.trim().toUpperCase()).getBytes(ServerProperty.getReference().getCharacterSet())); // Case Insensitive password
			}
			
			//Maker Checker changes
			if (sIsMakerCheckerEnabled.equalsIgnoreCase("Y") && (!strTemp.equals(String.valueOf((char)22))))
			{
				sEncOldPassword = EncodeImage.encodeImageData(bOldPass).toString();
			}
			
			// An empty OldPassword is still encoded above but is sent as NULL; for the char 22
			// value bOldPass stays null, and that null is what setBytes receives.
			if (strTemp.equals(""))
				objAddCallable.setNull(17, java.sql.Types.VARBINARY);
			else
				objAddCallable.setBytes(17, bOldPass);

			/*Append the SuperiorIndex if provided*/
			strTemp = sXMLParser.getValueOf("SuperiorIndex");
			// SuperiorIndex, ParentGroupIndex, Account and NoteColor must parse as int when
			// present, otherwise the request fails with -1012.
			if (strTemp.equals(""))
				objAddCallable.setNull(18, java.sql.Types.INTEGER);
			else
				objAddCallable.setInt(18, Integer.parseInt(strTemp));

			/*Append the SuperiorFlag if provided*/
			strTemp = sXMLParser.getValueOf("SuperiorFlag");
			if (strTemp.equals(""))
				objAddCallable.setNull(19, java.sql.Types.CHAR);
			else
				objAddCallable.setString(19, strTemp);
		
			/*Append the ParentGroupIndex if provided*/
			sParentGroupIndex = sXMLParser.getValueOf("ParentGroupIndex");		
			
			if (sParentGroupIndex.equals(""))
				objAddCallable.setNull(20, java.sql.Types.INTEGER);
			else
				objAddCallable.setInt(20, Integer.parseInt(sParentGroupIndex));
		
			/*Append the DeletePrevMembership if provided*/
			strTemp = sXMLParser.getValueOf("DeletePrevMembership");	
			if (strTemp.equals(""))
				objAddCallable.setNull(21, java.sql.Types.CHAR);
			else
				objAddCallable.setString(21, strTemp.trim());
		
			/*Append the UserLock if provided*/
			strTemp = sXMLParser.getValueOf("UserLock");	
			if (strTemp.equals(""))
				objAddCallable.setNull(22, java.sql.Types.CHAR);
			else
				objAddCallable.setString(22, strTemp);
		
			/*
			Append the PasswordNeverExpire if provided
			*/
			strTemp = sXMLParser.getValueOf("PasswordNeverExpire");	
			if (strTemp.equals(""))
				objAddCallable.setNull(23, java.sql.Types.CHAR);
			else
				objAddCallable.setString(23, strTemp);
		
			/* 
			Append PasswordExpiryTime If Provided
			*/
			sPassExpiry = sXMLParser.getValueOf("PasswordExpiryTime");
			if (sPassExpiry.equals(""))
				objAddCallable.setNull(24, java.sql.Types.CHAR);
			else
				objAddCallable.setString(24, sPassExpiry);
		
			// The timeout comes from server properties keyed by the request's CabinetName, and it
			// is set before execute so that it covers the call.
			objAddCallable.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			objAddCallable.execute();

			sOutput = new StringBuffer(500);
			sOutput.append(sXMLGenerator.createOutputFile("NGOChangeUserProperty"));

			// The first result set, if any, carries the status in column 1; with no result set,
			// iMainCode stays 0 and the reply is only the opening and closing wrapper.
			objRS = objAddCallable.getResultSet();		

			//	to display the result if any
			if (objRS != null){
				if (objRS.next()){
					iMainCode = objRS.getInt(1);
					sOutput.append(sXMLGenerator.writeValueOf("Status", String.valueOf(iMainCode)));
				}

				// A negative status is left in iMainCode, so besides the Error element written
				// here, the finally block throws a JTSException with that code and the built reply
				// is not returned.
				if (iMainCode < 0){
					sMessage = JTSDBError.getMessage(iMainCode, con, userDbId);
					sOutput.append(sXMLGenerator.writeValueOf("Error", 
					sMessage));
				}
				else{
					// A second result set is read only for a non-negative status; its row is
					// either the maker-checker action id or the updated user record.
					if (objAddCallable.getMoreResults()){
							
						objRS = objAddCallable.getResultSet();
						
						if (objRS.next())	{
							// The action path is taken when maker-checker is anything but N and
							// UserIndex, as text, differs from the caller's index; a user changing
							// their own properties gets the user record.
							if(!sIsMakerCheckerEnabled.equalsIgnoreCase("N") && !sTmpUserIndex.equalsIgnoreCase(String.valueOf(iCurUserIndex)))
							{									
								iActionIdInt = objRS.getInt(1);
								sOutput.append(sXMLGenerator.writeValueOf("ActionId",String.valueOf(iActionIdInt)));
								
								// The request XML is turned into a string, and its plain password
								// values are replaced with their encoded text before it is saved.
								String sForEncPassword = sXMLParser.toString();
								String sTagName="<Password>";
							
								if (!sPassword.equals(""))
								{
									// For text ending in <Password>abc</Password>, this joins the
									// part from index 1 through <Password>, then sEncPassword,
									// then everything from </Password> on, giving
									// <Password>ENC</Password>.
									sForEncPassword = new StringBuffer().append(sForEncPassword.substring(1, sForEncPassword.indexOf("<Password>") + sTagName.length())).append(sEncPassword).append(sForEncPassword.substring(sForEncPassword.indexOf("</Password>"))).toString();
								}
								
								sTagName="<OldPassword>";
								// The old value is replaced only when it was neither the char 22
								// value nor empty.
								if (!sPassword_1.equals(String.valueOf((char)22)) && !sPassword_1.equals(""))
								{
									sForEncPassword = new StringBuffer().append(sForEncPassword.substring(1, sForEncPassword.indexOf("<OldPassword>") + sTagName.length())).append(sEncOldPassword).append(sForEncPassword.substring(sForEncPassword.indexOf("</OldPassword>"))).toString();
								}
							
								try 
								{
									pstmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
									// Everything before the first <NGO is cut off, so the saved
									// XML starts at that tag.
									pstmt.setString(1, sForEncPassword.substring(sForEncPassword.indexOf("<NGO")));	
									pstmt.setInt(2,iActionIdInt);
									pstmt.executeUpdate();
									pstmt.close();
								}
								catch(Exception e)
								{
									// Rethrown so that SQL failures in the update still reach the
									// outer handlers and map to -1003.
									throw e;
								}			
								
							}
							else
							{
						
							sOutput.append("<User>\n");

							// Columns are read by position, and column 8 is skipped. Reading
							// wasNull after each getString passes NULL on as null instead of
							// calling trim on it.
							sOutput.append(sXMLGenerator.writeValueOf("UserIndex", objRS.getString(1)));
							temp = objRS.getString(2);
							sOutput.append(sXMLGenerator.writeValueOf("Name", objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(3);
							sOutput.append(sXMLGenerator.writeValueOf("PersonalName", objRS.wasNull()?null:temp.trim()));	
							temp = objRS.getString(4);
							sOutput.append(sXMLGenerator.writeValueOf("FamilyName", objRS.wasNull()?null:temp.trim()));
							
							temp = objRS.getString(5);
							sOutput.append(sXMLGenerator.writeValueOf("CreationDateTime",objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(6);
							sOutput.append(sXMLGenerator.writeValueOf("ExpiryDateTime", objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(7);
							sOutput.append(sXMLGenerator.writeValueOf("Privileges", objRS.wasNull()?null:temp.trim()));
							sOutput.append(sXMLGenerator.writeValueOf("Account", objRS.getString(9)));
							temp = objRS.getString(10);
							sOutput.append(sXMLGenerator.writeValueOf("Comment",objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(11);
							sOutput.append(sXMLGenerator.writeValueOf("DeletedDateTime",objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(12);
							sOutput.append(sXMLGenerator.writeValueOf("UserAlive", objRS.wasNull()?null:temp.trim()));
							sOutput.append(sXMLGenerator.writeValueOf("UserInbox", objRS.getString(13)));
							sOutput.append(sXMLGenerator.writeValueOf("UserSentItem", objRS.getString(14)));
							sOutput.append(sXMLGenerator.writeValueOf("UserTrash", objRS.getString(15)));
							temp = objRS.getString(16);
							sOutput.append(sXMLGenerator.writeValueOf("MailID",objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(17);
							sOutput.append(sXMLGenerator.writeValueOf("Fax", objRS.wasNull()?null:temp.trim()));
							temp = objRS.getString(18);
							sOutput.append(sXMLGenerator.writeValueOf("NoteColor",objRS.wasNull()?null:temp.trim()));

							temp = objRS.getString(19); //To display ParentGroupIndex.
							sOutput.append(sXMLGenerator.writeValueOf("ParentGroupIndex",objRS.wasNull()?null:temp.trim()));	
							temp = objRS.getString(20);
							// Column 20 is SuperiorFlag and sets the layout of the remaining
							// columns: G adds GroupRoleIndex at 22, moving PasswordNeverExpire,
							// PasswordExpiryTime and UserLock to 23 through 25.
							if(!objRS.wasNull()){
								sOutput.append(sXMLGenerator.writeValueOf("SuperiorFlag",temp+""));
								
								if(temp.trim().equalsIgnoreCase("G")){
									temp = objRS.getString(21);
									sOutput.append(sXMLGenerator.writeValueOf("SuperiorIndex", objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(22); //To display GroupRoleIndex.
									sOutput.append(sXMLGenerator.writeValueOf("GroupRoleIndex",objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(23); //To display PasswordNeverExpire.
									sOutput.append(sXMLGenerator.writeValueOf("PasswordNeverExpire",objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(24); //To display PasswordExpiryTime.
									sOutput.append(sXMLGenerator.writeValueOf("PasswordExpiryTime",objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(25); //To display UserLock.
									sOutput.append(sXMLGenerator.writeValueOf("UserLock",objRS.wasNull()?null:temp.trim()));					
								}
								else{
									temp = objRS.getString(21);
									sOutput.append(sXMLGenerator.writeValueOf("SuperiorIndex", objRS.wasNull()?null:temp.trim()));									
									
									temp = objRS.getString(22); //To display PasswordNeverExpire.
									sOutput.append(sXMLGenerator.writeValueOf("PasswordNeverExpire",objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(23); //To display PasswordExpiryTime.
									sOutput.append(sXMLGenerator.writeValueOf("PasswordExpiryTime",objRS.wasNull()?null:temp.trim()));	
									
									temp = objRS.getString(24); //To display UserLock.
									sOutput.append(sXMLGenerator.writeValueOf("UserLock",objRS.wasNull()?null:temp.trim()));					
								}
							}
							else{
								
								// When SuperiorFlag is NULL, no SuperiorIndex element is written
								// and the three trailing fields are read from columns 22 to 24.
								temp = objRS.getString(22); //To display PasswordNeverExpire.
								sOutput.append(sXMLGenerator.writeValueOf("PasswordNeverExpire",objRS.wasNull()?null:temp.trim()));	
								
								temp = objRS.getString(23); //To display PasswordExpiryTime.
								sOutput.append(sXMLGenerator.writeValueOf("PasswordExpiryTime",objRS.wasNull()?null:temp.trim()));	
								
								temp = objRS.getString(24); //To display UserLock.
								sOutput.append(sXMLGenerator.writeValueOf("UserLock",objRS.wasNull()?null:temp.trim()));					
								}
							sOutput.append("</User>\n");
							}
						}	
					}
				}
				
			}
				
			// The wrapper is closed even after a negative status, but the throw in finally then
			// discards that reply.
			sOutput.append(sXMLGenerator.closeOutputFile("NGOChangeUserProperty"));
			
		}
		catch(JTSException e)	{
			// A JTSException raised above, such as a name match or a weak password, keeps its own
			// code and message.
			iMainCode = e.getErrorCode();
			sMessage = e.getMessage();
		}
		catch ( SQLException e ){
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode = -1003;
			// When the vendor code is 0, the message stays null unless the SQL state is 08S01,
			// which gets the JTSSQLError text with the state appended.
			if(e.getErrorCode()==0) {
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					sMessage = new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")";
			}
			else {
				sMessage = e.getMessage();
			}
		}catch(NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			// Raised by the int and short parses of request fields; no message is set for this
			// case.
			iMainCode = -1012;
		}catch( NullPointerException e){
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode = -1001;
		}catch( Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode = -1000;
			sMessage = e.toString();
		}catch(Error e){
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode = -1000;
			sMessage = e.toString();
		}
		finally{
		// Resources are closed before the throw, and a close failure is ignored so it cannot
		// replace the original error code.
		try{
				if(objAddCallable!=null)
					objAddCallable.close();	
				if(pstmt!=null)
					pstmt.close();pstmt=null;
				if(objRS!=null)
					objRS.close();
				if(stmt!=null)
					stmt.close();
			}catch(Exception e){}
		
			// A nonzero code from any handler, or a negative procedure status, becomes a single
			// JTSException here.
			if (iMainCode != 0){ 
				throw new JTSException(iMainCode, sMessage);
			}	
		}
		// Reached when no error code was set; the reply then holds the wrapper, the Status, and
		// either an ActionId or a User element.
		return sOutput.toString();
	}
}
