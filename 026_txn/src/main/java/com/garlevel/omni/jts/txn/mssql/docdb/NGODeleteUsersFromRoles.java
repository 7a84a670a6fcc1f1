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
import java.sql.Types;

public class NGODeleteUsersFromRoles extends NGOServerInterface
{

	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGenerator) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement cStmt = null;
		String sourceStr = null;
		String groupIndex = null;
		String userIndex = null;
		String roleIndex = null;
		String statusCode = null;
		String temp = null;
		char ch = 0;
		
		int errCode = 0;
		String errString = null;
		
		// roleOption is not changed anywhere in this method, so the procedure always receives 1 as
		// its fourth parameter.
		int roleOption = 1;
		ResultSet tempRs = null;
		Statement tempStmt = null;
		String isMakerCheckerEnabled = "N";
		String operationXMLStr = null;
		PreparedStatement stmt = null;
		int actionId = 0;
	 
		try
		{
			// Parsed before any database work, so a non-numeric UserDBId fails with -1012 straight
			// away.
			int userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			

			tempStmt = con.createStatement();
			// Failures while reading the license flag are swallowed and leave the flag at "N".
			try
			{
				tempRs = tempStmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if (tempRs.next())
				{
					isMakerCheckerEnabled = tempRs.getString(1).trim();
					tempRs.close();
					tempRs = null;
				}
			}
			catch (Exception et)
			{
			}
							
			tempStmt.close();
			tempStmt = null;

			cStmt = con.prepareCall("exec PRTDeleteUsersFromRoles ?,?,?,?");
			cStmt.setInt(1, userDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);

			int intNoOfFields = xmlParserInput.getNoOfFields("Role");
			StringBuffer inputString = new StringBuffer();

			if (intNoOfFields > 0)
			{
				// The first Role is read with getFirstValueOf and the rest with getNextValueOf,
				// which is why the loop starts at 1; each record is GroupIndex, UserIndex and
				// RoleIndex joined by Char255 and ended by Char252.
				XMLParser roleParser = new XMLParser(xmlParserInput.getFirstValueOf("Role"));

				inputString.append(roleParser.getValueOf("GroupIndex"));
				inputString.append(JTSConstant.Char255);
				inputString.append(roleParser.getValueOf("UserIndex"));
				inputString.append(JTSConstant.Char255);
				inputString.append(roleParser.getValueOf("RoleIndex"));
				inputString.append(JTSConstant.Char252);


				for (int i = 1; i < intNoOfFields; i++)
				{
					roleParser = new XMLParser(xmlParserInput.getNextValueOf("Role"));

					inputString.append(roleParser.getValueOf("GroupIndex"));
					inputString.append(JTSConstant.Char255);
					inputString.append(roleParser.getValueOf("UserIndex"));
					inputString.append(JTSConstant.Char255);
					inputString.append(roleParser.getValueOf("RoleIndex"));
					inputString.append(JTSConstant.Char252);				
				}
				sourceStr = inputString.toString();
				roleParser = null;
			}
			else
				sourceStr = "";
				// Runs whether or not any Role was found, since only the assignment above belongs
				// to the else.
				System.out.println("RoleList :"+sourceStr+":");
			
			// With no Role elements, the list is sent as SQL NULL.
			if(sourceStr.equals(""))
				cStmt.setNull(3, Types.VARCHAR);
			else
				cStmt.setString(3, sourceStr);
		
			cStmt.setInt(4, roleOption);
			
			inputString = null;
			sourceStr = null;

			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			cStmt.execute();
			sourceStr = null;

			ResultSet rs = cStmt.getResultSet();
			int retVal = 0;

			// With maker-checker enabled the first result holds the action id and the next one the status
			if (rs != null)
			{
				while (rs.next())
				{
					if (isMakerCheckerEnabled.equalsIgnoreCase("Y"))
					{
						actionId = rs.getInt(1);
						// getMoreResults closes the action-id set, and rs is repointed at the
						// status set, whose first row gives retVal; the outer loop then goes on
						// over that status set.
						if (cStmt.getMoreResults())
						{
							rs = cStmt.getResultSet();
							if (rs != null)
							{
								if (rs.next())
									retVal = rs.getInt(1);
							}
						}
					}
					else
					{
						retVal = rs.getInt(1);
					}
				}
			}
			System.out.println("delete status :"+retVal+":");

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenerator.createOutputFile("NGODeleteUsersFromRoles"));

			outputXml.append(xmlGenerator.writeValueOf("Status", String.valueOf(retVal)));
			
			if (isMakerCheckerEnabled.equalsIgnoreCase("Y"))
			{
				if (retVal >= 0)
				{
					outputXml.append(xmlGenerator.writeValueOf("ActionId", String.valueOf(actionId)));

					// The stored XML starts at the first "<NGO". A failure of this update ends
					// the call in an error.
					operationXMLStr = xmlParserInput.toString();
					try
					{
						stmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
						stmt.setString(1, operationXMLStr.substring(operationXMLStr.indexOf("<NGO")));
						stmt.setInt(2, actionId);
						stmt.executeUpdate();
						stmt.close();
						stmt = null;
					}
					catch (Exception c)
					{
						try
						{
							if (stmt != null)
								stmt.close();
						}
						catch (Exception ce)
						{
						}
						stmt = null;
						throw c;
					}
				}
			}
			
			if (retVal < 0 )
			{
				outputXml.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(retVal,con,userDBId)));
			}
			
			// The deleted and failed lists are read only for a non-negative status, and each
			// getMoreResults call moves one result set forward, so the deleted list must be read
			// before the failed list.
			if (retVal >= 0 )
			{		

				if (cStmt.getMoreResults()) 
				{
					rs = cStmt.getResultSet();
					outputXml.append("<DeletedRoles>\n");

					// Each deleted entry becomes a Role element holding GroupIndex, UserIndex and
					// RoleIndex.
					while (rs.next())
					{	
						outputXml.append("<Role>\n");
						sourceStr = rs.getString(1);
						// wasNull checks the column just read, so a NULL value is written as null
						// rather than trimmed; every column below follows the same rule.
						groupIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("GroupIndex", groupIndex));

						sourceStr = rs.getString(2);
						userIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("UserIndex", userIndex));					

						sourceStr = rs.getString(3);
						roleIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("RoleIndex", roleIndex));					

						outputXml.append("</Role>\n");					
					}
					outputXml.append("</DeletedRoles>\n");
				}

				if (cStmt.getMoreResults()) 
				{
					rs = cStmt.getResultSet();
					outputXml.append("<FailedRoles>\n");

					// Failed entries carry a fourth column, which is written as StatusCode
					// alongside the three index values.
					while (rs.next())
					{	
						outputXml.append("<Role>\n");
						sourceStr = rs.getString(1);
						groupIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("GroupIndex", groupIndex));

						sourceStr = rs.getString(2);
						userIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("UserIndex", userIndex));					

						sourceStr = rs.getString(3);
						roleIndex = rs.wasNull()? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("RoleIndex", roleIndex));					

						sourceStr = rs.getString(4);
						statusCode = rs.wasNull() ? null : sourceStr.trim();
						outputXml.append(xmlGenerator.writeValueOf("StatusCode", statusCode));									
						
						outputXml.append("</Role>\n");					

					}
					outputXml.append("</FailedRoles>\n");
				}
			
			}
			   
			
			

			// Closes whichever result set rs points to last, which depends on how many
			// getMoreResults calls succeeded.
			rs.close();
			rs = null;

			sourceStr = null;
			outputXml.append(xmlGenerator.closeOutputFile("NGODeleteUsersFromRoles"));
			
		}
		catch (SQLException s)
		{
			DatabaseTransactionServer.errorlog.debug("", s);
			errCode = -1003;
			if (s.getErrorCode() == 0)
			{
				JTSSQLError jtSQLError = new JTSSQLError(s.getSQLState());

				errString = new StringBuffer().append(jtSQLError.getMessage()).append("(SQL State : ").
							append(s.getSQLState()).append(")").toString();
			}
			else
			{
				errString = s.getMessage();
			}
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode= -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errString = e.toString();
		}
		catch (Error te)
		{
			DatabaseTransactionServer.errorlog.debug("", te);
			errCode = -1000;
			errString = te.toString();
		}
		finally
		{
			try
			{
				if (cStmt != null)
				{
					cStmt.close();
				}
			}
			catch (Exception e) 
			{
			/* eating up this exception*/
			}
			finally
			{
				// Thrown inside the finally, so after any error the return below is skipped.
				if (errCode != 0)
				{
					throw new JTSException(errCode,errString);
				}
			}
		}		
		return outputXml.toString();
	}
}
