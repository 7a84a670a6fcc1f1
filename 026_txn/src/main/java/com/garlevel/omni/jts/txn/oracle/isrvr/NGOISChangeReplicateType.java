/*
 * Calls the ISOraVolumePkg.DBChangeReplicateType stored procedure for one volume and turns its out
 * parameters into an XML reply. The volume index and the new replicate type are read from the
 * request parser and bound to the call, which runs on the supplied connection. Each out value is
 * then appended through the XML generator, between createOutputFile and closeOutputFile. Any
 * exception or error is logged, the statement is closed, and a JTSException with a numeric main
 * code is thrown instead of a return value.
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

public class NGOISChangeReplicateType extends NGOServerInterface {

	/**
	 * Returns the reply XML. A non-zero procedure status is reported inside the XML, not thrown,
	 * so callers must check the Status element as well as catch JTSException.
	 */
	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		// mainCode stays 0 on success. Every catch sets it, and the finally block turns any
		// non-zero value into a JTSException.
		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		// Short outputs start at 0. getShort also yields 0 when the database returns SQL NULL, so
		// a 0 in the reply can mean either.
		short inputVolId = 0, outputVolBlockId = 0, outputHomeSite = 0, outputPortId = 0;
		int outputStatus = 0;
		String cabinetName = null, outputVolBlockPath = null, outputOldReplicate = null, outputSiteAddress = null;

		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraVolumePkg.DBChangeReplicateType(?,?,?,?,?,?,?,?,?)}");

			// Short.parseShort accepts only -32768 to 32767. For example, "40000" or a null string
			// raises NumberFormatException, which is reported as main code -1012.
			inputVolId = Short.parseShort(xmlParserObject
					.getValueOf("VolumeIndex"));

			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputVolId);
			cstmt.setString(++inArgIndex, xmlParserObject
					.getValueOf("NewReplicateType"));

			// The outputs follow the two inputs, so the counter starts at 2 and the first
			// pre-increment registers position 3. The seven registrations cover positions 3 to 9,
			// matching the nine placeholders.
			int outArgIndex = 2;
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);

			// The timeout, in seconds, comes from the server settings for the named cabinet.
			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISChangeReplicateType"));
			// Status is read from the last position but written first, so it heads the reply. A
			// non-zero status adds an Error text, yet all remaining out values are still written.
			outputStatus = cstmt.getInt(9);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}
			outputVolBlockId = cstmt.getShort(3);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockId",
					String.valueOf(outputVolBlockId)));
			// wasNull reports on the most recent get call, so each check must come directly after
			// its getString. A null path is passed on as null, while a null old replicate type
			// becomes an empty string.
			outputVolBlockPath = cstmt.getString(4);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockPath",
					cstmt.wasNull() ? null : outputVolBlockPath.trim()));
			outputOldReplicate = cstmt.getString(5);
			outputXml.append(xmlGenObject.writeValueOf("OldReplicateType",
					cstmt.wasNull() ? "" : outputOldReplicate.trim()));
			outputHomeSite = cstmt.getShort(6);
			outputXml.append(xmlGenObject.writeValueOf("HomeSite", String
					.valueOf(outputHomeSite)));
			outputSiteAddress = cstmt.getString(7);
			outputXml.append(xmlGenObject.writeValueOf("SiteAddress",
					cstmt.wasNull() ? null : outputSiteAddress.trim()));
			outputPortId = cstmt.getShort(8);
			outputXml.append(xmlGenObject.writeValueOf("PortId", String
					.valueOf(outputPortId)));
			outputXml
					.append(xmlGenObject.closeOutputFile("NGOISChangeReplicateType"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// SQL failures keep the driver message as the sub code. Parse and null-pointer
			// failures leave the sub code null.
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
			// Only exceptions not matched by the earlier handlers reach here. Their toString
			// becomes the sub code.
			mainCode = -1000;
			subCode = String.valueOf(ex.toString());

		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			// Errors are also converted into a JTSException by the finally block rather than
			// propagating as they are.
			mainCode = -1000;
			subCode = er.toString();

		} finally {
			// Failures while closing are swallowed so they cannot replace the main code set above.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// Because the throw is in finally, the return below runs only when every step
			// succeeded, so outputXml is never null there.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
