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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Handles NGOAddDataDefinition by calling PRTAddDataDefinition with the definition and its fields,
 * then writes the returned definition and field cursors as output XML.
 */
public class NGOAddDataDefinition extends NGOServerInterface { // Start Of Class

	/**
	 * Constructs the object reference of the Class
	 */
	public NGOAddDataDefinition() { // Start Of Constructor

	} // End Of Constructor

	/**
	 * This method actually processes the <b>InputXML</b> Request and generates
	 * OutputXML.
	 * 
	 * @param connection
	 *            The Connection References to be used to talk to the database
	 * @param parser
	 *            The XMLParser Reference to be used to parse the Inputxml
	 * @param generator
	 *            The XMLGenerator Reference to be used to create outputxml
	 * @return String output
	 * @exception JTSException
	 *                Throws JTSException if there's any error while
	 *                processing the request
	 */

	public String execute(Connection connection, XMLParser parser,
			XMLGenerator generator) throws JTSException { // Start Of Method

		String output = null;
		CallableStatement callableStatement = null;
		int mainCode = 0;
		String message = null;

		StringBuffer outputBuffer = null;
		String data = null;

		try { // Start Of Try To Process OutputXML Request

			// Prepare SQL Statement With number Of Parameters
			callableStatement = connection
					.prepareCall("{call PRTAddDataDefinition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// A non-numeric UserDBId ends the request with code -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));

			// Set Input Values to the Callable Statement
			callableStatement.setInt(1, userDBId);
			
			callableStatement.setString(2,DatabaseTransactionServer.hostName );

			data = parser.getValueOf("DataDefName");
			if (data.equals(""))
				callableStatement.setNull(3, Types.CHAR);
			else
				callableStatement.setString(3, data);

			data = parser.getValueOf("Comment");
			if (data.equals(""))
				callableStatement.setNull(4, Types.CHAR);
			else
				callableStatement.setString(4, data);

			// With no Field elements, both the count and the field string are sent as SQL NULL.
			int noOfFields = parser.getNoOfFields("Field");
			if (noOfFields > 0) {
				callableStatement.setInt(5, noOfFields);
			} else {
				callableStatement.setNull(5, Types.INTEGER);
			}

			int start;
			int end;

			String indexId;
			String indexName;

			// Build the delimited field string from the parser
			start = 0;
			end = 0;
			// Each Field becomes eight values in fixed order: IndexId, IndexName, IndexType,
			// IndexLength, UsefulInfoFlag, UsefulInfoSize, IndexAttribute, IndexFlag. They are
			// separated by JTSConstant.Char255 and each field ends with ",". Two fields give "id1
			// sep name1 ... sep flag1,id2 ... sep flag2,".
			if (noOfFields > 0) {
				outputBuffer = new StringBuffer(255);
				for (int i = 0; i < noOfFields; i++) { // Start Of FOr For Fields
					// Searching from the previous end moves to the next Field on each pass, and
					// values are read only between that field's start and end.
					start = parser.getStartIndex("Field", end, 0);
					end = parser.getEndIndex("Field", start, 0);

					indexId = parser.getValueOf("IndexId", start, end);
					outputBuffer.append(indexId);
					outputBuffer.append(JTSConstant.Char255);

					indexName = parser.getValueOf("IndexName", start, end);
					outputBuffer.append(indexName);
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("IndexType", start,
							end));
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("IndexLength", start,
							end));
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("UsefulInfoFlag",
							start, end));
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("UsefulInfoSize",
							start, end));
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("IndexAttribute",
							start, end));
					outputBuffer.append(JTSConstant.Char255);

					outputBuffer.append(parser.getValueOf("IndexFlag", start,
							end));
					outputBuffer.append(",");
				} // End Of FOr For Fields
				callableStatement.setString(6, outputBuffer
						.toString());
			} else { // No Index Specified
				callableStatement.setNull(6, Types.CHAR);
			}

			data = parser.getValueOf("EnableLogFlag");
			if (data.equals(""))
				callableStatement.setNull(7, Types.CHAR);
			else
				callableStatement.setString(7, data.trim());

			data = parser.getValueOf("CheckExistenceOnly");
			if (data.equals(""))
				callableStatement.setNull(8, Types.CHAR);
			else
				callableStatement.setString(8, data.trim());

			data = parser.getValueOf("Type");
			if (data.equals(""))
				callableStatement.setNull(9, Types.CHAR);
			else
				callableStatement.setString(9, data.trim());

			// A non-numeric GroupId or limit raises NumberFormatException, which is reported as
			// -1012.
			data = parser.getValueOf("GroupId");
			if (data.equals(""))
				callableStatement.setNull(10, Types.INTEGER);
			else
				callableStatement.setInt(10, Integer.parseInt(data));

			data = parser.getValueOf("Extra");
			if (data.equals(""))
				callableStatement.setNull(11, Types.CHAR);
			else
				callableStatement.setString(11, data);

			data = parser.getValueOf("LimitOnDataClassCount");
			if (data.equals(""))
				callableStatement
						.setNull(12, Types.INTEGER);
			else
				callableStatement.setInt(12, Integer
						.parseInt(data));

			data = parser.getValueOf("LimitOnFieldCount");
			if (data.equals(""))
				callableStatement.setNull(13, Types.INTEGER);
			else
				callableStatement.setInt(13, Integer
						.parseInt(data));

			// Registering Output Variable; -10 is the Oracle cursor type
			callableStatement.registerOutParameter(14, Types.INTEGER);
			// Output 15 carries the definition row and output 16 carries its fields.
			callableStatement.registerOutParameter(15, -10);
			callableStatement.registerOutParameter(16, -10);

			// Pass the unicode flag as input parameter
			if (DatabaseTransactionServer.unicodeFlag) { // True
				// The procedure receives the server's unicode setting as "Y" or "N".
				callableStatement.setString(17, "Y");
			} else { // False
				callableStatement.setString(17, "N");
			}

			// Set QueryTimeOUt
			callableStatement.setQueryTimeout(ServerProperty.getReference()
					.getQueryTimeout(parser.getValueOf("CabinetName")));

			// Execute Server Interface
			callableStatement.execute();

			// Open New Root Tag
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(generator.createOutputFile("NGOAddDataDefinition"));

			// Get Output Parameter Value
			int retStatus = callableStatement.getInt(14);
			outputBuffer.append(generator.writeValueOf("Status", String
					.valueOf(retStatus)));
			// Any non-zero status adds an Error, but a positive status still goes on to write the
			// definition and fields below.
			if (retStatus != 0) {
				outputBuffer.append(generator.writeValueOf("Error",
						JTSDBError.getMessage(retStatus, connection, userDBId)));
			}

			if (retStatus >= 0) { // Start Of If For True

				// Get Data Definition Cursor
				ResultSet resultDataDefinition = (ResultSet) callableStatement
						.getObject(15);

				// Only the first row of the definition cursor is read. With no row, the
				// DataDefinition element is written with no definition values.
				outputBuffer.append("<DataDefinition>\n");
				if (resultDataDefinition.next()) { // If Row Found

					// Columns written without a wasNull check are passed as returned, untrimmed,
					// and are null for SQL NULL.
					outputBuffer.append(generator.writeValueOf("DataDefIndex",
							resultDataDefinition.getString(1)));
					data = resultDataDefinition.getString(2);
					outputBuffer.append(generator.writeValueOf("DataDefName",
							resultDataDefinition.wasNull() ? null : data.trim()));
					data = resultDataDefinition.getString(3);
					outputBuffer.append(generator.writeValueOf("Comment",
							resultDataDefinition.wasNull() ? null : data.trim()));
					data = resultDataDefinition.getString(4);
					outputBuffer
							.append(generator.writeValueOf("EnableLogFlag",
									resultDataDefinition.wasNull() ? null
											: data.trim()));

					data = resultDataDefinition.getString(5);
					outputBuffer.append(generator.writeValueOf("Type",
							resultDataDefinition.wasNull() ? null : data.trim()));

					outputBuffer.append(generator.writeValueOf("GroupId",
							resultDataDefinition.getString(6)));

					data = resultDataDefinition.getString(7);
					outputBuffer.append(generator.writeValueOf("Extra",
							resultDataDefinition.wasNull() ? null : data.trim()));

				} // End Of If Row Found
				
				resultDataDefinition.close();
				
				ResultSet resultFields = (ResultSet) callableStatement
						.getObject(16);

				outputBuffer.append("<Fields>\n");
				// Every row of the field cursor becomes one Field element, and an empty cursor
				// yields an empty Fields element.
				while (resultFields.next()) { // While For True
					outputBuffer.append("<Field>\n");
					outputBuffer.append(generator.writeValueOf("IndexId",
							resultFields.getString(1)));
					data = resultFields.getString(2);
					outputBuffer.append(generator.writeValueOf("IndexName",
							resultFields.wasNull() ? null : data.trim()));

					data = resultFields.getString(3);
					outputBuffer.append(generator.writeValueOf("IndexType",
							resultFields.wasNull() ? null : data.trim()));

					outputBuffer.append(generator.writeValueOf("IndexLength",
							resultFields.getString(4)));
					data = resultFields.getString(5);
					outputBuffer.append(generator.writeValueOf("IndexFlag",
							resultFields.wasNull() ? null : data.trim()));
					data = resultFields.getString(6);
					outputBuffer.append(generator.writeValueOf(
							"UsefulInfoFlag", resultFields.wasNull() ? null
									: data.trim()));
					outputBuffer.append(generator.writeValueOf(
							"UsefulInfoSize", resultFields.getString(7)));
					outputBuffer.append(generator.writeValueOf(
							"IndexAttribute", resultFields.getString(8)));
					outputBuffer.append("</Field>\n");
				} // End Of While For True
				resultFields.close();
				outputBuffer.append("</Fields>\n");
				outputBuffer.append("</DataDefinition>\n");
			} // End Of If For True

			// Close Root Tag
			outputBuffer.append(generator.closeOutputFile("NGOAddDataDefinition"));
			output = outputBuffer.toString();

		} catch (SQLException sqlException) { // Start Of Catch SQLException
			DatabaseTransactionServer.errorlog.debug("", sqlException);
			mainCode = -1003;
			// Only state 08S01 with error code 0 gets a message built from the SQL state. Other
			// zero-code states leave the message null.
			if (sqlException.getErrorCode() == 0) {
				if (sqlException.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError jtsSQLError = new JTSSQLError(sqlException
							.getSQLState());
					message = jtsSQLError.getMessage() + "(SQL State : "
							+ sqlException.getSQLState() + ")";
				}
			} else {
				message = sqlException.getMessage();
			}

		} // End Of Catch SQLException

		catch (java.lang.NumberFormatException e) { // Start Of Catch
			// NumberFormatException
			mainCode = -1012;
		} // End Of Catch NumberFormatException

		catch (java.lang.NullPointerException e) { // Start Of Catch NullPointerException
			// A null met anywhere during processing maps to -1001 with no message.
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
			// Close failures are ignored so they cannot hide the outcome reported below.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (Exception exception) {
			}

			// Any mapped code discards the output and is thrown as JTSException from finally.
			if (mainCode != 0) // Some Exception Occured While
			// Processing The Request
			{
				throw new JTSException(mainCode, message);
			}


		} // End Of Finally
		return output;
	} // End Of Method

} // End Of Class
