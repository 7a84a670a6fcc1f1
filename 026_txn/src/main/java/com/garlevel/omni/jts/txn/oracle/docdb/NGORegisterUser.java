/*
 * Registers a user through the PRTRegisterUser stored procedure, which takes fifteen inputs read
 * from the request XML and returns two outputs. The method then writes the procedure's status and
 * the new user's group and folder indexes into an XML response. First it reads the PwdSensitivity
 * flag from PDBLicense, which decides whether the password keeps its case before it is encoded.
 * Empty request fields are sent as SQL nulls. Failures become JTSException return codes, raised in
 * the finally block once both statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGORegisterUser extends NGOServerInterface
{
	/**
	 * Only the statements opened here are closed; the connection passed in is left open.
	 */
	public String execute(Connection con, XMLParser inputxml, XMLGenerator genxml) throws JTSException
	{
		StringBuffer outputxml 	 = null;
		CallableStatement cstmt	 = null;
		// Stays 0 on success; each catch sets a nonzero code, and the finally block turns that
		// code into a JTSException, so the return line is reached only on success.
		int returncode	 		 = 0;
		String errorcode  		 = null;
		ResultSet rs = null;
		String sqlstatement 	 = null;
		Statement stmt = null;
		
		try
		{
			cstmt = con.prepareCall("{call PRTRegisterUser(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setString(1,inputxml.getValueOf("UserName"));
			cstmt.setString(2,inputxml.getValueOf("TargetUserName"));
			
			String targetuserpass = inputxml.getValueOf("TargetUserPassword");
			stmt   = con.createStatement();
			// Keeps "N" when PDBLicense has no row or the query fails, because the inner catch
			// swallows the error; a null column also fails inside that try and leaves the default.
			String pwdSensitive = "N";
			try
			{
				sqlstatement = "select PwdSensitivity from PDBLicense";
				rs = stmt.executeQuery(sqlstatement);
				
				if ( rs.next() )
				{
					pwdSensitive = rs.getString(1).trim();
					rs.close();
				}
			}
			catch(Exception e)
			{
				if(rs != null)
					rs.close();
			}
			// The license statement is closed before the procedure call, and nulling it stops the
			// finally block from closing it again.
			stmt.close();
			stmt = null;
			byte targetuserpassencoded[] = null;
			// With "Y" the trimmed password is encoded exactly as typed; otherwise it is
			// upper-cased first, so "Secret" and "SECRET" encode to the same bytes.
			if(pwdSensitive.equalsIgnoreCase("Y"))
			{
				targetuserpassencoded = JTSSecurity.encode(targetuserpass.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
			}
			else
			{
				targetuserpassencoded = JTSSecurity.encode(targetuserpass.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
				
			}
			// An empty password is bound as a VARBINARY null instead of the encoded bytes computed
			// above.
			if(targetuserpass.equals(""))
				cstmt.setNull(3,Types.VARBINARY);
			else
				cstmt.setBytes(3,targetuserpassencoded);
			/*
			  MainGroupName is passed to the stored procedure as is, even when empty.
			*/
			cstmt.setString(4,inputxml.getValueOf("MainGroupName"));			
			if(inputxml.getValueOf("CurrentDateTime").equals(""))
				cstmt.setNull(5,Types.CHAR);
			else
				cstmt.setString(5,inputxml.getValueOf("CurrentDateTime"));

			// ImageVolumeIndex has no empty-value fallback, so a blank or non-numeric value throws
			// NumberFormatException and ends as return code -1012.
			cstmt.setInt(6,Integer.parseInt(inputxml.getValueOf("ImageVolumeIndex")));
			
			if(inputxml.getValueOf("PersonalName").equals(""))
				cstmt.setNull(7,Types.CHAR);
			else
				cstmt.setString(7,inputxml.getValueOf("PersonalName"));
			
			if(inputxml.getValueOf("FamilyName").equals(""))
				cstmt.setNull(8,Types.CHAR);
			else
				cstmt.setString(8,inputxml.getValueOf("FamilyName"));
			
			if(inputxml.getValueOf("MailId").equals(""))
				cstmt.setNull(9,Types.CHAR);
			else
				cstmt.setString(9,inputxml.getValueOf("MailId"));

			if(inputxml.getValueOf("Fax").equals(""))
				cstmt.setNull(10,Types.CHAR);
			else
				cstmt.setString(10,inputxml.getValueOf("Fax"));

			// An empty NoteColor becomes -1, and any negative value, whether sent or defaulted, is
			// bound as null; 0 is bound as 0.
			int notecolor_val		= 0;
			if(inputxml.getValueOf("NoteColor").equals(""))
				notecolor_val=-1;
			else
				notecolor_val = Integer.parseInt(inputxml.getValueOf("NoteColor"));

			if(notecolor_val < 0)
				cstmt.setNull(11,Types.INTEGER);
			else
				cstmt.setInt(11,notecolor_val);

			// Same rule as NoteColor: an empty value or -1 binds null, and 0 or above binds the
			// number.
			int roleId = -1;
			String roleId_str = inputxml.getValueOf("RoleId");

			if(roleId_str.equals(""))
				roleId = -1;
			else
				roleId = Integer.parseInt(roleId_str);

			if(roleId >= 0)
			{
				cstmt.setInt(12,roleId);
			}
			else
			{
				cstmt.setNull(12,Types.INTEGER);
			}

			int superior_Index = -1;
			String superior_str		= inputxml.getValueOf("superiorIndex");
			if (superior_str.equals(""))
			{
				superior_Index = -1;
			}	
			else
			{
				superior_Index = Integer.parseInt(superior_str);
			}	

			if (superior_Index >= 0)
			{					
					cstmt.setInt(13,superior_Index);
			}
			else
			{
					cstmt.setNull(13,Types.INTEGER);
			}

			// Parsed here but bound after SuperiorFlag, because SuperiorFlag takes slot 14 and
			// this value takes slot 15.
			int parentGroupIndex = -1;
			String parentGroupIndex_str = inputxml.getValueOf("ParentGroupIndex");
			if (parentGroupIndex_str.equals(""))
			{
					parentGroupIndex = -1;
			}
			else
			{
					parentGroupIndex = Integer.parseInt(parentGroupIndex_str);
			}
			String superiorFlag = inputxml.getValueOf("SuperiorFlag");

			if(superiorFlag.equals(""))
			{
					cstmt.setNull(14,Types.CHAR);
			}
			else
			{
					cstmt.setString(14,superiorFlag);
			}
			if (parentGroupIndex >= 0)
			{
					cstmt.setInt(15,parentGroupIndex);
			}
			else
			{
					cstmt.setNull(15,Types.INTEGER);
			}
			// Slot 16 returns the status and slot 17 returns an Oracle ref cursor holding the
			// created user's group and folder row.
			cstmt.registerOutParameter(16,Types.INTEGER);
			cstmt.registerOutParameter(17,oracle.jdbc.OracleTypes.CURSOR);

			// The timeout is looked up per cabinet named in the request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputxml.getValueOf("CabinetName")));
			int errorsqlcode = 0;
			try
			{
				cstmt.execute();
			}
			catch(SQLException e)
			{
				// Only vendor code 2627 is absorbed; any other SQLException goes to the outer
				// handler, which sets -1003.
				errorsqlcode = e.getErrorCode();
				// error code 2627 is not rethrown; it is reported as status -50014 below
				  if(errorsqlcode != 2627)
				  		throw e;
			}

			int status        			= 0;
			String userindex  			= null;
			int mainindex     			= 0;
			ResultSet grpinfo 			= null;
			int grpindex      			= 0;
			String columnValue			= null;

			outputxml = new StringBuffer(500);
			outputxml.append(genxml.createOutputFile("NGORegisterUser"));

			// A nonzero errorsqlcode here can only be 2627, so the output parameters are read only
			// after a clean execute.
			if(errorsqlcode == 0)
			{
				status = cstmt.getInt(16);

				outputxml.append(genxml.writeValueOf("Status",String.valueOf(status)));

				// A negative status skips the cursor and writes the message JTSDBError holds for
				// that status.
				if(status >= 0)
				{
					grpinfo = (ResultSet) cstmt.getObject(17);

					if(grpinfo != null)
					{
						// Each cursor row appends the same element names, so more than one row
						// would give repeated elements.
						while (grpinfo.next())
						{
							outputxml.append(genxml.writeValueOf("MainGroupIndex",String.valueOf(grpinfo.getInt(1))));

							outputxml.append(genxml.writeValueOf("TargetUserIndex",String.valueOf(grpinfo.getInt(2))));

							outputxml.append(genxml.writeValueOf("HomeFolderIndex",String.valueOf(grpinfo.getInt(3))));

							outputxml.append(genxml.writeValueOf("UserInbox",String.valueOf(grpinfo.getInt(4))));

							outputxml.append(genxml.writeValueOf("UserSentItem",String.valueOf(grpinfo.getInt(5))));

							outputxml.append(genxml.writeValueOf("UserTrash",String.valueOf(grpinfo.getInt(6))));

							outputxml.append(genxml.writeValueOf("StartFolderIndex",String.valueOf(grpinfo.getInt(7))));

							outputxml.append(genxml.writeValueOf("ActionItemFolderIndex",String.valueOf(grpinfo.getInt(8))));

							outputxml.append(genxml.writeValueOf("AttachmentFolderIndex",String.valueOf(grpinfo.getInt(9))));

							// wasNull is checked after getString, so a null column writes a null
							// value instead of calling trim on null.
							columnValue = grpinfo.getString(10);

							outputxml.append(genxml.writeValueOf("ParentGroupIndex",grpinfo.wasNull() ? null : columnValue.trim()));

							// This column has no null check, so a null SuperiorFlag throws
							// NullPointerException and ends as return code -1001.
							columnValue = grpinfo.getString(11);

							outputxml.append(genxml.writeValueOf("SuperiorFlag",columnValue.trim()));
							
							// Rows flagged "G" carry both a superior index and a group role index
							// in columns 12 and 13; other rows carry only column 12.
							if((columnValue.trim()).equalsIgnoreCase("G"))
							{
								columnValue = grpinfo.getString(12);

								outputxml.append(genxml.writeValueOf("SuperiorIndex",grpinfo.wasNull() ? null : columnValue.trim()));

								columnValue = grpinfo.getString(13);

								outputxml.append(genxml.writeValueOf("GroupRoleIndex",grpinfo.wasNull() ? null : columnValue.trim()));
							}
							else
							{
								columnValue = grpinfo.getString(12);

								outputxml.append(genxml.writeValueOf("SuperiorIndex",grpinfo.wasNull() ? null : columnValue.trim()));
							}
						}

						grpinfo.close();
					}
				}
				else
				{
					outputxml.append(genxml.writeValueOf("Error",JTSDBError.getMessage(status)));
				}
			}
			else
			{
				// The tolerated 2627 error is reported with the fixed status -50014 and its
				// message instead of the procedure's status.
				status = -50014;
				outputxml.append(genxml.writeValueOf("Status",String.valueOf(status)));
				outputxml.append(genxml.writeValueOf("Error",JTSDBError.getMessage(status)));
			}

			outputxml.append(genxml.closeOutputFile("NGORegisterUser"));
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			returncode = -1003;
			// A nonzero vendor code uses the driver's message; a zero code builds the text from
			// the SQLState, for example "…(SQL State : 08006)".
			if(e.getErrorCode() !=0)
			{
				errorcode	= e.getMessage();
			}
			else
			{
				errorcode	= new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState()+")";
			}
		}
		catch(NumberFormatException e)
		{
			// Parse failures on the index fields land here with -1012 and no message text.
			DatabaseTransactionServer.errorlog.debug("",e);
			returncode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			returncode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			returncode = -1000;
			errorcode  = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			returncode = -1000;
			errorcode  = e.toString();
		}
		finally
		{
			try
			{
				if(cstmt!=null)
					cstmt.close();
			}
			catch(Exception ex){}
			try
			{
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception ex){}

			// Thrown after both statements are closed, so the caller gets the code instead of a
			// partial response.
			if(returncode != 0)
				throw new JTSException(returncode,errorcode);
		}
		// Reached only when returncode is 0, and in that case outputxml was built in the try
		// block.
		return outputxml.toString();
	}
}
