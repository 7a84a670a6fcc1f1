/*
 * Removes a user from a group by calling PRTDeleteMemberFromGroup and answers with an XML status.
 * When the procedure returns a non-negative status, PDBLicense is read to see whether
 * maker-checker is on. If it is, the caller's user index, a new action id and the user and group
 * names are looked up, and one row is inserted into PDBMakerCheckerInfo. The same Statement and
 * ResultSet variables are reused across these lookups. Any error becomes a negative mainCode, and
 * the finally block throws JTSException for any non-zero code.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Deletes a member from an existing group. When maker-checker is enabled,
 * the action is also recorded in PDBMakerCheckerInfo.
 */
public class NGODeleteMemberFromGroup extends NGOServerInterface
{

	public NGODeleteMemberFromGroup()
    {
		super();
    }
    
	/**
	 * The overridden execute method.
	 */
	public String execute(Connection conn, XMLParser parser, XMLGenerator generator) throws JTSException
	{
		StringBuffer outputXML				=	null;
		CallableStatement cStmt				=	null;
		int mainCode						=	0;
		Statement stmt						=	null;
		ResultSet resultSet					=	null;
		String localMessage					=	null;
		int actionId = -1;
		String IsMakerCheckerEnabled = "N";
		PreparedStatement pstmt_MC = null;
		String userName = new String();
		int userDBId = 0;
		String inpXML = null;
		String groupName = new String();
		try
		{
			String cabName			=	parser.getValueOf("CabinetName");
			userDBId				=	Integer.parseInt(parser.getValueOf("UserDBId"));
			String groupIndex		=	parser.getValueOf("GroupIndex");
			String userIndex		=	parser.getValueOf("UserIndex");
			// Short.parseShort rejects blanks and values outside -32768 to 32767, so an index of
			// 40000 ends as error -1012.
			short sGroupIndex		=	Short.parseShort(groupIndex);
			short sUserIndex		=	Short.parseShort(userIndex);
			cStmt			= conn.prepareCall("{call PRTDeleteMemberFromGroup(?,?,?,?,?)}");	
			cStmt.setInt(1,userDBId);
			cStmt.setString(2,DatabaseTransactionServer.hostName);
			// Index values of zero or below are passed as SQL NULL.
			if(sGroupIndex > 0)
				cStmt.setShort(3,sGroupIndex);
			else
				cStmt.setNull(3,java.sql.Types.SMALLINT);
			if(sUserIndex > 0)
				cStmt.setShort(4,sUserIndex);
			else
				cStmt.setNull(4,java.sql.Types.SMALLINT);
			cStmt.registerOutParameter(5,	Types.INTEGER);
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			cStmt.execute();
			int status			= 	cStmt.getInt(5);	
			outputXML		=	new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGODeleteMemberFromGroup"));
			outputXML.append(generator.writeValueOf("Status",String.valueOf(status)));
			// Only negative statuses carry an Error element. Zero and positive statuses go on to
			// the maker-checker path.
			if(status < 0){
			  
			  	outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, conn, userDBId)));
			  
			}
			else
			{
				// Maker-checker: record the action for later approval when enabled
					try {
						// Any failure while reading the license flag is logged and swallowed. The
						// flag then stays N, so no maker-checker row is written.
						stmt = conn.createStatement();
						resultSet 				= stmt.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
						if(resultSet.next()){
							IsMakerCheckerEnabled = resultSet.getString(1).trim();
							resultSet.close();
						}
						stmt.close();
					} 
					catch(Exception e) {
					  	DatabaseTransactionServer.errorlog.debug("", e);  
						if(resultSet != null)
							resultSet.close();
						if(stmt != null)
							stmt.close();
					}

					if(IsMakerCheckerEnabled.equalsIgnoreCase("Y")){
						
						try{
							stmt = conn.createStatement();
							// The incoming UserDBId is matched against RANDOMNUMBER. When a row
							// exists it is replaced by that row's USERINDEX, which is then stored
							// in the insert below. If no row matches, the original value is kept.
							resultSet 				= stmt.executeQuery("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = "+userDBId);
							if(resultSet.next()){
								userDBId = resultSet.getInt(1);
								resultSet.close();
							}
							// The action id comes from the MakerCheckerActionId sequence. If no
							// row comes back it stays -1.
							resultSet 				= stmt.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
							if(resultSet.next()){
								actionId = resultSet.getInt(1);
								resultSet.close();
							}
							
							// Names stay as empty strings when no row matches, and empty names are
							// inserted as NULL below.
							resultSet 	= stmt .executeQuery("SELECT UserName FROM PDBUser WHERE UserIndex = "+sUserIndex);						
							if(resultSet.next()){
									userName = resultSet.getString(1);
									resultSet.close();
							}
							
							resultSet 	= stmt .executeQuery("SELECT GroupName FROM PDBGroup WHERE GroupIndex = "+sGroupIndex);						
							if(resultSet.next()){								
									groupName = resultSet.getString(1);
									resultSet.close();
							}
														
							stmt.close();
							// These strings come from String.valueOf on a short, so they are never
							// empty and the NULL branches for parameters 4 and 6 are not taken.
							String userIndexLocal = String.valueOf(sUserIndex);
							String groupIndexLocal = String.valueOf(sGroupIndex);	
							// action type 6
							pstmt_MC = conn.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?, 6, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)");
							pstmt_MC.setInt(1, actionId);
							inpXML = parser.toString();
							// The stored request starts at the first "<NGO". If that text is
							// missing, substring throws, the insert is skipped and the call ends
							// in an error.
							inpXML = inpXML.substring(inpXML.indexOf("<NGO"));
							pstmt_MC.setString(2, inpXML);
							pstmt_MC.setInt(3, userDBId);
							if(!userIndexLocal.equalsIgnoreCase(""))
							{
								pstmt_MC.setString(4, userIndexLocal);
							}							
							else
							{
								pstmt_MC.setNull(4, java.sql.Types.VARCHAR);
							}
							if(!userName.equalsIgnoreCase(""))
							{
								pstmt_MC.setString(5, userName);
							}
							else
							{
								pstmt_MC.setNull(5, java.sql.Types.VARCHAR);
							}
							if(!groupIndexLocal.equalsIgnoreCase(""))
							{
								pstmt_MC.setString(6, groupIndexLocal);								
							}							
							else
							{
								pstmt_MC.setNull(6, java.sql.Types.VARCHAR);
							}
							if(!groupName.equalsIgnoreCase(""))
							{
								pstmt_MC.setString(7, groupName);								
							}							
							else
							{
								pstmt_MC.setNull(7, java.sql.Types.VARCHAR);
							}
							pstmt_MC.setNull(8,java.sql.Types.VARCHAR);
							pstmt_MC.setNull(9,java.sql.Types.VARCHAR);												
							pstmt_MC.executeUpdate();
							pstmt_MC.close();
							// ActionId is written only after a successful insert. Any failure in
							// this block is rethrown and answered as the method's error.
							outputXML.append(generator.writeValueOf("ActionId", String.valueOf(actionId)));
						}						
						catch(Exception e) {
  							DatabaseTransactionServer.errorlog.debug("", e);
							if(pstmt_MC != null)
								pstmt_MC.close();
							if(resultSet != null)
								resultSet.close();
							stmt.close();		
							// Rethrowing passes the original exception to the outer handlers, so
							// an SQLException becomes -1003 and most other exceptions become
							// -1000.
							throw e;
						}
						
					} //end if
			}
			outputXML.append(generator.closeOutputFile("NGODeleteMemberFromGroup"));
		}
		catch(SQLException sqlException) 
		{ 
		 	DatabaseTransactionServer.errorlog.debug("", sqlException);
			mainCode	= -1003;
			int nativeError	=	 sqlException.getErrorCode();
			// With native error 0, the message is built from JTSSQLError and the SQL state.
			// Otherwise the driver's message is used.
			if(nativeError ==  0)
			{
			localMessage	=	(new JTSSQLError(sqlException.getSQLState()).getMessage()) + "(SQL State : "+sqlException.getSQLState()+")";
			}
			else
				localMessage	=	sqlException.getMessage();	
		}	
		catch(NumberFormatException numberFormatException){
		  	DatabaseTransactionServer.errorlog.debug("", numberFormatException);
			mainCode	=	-1012;
		}
		catch(NullPointerException nullPointerExp){
		  	DatabaseTransactionServer.errorlog.debug("", nullPointerExp);
			mainCode	=	-1001;
		}
		catch(Exception exception){
		  	DatabaseTransactionServer.errorlog.debug("", exception);
			mainCode		=-1000;
			localMessage	=exception.toString();
		}
		catch(Error error){
		  	DatabaseTransactionServer.errorlog.debug("", error);
			mainCode		=	-1000;
			localMessage	=	error.toString();
		}
		finally
		{ 
			// Close failures are ignored here, so they never change mainCode.
			try{
				if(cStmt  !=  null)
					cStmt.close();				
			}
			catch(Exception e)
			{
				//Do Nothing
			}
			if(mainCode!=0){
				throw new JTSException(mainCode,localMessage);
			}
		}//End of finally
		return outputXML.toString();
	}//End of execute method
}
