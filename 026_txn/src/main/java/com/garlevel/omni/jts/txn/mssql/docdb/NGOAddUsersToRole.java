/*
 * Adds users to groups for a role through the stored procedure PRTAddUsersToRole, using operation
 * type 1. It reads the maker-checker flag from PDBLicense, encodes each <Group> element as a
 * GroupIndex and UserIndex pair, and calls the procedure with the role index. The first result set
 * yields the status, preceded by an ActionId under maker-checker. When the status is not negative,
 * the following result sets give the added and the failed users. Failures are mapped to
 * JTSException codes in the finally block.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOAddUsersToRole extends NGOServerInterface
{
	/***************************************************************************
	 * Calls the procedure 'PRTAddUsersToRole'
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
		String param = null;
		// Fixed at 1 and passed as the fifth procedure parameter.
		int ncOperationType = 1;
		int actionId = 0;
		StringBuffer  Query = new StringBuffer();
		try
		{
			int userDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			Statement stmt = con.createStatement();
			String isMakerCheckerEnabled = "N";
			// Best effort: a missing row, a null value or a query failure leaves the flag at "N".
			try {
                ResultSet rsMakerChecker = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
                if(rsMakerChecker.next()){
                    isMakerCheckerEnabled = rsMakerChecker.getString(1).trim();
                    rsMakerChecker.close();
                }
            } catch(Exception e){
            }
            stmt.close();
            objXMLParser.getValueOf("UserIndex");
			int noOfGroups = objXMLParser.getNoOfFields("Group");
			
			// Each <Group> is written as GroupIndex, Char255, UserIndex, Char252. Groups 4 with
			// user 10 and 6 with user 11 give "4"+Char255+"10"+Char252+"6"+Char255+"11"+Char252.
			// The first element uses getFirstValueOf and the rest getNextValueOf, so the loop
			// starts at 1.
			if(noOfGroups > 0){
	                XMLParser objXMLParserSub = new XMLParser(objXMLParser.getFirstValueOf("Group"));
	                Query.append(objXMLParserSub.getValueOf("GroupIndex"))
	                        .append(JTSConstant.Char255).append(objXMLParserSub.getValueOf("UserIndex"))
	                        .append(JTSConstant.Char252);
	                for(int iCtr = 1 ; iCtr < noOfGroups; iCtr++){
	                	objXMLParserSub = new XMLParser(objXMLParser.getNextValueOf("Group"));
						Query.append(objXMLParserSub.getValueOf("GroupIndex"))
		                        .append(JTSConstant.Char255).append(objXMLParserSub.getValueOf("UserIndex"))
		                        .append(JTSConstant.Char252);
						objXMLParserSub	 = null;
	                }
	                param = Query.toString();
			}
			else
			{
				param = "";
			}
			// The parameters are the user DB id, this server's host name, the encoded pairs (NULL
			// when there are no groups), the role index and the operation type.
			cstmt = con.prepareCall("exec PRTAddUsersToRole ?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			if(param.equals(""))
                cstmt.setNull(3,java.sql.Types.VARCHAR);
            else
                cstmt.setString(3, param);
			
			 // An empty RoleIndex is sent as NULL. Any other value must parse as an int, or the
			 // call fails with -1012.
			 String roleIndex = objXMLParser.getValueOf("RoleIndex");
             if(roleIndex.equals(""))
                 cstmt.setNull(4, java.sql.Types.INTEGER);
             else
                 cstmt.setInt(4, Integer.parseInt(roleIndex));
			
			cstmt.setInt(5, ncOperationType);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			cstmt.execute();

			rs = cstmt.getResultSet();
			boolean status1 = false;
			status = 0;
			// Only the first row is read. Under maker-checker its first column is the ActionId and
			// the status comes from the next result set; otherwise the first column is the status.
			// If there is no result set, the status stays 0.
			if ( rs != null )
			{
				if ( rs.next() )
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
			output.append(objXMLGenerator.createOutputFile("NGOAddUsersToRole"));
			output.append(objXMLGenerator.writeValueOf("Status",String.valueOf(status)));
			
			// A non-negative status under maker-checker returns the ActionId and saves the request
			// XML from "<NGO" onward. A failed save ends the call in an error.
			if(isMakerCheckerEnabled.equalsIgnoreCase("Y") && status >= 0){
                output.append(objXMLGenerator.writeValueOf("ActionId", String.valueOf(actionId)));
                String operationXML = objXMLParser.toString();
                try{
                    PreparedStatement pstmt1 = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
                    pstmt1.setString(1, operationXML.substring(operationXML.indexOf("<NGO")));
                    pstmt1.setInt(2, actionId);
                    pstmt1.executeUpdate();
                    pstmt1.close();
                    pstmt1 = null;
                }
                catch(Exception e){
                    throw e;
                }
            }
			// Any non-zero status adds an Error text looked up for that code through the
			// connection.
			if ( status != 0 )
			{
				output.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			}
			// For a non-negative status the next result set holds the added users (UserIndex,
			// GroupIndex) and the one after holds the failed users (UserIndex, GroupIndex,
			// StatusCode). Each row is written as a <User> element, and a SQL NULL is written as
			// null rather than trimmed.
			if(status >= 0)
			{
				status1 = cstmt.getMoreResults();
				if(status1)
				{
					rs = cstmt.getResultSet();

					String userIndex1 = "";
					String groupIndex = "";
					output.append("<AddedUsers>\n");
					
					while ( rs.next() )
					{
						output.append("<User>\n");
						userIndex1 = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex1.trim())));			
						groupIndex = rs.getString(2);
						output.append(objXMLGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : groupIndex.trim())));
						output.append("</User>\n");
						
					}
					output.append("</AddedUsers>\n");
					
				}
				status1 = cstmt.getMoreResults();
				if(status1)
				{
					rs = cstmt.getResultSet();

					String userIndex2 = "";
					String groupIndex = "";
					String statusCode = "";
					output.append("<FailedUsers>\n");
					while ( rs.next() )
					{
						output.append("<User>\n");
						userIndex2 = rs.getString(1);
						output.append(objXMLGenerator.writeValueOf("UserIndex", (rs.wasNull() ? null : userIndex2.trim())));			
						groupIndex = rs.getString(2);
						output.append(objXMLGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : groupIndex.trim())));
						statusCode = rs.getString(3);
						output.append(objXMLGenerator.writeValueOf("StatusCode", (rs.wasNull() ? null : statusCode.trim())));
						output.append("</User>\n");
						
					}
					output.append("</FailedUsers>\n");
				}

			}
			
			
			// rs may be null here when the procedure returned no result set, so the close is
			// guarded.
			if ( rs != null ) rs.close();
		 rs = null;
			
			output.append(objXMLGenerator.closeOutputFile("NGOAddUsersToRole"));
			//Clean up
			cstmt = null;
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
			// The statement is closed quietly, and the JTSException is thrown only if a catch set
			// an error code; otherwise the built XML is returned.
			try
			{
				if ( cstmt != null ){ cstmt.close();}
			}
			catch( Exception e ){}

			if ( errorCode != 0 ) throw new JTSException(errorCode, error);
		}
		return output.toString();
		}
}
