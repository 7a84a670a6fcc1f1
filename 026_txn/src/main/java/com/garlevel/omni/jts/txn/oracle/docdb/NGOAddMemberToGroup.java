/*
 * Adds users, each with an optional role, to a group through the PRTAddMemberToGroup stored
 * procedure and returns an XML reply listing added and failed members. Every repeated User element
 * is parsed as its own XML fragment, and its UserIndex and RoleIndex are packed into one string
 * that is streamed to the procedure. The procedure returns a status plus two cursors, one of added
 * members and one of failed members, which are written out as AddedUser and FailedUser entries. If
 * the PDBLicense maker-checker flag is Y, user and role names are also looked up while packing,
 * and after a non-negative status a pending row carrying those lists and the raw request is
 * inserted into PDBMakerCheckerInfo under a new action id.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.Types;

public class NGOAddMemberToGroup extends NGOServerInterface{

	/**
	 * Returns the reply XML on success; on any caught failure it throws JTSException with a code
	 * of -1000, -1001, -1003 or -1012 instead of returning.
	 */
	public String execute(Connection con, XMLParser inputXmlParser,XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cst = null;
		int mainCode = 0;
		String subErrorDesc = null;
		Statement pStmt= null;
		// Stays -1 if the sequence query yields no row.
		int actionId = -1;
		int intGroupIndex = 0;
		// These four comma lists are filled only in maker-checker mode; each entry gets a trailing
		// comma that is stripped before the insert.
		StringBuffer strUserIndexes = new StringBuffer();
		StringBuffer strUserNames = new StringBuffer();
		String strGroup = new String();
		int intRoleIndex =0;
		StringBuffer strRollIndexes = new StringBuffer();
		StringBuffer strRollNames = new StringBuffer();
		String strRes ="";
		String  strActionId = "";
		String  strUserName ="";
		String  strGroupName = "";
		String  strRoleName ="";
		
		try
		{
			int userDBId = Integer.parseInt(inputXmlParser.getValueOf("UserDBId"));
			
			// A missing, non-numeric or out-of-range GroupIndex throws NumberFormatException here,
			// which ends as code -1012 before any database call.
			short groupIndex = Short.parseShort(inputXmlParser.getValueOf("GroupIndex"));

			String userIds = null;
			String roleIds = null;
			int count = inputXmlParser.getNoOfFields("User");
			Object obj = null;
			// Both lookups are prepared once and reused for every user in the loops below.
			PreparedStatement pStmt1 = con.prepareStatement("SELECT UserName FROM PDBUser WHERE UserIndex = ?");
			PreparedStatement pStmt2 = con.prepareStatement("SELECT RoleName FROM PDBRoles WHERE RoleIndex = ?");
			// Defaults to "N", so maker-checker work is skipped when PDBLicense has no row.
			String strMCStatus = "N";			
			Statement st = null;
			ResultSet rst = null;
			try
			{
				st = con.createStatement();
				rst = st.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
				if(rst.next())
				{					
					strMCStatus = rst.getString(1).trim();
					rst.close();
					st.close();					
				}				
			}
			catch(Exception e)
			{
				rst.close();
				st.close();								
			}
			
			if(count > 0)
			{
				StringBuffer userInfo = new StringBuffer();
				// Each User value is itself XML, so a fresh parser reads its UserIndex and
				// RoleIndex.
				XMLParser objXmlParser = new XMLParser(inputXmlParser.getFirstValueOf("User"));
				int userIndex =  Integer.parseInt(objXmlParser.getValueOf("UserIndex"));
				strUserIndexes.append(new StringBuffer().append(userIndex).append(",").toString());
				userInfo.append(userIndex);
				if(strMCStatus.equalsIgnoreCase("Y"))
				{
					pStmt1.setInt(1,userIndex);
					ResultSet rs2 = pStmt1.executeQuery();
					// When no name row is found, a bare comma is appended so names stay
					// position-aligned with the index list.
					if(rs2 !=null && rs2.next())
					{
						strUserName = rs2.getString(1).trim();
						strUserNames.append(new StringBuffer().append(strUserName).append(",").toString());
						rs2.close();
						rs2= null;
					}
					else
						strUserNames.append(",");
				}				
				userInfo.append(JTSConstant.Char255);
				roleIds=objXmlParser.getValueOf("RoleIndex");
				if(strMCStatus.equalsIgnoreCase("Y"))
				{
					if(!roleIds.equalsIgnoreCase(""))
					{
						int roleIndex =  Integer.parseInt(roleIds);
						strRollIndexes.append(new StringBuffer().append(roleIndex).append(",").toString());
						pStmt2.setInt(1,roleIndex);
						ResultSet rs2 = pStmt2.executeQuery();
						if(rs2 !=null && rs2.next())
						{
							strRoleName = rs2.getString(1).trim();
							strRollNames.append(new StringBuffer().append(strRoleName).append(",").toString());
							rs2.close();
							rs2= null;
						}
						else
							strRollNames.append(",");							
					}
					else
					{
						strRollIndexes.append(",");
						strRollNames.append(",");
					}
					
				}
				// The role text is appended even when empty, so each member is UserIndex, Char255,
				// RoleIndex, Char252; users 12 with role 3 and 14 with none give 12 Char255 3
				// Char252 14 Char255 Char252.
				userInfo.append(roleIds);
				userInfo.append(JTSConstant.Char252);

				// Repeats the first user's steps for the remaining count minus one User elements.
				for(int i = 1; i < count; ++i)
				{
					objXmlParser = new XMLParser(inputXmlParser.getNextValueOf("User"));
					userIndex =  Integer.parseInt(objXmlParser.getValueOf("UserIndex"));
					strUserIndexes.append(new StringBuffer().append(userIndex).append(",").toString());
					userInfo.append(userIndex);
					if(strMCStatus.equalsIgnoreCase("Y"))
					{
						pStmt1.setInt(1,userIndex);
						ResultSet rs2 = pStmt1.executeQuery();
						if(rs2 !=null && rs2.next())
						{
							strUserName = rs2.getString(1).trim();
							strUserNames.append(new StringBuffer().append(strUserName).append(",").toString());
							rs2.close();
							rs2= null;
						}
						else
							strUserNames.append(",");
					}
					userInfo.append(JTSConstant.Char255);
					roleIds=objXmlParser.getValueOf("RoleIndex");
					if(strMCStatus.equalsIgnoreCase("Y"))
					{
						if(!roleIds.equalsIgnoreCase(""))
						{
							int roleIndex =  Integer.parseInt(roleIds);
							strRollIndexes.append(new StringBuffer().append(roleIndex).append(",").toString());
							pStmt2.setInt(1,roleIndex);
							ResultSet rs2 = pStmt2.executeQuery();
							if(rs2 !=null && rs2.next())
							{
								strRoleName = rs2.getString(1).trim();
								strRollNames.append(new StringBuffer().append(strRoleName).append(",").toString());
								rs2.close();
								rs2= null;
							}
							else
								strRollNames.append(",");								
						}
						else
						{
							strRollIndexes.append(",");
							strRollNames.append(",");
						}
					}	
					userInfo.append(roleIds);
					userInfo.append(JTSConstant.Char252);
				}
				userIds = userInfo.toString();
			}
			else
				userIds = "";
			
			pStmt1.close();
			pStmt2.close();			
			cst = con.prepareCall("{call PRTAddMemberToGroup(?,?,?,?,?,?,?)}");			
			cst.setInt(1,userDBId);
			cst.setString(2, DatabaseTransactionServer.hostName);
			// The packed member string is streamed with its length; with no User elements NULL is
			// sent.
			if(!userIds.equals(""))
				cst.setCharacterStream(3,new StringReader(userIds), userIds.length());
			else
				cst.setNull(3, Types.VARCHAR);
			// A group index of zero or below is sent as NULL.
			if(groupIndex > 0)
				cst.setShort(4,groupIndex);
			else
				cst.setNull(4,Types.SMALLINT);
			cst.registerOutParameter(5,Types.INTEGER);
			// Positions 6 and 7 return cursors of added and failed members, read only after the
			// status check below.
			cst.registerOutParameter(6, -10);// Oracle cursor
			cst.registerOutParameter(7, -10);// Oracle cursor
			cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));
			cst.execute();						
			
			Object obj1 = null;	
			int status = cst.getInt(5);
			ResultSet pRst = null;
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOAddMemberToGroup"));			
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status )));
			
			// Any non-zero status adds an Error element, but positive statuses still go on to
			// maker-checker recording and cursor output because the next test is status >= 0.
			if(status  != 0)
			{
				outputXML.append(xmlGen.writeValueOf("Error", (JTSDBError.getMessage(status , con, userDBId))));
			}
			if(status  >= 0)
			{
				// record the request for maker-checker approval
				if(strMCStatus.equalsIgnoreCase("Y"))
				{
					try
					{
						pStmt = con.createStatement();
						// Replaces userDBId with the USERINDEX matching the connection's
						// RANDOMNUMBER, so the maker-checker row stores that index; if no row
						// matches, the original value is kept.
						pRst = pStmt.executeQuery("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = "+userDBId);	
						if(pRst.next())
						{
							userDBId = pRst.getInt(1);
							pRst.close();
						}
						
						pRst = pStmt.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");					
						if(pRst.next())
						{
							actionId = pRst.getInt(1);
							pRst.close();
						}
	
						String strUserIndexList = "";
						String strUserNameList = "";
						String strRoleIndexList = "";
						String strRoleNameList = "";
						if(!strUserIndexes.toString().equalsIgnoreCase(""))
						{
							// Drops the trailing comma from each list, so "12,14," becomes
							// "12,14".
							strUserIndexList = strUserIndexes.substring(0,(strUserIndexes.length()-1));
							strUserNameList = strUserNames.substring(0,(strUserNames.length()-1));						
						}
						if(!strRollIndexes.toString().equalsIgnoreCase(""))
						{
							strRoleIndexList = strRollIndexes.substring(0,(strRollIndexes.length()-1));
							strRoleNameList = strRollNames.substring(0,(strRollNames.length()-1));						
						}
						
						pRst = pStmt.executeQuery("SELECT GroupName FROM PDBGroup WHERE GroupIndex = " + groupIndex);					
						if(pRst.next())
						{
							strGroup = pRst.getString(1);
							pRst.close();
						}
						String strGroupIndex = String.valueOf(groupIndex);
						strGroupName = strGroup.trim();
						
						pStmt.close();
						
						// The values 4, 'P' and sysdate are fixed in the statement; only the nine
						// placeholders are bound.
						PreparedStatement pStmt3=con.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?, 4, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)");
						pStmt3.setInt(1,actionId);
						String strRequestXml = inputXmlParser.toString();
						// Stores the request from the first <NGO onward. If that text is missing,
						// substring throws and the call ends in an error.
						pStmt3.setString(2, strRequestXml.substring(strRequestXml.indexOf("<NGO")));
						pStmt3.setInt(3,userDBId);
						
						// Empty lists are stored as NULL rather than as empty strings.
						if(!strUserIndexList.equalsIgnoreCase(""))
							pStmt3.setString(4,strUserIndexList);
						else
							pStmt3.setNull(4, Types.VARCHAR);
						if(!strUserNameList.equalsIgnoreCase(""))
							pStmt3.setString(5,strUserNameList);
						else
							pStmt3.setNull(5, Types.VARCHAR);						
						// The group index comes from a short, so this string is never empty and
						// column 6 is always set.
						if(!strGroupIndex.equalsIgnoreCase(""))
							pStmt3.setString(6,strGroupIndex);
						else
							pStmt3.setNull(6, Types.VARCHAR);
						if(!strGroupName.equalsIgnoreCase(""))
							pStmt3.setString(7,strGroupName);
						else
							pStmt3.setNull(7, Types.VARCHAR);
						if(!strRoleIndexList.equalsIgnoreCase(""))
							pStmt3.setString(8,strRoleIndexList);
						else
							pStmt3.setNull(8, Types.VARCHAR);
						if(!strRoleNameList.equalsIgnoreCase(""))
							pStmt3.setString(9,strRoleNameList);
						else
							pStmt3.setNull(9, Types.VARCHAR);
						pStmt3.executeUpdate();
						pStmt3.close();
						pStmt3=null;
						// ActionId appears in the reply only after the insert has succeeded.
						outputXML.append(xmlGen.writeValueOf("ActionId", String.valueOf(actionId)));
					}
					catch(Exception e)
					{
						DatabaseTransactionServer.errorlog.debug("",e);
						pRst.close();
						pStmt.close();
						// The rethrown exception is mapped by the outer catches, -1003 for
						// SQLException and -1000 for most others.
						throw e;
					}
				}
	
				// Column 1 is the user index and column 2 the role index; trimmed values are
				// written, and SQL NULL is written as null.
				pRst = (ResultSet) cst.getObject(6);
				outputXML.append(("<AddedUsers>\n"));
				if(pRst != null)
				{
					String columnValue;
					while(pRst.next())
					{
						outputXML.append(("<AddedUser>\n"));
						columnValue = pRst.getString(1);
						outputXML.append(xmlGen.writeValueOf("UserIndex" , pRst.wasNull() ? null : columnValue.trim()));
						columnValue = pRst.getString(2);
						outputXML.append(xmlGen.writeValueOf("RoleIndex" , pRst.wasNull() ? null : columnValue.trim()));
						outputXML.append(("</AddedUser>\n"));
					}
					outputXML.append(("</AddedUsers>\n"));
					pRst.close();
				}
				
				// Failed members carry a third column, the status code for that member.
				pRst = (ResultSet) cst.getObject(7);
				if(pRst != null)
				{
					outputXML.append(("<FailedUsers>\n"));
					String columnValue;
					while(pRst.next())
					{
						outputXML.append(("<FailedUser>\n"));
						columnValue = pRst.getString(1);
						outputXML.append(xmlGen.writeValueOf("UserIndex" , pRst.wasNull() ? null : columnValue.trim()));
						columnValue = pRst.getString(2);
						outputXML.append(xmlGen.writeValueOf("RoleIndex" , pRst.wasNull() ? null : columnValue.trim()));
						columnValue = pRst.getString(3);
						outputXML.append(xmlGen.writeValueOf("StatusCode" , pRst.wasNull() ? null : columnValue.trim()));
						outputXML.append(("</FailedUser>\n"));
					}
					outputXML.append(("</FailedUsers>\n"));
					pRst.close();
				}
			}			
			outputXML.append(xmlGen.closeOutputFile("NGOAddMemberToGroup"));
			pRst = null;
		}
		catch(SQLException sqe)
		{
			DatabaseTransactionServer.errorlog.debug("",sqe);
			
			mainCode = -1003;
			// With vendor error code 0 the SQL state is translated to a message; otherwise the
			// driver's own message is used.
			if(sqe.getErrorCode()==0)
			{
				JTSSQLError jtsSqlError = new JTSSQLError(sqe.getSQLState());
				subErrorDesc = new StringBuffer().append(jtsSqlError.getMessage()).append("(SQL State : ").append(sqe.getSQLState()).append(")").toString();
			}
			else
			{
				subErrorDesc = sqe.getMessage();
			}
		}
		catch(NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			mainCode = -1012;
		}
		catch(NullPointerException npe)
		{
			
			DatabaseTransactionServer.errorlog.debug("",npe);
			mainCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode = -1000;
			subErrorDesc = e.toString();
		}
		catch(Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
			mainCode = -1000;
			subErrorDesc = err.toString();
		}
		finally
		{
			try
			{ 
				if(cst != null)
				{
					cst.close(); 
					cst = null;
				}
			}
			catch(Exception ex){
				DatabaseTransactionServer.errorlog.debug("",ex);
			}

			// Raising here, after the statement is closed, means the return below is reached only
			// on success.
			if(mainCode != 0)
			{
				throw new JTSException(mainCode, subErrorDesc);
			}
		}
		
		return outputXML.toString();
	}
}
