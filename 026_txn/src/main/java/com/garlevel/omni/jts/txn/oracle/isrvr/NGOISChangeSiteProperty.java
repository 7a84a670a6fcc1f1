/*
 * Updates a site's address, port and name through ISOraSitePkg.DBChangeSiteProperty and echoes the
 * rows the procedure returns as XML. Each optional request value that arrives as an empty string
 * is bound as SQL NULL instead of a value. The port is parsed to a short only when it is present.
 * After execution, the integer status decides the reply: a non-zero status adds an Error element,
 * and zero reads the returned cursor and writes one SiteId, SiteAddress, PortId and SiteName group
 * per row. Failures are logged, the statement is closed, and a JTSException with a numeric main
 * code is thrown.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOISChangeSiteProperty extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParserObject,
			XMLGenerator xmlGenObject) throws JTSException {

		int mainCode = 0;
		String subCode = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		short inputSiteId = 0;
		String  inputSiteAddress = null, inputSiteName = null, inputPortIdValue = null;
		String cabinetName = null;
		short inputPortId = 0;
		int outputStatus = 0;
	    ResultSet rs = null;
		try {
			cabinetName = xmlParserObject.getValueOf("CabinetName");
			cstmt = con
					.prepareCall("{call ISOraSitePkg.DBChangeSiteProperty(?,?,?,?,?,?)}");

			// SiteId is required. An empty or non-numeric value fails Short.parseShort and ends as
			// main code -1012.
			inputSiteId = Short.parseShort(xmlParserObject
					.getValueOf("SiteId"));
			int inArgIndex = 0;
			cstmt.setShort(++inArgIndex, inputSiteId);
			// equals("") dereferences the value, so a null from the parser here would raise
			// NullPointerException and map to -1001.
			inputSiteAddress = xmlParserObject.getValueOf("SiteAddress");
			if(inputSiteAddress.equals("")) 
				cstmt.setNull(2, Types.CHAR);
			else
				cstmt.setString(2,inputSiteAddress);
			// For example, PortId "" binds NULL at position 3 and "8080" binds the short 8080.
			// "70000" exceeds the short range and yields -1012.
			inputPortIdValue = xmlParserObject.getValueOf("PortId");
			if(inputPortIdValue.equals(""))
				cstmt.setNull(3, Types.SMALLINT);
			else {
				inputPortId = Short.parseShort(inputPortIdValue);
				cstmt.setShort(3, inputPortId);
			}
			inputSiteName = xmlParserObject.getValueOf("SiteName");
			if(inputSiteName.equals("")) 
				cstmt.setNull(4, Types.CHAR);
			else
				cstmt.setString(4,inputSiteName);
		
			// The outputs start after the four inputs. Position 5 is the integer status, and
			// position 6 is an Oracle ref cursor, a driver-specific type taken from OracleTypes.
			int outArgIndex = 4;
			cstmt.registerOutParameter(++outArgIndex, Types.INTEGER);
			cstmt.registerOutParameter(++outArgIndex, OracleTypes.CURSOR);
			cstmt
					.setQueryTimeout(ServerProperty.getReference()
							.getQueryTimeout(cabinetName));
			cstmt.execute();

			outputXml = new StringBuffer(500);
			outputXml.append(xmlGenObject.createOutputFile("NGOISChangeSiteProperty"));
			outputStatus = cstmt.getInt(5);
			outputXml.append(xmlGenObject.writeValueOf("Status", String
					.valueOf(outputStatus)));
			if (outputStatus != 0) {
				outputXml.append(xmlGenObject.writeValueOf("Error",
						JTSDBError.getMessage(outputStatus)));
			}else{
				// The cursor is fetched only when the status is zero. On failure the reply carries
				// only Status and Error.
				rs = (ResultSet) cstmt.getObject(6);
				
				  if(rs!=null)
				  {
					  // Zero rows produce no site elements. Several rows produce repeated groups
					  // in row order, each written in column order 1 to 4.
					  while(rs.next()){
						
					  outputXml.append(xmlGenObject.writeValueOf("SiteId", String.valueOf(rs.getShort(1)))); 
					  outputXml.append(xmlGenObject.writeValueOf("SiteAddress", rs.getString(2))); 
					  // getShort returns 0 for a NULL port column, so the reply shows 0 there.
					  outputXml.append(xmlGenObject.writeValueOf("PortId", String.valueOf(rs.getShort(3)))); 
					  outputXml.append(xmlGenObject.writeValueOf("SiteName", rs.getString(4)));
					  }
					 rs.close();
				  }
				 
			}
			outputXml
					.append(xmlGenObject.closeOutputFile("NGOISChangeSiteProperty"));

		} catch (SQLException ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			// The driver message is kept as the sub code. The parse and null-pointer handlers
			// below leave it null.
			mainCode = -1003;
			subCode = ex.getMessage();
			DatabaseTransactionServer.errorlog.debug("", ex);
		} catch (NumberFormatException nfEx) {
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			mainCode = -1012;
			DatabaseTransactionServer.errorlog.debug("", nfEx);
		} catch (NullPointerException npEx) {
			DatabaseTransactionServer.errorlog.debug("", npEx);
			mainCode = -1001;
			DatabaseTransactionServer.errorlog.debug("", npEx);
		} catch (Exception ex) {
			DatabaseTransactionServer.errorlog.debug("", ex);
			mainCode = -1000;
			subCode = String.valueOf(ex.toString());
			DatabaseTransactionServer.errorlog.debug("", ex);
		} catch (Error er) {
			DatabaseTransactionServer.errorlog.debug("", er);
			mainCode = -1000;
			subCode = er.toString();
			DatabaseTransactionServer.errorlog.debug("", er);
		} finally {
			// Close failures are ignored so they cannot hide the main code.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException e) {
			}

			// Throwing here skips the return, so outputXml is read only after a full successful
			// pass.
			if (mainCode != 0) {
				throw new JTSException(mainCode, subCode);
			}
		}
		return (outputXml.toString());
	}
}
