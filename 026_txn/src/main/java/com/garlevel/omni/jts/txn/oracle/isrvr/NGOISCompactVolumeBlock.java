/*
 * Requests compaction of one volume block through ISOraVolumePkg.DBCompactVolumeBlock for a given
 * user and process, and reports the outcome as XML. Five numeric request values are parsed and
 * bound in order, with the user id as an int and the other four as shorts. The status is the first
 * out parameter here, followed by the locking user and a process id. All three are written to the
 * reply, with an Error element after Status when the status is non-zero. Failures are logged, the
 * statement is closed, and a JTSException is thrown.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOISCompactVolumeBlock extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		short inputVolId = 0, inputSiteId = 0, inputBlockId = 0, inputProcessId = 0, outputProcessId = 0;
		int inputUserId = 0, outputStatus = 0, outputLockByUser = 0;
		String cabinetName = null;

		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraVolumePkg.DBCompactVolumeBlock(?,?,?,?,?,?,?,?)}");

			// Each short id must lie within -32768 to 32767. Any unparsable, empty or out-of-range
			// value stops the call with main code -1012 before the database is reached.
			inputVolId = Short.parseShort(xmlParserObject
					.getValueOf("VolumeIndex"));
			inputSiteId = Short.parseShort(xmlParserObject
					.getValueOf("SiteId"));
			inputBlockId = Short.parseShort(xmlParserObject
					.getValueOf("VolBlockIndex"));
			// UserId is parsed as an int, so it accepts values beyond the short range. For
			// example, 100000 passes here but would fail as SiteId.
			inputUserId = Integer.parseInt(xmlParserObject
					.getValueOf("UserId"));
			inputProcessId = Short.parseShort(xmlParserObject
					.getValueOf("ProcessId"));

			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputVolId);
			cstmt.setShort(++inArgIndex, inputSiteId);
			cstmt.setShort(++inArgIndex, inputBlockId);
			cstmt.setInt(++inArgIndex, inputUserId);
			cstmt.setShort(++inArgIndex, inputProcessId);

			// The outputs follow the five inputs at positions 6, 7 and 8, and the status comes
			// first among them.
			int outArgIndex = 5;
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);

			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISCompactVolumeBlock"));
			// The status is read from position 6. A non-zero value adds an Error element after
			// Status.
			outputStatus = cstmt.getInt(6);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}
			// LockByUser and ProcessId are written whatever the status. Each can be 0 because of
			// SQL NULL, since getInt and getShort return 0 then.
			outputLockByUser = cstmt.getInt(7);
			outputXml.append(xmlGenObject.writeValueOf("LockByUser", String
					.valueOf(outputLockByUser)));
			outputProcessId = cstmt.getShort(8);
			outputXml.append(xmlGenObject.writeValueOf("ProcessId", String
					.valueOf(outputProcessId)));
			outputXml
					.append(xmlGenObject.closeOutputFile("NGOISCompactVolumeBlock"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// The SQL message becomes the sub code. Parse and null-pointer failures have no sub
			// code.
			mainCode = -1003;
			subCode = ex.getMessage();

		} catch (NumberFormatException nfEx) {
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			mainCode = -1012;

		} catch (NullPointerException npEx) {
			DatabaseTransactionServer.errorlog.debug("", npEx);
			mainCode = -1001;

		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			mainCode = -1000;
			subCode = String.valueOf(ex.toString());

		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			mainCode = -1000;
			subCode = er.toString();

		} finally {
			try {
				// The close runs on every path. Its own failure is ignored so the computed main
				// code is not lost.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// This throw replaces the return on failure, so outputXml is used only after the reply
			// was fully built.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
