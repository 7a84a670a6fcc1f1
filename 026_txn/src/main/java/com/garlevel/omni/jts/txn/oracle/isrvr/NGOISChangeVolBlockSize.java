/*
 * Changes the block size of a volume through ISOraVolumePkg.DBChangeVolBlockSize and reports the
 * affected block and its site as XML. The volume index and the new block size are parsed to
 * shorts, and an optional compare flag defaults to 1 when sent empty. The procedure returns seven
 * out values, with the status last. The status is written first, an Error element is added when it
 * is non-zero, and the block id, path, old size, home site, address and port follow in every case.
 * Failures become a JTSException after the statement is closed.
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

public class NGOISChangeVolBlockSize extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		short inputVolId = 0, inputNewVolBlockSize = 0, outputVolBlockId = 0, outputOldVolBlockSize = 0, outputHomeSite = 0, outputPortId = 0;
		int outputStatus = 0, inputCompareFlag = 0;
		String cabinetName = null, outputVolBlockPath = null, outputSiteAddress = null;

		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraVolumePkg.DBChangeVolBlockSize(?,?,?,?,?,?,?,?,?,?)}");

			inputVolId = Short.parseShort(xmlParserObject
					.getValueOf("VolumeIndex"));
			// The new size must fit a short. For example, "40000" raises NumberFormatException and
			// is reported as main code -1012.
			inputNewVolBlockSize = Short.parseShort(xmlParserObject
					.getValueOf("NewVolumeBlockSize"));

			String value = xmlParserObject.getValueOf("CompareFlag");
			// For example, CompareFlag "" gives 1, "0" gives 0, and "x" raises
			// NumberFormatException (-1012). A null value would fail on equals with
			// NullPointerException (-1001).
			inputCompareFlag = value.equals("") ? 1 : Integer.parseInt(value);
			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputVolId);
			cstmt.setShort(++inArgIndex, inputNewVolBlockSize);
			cstmt.setInt(++inArgIndex, inputCompareFlag);

			// Three inputs fill positions 1 to 3, so the outputs run from 4 to 10, for ten
			// placeholders in all.
			int outArgIndex = 3;
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);

			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISChangeVolBlockSize"));
			// Status comes from the last position but is emitted first. A non-zero status still
			// lets every later field be written.
			outputStatus = cstmt.getInt(10);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}
			outputVolBlockId = cstmt.getShort(4);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockId",
					String.valueOf(outputVolBlockId)));
			// wasNull must follow its own getString immediately, because it reflects only the last
			// read. A null path is passed to the generator as null.
			outputVolBlockPath = cstmt.getString(5);
			outputXml.append(xmlGenObject.writeValueOf("VolBlockPath",
					cstmt.wasNull() ? null : outputVolBlockPath.trim()));
			// A real 0 and an SQL NULL both appear as 0, since getShort returns 0 for NULL.
			outputOldVolBlockSize = cstmt.getShort(6);
			outputXml.append(xmlGenObject.writeValueOf("OldVolBlockSize",
					String.valueOf(outputOldVolBlockSize)));
			outputHomeSite = cstmt.getShort(7);
			outputXml.append(xmlGenObject.writeValueOf("HomeSite", String
					.valueOf(outputHomeSite)));
			// A null address is handed on as null. Otherwise trim strips the blank padding that a
			// CHAR value can carry.
			outputSiteAddress = cstmt.getString(8);
			outputXml.append(xmlGenObject.writeValueOf("SiteAddress",
					cstmt.wasNull() ? null : outputSiteAddress.trim()));
			outputPortId = cstmt.getShort(9);
			outputXml.append(xmlGenObject.writeValueOf("PortId", String
					.valueOf(outputPortId)));
			outputXml
					.append(xmlGenObject.closeOutputFile("NGOISChangeVolBlockSize"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// The SQL message becomes the sub code. The number and null handlers set only a main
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
			// Closing always happens, and a failure to close is dropped so the earlier main code
			// survives.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// The throw inside finally replaces the return, so a null outputXml is never
			// dereferenced on failure.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
