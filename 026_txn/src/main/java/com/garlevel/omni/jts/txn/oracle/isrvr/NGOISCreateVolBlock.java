/*
 * Creates a new block for a volume at a site through ISOraVolumePkg.DBCreateVolBlock and returns
 * the new block's details as XML. Only the volume index and the site id are sent. The procedure
 * fills nine out parameters, status last, which are registered in position order and read back in
 * a fixed sequence after execution. The reply begins with Status, adds Error for a non-zero
 * status, and then writes the path, volume name, block size, replicate type, new block id, site
 * address, port and home site in every case. Any exception or error is logged, the statement is
 * closed, and a JTSException with a numeric main code replaces the return value.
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

public class NGOISCreateVolBlock extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		short inputSiteId = 0, inputVolId = 0, outputVolumeBlockSize = 0, outputNewBlockId = 0, outputPortId = 0, outputHomeSite = 0;
		int outputStatus = 0;
		String cabinetName = null, outputVolBlockPath = null, outputVolumeName = null, outputSiteAddress = null;
		String outputReplicateType = null;

		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraVolumePkg.DBCreateVolBlock(?,?,?,?,?,?,?,?,?,?,?)}");

			// Both ids must parse as shorts. For example, "", "x" or "33000" raises
			// NumberFormatException and yields main code -1012.
			inputVolId = Short.parseShort(xmlParserObject
					.getValueOf("VolumeIndex"));
			inputSiteId = Short.parseShort(xmlParserObject
					.getValueOf("SiteId"));
			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputVolId);
			cstmt.setShort(++inArgIndex, inputSiteId);

			// The two inputs take positions 1 and 2, so the nine registrations cover positions 3
			// to 11, matching the eleven placeholders.
			int outArgIndex = 2;
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);

			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISCreateVolBlock"));
			// The status comes from position 11 but is emitted first. A non-zero status adds Error
			// and does not stop the remaining fields.
			outputStatus = cstmt.getInt(11);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}
			// wasNull checks only the most recent get, so it must directly follow each getString.
			// A null path or name is handed to the generator as null.
			outputVolBlockPath = cstmt.getString(3);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockPath",
					cstmt.wasNull() ? null : outputVolBlockPath.trim()));
			outputVolumeName = cstmt.getString(4);
			outputXml.append(xmlGenObject.writeValueOf("VolumeName",
					cstmt.wasNull() ? null : outputVolumeName.trim()));
			// The block size reads as 0 when the column is NULL.
			outputVolumeBlockSize = cstmt.getShort(5);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockSize", String
					.valueOf(outputVolumeBlockSize)));
			// A null replicate type is written as an empty string, whereas a null path, name or
			// address goes to the generator as null.
			outputReplicateType = cstmt.getString(6);
			outputXml.append(xmlGenObject.writeValueOf("ReplicateType",
					cstmt.wasNull() ? "" : outputReplicateType.trim()));
			// A 0 block id can come either from the procedure or from SQL NULL.
			outputNewBlockId = cstmt.getShort(7);
			outputXml.append(xmlGenObject.writeValueOf("NewBlockId", String
					.valueOf(outputNewBlockId)));
			outputSiteAddress = cstmt.getString(8);
			// The address is written under the element name SiteAdd, so clients must read that
			// name.
			outputXml.append(xmlGenObject.writeValueOf("SiteAdd",
					cstmt.wasNull() ? null : outputSiteAddress.trim()));
			outputPortId = cstmt.getShort(9);
			outputXml.append(xmlGenObject.writeValueOf("PortId", String
					.valueOf(outputPortId)));
			outputHomeSite = cstmt.getShort(10);
			outputXml.append(xmlGenObject.writeValueOf("HomeSite", String
					.valueOf(outputHomeSite)));
			outputXml
					.append(xmlGenObject.closeOutputFile("NGOISCreateVolBlock"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// The SQL message is kept as the sub code. Parse and null-pointer failures set only a
			// main code.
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
			// Exceptions not matched above report their toString as the sub code.
			subCode = String.valueOf(ex.toString());

		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			mainCode = -1000;
			// Errors are likewise converted into a JTSException by the finally block.
			subCode = er.toString();

		} finally {
			// Close failures are dropped so they cannot replace the main code set in a handler.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// The throw inside finally skips the return, so outputXml is read only after the reply
			// was fully built.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
