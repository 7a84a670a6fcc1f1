/*
 * Reads length-prefixed strings from a byte stream: each record is a 4-byte big-endian int count
 * followed by that many bytes, decoded with the given charset, or ISO8859_1 by default.
 */
package com.garlevel.omni.wf.util.iostream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class NGInputStream 
{
    private DataInputStream   din;
    private String            charSet = "ISO8859_1";

    public NGInputStream(InputStream in, String charSet) 
    {
        this.din = new DataInputStream(in);
        this.charSet = charSet;
    }

    public NGInputStream(InputStream in) 
    {
        this.din = new DataInputStream(in);
    }

    public String readObject() throws IOException 
    {
        int dataRead = din.readInt();        
        if (dataRead < 0) 
        {
            throw new IOException("Invalid data length: " + dataRead);
        }
        // Capping the buffer at 8192 avoids allocating the whole declared length up front; a
        // length of 20000 is read in chunks of at most 8192.
        int chunkSize = Math.min(dataRead, 8192);
        ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
        byte input_buffer[] = new byte[chunkSize];

        if (dataRead > 0) 
        {
            int bytes_received = -1;
            do 
            {
                // Never asks for more than the bytes still owed, so the next record's length
                // prefix is left unread.
                bytes_received = din.read(input_buffer, 0, Math.min(dataRead, input_buffer.length));
                if (bytes_received == -1) 
                {
                    // The stream ended before the declared count arrived.
                    throw new EOFException();
                }
                received.write(input_buffer, 0, bytes_received);
                dataRead = dataRead - bytes_received;
            } 
            while (dataRead > 0);      
        }
        // A zero length yields an empty string.
        return new String(received.toByteArray(), charSet);
    }

    public void close() throws IOException 
    {
        din.close();
    }

    /**
     * Closes the stream at garbage collection if close was never called, ignoring any error.
     */
    protected void finalize() throws Throwable 
    {
        if (din != null) 
        {
            try 
            {
                din.close();
            } 
            catch (Exception ex) 
            {
            }
        }
    }

}
