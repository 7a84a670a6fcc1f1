/*
 * Records a batch of audit actions through the PRTGenerateAuditTrail stored procedure. It packs
 * every Action element of the request into one delimited string, walking the parser element by
 * element with start and end offsets. Each action contributes eleven trimmed fields, with
 * JTSConstant.Char255 after each of the first ten and JTSConstant.Char252 after the last, and the
 * whole string is bound as a single parameter. The procedure's integer status is echoed in the XML
 * reply, with an error text added when it is negative; exceptions are logged and turned into
 * JTSException once the statement is closed.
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
import java.sql.SQLException;

public class NGOGenerateAuditTrail extends NGOServerInterface {

	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
		StringBuffer stringBuffer = null;
		CallableStatement cstmt = null;
		String errMsg = null;
		int errCode = 0;
		try {
			int userDBId;
			cstmt = con.prepareCall("{call PRTGenerateAuditTrail(?,?,?,?)}");

			// UserDBId
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			// A missing or non-numeric UserDBId raises NumberFormatException before anything else
			// is bound.
			cstmt.setInt(1, userDBId);

			// HostName
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// Action List
			int actionCount = parser.getNoOfFields("Action");

			int start, end;
			stringBuffer = new StringBuffer(500);

			if (actionCount > 0) {
				// end starts at 0, so the first search begins at the start of the document. Each
				// later Action search starts at the previous element's end, which moves the loop
				// forward through the Action elements in order.
				start = end = 0;
				for (int i = 0; i < actionCount; i++) {
					start = parser.getStartIndex("Action", end, 0);
					end = parser.getEndIndex("Action", start, 0);
					// ActionId
					stringBuffer.append(parser.getValueOf("ActionId", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Category
					stringBuffer.append(parser.getValueOf("Category", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Active Object Index
					stringBuffer.append(parser.getValueOf("ActiveObjectId", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Active Object Type
					stringBuffer.append(parser.getValueOf("ActiveObjectType", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Sub Obj. Index
					stringBuffer.append(parser.getValueOf("SubsdiaryObjectId", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Sub Obj. Type
					stringBuffer.append(parser.getValueOf("SubsdiaryObjectType", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Comment
					stringBuffer.append(parser.getValueOf("Comment", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// ActionDateTime
					stringBuffer.append(parser.getValueOf("CurrentDateTime", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// UserIndex
					stringBuffer.append(parser.getValueOf("UserIndex", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// Old Value
					stringBuffer.append(parser.getValueOf("OldValue", start, end).trim());
					stringBuffer.append(JTSConstant.Char255);
					// New Value
					stringBuffer.append(parser.getValueOf("NewValue", start, end).trim());
					// The last field of an action gets Char252 in place of Char255. Two actions
					// therefore yield 22 fields, 20 Char255 separators and 2 Char252 terminators.
					stringBuffer.append(JTSConstant.Char252);

				}

				cstmt.setString(3, stringBuffer.toString());
			} else {
				// With no Action elements, NULL is bound as LONGVARCHAR and the empty buffer is
				// discarded after the call.
				cstmt.setNull(3, java.sql.Types.LONGVARCHAR);
			}
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();
			Object ob = null;
			int returnCode = cstmt.getInt(4);
			// The buffer is recreated here so the packed action string is not part of the reply.
			stringBuffer = new StringBuffer();
			stringBuffer.append(generator.createOutputFile("NGOGenerateAuditTrail"));
			stringBuffer.append(generator.writeValueOf("Status", String.valueOf(returnCode)));
			// A non-negative status gives a reply holding only Status; a negative one adds the
			// Error text looked up for this user database.
			if (returnCode < 0) {
				stringBuffer.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnCode, con, userDBId)));
			}
			stringBuffer.append(generator.closeOutputFile("NGOGenerateAuditTrail"));

		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			errCode = -1003;
			if (sqlEx.getErrorCode() == 0) {
				JTSSQLError sqlError = new JTSSQLError(sqlEx.getSQLState());
				errMsg = new StringBuffer().append(sqlError.getMessage()).append("(SQL State : ").append(sqlEx.getSQLState()).append(")").toString();
			} else {
				errMsg = sqlEx.getMessage();
			}
		} catch (NumberFormatException nfEx) {
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			errCode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			errCode = -1001;
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			errCode = -1000;
			errMsg = ex.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errMsg = err.toString();
		}

		finally {
			try {

				if (cstmt != null) cstmt.close();
			} catch (Exception ignore) {
			}

			// The exception is thrown from finally after the close, so the return below runs only
			// on success.
			if (errCode != 0) throw new JTSException(errCode, errMsg);
		}
		return stringBuffer.toString();
	}
}
