/*
 * Changes the default path of a volume by calling ISOraVolumePkg.DBChangeDefVolumePath. It takes
 * the volume, site and current volume block numbers and the new path, and reads back a single
 * status code. The status, plus an error message when it is nonzero, is written into the XML
 * reply. Failures on the Java side close the statement and then raise a JTSException carrying a
 * negative code.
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

public class NGOISChangeDefVolumePath extends NGOServerInterface {

	public NGOISChangeDefVolumePath() {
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
		// Stays zero on success. A catch sets it to -1003, -1012, -1001 or -1000, and the finally
		// block then throws.
		int iErrorCode = 0;
		String sErrorDescription = null;
		StringBuffer strXML = null;
		CallableStatement cstmt = null;
		try {
                    
			String insideCabinetName = null;
			int iStatus = 0;
			insideCabinetName = InputXmlParserObject.getValueOf("CabinetName");
			// Create callable statement object.
			cstmt = con.prepareCall("{call ISOraVolumePkg.DBChangeDefVolumePath(?,?,?,?,?)}");			
			
			// All three numbers must fit in a short; for example, a CurrentVolumeBlock of 33000
			// throws NumberFormatException, reported as -1012.
			cstmt.setShort(1, Short.parseShort(InputXmlParserObject.getValueOf("VolumeIndex")));
			cstmt.setShort(2, Short.parseShort(InputXmlParserObject.getValueOf("SiteIndex")));
			cstmt.setShort(3, Short.parseShort(InputXmlParserObject.getValueOf("CurrentVolumeBlock")));
			// NewDefVolumePath is bound exactly as given. An empty value is not turned into SQL
			// NULL here.
			cstmt.setString(4, InputXmlParserObject.getValueOf("NewDefVolumePath"));
			// Parameter 5 returns the procedure status and must be registered before execute.
			cstmt.registerOutParameter(5, java.sql.Types.INTEGER);

			// The timeout for this call comes from the cabinet named in the request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(insideCabinetName));
			cstmt.execute();
						
			strXML = new StringBuffer(500);
			strXML.append(outputXmlGen.createOutputFile("NGOISChangeDefVolumePath"));
			// A nonzero status still produces a normal reply, with an added Error element holding
			// the message for that code.
			iStatus = cstmt.getInt(5);
			strXML.append(outputXmlGen.writeValueOf("Status",String.valueOf(iStatus)));
			if (iStatus != 0)
				strXML.append(outputXmlGen.writeValueOf("Error",JTSDBError.getMessage(iStatus)));
			strXML.append(outputXmlGen.closeOutputFile("NGOISChangeDefVolumePath"));
			
		} catch (SQLException e) {
			// The driver's message is kept for SQL failures. Parse and null failures pass no
			// description, and all other failures use toString as the description.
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

				// The statement is closed on every path, and a close failure is ignored so that it
				// cannot hide the error code thrown afterwards.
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
