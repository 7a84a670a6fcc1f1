/*
 * Passes an object's index field values to the PRTAddData stored procedure, which takes 35
 * parameters. The first five are the user id, the host name, and an optional object index, object
 * type and data definition index; each optional value is sent as SQL NULL when empty. Field
 * elements are packed into the text slots 6 to 35, and every slot left unused is set to NULL.
 * Status rows go into an NGOAddData XML response, with an Error element for each negative status.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOAddData extends NGOServerInterface {

	@Override
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException {
		CallableStatement cstmt = null;
		int mainCode = 0;
		String subCode = null;
		StringBuffer mainBuffer = null;
		String sTmp = null;
		
		try {
			cstmt = con.prepareCall("exec PRTAddData ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			int iUserDBid=Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			cstmt.setInt(1,iUserDBid);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			sTmp = sXMLParser.getValueOf("ObjectIndex");
			if(sTmp.equals("")) {
				cstmt.setNull(3,java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(3, Integer.parseInt(sTmp));
			}
			sTmp = sXMLParser.getValueOf("ObjectType");
			if(sTmp.equals("")) {
				cstmt.setNull(4,java.sql.Types.CHAR);
			} else {
				cstmt.setString(4,sTmp.trim());
			}
			sTmp = sXMLParser.getValueOf("DataDefIndex");
			if(sTmp.equals("")) {
				cstmt.setNull(5,java.sql.Types.INTEGER);
			} else {
				cstmt.setInt(5,Integer.parseInt(sTmp));
			}
			int i = 0;
			int iFieldStartIndex = 0;
			int iParam=6;
			int iFieldsCount = sXMLParser.getNoOfFields("Field");
			if(iFieldsCount > 0) {
				int iFieldTextCount = 0;
				StringBuffer sFieldBuffer1 = null;
				StringBuffer sFieldBuffer = new StringBuffer(255);
				// Field entries are packed as "IndexId#IndexValue," into parameters of at most 255 characters
				for(i=1 ; i<=iFieldsCount ; i++ ) {
					sFieldBuffer1=new StringBuffer();
					// Bounds each Field element so that IndexId and IndexValue are read only from
					// inside it.
					iFieldStartIndex=sXMLParser.getStartIndex("Field",iFieldStartIndex,0);
					int iFieldEndIndex=sXMLParser.getEndIndex("Field",iFieldStartIndex,0);
					sFieldBuffer1.append(sXMLParser.getValueOf("IndexId",iFieldStartIndex,iFieldEndIndex));
					sFieldBuffer1.append("#");
					sFieldBuffer1.append(sXMLParser.getValueOf("IndexValue",iFieldStartIndex,iFieldEndIndex));
					sFieldBuffer1.append(",");
					int iBufferLength = sFieldBuffer1.length();
					// For three 100-char entries, the first two add up to 200 and fit. The third
					// would reach 300, so slot 6 receives the first two and a new buffer starts
					// with the third; slot 7 receives that buffer after the loop.
					if(iFieldTextCount + iBufferLength <= 255) {
						sFieldBuffer.append(sFieldBuffer1);
						iFieldTextCount += iBufferLength;
					}
					else {
						// Slot 35 is the last one. If an entry overflows while filling it, the
						// loop stops, the current buffer goes into slot 35, and the remaining
						// Field entries are not sent.
						if(iParam == 35) {
							break;
						}
						cstmt.setString(iParam,sFieldBuffer.toString());
						iParam++;
						sFieldBuffer = new StringBuffer(255);
						sFieldBuffer.append(sFieldBuffer1);
						iFieldTextCount = iBufferLength;
					}
				}
				// The loop flushes only on overflow, so the last buffer is written here.
				cstmt.setString(iParam,sFieldBuffer.toString());
				iParam++;
			}
			// With no Field elements iParam is still 6, so all 30 field slots are sent as NULL.
			for(i=iParam ; i<=35 ; i++) {
				cstmt.setNull(i,java.sql.Types.CHAR);
			}
			int timeout = ServerProperty.getReference()
					.getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(timeout);
			cstmt.execute();
			mainBuffer = new StringBuffer(500);
			mainBuffer.append(sXMLGen.createOutputFile("NGOAddData"));
			int iStatus = 0;
			ResultSet rs = cstmt.getResultSet();
			if(rs != null)
				while(rs.next()) {
					iStatus = rs.getInt(1);
					mainBuffer.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
					if(iStatus < 0)
						mainBuffer.append(sXMLGen.writeValueOf("Error",
									JTSDBError.getMessage(iStatus, con, iUserDBid)));
				}
			mainBuffer.append(sXMLGen.closeOutputFile("NGOAddData"));
		}catch (SQLException sqlE) {
			DatabaseTransactionServer.errorlog.debug("", sqlE);
			mainCode = -1003;
			// When there is no vendor error code, a subcode is set only for SQLState 08S01; other
			// states leave it null.
			if(sqlE.getErrorCode() == 0) {
				if ((sqlE.getSQLState()).equalsIgnoreCase("08S01")) {
					subCode = new JTSSQLError(sqlE.getSQLState()).getMessage() + "(SQL State : " + sqlE.getSQLState() + ")";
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
			
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			mainCode = -1000;
			subCode = e.toString();
			
		} catch (Error e) {
			mainCode = -1000;
			subCode = e.toString();
			
		} finally {
			try {
				if(cstmt!=null)
					cstmt.close();
			} catch (Exception e) {
			}
			
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
	    
		return mainBuffer.toString();
	}

}
