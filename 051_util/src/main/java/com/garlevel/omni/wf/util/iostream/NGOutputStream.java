/*
 * Writes each string as an int byte count then its bytes in the set charset, the layout
 * NGInputStream.readObject reads back, flushing after every message.
 */
package com.garlevel.omni.wf.util.iostream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NGOutputStream {

	private DataOutputStream dout;
	private String charSet = "UTF-8";

	public NGOutputStream(OutputStream out, String charSet) {
		this.dout = new DataOutputStream(out);
		this.charSet = charSet;
	}

	public NGOutputStream(OutputStream out) {
		this.dout = new DataOutputStream(out);
	}

	public void writeObject(String strResponse) throws IOException {

		byte[] output_buffer = null;
		output_buffer = strResponse.getBytes(charSet);
		// The count is of bytes, not characters: "é" in UTF-8 gives 2.
		int buffer_length = output_buffer.length;

		// length-prefixed message: int byte count followed by the payload
		dout.writeInt(buffer_length);
		dout.write(output_buffer, 0, buffer_length);
		dout.flush();
	}

	public void close() throws IOException {
		// Close errors are swallowed.
		try {
			dout.flush();
			dout.close();
		} catch (IOException ioExp) {

		}
	}

}
