/*
 * Calls the stored procedure PRTGetAncestorList for one folder index, with optional right and
 * subfolder-count flags, and turns the returned status and cursor into a Folders XML list with one
 * Folder element per row. A status of -50112 is reported as 0 without reading the cursor, and a
 * negative status adds an Error element. Caught failures become negative main codes, which the
 * finally block raises as JTSException in place of the reply.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

import oracle.jdbc.OracleTypes;

public class NGOGetAncestorList extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator out) throws JTSException
	{
		ResultSet rs = null;
		StringBuffer outBuf = null;
		CallableStatement stmt = null;

		int mainCode=0;
		int omniErrorType = 0;
		String message=null;

		int userDBId = 0;
		int folderIndex = 0;
		char rightFlag = '\0';
		char subFolderCount = '\0';

		int status = 0;
		int queryTimeout = 0;
		try
		{
			String str = parser.getValueOf("UserDBId");
			// Empty numeric fields default to 0, and non-numeric ones fail with -1012.
			if (str.equals(""))
				userDBId = 0;
			else 
				userDBId = Integer.parseInt(str);
			str = parser.getValueOf("FolderIndex");

			if(str.equals(""))
				folderIndex = 0;
			else 
				folderIndex = Integer.parseInt(str);
			str = parser.getValueOf("RightFlag");
			// Only the first character of each flag is kept. '\0' marks an absent value, which is
			// sent below as SQL NULL.
			if(str.equals(""))
				rightFlag = '\0';
			else 
				rightFlag = str.charAt(0);
			str = parser.getValueOf("SubFolderCount");
			if(str.equals(""))
				subFolderCount = '\0';
			else 
				subFolderCount = str.charAt(0);

			stmt = con.prepareCall("{call PRTGetAncestorList(?,?,?,?,?,?,?)}");
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setInt(3, folderIndex);
			if(rightFlag == '\0')
			{
				stmt.setNull(4, Types.CHAR );
			}
			else
			{
				stmt.setString(4, String.valueOf(rightFlag));
			}
			if(subFolderCount == '\0')
			{
				stmt.setNull(5, Types.CHAR );
			}
			else
			{
				stmt.setString(5, String.valueOf(subFolderCount));
			}                
			stmt.registerOutParameter(6, Types.INTEGER);
			stmt.registerOutParameter(7, OracleTypes.CURSOR);

			// The query timeout is looked up by cabinet name before the call runs.
			queryTimeout = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeout);
			
			stmt.execute();
	
			outBuf = new StringBuffer(500);
			outBuf.append(out.createOutputFile("NGOGetAncestorList"));
			
			// Parameter 6 carries the status and parameter 7 the folder cursor.
			status = stmt.getInt(6);  
			// -50112 is reported as success, but the result set is not read
			if(status == -50112)
			{
				status = 0;
				omniErrorType = -50112;
			}
			else
				omniErrorType = 0;

			outBuf.append(out.writeValueOf("Status", String.valueOf(status)));
			if(status>=0) 
			{
				if (omniErrorType >= 0) 
				{
					rs = (ResultSet)stmt.getObject(7);
					if(rs != null) 
					{
						outBuf.append("<"+"Folders"+">\n");
						// Every row is written in cursor order, with no fetch limit.
						while(rs.next()) 
						{
							outBuf.append("<"+"Folder"+">\n");
							outBuf.append(out.writeValueOf("FolderIndex", String.valueOf(rs.getInt(1))));
							outBuf.append(out.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(2))));
							str = rs.getString(3);
							// Null text and date columns are passed to writeValueOf as null, while
							// null single-character columns become '\0'.
							outBuf.append(out.writeValueOf("FolderName",rs.wasNull()? null : str.trim()));
							outBuf.append(out.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(4))));
							str = rs.getString(5);
							outBuf.append(out.writeValueOf("CreationDateTime",rs.wasNull()? null : str.trim()));
							str = rs.getString(6);
							outBuf.append(out.writeValueOf("RevisedDateTime",rs.wasNull()? null : str.trim()));
							str = rs.getString(7);
							outBuf.append(out.writeValueOf("AccessDateTime", rs.wasNull()? null : str.trim()));
							outBuf.append(out.writeValueOf("DataDefIndex", String.valueOf(rs.getInt(8))));
							str = rs.getString(9);
							outBuf.append(out.writeValueOf("AccessType", String.valueOf(rs.wasNull()? '\0' : str.charAt(0))));
							outBuf.append(out.writeValueOf("ImageVolumeIndex", String.valueOf(rs.getInt(10))));
							str = rs.getString(11);
							outBuf.append(out.writeValueOf("FolderType", String.valueOf(rs.wasNull()? '\0' : str.charAt(0))));
	
							str = rs.getString(12);
							outBuf.append(out.writeValueOf("FolderLock",String.valueOf(rs.wasNull()? '\0' :str.charAt(0))));
							// Columns 13, 19 and 23 are not read, so element order follows these
							// reads rather than column numbers.
							str = rs.getString(14);
							outBuf.append(out.writeValueOf("Location", String.valueOf(rs.wasNull()? '\0' : str.charAt(0))));
							str = rs.getString(15);
							outBuf.append(out.writeValueOf("DeletedDateTime",rs.wasNull()? null :str.trim()));
							str = rs.getString(16);
							outBuf.append(out.writeValueOf("VersionFlag",String.valueOf(rs.wasNull()? '\0' :str.charAt(0))));
							str = rs.getString(17);
							outBuf.append(out.writeValueOf("ExpiryDateTime", rs.wasNull()? null : str.trim()));
							str = rs.getString(18);
							outBuf.append(out.writeValueOf("Comment", rs.wasNull()? null : str.trim()));
							str = rs.getString(20);
							outBuf.append(out.writeValueOf("ACL", rs.wasNull()? null : str.trim()));
							str = rs.getString(21);
							outBuf.append(out.writeValueOf("FinalizedFlag",String.valueOf(rs.wasNull()? '\0' : str.charAt(0))));
							str = rs.getString(22);
							outBuf.append(out.writeValueOf("FinalizedDateTime", rs.wasNull()? null :str.trim()));
							str = rs.getString(24);
							outBuf.append(out.writeValueOf("ACLMoreFlag",String.valueOf(rs.wasNull()? '\0' : str.charAt(0))));
							// MappedDirectory is always written as an empty value, not taken from
							// the cursor.
							outBuf.append(out.writeValueOf("MappedDirectory", ""));
							str = rs.getString(25);
							outBuf.append(out.writeValueOf("LoginUserRights", rs.wasNull()? null : str.trim()));
							outBuf.append(out.writeValueOf("NoOfSubFolders", String.valueOf(rs.getInt(26))));
	
							// These document counts are fixed at -1 and the user-name fields at
							// empty strings. None of them come from the cursor.
							outBuf.append(out.writeValueOf("NoOfDocs",String.valueOf("-1")));                        
							outBuf.append(out.writeValueOf("NoOfReferencedDocs",String.valueOf("-1")));
							outBuf.append(out.writeValueOf("Owner",""));
							outBuf.append(out.writeValueOf("LockByUser",""));
	
							outBuf.append(out.writeValueOf("FinalizedBy",""));
							outBuf.append("</"+"Folder"+">\n");
						}
						outBuf.append("</"+"Folders"+">\n");
						rs.close();
					}
				}                                
			}
			else 
			{  
				// Error text is resolved from the status code for this user.
				outBuf.append(out.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			}                    
			outBuf.append(out.closeOutputFile("NGOGetAncestorList"));
			stmt.close();
			stmt = null;
		}
		catch(SQLException se) 
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			mainCode = -1003;
			// When the vendor code is 0, only SQL state 08S01 yields a message; other states leave
			// it null. A nonzero vendor code uses the driver's message.
			if(se.getErrorCode()==0)
			{
				if(se.getSQLState().equalsIgnoreCase("08S01"))
				{
                    JTSSQLError jse=new JTSSQLError(se.getSQLState());
                    message=jse.getMessage()+"(SQL State : "+se.getSQLState()+")";
				}
			}
			else message = se.getMessage();
		}
        catch(NumberFormatException nfe) 
		{
			// Raised when UserDBId or FolderIndex is not numeric.
			DatabaseTransactionServer.errorlog.debug("",nfe);
            mainCode = -1012;
		}
        catch(NullPointerException ne)
        {
	       mainCode = -1001;
        }
		catch(Exception e) 
		{
			mainCode = -1000;
			message = e.toString();
		}
		catch(Error err) 
		{
			mainCode = -1000;
			message = err.toString();
		}
		finally 
		{
			try 
			{
				if(stmt!=null) 
				{
					stmt.close(); 
					stmt = null;
				}
			}
            catch(Exception e1) 
            {
            }

     		// A nonzero main code throws from finally, so the partial reply is discarded.
     		if(mainCode != 0)
        	{
        		throw new JTSException(mainCode,message );
        	}
          	return outBuf.toString();
		}        
	
	}
}
