/*
 * Packs the AddressList entries of the request into one delimited string, passes it with ordering
 * options to PRTGetMembersOfLists, and walks the procedure's result sets into XML. After the
 * status set, the result sets come in repeating groups: a header set with a list index and name, a
 * set of member rows, and then a set with the fetched count. The addListInfo flag tracks whether a
 * header or a member set is expected next. listDetails first holds the packed input and is then
 * replaced by the XML reply.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetMembersOfLists extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer listDetails = null;
		CallableStatement cstmt = null;
		int mainCode = 0;
		String subCode = null;

		try {

			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String temp = parser.getValueOf("OrderBy");
			// Defaults when the request leaves them empty: OrderBy 2 and SortOrder 'A'.
			int orderBy = (!temp.equals("") ? Integer.parseInt(temp) : 2);
			char sortOrder = ((temp = parser.getValueOf("SortOrder")).equals("") ? 'A' : temp.charAt(0));
			int listCount = parser.getNoOfFields("AddressList");

			cstmt = con.prepareCall("exec PRTGetMembersOfLists ?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			StringBuffer startIndexArray = new StringBuffer();	// unused dead store.
			if (listCount > 0) {
				int currentIndex = 0;
				int startIndexStr = 0;
				int endIndexStr = 0;
				listDetails = new StringBuffer(255);

				// Each pass looks for the next AddressList element after the previous end index,
				// so elements are visited in document order. ListIndex and ListName are joined by
				// JTSConstant.Char255, and each pair ends with JTSConstant.Char252.
				for (int n = 0; n < listCount; n++) {
					startIndexStr = parser.getStartIndex("AddressList", endIndexStr, 0);
					endIndexStr = parser.getEndIndex("AddressList", startIndexStr, 0);

					listDetails.append(parser.getValueOf("ListIndex", startIndexStr, endIndexStr));
					listDetails.append(JTSConstant.Char255);
					listDetails.append(parser.getValueOf("ListName", startIndexStr, endIndexStr));
					listDetails.append(JTSConstant.Char252);

				}
			}
			// With no lists the parameter is NULL; otherwise the packed string is streamed as
			// character data with its length.
			if (listDetails == null || listDetails.length() == 0)
				cstmt.setNull(3, Types.LONGVARCHAR);
			else
				cstmt.setCharacterStream(3, new StringReader(listDetails.toString()), listDetails.length());
			cstmt.setInt(4, orderBy);
			// Sort order is sent as the letter followed by a space, for example "A ".
			cstmt.setString(5,	(new StringBuffer()).append(sortOrder).append(" ").toString());
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();

			int status = 0;
			ResultSet rs = cstmt.getResultSet();
			// Only the first row of the first result set is read for the status.
			if (rs != null && rs.next()) {
				status = rs.getInt(1);
			}
			boolean addListInfo = true;
			// The input buffer is replaced here, and from now on it collects the XML reply.
			listDetails = new StringBuffer(500);
			listDetails.append(gen.createOutputFile("NGOGetMembersOfLists"));
			listDetails.append(gen.writeValueOf("Status", String.valueOf(status)));

			if (status >= 0) {
				// getMoreResults is true only while the next result is a result set. Each pass
				// handles either one header set, or one member set plus its count set. An empty
				// header set leaves addListInfo true, so the next set is also read as a header.
				// AddressListMembers is opened on a header pass and closed after the member pass.
				while (cstmt.getMoreResults()) { // while No. 1
					rs = cstmt.getResultSet();

					if (addListInfo) { // if 1

						listDetails.append("<AddressListMembers>\n");
						if (rs.next()) { // if 3
							String listIndex = rs.getString(1);
							listDetails.append(gen.writeValueOf("ListIndex", rs.wasNull() ? null : listIndex.trim()));
							String listName = rs.getString(2);
							listDetails.append(gen.writeValueOf("ListName", rs.wasNull() ? null : listName.trim()));
							addListInfo = false;
						} // end if 3

					} else { // else 1 addListInfo

						listDetails.append("<Members>\n");
						while (rs.next()) { // while No. 2
							listDetails.append("<Member>\n");
							// Column 1 of the member rows is not written to the reply.
							String objectType = rs.getString(2);
							listDetails.append(gen.writeValueOf("ObjectType", rs.wasNull() ? null : objectType.trim()));
							String objectIndex = rs.getString(3);
							listDetails.append(gen.writeValueOf("ObjectIndex", rs.wasNull() ? null : objectIndex.trim()));
							String objectOrderNo = rs.getString(4);
							listDetails.append(gen.writeValueOf("ObjectOrderNo", rs.wasNull() ? null : objectOrderNo.trim()));
							String objectName = rs.getString(5);
							listDetails.append(gen.writeValueOf("ObjectName", rs.wasNull() ? null : objectName.trim()));
							listDetails.append("</Member>\n");
						} // end while No. 2
						listDetails.append("</Members>\n");
						// The count set is consumed here, so the outer loop's next getMoreResults
						// lands on the next list's header.
						if (cstmt.getMoreResults()) { // if 2
							rs = cstmt.getResultSet();
							if (rs.next()) { // if 4
								String noOfRecords = rs.getString(1);
								listDetails.append(gen.writeValueOf("NoOfRecordsFetched", rs.wasNull() ? null : noOfRecords.trim()));
							}	// end if 4
						}	// end if 2
						addListInfo = true;
						listDetails.append("</AddressListMembers>\n");
					}	// end else 1 addListInfo
				}	// end while No. 1
			} else {
				listDetails.append(gen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			// getMoreResults has already closed the earlier result sets; this closes the last one
			// read.
			if (rs != null)
				rs.close();
			rs = null;
			listDetails.append(gen.closeOutputFile("NGOGetMembersOfLists"));

		} catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("", sqe);
			mainCode = -1003;
			if (sqe.getErrorCode() == 0) {
				// With vendor code 0 the message is built from the SQL state; otherwise the
				// driver's message is used.
				subCode = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
			} else {
				subCode = sqe.getMessage();
			}
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			mainCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			mainCode = -1001;
		} catch (Exception excp) {
			DatabaseTransactionServer.errorlog.debug("", excp);
			mainCode = -1000;
			subCode = excp.toString();
		} catch (Error err) {
			mainCode = -1000;
			subCode = err.toString();
		} finally {
			try {
				// close prepared statement
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (Exception ignore) {
			}
			// listDetails holds the XML reply by this point, because mainCode stays 0 only when
			// the try block finished.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
			else
				return (listDetails.toString());
		}
	}

}
