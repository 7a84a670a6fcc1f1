/*
 * Adds application information through the PRTAddApplicationInfo stored procedure and turns the
 * results into an NGOAddApplicationInfo XML response. The call receives four values: the user id,
 * the server host name, an optional creator application name and an icon string, and it runs with
 * a query timeout looked up by cabinet name. The first result set carries status rows. A second
 * result set is read only when the last status is not negative, and each of its rows becomes an
 * Application element. The finally block closes the statement and turns any caught failure into a
 * JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOAddApplicationInfo extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		CallableStatement cstmt = null;
		StringBuffer sMainBuffer = null;
		// Stays 0 on success. Each catch sets a negative code, such as -1012 for a non-numeric
		// UserDBId, and the finally block throws it.
		int mainCode = 0;
		String subCode = null;

		try {
			int iUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sCreatedByAppName = "";
			sCreatedByAppName = sXMLParser.getValueOf("CreatedByAppName");
			cstmt = con.prepareCall("exec PRTAddApplicationInfo ?,?,?,?");
			cstmt.setInt(1, iUserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// An empty name is sent as SQL NULL rather than as an empty string.
			if (sCreatedByAppName.equals(""))
				cstmt.setNull(3, java.sql.Types.CHAR);
			else
				cstmt.setString(3, sCreatedByAppName);
			String sApplicationIcon = "";
			sApplicationIcon = sXMLParser.getValueOf("ApplicationIcon");
			// ISO-8859-1 encodes each char as one byte, so the string length passed as the stream
			// length matches the byte count.
			cstmt.setBinaryStream(4, new ByteArrayInputStream(sApplicationIcon.getBytes("8859_1")),
					sApplicationIcon.length());
			int timeout = ServerProperty.getReference()
					.getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(timeout);
			cstmt.execute();
			sMainBuffer = new StringBuffer(500);
			sMainBuffer.append(sXMLGen.createOutputFile("NGOAddApplicationInfo"));
			int iStatus = 0;
			// iStatus keeps the last status row's value; if there is no first result set it stays
			// 0 and the second result set is still read.
			ResultSet rs = cstmt.getResultSet();
			if (rs != null)
				while (rs.next()) {
					iStatus = rs.getInt(1);
					sMainBuffer.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
				}
			if (iStatus >= 0) {
				boolean moreResults = cstmt.getMoreResults();
				if (moreResults) {
					rs = cstmt.getResultSet();
					while (rs.next()) {
						sMainBuffer.append("<Application>\n");
						String sCreatedByApp = String.valueOf(rs.getInt(1));
						sMainBuffer.append(sXMLGen.writeValueOf("CreatedByApp", sCreatedByApp));
						String sReturnedCreatedByAppName = rs.getString(2);
						sMainBuffer.append(sXMLGen.writeValueOf("CreatedByAppName",
								rs.wasNull() ? null : sReturnedCreatedByAppName.trim()));
						StringBuffer stringBuffer = new StringBuffer();
						// The icon column is read in chunks of up to 512 bytes and decoded one
						// char per byte, so the buffer length equals the byte count: a 1300-byte
						// icon gives NoOfBytesInIcon 1300.
						InputStream bufferedInputStream = rs.getBinaryStream(3);
						while (true) {
							byte[] buffer = new byte[512];
							int bytesAvailable = bufferedInputStream.read(buffer);
							if (bytesAvailable == -1)
								break;
							stringBuffer.append(new String(buffer, 0, bytesAvailable, "8859_1"));
						}
						bufferedInputStream.close();
						sMainBuffer.append(sXMLGen.writeValueOf("NoOfBytesInIcon", String.valueOf(stringBuffer.length())));
						sMainBuffer.append(sXMLGen.writeValueOf("ApplicationIcon", stringBuffer.toString()));
						sMainBuffer.append("</Application>\n");
					}
				}
			}
			if (iStatus < 0)
				sMainBuffer.append(
							sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, iUserDBId)));
			sMainBuffer.append(sXMLGen.closeOutputFile("NGOAddApplicationInfo"));
			cstmt.close();
			cstmt = null;
		} catch (SQLException sqlE) {
			DatabaseTransactionServer.errorlog.debug("", sqlE);
			mainCode = -1003;
			// When there is no vendor error code, a subcode is built only for SQLState 08S01, the
			// standard communication-link failure state; other states leave subCode null.
			if (sqlE.getErrorCode() == 0) {
				if (sqlE.getSQLState().equalsIgnoreCase("08S01")) {
					subCode = (new JTSSQLError(sqlE.getSQLState())).getMessage() + "(SQL State : "
							+ sqlE.getSQLState() + ")";
				}
				
			} else {
				subCode = sqlE.getMessage();
			}
			
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("", nfe);
			mainCode = -1012;
			
		} catch (NullPointerException nptre) {
			DatabaseTransactionServer.errorlog.debug("", nptre);
			mainCode = -1001;
			
		} catch (Exception excp) {
			DatabaseTransactionServer.errorlog.debug("", excp);
			mainCode = -1000;
			subCode = excp.toString();
						
		} catch (Error e) {
			mainCode = -1000;
			subCode = e.toString();
			
		} finally {
			try{
				if (cstmt != null)
					cstmt.close();
				cstmt = null;
			}catch(Exception e){
				
			}
			
			// Throwing here replaces the normal return, so callers get either the whole XML or a
			// JTSException.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
			
		}
		return sMainBuffer.toString();
	}

}
