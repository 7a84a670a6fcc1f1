/*
 * Adds a document through ISOraDocPkg.DBAddDocument and returns the stored procedure's outputs as
 * XML. The flow matches the volume-block variant, but there is no VolumeBlockId input. Because of
 * that, the details come back in parameters 4 to 13, the status in 14, and the commit flag goes in
 * 15. The three-argument execute derives the flag from TransactionRequired. The four-argument
 * execute binds, runs and formats the call, and it maps Java exceptions to JTSException codes only
 * after closing the statement.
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

public class NGOISAddDocument extends NGOServerInterface {
	@Override
	public String execute(Connection con, XMLParser inputParserObject,XMLGenerator outputGeneratorObject) throws JTSException {
		String integrityFlag = null;
		// A value of N in either case gives 'N'; anything else, including an empty string, gives
		// 'Y'.
		integrityFlag = inputParserObject.getValueOf("TransactionRequired");
		if (integrityFlag.equalsIgnoreCase("N"))
			return this.execute(con, inputParserObject, outputGeneratorObject, 'N');
		else
			return this.execute(con, inputParserObject, outputGeneratorObject, 'Y');
	}
	
	/**
	 * strXML stays null until the call succeeds. The final return is reached only when no error
	 * code was set.
	 */
	@SuppressWarnings("null")
	public String execute(java.sql.Connection con, XMLParser inputParserObject,XMLGenerator outputGeneratorObject, char commit) throws JTSException {
		CallableStatement cstmt = null;
		int iErrorCode = 0;
		String sErrorDescription = null;
		StringBuffer strXML = null;
		try {
			String insideCabinetName = null;
			int iStatus = 0;
			int documentindex=0;
			insideCabinetName = inputParserObject.getValueOf("CabinetName");
			// Create callable statement object.
			cstmt = con.prepareCall("{call ISOraDocPkg.DBAddDocument(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");			
			// A value outside the short range, such as 70000, throws NumberFormatException here,
			// which is reported as -1012.
			short volIndex=Short.parseShort(inputParserObject.getValueOf("VolumeIndex"));
			// Prints the parsed volume index to standard output before binding it.
			System.out.println("Volid : "+volIndex);
			cstmt.setShort(1, volIndex);
			cstmt.setInt(2, Integer.parseInt(inputParserObject.getValueOf("DocumentSize")));
			
			String sUserIndex = inputParserObject.getValueOf("UserIndex");

			// An empty UserIndex becomes SQL NULL in parameter 3.
			if (sUserIndex.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, sUserIndex);
			
			// These registrations must precede execute, and each type decides which getter reads
			// the value: getInt for INTEGER, getShort for SMALLINT, getString for CHAR.
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(6, java.sql.Types.CHAR);
			cstmt.registerOutParameter(7, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(8, java.sql.Types.CHAR);
			cstmt.registerOutParameter(9, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(10, java.sql.Types.CHAR);
			cstmt.registerOutParameter(11, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(12, java.sql.Types.CHAR);
			cstmt.registerOutParameter(13, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(14, java.sql.Types.INTEGER);			
			// The commit character is sent as a one-character string, either "Y" or "N".
			cstmt.setString(15, String.valueOf(commit));
			// The timeout comes from the server settings for the requested cabinet.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(insideCabinetName));
			cstmt.execute();
			
			strXML = new StringBuffer(500);
			strXML.append(outputGeneratorObject.createOutputFile("NGOISAddDocument"));
			// A nonzero status from parameter 14 adds an Error element with the message for that
			// code. The reply is still returned normally, and the other outputs are still written.
			int iMQStatus = cstmt.getInt(14);
			strXML.append(outputGeneratorObject.writeValueOf("Status",String.valueOf(iMQStatus)));
			if (iMQStatus != 0)
				strXML.append(outputGeneratorObject.writeValueOf("Error",JTSDBError.getMessage(iMQStatus)));
			int iDocumentIndex = cstmt.getInt(4);
			strXML.append(outputGeneratorObject.writeValueOf("DocumentIndex",String.valueOf(iDocumentIndex)));
			short iVolblockIndex = cstmt.getShort(5);
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockIndex",String.valueOf(iVolblockIndex)));
			String sVolBlockPath = cstmt.getString(6);
			// wasNull must be checked right after getString, because it describes only the last
			// value read. NULL becomes an empty value; otherwise trim removes CHAR padding.
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockPath",cstmt.wasNull() ? "" : sVolBlockPath.trim()));
			int iDocOffset = cstmt.getInt(7);
			strXML.append(outputGeneratorObject.writeValueOf("DocumentOffset",String.valueOf(iDocOffset)));
			String sVolName = cstmt.getString(8);
			strXML.append(outputGeneratorObject.writeValueOf("VolumeName",cstmt.wasNull() ? "" : sVolName.trim()));
			short iVolBlkSize = cstmt.getShort(9);
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockSize",String.valueOf(iVolBlkSize)));
			String sReplType = cstmt.getString(10);
			strXML.append(outputGeneratorObject.writeValueOf("ReplicateType",cstmt.wasNull() ? "" : sReplType.trim()));
			short iSiteId = cstmt.getShort(11);
			strXML.append(outputGeneratorObject.writeValueOf("SiteId",String.valueOf(iSiteId)));
			String sSiteAdd = cstmt.getString(12);
			strXML.append(outputGeneratorObject.writeValueOf("SiteAddress",cstmt.wasNull() ? "" : sSiteAdd.trim()));
			short iPortId = cstmt.getShort(13);
			strXML.append(outputGeneratorObject.writeValueOf("PortId",String.valueOf(iPortId)));
			strXML.append(outputGeneratorObject.closeOutputFile("NGOISAddDocument"));
		} catch (SQLException e) {
			// Each exception type maps to its own code. Only the SQL and general catches record a
			// description; the parse (-1012) and null (-1001) cases pass a null description.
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

				// Closing happens before any throw, and a close failure is swallowed so that the
				// original error code still surfaces.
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
