/*
 * Changes a user's password through the PRTChangeUserPassword stored procedure and returns an XML
 * reply. It reads the name and both passwords from the request parser. It loads the
 * case-sensitivity flag and the strength rules from the license and user-config tables. It rejects
 * a new password that matches the user's login, personal or family name or fails the strength
 * check, then hashes both passwords with JTSSecurity. The procedure's first result set carries a
 * status code; when that status is not negative, a second result set supplies the user row written
 * into a User element.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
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
 * Request handler used through NGOServerInterface; it declares no fields, so each call works only
 * on its arguments.
 */
public class NGOChangeUserPassword extends NGOServerInterface
{ 
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		CallableStatement statement = null;
		StringBuffer outputBuffer = null;
		ResultSet resultSet = null;		
		boolean status = false;
		// Holds the strength-check result, then the procedure status, then any caught error code;
		// whatever non-zero value it has at the end is thrown from the finally block.
		int iRetVal = 0;
		int minLength 	= 8; //default value of password rule
		int nSpecialChar = 0; //default value of password rule
        String errorMessage = null;
		byte[] encryptedPassword = null;
		byte[] oldEncryptedPassword = null;
		String familyname = null;
		String personalname = null;
		// marker value sent when no old password is supplied
		char RS = (char)22;
		
		
		try
		{
			// The three parameters are the user name, the new password hash and the old password
			// hash, in that order.
			statement = con.prepareCall("exec PRTChangeUserPassword ?,?,? ");
			String name = parser.getValueOf("Name");
			String sName = name.trim();
			// An empty Name is bound as SQL NULL; otherwise the untrimmed name is passed, while
			// the trimmed sName is used for the name lookup below.
			if (name.equals(""))
			{
				statement.setNull(1, java.sql.Types.CHAR);
			}
			else
			{
				statement.setString(1, name);
			}
			String newPassword = parser.getValueOf("Password");
			Statement stmt1 = con.createStatement();
			// Defaults to N, so if PDBLicense has no row or the query fails, passwords are
			// upper-cased before hashing.
			String pwdSensitivity = "N";
			try
			{
				resultSet = stmt1.executeQuery("select PwdSensitivity from PDBLicense");
				if(resultSet.next() !=  false)
				{
					pwdSensitivity = resultSet.getString(1).trim();
					resultSet.close();
				}
			}
			catch(Exception ex)
			{
			}
			// Each rule is read in its own try block, so a failed query keeps only that rule's
			// default and the other rules still load.
			try
			{
				resultSet = stmt1.executeQuery("SELECT Passwordlen FROM PDBUserConfig");
				if(resultSet.next() != false)
				{
					minLength	= resultSet.getInt(1);
					resultSet.close();
				}
			}
			catch(Exception ex)
			{
			}
			try
			{
				resultSet = stmt1.executeQuery("SELECT MinSpecialCharCount FROM PDBUserConfig");
				if(resultSet.next() != false)
				{
					nSpecialChar = resultSet.getInt(1);
					resultSet.close();
				}
			}
			catch(Exception ex)
			{
			}
			
			stmt1.close();
			// Name checks, the strength check and hashing run only when a new password is given;
			// an empty one is bound as NULL further down.
			if(newPassword.equals("") == false)
			{
                ResultSet rs = null;
				// Matches the login name regardless of case and surrounding spaces.
				String sqlNAME = "Select PersonalName, FamilyName from PDBUser WHERE UPPER(LTRIM(RTRIM(UserName))) = UPPER(LTRIM(RTRIM(?)))";
				PreparedStatement pstmt = con.prepareStatement(sqlNAME);
				pstmt.setString(1, sName);
				rs = pstmt.executeQuery();
				if(rs.next() != false)
				{
					String str = rs.getString(1);
					// Blank names become null, and equalsIgnoreCase(null) is false, so a user with
					// no personal or family name is never rejected on that field.
					personalname=((str!=null && !str.equals("") )?str.trim():null);
					str = rs.getString(2);
					familyname=((str!=null && !str.equals("") )?str.trim():null);
					rs.close();
					pstmt.close();
					stmt1.close();

				}
				pstmt.close();
				// For example, user jsmith choosing JSMITH is rejected with -50214, because the
				// comparison ignores case.
				if(newPassword.equalsIgnoreCase(sName) || newPassword.equalsIgnoreCase(personalname)|| newPassword.equalsIgnoreCase(familyname))
				{
					throw new JTSException(-50214, JTSDBError.getMessage(-50214));
				}
				CheckPasswdStr chk = new CheckPasswdStr(newPassword.trim());
				// A non-zero result is used as a JTSDBError code and thrown with its message.
				iRetVal =	chk.checkPasswordStrength(minLength, nSpecialChar);
				if (iRetVal != 0)
                    throw new JTSException(iRetVal, JTSDBError.getMessage(iRetVal));
				// With sensitivity Y the trimmed text is hashed as typed; otherwise it is
				// upper-cased first, so Secret1! and SECRET1! give the same hash. The bytes use
				// the server's configured character set.
				if (pwdSensitivity.equalsIgnoreCase("Y"))
				{
					encryptedPassword = JTSSecurity.encode((newPassword.trim()).getBytes(ServerProperty.getReference().getCharacterSet()));
				}
				else
				{
					encryptedPassword = JTSSecurity.encode((newPassword.trim().toUpperCase()).getBytes(ServerProperty.getReference().getCharacterSet()));
				}
			}
			if(newPassword.equals(""))
			{
				statement.setNull(2, java.sql.Types.VARBINARY);
			}
			else
			{
				statement.setBytes(2, encryptedPassword);
			}
			String oldPassword = parser.getValueOf("OldPassword");
			// When OldPassword equals the marker, no old hash is computed; otherwise it is hashed
			// with the same case rule as the new password.
			if (oldPassword.equals( String.valueOf(RS)) == false)
			{
			
				if (pwdSensitivity.equalsIgnoreCase("Y"))
				{
					oldEncryptedPassword = JTSSecurity.encode((oldPassword.trim()).getBytes(ServerProperty.getReference().getCharacterSet()));
				}
				else
				{
					oldEncryptedPassword = JTSSecurity.encode((oldPassword.trim().toUpperCase()).getBytes(ServerProperty.getReference().getCharacterSet()));
				}
			}
			// Only an empty OldPassword is bound as NULL; the marker is not empty, so it reaches
			// setBytes with oldEncryptedPassword still null.
			if(oldPassword.equals(""))
			{
				statement.setNull(3, java.sql.Types.VARBINARY);
			}
			else
			{
				statement.setBytes(3, oldEncryptedPassword);
			}

			// The timeout is looked up for the cabinet named in the request.
			statement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			statement.execute();

			outputBuffer = new StringBuffer(500);
			outputBuffer.append(generator.createOutputFile("NGOChangeUserPassword"));
			// The first result set holds the status; if it has no row, iRetVal keeps the zero left
			// by the strength check and no Status element is written.
			resultSet = statement.getResultSet();
			if (resultSet != null)
			{
				if (resultSet.next())
				{
					iRetVal = resultSet.getInt(1);
					outputBuffer.append(generator.writeValueOf("Status", String.valueOf(iRetVal)));
				}

				// A negative status adds an Error element, but the finally block then throws on
				// that status, so this reply is not returned.
				if (iRetVal < 0)
				{
					outputBuffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(iRetVal)));
				}
				else
				{
					// Moves to the second result set, which holds the user row.
					status = statement.getMoreResults();
					if (status)
					{
						resultSet = statement.getResultSet();
						if (resultSet.next())
						{
							outputBuffer.append("<User>\n");
							outputBuffer.append(generator.writeValueOf("UserIndex", resultSet.getString(1)));
							String str = resultSet.getString(2);
							outputBuffer.append(generator.writeValueOf("Name", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(3);
							outputBuffer.append(generator.writeValueOf("PersonalName", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(4);
							outputBuffer.append(generator.writeValueOf("FamilyName", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(5);
							outputBuffer.append(generator.writeValueOf("CreationDateTime", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(6);
							outputBuffer.append(generator.writeValueOf("ExpiryDateTime", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(7);
							outputBuffer.append(generator.writeValueOf("Privileges", resultSet.wasNull() ? null : str.trim()));
							// Column 8 is never read; Account comes from column 9 and, like the
							// inbox, sent-item and trash columns, is written without trimming.
							outputBuffer.append(generator.writeValueOf("Account", resultSet.getString(9)));
							str = resultSet.getString(10);
							outputBuffer.append(generator.writeValueOf("Comment", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(11);
							outputBuffer.append(generator.writeValueOf("DeletedDateTime", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(12);
							outputBuffer.append(generator.writeValueOf("UserAlive", resultSet.wasNull() ? null : str.trim()));
							outputBuffer.append(generator.writeValueOf("UserInbox", resultSet.getString(13)));
							outputBuffer.append(generator.writeValueOf("UserSentItem", resultSet.getString(14)));
							outputBuffer.append(generator.writeValueOf("UserTrash", resultSet.getString(15)));
							str = resultSet.getString(16);
							outputBuffer.append(generator.writeValueOf("MailID", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(17);
							outputBuffer.append(generator.writeValueOf("Fax", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(18);
							outputBuffer.append(generator.writeValueOf("NoteColor", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(19);
							// Column 20 holds the superior flag, which decides how columns 21 to
							// 25 are laid out.
							outputBuffer.append(generator.writeValueOf("ParentGroupIndex", resultSet.wasNull() ? null : str.trim()));
							str = resultSet.getString(20);
							if(!resultSet.wasNull())
							{
								outputBuffer.append(generator.writeValueOf("SuperiorFlag", "" + str));
								// For flag G, column 22 is GroupRoleIndex and the password and
								// lock fields move to columns 23 to 25; for any other flag they
								// sit at 22 to 24.
								if(str.trim().equalsIgnoreCase("G"))
								{
									str = resultSet.getString(21);
									outputBuffer.append(generator.writeValueOf("SuperiorIndex", resultSet.wasNull() ? null : str.trim()));

									str = resultSet.getString(22);
									outputBuffer.append(generator.writeValueOf("GroupRoleIndex", resultSet.wasNull() ? null : str.trim()));
									str = resultSet.getString(23);
									outputBuffer.append(generator.writeValueOf("PasswordNeverExpire", resultSet.wasNull() ? null : str.trim()));
									str = resultSet.getString(24);
									outputBuffer.append(generator.writeValueOf("PasswordExpiryTime", resultSet.wasNull() ? null : str.trim()));
									str = resultSet.getString(25);
									outputBuffer.append(generator.writeValueOf("UserLock", resultSet.wasNull() ? null : str.trim()));
								}
								else
								{
									str = resultSet.getString(21);
									outputBuffer.append(generator.writeValueOf("SuperiorIndex", resultSet.wasNull() ? null : str.trim()));

									str = resultSet.getString(22);
									outputBuffer.append(generator.writeValueOf("PasswordNeverExpire", resultSet.wasNull() ? null : str.trim()));
									str = resultSet.getString(23);
									outputBuffer.append(generator.writeValueOf("PasswordExpiryTime", resultSet.wasNull() ? null : str.trim()));
									str = resultSet.getString(24);
									outputBuffer.append(generator.writeValueOf("UserLock", resultSet.wasNull() ? null : str.trim()));
								}
							}
							else
							{
								// With a null flag, column 21 is skipped and the password and lock
								// fields still come from columns 22 to 24.
								str = resultSet.getString(22);
								outputBuffer.append(generator.writeValueOf("PasswordNeverExpire", resultSet.wasNull() ? null : str.trim()));
								str = resultSet.getString(23);
								outputBuffer.append(generator.writeValueOf("PasswordExpiryTime", resultSet.wasNull() ? null : str.trim()));
								str = resultSet.getString(24);
								outputBuffer.append(generator.writeValueOf("UserLock", resultSet.wasNull() ? null : str.trim()));
							}
							outputBuffer.append("</User>\n");
						}
					}
				}
			}
			outputBuffer.append(generator.closeOutputFile("NGOChangeUserPassword"));
		}
		catch(JTSException ex)
		{
            iRetVal = ex.getErrorCode();
            errorMessage = ex.getMessage();
		}
		catch(SQLException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			// Every SQL failure becomes -1003; the driver message is kept when it carries a vendor
			// code, and for SQLState 08S01, a communication link failure, the message comes from
			// JTSSQLError with the state appended.
			iRetVal = -1003;
			if(ex.getErrorCode() != 0)
				errorMessage = ex.getMessage();
			else if(ex.getSQLState().equalsIgnoreCase("08S01"))
				errorMessage = new JTSSQLError(ex.getSQLState()).getMessage() + "(SQL State : " + ex.getSQLState() + ")";
		}
		catch(NumberFormatException ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			// Number format problems map to -1012 with no message.
			iRetVal = -1012;
		}
		catch(NullPointerException ex)
		{
            DatabaseTransactionServer.errorlog.debug("", ex);
			// Null pointers map to -1001 with no message.
			iRetVal = -1001;
		}
		catch(Exception ex)
		{		
			DatabaseTransactionServer.errorlog.debug("", ex);
			// Anything else, including Errors below, maps to -1000 with the exception text as
			// message.
			iRetVal = -1000;
			errorMessage = ex.toString();
		} catch(Error ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			iRetVal = -1000;
			errorMessage = ex.toString();
		} finally {
			try {
				// The statement is closed before the status check, so it is released whether the
				// method returns or throws.
				if (statement != null)
					statement.close();
				statement = null;
			} catch (Exception ingore ) {    }
			// A JTSException thrown here carries the status or error code from above; otherwise
			// the finished XML is returned.
			if (iRetVal != 0)
				throw new JTSException(iRetVal, errorMessage);
			return outputBuffer.toString();
		}
}
}
