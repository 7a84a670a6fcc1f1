/*
 * Adds a remote site for volume replication by calling ISOraSitePkg.DBAddSiteForVolReplication
 * with a volume index, a remote site and an optional replicate path. The only output is a status
 * code. It is written to the reply together with an error message when it is nonzero. Java-side
 * failures are turned into a JTSException after the statement is closed.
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

public class NGOISAddSiteForVolReplication extends NGOServerInterface {

	public NGOISAddSiteForVolReplication() {
	}

	/**
	 * This method retrieves the input parameters and executes a stored
	 * procedure.
	 * 
	 * @param con
	 *            java.sql.Connection, JDBC connection object
	 * @param InputXmlParserObject
	 *            com.garlevel.omni.jts.cmgr.XMLParser, parses the input from the client
	 *            and gets the call parameters
	 * @param outputXmlGen
	 *            com.garlevel.omni.jts.cmgr.XMLGenerator, generates the output
	 *            as an XML String
	 * @exception JTSException
	 *                , when an error occurs.
	 * @return String, returns the XMLString (output XMLString) to the client.
	 */
	@Override
	public String execute(Connection con, XMLParser InputXmlParserObject, XMLGenerator outputXmlGen) throws JTSException {
		// Zero means success. Any catch below sets a negative code, which the finally block turns
		// into a JTSException.
		int iErrorCode = 0;
		String sErrorDescription = null;
		StringBuffer strXML = null;
		CallableStatement cstmt = null;
		try {
			String insideCabinetName = null;
			int iStatus = 0;
			String replicatePath=null;
			insideCabinetName = InputXmlParserObject.getValueOf("CabinetName");
			// Create callable statement object.
			cstmt = con.prepareCall("{call ISOraSitePkg.DBAddSiteForVolReplication(?,?,?,?)}");
			// Both VolumeIndex and RemoteSite must parse as shorts; for example, a value of abc or
			// 40000 leads to error code -1012.
			cstmt.setShort(1, Short.parseShort(InputXmlParserObject.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(InputXmlParserObject.getValueOf("RemoteSite")));
			
			String sRePath = InputXmlParserObject.getValueOf("ReplicatePath");

			// An empty ReplicatePath is passed as SQL NULL instead of an empty string.
			if (sRePath.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, sRePath);

			// Parameter 4 is the procedure's status code, and it must be registered before
			// execute.
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);

			// The query timeout is chosen per cabinet from the server settings.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(insideCabinetName));			

			cstmt.execute();
			strXML = new StringBuffer(500);
			// The reply's root element is named NGOISAddSiteForVolumeReplication, which callers
			// must match when reading the result.
			strXML.append(outputXmlGen.createOutputFile("NGOISAddSiteForVolumeReplication"));
			iStatus = cstmt.getInt(4);
			strXML.append(outputXmlGen.writeValueOf("Status",String.valueOf(iStatus)));
			// A nonzero status is reported as Status plus Error in the XML, not as an exception.
			if (iStatus != 0)
				strXML.append(outputXmlGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));
			strXML.append(outputXmlGen.closeOutputFile("NGOISAddSiteForVolumeReplication"));
			
		} catch (SQLException e) {
			// SQL errors become -1003 with the driver message. Parse errors become -1012 and null
			// errors -1001, both without a description, and every other Exception or Error becomes
			// -1000.
			DatabaseTransactionServer.errorlog.debug("", e);
			iErrorCode = -1003;
			sErrorDescription = e.getMessage();
			}catch (NumberFormatException e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				iErrorCode = -1012;
			}catch (java.lang.NullPointerException e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				iErrorCode = -1001;
			}catch (Exception e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				iErrorCode = -1000;
				sErrorDescription = e.toString();
				
			}catch (java.lang.Error e) {
				DatabaseTransactionServer.errorlog.debug("", e);
				iErrorCode = -1000;
				sErrorDescription = e.toString();
				
			}finally {

				// The statement is closed before any throw, and an exception from close is
				// discarded.
				try {
					if (cstmt != null) {
						cstmt.close();
						cstmt = null;
					}

				} catch (SQLException e) {
				}
				if (iErrorCode != 0) {
					throw new JTSException(iErrorCode,sErrorDescription);
				}
			}
			return strXML.toString();
		}

}
