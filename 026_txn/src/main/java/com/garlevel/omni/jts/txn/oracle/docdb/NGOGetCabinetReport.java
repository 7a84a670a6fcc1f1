/*
 * Builds a statistics report for a cabinet from one call to PRTGetCabinetReport, which returns a
 * status and sixteen further values. The FTSInfoFlag request value chooses which of those values
 * reach the reply. It writes either full-text indexing figures or counts of folders, documents,
 * definitions, keywords, indexes, users, groups and references. The reply is XML with Status
 * first, followed by either those values or an Error text. Failures become a JTSException with a
 * negative error type.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetCabinetReport extends NGOServerInterface {

	public NGOGetCabinetReport() {

	}

	/**
	 * UserDBId must parse as an int, else NumberFormatException becomes error type -1012 with no
	 * message; CabinetName only picks the query timeout.
	 */
	public String execute(Connection con, XMLParser inputXmlParser, XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputBuffer = null;
		String strProcedureCall;
		CallableStatement cstmt = null;
		int errorType = 0;
		String strErrMsg = null;
		try {
			int userDBId = Integer.parseInt(inputXmlParser.getValueOf("UserDBId"));
			String strFTSInfoFlag = inputXmlParser.getValueOf("FTSInfoFlag");
			// An empty flag defaults to 'N'; otherwise only the first character counts, so Yes
			// becomes 'Y' and selects the full-text branch.
			char ftsInfoFlag = strFTSInfoFlag.equals("") ? 'N' : strFTSInfoFlag.charAt(0);

			strProcedureCall = "{call PRTGetCabinetReport(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

			cstmt = con.prepareCall(strProcedureCall);
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// The resolved single character is sent, so the procedure receives N when the request
			// value was empty.
			cstmt.setString(3, String.valueOf(ftsInfoFlag));
			cstmt.registerOutParameter(4, Types.INTEGER);
			cstmt.registerOutParameter(5, Types.INTEGER);
			cstmt.registerOutParameter(6, Types.INTEGER);
			cstmt.registerOutParameter(7, Types.INTEGER);
			cstmt.registerOutParameter(8, Types.INTEGER);
			cstmt.registerOutParameter(9, Types.INTEGER);
			cstmt.registerOutParameter(10, Types.INTEGER);
			cstmt.registerOutParameter(11, Types.INTEGER);
			cstmt.registerOutParameter(12, Types.INTEGER);
			cstmt.registerOutParameter(13, Types.INTEGER);
			cstmt.registerOutParameter(14, Types.INTEGER);
			cstmt.registerOutParameter(15, Types.INTEGER);
			cstmt.registerOutParameter(16, Types.INTEGER);
			cstmt.registerOutParameter(17, Types.INTEGER);
			cstmt.registerOutParameter(18, Types.CHAR);
			cstmt.registerOutParameter(19, Types.INTEGER);
			cstmt.registerOutParameter(20, Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));

			cstmt.execute();
			// Output 4 is the status; the other outputs are read only when it is non-negative.
			int errNo = cstmt.getInt(4);
			
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(xmlGen.createOutputFile("NGOGetCabinetReport"));
			outputBuffer.append(xmlGen.writeValueOf("Status", String.valueOf(errNo)));

			if (errNo < 0) {
				outputBuffer.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(errNo, con, userDBId)));
			} else {
				// Only Y or y selects the full-text figures; any other character, including the
				// default N, gives the object counts.
				if (ftsInfoFlag == 'Y' || ftsInfoFlag == 'y') {
					// Outputs are read with getString, so the integer values are written as text.
					outputBuffer.append(xmlGen.writeValueOf("NoOfFTSedDocuments", cstmt.getString(5)));
					outputBuffer.append(xmlGen.writeValueOf("TotalNoOfDocuments", cstmt.getString(6)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfUnftsedDocuments", cstmt.getString(7)));
					// Output 18 is the only CHAR output and belongs to the full-text set.
					outputBuffer.append(xmlGen.writeValueOf("FTSIndexingFlag", cstmt.getString(18)));
				} else {
					// Outputs 8 to 17, 19 and 20 form the general report; output 18 is left out of
					// this branch.
					outputBuffer.append(xmlGen.writeValueOf("NoOfFolders", cstmt.getString(8)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfDocuments", cstmt.getString(9)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfDataDefinitions", cstmt.getString(10)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfAuthorizedKeywords", cstmt.getString(11)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfUnauthorizedKeywords", cstmt.getString(12)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfGlobalIndexes", cstmt.getString(13)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfDataTypeIndexes", cstmt.getString(14)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfUsers", cstmt.getString(15)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfGroups", cstmt.getString(16)));
					outputBuffer.append(xmlGen.writeValueOf("DataSize", cstmt.getString(17)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfFolderReferences", cstmt.getString(19)));
					outputBuffer.append(xmlGen.writeValueOf("NoOfDocumentReferences", cstmt.getString(20)));
				}
			}
			outputBuffer.append(xmlGen.closeOutputFile("NGOGetCabinetReport"));
			strProcedureCall = null;
		}

		catch (SQLException sqlEx) {
			errorType = -1003;
			// Error code 0 means the message is built from the SQLState through JTSSQLError with
			// (SQL State : state) appended; any other code keeps the driver message.
			if (sqlEx.getErrorCode() == 0)
				strErrMsg = (new StringBuffer())
						.append(
								(new JTSSQLError(sqlEx.getSQLState()))
										.getMessage()).append("(SQL State : ")
						.append(sqlEx.getSQLState()).append(")").toString();
			else
				strErrMsg = sqlEx.getMessage();
			
		} catch (NumberFormatException nfe) {
			errorType = -1012;
			
		} catch (NullPointerException npe) {
			// No message is stored, so the JTSException carries -1001 with a null message.
			errorType = -1001;
			
		} catch (Exception e) {
			errorType = -1000;
			strErrMsg = e.toString();
			
		} catch (Error e) {
			errorType = -1000;
			strErrMsg = e.toString();
			
		} finally {
			try {
				// A failure while closing is ignored so that it cannot replace the pending error
				// type.
				if (cstmt != null)
					cstmt.close();
			} catch (Exception e) {
			}
			// Throwing here skips the return, so outputBuffer is returned only after a run without
			// errors.
			if (errorType != 0)
				throw new JTSException(errorType, strErrMsg);
		}
		return outputBuffer.toString();
	}
}
