/*
 * Creates, changes or deletes a role through the stored procedure PRTProcessRoles and reports the
 * outcome as XML. First it reads IsMakerCheckerEnabled from PDBLicense. It then packs the RoleInfo
 * fields into one delimited string and calls the procedure with user, host, that string and the
 * upper-cased process type. The first result set holds the status. When the status is 0, a second
 * result set is read: with maker-checker on, it supplies an action id and the request XML is saved
 * against it; otherwise the role row is echoed unless the type is D. Failures become numeric codes
 * and are rethrown after the statements and result set are closed.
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
import java.sql.Types;

public class NGOProcessRoles extends NGOServerInterface
{
	public String execute( Connection con,XMLParser objInXMLParser, XMLGenerator objXMLGen)
	throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		String operationID = null;
		String errDetail = "";
		String faultNo = null;
		String errString = null;
		PreparedStatement pstmt = null;
		ResultSet rs  = null;

		try
		{
			int userDBId = Integer.parseInt(objInXMLParser.getValueOf("UserDBId"));


				// If the license query fails, returns no row, or returns a NULL column (the trim
				// then throws), the exception is swallowed and flag stays "N".
				Statement stmt = con.createStatement();
				String flag = "N";
				try{
					rs = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
					if(rs.next()){
					flag = rs.getString(1).trim();
					rs.close();}
				}
				catch(Exception e){}
				stmt.close();

			cstmt = con.prepareCall("exec PRTProcessRoles ?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			String inputRoleXML  = objInXMLParser.getValueOf("RoleInfo");
			// Packed layout: RoleId, Char255, RoleName, Char255, ManyUserFlag, Char255,
			// RoleDescription, Char252. An empty RoleId is sent as "0".
			StringBuffer strRole = new StringBuffer(255);

			XMLParser roleParser = new XMLParser(inputRoleXML);
			String roleId = roleParser.getValueOf("RoleId");
			strRole.append((roleId.equals(""))?"0":roleId);
			strRole.append(JTSConstant.Char255);

			String roleName = roleParser.getValueOf("RoleName");
			if (!roleName.equals(""))
				strRole.append(roleName);
			strRole.append(JTSConstant.Char255);

			String manyUserFlag = roleParser.getValueOf("ManyUserFlag");
			// Appending a null String writes the four characters "null". So RoleId 5, RoleName
			// "Ops" and empty flag and description pack as 5, Char255, Ops, Char255, null,
			// Char255, null, Char252.
			strRole.append((manyUserFlag.equals(""))?null:manyUserFlag);
			strRole.append(JTSConstant.Char255);

			String roleDescription = roleParser.getValueOf("RoleDescription");
			strRole.append((roleDescription.equals(""))?null:roleDescription);
			strRole.append(JTSConstant.Char252);

			cstmt.setString(3,strRole.toString());

			// The type is trimmed and upper-cased before binding, so " d " is sent as "D". An
			// empty type is bound as SQL NULL.
			String processType =objInXMLParser.getValueOf("ProcessType").trim().toUpperCase();
			String processType1=new String(processType);
			if(processType.equals(""))
				cstmt.setNull(4,Types.CHAR);
			else
				cstmt.setString(4,processType);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objInXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			int status = 0;
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGen.createOutputFile("NGOProcessRoles"));

			rs = cstmt.getResultSet();
			// If the first result set is missing or has no row, status stays 0 and is treated as
			// success.
			if(rs!=null && rs.next())
				status = rs.getInt(1);
			outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(status)));
			if (status != 0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			else
			{
				// getMoreResults moves to the procedure's second result. It is consulted only when
				// the status is 0.
				if(cstmt.getMoreResults())
				{
					rs = cstmt.getResultSet();
					if(rs.next())
					{
									// When maker-checker is on, column 1 holds an action id. The
									// request XML from "<NGO" onward is stored against it, and a
									// failure in that update ends the call in an error.
									if(flag.equalsIgnoreCase("Y"))
							{
								int actionId = rs.getInt(1);
								String inXML = objInXMLParser.toString();
								// ActionId is appended before the update runs. If the update
								// fails, the exception is rethrown and the whole call ends in an
								// error code.
								outputXML.append(objXMLGen.writeValueOf("ActionId", String.valueOf(actionId)));
								try{
										pstmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
										pstmt.setString(1,inXML.substring(inXML.indexOf("<NGO")));
										pstmt.setInt(2,actionId);
										pstmt.executeUpdate();
										pstmt.close();
								}catch(Exception e){ try{ pstmt.close(); }catch(Exception e1){} throw e; }

							}
						else
						{
							// Columns come back as id, name, description, flag. That is not the
							// order they were packed in on input.
							if(!(processType1.trim()).equalsIgnoreCase("D"))
							{
								outputXML.append("<RoleInfo>\n");
								String sRoleId = rs.getString(1);
								outputXML.append(objXMLGen.writeValueOf("RoleId", rs.wasNull()?null:sRoleId.trim()));
								String sRoleName = rs.getString(2);
								outputXML.append(objXMLGen.writeValueOf("RoleName", rs.wasNull()?null:sRoleName.trim()));
								String roleDescrip = rs.getString(3);
								outputXML.append(objXMLGen.writeValueOf("RoleDescription", rs.wasNull()?null:roleDescrip.trim()));
								String manyFlag = rs.getString(4);
								outputXML.append(objXMLGen.writeValueOf("ManyUserFlag", rs.wasNull()?null:manyFlag.trim()));
								outputXML.append("</RoleInfo>\n");
							}
						}
					}
				 }
			}
			// This closes whichever result set was read last, the first or the second.
			if(rs!=null)
				rs.close();
			rs = null;
			outputXML.append(objXMLGen.closeOutputFile("NGOProcessRoles"));
			// pstmt was already closed in the maker-checker branch. Nulling it keeps finally from
			// closing it a second time.
			pstmt = null;
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			if (sqle.getErrorCode()== 0)
			{
			errDesc = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")" ;
					}else{
			 		errDesc = sqle.getMessage(); 		
						}
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode=-1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errDesc = ex.toString();
		}
		catch (Error ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errDesc = ex.toString();
		}
		finally
		{
			try
			{
				if (cstmt != null)
					cstmt.close();
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt = null;
				}
				// The result set is closed here as well, for the case where an exception skipped
				// the close above.
				if(rs!=null)
				{
					rs.close();	
				}
			}catch (Exception ex){}
			if(errCode!=0)
			{
				throw new JTSException(errCode,errDesc);
			}
		}
		return outputXML.toString();
	}
}
