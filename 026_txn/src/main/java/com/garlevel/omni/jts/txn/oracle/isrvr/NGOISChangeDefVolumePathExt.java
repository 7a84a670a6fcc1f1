/*
 * Changes a volume's default block path through ISOraVolumePkg.DBChangeDefVolumePathExt and
 * returns the details of the resulting block. It binds the volume index, site id and new block
 * path, and registers nine outputs: a status and eight block and site values. It runs the call
 * under the cabinet's query timeout and copies each output into the XML reply. A nonzero status is
 * reported in the XML. Java exceptions are turned into a JTSException code after the statement is
 * closed.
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

public class NGOISChangeDefVolumePathExt extends NGOServerInterface {
	
	@Override
	public String execute(Connection con, XMLParser inputParserObject,XMLGenerator outputGeneratorObject) throws JTSException {
		// Zero means success. Any catch below sets a negative code, and the finally block throws
		// it as a JTSException.
		int iErrorCode = 0;
		String sErrorDescription = null;
		StringBuffer strXML = null;
		CallableStatement cstmt = null;
		try {
			String insideCabinetName = null;
			int iStatus = 0;
			String szNewBlkPath = null;
			insideCabinetName = inputParserObject.getValueOf("CabinetName");
			// Create callable statement object.
			cstmt = con.prepareCall("{call ISOraVolumePkg.DBChangeDefVolumePathExt(?,?,?,?,?,?,?,?,?,?,?,?)}");			
			// VolumeIndex and SiteId must parse as shorts; for example, -40000 is out of range and
			// ends as error code -1012.
			cstmt.setShort(1, Short.parseShort(inputParserObject.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(inputParserObject.getValueOf("SiteId")));
			// NewBlockPath is passed through as given, with no empty-to-NULL conversion.
			cstmt.setString(3, inputParserObject.getValueOf("NewBlockPath"));
			// Parameter 4 is the status, and parameters 5 to 12 return the block and site details.
			// Their registered types fix which getter must read them after execute.
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5, java.sql.Types.CHAR);
			cstmt.registerOutParameter(6, java.sql.Types.CHAR);
			cstmt.registerOutParameter(7, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(8, java.sql.Types.CHAR);
			cstmt.registerOutParameter(9, java.sql.Types.SMALLINT);
            cstmt.registerOutParameter(10, java.sql.Types.CHAR);
            cstmt.registerOutParameter(11, java.sql.Types.SMALLINT);
            cstmt.registerOutParameter(12, java.sql.Types.SMALLINT);

			// The timeout is fetched for the requested cabinet and applies only to this call.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(insideCabinetName));			
			cstmt.execute();

			strXML = new StringBuffer(500);
			strXML.append(outputGeneratorObject.createOutputFile("NGOISChangeDefVolumePathExt"));
			// A nonzero status adds an Error element. The reply is still returned, and the
			// remaining outputs are still read and written.
			iStatus = cstmt.getInt(4);
			strXML.append(outputGeneratorObject.writeValueOf("Status",String.valueOf(iStatus)));
			if (iStatus != 0)
				strXML.append(outputGeneratorObject.writeValueOf("Error",JTSDBError.getMessage(iStatus)));
			String sVolBlockPath = cstmt.getString(5);
			// wasNull applies to the getString just before it. A NULL is written as an empty
			// value, and any other value is trimmed of CHAR padding.
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockPath",cstmt.wasNull() ? "" : sVolBlockPath.trim()));
			String sVolName = cstmt.getString(6);
			strXML.append(outputGeneratorObject.writeValueOf("VolumeName",cstmt.wasNull() ? "" : sVolName.trim()));
			short iVolBlkSize = cstmt.getShort(7);
			strXML.append(outputGeneratorObject.writeValueOf("VolBlockSize",String.valueOf(iVolBlkSize)));
			String sReplType = cstmt.getString(8);
			strXML.append(outputGeneratorObject.writeValueOf("ReplicateType",cstmt.wasNull() ? "" : sReplType.trim()));
			short iBlockId = cstmt.getShort(9);
			strXML.append(outputGeneratorObject.writeValueOf("NewBlockId",String.valueOf(iBlockId)));
			String sSiteAddress = cstmt.getString(10);
			// The site address is written under the element name SiteAdd, so readers of this reply
			// must use that name.
			strXML.append(outputGeneratorObject.writeValueOf("SiteAdd",cstmt.wasNull() ? "" : sSiteAddress.trim()));
			short iPortId = cstmt.getShort(11);
			strXML.append(outputGeneratorObject.writeValueOf("PortId",String.valueOf(iPortId)));
			// HomeSite is the last output. It is read as a short and written as its decimal text.
			short iHomeSite = cstmt.getShort(12);
			strXML.append(outputGeneratorObject.writeValueOf("HomeSite",String.valueOf(iHomeSite)));			
			strXML.append(outputGeneratorObject.closeOutputFile("NGOISChangeDefVolumePathExt"));
			
		} catch (SQLException e) {
			// SQL failures give -1003 with the driver message. Bad numbers give -1012 and nulls
			// give -1001, both without a description, and other failures give -1000.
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

				// The statement is closed before any error is thrown, and a failure to close is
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
