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
import java.sql.Types;

/**
 * Handles the NGOAddAttachment request by calling PRTAddAttachment and turning its status, lock
 * details and attachment cursor into output XML.
 */
public class NGOAddAttachment extends NGOServerInterface { // Start Of Class

	/**
	 * Constructor
	 */
	public NGOAddAttachment() { // Start Of Constructor
	} // End Of Constructor

	/**
	 * Failures are reported by throwing JTSException from the finally block, so a returned string
	 * means the procedure ran and the output was built.
	 */
	public String execute(Connection connection, XMLParser parser,
			XMLGenerator generator) throws JTSException { // Start Of Method

		String output = null;
		String data = null;
		CallableStatement callableStatement = null;
		int mainCode = 0;
		String message = null;

		int userDBId;
		int documentIndex;
		String currentDateTime;
		int pageNumber;
		String objectType;
		int iSIndex = 0;
		int volumeId = 0;
		String attachmentName;

		try { // Start Of Try To Process OutputXML Request

			// Read Input Values From parser
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			documentIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
			currentDateTime = parser.getValueOf("CurrentDateTime");
			data = parser.getValueOf("PageNo");
			// An empty page number is passed to the procedure as -1.
			pageNumber = (data.equals("")) ? -1 : Integer.parseInt(data);
			objectType = parser.getValueOf("ObjectType");
			data = parser.getValueOf("ISIndex");
			attachmentName = parser.getValueOf("AttachmentName");

			// ISIndex arrives as "ISIndex#VolumeId", e.g. "12#3" gives ISIndex 12 and VolumeId 3.
			// An empty value, one without '#', or one starting with '#' leaves both at 0.
			if (!data.equals("")) {
				int pos = 0;

				try {
					pos = data.indexOf("#");
					if (pos > 0) { // Value has the form ISIndex#VolumeId
						iSIndex = Integer.parseInt(data.substring(0, pos));
						volumeId = Integer.parseInt(data.substring(pos + 1, data
								.indexOf("#", pos + 1)));
					} // End Of If
				} catch (Exception exception) { // Read everything after '#' as Volume Id
					// A non-numeric volume part throws NumberFormatException here, which the outer
					// handler reports as -1012.
					volumeId = Integer.parseInt(data.substring(pos + 1));
				} // End Try/Catch
			} // End Of If

			// Prepare SQL Statement With number Of Parameters
			callableStatement = connection
					.prepareCall("{call PRTAddAttachment(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// Input Parameters Are Set
			callableStatement.setInt(1, userDBId);
			callableStatement.setString(2,
					DatabaseTransactionServer.hostName);
			callableStatement.setInt(3, documentIndex);
			callableStatement.setInt(4, pageNumber);
			callableStatement.setString(5, objectType);
			callableStatement.setInt(6, iSIndex);
			callableStatement.setInt(7, volumeId);
			// An empty name is sent as SQL NULL rather than an empty string.
			if (attachmentName.equals(""))
				callableStatement.setNull(8, Types.LONGVARCHAR);
			else
				callableStatement.setString(8, attachmentName);

			// Output Parameters Are Registered
			callableStatement.registerOutParameter(9, Types.INTEGER);
			callableStatement.registerOutParameter(10, Types.CHAR);
			callableStatement.registerOutParameter(11,
					Types.INTEGER);
			callableStatement.registerOutParameter(12,
					Types.CHAR);
			// Oracle cursor type
			callableStatement.registerOutParameter(13, -10);
			if (currentDateTime.equals("")) {
				callableStatement.setNull(14, Types.CHAR);
			} else {
				callableStatement.setString(14, currentDateTime);
			} // End Of If/Else
			callableStatement.registerOutParameter(15, Types.INTEGER);
			callableStatement.registerOutParameter(16,
					Types.CHAR);

			// Set QueryTimeOUt
			callableStatement.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(parser.getValueOf("CabinetName")));

			// Execute SQL Statement
			callableStatement.execute();

			// Get Output Values From the CallableStatemnent
			int retStatus;
			String owner;
			int noOfObjects;
			String loginUserRights = null;
			int lockedByUser;
			String lockMessage;

			// Each wasNull call reports the column read just before it, so every get must stay
			// directly ahead of its check.
			retStatus = callableStatement.getInt(9);
			data = callableStatement.getString(10);
			owner = (callableStatement.wasNull()) ? null : data.trim();
			noOfObjects = callableStatement.getInt(11);
			data = callableStatement.getString(12);
			loginUserRights = (callableStatement.wasNull()) ? null : data
					.trim();
			lockedByUser = callableStatement.getInt(15);
			data = callableStatement.getString(16);
			lockMessage = (callableStatement.wasNull()) ? null : data.trim();

			// Generate opening OutputXML Tag
			StringBuffer outputBuffer = new StringBuffer(500);
			outputBuffer.append(generator.createOutputFile("NGOAddAttachment"));

			outputBuffer.append(generator.writeValueOf("Status", String
					.valueOf(retStatus)));

			// Statuses that carry lock details
			if (retStatus == -50021
					|| retStatus == -50026
					|| retStatus == -50147
					|| retStatus == -50190) {
				// For these lock statuses the lock holder and lock message are written. The stored
				// lock message is preferred as the Error text, and the status message is used only
				// when it is null.
				outputBuffer.append(generator.writeValueOf("LockByUser",
						String.valueOf(lockedByUser)));
				outputBuffer
						.append(generator.writeValueOf("LockMessage",
								lockMessage));
				if (lockMessage != null) {
					outputBuffer.append(generator.writeValueOf(
							"Error", lockMessage.trim()));
				} else {
					outputBuffer.append(generator.writeValueOf(
							"Error", JTSDBError.getMessage(retStatus,
									connection, userDBId)));
				}

			} else {
				if (retStatus < 0) { // Error Value Is Returned
					// Generate error in outputXML file
					outputBuffer.append(generator.writeValueOf("Error",
							JTSDBError.getMessage(retStatus, connection,
									userDBId)));
				} else if (retStatus == 0) {
					// Start Of Attachment Tag
					outputBuffer.append("<Attachment>");

					outputBuffer.append(generator.writeValueOf("Owner", owner));
					outputBuffer.append(generator.writeValueOf("NoOfObjects",
							String.valueOf(noOfObjects)));
					outputBuffer.append(generator.writeValueOf(
							"LoginUserRights", loginUserRights));

				}
				
			}

			// The lock statuses are all negative, so the cursor is read only for zero or positive
			// statuses.
			if (retStatus >= 0) {

				// Get Document Index Values
				ResultSet resultSet = (ResultSet) callableStatement
						.getObject(13);
				if (resultSet != null) { // Start Of While To Pocess AttachmentIndex Values
					while (resultSet.next()) {
						data = resultSet.getString(2);
						outputBuffer.append(generator.writeValueOf(
								"ObjectIndex", (resultSet.wasNull()) ? null
										: data.trim()));

						data = resultSet.getString(3);
						outputBuffer
								.append(generator.writeValueOf("ObjectType",
										(resultSet.wasNull()) ? null : data
												.trim()));

						data = resultSet.getString(4);
						outputBuffer.append(generator.writeValueOf("PageNo",
								resultSet.wasNull() ? null : data.trim()));

						data = resultSet.getString(5);
						boolean isIndexNull = resultSet.wasNull();
						// The row is rebuilt into the same "ISIndex#VolumeId" form the request
						// uses. It is null when column 5 or column 6 is NULL.
						data = data + "#";
						data = data + resultSet.getString(6);
						outputBuffer.append(generator.writeValueOf(
								"ISIndex", isIndexNull || resultSet.wasNull() ? null
										: data.trim()));

						data = resultSet.getString(7);
						outputBuffer
								.append(generator.writeValueOf(
										"AttachmentName",
										resultSet.wasNull() ? null : data
												.trim()));

					} // End Of While To Pocess AttachmentIndex Values
					resultSet.close();

				}

			}
			if (retStatus == 0) {
				outputBuffer.append("</Attachment>");
			}

			// Generate closing OutputXML Tag
			outputBuffer.append(generator.closeOutputFile("NGOAddAttachment"));
			output = outputBuffer.toString();

		} catch (SQLException sqlException) { // Start Of Catch SQLException
			mainCode = -1003;
			// An error code of 0 carries no driver message, so the text is taken from the SQL
			// state instead.
			if (sqlException.getErrorCode() == 0) {
				JTSSQLError jtsSQLError = new JTSSQLError(sqlException
						.getSQLState());
				message = jtsSQLError.getMessage() + "(SQL State : "
						+ sqlException.getSQLState() + ")";
			} else {

				message = sqlException.getMessage();
			}
		} // End Of Catch SQLException

		catch (java.lang.NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1012;
		}

		catch (java.lang.NullPointerException e) { // Start Of Catch NullPointerException
			mainCode = -1001;
		} // End Of Catch NullPointerException

		catch (java.lang.Exception exception) { // Start Of Catch Exception
			mainCode = -1000;
			message = exception.toString();
		} // End Of Catch Exception

		catch (java.lang.Error error) { // Start Of Catch Error
			mainCode = -1000;
			message = error.toString();
		} // End Of Catch Error

		finally {
			// A close failure is ignored so it cannot replace the result or the error being
			// reported.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (Exception exception) {
			}

			// Throwing here discards the output, so callers see either the full XML or a
			// JTSException with the mapped code.
			if (mainCode != 0) // Some Exception Occured While
			// Processing The Request
			{
				throw new JTSException(mainCode, message);
			}


		} // End Of Finally
		return output;
	} // End Of Method
} // End Of Class
