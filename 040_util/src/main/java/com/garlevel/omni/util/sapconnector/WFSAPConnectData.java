/*
 * Holds the logon details of one SAP system, along with a flag choosing a dedicated SAP GUI client
 * or a pooled one. The six logon fields have getters and setters. The flag has only a getter.
 */
package com.garlevel.omni.util.sapconnector;

/**
 * Logon details of one SAP system. A positive sapGUIFlag asks for a dedicated SAP GUI client
 * instead of a pooled one.
 */
public class WFSAPConnectData {
	/**
	 * The six logon fields stay null until a constructor fills them. The setters can replace them
	 * at any time afterwards.
	 */
	private String sapClient = null;
	private String userName = null;
	private String passWord = null;
	private String language = null;
	private String hostName = null;
	private String systemNo = null;
	/**
	 * Stays 0 when the six-argument constructor is used. Only the seven-argument constructor sets
	 * it, and no setter exists, so it is fixed once the object is built.
	 */
	private int sapGUIFlag = 0;

	public WFSAPConnectData(String sapClient, String userName,
			String passWord, String language, String hostName, String systemNo) {
		this.sapClient = sapClient;
		this.userName = userName;
		this.passWord = passWord;
		this.language = language;
		this.hostName = hostName;
		this.systemNo = systemNo;
	}

	public WFSAPConnectData(String sapClient, String userName,
			String passWord, String language, String hostName, String systemNo, int sapGUIFlag) {
		// Delegates so both constructors fill the logon fields the same way, then sets the flag
		// afterwards.
		this(sapClient, userName, passWord, language, hostName, systemNo);
		this.sapGUIFlag = sapGUIFlag;
	}

	public String getSapClient() {
		return sapClient;
	}

	public void setSapClient(String sapClient) {
		this.sapClient = sapClient;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getSystemNo() {
		return systemNo;
	}

	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public int getSapGUIFlag() {
		return sapGUIFlag;
	}
}
