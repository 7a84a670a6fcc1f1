/*
 * Loads Server.xml from the working directory into a shared buffer that ServerProperty parses.
 * init reads the whole file as UTF-8. When the file does not exist, init builds a default
 * configuration and hands it to setServerXML, which both replaces the buffer and writes the file.
 * getXML and setServerXML are synchronized on the class, init is not.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ServerXML
{
	private static StringBuilder svrXml;
	public static String XMLFileName = "Server.xml";
	private static ServerXML XMLObject = new ServerXML();

	private ServerXML()
	{
	}

	public static void init() throws Exception 
	{
		// Reset first, so an IOException other than a missing file leaves an empty buffer behind.
		svrXml = new StringBuilder();
		FileInputStream fis = null;

		try {
			long fileSize = new File(XMLFileName).length();
			fis = new FileInputStream(XMLFileName);
			// Sized from File.length; the loop stops when the array is full or read returns no
			// more, and only the first off bytes are decoded.
			byte b[] = new byte[(int) fileSize];
			int off = 0, n;
			while (off < b.length && (n = fis.read(b, off, b.length - off)) > 0)
				off += n;

			fis.close();
			fis = null;

			svrXml = new StringBuilder(new String(b, 0, off, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			// No configuration file yet: write a default one
			StringBuffer strBuf = new StringBuffer();

			strBuf.append("<ServerInfo>\n");
			strBuf.append("<ServerPort>9001</ServerPort>");
			strBuf.append("<AdminPort>11001</AdminPort>");
			strBuf.append("<SocketTimeout>60</SocketTimeout>");
			strBuf.append("<BatchSize>500</BatchSize>");
			strBuf.append("<Debug>");
			strBuf.append("<ConnectionLog>False</ConnectionLog>");
			strBuf.append("<TransactionLog>True</TransactionLog>");
			strBuf.append("<XMLLog>False</XMLLog>");
			strBuf.append("<ErrorLogSize>50</ErrorLogSize>");
			strBuf.append("</Debug>");

			strBuf.append("<CharacterSet>ISO8859_1</CharacterSet>");

			strBuf.append("\n</ServerInfo>");
			strBuf.append("\n<CabinetList>");
			strBuf.append("\n<ExpiryTime></ExpiryTime>\n");
			strBuf.append("</CabinetList>");

			byte[] temp = null;

			strBuf.append("<ofnIesaeleR>");
			temp = JTSSecurity.encode("JTSBuild11".getBytes("UTF-8"));
			strBuf.append(EncodeImage.encodeImageData(temp));
			strBuf.append("</ofnIesaeleR>");
			// Writes the default text to Server.xml and makes it the buffer in one step.
			ServerXML.setServerXML(strBuf.toString());
		}
	}

	public static synchronized StringBuilder getXML()
	{
		return svrXml;
	}

	public static synchronized void setServerXML(String sXML)
		throws IOException, FileNotFoundException
	{
		// The buffer is replaced before writing, so a failed write still leaves the new text in
		// memory.
		svrXml = new StringBuilder(sXML);
		FileOutputStream fos = new FileOutputStream(XMLFileName);
		try {
			fos.write(sXML.getBytes("UTF-8"));
			fos.flush();
		} finally {
			fos.close();
		}
		fos = null;
	}
}
