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
import java.sql.Types;

public class NGODeleteUser extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGenerator) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement cStmt = null;
		Statement tempStmt = null;
		ResultSet tempRs = null;

		int errCode = 0;
		String errString = null;
		
		String sourceStr = null;
		String orderByStr = null;
		String condCodeStr = null;
		String isMakerCheckerEnabled = "N";
		String operationXMLStr = null;
		PreparedStatement stmt = null;
		int actionId = 0;
	 
		try
		{
			tempStmt = con.createStatement();

			// Any error while reading the license flag is ignored and the flag stays "N", so the
			// delete then runs without maker-checker handling.
			try
			{
				tempRs = tempStmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
				if (tempRs.next())
				{
					// Only the first row of PDBLicense is read, and its value is trimmed before
					// the case-insensitive comparison with "Y".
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

			int userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			short userIndex = Short.parseShort(xmlParserInput.getValueOf("UserIndex"));
			
			sourceStr = xmlParserInput.getValueOf("TransferSysDocuments");
			// Only the first character of TransferSysDocuments is used; an empty value becomes
			// '\0', which later selects SQL NULL.
			char transferSysDocuments = (sourceStr.equals(""))? '\0' : sourceStr.charAt(0);

			sourceStr = xmlParserInput.getValueOf("NameLength");
			// An empty NameLength counts as 0 and is sent as NULL; a non-numeric value ends the
			// call with code -1012.
			int nameLength = (sourceStr.equals(""))? 0 : Integer.parseInt(sourceStr);

			cStmt = con.prepareCall("exec PRTDeleteUser ?,?,?,?,?,?,?");
			cStmt.setInt(1, userDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);

			if (userIndex > 0)
				cStmt.setShort(3, userIndex);
			else
				cStmt.setNull(3, Types.SMALLINT);	
			
			// The flag goes to the procedure as the character followed by one space, so for
			// example "Y" is sent as "Y ".
			if (transferSysDocuments != '\0')
				cStmt.setString(4, (new StringBuffer()
					.append(String.valueOf(transferSysDocuments))
					.append(" ")
					.toString()));
			else
				cStmt.setNull(4, Types.CHAR);

			if (nameLength > 0)
				cStmt.setInt(5, nameLength);
			else
				cStmt.setNull(5, Types.INTEGER);

            // SuperiorIndex is trimmed before parsing, so " 12 " is accepted as 12, while an empty
            // value is sent as NULL.
            sourceStr = xmlParserInput.getValueOf("SuperiorIndex");
			int superiorIndex = 0;
			if(sourceStr.equals(""))
			{
				cStmt.setNull(6, Types.INTEGER);
			}
            else
			{
				superiorIndex= Integer.parseInt(sourceStr.trim());
				cStmt.setInt(6, superiorIndex);
			}
	
			// SuperiorFlag is passed through trimmed as a whole string, not cut to one character
			// like TransferSysDocuments.
			String superiorFlag = xmlParserInput.getValueOf("SuperiorFlag");
			if(superiorFlag.equals(""))
			{
				cStmt.setNull(7, Types.CHAR);
			}
            else
			{
				cStmt.setString(7,superiorFlag.trim());
			}  
	
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			cStmt.execute();

			ResultSet rs = cStmt.getResultSet();
			int retVal = 0;
			
			if (rs != null)
			{
				while (rs.next())
				{
					retVal = rs.getInt(1);
					if (isMakerCheckerEnabled.equalsIgnoreCase("Y"))
					{
						if (retVal >= 0)
						{
							// The second column is read only in maker-checker mode with a
							// non-negative status; with several rows, retVal holds the last row's
							// status.
							actionId = rs.getInt(2);

							// Store the request XML against the maker-checker action
							operationXMLStr = xmlParserInput.toString();
							try
							{
								stmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
								// The stored XML starts at the first "<NGO". A failure of this
								// update ends the call in an error.
								stmt.setString(1, operationXMLStr.substring(operationXMLStr.indexOf("<NGO")));
								stmt.setInt(2, actionId);
								stmt.executeUpdate();
								stmt.close();
								stmt = null;
							}
							catch (Exception c)
							{
								throw c;
							}
						}
					}
				}
			}

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenerator.createOutputFile("NGODeleteUser"));
			outputXml.append(xmlGenerator.writeValueOf("Status", String.valueOf(retVal)));
			// ActionId is written under the same two conditions that led to the request XML being
			// stored.
			if (isMakerCheckerEnabled.equalsIgnoreCase("Y"))
			{
				if (retVal >= 0)
				{
					outputXml.append(xmlGenerator.writeValueOf("ActionId", String.valueOf(actionId)));
				}
			}

			if (retVal < 0 )
			{
				outputXml.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(retVal,con,userDBId)));
			}
			rs.close();
			rs = null;
			sourceStr = null;
			outputXml.append(xmlGenerator.closeOutputFile("NGODeleteUser"));
		}
		catch (SQLException s)
		{
			DatabaseTransactionServer.errorlog.debug("", s);
			errCode = -1003;
			if (s.getErrorCode() == 0)
			{
				JTSSQLError jtSQLError = new JTSSQLError(s.getSQLState());
                errString =new StringBuffer().append(jtSQLError.getMessage()).
                	append("(SQL State : ").append(s.getSQLState()).append(")").toString();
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
			errCode = -1001;
			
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
				// stmt is still open here only when the maker-checker update failed before its own
				// close.
				if (stmt != null)
				{
					stmt.close();
                    stmt = null;
				}
			}
			catch (Exception e){/* eating up this exception*/}
			finally
			{
				if (errCode != 0)
				{
					throw new JTSException(errCode,errString);
				}
			}
		}		
		return outputXml.toString();
	}
}
