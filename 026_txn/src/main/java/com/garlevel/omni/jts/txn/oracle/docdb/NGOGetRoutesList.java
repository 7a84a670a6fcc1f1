/*
 * Lists route names by calling PRTGetRoutesList with only the session and host as inputs, then
 * builds an XML reply. The status from output 3 decides the shape of the reply. Status -50188 is
 * rewritten as a successful empty reply, other negative values give Status and Error, and
 * non-negative values write each cursor row's name inside Routes. The result set and the statement
 * are closed in finally, and failures become a JTSException with a numeric code.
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

public class NGOGetRoutesList extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator generator)
			throws JTSException {

		String errorString = null;

		int error = 0;
		StringBuffer outputXMl = null;
		CallableStatement cstmt = null;
		ResultSet resultSet = null;

		try {
			int sessionId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// Parameters 1 and 2 are inputs and 3 to 6 are outputs.
			String procedureName = "{call PRTGetRoutesList(?,?,?,?,?,?)}";
			cstmt = con.prepareCall(procedureName);
			cstmt.setInt(1, sessionId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, Types.INTEGER);
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.registerOutParameter(5, Types.INTEGER);
			// Oracle REF CURSOR
			cstmt.registerOutParameter(6, -10);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
				parser.getValueOf("CabinetName")) );
			cstmt.execute();

			int status = cstmt.getInt(3);
			int totalNoOfRecords = 0;
			int noOfRecords = 0;

			outputXMl = new StringBuffer(100);
			outputXMl.append(generator.createOutputFile("NGOGetRoutesList"));
			if (status < 0)
			{
				// Status -50188 is not reported as an error: the reply reads as Status 0 with zero
				// records fetched and zero in total.
				if(status==-50188)
				{
					outputXMl.append(generator.writeValueOf("Status","0"));
					outputXMl.append(generator.writeValueOf("NoOfRecordsFetched","0"));
					outputXMl.append(generator.writeValueOf("TotalNoOfRecords","0"));
				}
				else 
				{
					outputXMl.append(generator.writeValueOf("Status", String.valueOf(status)));
					String dbError = JTSDBError.getMessage(status, con,sessionId);
					outputXMl.append(generator.writeValueOf("Error", dbError));
				}
			}
			else
			{
				outputXMl.append(generator.writeValueOf("Status", String.valueOf(status)));

				resultSet = (ResultSet) cstmt.getObject(6);
				// With a null cursor no Routes element is written, but both counts are still
				// written as 0.
				if (resultSet != null)
				{
					outputXMl.append("<Routes>\n");
					while (resultSet.next())
					{
						noOfRecords++;
						String routeName = resultSet.getString(1);
						// Names are written as sibling RouteName elements with no wrapper for each
						// route.
						outputXMl.append(generator.writeValueOf("RouteName",routeName.trim()));
					}
					outputXMl.append("</Routes>\n");
					resultSet.close();
				}
				// The total is the number of counted rows, so it always equals NoOfRecordsFetched.
				totalNoOfRecords = noOfRecords;

				outputXMl.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(noOfRecords)));
				outputXMl.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(totalNoOfRecords)));
			}

			outputXMl.append(generator.closeOutputFile("NGOGetRoutesList"));
		} catch (SQLException sqlException) {
			DatabaseTransactionServer.errorlog.debug("", sqlException);
			error = -1003;
			// A vendor error code of 0 makes the message come from the SQLState through
			// JTSSQLError; otherwise the driver's own message is used.
			if (sqlException.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqlException.getSQLState());
				errorString = sqlError.getMessage() + "(SQL State : "
						+ sqlException.getSQLState() + ")";
			} else {
				errorString = sqlException.getMessage();
			}

		} catch (NumberFormatException npException) {
			DatabaseTransactionServer.errorlog.debug("", npException);
			error = -1012;
			errorString = npException.toString();
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			error = -1001;
			errorString = ne.toString();
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			error = -1000;
			errorString = e.toString();
		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			error = -1000;
			errorString = er.toString();
		} finally {
			try {
				// Closing here also releases the cursor when reading rows fails; after the close
				// above, a second close of a JDBC ResultSet has no effect.
				if (resultSet != null)
					resultSet.close();
			} catch (Exception exp) {
			}
			try {
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			} catch (Exception exp) {

			}
			if (error != 0) {
				throw new JTSException(error, errorString);
			}
		}
		return outputXMl.toString();
	}

}
