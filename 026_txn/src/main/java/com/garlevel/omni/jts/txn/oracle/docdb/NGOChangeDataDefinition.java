/*
 * Applies a change to a data definition by binding values from the parsed request to the
 * PRTChangeDataDefinition stored procedure, running it, and building the response XML. Empty
 * request values are bound as SQL nulls, and the repeated Field elements are packed into one
 * delimited string. After execution, the status in parameter 14 decides whether an Error element
 * is written and whether the definition and field cursors are read. Failures are mapped to
 * negative main codes and rethrown as JTSException once the statement has been closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOChangeDataDefinition extends com.garlevel.omni.jts.txn.NGOServerInterface {
	/**
	 * Returns the complete response XML; the connection must be open, and every failure surfaces
	 * as a JTSException rather than a partial result.
	 */
	public String execute(Connection con, XMLParser objWFXMLRequest, XMLGenerator objWFXMLResponse) throws JTSException {
		XMLParser objXMLParser = objWFXMLRequest;

		CallableStatement cs = null;
		ResultSet rs = null;
		int mainCode = 0;
		String subject = null;
		StringBuffer outputXml = null;
		try {
			// Parameters 1 to 12 and 18 are inputs and 13 to 17 are outputs, so adding a parameter
			// means updating both this placeholder count and every later index.
			cs = con.prepareCall("{call PRTChangeDataDefinition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// UserDBId is required and must be numeric; otherwise parseInt throws
			// NumberFormatException, which ends up as main code -1012.
			int userDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			
			cs.setInt(1, userDBId);
			cs.setString(2, DatabaseTransactionServer.hostName);
			String DDIndex = objXMLParser.getValueOf("DataDefIndex");
			// Optional inputs follow one rule: an empty string is sent as SQL null, and any other
			// value is passed on, numeric ones parsed.
			if (DDIndex.equals(""))
				cs.setNull(3, java.sql.Types.INTEGER);
			else
				cs.setInt(3, Integer.parseInt(DDIndex));

			String DDName = objXMLParser.getValueOf("DataDefName");
			if (DDName.equals(""))
				cs.setNull(4, java.sql.Types.CHAR);
			else
				cs.setString(4, DDName);

			String comment = objXMLParser.getValueOf("Comment");
			if (comment.equals(""))
				cs.setNull(5, java.sql.Types.CHAR);
			else
				cs.setString(5, comment);

			String enableLogFlag = objXMLParser.getValueOf("EnableLogFlag");
			if (enableLogFlag.equals(""))
				cs.setNull(6, java.sql.Types.CHAR);
			else
				cs.setString(6, enableLogFlag.trim());

			int fieldCount = objXMLParser.getNoOfFields("Field");
			if (fieldCount > 0) {
				outputXml = new StringBuffer(255);
				int startfield = objXMLParser.getStartIndex("Field", 0, 0);
				int endfield = objXMLParser.getEndIndex("Field", startfield, 0);
				String tempstr = objXMLParser.getValueOf("IndexId", startfield,
						endfield);
				// When the first Field has an IndexId beginning with "-1", the count is sent as 0
				// and parameter 8 gets a one-character string of code 22 instead of field data, so
				// the other Field elements are ignored.
				if (tempstr.startsWith("-1")) {
					cs.setInt(7, 0);
					cs.setString(8, String.valueOf((char) 22));
				} else {
					// Each field contributes eight values separated by Char255 and ends with
					// Char252; two fields give 16 values, 14 Char255 separators and 2 Char252
					// terminators.
					cs.setInt(7, fieldCount);
					outputXml.append(tempstr);
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("IndexName",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("IndexType",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("IndexLength",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("UsefulInfoFlag",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("UsefulInfoSize",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("IndexAttribute",
							startfield, endfield));
					outputXml.append(JTSConstant.Char255);
					outputXml.append(objXMLParser.getValueOf("IndexFlag",
							startfield, endfield));
					outputXml.append(JTSConstant.Char252);

					// The loop starts at 1 because the first field was already read, and each
					// search begins at the previous end index so that fields are taken in document
					// order.
					for (int i = 1; i < fieldCount; i++) {
						startfield = objXMLParser.getStartIndex("Field",
								endfield, 0);
						endfield = objXMLParser
								.getEndIndex("Field", startfield, 0);
						outputXml.append(objXMLParser.getValueOf("IndexId",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("IndexName",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("IndexType",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("IndexLength",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("UsefulInfoFlag",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("UsefulInfoSize",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("IndexAttribute",
								startfield, endfield));
						outputXml.append(JTSConstant.Char255);
						outputXml.append(objXMLParser.getValueOf("IndexFlag",
								startfield, endfield));
						outputXml.append(JTSConstant.Char252);
					}

					cs.setString(8, outputXml.toString());
				}
			} else {
				// With no Field elements, both the count and the packed data are sent as null.
				cs.setNull(7, java.sql.Types.INTEGER);
				cs.setNull(8, java.sql.Types.CHAR);
			}
		
		String sType = objXMLParser.getValueOf("Type");
		if (sType.equals(""))
			cs.setNull(9, java.sql.Types.CHAR);
		else
			cs.setString(9, sType.trim());

		String groupId = objXMLParser.getValueOf("GroupId");
		if (groupId.equals(""))
			cs.setNull(10, java.sql.Types.INTEGER);
		else
			cs.setInt(10, Integer.parseInt(groupId));
		String extra = objXMLParser.getValueOf("Extra");
		if (extra.equals(""))
			cs.setNull(11, java.sql.Types.CHAR);
		else
			cs.setString(11, extra);
		String LimitOnFieldCount = objXMLParser.getValueOf("LimitOnFieldCount");
		if (LimitOnFieldCount.equals(""))
			cs.setNull(12, java.sql.Types.INTEGER);
		else
			cs.setInt(12, Integer.parseInt(LimitOnFieldCount));

		cs.registerOutParameter(13, java.sql.Types.INTEGER);
		cs.registerOutParameter(14, java.sql.Types.INTEGER);

		// Parameters 15 and 16 return the definition row and its field rows, and are read as
		// ResultSets after execution.
		cs.registerOutParameter(15, oracle.jdbc.OracleTypes.CURSOR);
		cs.registerOutParameter(16, oracle.jdbc.OracleTypes.CURSOR);
		cs.registerOutParameter(17, oracle.jdbc.OracleTypes.CURSOR);

		// unicode flag
		if (DatabaseTransactionServer.unicodeFlag)
			cs.setString(18, "Y");
		else
			cs.setString(18, "N");

		// set query timeout
		int queryTimeout = ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName"));
		// The timeout is looked up per cabinet, using the CabinetName given in the request.
		cs.setQueryTimeout(queryTimeout);

		cs.execute();
		
		// The buffer that held the packed field string is replaced here, so from this point
		// outputXml holds only the response.
		outputXml = new StringBuffer(500);
		outputXml.append(objWFXMLResponse
				.createOutputFile("NGOChangeDataDefinition"));

		int status = cs.getInt(14);
		outputXml.append(objWFXMLResponse.writeValueOf("Status",
				String.valueOf(status)));

		// A nonzero status adds an Error message, but a positive status still passes the next
		// check, so a response can carry both an error and data.
		if (status != 0) {
			// write Error
			outputXml.append(objWFXMLResponse.writeValueOf("Error",
					JTSDBError.getMessage(status, con, userDBId)));
		}

		if (status >= 0) {
			rs = (ResultSet) cs.getObject(15);
			// read cursor no 1 (DefinitionData)
			if (rs.next()) {
				outputXml.append("<DataDefinition>\n");
				outputXml.append(objWFXMLResponse.writeValueOf(
						"DataDefIndex", rs.getString(1)));

				String temp = rs.getString(2);
				// wasNull is checked right after getString, so trim is called only on non-null
				// values, and null is written for a null column.
				outputXml.append(objWFXMLResponse.writeValueOf("DataDefName",
						rs.wasNull() ? null : temp.trim()));

				temp = rs.getString(3);
				outputXml.append(objWFXMLResponse.writeValueOf("Comment",
						rs.wasNull() ? null : temp.trim()));

				temp = rs.getString(5);
				outputXml.append(objWFXMLResponse.writeValueOf("EnableLogFlag",
						rs.wasNull() ? null : temp.trim()));

				temp = rs.getString(7);
				outputXml.append(objWFXMLResponse.writeValueOf("Type",
						rs.wasNull() ? null : temp.trim()));

				outputXml.append(objWFXMLResponse.writeValueOf("GroupId",
						rs.getString(8)));

				temp = rs.getString(9);
				outputXml.append(objWFXMLResponse.writeValueOf("Extra",
						rs.wasNull() ? null : temp.trim()));
			}
			rs.close();

			// The Fields element is written even when the field cursor returns no rows, giving an
			// empty list.
			outputXml.append("<Fields>\n");

			// read cursor number 2 (FieldData)

			rs = (ResultSet) cs.getObject(16);
			while (rs.next()) {
				outputXml.append("<Field>\n");

				outputXml.append(objWFXMLResponse.writeValueOf("IndexId",
						rs.getString(1)));

				String temp = rs.getString(2);
				outputXml.append(objWFXMLResponse.writeValueOf("IndexName",
						rs.wasNull() ? null : temp.trim()));

				temp = rs.getString(3);
				outputXml.append(objWFXMLResponse.writeValueOf("IndexType",
						rs.wasNull() ? null : temp.trim()));

				outputXml.append(objWFXMLResponse.writeValueOf("IndexLength",
						rs.getString(4)));

				temp = rs.getString(5);
				// Values are written in a different order from the request packing, with IndexFlag
				// fifth instead of last.
				outputXml.append(objWFXMLResponse.writeValueOf("IndexFlag",
						rs.wasNull() ? null : temp.trim()));

				temp = rs.getString(6);
				outputXml.append(objWFXMLResponse.writeValueOf(
						"UsefulInfoFlag", rs.wasNull() ? null : temp.trim()));

				outputXml.append(objWFXMLResponse.writeValueOf(
						"UsefulInfoSize", rs.getString(7)));

				outputXml.append(objWFXMLResponse.writeValueOf(
						"IndexAttribute", rs.getString(8)));

				outputXml.append("</Field>\n");
			}
			rs.close();
			outputXml.append("</Fields>\n");

			outputXml.append("</DataDefinition>\n");
		}

		outputXml.append(objWFXMLResponse.closeOutputFile("NGOChangeDataDefinition"));
		}

		catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// When the driver reports no vendor error code, the message is built from the
			// SQLState, for example "... (SQL State : 42000)".
			mainCode = -1003;
			if (e.getErrorCode() == 0) {
				JTSSQLError sqlerror = new JTSSQLError(e.getSQLState());
				subject = new StringBuffer().append(sqlerror.getMessage())
						.append("(SQL State : ").append(e.getSQLState())
						.append(")").toString();
			} else
				subject = e.getMessage();
		} 
		catch (NumberFormatException nfe) {
			// Number and null-pointer failures set only a code, so the JTSException carries a null
			// subject.
			mainCode = -1012;
		}
		catch (NullPointerException npe) {
			mainCode = -1001;
		}
		catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subject = e.toString();
		}
		catch (Error e) {
			mainCode = -1000;

			subject = e.toString();
		} finally {
			// Errors while closing are swallowed so that they cannot hide the exception already
			// being handled.
			try {
				if (cs != null) 
				   cs.close();
				cs = null;
			} catch (Exception e) {
			}
		}
		// The exception is thrown only after the finally block, so the statement is always closed
		// first.
		if (mainCode != 0) {
			throw new JTSException(mainCode, subject);
		}
		return outputXml.toString();
	}
}
