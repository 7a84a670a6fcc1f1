/*
 * Adds users to a group through the stored procedure PRTAddMemberToGroup and returns the outcome
 * as XML. It first reads the maker-checker flag from PDBLicense. It then builds one delimited user
 * list, either from <User> elements that carry a UserIndex and a RoleIndex or from bare
 * <UserIndex> elements, and passes it to the procedure. The first result set yields the status,
 * preceded by an ActionId under maker-checker. When the status is not negative, the next two
 * result sets list the added and the failed users, and which input form was used decides how their
 * columns are read. Any failure is mapped to a JTSException code in the finally block, after the
 * statements are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOAddMemberToGroup extends NGOServerInterface
{

	/***************************************************************************
	 * Calls the procedure 'PRTAddMemberToGroup'
	 ***************************************************************************/
		public String execute(Connection con, XMLParser objXMLParser,
				XMLGenerator objXMLGenerator) throws JTSException
		{
		StringBuffer	output = null;
		CallableStatement	cstmt = null;
		int	errorCode = 0;
		String	error = null;
		int	status = 0;
		ResultSet	rs = null;
		// Set to true when the request has no <User> elements and the bare UserIndex form is used
		// instead; it later decides which column layout is read from the added-user and
		// failed-user result sets.
		boolean isIndexStringInputForUsers = false;
		int userDbId = 0; 
		PreparedStatement pstmt=null;
		int actionId = 0;
		
		try
		{
			Statement stmt = con.createStatement();
			String userList = "";
			short groupIndex = 0;
			
			 userDbId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			 String isMakerCheckerEnabled = "N";
			 // The flag lookup is best effort. A missing license row, a null value or any query
			 // failure leaves the flag at "N", so the call then runs without maker-checker.
			 try {
		            ResultSet rsMakerChecker = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
		            if(rsMakerChecker.next()){
		                isMakerCheckerEnabled = rsMakerChecker.getString(1).trim();
		                rsMakerChecker.close();
		            }
		        } catch(Exception e){
		        }
			 
			stmt.close();

			// GroupIndex must parse as a short. A non-numeric or out-of-range value raises
			// NumberFormatException, which is reported as -1012.
			groupIndex = Short.parseShort(objXMLParser.getValueOf("GroupIndex"));
			
			int userCount = objXMLParser.getNoOfFields("User");
			XMLParser objXMLParserSub =null;
			
			// Each <User> is written as UserIndex, Char255, RoleIndex, Char252. Users 5 with role
			// 2 and 7 with role 3 give "5"+Char255+"2"+Char252+"7"+Char255+"3"+Char252. The first
			// element comes from getFirstValueOf and the rest from getNextValueOf, so the loop
			// starts at 1 and relies on the parser's cursor.
			if (userCount > 0)
			{
				StringBuffer userlistbuff = new StringBuffer();
				 objXMLParserSub = new XMLParser(objXMLParser.getFirstValueOf("User"));
				userlistbuff.append(objXMLParserSub.getValueOf("UserIndex"));
				userlistbuff.append(JTSConstant.Char255);
				userlistbuff.append(objXMLParserSub.getValueOf("RoleIndex"));
				userlistbuff.append(JTSConstant.Char252);
				for (int j = 1; j < userCount; j++)
				{
					objXMLParserSub = new XMLParser(objXMLParser.getNextValueOf("User"));
					userlistbuff.append(objXMLParserSub.getValueOf("UserIndex"));
					userlistbuff.append(JTSConstant.Char255);
					userlistbuff.append(objXMLParserSub.getValueOf("RoleIndex"));
					userlistbuff.append(JTSConstant.Char252);
				}
				userList = userlistbuff.toString();
				objXMLParserSub = null;
			}
			else
			{
				// In the fallback form each UserIndex is followed by Char255 and then Char252 with
				// nothing between them, so the role slot is empty; a request with neither form
				// sends an empty list.
				userCount = objXMLParser.getNoOfFields("UserIndex");
				if (userCount > 0)
				{
					StringBuffer userlistbuff2 = new StringBuffer();
					userlistbuff2.append(objXMLParser.getFirstValueOf("UserIndex"));
					userlistbuff2.append(JTSConstant.Char255);
					userlistbuff2.append(JTSConstant.Char252);
					for (int j = 1; j < userCount; j++)
					{
						userlistbuff2.append(objXMLParser.getNextValueOf("UserIndex"));
						userlistbuff2.append(JTSConstant.Char255);
						userlistbuff2.append(JTSConstant.Char252);
					}
					userList = userlistbuff2.toString();
				}
				else
				{
					userList = "";
				}
				isIndexStringInputForUsers = true;
			}

			System.out.println("User List in ngoaddmembertogroup :"+userList+":");
			// The parameters are, in order: the user DB id, this server's host name, the encoded
			// user list and the group index.
			cstmt = con.prepareCall("exec PRTAddMemberToGroup ?,?,?,?");
			cstmt.setInt(1, userDbId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// An empty list is sent as SQL NULL. Otherwise it is streamed, and the stream length
			// is the character count of the list.
			if (
					(! userList.equals("")) )
			{
				cstmt.setCharacterStream(3,new StringReader(userList),userList.length());
			}
			else
			{
				cstmt.setNull(3, java.sql.Types.VARCHAR);	
			}	
			// A group index of zero or less is sent as NULL.
			if ( groupIndex > 0)
			{
				cstmt.setShort(4, groupIndex);	
			}
			else
			{
				cstmt.setNull(4, java.sql.Types.SMALLINT);	
			}
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			
			cstmt.execute();
			boolean status1 = false;
			rs = null;
			
			rs = cstmt.getResultSet();

			// Under maker-checker the first column of the first set is the ActionId and the status
			// comes from the next result set; otherwise the first column is the status itself. If
			// there is no result set, the status stays 0.
			if ( rs != null )
			{
				while ( rs.next() )
				{
					 if(isMakerCheckerEnabled.equalsIgnoreCase("Y")){
				            actionId = rs.getInt(1);
				            status1 = cstmt.getMoreResults();
				            if(status1) {
				                rs = cstmt.getResultSet();
				                if ( rs != null && rs.next() ) {
				                    status = rs.getInt(1);
				                }
				            }
				        }
				        else {
				            status = rs.getInt(1);
				        }
				}
			}
            
			output = new StringBuffer(500);
			output.append(objXMLGenerator.createOutputFile("NGOAddMemberToGroup"));
			output.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
		
			
			 // Under maker-checker, a non-negative status returns the ActionId. It also stores the
			 // request XML, from its "<NGO" root onward, against that action. A failure of that
			 // update ends the call in an error.
			 if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && status >= 0){
		            output.append(objXMLGenerator.writeValueOf("ActionId", String.valueOf(actionId)));
		            String operationXML = objXMLParser.toString();
		            try{
		            pstmt= con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
		            pstmt.setString(1, operationXML.substring(operationXML.indexOf("<NGO")));
		            pstmt.setInt(2, actionId);
		            pstmt.executeUpdate();
		            pstmt.close();
		            }
		            catch(Exception e){
		                throw e;
		            }
		        }
		
			// Any non-zero status, positive as well as negative, adds an Error text looked up for
			// that code through the connection.
			if ( status != 0 )
			{
				output.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDbId)));
			}
			// Only a non-negative status reads further results: first the added users, then the
			// failed users. Each getMoreResults call closes the current result set before it moves
			// to the next.
			if(status >= 0)
			{
				
				status1 = cstmt.getMoreResults();
				
				if(status1)
				{
					rs = cstmt.getResultSet();
					// With <User> input each added row gives UserIndex and RoleIndex inside
					// <AddedUser>. With bare UserIndex input only column 1 is read, under
					// <UsersAdded>. A SQL NULL is written as a null value rather than trimmed.
					if(!isIndexStringInputForUsers) {
					String userIndex = "";
					String roleIndex = "";
					output.append("<AddedUsers>\n");
					
					while ( rs.next() )
					{
						output.append("<AddedUser>\n");
						userIndex = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex.trim())));			
						roleIndex = rs.getString(2);
						output.append(objXMLGenerator.writeValueOf("RoleIndex", (rs.wasNull() ? null : roleIndex.trim())));
						output.append("</AddedUser>\n");
						
					}
					output.append("</AddedUsers>\n");
					}
					else
					{
						output.append("<UsersAdded>\n");
					String userIndex = "";
					while ( rs.next() )
					{
						userIndex = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex.trim())));			
					}
					output.append("</UsersAdded>\n");	
					}
					
					
				}
				
				status1 = cstmt.getMoreResults();
				
				// Failed rows in the <User> form give UserIndex, RoleIndex and StatusCode in
				// columns 1 to 3, each inside <FailedUser>. In the bare form column 2 is skipped
				// and the values are written flat inside <FailedUsers>.
				if(status1)
				{
				if(!isIndexStringInputForUsers) {
					rs = cstmt.getResultSet();

					String userIndex = "";
					String roleIndex = "";
					String statusCode = "";
								
					output.append("<FailedUsers>\n");
					while ( rs.next() )
					{
						output.append("<FailedUser>\n");
					 userIndex = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex.trim())));			
						 roleIndex = rs.getString(2);
						output.append(objXMLGenerator.writeValueOf("RoleIndex", (rs.wasNull() ? null : roleIndex.trim())));
						statusCode= rs.getString(3);
						output.append(objXMLGenerator.writeValueOf("StatusCode", (rs.wasNull() ? null : statusCode.trim())));
						
						output.append("</FailedUser>\n");
						
					}
				
					output.append("</FailedUsers>\n");
					
				}
				else
				{
					rs = cstmt.getResultSet();

					String userIndex = "";
					String statusCode = "";
								
					output.append("<FailedUsers>\n");
					while ( rs.next() )
					{
					 userIndex = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex.trim())));			
						statusCode= rs.getString(3);
						output.append(objXMLGenerator.writeValueOf("StatusCode", (rs.wasNull() ? null : statusCode.trim())));
						
					}
				
					output.append("</FailedUsers>\n");					
				}
				}
				

			}
			
			rs.close();
			rs = null;
			output.append(objXMLGenerator.closeOutputFile("NGOAddMemberToGroup"));
			
		 objXMLGenerator = null;
		}
		catch	( SQLException e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			if (e.getErrorCode() == 0)
			{
				error = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
			{
				error = e.getMessage();
			}
		}
		catch ( java.lang.NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1012;
		}
		catch	( java.lang.NullPointerException e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
		}
		catch( Exception  e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			error = e.toString();
		}
		catch( Error e )
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			error = e.toString();
		}
		finally
		{
			// Close failures are ignored so that the error recorded above is the one thrown.
			// Output is returned only when no catch set an error code.
			try
			{
				if ( cstmt != null ) cstmt.close();
				if(pstmt != null){pstmt.close(); pstmt= null;}
			}
			catch( Exception e1 )
			{
			}

			if ( errorCode != 0 ) throw new JTSException(errorCode, error);
		}
		return output.toString();
		}
}
