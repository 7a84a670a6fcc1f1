/*
 * Converts strings to and from base64 text using JavaMail's MimeUtility streams, turning strings
 * into bytes with the platform's default charset. Both methods return an empty string instead of
 * throwing when anything fails, including a null argument.
 */
package com.garlevel.omni.jts.txn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class EncodeDecode
{
	static int size;
	static byte data[];
	static String returnData;
	
	public static String encode(String str)
	{
		try
		{
			ByteArrayOutputStream bos  = new ByteArrayOutputStream();
			
			// Bytes written to encodeStream come out base64-encoded into bos, and the stream is
			// closed before bos is read so the encoder writes out its last group and padding.
			OutputStream encodeStream = MimeUtility.encode(bos,"base64");
			

			int size = str.length();
			byte data[] = new byte[size];
			
			data = str.getBytes();
			
			encodeStream.write(data,0,data.length);
			encodeStream.flush();
			encodeStream.close();
			String returnData = bos.toString();
			bos.close();
			
			return returnData;
		}
		catch(MessagingException mex)
		{
			
			return "";
		}
		catch(Exception e)
		{
			
			return "";
		}

		
	}
	
	public static String decode(String str)
	{
		
		try
		{
			int size = str.length();

			byte data[] = new byte[size];
			data = str.getBytes();
			
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(data,0,size));

			// The decoder reads base64 text from bis and yields the raw bytes.
			InputStream is = MimeUtility.decode(bis,"base64");
			int j=0;
			int result;
			StringBuffer decodedText = new StringBuffer();
			// decoded bytes are written back into the input buffer
			while ((result = is.read(data, j, size)) != -1)
			{
				// j is where the next read lands and size is the room left, so for a 4-byte input
				// that decodes to 3 bytes, the first read returns 3, j becomes 3 and size 1, and
				// the next read returns -1.
				decodedText.append(new String(data,j,result));
				j 			+=  	result;
				size 		-=  	result;
			}
			
			is.close();
			is = null;
			bis.close();			
			bis = null;
			
			return decodedText.toString();
		}
		catch(Exception e)
		{
			
			// A null input fails at str.length() and also ends here.
			return "";
		}
	}
}
