/*
 * Adds a user to one or more groups through the PRTAddaMemberToGroups procedure and returns the
 * outcome as XML. execute first reads the maker-checker setting from PDBLicense, packs the
 * requested groups into one delimited string, and calls the procedure. It then reads the
 * procedure's result sets in order: an action id when maker-checker is on, a status, the groups
 * added, and the groups that failed. With maker-checker on and a non-negative status, the request
 * XML is also saved to PDBMakerCheckerInfo under that action id. Failures are turned into a
 * JTSException that carries a numeric code.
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

/**
* This class implements the interface to add a member to Groups.
**/


public class NGOAddaMemberToGroups extends NGOServerInterface {
	public NGOAddaMemberToGroups() {
		super();
	}

	public String execute(Connection p_connection, XMLParser p_xmlParser, XMLGenerator p_xmlGenerator) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		int flag = 0; //flag indicates if only group index list is accepted as input
		String insertXML = null;
		PreparedStatement pstmt = null;

		try {
			ResultSet RS = null;
			// TAUoption is passed unchanged as the fifth procedure argument, and actionId stays 0
			// unless a maker-checker result set supplies one.
			int TAUoption = 1;
			int actionId = 0;
			
			Statement stmt = p_connection.createStatement();
			StringBuffer stbuf = new StringBuffer();
			String makerCheckerFlag="N";
			// Any failure reading PDBLicense, including a null value whose trim fails, is ignored
			// and leaves makerCheckerFlag at N, so the call goes ahead without maker-checker
			// handling.
			try{
				RS=stmt.executeQuery ("SELECT IsMakerCheckerEnabled FROM PDBLicense") ;
				if(RS.next()){
					makerCheckerFlag=RS.getString(1).trim();
					RS.close();
					RS=null;
				}
			}
			catch(Exception e)
			{	
				//do nothing
			}
			stmt.close();
			stmt = null;

			// A missing or non-numeric UserDBId raises NumberFormatException, which is reported as
			// -1012; an empty UserIndex becomes -1 and is later sent as SQL NULL.
			int userDbId = Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
			String userIndexStr = p_xmlParser.getValueOf("UserIndex");
			int UserIndex = (userIndexStr.equals("") ? -1 : Integer.parseInt(userIndexStr));

			int i = p_xmlParser.getNoOfFields("Group");
			String strLoginParam=null;
			// Each Group element adds GroupIndex, Char255, RoleIndex, Char252; groups 5 with role
			// 2 and 7 with role 3 give 5 Char255 2 Char252 7 Char255 3 Char252.
			if(i > 0) {
				XMLParser p_xmlParserGroup = new XMLParser(p_xmlParser.getFirstValueOf("Group"));
				stbuf.append(p_xmlParserGroup.getValueOf("GroupIndex"));
				stbuf.append(JTSConstant.Char255);
				stbuf.append(p_xmlParserGroup.getValueOf("RoleIndex"));
				stbuf.append(JTSConstant.Char252);
				for(int j = 1; j < i ; j++) {
					p_xmlParserGroup = new XMLParser(p_xmlParser.getNextValueOf("Group"));
					stbuf.append(p_xmlParserGroup.getValueOf("GroupIndex"));
					stbuf.append(JTSConstant.Char255);
					stbuf.append(p_xmlParserGroup.getValueOf("RoleIndex"));
					stbuf.append(JTSConstant.Char252);
				}
				strLoginParam = stbuf.toString();
			}
			else
			{
				// Without Group elements, bare GroupIndex values are packed with an empty role
				// slot, e.g. 5 Char255 Char252 7 Char255 Char252, and flag becomes 1 even when no
				// indexes are given, which changes how result rows are read later.
				i = p_xmlParser.getNoOfFields("GroupIndex");
				if(i > 0) {
					stbuf.append(p_xmlParser.getFirstValueOf("GroupIndex"));
					stbuf.append(JTSConstant.Char255);
					stbuf.append(JTSConstant.Char252);
					for(int j = 1; j < i ; j++) {
						stbuf.append(p_xmlParser.getNextValueOf("GroupIndex"));
						stbuf.append(JTSConstant.Char255);
						stbuf.append(JTSConstant.Char252);
					}
					strLoginParam = stbuf.toString();
				}
				else
					strLoginParam = "";
				flag = 1;
			}

			cstmt = p_connection.prepareCall( "exec PRTAddaMemberToGroups ?,?,?,?,?,?" );
			cstmt.setInt(1,userDbId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// An empty group string and a user index of -1 are sent as SQL NULL rather than as an
			// empty string or -1.
			if(strLoginParam.equals(""))
				cstmt.setNull(3,java.sql.Types.VARCHAR);
			else
				cstmt.setString(3,strLoginParam);
			if(UserIndex != -1)
				cstmt.setInt(4,UserIndex);
			else
				cstmt.setNull(4,java.sql.Types.INTEGER);
			cstmt.setInt(5,TAUoption);
			cstmt.registerOutParameter(6,java.sql.Types.INTEGER);
			// The query timeout is looked up for the cabinet named in the request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(p_xmlParser.getValueOf("CabinetName")));
			cstmt.execute();

			int status = 0;
			ResultSet rs = cstmt.getResultSet();
			
			// With maker-checker on, the first result set holds the action id and the status comes
			// from the next set; otherwise the first set holds the status, and a missing or empty
			// set leaves status at 0.
			if(rs != null) {
				if (rs.next()){
					//when maker checker enabled retrieve actionId and then try to retrieve status of executution
					if(makerCheckerFlag.equalsIgnoreCase("Y")){
						actionId=rs.getInt(1);
						if(cstmt.getMoreResults() == true) {
							rs = cstmt.getResultSet();
							if (rs != null){
								if (rs.next())
									status = rs.getInt(1);
							}
						}
					}
					else
						status = rs.getInt(1);
				}
			}
			outputXML = new StringBuffer(500);
			outputXML.append(p_xmlGenerator.createOutputFile("NGOAddaMemberToGroups"));
			outputXML.append(p_xmlGenerator.writeValueOf("Status", String.valueOf(status)));
			if(makerCheckerFlag.equalsIgnoreCase("Y"))
			{
				// For an accepted request, the request XML from "<NGO" onward is stored against
				// the action id. Any failure here, including a missing "<NGO", ends the call in
				// an error.
				if(status >= 0)
				{	
					outputXML.append(p_xmlGenerator.writeValueOf("ActionId",String.valueOf(actionId)));
					insertXML=p_xmlParser.toString();
				
					try
					{
						pstmt = p_connection.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
						pstmt.setString(1,insertXML.substring(insertXML.indexOf("<NGO")));
						pstmt.setInt(2,actionId);
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
					}
					catch(Exception e) {
						throw e;
					}
				}
			}
			// Any non-zero status, positive or negative, adds an Error message looked up from the
			// database, but only a non-negative status goes on to read the group lists.
			if(status != 0)
				outputXML.append(p_xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status, p_connection, userDbId)));
			if(status >= 0) {
				// getMoreResults steps past the status set, so the next set lists the added groups
				// and the set after it lists the failed groups.
				if(cstmt.getMoreResults() == true) {
					rs = cstmt.getResultSet();
					// In Group mode each row becomes an AddedGroup element with GroupIndex and
					// RoleIndex; in GroupIndex-only mode only the index is written, with no
					// wrapper element. A SQL NULL column is written as null instead of being
					// trimmed.
					if(flag == 0) {
						outputXML.append("<AddedGroups>\n");
						while (rs.next()) {
							outputXML.append("<AddedGroup>\n");
							String data = rs.getString(1);
							outputXML.append(p_xmlGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : data.trim())));
							data = rs.getString(2);
							outputXML.append(p_xmlGenerator.writeValueOf("RoleIndex", (rs.wasNull() ? null : data.trim())));
							outputXML.append("</AddedGroup>\n");
						}
						outputXML.append("</AddedGroups>\n");
					} else {
						outputXML.append("<AddedGroups>\n");
						while (rs.next()) {
							String data = rs.getString(1);
							outputXML.append(p_xmlGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : data.trim())));
						}
						outputXML.append("</AddedGroups>\n");
					}
					if(cstmt.getMoreResults() == true) {
						rs = cstmt.getResultSet();
						if(flag == 0) {
							outputXML.append("<FailedGroups>\n");
							while (rs.next()) {
								outputXML.append("<FailedGroup>\n");
								String data = rs.getString(1);
								outputXML.append(p_xmlGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : data.trim())));
								data = rs.getString(2);
								outputXML.append(p_xmlGenerator.writeValueOf("RoleIndex", (rs.wasNull() ? null : data.trim())));
								data = rs.getString(3);
								outputXML.append(p_xmlGenerator.writeValueOf("StatusCode", (rs.wasNull() ? null : data.trim())));
								outputXML.append("</FailedGroup>\n");
							}
							outputXML.append("</FailedGroups>\n");
						} else {
							outputXML.append("<FailedGroups>\n");
							while (rs.next()) {
								String data = rs.getString(1);
								outputXML.append(p_xmlGenerator.writeValueOf("GroupIndex", (rs.wasNull() ? null : data.trim())));
								data = rs.getString(3);
								outputXML.append(p_xmlGenerator.writeValueOf("StatusCode", (rs.wasNull() ? null : data.trim())));
							}
							outputXML.append("</FailedGroups>\n");
						}
					}
				}
				rs.close();
				rs = null;
				outputXML.append(p_xmlGenerator.closeOutputFile("NGOAddaMemberToGroups"));
			}
		}
		catch(SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1003;
			// A vendor error code of 0 means the driver gave no database error, so the description
			// is built from the SQL state via JTSSQLError; otherwise the driver's message is used.
			int iscode=e.getErrorCode();
			if (iscode == 0)
				errDesc = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1012;
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1001;
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errDesc = e.toString();
		}
		finally {
			// The statements are closed before the error check, and close failures are ignored so
			// they cannot replace the original error; once errCode is set, the return below is
			// never reached.
			try {
				if (cstmt != null)
					cstmt.close();
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception e) {
				//do nothing
			}
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return outputXML.toString();
	}
}
