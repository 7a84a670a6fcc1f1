/*
 * Handles LOB string transfer for connections from the WebLogic pool. LOBs are fetched through the
 * standard getBlob and getClob calls and cast to WebLogic's Oracle thin types only where a write
 * stream is needed. Binary values are encoded and decoded with DatabaseTransactionServer.charSet,
 * and character values are written through a Writer.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import weblogic.jdbc.vendor.oracle.OracleThinBlob;
import weblogic.jdbc.vendor.oracle.OracleThinClob;

public class OracleWebLogicLargeObject implements LargeObjectInterface {
	public void SetBinaryObject(java.sql.CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		// The cast needs the pool to return an OracleThinBlob. The statement must have run so that
		// parameterIndex holds a BLOB.
		OracleThinBlob orablethinblob = ((OracleThinBlob) callablestatement.getBlob(parameterIndex));
		OutputStream oOutputStr = null;
		oOutputStr = orablethinblob.getBinaryOutputStream();
		oOutputStr.write(binobj.getBytes(DatabaseTransactionServer.charSet));
		oOutputStr.close();
	}

	public void GetBinaryObject(java.sql.ResultSet rset, int columnIndex, StringBuffer strBinaryOutputData)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {

		java.sql.Blob orablethinblob1 = null;
		InputStream istr = null;
		int iLen = -1;
		int MAX_BUFFER_SIZE = 512;
		if (rset != null) {
			while (rset.next()) {
				// Reading needs only java.sql.Blob, so no vendor cast is made here. Each row from
				// next adds its content to the buffer.
				orablethinblob1 = rset.getBlob(columnIndex);
				istr = orablethinblob1.getBinaryStream();
				if (istr != null) {
					ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
					try {
						iLen = 0;
						// Reads 512 bytes at a time until -1. A 1024-byte value takes two full
						// reads and a third that returns -1.
						while ((iLen != -1)) {
							byte buffer[] = new byte[MAX_BUFFER_SIZE];
							iLen = istr.read(buffer);
							if (iLen != -1)
								bytesOut.write(buffer, 0, iLen);
						}
					} finally {
						istr.close();
					}
					// Runs after the finally block, so the stream is already closed when the bytes
					// are decoded. A read failure appends nothing for that row.
					strBinaryOutputData.append(new String(bytesOut.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	public void SetASCIIObject(java.sql.CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		java.io.Writer oCharOutputStr = null;
		OracleThinClob oraclethinclob = ((OracleThinClob) callablestatement.getClob(parameterIndex));
		oCharOutputStr = oraclethinclob.getCharacterOutputStream();
		oCharOutputStr.write(binobj);
		oCharOutputStr.close();
	}

	public void SetASCIIObject(java.sql.ResultSet rset, int columnIndex, String binobj) throws SQLException,
			NumberFormatException, NullPointerException, Exception, Error {
		java.io.Writer oCharOutputStr = null;
		OracleThinClob oraclethinclob1 = ((OracleThinClob) rset.getClob(columnIndex));
		oCharOutputStr = oraclethinclob1.getCharacterOutputStream();
		oCharOutputStr.write(binobj);
		oCharOutputStr.close();
	}
}
