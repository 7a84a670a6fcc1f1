/*
 * Keeps the server configuration XML in memory and mirrors it to a Server.xml file. Loading the
 * class runs the private constructor through the static instance, which sets the file path under
 * the configured Omni location's ngdbini folder, or under the working directory. init reads that
 * file, or, when it is missing, builds a default document and saves it through setServerXML, which
 * replaces the in-memory copy and rewrites the file.
 */
package com.garlevel.omni.jts.srvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Stores Server XML
 */
public final class ServerXML {

	private static StringBuffer svrXml = new StringBuffer();
	/**
	 * Created during static initialization only so that its constructor sets XMLFileName; because
	 * XMLFileName has no initializer, the value set there is kept.
	 */
	private static ServerXML XMLObject = new ServerXML();
	public static String XMLFileName ;

	private ServerXML() {
		OmniConfigLocator omnilocator = OmniConfigLocator.getInstance();
		if(omnilocator.getStatus()) {
			XMLFileName = omnilocator.getLocation("Omni_Config_Location") + File.separator +"ngdbini" +File.separator+ "Server.xml";
		} else {
			XMLFileName = System.getProperty("user.dir") + File.separator +"ngdbini" +File.separator+ "Server.xml";
		}
	}

	public static void init() throws UnsupportedEncodingException, IOException {
		try {
			// File.length sizes the buffer; the loop reads until the buffer is full or the stream
			// ends, and only the bytes actually read are decoded as UTF-8.
			int size = (int) (new File(XMLFileName)).length();
			FileInputStream fis = new FileInputStream(XMLFileName);
			byte buf[] = new byte[size];
			int off = 0, n;
			while (off < buf.length && (n = fis.read(buf, off, buf.length - off)) > 0)
				off += n;
			fis.close();
			fis = null;
			svrXml = new StringBuffer(new String(buf, 0, off, "UTF-8"));
		} catch(FileNotFoundException fne) {
			DatabaseTransactionServer.errorlog.debug("",fne);
			StringBuffer buff = new StringBuffer();
			StringBuffer sb1=new StringBuffer() ;
			buff.append("<?xml version=\"1.0\"?><ServerInfo>\n");
			buff.append("<jndiServerName>127.0.0.1</jndiServerName>");
			buff.append("<jndiServerPort>1099</jndiServerPort>");
			buff.append("<DataSourceUrl></DataSourceUrl>");
			buff.append("<IniPath>ngdbini</IniPath>");
			buff.append("<ServerPort>3333</ServerPort>");
			buff.append("<AdminPort>9999</AdminPort>");
			buff.append("<SocketTimeout>30</SocketTimeout>");
			buff.append("<ThresholdTime>5000</ThresholdTime>");
			buff.append("<Batchsize>100</Batchsize>");
			buff.append("<Debug>");
			buff.append("<ConnectionLog>False</ConnectionLog>");
			buff.append("<TransactionLog>True</TransactionLog>");
			buff.append("<ThresholdLog>True</ThresholdLog>");
			buff.append("<XMLLog>False</XMLLog>");
			buff.append("<ErrorLogSize>10</ErrorLogSize>");
			buff.append("</Debug>");
			buff.append("<CharacterSet>UTF-8</CharacterSet>");
			buff.append("<UnicodeSupport>False</UnicodeSupport>");
			buff.append("<BinaryClassName>com.garlevel.omni.jts.txn.OracleJBossLargeObject</BinaryClassName>");
			buff.append("\n</ServerInfo>");
			buff.append("\n<CabinetList>");
			buff.append("\n<ExpiryTime></ExpiryTime>\n");
			buff.append("</CabinetList>");
			setServerXML(buff.toString());
		}
	}

	/**
	 * Returns the shared buffer itself, so a caller's edits change the held XML.
	 */
	public synchronized static StringBuffer getXML() {
		return svrXml;
	}

	public synchronized static void setServerXML(String newSvrXml) throws IOException, FileNotFoundException {
		// Memory is updated before the file is opened, so a failed write still leaves the new text
		// held in memory.
		svrXml = new StringBuffer(newSvrXml);
		FileOutputStream fos = new FileOutputStream(XMLFileName);
		try {
			fos.write(newSvrXml.getBytes("UTF-8"));
			fos.flush();
		} finally {
			fos.close();
		}
		fos = null;
	}
}
