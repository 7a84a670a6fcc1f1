/*
 * Looks up a site's address and port through ISOraSitePkg.DBCheckSite and returns them as XML. One
 * short input binds the site id, and three outputs carry the address, the port and an integer
 * status. The status is read first so that it heads the reply. A non-zero status adds an Error
 * element, while the address and port are still written. Failures are logged and turned into a
 * JTSException after the statement closes.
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

public class NGOISCheckSite extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		short inputSiteId = 0, outputPortId = 0;
		int outputStatus = 0;
		String cabinetName = null, outputSiteAddress = null;

		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraSitePkg.DBCheckSite(?,?,?,?)}");

			// For example, SiteId "abc", "", a null string or "40000" all raise
			// NumberFormatException, which ends as -1012.
			inputSiteId = Short.parseShort(xmlParserObject
					.getValueOf("SiteId"));
			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputSiteId);

			// With one input at position 1, the outputs occupy positions 2, 3 and 4, status last.
			int outArgIndex = 1;
			cstmt.registerOutParameter(++outArgIndex, Types.CHAR);
			cstmt.registerOutParameter(++outArgIndex, Types.SMALLINT);
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);

			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISCheckSite"));
			// The status comes from position 4 but is written before the address and port.
			outputStatus = cstmt.getInt(4);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}
			// wasNull must directly follow this getString. A null address is written as an empty
			// string, and a present one is trimmed of CHAR padding.
			outputSiteAddress = cstmt.getString(2);
			outputXml.append(xmlGenObject.writeValueOf("SiteAddress",
					cstmt.wasNull() ? "" : outputSiteAddress.trim()));
			// The port reads as 0 when the column is NULL.
			outputPortId = cstmt.getShort(3);
			outputXml.append(xmlGenObject.writeValueOf("PortId", String
					.valueOf(outputPortId)));
			outputXml.append(xmlGenObject.closeOutputFile("NGOISCheckSite"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// SQL failures carry the driver message. The other handlers leave the sub code null
			// unless they set it from toString.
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
				// Close errors are swallowed so the main code decided above is what the caller
				// sees.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// Throwing here means the return below runs only after success.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
