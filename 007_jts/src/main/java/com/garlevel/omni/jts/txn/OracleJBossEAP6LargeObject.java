/*
 * Moves large column values between Java strings and Oracle BLOB or CLOB locators taken from
 * callable statements or result sets. Binary writes and reads convert through
 * DatabaseTransactionServer.charSet, so a string round-trips only if that charset maps it back
 * exactly. The set methods write through the locator already bound at the given index and then
 * close the stream. A separate helper unwraps a JBoss-managed connection to reach the PostgreSQL
 * driver connection beneath it.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.jboss.jca.adapters.jdbc.WrappedConnection;
import org.postgresql.PGConnection;

public class OracleJBossEAP6LargeObject implements LargeObjectInterface {
    public OracleJBossEAP6LargeObject() {
    }
     
    public void SetBinaryObject(CallableStatement cstmt, int paramIndex, String strColumnValue) 
        throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
        BLOB blob = (BLOB) cstmt.getObject(paramIndex); // Getting the BLOB locator and storing it in a Java type variable 
        OutputStream out = blob.getBinaryOutputStream(); 
        // Bytes come from the shared charset, which GetBinaryObject also uses to decode them; a
        // null value throws NullPointerException here.
        out.write(strColumnValue.getBytes(DatabaseTransactionServer.charSet));
        out.close();
    }
 
    /**
     * Appends the decoded BLOB of every remaining row to image, so several rows are joined with no
     * separator; a null result set leaves image untouched.
     */
    public void GetBinaryObject(ResultSet rs, int paramIndex, StringBuffer image) 
        throws SQLException, NumberFormatException, NullPointerException, Exception, Error  {
    	  if(rs != null) 
          {
            while ( rs.next() ) 
            {
              BLOB blob = (BLOB) rs.getObject(paramIndex); 
              InputStream fin = blob.getBinaryStream();
              // A null stream skips the row without appending anything.
              if (fin != null) 
              {
                byte[] buffer = null;
                int size = -1;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads 512-byte chunks until read returns -1, copying only the size bytes each
                // read actually filled.
                do 
                {
                  buffer = new byte[512];
                  size = fin.read(buffer);
                  if (size == -1)
                    break;
                  else
                    bytes.write(buffer, 0, size);
                } while (true);
                fin.close();
                // Decoding all collected bytes at once keeps multibyte characters that were split
                // across chunks intact.
                image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
              }
            }
          }
        
    }
 
    /**
     * Writes characters directly with no charset conversion, unlike SetBinaryObject.
     */
    public void SetASCIIObject(CallableStatement cstmt, int paramIndex, String strColumnValue) 
        throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
        CLOB clob = (CLOB) cstmt.getObject(paramIndex); // Getting the CLOB locator and storing it in a Java type variable 
        Writer out = clob.getCharacterOutputStream(); // This is a stream to write into the CLOB you're pointing to. 
        out.write(strColumnValue);
        out.close();
    }
 
    /**
     * Result-set variant that writes the value after passing it through encodeData.
     */
    public void SetASCIIObject(ResultSet rs, int paramIndex, String strColumnValue) 
        throws SQLException, NumberFormatException, NullPointerException, Exception, Error {
        CLOB clob = (CLOB) rs.getObject(paramIndex); // Getting the CLOB locator and storing it in a Java type variable 
        Writer out = clob.getCharacterOutputStream(); // This is a stream to write into the CLOB you're pointing to. 
        out.write(encodeData(strColumnValue));
        out.close();
    }
     
   /**
    * The casts throw ClassCastException unless conn is a JBoss WrappedConnection backed by a
    * PostgreSQL driver connection.
    */
   public PGConnection getUnderlyingConnection(Connection conn)throws SQLException, NumberFormatException, 
        NullPointerException, Exception, Error {
		WrappedConnection wrpdConn = null;
		wrpdConn = (org.jboss.jca.adapters.jdbc.WrappedConnection)conn;
		return (PGConnection)wrpdConn.getUnderlyingConnection();
	}
     
    public String encodeData(String value) {
        if ( value != null && !"".equals(value) ) {
            value.replaceAll("'","'");
        }
        return value;
    }
}
