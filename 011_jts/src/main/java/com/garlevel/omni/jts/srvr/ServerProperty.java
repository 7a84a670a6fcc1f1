/*
 * Holds the server's configuration from Server.xml in one shared instance. setReference has
 * ServerXML load the text and keeps an XMLParser over all of it. It then turns each CabinetInfo
 * element into a DatabaseInfo, stored under the upper-cased cabinet name. Per-cabinet getters look
 * names up in that table regardless of case. Server-wide getters read one tag from the kept parser
 * on every call, and most fall back to a fixed default when the tag is empty or not a number.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.Serializable;
import java.util.Hashtable;

public final class ServerProperty implements Serializable
{
	/**
	 * Created when the class loads; its table and parser stay null until setReference runs on it.
	 */
	private static ServerProperty svrProp = new ServerProperty();
	/**
	 * Maps upper-cased cabinet name to DatabaseInfo; setReference replaces it with a new table on
	 * every call.
	 */
	private Hashtable hsvrtable;
	/**
	 * Transient, so a deserialized copy has no parser: getIniValue then answers "" and encodeData
	 * uses UTF-8, while getters that call toParse directly throw NullPointerException.
	 */
	private transient XMLParser toParse;
	private int adminPort = 0;
	private String charSet = "";

	/**
	 * Returns the single shared instance. setReference must run before the other getters, because
	 * the cabinet table and parser are only set there; until then getIniValue answers "".
	 */
	public static ServerProperty getReference()
	{
		return svrProp;
	}
	/**
	 * Builds one DatabaseInfo from the XML of a single CabinetInfo element; a numeric tag that is
	 * present but not an integer throws NumberFormatException, which ends setReference.
	 */
	private void setCabinfo(String xmlData)
	{
		XMLParser parser = new XMLParser(xmlData);

		String driverName = parser.getValueOf("DriverName");

		String driverURL = parser.getValueOf("DriverURL");

		String cabinetName = parser.getValueOf("CabinetName");

		String userName = parser.getValueOf("UserName");

		String userPass = parser.getValueOf("UserPassword");
		byte[] temp = null;
		// UserPassword is held in encoded form: it is turned back first by decodeImageData, then
		// by JTSSecurity.decode, and the result made into a String.
		temp = EncodeImage.decodeImageData(userPass);
		userPass = new String(JTSSecurity.decode(temp, "UTF-8"));

		String maxConnections = parser.getValueOf("MaxDBConnections");
		int maxConnection;
		// An empty tag gives 1 here, and likewise for the minimum below.
		if (maxConnections.equals(""))
			maxConnection = 1;
		else {
			maxConnection = Integer.parseInt(maxConnections);
		}

		String minConnections = parser.getValueOf("MinDBConnections");
		int minConnection;
		if (minConnections.equals(""))
			minConnection = 1;
		else {
			minConnection = Integer.parseInt(minConnections);
		}

		String qTimeoutStr = parser.getValueOf("QueryTimeout");
		int qTimeout;
		if (qTimeoutStr.equals(""))
			qTimeout = 0;
		else {
			qTimeout = Integer.parseInt(qTimeoutStr);
		}

		String cabinetTypeStr = parser.getValueOf("CabinetType");
		char cabinetType;
		// Only the first character counts, so "Ext" gives 'E'; an empty tag gives 'B'.
		if (cabinetTypeStr.equals(""))
			cabinetType = 'B';
		else {
			cabinetType = cabinetTypeStr.charAt(0);
		}

		String databaseType = parser.getValueOf("DatabaseType");

		String comment = parser.getValueOf("Comment");

		String expAgeStr = parser.getValueOf("ExpirationAge");
		int expAge;
		if (expAgeStr.equals("")) {
			expAge = 7200000;
		} else {
			expAge = Integer.parseInt(expAgeStr);
		}

		DatabaseInfo info =
			new DatabaseInfo(
				driverName,
				driverURL,
				cabinetName,
				userName,
				userPass,
				maxConnection,
				minConnection,
				qTimeout,
				cabinetType,
				databaseType,
				comment,
				expAge);
		// Where the database server stands, for the admin commands that build a driver URL.
		info.IP = parser.getValueOf("IP");
		// Port is trimmed first; blank gives 0 and "1521 " gives 1521.
		info.port = parser.getValueOf("Port").trim().equals("") ? 0 : Integer.parseInt(parser.getValueOf("Port").trim());
		info.Service = parser.getValueOf("Service");
		info.TNSNAME = parser.getValueOf("TNSNAME");
		// Keys are upper-cased, so "Main" and "MAIN" share one entry and the later element
		// replaces the earlier.
		this.hsvrtable.put(cabinetName.toUpperCase(), info);
	}

	/** The folder, under the configuration location, of the server's ini files. */
	public String getIniPath()
	{
		return "ngdbini";
	}

	/**
	 * Script text and names read back from the database as the server's character set carries
	 * them; a character it cannot carry becomes '?'.
	 */
	public static String encodeData(String data)
	{
		// Before setReference there is no parser, so UTF-8 is used; otherwise CharacterSet. With
		// ISO8859_1, "é" comes back unchanged but "€" comes back as "?".
		String charSet = svrProp.toParse == null ? "UTF-8" : svrProp.getCharacterSet();
		try {
			// null passes through, and a character set name the JVM does not know returns the text
			// unchanged.
			return data == null ? null : new String(data.getBytes(charSet), charSet);
		} catch (java.io.UnsupportedEncodingException e) {
			return data;
		}
	}

	public void setReference() throws Exception
	{
		try {
			// Must come first: it fills the shared ServerXML buffer that the parser below reads.
			ServerXML.init();
			this.toParse =
				new XMLParser(ServerXML.getXML().toString());

			this.hsvrtable = new Hashtable();

			// The parser walks the CabinetInfo elements in order, so the first is read with
			// getFirstValueOf before the loop's getNextValueOf calls; with 3 elements the loop
			// runs for i = 1 and 2.
			int numberOfTokens = this.toParse.getNoOfFields("CabinetInfo");
			if (numberOfTokens > 0) {
				setCabinfo(this.toParse.getFirstValueOf("CabinetInfo"));
				for (int i = 1; i < numberOfTokens; i++)
					setCabinfo(this.toParse.getNextValueOf("CabinetInfo"));
			}
		} catch (Exception exp) {
			// Rethrown unchanged; since toParse is set before the table is filled, a failure in
			// setCabinfo leaves the new parser and only the cabinets read so far.
			throw exp;
		}
	}

	/**
	 * Each per-cabinet getter dereferences the lookup result directly, so an unknown name, or any
	 * call before setReference, throws NullPointerException.
	 */
	public String getDatabaseType(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.databaseType;
	}

	public String getDriverName(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.driverName;
	}

	public String getDriverURL(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.driverURL;
	}

	public String getUserId(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.userID;
	}

	public String getUserPwd(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.password;
	}

	public String getCabinetType(String cabName)
	{
		// Returns the one-character type as a String, so 'B' gives "B".
		return String.valueOf(
			((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
				.cabinetType);
	}

	public String getComment(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.comment;
	}

	public int getMinConnections(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.noOfMinConnection;
	}

	public int getMaxConnections(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.noOfMaxConnection;
	}

	public int getExpirationAge(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.expirationAge;
	}

	public int getQueryTimeout(String cabName)
	{
		return ((DatabaseInfo) this.hsvrtable.get(cabName.toUpperCase()))
			.queryTimeOut;
	}

	public int getSrvrPort()
	{
		// Goes through getIniValue, so before setReference or with no ServerPort tag the parse
		// fails, a message is printed and 0 is returned.
		String srvrPort = "";
		srvrPort = getIniValue("ServerPort");
		try {
			return Integer.parseInt(srvrPort.trim());
		} catch (Exception e) {
			System.out.println("Error Port not found");
		}
		return 0;
	}
	public int getAdminPort()
	{
		String adminPort = "";
		// Read outside the try, so calling this before setReference throws instead of returning 0.
		adminPort = toParse.getValueOf("AdminPort");
		try {
			return Integer.parseInt(adminPort.trim());
		} catch (Exception e) {
			System.out.println("Error Admin Port not found");
		}
		return 0;
	}
	public boolean getDebug()
	{
		String strDebug = toParse.getValueOf("Debug");
		if (strDebug != "") {
			strDebug = strDebug.trim();
			// Only "1" after trimming gives true; "true" or "yes" give false.
			if (strDebug.equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}

	public int getSockTimeout()
	{
		String sockTimeout = toParse.getValueOf("SocketTimeOut");
		try {
			return Integer.parseInt(sockTimeout.trim());
		} catch (Exception e) {
			System.out.println("Connection timeout not found.");
		}
		return 0;
	}
	public short getBatchSize()
	{
		String batchSize = toParse.getValueOf("BatchSize");
		try {
			// A missing value, or one outside the short range such as 40000, falls back to 500.
			return Short.parseShort(batchSize.trim());
		} catch (Exception e) {
			System.out.println("Batch size not found.");
		}
		return 500;
	}
	public short getBatchSize(String conName)
	{
		// Same tag and default as the no-argument form; the same value comes back for every
		// conName.
		String batchSize = toParse.getValueOf("BatchSize");
		try {
			return Short.parseShort(batchSize.trim());
		} catch (Exception e) {
			System.out.println("Batch size not found.");
		}
		return 500;
	}
	public Hashtable getCabinetList()
	{
		return this.hsvrtable;
	}
	public long getExpiryTimeout(String conName)
	{
		long expiryTime = 10000;
		try {
			// An empty or non-numeric ExpiryTime keeps the default 10000; the value is parsed as
			// an int and widened.
			expiryTime =
				Integer.parseInt(this.toParse.getValueOf("ExpiryTime").trim());
		} catch (Exception e) {
		}
		return expiryTime;
	}
	public boolean getConnectionLogFlag()
	{
		boolean connectionLogOn = false;
		// The flag is only read when a Debug element is found with both its start and end index
		// above 0; otherwise it stays false.
		int lIndex = this.toParse.getStartIndex("Debug", 0, 0);
		int lEndIndex = this.toParse.getEndIndex("Debug", 0, 0);

		if ((lIndex > 0) && (lEndIndex > 0))
		{
			String ConnectionLogFlag = this.toParse.getValueOf("ConnectionLog");
			// Compared with "True" ignoring case but without trimming, so " True" gives false.
			if (ConnectionLogFlag.equalsIgnoreCase("True")) 
				connectionLogOn = true;
			else 
				connectionLogOn = false;
		} 
		return(connectionLogOn);
	}
	public boolean getTransactionLogFlag()
	{
		boolean transactionLogOn = false;
		int lIndex = this.toParse.getStartIndex("Debug", 0, 0);
		int lEndIndex = this.toParse.getEndIndex("Debug", 0, 0);

		if ((lIndex > 0) && (lEndIndex > 0))
		{
			String TransactionLogFlag = this.toParse.getValueOf("TransactionLog");

			if (TransactionLogFlag.equalsIgnoreCase("True")) 
				transactionLogOn = true; 
			else
				transactionLogOn = false;
		} 
		return(transactionLogOn);
	}
	public boolean getXMLLogFlag()
	{
		boolean xmlLogOn = false;
		int lIndex = this.toParse.getStartIndex("Debug", 0, 0);
		int lEndIndex = this.toParse.getEndIndex("Debug", 0, 0);

		if ((lIndex > 0) && (lEndIndex > 0))
		{
			String XMLLogFlag = this.toParse.getValueOf("XMLLog");

			if (XMLLogFlag.equalsIgnoreCase("True")) 
				xmlLogOn = true; 
			else 
				xmlLogOn = false; 
		} 
		return(xmlLogOn);
	}
	public DatabaseInfo getCabinetProperty(String cabinet)
	{
		// Unlike the getters above, returns null instead of throwing for an unknown cabinet.
		return (DatabaseInfo) hsvrtable.get(cabinet.toUpperCase());
	}
	public int getDBType(String cabinet)
	{
		String dbType = ((DatabaseInfo) hsvrtable.get(cabinet.toUpperCase()))
			.databaseType;
		int dbtypeid = 0;
		// Maps the DatabaseType text, ignoring case, to 1 MSSQL, 2 ORACLE, 3 POSTGRES, 4 DB2 and 0
		// for anything else; "oracle" gives 2, "MySQL" gives 0.
		if (dbType.equalsIgnoreCase("MSSQL")){
			dbtypeid = 1;
		} else if (dbType.equalsIgnoreCase("ORACLE")) {
				dbtypeid = 2;
		} else if (dbType.equalsIgnoreCase("POSTGRES")) {
				dbtypeid = 3;
		} else if (dbType.equalsIgnoreCase("DB2")) {
			dbtypeid = 4;
		}

		return dbtypeid;

	}
	public long getLogSize()
	{
		// Defaults to 1048576 when LogSize is empty or not an int.
		long logSize = 1024 * 1024;
		try {
			logSize =
				Integer.parseInt(this.toParse.getValueOf("LogSize").trim());
		} catch (Exception e) {
		}
		return logSize;
	}

	public long getLogCount()
	{
		long logCount = 2;
		try {
			logCount =
				Integer.parseInt(this.toParse.getValueOf("LogCount").trim());
		} catch (Exception e) {
		}
		return logCount;
	}
	public String getReleaseInfo()
	{
		return this.toParse.getValueOf("Trial").trim();
	}
	public String getCharacterSet()
	{
		String charSet = this.toParse.getValueOf("CharacterSet");
		// An empty CharacterSet gives UTF-8; encodeData takes its character set from here.
		if (charSet.equals(""))
			return "UTF-8";
		return charSet;
	}

	/**
	 * The getters below read one Server.xml tag each; an empty or malformed value gives the
	 * default named in each.
	 */
	public boolean getCabinetSpecificLogging()
	{
		// True only for "True" in any case after trimming; anything else, including empty, gives
		// false.
		return this.toParse.getValueOf("CabinetSpecificLogging").trim().equalsIgnoreCase("True");
	}

	public boolean getUnicodeFlag()
	{
		return this.toParse.getValueOf("Unicode").trim().equalsIgnoreCase("True");
	}

	public boolean getFlushConnectionFlag()
	{
		return this.toParse.getValueOf("FlushConnection").trim().equalsIgnoreCase("True");
	}

	/** ErrorLogSize, default 50. */
	public int getErrorLogSize()
	{
		try {
			return Integer.parseInt(this.toParse.getValueOf("ErrorLogSize").trim());
		} catch (Exception e) {
		}
		return 50;
	}

	/** ThresholdTime in ms, default 0 (every transaction is logged to the threshold log). */
	public long getThresholdTime()
	{
		try {
			// Parsed as a long, so values past the int range are accepted here, unlike the
			// int-parsing getters.
			return Long.parseLong(this.toParse.getValueOf("ThresholdTime").trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/** BinaryClassName: the LargeObjectInterface class the Oracle transactions of every cabinet use for LOBs. */
	public String getBinClassName(String cabName)
	{
		// Reads a single server-wide tag; the same value comes back for every cabName.
		return this.toParse.getValueOf("BinaryClassName").trim();
	}

	public String getIniValue(String tagName)
	{
		// Answers "" instead of throwing when setReference has not run.
		return this.toParse == null ? "" : this.toParse.getValueOf(tagName).trim();
	}

	public int getNoOfCabinet()
	{
		// Gives 0 before setReference has built the table.
		return this.hsvrtable == null ? 0 : this.hsvrtable.size();
	}
}
