/*
 * Moves text in and out of database large-object columns through JDBC. Strings are encoded with
 * the server's shared charset and written into a statement's Blob, and Blob contents read from a
 * result set are decoded back with that same charset. Strings are written as characters into a
 * Clob taken from either a statement or a result set.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Oracle10gLargeObject implements LargeObjectInterface {
	@Override
	public void SetBinaryObject(CallableStatement pstmt,int index,String binaryObject) throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		Blob obj=pstmt.getBlob(index);
		OutputStream alos=obj.setBinaryStream(0);
		try {
		 
			// GetBinaryObject decodes with this same charset, so text only round-trips while both
			// sides use it.
			alos.write(binaryObject.getBytes(DatabaseTransactionServer.charSet));
		} finally {
			// Runs even when the write throws.
			alos.close();
		}
	}
	@Override
	public void GetBinaryObject(ResultSet targetResult,int index,StringBuffer binaryObject)throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		if(targetResult!=null) {
			// Each remaining row is decoded and appended to the same buffer, so several rows end
			// up concatenated; a row whose stream is null adds nothing.
			while(targetResult.next()) {
				Blob obj=targetResult.getBlob(index);
				InputStream ais=obj.getBinaryStream();
				if(ais!=null) {
					ByteArrayOutputStream bytes=new ByteArrayOutputStream();
					byte[] buf=null;
					int length=-1;
					while(true){
						buf=new byte[512];
						length=ais.read(buf);
						if(length==-1){
							break;
						}
						// Only the bytes actually read in this pass are kept. The rest of the
						// 512-byte buffer is ignored.
						bytes.write(buf,0,length);
					}
					ais.close();
					// Decoding the whole byte sequence at once keeps a multi-byte character that
					// was split across two 512-byte reads intact.
					binaryObject.append(new String(bytes.toByteArray(),DatabaseTransactionServer.charSet));
				}
			}
		}
	}
	@Override
	public void SetASCIIObject(CallableStatement pstmt,int index,String asciiObject) throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		Clob obj=pstmt.getClob(index);
		Writer writer=obj.setCharacterStream(0);
		// The Clob takes the characters as they are, without the charset encoding the Blob path
		// uses.
		writer.write(asciiObject);
		writer.close();
	}
	@Override
	public void SetASCIIObject(ResultSet resultSet,int index,String asciiObject) throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
		Clob obj=resultSet.getClob(index);
		Writer writer=obj.setCharacterStream(0);
		writer.write(asciiObject);
		writer.close();
	}
}
