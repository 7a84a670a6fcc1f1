/*
 * Holds the connection settings for the document-management app server (type, address, port,
 * cabinet, credentials, sleep time, encoding), plus a user DB id and data-class details that only
 * setters fill in. The constructor takes the eight connection values; userDBId, dataClassName,
 * dataClassId and SAPDocIdfield keep their null or 0 defaults until set. toString renders the
 * connection values as an ODServerInformation XML fragment. ODWrapper reads the server type from
 * the instance reached through Init before each call.
 */
package com.garlevel.omni.sapconnector.config;

public class NGDMSInfo
{
	private String appServerType;
	private String appServerIP;
	private String appServerPort;
	private String cabinetName;
	private String userName;
	private String password;
	private int sleepTime;
	private String encoding;
	private String userDBId;
	private String dataClassName;
	private int dataClassId;
	private String SAPDocIdfield;
	
	{
		appServerType = null;
		appServerIP = null;
		appServerPort = null;
		cabinetName = null;
		userName = null;
		password = null;
		sleepTime = 0;
		encoding = null;		
		userDBId = null;
		dataClassName = null;
		dataClassId = 0;
		SAPDocIdfield = null;
	}
		
	public void setSAPDocIdfield(String sAPDocIdfield)
	{
		SAPDocIdfield = sAPDocIdfield;
	}

	public String getSAPDocIdfield()
	{
		return SAPDocIdfield;
	}

	public void setDataClassId(int dataClassId)
	{
		this.dataClassId = dataClassId;
	}

	public void setDataClassName(String dataClassName)
	{
		this.dataClassName = dataClassName;
	}

	public int getDataClassId()
	{
		return dataClassId;
	}

	public String getDataClassName()
	{
		return dataClassName;
	}

	public void setUserDBId(String userDBId)
	{
		this.userDBId = userDBId;
	}
	
	public String getUserDBId()
	{
		return userDBId;
	}

	/**
	 * Leaves userDBId and the data-class fields unset, so a caller that needs them must call their
	 * setters after construction.
	 */
	public NGDMSInfo(String appServerType, String appServerIP, String appServerPort,String cabinetName, 
						String userName, String password, int sleepTime, String encoding)
	{
		this.appServerType = appServerType; 
		this.appServerIP = appServerIP;
		this.appServerPort = appServerPort;
		this.cabinetName = cabinetName;
		this.userName = userName;
		this.password = password;
		this.sleepTime =sleepTime; 
		this.encoding = encoding;
	}
	
	public String getAppServerType()
	{
		return appServerType;
	}
	
	public void setAppServerType(String appServerType) {
		this.appServerType = appServerType;
	}
	
	public String getAppServerIP() {
		return appServerIP;
	}
	public void setAppServerIP(String appServerIP)
	{
		this.appServerIP = appServerIP;
	}
	
	public String getAppServerPort() {
		return appServerPort;
	}
	public void setAppServerPort(String appServerPort) 
	{
		this.appServerPort = appServerPort;
	}
	
	public String getCabinetName() {
		return cabinetName;
	}
	
	public void setCabinetName(String cabinetName) 
	{
		this.cabinetName = cabinetName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getPassword() 
	{
		return password;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public int getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(int sleepTime)
	{
		this.sleepTime = sleepTime;
	}
	
	public String getEncoding() 
	{
		return encoding;
	}
	public void setEncoding(String encoding) 
	{
		this.encoding = encoding;
	}
	
	/**
	 * StringBuffer appends a null field as the text "null", so an unset value shows up literally
	 * inside its tag rather than as an empty element. Only the password goes through
	 * CreateXML.encode; the other values are written as stored. userDBId, dataClassName,
	 * dataClassId and SAPDocIdfield are not written.
	 */
	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<ODServerInformation>\n");
		strBuff.append("<CABINETNAME>"); strBuff.append(cabinetName); strBuff.append("</CABINETNAME>\n");
		strBuff.append("<USERNAME>"); strBuff.append(userName); strBuff.append("</USERNAME>\n");
		strBuff.append("<PASSWORD>"); strBuff.append(CreateXML.encode(password)); strBuff.append("</PASSWORD>\n");
		strBuff.append("<AppServerType>"); strBuff.append(appServerType); strBuff.append("</AppServerType>\n");
		strBuff.append("<IPADDRESS>"); strBuff.append(appServerIP); strBuff.append("</IPADDRESS>\n");
		strBuff.append("<PORTNO>"); strBuff.append(appServerPort); strBuff.append("</PORTNO>\n");
		strBuff.append("<ENCODING>"); strBuff.append(encoding); strBuff.append("</ENCODING>\n");
		// sleepTime is written as its decimal value, for example 30 gives
		// <SLEEPTIME>30</SLEEPTIME>.
		strBuff.append("<SLEEPTIME>"); strBuff.append(sleepTime); strBuff.append("</SLEEPTIME>\n");
		strBuff.append("</ODServerInformation>\n");
		return strBuff.toString();
	}	
}
