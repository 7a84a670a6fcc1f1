/*
 * Reads one message per readObject call from the wrapped stream: a big-endian int byte count, then
 * that many bytes decoded with the set charset, UTF-8 unless one is passed in. A stream that ends
 * early or a null stream gives back a marker string instead of an exception.
 */
package com.garlevel.omni.wf.util.iostream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class NGInputStream {

	private DataInputStream din;
	private String charSet = "UTF-8";

	public NGInputStream(InputStream in, String charSet) {
		this.din = new DataInputStream(in);
		this.charSet = charSet;
	}

	public NGInputStream(InputStream in) {
		this.din = new DataInputStream(in);
	}

	public String readObject() throws IOException {

		if (din != null) {
			try {
				int dataRead = 0;

				// length-prefixed message: int byte count followed by the payload
				dataRead = din.readInt();
				if (dataRead < 0) {
					throw new IOException("Invalid message length: " + dataRead);
				}
				// Each read asks for at most the bytes still owed, so it never takes bytes of the
				// next message; for 20000 bytes, passes take up to 8192 each until the count
				// reaches zero.
				byte[] chunk = new byte[8192];
				// The starting size is capped at one chunk, so a large declared length does not
				// reserve memory before data arrives.
				ByteArrayOutputStream input_buffer = new ByteArrayOutputStream(
						Math.min(dataRead, chunk.length));
				if (dataRead > 0) {
					int bytes_received = -1;
					do {
						bytes_received = din.read(chunk, 0,
								Math.min(chunk.length, dataRead));
						if (bytes_received == -1) {
							throw new EOFException();
						}
						input_buffer.write(chunk, 0, bytes_received);
						dataRead -= bytes_received;
					} while (dataRead > 0);
				}
				// A zero length skips the loop and yields an empty string.
				return new String(input_buffer.toByteArray(), charSet);
			} catch (EOFException EOFExcp) {
				// Thrown when the stream ends before a full length prefix or a full message; the
				// caller gets a marker string instead.
				System.out
						.println("EOFException : an end of file or end of stream has been reached unexpectedly during input");
				EOFExcp.printStackTrace();
				return new String(" EOFException ");
			}
		} else {
			System.out
					.println("[NGInputStream] readObject() din is null!!!!!!!");
			return new String(" Error Error Error ");
		}

	}

	public void close() throws IOException {
		din.close();
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the stream if still set and ignores any error.
		if (din != null) {
			try {
				din.close();
			} catch (Exception e) {

			}
		}
	}

}
