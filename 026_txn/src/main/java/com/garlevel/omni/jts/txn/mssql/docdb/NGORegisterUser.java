/*
 * Registers a user through the PRTRegisterUser stored procedure and returns an XML reply. The
 * twelve procedure parameters are filled in order from the request parser. The password is encoded
 * according to the PwdSensitivity setting, which is read from PDBLicense first. The first result
 * set carries a status. A non-negative status lets a second result set supply the new user's
 * indexes and folders and commits the transaction, while a negative or missing status rolls it
 * back. Caught failures are mapped to numeric codes and rethrown as JTSException from the finally
 * block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Request handler whose single entry point reads every input from the parser and writes its reply
 * with the generator passed in.
 */
public class NGORegisterUser extends NGOServerInterface {

	/**
	 * Returns the reply document as a string on success; on any caught failure, the error code set
	 * below is thrown as a JTSException instead.
	 */
	public String execute(Connection jtsConnection, XMLParser ngoParser,
			XMLGenerator ngoGenerator) throws JTSException {

		StringBuffer output = null;
		CallableStatement cstmtAddUser = null;
		int error = 0;
		String errDesc = null;
		ResultSet rsAddUser = null;
		Statement stmt = null;
		ResultSet userRes = null;

		try {
			cstmtAddUser = jtsConnection
					.prepareCall("exec PRTRegisterUser ?,?,?,?,?,?,?,?,?,?,?,?");
			cstmtAddUser.setString(1, "" + ngoParser.getValueOf("UserName")
					+ " ");
			cstmtAddUser.setString(2, ""
					+ ngoParser.getValueOf("TargetUserName") + " ");

			// The password is read before the sensitivity lookup because the two together decide
			// the encoded bytes bound to parameter 3.
			String strPassword = ngoParser.getValueOf("TargetUserPassword");
			stmt = jtsConnection.createStatement();
			String strPwdSnstive = "N";
			// No row, or any exception here, leaves sensitivity at N, so the password is then
			// upper-cased before encoding.
			try {
				userRes = stmt
						.executeQuery("select PwdSensitivity from PDBLicense");
				if (userRes.next()) {
					strPwdSnstive = userRes.getString(1).trim();
					userRes.close();
					userRes = null;
				}
			}

			catch (Exception ex) {
				// password sensitivity defaults to "N"
			}

			stmt.close();
			stmt = null;

			byte[] userpwd = null;
			// Only a value of Y, in any case, keeps the password's case. Otherwise " secret " is
			// trimmed and upper-cased to SECRET. Either form is encoded from its bytes in the
			// server character set.
			if (strPwdSnstive.equalsIgnoreCase("Y"))
				userpwd = JTSSecurity.encode(strPassword.trim().getBytes(
						ServerProperty.getReference().getCharacterSet()));
			else
				userpwd = JTSSecurity.encode(strPassword.trim().toUpperCase()
						.getBytes(
								ServerProperty.getReference()
										.getCharacterSet()));
			// An empty password binds SQL NULL, even though an encoded value was computed above.
			if (strPassword.equals(""))
				cstmtAddUser.setNull(3, Types.VARBINARY);
			else
				cstmtAddUser.setBytes(3, userpwd);

			cstmtAddUser.setString(4, ngoParser.getValueOf("MainGroupName"));

			if (ngoParser.getValueOf("CurrentDateTime").equals(""))
				cstmtAddUser.setNull(5, Types.CHAR);
			else
				cstmtAddUser.setString(5,
						ngoParser.getValueOf("CurrentDateTime"));

			// ImageVolumeIndex is required: an empty or non-numeric value raises
			// NumberFormatException, which is reported as error -1012.
			cstmtAddUser.setInt(6, Integer.parseInt(ngoParser
					.getValueOf("ImageVolumeIndex")));

			String strTemp = ngoParser.getValueOf("PersonalName");
			if (strTemp.equals(""))
				cstmtAddUser.setNull(7, Types.CHAR);
			else
				cstmtAddUser.setString(7, strTemp);
			strTemp = "";

			strTemp = ngoParser.getValueOf("FamilyName");
			if (strTemp.equals(""))
				cstmtAddUser.setNull(8, Types.CHAR);
			else
				cstmtAddUser.setString(8, strTemp);
			strTemp = "";

			// Optional integer inputs map empty or negative values to SQL NULL: "3" binds 3, while
			// "" and "-1" both bind NULL. The same rule is used for parameters 10 and 12.
			strTemp = ngoParser.getValueOf("RoleId");
			int iTemp = (strTemp.equals("")) ? -1 : Integer.parseInt(strTemp);
			if (iTemp >= 0)
				cstmtAddUser.setInt(9, iTemp);
			else
				cstmtAddUser.setNull(9, Types.INTEGER);
			iTemp = -1;
			strTemp = "";

			strTemp = ngoParser.getValueOf("superiorIndex");
			iTemp = (strTemp.equals("")) ? -1 : Integer.parseInt(strTemp);
			if (iTemp >= 0)
				cstmtAddUser.setInt(10, iTemp);
			else
				cstmtAddUser.setNull(10, Types.INTEGER);
			iTemp = -1;
			strTemp = "";

			strTemp = ngoParser.getValueOf("SuperiorFlag");
			if (strTemp.equals(""))
				cstmtAddUser.setNull(11, Types.CHAR);
			else
				cstmtAddUser.setString(11, strTemp);
			strTemp = "";

			strTemp = ngoParser.getValueOf("ParentGroupIndex");
			iTemp = (strTemp.equals("")) ? -1 : Integer.parseInt(strTemp);
			if (iTemp >= 0)
				cstmtAddUser.setInt(12, iTemp);
			else
				cstmtAddUser.setNull(12, Types.INTEGER);

			// The timeout is looked up for the cabinet named in the request.
			cstmtAddUser.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(ngoParser.getValueOf("CabinetName")));
			cstmtAddUser.execute();

			String outputName = new String("NGORegisterUser");

			output = new StringBuffer();
			output.append(ngoGenerator.createOutputFile(outputName));

			int userStatus = -1;

			// The first result set holds the status. If it is absent, userStatus stays -1, no
			// Status element is written, and the transaction is rolled back below.
			rsAddUser = cstmtAddUser.getResultSet();
			if (rsAddUser != null && rsAddUser.next()) {
				userStatus = rsAddUser.getInt(1);

				output.append(ngoGenerator.writeValueOf("Status",
						String.valueOf(userStatus)));

				if (userStatus < 0)
					output.append(ngoGenerator.writeValueOf("Error",
							JTSDBError.getMessage(userStatus)));

				// Only a non-negative status reads the second result set, and each of its rows
				// appends the group, user, folder and superior values to the reply.
				if (userStatus >= 0) {
					if (cstmtAddUser.getMoreResults()) {
						ResultSet rsAttr = cstmtAddUser.getResultSet();
						while (rsAttr.next()) {
							output.append(ngoGenerator.writeValueOf(
									"MainGroupIndex", rsAttr.getString(1)));
							output.append(ngoGenerator.writeValueOf(
									"TargetUserIndex", rsAttr.getString(2)));
							output.append(ngoGenerator.writeValueOf(
									"HomeFolderIndex", rsAttr.getString(3)));
							output.append(ngoGenerator.writeValueOf(
									"UserInbox", rsAttr.getString(4)));
							output.append(ngoGenerator
									.writeValueOf("UserSentItem",
											rsAttr.getString(5)));
							output.append(ngoGenerator.writeValueOf(
									"UserTrash", rsAttr.getString(6)));
							output.append(ngoGenerator.writeValueOf(
									"StartFolderIndex",
									rsAttr.getString(7)));
							output.append(ngoGenerator.writeValueOf(
									"ActionItemFolderIndex",
									rsAttr.getString(8)));
							String strValue = rsAttr.getString(9);
							output.append(ngoGenerator
									.writeValueOf(
											"ParentGroupIndex",
											(rsAttr.wasNull()) ? null
													: strValue.trim()));

							strValue = rsAttr.getString(10);
							// A NULL superior flag skips the flag and every superior field. A flag
							// of G also reports the group role from column 12; any other flag
							// reports only SuperiorIndex.
							if (!rsAttr.wasNull()) {
								output.append(ngoGenerator.writeValueOf(
										"SuperiorFlag", strValue.trim()));

								if (strValue.trim().equalsIgnoreCase("G")) {
									strValue = rsAttr.getString(11);
									output.append(ngoGenerator
											.writeValueOf("SuperiorIndex",
													(rsAttr.wasNull()) ? null
															: strValue
																	.trim()));
									strValue = rsAttr.getString(12);

									output.append(ngoGenerator
											.writeValueOf("GroupRoleIndex",
													(rsAttr.wasNull()) ? null
															: strValue
																	.trim()));
								} else {
									strValue = rsAttr.getString(11);
									output.append(ngoGenerator
											.writeValueOf("SuperiorIndex",
													(rsAttr.wasNull()) ? null
															: strValue
																	.trim()));
								}
							}
							strValue = "";
						}
					}
				}
			}

			// Commit or rollback is decided by the status after the reply is closed. A failing
			// commit therefore surfaces as SQLException, and the thrown exception replaces the
			// built reply.
			output.append(ngoGenerator.closeOutputFile("NGORegisterUser"));
			if (userStatus >= 0)
				jtsConnection.commit();
			else
				jtsConnection.rollback();
			cstmtAddUser.close();
			cstmtAddUser = null;
		}

		catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1003;
			// Error code 0 means the driver gave no vendor code. In that case only SQL state 08S01
			// gets a description, and other states leave errDesc null.
			if (ex.getErrorCode() == 0) {
				if (ex.getSQLState().equalsIgnoreCase("08S01")) {
					errDesc = (new JTSSQLError(ex.getSQLState())).getMessage()
							+ "(SQL State : " + ex.getSQLState() + ")";
				}
			} else
				errDesc = ex.getMessage();
		}

		catch (NumberFormatException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1012;
		}

		catch (NullPointerException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1001;
		}

		catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			error = -1000;
			errDesc = ex.toString();
		}

		catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			error = -1000;
			errDesc = er.toString();
		}

		finally {

			try {
				// Closes the statement only if the try block did not already close it and clear
				// the reference.
				if (cstmtAddUser != null) {
					cstmtAddUser.close();
					cstmtAddUser = null;
				}
			}

			catch (Exception ex) {
				// ignore failure while closing the statement
			}

			// Any nonzero code is thrown, so the reply is returned only when no failure was
			// caught.
			if (error != 0)
				throw new JTSException(error, errDesc);

			return output.toString();
		}
	}
}
