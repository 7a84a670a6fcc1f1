/*
 * Answers a get-user-property request by reading UserDBId, UserIndex and DataAlsoFlag from the
 * parsed request, calling the PRTGetUserProperty procedure, and turning its successive results
 * into an XML reply built with the XMLGenerator. The first result set carries a status, and only
 * when that status is not negative are the later results read. They are read in order: the user's
 * details, then up to three folder values, then role rows when DataAlsoFlag is Y. Each later
 * result is reached by getMoreResults, so the reading order must match the order in which the
 * procedure returns its results. Every failure is caught, the statement is closed, and a
 * JTSException with a numeric code is thrown.
 */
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

/**
 * Holds no fields of its own, so all working data lives in the locals of execute.
 */
public class NGOGetUserProperty extends NGOServerInterface
{

	public NGOGetUserProperty()
	{
	}

	/**
	 * Returns the whole reply document on success; on any failure it returns nothing and throws
	 * JTSException with the code chosen in the catch blocks and, for some codes, a description.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException
	{
		int nError = 0;
		StringBuffer strBuff = new StringBuffer(500);
		String strErrorDesc = new String();
		CallableStatement callableStmt = null;
		ResultSet resultSet = null;
		int nUserDBId=0;
		short nUserIndex = 0;
		int nStatus=0;
		try
		{
			// The reply header is written first; if a later step fails, the buffer is dropped
			// because the finally block throws instead of returning.
			strBuff.append(objGen.createOutputFile("NGOGetUserProperty"));
			nUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			// Short.parseShort accepts only -32768 to 32767; an empty, non-numeric or out-of-range
			// value throws NumberFormatException, which is reported as -1012.
			nUserIndex = Short.parseShort(objParser.getValueOf("UserIndex"));
			callableStmt = con.prepareCall("exec PRTGetUserProperty ?,?,?,?");
			callableStmt.setInt(1, nUserDBId);
			callableStmt.setString(2, DatabaseTransactionServer.hostName);
			// A UserIndex of 0 or below is sent as SQL NULL rather than as a number, e.g. 0 sends
			// NULL while 5 sends 5.
			if (nUserIndex > 0)
				callableStmt.setShort(3, nUserIndex);
			else
				callableStmt.setNull(3,java.sql.Types.SMALLINT);
			// The flag is upper-cased and trimmed, so " y" becomes "Y"; an empty value defaults to
			// "N", and this same string later decides whether role rows are read.
			String strDataAlsoFlag = objParser.getValueOf("DataAlsoFlag").toUpperCase().trim();
			if (strDataAlsoFlag.equals(""))
				strDataAlsoFlag = "N";
			callableStmt.setString(4, strDataAlsoFlag);
			String strStatus = null;
			callableStmt.execute();
			String nGroupIndex = new String();
			resultSet = callableStmt.getResultSet();
			if (resultSet != null)
			{
				// nStatus is overwritten on each row, so when there are several rows the last
				// status decides whether details follow; with no result set nStatus stays 0 and
				// the details are read.
				while (resultSet.next())
				{
					nStatus = resultSet.getInt(1);
					strBuff.append(objGen.writeValueOf("Status", String.valueOf(nStatus)));
					if (nStatus < 0)
					{	
						strBuff.append(objGen.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, nUserDBId)));
					}
				}
			}
			if (nStatus >= 0)
			{
				// getMoreResults moves to the procedure's next result and returns false when that
				// result is an update count or there is none, in which case no user rows are read.
				if (callableStmt.getMoreResults() == true)
				{
					resultSet = callableStmt.getResultSet();
					while (resultSet.next())
					{
						strBuff.append("  <User>\n");
						int i=1;
						String userIndex = resultSet.getString(i++);
						strBuff.append(objGen.writeValueOf("UserIndex", userIndex));
						String userName = resultSet.getString(i++);
						// wasNull reports on the column read just before it, so it must follow
						// each getString directly; an SQL NULL becomes a null value instead of
						// being trimmed.
						userName = resultSet.wasNull() ? null : userName.trim();
						strBuff.append(objGen.writeValueOf("Name", userName));
						String userFirstname = resultSet.getString(i++);
						userFirstname = resultSet.wasNull() ? null : userFirstname.trim();
						strBuff.append(objGen.writeValueOf("PersonalName", userFirstname));
						String userLastname = resultSet.getString(i++);
						userLastname = resultSet.wasNull() ? null : userLastname.trim();
						strBuff.append(objGen.writeValueOf("FamilyName", userLastname));
						String creationDate = resultSet.getString(i++);
						creationDate = resultSet.wasNull() ? null : creationDate.trim();
						strBuff.append(objGen.writeValueOf("CreationDateTime", creationDate));
						String expiryDate = resultSet.getString(i++);
						expiryDate = resultSet.wasNull() ? null : expiryDate.trim();
						strBuff.append(objGen.writeValueOf("ExpiryDateTime", expiryDate));
						String strPrivileges = resultSet.getString(i++);
						strPrivileges = resultSet.wasNull() ? null : strPrivileges.trim();
						strBuff.append(objGen.writeValueOf("Privileges", strPrivileges));
						i++;	// column 8 is not read
						String strAccount = resultSet.getString(i++);
						// Account, like UserIndex and NoteColor, is passed on untrimmed and
						// without a null check.
						strBuff.append(objGen.writeValueOf("Account", strAccount));
						String strComment = resultSet.getString(i++);
						strComment = (resultSet.wasNull()?null:strComment.trim());
						strBuff.append(objGen.writeValueOf("Comment",strComment));
						String deletedDateTime = resultSet.getString(i++);
						deletedDateTime= (resultSet.wasNull()?null:deletedDateTime.trim());
						strBuff.append(objGen.writeValueOf("DeletedDateTime",deletedDateTime));
						String strUserAlive = resultSet.getString(i++);
						strUserAlive = (resultSet.wasNull()?null:strUserAlive.trim());
						strBuff.append(objGen.writeValueOf("UserAlive",strUserAlive));
						i++;	// column 13 is not read
						String e_Mail = resultSet.getString(i++);
						e_Mail = (resultSet.wasNull() ? null : e_Mail.trim());
						strBuff.append(objGen.writeValueOf("MailId",e_Mail));
						String strFax = resultSet.getString(i++);
						strFax = (resultSet.wasNull() ? null : strFax.trim());
						strBuff.append(objGen.writeValueOf("Fax",strFax));
						String strNoteColor = resultSet.getString(i++);
						strBuff.append(objGen.writeValueOf("NoteColor",strNoteColor));
						String parentGroupIndex = resultSet.getString(i++);
						parentGroupIndex = (resultSet.wasNull() ? null : parentGroupIndex.trim()); 
						strBuff.append(objGen.writeValueOf("ParentGroupIndex",parentGroupIndex));					
						// Column 18 decides where the later values sit: with "G", column 19 is
						// SuperiorIndex, 20 is GroupRoleIndex and 21 to 23 hold the password and
						// lock values; with another value, 19 is SuperiorIndex and 20 to 22 hold
						// them; with NULL, 19 is skipped and 20 to 22 hold them.
						String associationType = resultSet.getString(i++);		
						if (!resultSet.wasNull())
						{
							// SuperiorFlag is written trimmed, and only when column 18 is not
							// NULL.
							strBuff.append(objGen.writeValueOf("SuperiorFlag",associationType.trim()));						
							if (associationType.trim().equalsIgnoreCase("G"))	//Complete Group Association
							{
								String superiorIndex = resultSet.getString(i++);
								superiorIndex = (resultSet.wasNull()?null:superiorIndex.trim());
								strBuff.append(objGen.writeValueOf("SuperiorIndex",superiorIndex));							
								String groupRoleIndex = resultSet.getString(i++);
								groupRoleIndex = resultSet.wasNull()?null:groupRoleIndex.trim();
								strBuff.append(objGen.writeValueOf("GroupRoleIndex",groupRoleIndex));			
								String passwordNeverExpires = resultSet.getString(i++);
								passwordNeverExpires = (resultSet.wasNull()?null:passwordNeverExpires.trim());
								strBuff.append(objGen.writeValueOf("PasswordNeverExpire",passwordNeverExpires));							
								String passwordExpiryTime = resultSet.getString(i++);
								passwordExpiryTime = (resultSet.wasNull()?null:passwordExpiryTime.trim());
								strBuff.append(objGen.writeValueOf("PasswordExpiryTime",passwordExpiryTime));
								String userLock = resultSet.getString(i++);
								userLock = (resultSet.wasNull()?null:userLock.trim());
								strBuff.append(objGen.writeValueOf("UserLock",userLock));
							}
							else
							{
								String superiorIndex = resultSet.getString(i++);
								superiorIndex = (resultSet.wasNull()?null:superiorIndex.trim());
								strBuff.append(objGen.writeValueOf("SuperiorIndex",superiorIndex));
								String passwordNeverExpires = resultSet.getString(i++);
								passwordNeverExpires = (resultSet.wasNull()?null:passwordNeverExpires.trim());
								strBuff.append(objGen.writeValueOf("PasswordNeverExpire",passwordNeverExpires));							
								String passwordExpiryTime = resultSet.getString(i++);
								passwordExpiryTime = (resultSet.wasNull()?null:passwordExpiryTime.trim());
								strBuff.append(objGen.writeValueOf("PasswordExpiryTime",passwordExpiryTime));
								String userLock = resultSet.getString(i++);
								userLock = (resultSet.wasNull()?null:userLock.trim());
								strBuff.append(objGen.writeValueOf("UserLock",userLock));
							}
						}
						else	//associationType is null
						{
							i++;	// column 19 is not read
							String passwordNeverExpires = resultSet.getString(i++);
							passwordNeverExpires = (resultSet.wasNull()?null:passwordNeverExpires.trim());
							strBuff.append(objGen.writeValueOf("PasswordNeverExpire",passwordNeverExpires));							
							String passwordExpiryTime = resultSet.getString(i++);
							passwordExpiryTime = (resultSet.wasNull()?null:passwordExpiryTime.trim());
							strBuff.append(objGen.writeValueOf("PasswordExpiryTime",passwordExpiryTime));
							String userLock = resultSet.getString(i++);
							userLock = (resultSet.wasNull()?null:userLock.trim());
							strBuff.append(objGen.writeValueOf("UserLock",userLock));												
						}
					}
				}
				// The next result is read by row position in column 1: the first row gives
				// UserInbox, the second UserSentItem and the third UserTrash; with only two rows,
				// UserTrash is left out.
				if (callableStmt.getMoreResults() == true) {
					resultSet = callableStmt.getResultSet();
					if (resultSet.next())
					{
						String strUserInbox = resultSet.getString(1);
						strBuff.append(objGen.writeValueOf("UserInbox", strUserInbox));
					}
					if (resultSet.next()) 
					{
						String strUserSentItem = resultSet.getString(1);
						strBuff.append(objGen.writeValueOf("UserSentItem", strUserSentItem));
					}
					if (resultSet.next())	
					{	
						String strUserTrash = resultSet.getString(1);
						strBuff.append(objGen.writeValueOf("UserTrash", strUserTrash));
					}								
				}
				// This closing tag is appended once, after the folder values, whether or not any
				// user rows were read.
				strBuff.append("  </User>\n");
				// getMoreResults runs before the flag test, so the result pointer moves on even
				// when DataAlsoFlag is not Y; the role set is read only for Y.
				if (callableStmt.getMoreResults() && strDataAlsoFlag.equalsIgnoreCase("Y") == true) 
				{
					resultSet = callableStmt.getResultSet();
					strBuff.append("  <RoleInfo>\n");
					// Each row becomes one Role element from columns 1 to 7 in order, with SQL
					// NULLs written as null values.
					while (resultSet.next()) 
					{
						int i=1;
						strBuff.append("  <Role>\n");
						String strGroupIndex = resultSet.getString(i++);
						strGroupIndex = (resultSet.wasNull() ? null : strGroupIndex.trim());
						strBuff.append(objGen.writeValueOf("GroupIndex", strGroupIndex));
						String strGroupName =  resultSet.getString(i++);	
						strGroupName = (resultSet.wasNull() ? null : strGroupName.trim());
						strBuff.append(objGen.writeValueOf("GroupName", strGroupName));
						String strUserIndex = resultSet.getString(i++);
						strUserIndex = (resultSet.wasNull() ? null : strUserIndex.trim());
						strBuff.append(objGen.writeValueOf("UserIndex", strUserIndex));
						String strUserName = resultSet.getString(i++);	
						strUserName = (resultSet.wasNull() ? null : strUserName.trim());
						strBuff.append(objGen.writeValueOf("UserName", strUserName));
						String strGroupRoleId = resultSet.getString(i++);
						strGroupRoleId = (resultSet.wasNull() ? null : strGroupRoleId.trim());
						strBuff.append(objGen.writeValueOf("GroupRoleId", strGroupRoleId));
						String strRoleId = resultSet.getString(i++);
						strRoleId = (resultSet.wasNull() ? null : strRoleId.trim());
						strBuff.append(objGen.writeValueOf("RoleId", strRoleId));
						String strRoleName = resultSet.getString(i++);
						strRoleName = (resultSet.wasNull() ? null : strRoleName.trim());
						strBuff.append(objGen.writeValueOf("RoleName", strRoleName));
						strBuff.append("  </Role>\n");
					}
					strBuff.append("  </RoleInfo>\n");
				}
			}
			strBuff.append(objGen.closeOutputFile("NGOGetUserProperty"));
		}
		catch (SQLException conerr)
		{
			DatabaseTransactionServer.errorlog.debug("",conerr);
			nError = -1003;
			// Error code 0 means the driver gave no vendor code, so the description is built from
			// the SQL state; e.g. state 08S01 gives the JTSSQLError message followed by "(SQL
			// State : 08S01)". Any other code keeps the driver's own message.
			if (conerr.getErrorCode() == 0)
				strErrorDesc = new StringBuffer().append(new JTSSQLError(conerr.getSQLState()).getMessage()).append("(SQL State : ").append(conerr.getSQLState()).append(")").toString();
			else				
				strErrorDesc = conerr.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1012; // NumberFormatException
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1001;	// Required Tag is missing or is Blank
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1000;	// Internal Error
			strErrorDesc = e.toString();
		}
		catch (Error e)
		{
			// Catching Error as well means every throwable ends as a JTSException code rather than
			// escaping this method.
			DatabaseTransactionServer.errorlog.debug("",e);
			nError = -1000;	// Internal Error
			strErrorDesc = e.toString();
		}
		finally
		{
			// The close is tried on every path, and any failure during close is ignored so it
			// cannot replace the outcome already decided.
			try 
			{
				if (callableStmt != null)
				{
					callableStmt.close();
					callableStmt = null;
				}
			} catch (Exception e) {}
			// The outcome rests only on nError: a non-zero code is thrown with its description,
			// which stays the initial empty string for -1012 and -1001; otherwise the built reply
			// is returned.
			if (nError != 0)
				throw new JTSException(nError, strErrorDesc);			
			else
				return strBuff.toString();			
		}
	}
}
