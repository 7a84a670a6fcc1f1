package com.garlevel.omni.jts.io;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This Class implements the TCP/IP Socket Output Stream by instantiating the java.io.DataOutputStream class
 * This class follows one protocol while writing objects<br>
 * <ul>
 *	 <li> It string length is writen first so as to pass the length of the string. 
 *	 <li> Now this length bytes is written to TCP/IP Socket.
 *	</ul>
 */
public class JTSOutputStream
{
	private DataOutputStream dout;
	private boolean autoFlush;
	
	/**
	 * This method is the main constructor of JTSOutputStream class
	 */
	public JTSOutputStream(OutputStream objOutputStream)
	{
		dout = new DataOutputStream(objOutputStream);
		autoFlush = true;
	}

	/**
	 * This method is the constructor overloaded to enable Flush Facility for DataOutputStream
	 */
	public JTSOutputStream(OutputStream objOutputStream, boolean autoFlush)
	{
		this(objOutputStream);
		this.autoFlush = autoFlush;
	}
	
	/**
	 * This method writes string object to the socket using JTS protcol 
	 * <ul>
	 * <li> It writes the length of the string as integer value. 
	 * <li> Then it try to write the actual bytes specified by length value.
	 * </ul>
	 * @param 	strBuff
	 * @exception 	IOException
	 */
	public void writeObject(String strBuff) throws IOException
	{
		byte[] arrOut = null;
		arrOut = strBuff.getBytes(DatabaseTransactionServer.charSet);
		int nLength = arrOut.length;
		dout.writeInt(nLength);
		dout.write(arrOut, 0, nLength);
		if(autoFlush){flush();}
	}
	
	/**
	 * This method flushes the socket output stream
	 */ 
	public void flush() throws IOException
	{
		dout.flush();
	}
	public void close() throws IOException
	{
		try
		{
			flush();
		}
		catch(IOException ignored){}
		dout.close();
	}
	protected void finalize() throws Throwable
	{
		if(dout != null)
		{
			try{ dout.close(); }catch(Exception ignored){}
			dout = null;
		}
	}
	
	/**
	 * This method writes in integer to socket outputstream
	 */
	public void writeInt(int value) throws IOException	{ dout.writeInt(value); }
	
	/**
	 * This method writes the speicfied number of bytes to the socket ouputstream
	 */
	public void write(byte buffer[], int offset, int length) throws IOException{dout.write(buffer, offset, length); }
}
