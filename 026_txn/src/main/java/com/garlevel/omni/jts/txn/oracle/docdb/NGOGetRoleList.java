/*
 * Lists roles a page at a time through the PRTGetRoleList stored procedure and renders its outputs
 * as an XML reply. execute reads the session id, the paging position (PrevIndex, LastRoleName),
 * the sort options and the page size from the request, and sends each blank one as a typed SQL
 * NULL. It registers four outputs: a status, a fetched count, a total count and a cursor of role
 * rows. A nonzero status adds an Error element, and a non-negative one also writes both counts and
 * a RoleList of Role elements. On failure the statement is still closed and a JTSException
 * carrying a numeric code is thrown.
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
import java.sql.Types;

public class NGOGetRoleList extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException {

		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		String errorString = null;

		int error = 0;
		try {
			// UserDBId must parse as an int; a blank or non-numeric value throws
			// NumberFormatException, which is reported as code -1012.
			int sessionId = Integer.parseInt(parser.getValueOf("UserDBId"));
			int prevIndex;
			String tmpPrevIndex = parser.getValueOf("PrevIndex");
		    // A blank PrevIndex becomes the -1 sentinel, which is bound as NULL below, so an
		    // explicit "-1" is also sent as NULL. The value is not trimmed, so " 5 " fails to
		    // parse.
		    if (tmpPrevIndex.equals("")) {
				prevIndex = -1;
		    } else {
		    	prevIndex = Integer.parseInt(tmpPrevIndex);
		    }
		    // Parameters 1 to 7 are inputs and 8 to 11 are outputs; this order must match the
		    // procedure's signature.
		    String procedureName="{call PRTGetRoleList(?,?,?,?,?,?,?,?,?,?,?)}";
			cstmt = con.prepareCall(procedureName);
			cstmt.setInt(1, sessionId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			if (prevIndex != -1) {
				cstmt.setInt(3, prevIndex);
			} else {
				cstmt.setNull(3, java.sql.Types.INTEGER);
			}
			// Blank request values are bound as typed NULLs instead of empty strings, and OrderBy,
			// SortOrder and NoOfRecordsToFetch follow the same rule.
			String lastRoleName = parser.getValueOf("LastRoleName");
			if (lastRoleName.equals("")) {
				cstmt.setNull(4, java.sql.Types.CHAR);
			} else {
				cstmt.setString(4, lastRoleName);
			}
			String orderBy = parser.getValueOf("OrderBy");
			if (orderBy.equals("")) {
				cstmt.setNull(5, java.sql.Types.SMALLINT);
			}else {
				// The value is trimmed first, so " 2 " parses; a value outside the short range,
				// such as 40000, throws NumberFormatException.
				cstmt.setShort(5, Short.parseShort(orderBy.trim()));
			}
			String sortOrder = parser.getValueOf("SortOrder");
			if (sortOrder.equals("")) {
				cstmt.setNull(6, java.sql.Types.CHAR);
			} else {
				cstmt.setString(6, sortOrder.trim());
			}

			String noOfRecordsToFetch = parser.getValueOf("NoOfRecordsToFetch");
			if (noOfRecordsToFetch.equals("")) {
				cstmt.setNull(7, java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(7, Integer.parseInt(noOfRecordsToFetch.trim()));
			}

			ResultSet resultset = null;
			cstmt.registerOutParameter(8, Types.INTEGER);
			cstmt.registerOutParameter(9, Types.INTEGER);
			cstmt.registerOutParameter(10, Types.INTEGER);
			// Oracle REF CURSOR
			cstmt.registerOutParameter(11, -10);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
				parser.getValueOf("CabinetName")) );
			cstmt.execute();
			int noOfRecordsFetched = 0;
			int totalNoOfRecords = 0;

			int status = cstmt.getInt(8);
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetRoleList"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
			// Status decides what else is read: a positive value adds Error and still lists rows,
			// because rows are skipped only when the status is negative.
			if (status != 0) {
				String dbError = JTSDBError.getMessage(status, con, sessionId);
				outputXML.append(generator.writeValueOf("Error", dbError));
			}

			if (status >= 0) {
				noOfRecordsFetched = cstmt.getInt(9);
				totalNoOfRecords = cstmt.getInt(10);

				outputXML.append(generator.writeValueOf("NoOfRecordsFetched", String
						.valueOf(noOfRecordsFetched)));
				outputXML.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));

				// A null cursor leaves out the RoleList element, while the counts are still
				// written.
				resultset = (ResultSet) cstmt.getObject(11);

				if (resultset!=null)
				{
					outputXML.append("<RoleList>\n");
					while (resultset.next())
					{
						outputXML.append ( "<Role>\n" );
						String roleId = resultset.getString(1);
						// wasNull is checked straight after each getString, so a NULL column is
						// written as null instead of reaching trim; columns 1 to 4 are read by
						// position.
						outputXML.append( generator.writeValueOf("RoleId",
									resultset.wasNull()	? null : roleId.trim() ));
						String roleName = resultset.getString(2);
						outputXML.append( generator.writeValueOf("RoleName",
									resultset.wasNull()	? null : roleName.trim()));
						String roleDescription = resultset.getString(3);
						outputXML.append( generator.writeValueOf("RoleDescription",
									resultset.wasNull()	? null : roleDescription.trim()));
						String manyUserFlag = resultset.getString(4);
						outputXML.append( generator.writeValueOf("ManyUserFlag",
									resultset.wasNull()	? null : manyUserFlag.trim()));
						outputXML.append ( "</Role>\n" );
					}
					outputXML.append("</RoleList>\n");
				}
			}
			// Only the result set is closed here; finally closes the statement on every path.
			if (resultset!=null)
			{
				resultset.close();
				resultset =null;
			}
			outputXML.append(generator.closeOutputFile("NGOGetRoleList"));

			resultset=null;
			return outputXML.toString();
		} catch (SQLException sqlException) {
			DatabaseTransactionServer.errorlog.debug("", sqlException);
			error = -1003;
			// A vendor error code of 0 makes the message come from the SQLState through
			// JTSSQLError; otherwise the driver's own message is used.
			if (sqlException.getErrorCode() == 0 ) {
				JTSSQLError sqlError = new JTSSQLError(sqlException.getSQLState());
				errorString = sqlError.getMessage() + "(SQL State : "
						+ sqlException.getSQLState() + ")";
			} else {
				
					errorString = sqlException.getMessage();
				
			}

		} catch (NumberFormatException npException) {
			DatabaseTransactionServer.errorlog.debug("", npException);
			error = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			error = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1000;
			errorString = e.toString();
		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			error = -1000;
			errorString = er.toString();
		} finally {
			// Close failures are swallowed so they cannot replace the error code set above.
			try {
				if (cstmt != null) {
					cstmt.close();
				}
				cstmt = null;
			} catch (Exception exp) {
			}
			if (error != 0) {
				throw new JTSException(error, errorString);
			}
		}
		return outputXML.toString();

	}

}
