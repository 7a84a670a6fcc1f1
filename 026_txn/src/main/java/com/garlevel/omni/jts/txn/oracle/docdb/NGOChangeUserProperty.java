/*
 * Updates a user's properties through the PRTChangeUserProperty stored procedure and returns the
 * reply as XML. PRTCheckUser is called first to get the caller's user index. Then each request
 * field is bound to the main call, with empty values sent as SQL NULL. License flags and password
 * rules are read from tables before a new password is validated and encoded. After the call,
 * output parameter 22 gives the status. On success, one of two things happens: the request XML,
 * with encoded password images, is saved under the returned ActionId, or the user row from cursor
 * 23 is written out. Every failure becomes an error code that is thrown as a JTSException from the
 * finally block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOChangeUserProperty extends NGOServerInterface
{
	public NGOChangeUserProperty()
	{
	}

	/**
	 * Builds the whole reply as a string. Any failure is turned into a JTSException carrying one
	 * of the codes set in the catch blocks, so a partial reply is never returned.
	 */
	public java.lang.String execute(Connection connection, XMLParser xmlparser, XMLGenerator xmlgenerator)
		throws JTSException
	{
		CallableStatement statement = null;
		int errCode				= 0;
		// Default minimum length, kept when PDBUserConfig has no row or its query fails.
		int passwordLength 		= 8;
		// Default of no required special characters, kept under the same conditions as
		// passwordLength.
		int minSpecialCharCount 	= 0;
		String errorDescription	= null;
		int returnCode = 0;
		StringBuffer output 		= null;
		Object obj 				= null;
		ResultSet result 		= null;
		Statement stmt 			= null;

		// Values of the user fields from the input
		String sUserIndex = null,
		sName 				= null,
		sPersonalName 		= null,
		sFamilyName 		= null;
		String encodedNewPwdImage = null;
		// Stays empty unless maker-checker is on and a real old password is supplied.
		String encodedOldPwdImage = "";
		// Stays -1 unless the maker-checker cursor returns a row, and in that case the update at
		// 378 targets ActionId -1.
		int actionId = -1;

		try {
			//execute the procedure for user exist or not
			int getUserIndex = 0;
			// A missing or non-numeric UserDBId throws NumberFormatException, which is reported as
			// -1012.
			int userDbId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			statement = connection.prepareCall( "{call PRTCheckUser(?,?,?,?,?)}" );
			statement.setInt(1,userDbId);
			statement.setString(2, (DatabaseTransactionServer.hostName));
			statement.registerOutParameter(3,java.sql.Types.INTEGER);
			statement.registerOutParameter(4,java.sql.Types.INTEGER);
			statement.registerOutParameter(5, java.sql.Types.INTEGER);

			statement.execute();

			getUserIndex = statement.getInt(3);
			// The statement is closed before the variable is reused for the main procedure call.
			statement.close();

			// Twenty-six placeholders: 1 to 21 and 24 to 26 are inputs, 22 is the status and 23 is
			// a result cursor.
			statement = connection.prepareCall( "{call PRTChangeUserProperty(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			statement.setInt(1, userDbId); //userdbid
			statement.setString(2, DatabaseTransactionServer.hostName);
			String sCreationDateTime = xmlparser.getValueOf("CreationDateTime");

			// An empty field is bound as SQL NULL, and each optional parameter below follows this
			// pattern with its own SQL type.
			if (sCreationDateTime.equals("")) {
				statement.setNull(3, java.sql.Types.CHAR);
			} else {
				statement.setString(3, sCreationDateTime);
			}

			String sTemp = xmlparser.getValueOf("UserIndex");
			if (sTemp.equals("")) {
				statement.setNull(4, java.sql.Types.SMALLINT);
			} else {
				// Values outside the short range (-32768 to 32767) throw NumberFormatException,
				// reported as -1012.
				statement.setShort(4, Short.parseShort(sTemp));
			}
			// Kept raw for the PDBUser lookup at 165 and the self-edit check at 350.
			sUserIndex = sTemp;
			sTemp = xmlparser.getValueOf("Name");
			sName = sTemp;
			if (sTemp.equals("")) {
				statement.setNull(5, java.sql.Types.CHAR);
			} else {
				statement.setString(5, sTemp);
			}
			// Read now but bound to parameter 6 only after validation and encoding below.
			String sPassword = xmlparser.getValueOf("Password");
			sTemp = xmlparser.getValueOf("PersonalName");
			sPersonalName = sTemp;
			if (sTemp.equals("")) {
				statement.setNull(7, java.sql.Types.CHAR);
			} else {
				statement.setString(7, sTemp);
			}
			sTemp = xmlparser.getValueOf("FamilyName");
			sFamilyName = sTemp;
			if (sTemp.equals("")) {
				statement.setNull(8, java.sql.Types.CHAR);
			} else {
				statement.setString(8, sTemp);
			}

			stmt = connection.createStatement();
			// Both flags default to "N" when PDBLicense has no row or the query fails.
			String strPwdSensitivity = "N";
			String isMakerCheckerEnabled = "N";
			try{
				result = stmt.executeQuery("select PwdSensitivity, IsMakerCheckerEnabled"+ 
						" from PDBLicense");
				if (result.next()) { 
					strPwdSensitivity = result.getString(1).trim();
					isMakerCheckerEnabled = result.getString(2).trim();
					result.close();
				}
			}catch(Exception e){
				result.close();
			}

			/* getting password length from database */
			
			try
			{
				String queryPasswordLength	 = "SELECT Passwordlen FROM PDBUserConfig";
				result = stmt.executeQuery(queryPasswordLength);

				if(result.next())
				{
					passwordLength = result.getInt(1);
					result.close();
				}
			}
			catch(Exception e)
			{
				result.close();
			}
			
			/* getting minimum special character count from database */
			
			try
			{
				String queryMinSplChrCnt	 = "SELECT MinSpecialCharCount FROM PDBUserConfig";
				result = stmt.executeQuery(queryMinSplChrCnt);
				if(result.next())
				{
					 minSpecialCharCount = result.getInt(1);
					result.close();
				}
			}
			catch(Exception e)
			{
				result.close();
			}

			String sUserName = null,
			sInSensPersonalName = null, sInSensFamilyName = null;
			
			byte[] bPassword = null;
			// Validation and encoding happen only for a non-empty new password. Otherwise
			// bPassword stays null and parameter 6 is NULL.
			if (!sPassword.equals("")) {
				result = stmt.executeQuery ("Select UserName, PersonalName, "+
						"FamilyName from PDBUser where UserIndex = "+sUserIndex);

				if (result.next()){
					sUserName = result.getString(1);
					if(sUserName != null) sUserName = sUserName.trim();
					sInSensPersonalName = result.getString(2);
					if(sInSensPersonalName != null) sInSensPersonalName = sInSensPersonalName.trim();
					sInSensFamilyName = result.getString(3);
					if(sInSensFamilyName != null) sInSensFamilyName = sInSensFamilyName.trim();

					result.close();
					// stmt is closed here only when a row was found. Otherwise the finally block
					// closes it.
					stmt.close();
				}

				// Compares case-insensitively with the stored names. For example, the password
				// "JSMITH" for user name "jsmith" is rejected with -50214.
				if(sPassword.equalsIgnoreCase(sUserName) || sPassword.equalsIgnoreCase(sInSensPersonalName) || sPassword.equalsIgnoreCase(sInSensFamilyName))
					throw new JTSException(-50214, JTSDBError.getMessage(-50214, connection, userDbId));
					
				// Also rejects a password equal to a name sent in the same request, so a new name
				// can't be reused as the password.
				if(sPassword.equalsIgnoreCase(sName) || sPassword.equalsIgnoreCase(sPersonalName) || sPassword.equalsIgnoreCase(sFamilyName))
					throw new JTSException(-50214, JTSDBError.getMessage(-50214, connection, userDbId));
					
				// Strength is checked on the trimmed password. A non-zero result is used as both
				// the error code and the message key.
				CheckPasswdStr checkPassword = new CheckPasswdStr(sPassword.trim());
				int chPassStatus = checkPassword.checkPasswordStrength(passwordLength,minSpecialCharCount);
				if(chPassStatus != 0)
					throw new JTSException(chPassStatus, JTSDBError.getMessage(chPassStatus, connection, userDbId));

				// With sensitivity "Y" the trimmed text is encoded as typed. Otherwise it is
				// uppercased first, so "Abc1" and "ABC1" give the same bytes. Both use the server
				// character set.
				if (strPwdSensitivity.equalsIgnoreCase("Y")) {
					bPassword = JTSSecurity.encode(sPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
				} else {
					bPassword = JTSSecurity.encode(sPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
				}
			}

			// The image is made only for maker-checker, so it can replace the clear password in
			// the XML saved at 361.
			if (isMakerCheckerEnabled.equalsIgnoreCase("Y") && !sPassword.equals("")) {
				encodedNewPwdImage = (EncodeImage.encodeImageData(bPassword)).toString(); //encoded new password image
			}		
			
			if (sPassword.equals("")) {
				statement.setNull(6, java.sql.Types.VARBINARY);
			} else {
				statement.setBytes(6, bPassword);
			}
			String sExpiryDateTime = xmlparser.getValueOf("ExpiryDateTime");
			// Trimming first means a value of only spaces is sent as NULL, unlike the fields that
			// are not trimmed.
			sExpiryDateTime = sExpiryDateTime.trim();
			if (sExpiryDateTime.equals("")) {
				statement.setNull(9, java.sql.Types.CHAR);
			} else {
				statement.setString(9, sExpiryDateTime);
			}

			sTemp = xmlparser.getValueOf("Privileges");
			if (sTemp.equals("")) {
				statement.setNull(10, java.sql.Types.CHAR);
			} else {
				statement.setString(10, sTemp);
			}
			sTemp = xmlparser.getValueOf("Account");
			if (sTemp.equals("")) {
				statement.setNull(11, java.sql.Types.INTEGER);
			} else {
				// Account, NoteColor, SuperiorIndex and ParentGroupIndex are parsed with
				// Integer.parseInt, so non-numeric text leads to -1012.
				statement.setInt(11, Integer.parseInt(sTemp));
			}
			sTemp = xmlparser.getValueOf("UserAlive");
			if (sTemp.equals("")) {
				statement.setNull(12, java.sql.Types.CHAR);
			} else {
				statement.setString(12, sTemp.trim());
			}
			sTemp = xmlparser.getValueOf("Comment");
			if (sTemp.equals("")) {
				statement.setNull(13, java.sql.Types.CHAR);
			} else {
				statement.setString(13, sTemp);
			}
			sTemp = xmlparser.getValueOf("MailId");
			if (sTemp.equals("")) {
				statement.setNull(14, java.sql.Types.CHAR);
			} else {
				statement.setString(14, sTemp);
			}
			sTemp = xmlparser.getValueOf("Fax");
			if (sTemp.equals("")) {
				statement.setNull(15, java.sql.Types.CHAR);
			} else {
				statement.setString(15, sTemp);
			}
			sTemp = xmlparser.getValueOf("NoteColor");
			if (sTemp.equals("")) {
				statement.setNull(16, java.sql.Types.INTEGER);
			} else {
				statement.setInt(16, Integer.parseInt(sTemp));
			}

			String sOldPassword = xmlparser.getValueOf("OldPassword");
			byte[] bOldPassword = null;
			// The old password is encoded with the same case rule as the new one, unless it equals
			// the one-character value (char)0x16.
			if (!sOldPassword.equals(String.valueOf((char)0x16))){
				if (strPwdSensitivity.equalsIgnoreCase("Y")) {
					bOldPassword = JTSSecurity.encode(sOldPassword.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
				} else {
					bOldPassword = JTSSecurity.encode(sOldPassword.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
				}
			}
			
			// The old password image is built only when maker-checker is on and the old password
			// is neither the special value nor empty.
			if (isMakerCheckerEnabled.equalsIgnoreCase("Y") && !sOldPassword.equals(String.valueOf((char)0x16)) && !sOldPassword.equals("")) {
				encodedOldPwdImage = (EncodeImage.encodeImageData(bOldPassword)).toString(); //encoded old password image
			}
			
			// An empty old password is sent as NULL even though it was encoded above. Any other
			// value sends bOldPassword.
			if (sOldPassword.equals("")) {
				statement.setNull(17, java.sql.Types.VARBINARY);
			} else {
				statement.setBytes(17, bOldPassword);
			}
			sTemp = xmlparser.getValueOf("SuperiorIndex");
			if (sTemp.equals("")) {
				statement.setNull(18, java.sql.Types.INTEGER);
			} else {
				statement.setInt(18, Integer.parseInt(sTemp));
			}
			sTemp = xmlparser.getValueOf("SuperiorFlag");
			if (sTemp.equals("")) {
				statement.setNull(19, java.sql.Types.CHAR);
			} else {
				statement.setString(19, sTemp);
			}
			sTemp = xmlparser.getValueOf("ParentGroupIndex");
			if (sTemp.equals("")) {
				statement.setNull(20, java.sql.Types.INTEGER);
			} else {
				statement.setInt(20, Integer.parseInt(sTemp));
			}
			sTemp = xmlparser.getValueOf("DeletePrevMembership");
			if (sTemp.equals("")) {
				statement.setNull(21, java.sql.Types.CHAR);
			} else {
				statement.setString(21, sTemp.trim());
			}

			// Output parameters must be registered before execute. 22 receives the status and 23
			// an Oracle cursor.
			statement.registerOutParameter(22, java.sql.Types.INTEGER);
			statement.registerOutParameter(23, oracle.jdbc.OracleTypes.CURSOR);

			sTemp = xmlparser.getValueOf("UserLock");
			if (sTemp.equals(""))
			{
				statement.setNull(24,java.sql.Types.CHAR);
			}
			else 
			{
				statement.setString(24,sTemp);

			}	

			sTemp = xmlparser.getValueOf("PasswordNeverExpire");
			if (sTemp.equals("")) {
				statement.setNull(25, java.sql.Types.CHAR);
			} else {
				statement.setString(25, sTemp);
			}


			sTemp = xmlparser.getValueOf("PasswordExpiryTime");
			if (sTemp.equals("")) {
				statement.setNull(26, java.sql.Types.CHAR);
			} else {
				statement.setString(26, sTemp);
			}

			// The timeout is looked up per cabinet from the request's CabinetName.
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlparser.getValueOf("CabinetName")));
			statement.execute();

			output = new StringBuffer(500);

			// The reply opens with the generator header here and is closed at 467. That point is
			// reached only when no exception occurs.
			output.append(xmlgenerator.createOutputFile("NGOChangeUserProperty"));

			returnCode = statement.getInt(22);

			output.append(xmlgenerator.writeValueOf("Status", (String.valueOf(returnCode))));

			// A negative status adds only an Error message and no user data. Zero or positive
			// continues below.
			if (returnCode < 0) {
				output.append(xmlgenerator.writeValueOf("Error", JTSDBError.getMessage(returnCode, connection,userDbId)));
			}
			else // If No errors occurred which are returned by the procedre then checking for maker checker.
			{
				//Check for Maker Checker properties.
				final String INSERT_MC_INFO = "Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?";				
				String sOperationXml = null;
				// Takes the maker-checker path only when the flag is not "N" and the target
				// UserIndex string differs from the caller's index. For example, "12" against 12
				// counts as a self-edit and falls to the else branch.
				if (!isMakerCheckerEnabled.equalsIgnoreCase("N") && !sUserIndex.equalsIgnoreCase(String.valueOf(getUserIndex))) {
					// The first column of the cursor's first row is taken as the ActionId of the
					// pending request.
					result = (ResultSet) statement.getObject(23);
					if (result != null && result.next()) {
						actionId = result.getInt(1);
						output.append(xmlgenerator.writeValueOf("ActionId", String.valueOf(actionId)));
						result.close();
					}
					final String sPassTag = "<Password>";
					final String sOldPassTag = "<OldPassword>";
					// The saved request text is the parser's full XML, with clear passwords
					// swapped for their encoded images below.
					sOperationXml = xmlparser.toString();					
					if (!sPassword.equals("")) {
						// Keeps the text from index 1 through the end of the opening Password tag,
						// inserts the image, then resumes at the closing tag. Anything before
						// "<NGO" is cut at 376.
						sOperationXml = sOperationXml.substring(1, sOperationXml
									.indexOf(sPassTag) + sPassTag.length())
									+ encodedNewPwdImage
									+ sOperationXml.substring(sOperationXml
										.indexOf("</Password>"));						
					}					
					// Applies the same splice to OldPassword, under the same conditions used when
					// its image was built.
					if (!sOldPassword.equals(String.valueOf((char) 0x16)) && !sOldPassword.equals("")) {
						sOperationXml = sOperationXml.substring(1, sOperationXml
									.indexOf(sOldPassTag) + sOldPassTag.length())
									+ encodedOldPwdImage
									+ sOperationXml.substring(sOperationXml
											.indexOf("</OldPassword>"));
					}					
					PreparedStatement preInsert = null;
					preInsert = connection.prepareStatement(INSERT_MC_INFO);
					// The stored text starts at the first "<NGO".
					preInsert.setString(1, sOperationXml.substring(sOperationXml.indexOf("<NGO")));
					preInsert.setInt(2, actionId);
					preInsert.executeUpdate();
					preInsert.close();
					preInsert = null;
				}
				else
				{
					// In the direct path the cursor row is written as a User element.
					result = (ResultSet) statement.getObject(23);
					if (result.next()) {
						output.append("<User>\n");
						output.append(xmlgenerator.writeValueOf("UserIndex", result.getString(1)));
						obj = result.getString(2);
						// Checking wasNull after getString yields null for SQL NULL instead of
						// calling trim on null. Columns 9, 13, 14 and 15 are written untrimmed and
						// without this check.
						output.append(xmlgenerator.writeValueOf("Name",result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(3);
						output.append(xmlgenerator.writeValueOf("PersonalName", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(4);
						output.append(xmlgenerator.writeValueOf("FamilyName", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(5);
						output.append(xmlgenerator.writeValueOf("CreationDateTime", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(6);
						output.append(xmlgenerator.writeValueOf("ExpiryDateTime",result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(7);
						output.append(xmlgenerator.writeValueOf("Privileges",result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(9);
						output.append(xmlgenerator.writeValueOf("Account", ((String) obj)));
						obj = result.getString(10);
						output.append(xmlgenerator.writeValueOf("Comment", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(11);
						output.append(xmlgenerator.writeValueOf("DeletedDateTime", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(12);
						output.append(xmlgenerator.writeValueOf("UserAlive", result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(13);
						output.append(xmlgenerator.writeValueOf("UserInbox", ((String) obj)));
						obj = result.getString(14);
						output.append(xmlgenerator.writeValueOf("UserSentItem", ((String) obj)));
						obj = result.getString(15);
						output.append(xmlgenerator.writeValueOf("UserTrash", ((String) obj)));
						obj = result.getString(16);
						output.append(xmlgenerator.writeValueOf("MailID", result.wasNull() ? null : (((String) obj).trim())));
						obj = result.getString(17);
						output.append(xmlgenerator.writeValueOf("Fax", result.wasNull() ? null : (((String) obj).trim())));
						obj = result.getString(18);
						output.append(xmlgenerator.writeValueOf("NoteColor",result.wasNull() ? null : ((String) obj).trim()));
						obj = result.getString(19);
						output.append(xmlgenerator.writeValueOf("ParentGroupIndex", result.wasNull() ? null : ((String) obj).trim()));
						
						// The layout from column 21 depends on this flag. With "G", 21 to 25 are
						// SuperiorIndex, GroupRoleIndex, PasswordNeverExpire, PasswordExpiryTime
						// and UserLock. With any other non-null flag, 21 to 24 skip
						// GroupRoleIndex. With a null flag, only 22 to 24 are read.
						String sSuperiorFlag = result.getString(20);
                        
                        if(!result.wasNull()){
                                output.append(xmlgenerator.writeValueOf("SuperiorFlag",""+sSuperiorFlag));
                                
                                if(sSuperiorFlag.trim().equalsIgnoreCase("G")){
                             // group superior: column 22 holds the group role index
                             obj = result.getString(21);
                             output.append(xmlgenerator.writeValueOf("SuperiorIndex", result.wasNull() ? null : ((String) obj).trim()));
                             obj = result.getString(22);
                     output.append(xmlgenerator.writeValueOf("GroupRoleIndex", result.wasNull() ? null : ((String) obj).trim()));
                     obj = result.getString(23);
                     output.append(xmlgenerator.writeValueOf("PasswordNeverExpire", result.wasNull() ? null : ((String) obj).trim()));
                     obj = result.getString(24);
                     output.append(xmlgenerator.writeValueOf("PasswordExpiryTime", result.wasNull() ? null : ((String) obj).trim()));
                     obj = result.getString(25);
                     output.append(xmlgenerator.writeValueOf("UserLock", result.wasNull() ? null : ((String) obj).trim()));
                                }else{
                                        
                                        // Non-group superior: columns 22 to 24 hold the password
                                        // and lock fields.
                                        obj = result.getString(21);
                                output.append(xmlgenerator.writeValueOf("SuperiorIndex", result.wasNull() ? null : ((String) obj).trim()));
                                obj = result.getString(22);
                        output.append(xmlgenerator.writeValueOf("PasswordNeverExpire", result.wasNull() ? null : ((String) obj).trim()));
                        obj = result.getString(23);
                        output.append(xmlgenerator.writeValueOf("PasswordExpiryTime", result.wasNull() ? null : ((String) obj).trim()));
                        obj = result.getString(24);
                        output.append(xmlgenerator.writeValueOf("UserLock", result.wasNull() ? null : ((String) obj).trim()));
                                }
                        }else{
                                
                                // No SuperiorFlag: SuperiorIndex is not written, and columns 22 to
                                // 24 are read as in the non-group case.
                                obj = result.getString(22);
                        output.append(xmlgenerator.writeValueOf("PasswordNeverExpire", result.wasNull() ? null : ((String) obj).trim()));
                           obj = result.getString(23);
                        output.append(xmlgenerator.writeValueOf("PasswordExpiryTime", result.wasNull() ? null : ((String) obj).trim()));
                        obj = result.getString(24);
                        output.append(xmlgenerator.writeValueOf("UserLock", result.wasNull() ? null : ((String) obj).trim()));
                                }
						
						output.append("</User>\n");
					}	
				}
				// Closes the cursor after either branch.
				result.close();
			}

			output.append(xmlgenerator.closeOutputFile("NGOChangeUserProperty"));

		} catch(JTSException e) {
			// Validation failures keep their own code and message, such as -50214 or the password
			// strength code.
			errCode = e.getErrorCode();
			errorDescription = e.getMessage();
		} catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// Every SQL failure becomes -1003. A vendor code of 0 with state 08S01 gets the
			// JTSSQLError text. Other states with code 0 leave the description null.
			errCode = -1003;
			if(e.getErrorCode() == 0) {
				 if(e.getSQLState().equalsIgnoreCase("08S01")) {
					errorDescription = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() +")";
				}
			}
			else
				errorDescription = e.getMessage();
		} catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// Bad numeric input is reported as -1012 with no description.
			errCode = -1012;
		} catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// A null value reached anywhere above maps to -1001.
			errCode = -1001;
		} catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errorDescription = e.toString();
		}catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errorDescription = e.toString();
		} finally {
			// Errors while closing are ignored so they can't hide the original error code.
			try {
				if (statement != null) {
					statement.close();
					statement = null;
				}
				if (result != null)
					result.close();
				if (stmt != null)
					stmt.close();
			} catch(Exception e1) {
			}
			// Throwing here, after cleanup, means any recorded error replaces the normal return.
			if( errCode != 0 ) throw new JTSException(errCode, errorDescription);
		}
		return output.toString();
	}
}
