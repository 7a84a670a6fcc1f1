/*
 * Posts a list of documents through the PRTPostDocument stored procedure and reports the outcome
 * as a NGOPostDocument XML reply. Optional request values that are blank are bound as SQL nulls.
 * The DocumentIndex entries are packed into '#'-terminated chunks of up to 255 characters in
 * parameters 5 to 17. Four output parameters return the status and, for some failure codes, the
 * document name and lock details, which become the reply's error fields.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.SQLException;
import java.sql.Types;

public class NGOPostDocument extends NGOServerInterface {
	public NGOPostDocument() {
	}

	@Override
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		// Initial Declaration
		int iErrCode = 0;
		String strErrDesc = null;
		StringBuffer outString = null;
		CallableStatement callStmt = null;
		int iStatus = 0;
		// iCounter starts at 5, so with no DocumentIndex entries the null-filling loop binds every
		// index parameter from 5 to 17 as null.
		short iCounter = 5;
		String sDocumentName = null;
		short iLockByUser = 0;
		String sLockMessage = null;
		StringBuffer tempDocIndexStr = null;
		try {
			String cabinetName = sXMLParser.getValueOf("CabinetName");
			int userDbId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sCreatedDateTime = sXMLParser.getValueOf("CurrentDateTime");
			String sParentFolderIndex = sXMLParser.getValueOf("ParentFolderIndex");
			// -2 marks a blank ParentFolderIndex; a blank NameLength becomes 0 and a blank
			// RightsFlag becomes char 0, and each of these is bound as null below.
			int iParentFolderIndex = sParentFolderIndex.equals("") ? -2 : Integer.parseInt(sParentFolderIndex);
			// UserIndex must fit in a short, or NumberFormatException reports -1012.
			short iCurrentUserIndex = Short.parseShort(sXMLParser.getValueOf("UserIndex"));
			String sNameLength = sXMLParser.getValueOf("NameLength");
			int iNameLength = sNameLength.equals("") ? 0 : Integer.parseInt(sNameLength);
			String sRightsFlag = sXMLParser.getValueOf("RightsFlag");
			char cRightsFlag = sRightsFlag.equals("") ? 0 : sRightsFlag.charAt(0);
			// There are 24 placeholders: 1 to 20 are inputs and 21 to 24 are output parameters
			// registered below.
			callStmt = con.prepareCall("exec PRTPostDocument ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			if (sCreatedDateTime.equals("")) {
				callStmt.setNull(3, Types.CHAR);
			} else {
				callStmt.setString(3, sCreatedDateTime);
			}
			callStmt.setShort(4, iCurrentUserIndex);
			// Document indexes are packed as '#'-separated chunks of up to 255 characters into parameters 5 to 17
			int iNoOfDocumentIndex = sXMLParser.getNoOfFields("DocumentIndex");
			if (iNoOfDocumentIndex > 0) {
				tempDocIndexStr = new StringBuffer(255);
				short iStartParameter = 5;
				while (iNoOfDocumentIndex > 0) {
					String sTempDocumentIndex = sXMLParser.getNextValueOf("DocumentIndex");
					// The +1 reserves room for the '#' terminator. When the next index would push
					// the chunk past 255 characters, the current chunk is bound and a new one
					// starts. For example, "101", "102" and "103" fit in one chunk,
					// "101#102#103#", which goes in parameter 5.
					if ((tempDocIndexStr.length() + sTempDocumentIndex.length() + 1)> 255) {
						callStmt.setString(iStartParameter++, tempDocIndexStr.toString());
						tempDocIndexStr = new StringBuffer(255);
					}
					tempDocIndexStr.append(sTempDocumentIndex);
					tempDocIndexStr.append("#");
					iNoOfDocumentIndex--;
				}
				// The last chunk goes in the current parameter, and iCounter moves one past it, so
				// the loop below fills only the remaining parameters up to 17 with nulls.
				int iEndParameter = iStartParameter++;
				iCounter = iStartParameter;
				callStmt.setString(iEndParameter, tempDocIndexStr.toString());
			}
			for (; iCounter <= 17; iCounter++) {
				callStmt.setNull(iCounter, Types.CHAR);
			}
			// Any parent folder value above -2, including -1 and 0, is sent as given; a blank
			// value, or one of -2 or less, is sent as null.
			if (iParentFolderIndex > -2) {
				callStmt.setInt(18, iParentFolderIndex);
			} else {
				callStmt.setNull(18, Types.INTEGER);
			}
			// A name length of zero or less is sent as null.
			if (iNameLength <= 0) {
				callStmt.setNull(19, Types.INTEGER);
			} else {
				callStmt.setInt(19, iNameLength);
			}
			if (cRightsFlag == 0) {
				callStmt.setNull(20, Types.CHAR);
			} else {
				callStmt.setString(20, String.valueOf(cRightsFlag));
			}
			callStmt.registerOutParameter(21, Types.INTEGER);
			callStmt.registerOutParameter(22, Types.VARCHAR);
			callStmt.registerOutParameter(23, Types.SMALLINT);
			callStmt.registerOutParameter(24, Types.VARCHAR);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callStmt.execute();
			outString = new StringBuffer(500);
			outString.append(sXMLGen.createOutputFile("NGOPostDocument"));
			// Output 21 is the status and is always written to the reply; 0 adds no Error element,
			// and every other value adds one.
			iStatus = callStmt.getInt(21);
			outString.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			if (iStatus < 0) {
				// For these four status codes only, outputs 22 to 24 (document name, locking user
				// and lock message) are added to the reply.
				if (iStatus == -50021 || iStatus == -50026 || iStatus == -50147 
					|| iStatus == -50190) {
					sDocumentName = callStmt.getString(22);
					outString.append(sXMLGen.writeValueOf("DocumentName", sDocumentName));
					iLockByUser = callStmt.getShort(23);
					outString.append(sXMLGen.writeValueOf("LockByUser", String.valueOf(iLockByUser)));
					sLockMessage = callStmt.getString(24);
					// A NULL lock message stays null; otherwise it is trimmed and used as the
					// Error text instead of the message looked up for the status.
					sLockMessage = (callStmt.wasNull()) ? null : sLockMessage.trim();
					outString.append(sXMLGen.writeValueOf("LockMessage", sLockMessage));
					if (sLockMessage != null) {
						outString.append(sXMLGen.writeValueOf("Error", sLockMessage));
					} else {
						outString.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDbId)));
					}
				} else {
					outString.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDbId)));
				}
			} else if (iStatus > 0) {
				// A positive status is also reported with an Error element, just as a negative one
				// is.
				outString.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDbId)));
			}
			outString.append(sXMLGen.closeOutputFile("NGOPostDocument"));
		} catch (SQLException sqlEx) {
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			iErrCode = -1003;
			// Unlike the picklist classes, driver error code 0 always gets a description built
			// from the SQL state, whatever the state is.
			if (sqlEx.getErrorCode() == 0) {
				strErrDesc = new StringBuffer().append(new JTSSQLError(sqlEx.getSQLState()).getMessage()).append("(SQL State : ")
					.append(sqlEx.getSQLState()).append(")")
					.toString();
			} else {
				strErrDesc = sqlEx.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			iErrCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("", npe);
			iErrCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			iErrCode = -1000;
			strErrDesc = e.toString();
		} catch (Error ee) {
			DatabaseTransactionServer.errorlog.debug("", ee);
			iErrCode = -1000;
			strErrDesc = ee.toString();
		} finally {
			try {
				// The statement is closed on every path, and an exception from close is ignored so
				// that the pending error code still decides whether to throw.
				if (callStmt != null)
					callStmt.close();
			} catch (Exception ex) {
			}
			if (iErrCode != 0)
				throw new JTSException(iErrCode, strErrDesc);
		}
		// This line is reached only when no error code was set, so outString has already been
		// built by then.
		return outString.toString();
	}
}
