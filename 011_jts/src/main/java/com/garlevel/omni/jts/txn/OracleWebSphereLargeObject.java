package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Oracle Database Inter-Operations specific for WebSphere Application Server and JTS.
 */
public class OracleWebSphereLargeObject implements LargeObjectInterface
{

	/**
	 *
	 * This Function inserts a binary data into a Store Procedure OUTPUT parameter corresponding to
	 * BLOB Oracle Internal datatypes
	 *
	 */
	public void SetBinaryObject ( CallableStatement cs, int nIndex, String sbField )
		throws	SQLException,
				NumberFormatException,
				NullPointerException,
				Exception,
				Error
	{
		// get the OUTPUT blob so that the store procedure output is a BLOB
		Object blobObj = (BLOB)( cs.getObject(nIndex) );

		OutputStream outBlob = ((BLOB)blobObj).getBinaryOutputStream(); // Get a stream to write this blob.
		outBlob.write( sbField.getBytes( DatabaseTransactionServer.charSet ) ); // Write all the bytes in one go.
		outBlob.close();
		blobObj = null;
	}
	

	/**
	 *
	 * This Function gets a binary data from a passed ResultSet corresponding to
	 * BLOB Oracle Internal datatypes
	 *
	 */
	public void GetBinaryObject ( ResultSet rs, int iCount, StringBuffer sbField )
		throws	SQLException,
				NumberFormatException,
				NullPointerException,
				Exception,
				Error
	{
		if ( rs != null )
		{
			while( rs.next() )
			{
				Object blobObj = (BLOB)( rs.getObject(iCount) );
				// Get the blob filled with the appropriate data with the stored procedure.

				InputStream inBlob = ((BLOB)blobObj).getBinaryStream(); // Get an input stream to read the
																		// data in the blob.
				if ( inBlob != null )
				{
					int readBytes = -1 ;
					byte[] inBuffer = null ;
					ByteArrayOutputStream outBytes = new ByteArrayOutputStream() ;

					while ( true )
					{
						inBuffer = new byte[512] ;
						if ( ( readBytes = inBlob.read(inBuffer) ) != -1)
							outBytes.write( inBuffer , 0 , readBytes ) ;
						else
							break;
					}
					sbField.append( new String( outBytes.toByteArray() , DatabaseTransactionServer.charSet ) ) ;
					inBlob.close();
				}

				inBlob = null;
				blobObj = null;
			}
		}
	}


	/**
	 *
	 * This Function inserts a ASCII data into a Store Procedure OUTPUT parameter corresponding to
	 * CLOB Oracle Internal datatypes
	 *
	*/
	public void SetASCIIObject ( CallableStatement cs, int nIndex, String clobData )
		throws 	SQLException,
				NumberFormatException,
				NullPointerException,
				Exception,
				Error
	{
		// get the OUTPUT clob so that the store procedure output is a CLOB
		Object CLOBObj = (CLOB)( cs.getObject(nIndex) );

		Writer outClob = ((CLOB)CLOBObj).getCharacterOutputStream(); // Get a stream to write this clob.

		outClob.write( clobData );
		outClob.close();
		CLOBObj = null;
		outClob = null;
	}


	/**
	 *
	 * This Function inserts a ASCII data into a ResultSet column corresponding to
	 * CLOB Oracle Internal datatypes
	 *
	 */
	public void SetASCIIObject ( ResultSet rs, int columnIndex, String clobData )
		throws SQLException, NumberFormatException, NullPointerException,
				Exception, Error
	{
		// get the clob of the column
		Object clobObj = (CLOB)( rs.getObject(columnIndex) );

		Writer outClob = ((CLOB)clobObj).getCharacterOutputStream(); // Get a stream to write this clob.

		outClob.write( clobData );
		outClob.close();
		clobObj = null;
		outClob = null;
	}

}
