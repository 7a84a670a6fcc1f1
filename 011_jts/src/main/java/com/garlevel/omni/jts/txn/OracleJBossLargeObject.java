/*
 * Transfers strings to and from Oracle LOBs for statements handed out by the JBoss JDBC pool.
 * Callable statements, and the result set in the ResultSet overload of SetASCIIObject, are
 * unwrapped to the Oracle driver objects before getBLOB or getCLOB is called. Binary data is
 * encoded and decoded with DatabaseTransactionServer.charSet, and character data goes through a
 * Writer as is.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.jboss.resource.adapter.jdbc.WrappedCallableStatement;
import org.jboss.resource.adapter.jdbc.WrappedResultSet;

public class OracleJBossLargeObject implements LargeObjectInterface {
	public void SetBinaryObject(java.sql.CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		// The cast to WrappedCallableStatement throws ClassCastException for a statement that did
		// not come from the JBoss pool. The unwrapped statement must be an OracleCallableStatement
		// that has run and bound a BLOB at parameterIndex.
		OracleCallableStatement oraclecallablestatement = (OracleCallableStatement) ((WrappedCallableStatement) callablestatement)
				.getUnderlyingStatement();
		BLOB blob = oraclecallablestatement.getBLOB(parameterIndex);
		OutputStream oOutputStr = null;
		oOutputStr = blob.getBinaryOutputStream();
		oOutputStr.write(binobj.getBytes(DatabaseTransactionServer.charSet));
		oOutputStr.close();
	}

	public void GetBinaryObject(java.sql.ResultSet rset, int columnIndex, StringBuffer strBinaryOutputData)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {

		BLOB blob1 = null;
		InputStream istr = null;
		int iLen = -1;
		int MAX_BUFFER_SIZE = 512;
		if (rset != null) {
			while (rset.next()) {
				// Casts rset straight to OracleResultSet without unwrapping, so this method needs
				// the driver's own result set. Each row reached by next adds its decoded BLOB to
				// the buffer.
				blob1 = ((OracleResultSet) rset).getBLOB(columnIndex);
				istr = blob1.getBinaryStream();
				if (istr != null) {
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						iLen = 0;
						// Reads in 512-byte chunks until read returns -1. For example, 700 bytes
						// arrive as 512 and then 188.
						while ((iLen != -1)) {
							byte buffer[] = new byte[MAX_BUFFER_SIZE];
							iLen = istr.read(buffer);
							if (iLen != -1)
								bytes.write(buffer, 0, iLen);
						}
						strBinaryOutputData.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
					} finally {
						// Closed in finally so the BLOB stream is released even if reading or
						// decoding throws.
						istr.close();
					}

				}
			}
		}
	}

	public void SetASCIIObject(java.sql.CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		OracleCallableStatement oraclecallablestatement = (OracleCallableStatement) ((WrappedCallableStatement) callablestatement)
				.getUnderlyingStatement();
		CLOB clob = oraclecallablestatement.getCLOB(parameterIndex);
		Writer oCharOutputStr = null;
		oCharOutputStr = clob.getCharacterOutputStream();
		oCharOutputStr
				.write(binobj);
		oCharOutputStr.close();
	}

	public void SetASCIIObject(java.sql.ResultSet rset, int columnIndex, String binobj) throws SQLException,
			NumberFormatException, NullPointerException, Exception, Error {
		// Unwraps a WrappedResultSet and writes into the CLOB at the cursor's current row, which
		// the caller must have positioned.
		OracleResultSet oracleresultset = (OracleResultSet) ((WrappedResultSet) rset).getUnderlyingResultSet();
		CLOB clob1 = oracleresultset.getCLOB(columnIndex);
		Writer oCharOutputStr = null;
		oCharOutputStr = clob1.getCharacterOutputStream();
		oCharOutputStr
				.write(binobj);
		oCharOutputStr.close();
	}
}
