/*
 * Changes the properties of one group by calling the stored procedure PRTChangeGroupProperty and
 * turns its result sets into an XML reply. Request values are read from the parser, and empty ones
 * are sent as SQL NULL. A license flag, read first, decides how the second result set is read. The
 * first result set holds a status, and only when it is zero or more is the second one read: either
 * as action ids for maker-checker entries, whose request XML is then saved, or as rows of group
 * details. Every failure is mapped to a JTSException with a numeric code once the statements are
 * closed.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOChangeGroupProperty extends NGOServerInterface
{
	/**
	 * Returns the reply XML built in outputXML; on failure the finally block throws instead, so
	 * the return is reached only when returnValue stayed 0.
	 */
	public String execute(Connection connection, XMLParser parser, XMLGenerator writer) throws JTSException
    {
		StringBuffer outputXML = null;
		// Variable Declarations
		String errString = null;
		String strMainGroupIndex="";
		String strParentGroupIndex="";
		// Stays "N" unless the PDBLicense query returns a row; it picks which of the two ways the
		// second result set is read.
		String isMakerCheckerEnabled = "N";
		int returnValue = 0;
		// set when the MainGroupIndex tag was used in place of ParentGroupIndex
		int mainGroupIndexUsed = 0;
		int userDBId=0;
		PreparedStatement pstmt = null;
		CallableStatement cstmtChangeGroupProperty = null;
		ResultSet resultSet = null;
		Statement stmt = null;
		try
		{
			
			// get the userDBId
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			
			
			stmt = connection.createStatement();
			//check Maker Checker Enabled
			try{
				// Any failure here, including a missing table or a NULL value whose trim throws,
				// is swallowed, so the flag keeps its default of "N"; only the first row is read.
				resultSet = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if(resultSet.next())
				{
					isMakerCheckerEnabled = resultSet.getString(1).trim();
					resultSet.close();
				}
			}catch(Exception e){}
			
			stmt.close();
			
			
			// send query to run one of the stored procedure
			cstmtChangeGroupProperty = connection.prepareCall("exec PRTChangeGroupProperty ?,?,?,?,?,?,?,?,?");
		  
			// set the data to be send to the stored procedure
			// set UserDBId
			cstmtChangeGroupProperty.setInt(1,userDBId);
			cstmtChangeGroupProperty.setString(2,DatabaseTransactionServer.hostName);					
			// GroupIndex is required: an empty or non-numeric value, or one outside the short
			// range such as 40000, throws NumberFormatException and ends as code -1012.
			cstmtChangeGroupProperty.setShort(3,(Short.parseShort(parser.getValueOf("GroupIndex"))));
			
			// set GroupName
			String groupName = parser.getValueOf("GroupName");
			if(groupName.equals(""))
				cstmtChangeGroupProperty.setNull(4,java.sql.Types .CHAR);
			else
				cstmtChangeGroupProperty.setString(4,groupName);
			// set ExpiryDateTime
			String expiryDateTime = parser.getValueOf("ExpiryDateTime");
			if(expiryDateTime.equals(""))
				cstmtChangeGroupProperty.setNull(5,java.sql.Types.CHAR);
			else
			cstmtChangeGroupProperty.setString(5,expiryDateTime);
			// set Privileges
			 
			String privileges = parser.getValueOf("Privileges");
			if(privileges.equals(""))
				cstmtChangeGroupProperty.setNull(6,java.sql.Types.CHAR);
			else
				cstmtChangeGroupProperty.setString(6,privileges);
		
			// set OwnerIndex
			String scOwnerIndex = parser.getValueOf("OwnerIndex");
			if(scOwnerIndex.equals(""))
				cstmtChangeGroupProperty.setNull(7,java.sql.Types.SMALLINT);
			else
				cstmtChangeGroupProperty.setShort(7,(Short.parseShort(scOwnerIndex)));
			// set Comment
			String comment = parser.getValueOf("Comment").trim();
			if(comment.equals(""))
				cstmtChangeGroupProperty.setNull(8,java.sql.Types.CHAR);
			else
			cstmtChangeGroupProperty.setString(8,comment);
		
			// set parentGroupindex 	
			strParentGroupIndex = parser.getValueOf("ParentGroupIndex");
			// set MainGroupIndex(if ParentGroupIndex found null) 	
			if( strParentGroupIndex.equals("") ) 
			{
				// Fallback: a MainGroupIndex of 0 counts as absent, and any other number becomes
				// parameter 9 and sets mainGroupIndexUsed, which later changes how MainGroupIndex
				// is written; e.g. an empty ParentGroupIndex with MainGroupIndex "5" sends 5,
				// while "0" sends NULL.
				strParentGroupIndex = parser.getValueOf("MainGroupIndex");
				if(!strParentGroupIndex.equals("")) 	
				{
					if( Short.parseShort(strParentGroupIndex) == 0 )
						strParentGroupIndex = "";
					else
						mainGroupIndexUsed = 1;
				}
				else
					strParentGroupIndex = "";
			}	
			if(strParentGroupIndex.equals(""))
				cstmtChangeGroupProperty.setNull(9, java.sql.Types.SMALLINT);
			else
				cstmtChangeGroupProperty.setShort(9, (Short.parseShort(strParentGroupIndex)));
			cstmtChangeGroupProperty.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			
			cstmtChangeGroupProperty.execute();
			
			
			 // Starts at -1 so that a missing first result set, or one with no row, leaves no
			 // Status tag and skips the second result set.
			 int status = -1;
			 outputXML = new StringBuffer(500);
			 // append the root tag
			 outputXML.append(writer.createOutputFile("NGOChangeGroupProperty"));
			 resultSet = cstmtChangeGroupProperty.getResultSet();

			 if(resultSet != null)
			 {
				 if(resultSet.next())
				 {
					 status = resultSet.getInt(1);
					 outputXML.append(writer.writeValueOf("Status", String.valueOf(status)));
					
					 if(status<0)
					 {
						 // A negative status is turned into an Error message through JTSDBError
						 // for this user.
						 outputXML.append(writer.writeValueOf("Error", JTSDBError.getMessage(status,connection,userDBId)));
					 }
				 }
			 }
				 
			 
			if( status >= 0 )
			{
				// getMoreResults moves to the second result set; if there is none, the reply holds
				// only Status.
				if(cstmtChangeGroupProperty.getMoreResults())
				{
					resultSet=cstmtChangeGroupProperty.getResultSet();
					while(resultSet.next())
					{
						if(isMakerCheckerEnabled.equalsIgnoreCase("Y"))
						{
							// In maker-checker mode the first column of each row is an action id,
							// echoed as ActionId, and the request text is stored against it.
							int actionId = resultSet.getInt(1);
							outputXML.append(writer.writeValueOf("ActionId", String.valueOf(actionId)));
									
							//Update PDBMakerCheckerInfo
							String strInputXML =parser.toString();
							try{
								// If the request text has no "<NGO", indexOf gives -1, substring
								// throws, and the call ends with code -1000.
								pstmt = connection.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
								
								// The stored OperationXML is the request text from the first
								// "<NGO" onward. A failure in this update is rethrown, so the
								// call ends in an error.
								pstmt.setString(1, strInputXML.substring(strInputXML.indexOf("<NGO")));
								pstmt.setInt(2, actionId);
								pstmt.executeUpdate();
								pstmt.close();
								// Clearing pstmt keeps the finally block from closing it again; a
								// statement left open by a failure is closed there.
								pstmt = null;
							}catch (Exception e){ throw e; }
						}
						else
						{
							// Without maker-checker, each row becomes one Group element, with
							// columns read by position from 1 to 11.
							outputXML.append("<Group>\n");
							outputXML.append(writer.writeValueOf("GroupIndex", (String.valueOf(resultSet.getShort(1)))));
							// Column 2 is kept and written as MainGroupIndex only when the
							// MainGroupIndex fallback was not used.
							strMainGroupIndex = String.valueOf(resultSet.getShort(2));
							String str = resultSet.getString(3);
							// wasNull refers to the column just read, so each getString comes
							// right before its check; a NULL column is written with a null value.
							outputXML.append(writer.writeValueOf("GroupName", (resultSet.wasNull() ? null : str.trim())));
							str = resultSet.getString(4);
							outputXML.append(writer.writeValueOf("CreationDateTime", (resultSet.wasNull() ? null : 
							str.trim())));
							str = resultSet.getString(5);
							outputXML.append(writer.writeValueOf("ExpiryDateTime", (resultSet.wasNull() ? null : 
							str.trim())));
							str = resultSet.getString(6);
							outputXML.append(writer.writeValueOf("Privileges", (resultSet.wasNull() ? null : str.trim())));
							outputXML.append(writer.writeValueOf("OwnerIndex", (resultSet.getShort(7) + "")));
							str = resultSet.getString(8);
							outputXML.append(writer.writeValueOf("GroupType", String.valueOf(
							resultSet.wasNull() ? 0 : str.charAt(0))));
							str = resultSet.getString(9);
							outputXML.append(writer.writeValueOf("Comment", (resultSet.wasNull() ? null : str.trim())));
							str = resultSet.getString(10);
							outputXML.append(writer.writeValueOf("OwnerName", (resultSet.wasNull() ? null : str.trim())));
							str = resultSet.getString(11);
							// When the fallback was used, column 11 is written as MainGroupIndex
							// and no ParentGroupIndex tag is written; otherwise column 11 becomes
							// ParentGroupIndex, and the wasNull check still refers to column 11.
							if(mainGroupIndexUsed != 0)
							{
								outputXML.append(writer.writeValueOf("MainGroupIndex", str.trim()));
							}
							else
							{
								outputXML.append(writer.writeValueOf("MainGroupIndex", strMainGroupIndex));
								outputXML.append(writer.writeValueOf("ParentGroupIndex", (resultSet.wasNull() ? null : 
									str.trim())));
							}
							outputXML.append("</Group>\n");
						}// end else
					}// end while resultset
				}// end nextresultset
			}
			// close root tag
			outputXML.append(writer.closeOutputFile("NGOChangeGroupProperty"));
			// Closing and nulling here means the finally block skips this statement on success.
			cstmtChangeGroupProperty.close();
			cstmtChangeGroupProperty = null;
		}
		catch (SQLException sqle)
	  	{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			// SQL errors give -1003; with vendor code 0 a message is built only for SQL state
			// 08S01, so any other state leaves errString null.
			returnValue = -1003;
			if (sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
						errString = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
			else 
				errString = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// A bad number in UserDBId, GroupIndex, OwnerIndex or either group index tag ends here
			// with -1012 and no message.
			returnValue = -1012;
		}
		catch (NullPointerException nullException)
     	{
			DatabaseTransactionServer.errorlog.debug("", nullException);
			returnValue = -1001;
     	}
		catch (Exception exception)
	  	{
			DatabaseTransactionServer.errorlog.debug("", exception);
			returnValue = -1000;
			errString = exception.toString();
		}
		catch (Error exception)
	  	{
			DatabaseTransactionServer.errorlog.debug("", exception);
			returnValue = -1000;
			errString = exception.toString();
		}
		finally
	  	{
			try
			{
				if (cstmtChangeGroupProperty != null)
				{
					cstmtChangeGroupProperty.close();
					cstmtChangeGroupProperty = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt=null;
				}
				
			}
			catch (Exception e){}
			
			// Throwing from finally replaces the return below, so callers get either the reply or
			// a JTSException carrying the code and message.
			if (returnValue != 0)
				throw new JTSException(returnValue, errString);
		}
		return(outputXML.toString());
	}
}
