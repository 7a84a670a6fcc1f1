package com.garlevel.omni.jts.io;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This Class implements the TCP/IP Socket Input Stream by instantiating the java.io.DataInputStream class
 * This class follows one protocol while reading objects<br>
 * <ul>
 *	 <li> It string length is read first so as to get the length of the string. 
 *	 <li> Now this length bytes is read from TCP/IP Socket.
 *	</ul>
 */
public class JTSInputStream
{
	private DataInputStream din;

	/**
	 * This method is the main constructor of JTSInputStream class
	 */
	public JTSInputStream(InputStream objInputstream)
	{
		din = new DataInputStream(objInputstream);
	}

	/**
	 * This method reads string object from the socket using JTS protcol 
	 * <ul>
	 * <li> It reads the length of string as integer value and 
	 * <li> Finally it try to read the actual bytes specified by length value.
	 * </ul> 
	 */ 
	public String readObject() throws IOException
	{	
		int nLength = din.readInt();
		int nResult;
		byte arrByte[] = new byte[nLength];

		if (nLength > 0)
		{
			nResult = -1;
			int nStart = 0;
			do
			{
				nResult = din.read(arrByte, nStart, nLength);
				if(nResult == -1)
				{
					throw new EOFException();
				}
				nStart += nResult;
				nLength = nLength - nResult;
			}
			while(nLength > 0);
		}
		return (new String(arrByte,DatabaseTransactionServer.charSet));
	}
	public void close() throws IOException
	{
		din.close();
	}
	protected void finalize() throws Throwable
	{
		if(din != null)
		{
			try{ din.close(); }catch(Exception ignored){}
			din = null;
		}
	}
	
	/**
	 * This method reads ineger value from the socket
	 */
	public int readInt() throws IOException { return din.readInt(); }
	
	/**
	 * This method reads specified number of bytes from the socket
	 */
	public void read(byte buffer[], int offset, int length) throws IOException{ din.readFully(buffer, offset, length); }
}
