/*
 * Updates one annotation by reading scalar fields, a text buffer and binary data from the request,
 * binding them to the twelve parameters of PRTModifyAnnotation, and translating the returned
 * result sets into an NGOModifyAnnotation document. The first result set gives a status plus owner
 * and rights on success, or lock details for a set of lock statuses; when the status is not
 * negative, a second result set lists annotation records, each written as a run of elements. Empty
 * optional inputs are bound as SQL NULL or as 0, and every failure is mapped to an error id that
 * the finally block throws as a JTSException.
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
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 
 * Class name NGOModifyAnnotation.java
 */
public class NGOModifyAnnotation extends NGOServerInterface {
	/**
	 * execute method
	 * @param con
	 * @param xmlParser
	 * @param xmlGen
	 * @return String
	 * @throws JTSException
	 */
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int errorID = 0;
		String errorDescr = null;

		try {
			int i = 0, charsRead = 0, dbStatus = 0;
			// The buffer is reused to read each annotation's character stream 512 chars at a time.
			char dataArr[] = new char[512];

			int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));

			String tmpStr = xmlParser.getValueOf("VersionNo");
			// The version is cut to one digit after the dot, so "2.75" is sent as 2.7 and an empty
			// value as 0.0. A value without a dot is kept whole, so "12" gives 12.
			BigDecimal versionBig = tmpStr.equals("") ? new BigDecimal("0.0") : new BigDecimal(tmpStr.indexOf('.') < 0 ? tmpStr : tmpStr.substring(0, tmpStr.indexOf('.') + 2));
			tmpStr = xmlParser.getValueOf("OwnerIndex");
			// An empty OwnerIndex or LimitCount becomes 0; a non-numeric one raises
			// NumberFormatException, reported as -1012.
			short ownerIdx = tmpStr.equals("") ? (short) 0 : Short.parseShort(tmpStr);

			tmpStr = xmlParser.getValueOf("LimitCount");
			int limitCount = tmpStr.equals("") ? 0 : Integer.parseInt(tmpStr);

			stmt = con.prepareCall("exec PRTModifyAnnotation ?,?,?,?,?,?,?,?,?,?,?,?");

			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setInt(3, docIndex);
			// AnnotGroupIndex has no empty default, so a missing or empty value ends in error
			// -1012.
			stmt.setInt(4, Integer.parseInt(xmlParser.getValueOf("AnnotGroupIndex")));
			tmpStr = xmlParser.getValueOf("AnnotGroupName");
			if (tmpStr.equals("")) {
                stmt.setNull(5, Types.CHAR);
            } else if (tmpStr.length() == 1) {
                // A one-character group name is padded with a space, so "A" is sent as "A ", while
                // longer names are sent unchanged.
                stmt.setString(5, tmpStr + " ");
            } else {
                stmt.setString(5, tmpStr);
            }
			
			tmpStr = xmlParser.getValueOf("AccessType");
			
			// Only a value equal to the single NUL character is bound as null; any other value,
			// including an empty one, is sent as a string.
			if (tmpStr.equals("\0"))  {
			   stmt.setNull(6,Types.CHAR);
			   
            } else {
                stmt.setString(6, String.valueOf(tmpStr));
            }
			
			tmpStr = xmlParser.getValueOf("AnnotationBuffer");
			if (!tmpStr.equals("")) {
				StringReader strBuffer = new StringReader(tmpStr);
				// The text buffer goes as a character stream with its char count as length; an
				// empty buffer is bound as LONGVARCHAR null.
				stmt.setCharacterStream(7, strBuffer, tmpStr.length());
			}			
			else
			{	
			stmt.setNull(7, Types.LONGVARCHAR);
			}
			
			tmpStr = xmlParser.getValueOf("AnnotationData");
			
			if (tmpStr.length() > 0) {
				// getBytes uses the platform default charset, and the stream length is the byte
				// count, which can differ from the char count.
				byte[] annotBytes = tmpStr.getBytes();
				ByteArrayInputStream byteIpStream = new ByteArrayInputStream(annotBytes);
				stmt.setBinaryStream(8, byteIpStream, annotBytes.length);
			}
			else {
				stmt.setNull(8, Types.LONGVARBINARY);
			}
			stmt.setBigDecimal(9, versionBig);
			stmt.setShort(10, ownerIdx);
			if (limitCount > 0) // 0 is assumed as null for limit count in JTS clients
				stmt.setInt(11, limitCount);
			else 
				stmt.setNull(11, Types.INTEGER);
			tmpStr = xmlParser.getValueOf("FinalizedFlag");  
            if (tmpStr.equals(""))  {
 			// An empty FinalizedFlag is bound as CHAR null, any other value as its text.
 			stmt.setNull(12, Types.CHAR);
 			} else {
                 stmt.setString(12, String.valueOf(tmpStr));
             }			
			
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			stmt.execute();

			Reader inStream = null;
			int noOfDocAnnots = 0;
			ResultSet rs = stmt.getResultSet();

			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOModifyAnnotation"));
			// Status, Owner and LoginUserRights come from the first row of the first result set;
			// if that set has no row, dbStatus stays 0 and the code goes on to look for a second
			// set.
			if (rs.next()) {
				dbStatus = rs.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(dbStatus)));

				if (dbStatus >= 0) {
					tmpStr = rs.getString(2);	
					// rs.wasNull is checked after getString so a SQL NULL is written as null
					// instead of calling trim on it.
					outputXML.append(xmlGen.writeValueOf("Owner", rs.wasNull() ? null : tmpStr.trim())); 
					tmpStr = rs.getString(4);
					outputXML.append(xmlGen.writeValueOf("LoginUserRights", rs.wasNull() ? null : tmpStr.trim()));
				}
			}

			// lock related statuses carry the locking user and message
			if (dbStatus == -50021 || dbStatus == -50026
					|| dbStatus == -50147 || dbStatus == -50190) {
				// For these four statuses column 2 is read as the locking user's id and column 3
				// as a message, from the same row that held the status.
				outputXML.append(xmlGen.writeValueOf("LockByUser", String.valueOf(rs.getInt(2))));
				tmpStr = rs.getString(3);
				String lockMsg = rs.wasNull() ? null : tmpStr.trim();
				outputXML.append(xmlGen.writeValueOf("LockMessage", lockMsg));
				// When the procedure sends no lock message, the Error text falls back to
				// JTSDBError's message for the status.
				if (lockMsg == null)
					outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
				else
					outputXML.append(xmlGen.writeValueOf("Error", lockMsg));
			} else if (dbStatus < 0) {
				outputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
			} else if (stmt.getMoreResults()) {
				rs = stmt.getResultSet();
				while (rs.next()) {
					outputXML.append(xmlGen.writeValueOf("PageNo", String.valueOf(rs.getInt(2))));
					outputXML.append(xmlGen.writeValueOf("AnnotGroupIndex", String.valueOf(rs.getInt(3))));
					tmpStr = rs.getString(4);
					outputXML.append(xmlGen.writeValueOf("AnnotGroupName", rs.wasNull() ? null : tmpStr.trim()));
					tmpStr = rs.getString(5);
					outputXML.append(xmlGen.writeValueOf("AccessType", rs.wasNull() ? null : tmpStr.trim()));
					inStream = rs.getCharacterStream(8);
					StringBuffer annotationBuffer = new StringBuffer();
					// The stream is read until read returns -1; a null stream leaves the buffer
					// empty.
					while (inStream != null && (charsRead = inStream.read(dataArr)) != -1) 
						annotationBuffer.append(new String(dataArr, 0, charsRead));
					// wasNull here reflects column 8, the last one read, so a SQL NULL annotation
					// text is written as null.
					outputXML.append(xmlGen.writeValueOf("AnnotationBuffer",rs.wasNull() ? null : annotationBuffer.toString()));
					tmpStr = rs.getString(10);
					outputXML.append(xmlGen.writeValueOf("AnnotationType", rs.wasNull() ? null : tmpStr.trim()));
					tmpStr = rs.getString(11);
					outputXML.append(xmlGen.writeValueOf("CreationDateTime", rs.wasNull() ? null : tmpStr.trim()));
					tmpStr = rs.getString(12);
					outputXML.append(xmlGen.writeValueOf("RevisedDateTime", rs.wasNull() ? null : tmpStr.trim()));
					tmpStr = rs.getString(13);
					outputXML.append(xmlGen.writeValueOf("FinalizedFlag", rs.wasNull() ? null : tmpStr.trim()));
					tmpStr = rs.getString(14);
					outputXML.append(xmlGen.writeValueOf("FinalizedDateTime", rs.wasNull() ? null : tmpStr.trim()));
					// FinalizedBy is read with getInt, so a SQL NULL in that column is written as
					// 0.
					outputXML.append(xmlGen.writeValueOf("FinalizedBy", String.valueOf(rs.getInt(15))));


				}
			}
			outputXML.append(xmlGen.closeOutputFile("NGOModifyAnnotation"));
			inStream = null;
			rs = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			// SQL failures map to -1003; an error code of 0 means only a SQL state is known, so
			// JTSSQLError supplies the text for that state.
			errorID = -1003;
			if (e.getErrorCode() == 0)
				errorDescr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorDescr = e.getMessage();
		} catch (NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1012;
		} catch (NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1000;
			errorDescr = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			errorID = -1000;
			errorDescr = e.toString();
		} finally {
			try {
				// The statement is closed only here, on both the success and failure paths, and
				// any error during close is ignored so the pending error id is still thrown.
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			if (errorID != 0)
				throw new JTSException(errorID, errorDescr);
		}
		return outputXML.toString();
	}
}
