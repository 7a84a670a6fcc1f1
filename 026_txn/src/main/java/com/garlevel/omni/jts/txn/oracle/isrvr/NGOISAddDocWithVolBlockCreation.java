/*
 * Adds a document through the stored procedure ISOraDocPkg.DBAddDocWithVolBlockCreation and
 * returns its results as an XML string. The three-argument execute turns the TransactionRequired
 * input into a 'Y' or 'N' flag and passes it to the four-argument execute. That method binds four
 * inputs and the flag, registers eleven output parameters, runs the call under the cabinet's query
 * timeout, and writes each output as an XML element. A nonzero procedure status is reported inside
 * the XML. Java-side failures become a JTSException with a negative code, thrown after the
 * statement is closed.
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

public class NGOISAddDocWithVolBlockCreation extends NGOServerInterface {
	/**
	 * Only a TransactionRequired value equal to N, ignoring case, selects 'N'; every other value,
	 * such as Y, yes or an empty string, selects 'Y'.
	 */
	@Override
	public String execute(Connection con, XMLParser inputParserObject,XMLGenerator outputGeneratorObject) throws JTSException {
		String integrityFlag = null;
		integrityFlag = inputParserObject.getValueOf("TransactionRequired");
		if (integrityFlag.equalsIgnoreCase("N"))
			return this.execute(con, inputParserObject, outputGeneratorObject, 'N');
		else
			return this.execute(con, inputParserObject, outputGeneratorObject, 'Y');
	}
	
	/**
	 * Parameter 16 carries the commit flag and parameter 15 the procedure status; parameters 5 to
	 * 14 hold the document and volume block details that are copied into the reply.
	 */
	@SuppressWarnings("null")
	public String execute(java.sql.Connection con, XMLParser inputParserObject,XMLGenerator outputGeneratorObject, char commit) throws JTSException {
		CallableStatement cstmt = null;
		int iErrorCode = 0;
		String sErrorDescription = null;
		StringBuffer strXML = null;
		try {
			String insideCabinetName = null;
			insideCabinetName = inputParserObject.getValueOf("CabinetName");
			// Create callable statement object.
			cstmt = con.prepareCall("{call ISOraDocPkg.DBAddDocWithVolBlockCreation(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// Short.parseShort accepts only -32768 to 32767, so a VolumeIndex of 40000 or a blank
			// value throws NumberFormatException, which ends as error code -1012.
			cstmt.setShort(1, Short.parseShort(inputParserObject.getValueOf("VolumeIndex")));
			cstmt.setInt(2, Integer.parseInt(inputParserObject.getValueOf("DocumentSize")));

			String sUserIndex = inputParserObject.getValueOf("UserIndex");

			// An empty UserIndex is bound as SQL NULL, not as an empty string.
			if (sUserIndex.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, sUserIndex);
			
			cstmt.setShort(4, Short.parseShort(inputParserObject.getValueOf("VolBlockId")));
			// Each registered type must agree with the getter used after execute: INTEGER outputs
			// are read with getInt and SMALLINT outputs with getShort.
			cstmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(6, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(7, java.sql.Types.CHAR);
			cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(9, java.sql.Types.CHAR);
			cstmt.registerOutParameter(10, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(11, java.sql.Types.CHAR);
			cstmt.registerOutParameter(12, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(13, java.sql.Types.CHAR);
			cstmt.registerOutParameter(14, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(15, java.sql.Types.INTEGER);			
			cstmt.setString(16, String.valueOf(commit));
			// The timeout is looked up for this cabinet and must be set before execute for it to
			// apply to the call.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(insideCabinetName));
			cstmt.execute();
			
			strXML = new StringBuffer(500);
			strXML.append(outputGeneratorObject.createOutputFile("NGOISAddDocWithVolBlockCreation"));
			// Status is read and written first so that it leads the reply. A nonzero status adds
			// an Error message but does not throw, and the remaining outputs are still written.
			int iMQStatus = cstmt.getInt(15);
			strXML.append(outputGeneratorObject.writeValueOf("Status",String.valueOf(iMQStatus)));
			if (iMQStatus != 0)
				strXML.append(outputGeneratorObject.writeValueOf("Error",JTSDBError.getMessage(iMQStatus)));
			int iDocumentIndex = cstmt.getInt(5);
			strXML.append(outputGeneratorObject.writeValueOf("DocumentIndex",String.valueOf(iDocumentIndex)));
			short iVolblockIndex = cstmt.getShort(6);
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockIndex",String.valueOf(iVolblockIndex)));
			String sVolBlockPath = cstmt.getString(7);
			// wasNull reports on the most recent getString, so it must directly follow the
			// matching read. A NULL is written as an empty value, and any other value is trimmed
			// of its CHAR blank padding.
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockPath",cstmt.wasNull() ? "" : sVolBlockPath.trim()));
			int iDocOffset = cstmt.getInt(8);
			strXML.append(outputGeneratorObject.writeValueOf("DocumentOffset",String.valueOf(iDocOffset)));
			String sVolName = cstmt.getString(9);
			strXML.append(outputGeneratorObject.writeValueOf("VolumeName",cstmt.wasNull() ? "" : sVolName.trim()));
			short iVolBlkSize = cstmt.getShort(10);
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockSize",String.valueOf(iVolBlkSize)));
			String sReplType = cstmt.getString(11);
			strXML.append(outputGeneratorObject.writeValueOf("ReplicateType",cstmt.wasNull() ? "" : sReplType.trim()));
			short iSiteId = cstmt.getShort(12);
			strXML.append(outputGeneratorObject.writeValueOf("SiteId",String.valueOf(iSiteId)));
			String sSiteAdd = cstmt.getString(13);
			strXML.append(outputGeneratorObject.writeValueOf("SiteAddress",cstmt.wasNull() ? "" : sSiteAdd.trim()));
			short iPortId = cstmt.getShort(14);
			strXML.append(outputGeneratorObject.writeValueOf("PortId",String.valueOf(iPortId)));
			strXML.append(outputGeneratorObject.closeOutputFile("NGOISAddDocWithVolBlockCreation"));
			
		} catch (SQLException e) {
			// SQL failures keep the driver's message. Parse failures (-1012) and null failures
			// (-1001) carry no description, while the general Exception and Error catches both use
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

				// The statement is closed on every path, and a failure to close is ignored so that
				// it cannot replace the error being reported.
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
			// This line is reached only when no catch set an error code, so strXML has always been
			// built by this point.
			return strXML.toString();
		}

}
