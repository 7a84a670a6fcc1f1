/*
 * Fetches the binary annotation data of one document page and returns it as text in an output XML
 * reply. Request values are parsed and passed to the PRTGetDocPageBinData procedure, which gives
 * back a status code and a cursor. When the status is not negative, each cursor row's blob is read
 * in full, decoded with the server character set and written as an AnnotationData element. Any
 * failure is turned into a numeric code and rethrown as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

/*
 *  Name            :   NGOGetDocPageBinData.java
 *  Description     :   get the binary annotation data of a document page
 *  Call Format     :   "/" Input XML
                        <CabinetName></CabinetName>
                        <UserDBId></UserDBId>
                        <DocumentIndex></DocumentIndex>
                        <PageNo></PageNo>
                        <VersionNo></VersionNo>
 *                      "/" Output XML
                        <Status>[status]</Status>
                        <AnnotationData></AnnotationData>
 */


public class NGOGetDocPageBinData extends NGOServerInterface {
	
	/**
	 * Returns the finished XML string. The caller owns the connection, and this method closes only
	 * the statement it prepares.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException {
		StringBuffer outBuff = null;
		CallableStatement objCStmt = null;
		ResultSet objRS = null;
		// mainCode stays 0 unless a catch block sets it, and the finally block uses it to decide
		// whether to throw instead of returning.
		int mainCode = 0, userDBId = -1, subCode = -1, docIdx = -1, pageNo = -1;
		String errorDescription = null, versionNo = "";
		BigDecimal verNo = null;
		InputStream annotData = null;
		int strlen;
		byte[] buff;
		StringBuffer storeStr;
		try {
		
			userDBId = Integer.parseInt(objParser.getValueOf("UserDBId")); 
			docIdx = Integer.parseInt(objParser.getValueOf("DocumentIndex"));
			pageNo = Integer.parseInt(objParser.getValueOf("PageNo")); 
			versionNo= objParser.getValueOf("VersionNo");
			// keep only one digit after the decimal point
			versionNo=versionNo.equals("")?"0.0":(versionNo.indexOf('.') < 0 ? versionNo : versionNo.substring(0,Math.min(versionNo.length(),versionNo.indexOf('.')+2)));
			// With "2.15" the dot is at index 1, so the cut ends at min(4, 3) = 3, giving "2.1".
			// "3" has no dot and is kept whole, and an empty value becomes "0.0". A non-numeric
			// value makes BigDecimal throw NumberFormatException, which is reported as -1012.
			verNo = new BigDecimal(versionNo);
		
			
			// Parameters 1 to 5 are inputs (user DB id, host name, version, document, page), 6 is
			// the status out value and 7 is the cursor.
			objCStmt = con.prepareCall("{call PRTGetDocPageBinData(?,?,?,?,?,?,?)}");
			
			objCStmt.setInt(1,userDBId);
			objCStmt.setString(2,DatabaseTransactionServer.hostName);
			
			objCStmt.setBigDecimal(3,verNo);
			objCStmt.setInt(4,docIdx);
			objCStmt.setInt(5,pageNo);
			
			objCStmt.registerOutParameter(6, Types.INTEGER);
			// Registering parameter 7 as an Oracle cursor is what lets getObject(7) return it as a
			// ResultSet.
			objCStmt.registerOutParameter(7, OracleTypes.CURSOR);	
			// The timeout is looked up per cabinet named in the request.
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			objCStmt.execute();

			subCode = objCStmt.getInt(6);
			objRS = null;
			outBuff = new StringBuffer(500);
			outBuff.append(objXMLGen.createOutputFile("NGOGetDocPageBinData"));
			outBuff.append(objXMLGen.writeValueOf("Status", String.valueOf(subCode)));
			
			// A negative status skips the cursor entirely, and the message is looked up from the
			// status code.
			if(subCode < 0) 
				outBuff.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(subCode, con, userDBId)));
			else {
				objRS = (ResultSet)objCStmt.getObject(7);
				if(objRS != null) {
					while(objRS.next())
					{
						// A fresh buffer per row keeps each AnnotationData limited to its own
						// row's bytes, so storeStr is never null and only its length matters
						// below.
						storeStr=new StringBuffer();
						java.sql.Blob annotBlob = objRS.getBlob(1);
						// A null blob gives no stream, so that row produces an empty
						// AnnotationData element.
						annotData = annotBlob == null ? null : annotBlob.getBinaryStream();
						
						if(annotData != null) {
							// All bytes are collected before decoding, so a multibyte character
							// split across two 512-byte reads is still decoded as one character.
							ByteArrayOutputStream annotBytes = new ByteArrayOutputStream();
							buff = null;
							strlen = -1;
							while(true) {
								buff = new byte[512];
								// read returns -1 at end of stream. Only the first strlen bytes of
								// the 512-byte buffer are kept.
								strlen = annotData.read(buff);
								if(strlen == -1)
									break;
								annotBytes.write(buff, 0, strlen);
							}
							storeStr.append(new String(annotBytes.toByteArray(), DatabaseTransactionServer.charSet));
						}
					
					// Empty content goes through writeValueOf with an empty string, while
					// non-empty content uses writeValue.
					if(storeStr == null || storeStr.length() == 0)
						outBuff.append(objXMLGen.writeValueOf("AnnotationData", ""));
					else
						outBuff.append(objXMLGen.writeValue("AnnotationData", storeStr.toString()));
					}
				}
			}
			if(objRS != null) {
				objRS.close();
				objRS = null;
			}			
			outBuff.append(objXMLGen.closeOutputFile("NGOGetDocPageBinData"));
			storeStr = null;
			annotData = null;
		} catch(SQLException e) {
			mainCode = -1003;
			// When the driver gives no vendor error code, the description is built from the
			// SQLState lookup, with the raw SQLState appended in brackets.
			if(e.getErrorCode()==0)
				errorDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errorDescription = e.getMessage();
		} catch(NumberFormatException nfe) {
			// Invalid numeric input, including a bad VersionNo, gets code -1012 with no
			// description.
			mainCode = -1012;
		} catch(NullPointerException npe) {
			mainCode = -1001 ;
		} catch(Exception e) {
			mainCode = -1000;
			errorDescription = e.toString();
		} catch(Error ex) {
			mainCode = -1000;
			errorDescription = ex.toString();
		} finally {
			try {
				if(objCStmt != null)
					objCStmt.close();
			} catch(Exception e) {}
			// The statement is closed first, then the error is thrown, so outBuff is returned only
			// when no catch block ran.
			if(mainCode != 0) {
				throw new JTSException(mainCode, errorDescription);
			}
		}
		return outBuff.toString();
	}
}
