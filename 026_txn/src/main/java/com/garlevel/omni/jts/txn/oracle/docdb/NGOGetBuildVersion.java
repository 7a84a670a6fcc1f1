/*
 * Answers a build-version request by calling PRTCheckUser with the user id and host name, and
 * continues only when its fifth output is non-negative. It then reads the cabinet's ACL settings
 * from PDBCabinet and passes them with the user index to PRTCheckRights. It reads buildversion
 * from PDBCabinet only when that call returns a non-negative code and the flag '1'. The reply is
 * XML built in one buffer between createOutputFile and closeOutputFile, holding a Status and
 * either the version or an Error text. Failures become negative error types that the finally block
 * rethrows as JTSException after closing the statements.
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
import java.sql.Statement;
import java.sql.Types;

public class NGOGetBuildVersion extends NGOServerInterface {

	public NGOGetBuildVersion() {
	}

	/**
	 * UserDBId must parse as an int; a non-numeric value raises NumberFormatException, which falls
	 * into the generic Exception branch here as error type -1000 with its text. CabinetName is
	 * used only to pick the query timeout.
	 */
	public String execute(Connection con, XMLParser inputXmlParser,
			XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputBuffer = null;
		CallableStatement cstmt = null;
		// Stays 0 on success; each catch branch sets a negative code that the finally block turns
		// into a JTSException.
		int errorType = 0;
		String strErrMsg = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			int userDBId = Integer.parseInt(inputXmlParser.getValueOf("UserDBId"));
			String checkUserProcedure = "{call PRTCheckUser(?,?,?,?,?)}";
			cstmt = con.prepareCall(checkUserProcedure);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, Types.INTEGER);
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.registerOutParameter(5, Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));
			cstmt.execute();
			rs = cstmt.getResultSet();
			// Output 3 is the user index later passed to PRTCheckRights, and output 5 decides
			// whether the request goes on.
			int userIndex = cstmt.getInt(3);
			int userAssocFlg = cstmt.getInt(5);
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(xmlGen.createOutputFile("NGOGetBuildVersion"));
			// A negative flag skips every cabinet query and is reported as both Status and Error
			// in the else branch.
			if (userAssocFlg >= 0) {
			    stmt = con.createStatement();
			    String strQuery = "SELECT ACLMoreFlag,ACL from PDBCabinet";
			    rs = stmt.executeQuery(strQuery);
			    // '\0' marks a NULL ACLMoreFlag column, so parameter 8 is later sent as SQL NULL
			    // instead of a character.
			    char ACLMoreFlag = '\0';
			    String ACL = "";
		        if (rs != null) {
		            if (rs.next()) {
		            	String str = "";
		                str = rs.getString(1);
		                // getString returns null for a NULL column, so wasNull must be tested
		                // before charAt, which would throw on null.
		                ACLMoreFlag = rs.wasNull() ? '\0' : str.charAt(0);
		                str = rs.getString(2);
		                // A NULL ACL stays null here, which later selects setNull for parameter 9.
		                ACL = rs.wasNull() ? null : str.trim();
		            } else {
		                // no cabinet row found
		                int errorCode = -50110;
		                outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(errorCode)));
		                outputBuffer.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(errorCode, con, userDBId)));
		                outputBuffer.append(xmlGen.closeOutputFile("NGOGetBuildVersion"));
		                // The finally block still closes the statements.
		                return outputBuffer.toString();
		            }
		        }
				String checkRightsProcedure ="{call PRTCheckRights(?,?,?,?,?,?,?,?,?,?,?)}";
			    // The first callable statement is closed before cstmt is reassigned; otherwise
			    // only the second one would be closed in finally.
			    cstmt.close();
			    cstmt = con.prepareCall(checkRightsProcedure);
			    cstmt.setInt(1, userIndex);
			    // Parameter 2 is the letter C followed by one space.
			    cstmt.setString(2, (new StringBuffer())
			              .append(String.valueOf('C')).append(" ").toString());
			    cstmt.setInt(3, 0);
			    cstmt.setInt(4, 2);
			    cstmt.registerOutParameter(5, Types.CHAR);
			    cstmt.setNull(6, Types.SMALLINT);
			    cstmt.setNull(7, Types.CHAR);
			    if (ACLMoreFlag != '\0')
			        cstmt.setString(8, (new StringBuffer()).append(
			                  String.valueOf(ACLMoreFlag)).append("").toString());
			    else
			        cstmt.setNull(8, Types.CHAR);
			    if (ACL != null)
			        	cstmt.setString(9, ACL);
			    else
			        cstmt.setNull(9, Types.CHAR);
			    cstmt.registerOutParameter(10, Types.CHAR);
			    cstmt.registerOutParameter(11, Types.INTEGER);
			    cstmt.setQueryTimeout(ServerProperty.getReference()
			              .getQueryTimeout(
			               inputXmlParser.getValueOf("CabinetName")));
			    cstmt.execute();
			    rs = cstmt.getResultSet();
			    // Output 5 is read as one character; only '1' leads on to the version query.
			    char checkFlag = cstmt.getString(5).charAt(0);
			    int returnCode = cstmt.getInt(11);
			    // A negative code is reported with its Error text, and the returnCode >= 0 test
			    // below then skips the version query.
			    if (returnCode < 0) {
			        outputBuffer.append(xmlGen.writeValueOf("Status", String
			                  .valueOf(returnCode)));
			        outputBuffer
			                .append(xmlGen.writeValueOf("Error", JTSDBError
			                        .getMessage(returnCode, con, userDBId)));
			    }
					if (returnCode >= 0)
					    if (checkFlag == '1') {
					        // The ACL statement is closed and a new one is created, so finally
					        // closes only the live statement.
					        stmt.close();
					        stmt = con.createStatement();
					        strQuery = "SELECT buildversion FROM pdbcabinet";
					        rs = stmt.executeQuery(strQuery);
					        if (rs != null)
					            if (rs.next()) {
					                String str1 = "";
					                String s1 = rs.getString(1);
					                // Status is written inside this row branch, so it appears
					                // together with BuildVersion; for example, returnCode 0 yields
					                // Status 0 and then the trimmed version.
					                outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(returnCode)));
					                outputBuffer.append("\n");
					                // wasNull refers to the column just read, so a NULL version
					                // skips trim and is written as null.
					                String strBuildVersion = rs.wasNull() ? null : s1.trim();
					                outputBuffer.append(xmlGen.writeValueOf("BuildVersion", strBuildVersion));
					            }
					    } else {
					        // The rights call succeeded, but the flag was not '1', so the reply
					        // carries the fixed status -50002 and its message.
					        outputBuffer.append(xmlGen.writeValueOf("Status", String
					                  .valueOf(-50002)));
					        outputBuffer
					                .append(xmlGen.writeValueOf("Error", JTSDBError
					                        .getMessage(-50002, con, userDBId)));
					    }
			} else {
				outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(userAssocFlg)));
				outputBuffer.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(userAssocFlg, con, userDBId)));
			}
			outputBuffer.append("\n");
			outputBuffer.append(xmlGen.closeOutputFile("NGOGetBuildVersion"));
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errorType = -1003;
			// A driver error code of 0 builds the message from the SQLState instead; for example,
			// state 08006 gives the JTSSQLError text followed by (SQL State : 08006).
			if (sqlEx.getErrorCode() == 0)
				strErrMsg = (new StringBuffer())
						.append(
								(new JTSSQLError(sqlEx.getSQLState()))
										.getMessage()).append("(SQL State : ")
						.append(sqlEx.getSQLState()).append(")").toString();
			else
				strErrMsg = sqlEx.getMessage();
			
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			// No message is set here, so the JTSException carries -1001 with a null message.
			errorType = -1001;
			
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorType = -1000;
			strErrMsg = e.toString();
			
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorType = -1000;
			strErrMsg = e.toString();
			
		} finally {
			// Close failures are swallowed so that they never replace the error type thrown below.
			try {
				if (cstmt != null)
					cstmt.close();
				if (rs != null)
				    rs.close();
				if (stmt != null)
				    stmt.close();
			} catch (Exception e) {
			}
			// Throwing from finally ends the method, so the return below runs only when errorType
			// is still 0.
			if (errorType != 0)
				throw new JTSException(errorType, strErrMsg);
		}
		return outputBuffer.toString();
	}

}
