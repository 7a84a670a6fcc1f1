/*
 * Holds connection and login settings for a document management server: server type, address and
 * ports, a cabinet, two user and password pairs, a sleep time, an encoding, site and volume
 * values, and a SAP document id field name. Values come from the ten-argument constructor or from
 * setters after the no-argument one. toString renders only part of them as an ODServerInformation
 * XML fragment.
 */
package com.garlevel.omni.saparclink.data;

/**
 * DMS Content repository information.
 * Included Application Server Type, IP, and port
 * Cabinet name
 * User Name and password
 * Server user name and password
 */
public class NGDMSInfo {
	private String appServerType = null;
	private String appServerIP = null;
	private String appServerPort = null;
	private String httpPort = null;
	private String cabinetName = null;
	private String userName = null;
	private String password = null;
	private String serverUserName = null;
	private String serverPassword = null;
	/**
	 * Stays 0 unless the constructor or setSleepTime supplies a value, and toString prints it as a
	 * plain decimal.
	 */
	private int sleepTime = 0;
	private String encoding = null;
	private String siteId = null;
	private String siteName = null;
	private String volumeId = null;
	private String volumeName = null;
	private String SAPDocIdfield = null;
	
	/**
	 * Leaves every field at its default, null for strings and 0 for sleepTime, so each value must
	 * be set through its setter before use.
	 */
	public NGDMSInfo() {

	}
	/**
	 * This constructor initializes NGDMSInfo object.
	 * 
	 * @param appServerType
	 *            Application Server Type
	 * @param appServerIP
	 *            Application Server IP
	 * @param appServerPort
	 *            Application Server Port
	 * @param cabinetName
	 *            Cabinet Name
	 * @param userName
	 *            User Name
	 * @param password
	 *            Password
	 * @param sleepTime
	 *            Sleep Time
	 * @param encoding
	 *            Encoding Type
	 */
	
	public NGDMSInfo(String appServerType, String appServerIP,
			String appServerPort, String cabinetName, String userName,
			String password, String serverUserName, String serverPassword,
			int sleepTime, String encoding) {
		// This constructor sets only the ten listed values; httpPort, siteId, siteName, volumeId,
		// volumeName and SAPDocIdfield stay null until their setters are called.
		this.appServerType = appServerType;
		this.appServerIP = appServerIP;
		this.appServerPort = appServerPort;
		this.cabinetName = cabinetName;
		this.serverUserName = serverUserName;
		this.serverPassword = serverPassword;
		this.userName = userName;
		this.password = password;
		this.sleepTime = sleepTime;
		this.encoding = encoding;
	}
	
	public void setSAPDocIdfield(String SAPDocIdfield){
		this.SAPDocIdfield = SAPDocIdfield;
	}
	
	public String getSAPDocIdfield(){
		return SAPDocIdfield;
	}
	
	public String getAppServerType() {
		return appServerType;
	}
	public void setAppServerType(String appServerType) {
		this.appServerType = appServerType;
	}
	public String getAppServerIP() {
		return appServerIP;
	}
	public void setAppServerIP(String appServerIP) {
		this.appServerIP = appServerIP;
	}
	public String getAppServerPort() {
		return appServerPort;
	}
	public void setAppServerPort(String appServerPort) {
		this.appServerPort = appServerPort;
	}
	public String getCabinetName() {
		return cabinetName;
	}
	public void setCabinetName(String cabinetName) {
		this.cabinetName = cabinetName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHttpPort() {
		return httpPort;
	}
	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getServerUserName() {
		return serverUserName;
	}
	public void setServerUserName(String serverUserName) {
		this.serverUserName = serverUserName;
	}
	public String getServerPassword() {
		return serverPassword;
	}
	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}
	public int getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getVolumeId() {
		return volumeId;
	}
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}
	public String getVolumeName() {
		return volumeName;
	}
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	/**
	 * Complete object to string
	 */
	public String toString() {

		// 200 is only the starting capacity; the buffer grows for longer values. Each element sits
		// on its own line in a fixed order, and a null string field prints as the text "null".
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<ODServerInformation>\n");
		strBuff.append("<CABINETNAME>");
		strBuff.append(this.cabinetName);
		strBuff.append("</CABINETNAME>\n");
		strBuff.append("<USERNAME>");
		strBuff.append(this.userName);
		strBuff.append("</USERNAME>\n");
		// The PASSWORD element is always written empty, so neither password nor serverPassword
		// appears in the result.
		strBuff.append("<PASSWORD>");
		strBuff.append("</PASSWORD>\n");
		strBuff.append("<AppServerType>");
		strBuff.append(this.appServerType);
		strBuff.append("</AppServerType>\n");
		strBuff.append("<IPADDRESS>");
		strBuff.append(this.appServerIP);
		strBuff.append("</IPADDRESS>\n");
		strBuff.append("<PORTNO>");
		strBuff.append(this.appServerPort);
		strBuff.append("</PORTNO>\n");
		strBuff.append("<ENCODING>");
		strBuff.append(this.encoding);
		strBuff.append("</ENCODING>\n");
		// httpPort, the site and volume values and SAPDocIdfield are never written, so this text
		// cannot restore a full NGDMSInfo.
		strBuff.append("<SLEEPTIME>");
		strBuff.append(this.sleepTime);
		strBuff.append("</SLEEPTIME>\n");
		strBuff.append("</ODServerInformation>\n");
		return strBuff.toString();
	}

}
