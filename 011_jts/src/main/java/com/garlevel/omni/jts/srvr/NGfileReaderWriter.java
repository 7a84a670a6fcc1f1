/*
 * Opens character files for reading or writing in the charset of DatabaseTransactionServer,
 * keeping the latest streams in fields that each call overwrites.
 */
package com.garlevel.omni.jts.srvr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class NGfileReaderWriter {

	FileInputStream fis;

	BufferedReader in;

	Writer out;

	Writer NGwriter(String filename) throws IOException 
	{
		// Truncates any existing file; closing the returned writer is the caller's job.
		FileOutputStream fos = new FileOutputStream(filename);
		OutputStreamWriter osw = new OutputStreamWriter(fos,DatabaseTransactionServer.charSet);
		out = new BufferedWriter(osw);
		return out;
	}
	
	/**
	 * On IOException this returns null.
	 */
	BufferedReader NGreader(String filename) {
		try 
		{
			// A missing file raises FileNotFoundException, which is an IOException, so it also
			// ends in null.
			fis = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fis,DatabaseTransactionServer.charSet);
			in = new BufferedReader(isr);
		} catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
			fis = null;
			in = null;
		}
		return in;
	}

}
