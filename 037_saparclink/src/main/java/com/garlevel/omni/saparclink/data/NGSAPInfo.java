package com.garlevel.omni.saparclink.data;

/**
 * SAP Content repository information.
 * Included Host, Client
 * Sys No., User Name and password
 * Language and Jco version
 */
public class NGSAPInfo {

	/**
	 * System number and client are strings, so leading zeros are kept.
	 */
	private String sapHostName = null;
	private String sapSysNo = null;
	private String sapClient = null;
	private String userName = null;
	private String password = null;
	private String language = null;
	private String jcoVersion = null;
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	private int poolSize = 0;

	public NGSAPInfo() {
		
	}
	
	/**
	 * SAP Parameters
	 * @param sapHostName
	 * 					- IP of SAP Application Server
	 * @param sapSysNo
	 * 					- Systems Number of SAP
	 * @param sapClient
	 * 					- SAP Client Id
	 * @param userName
	 * 					- SAP Integration User Name
	 * @param password
	 * 					- SAP Integration User Password
	 * @param language
	 * 					- Language
	 * @param jcoVersion
	 * 					- JCO Version
	 * @param poolSize
	 * 					- Number of JCO pool
	 */
	public NGSAPInfo(String sapHostName, String sapSysNo, String sapClient, String userName, String password, String language, String jcoVersion, int poolSize) {
		this.sapHostName = sapHostName;
		this.sapSysNo = sapSysNo;
		this.sapClient = sapClient;
		this.userName = userName;
		this.password = password;
		this.language = language;
		this.jcoVersion = jcoVersion;
		this.poolSize = poolSize;
	}
	
	public String getSapHostName() {
		return sapHostName;
	}

	public void setSapHostName(String sapHostName) {
		this.sapHostName = sapHostName;
	}

	public String getSapSysNo() {
		return sapSysNo;
	}

	public void setSapSysNo(String sapSysNo) {
		this.sapSysNo = sapSysNo;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getJcoVersion() {
		return jcoVersion;
	}

	public void setJcoVersion(String jcoVersion) {
		this.jcoVersion = jcoVersion;
	}

	public int getPoolSize() {
		return poolSize;
	}
	
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
	
	/**
	 *  Complete SAP XML Input
	 */
	public String toString() {

		// SAPPASSWORD is always written empty, so the password is never included. Null fields
		// print as "null" and values are not escaped. Client is written before system number, the
		// reverse of the constructor's order.
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<SAPSystem>\n");
		strBuff.append("<SAPHOST>");
		strBuff.append(this.sapHostName);
		strBuff.append("</SAPHOST>\n");
		strBuff.append("<SAPCLIENT>");
		strBuff.append(this.sapClient);
		strBuff.append("</SAPCLIENT>\n");
		strBuff.append("<SAPSystemNo>");
		strBuff.append(this.sapSysNo);
		strBuff.append("</SAPSystemNo>\n");
		strBuff.append("<USER>");
		strBuff.append(this.userName);
		strBuff.append("</USER>\n");
		strBuff.append("<SAPPASSWORD>");
		strBuff.append("</SAPPASSWORD>\n");
		strBuff.append("<LANGUAGE>");
		strBuff.append(this.language);
		strBuff.append("</LANGUAGE>\n");
		strBuff.append("<JCO_Version>");
		strBuff.append(this.jcoVersion);
		strBuff.append("</JCO_Version>\n");
		strBuff.append("<PoolSize>");
		strBuff.append(this.poolSize);
		strBuff.append("</PoolSize>\n");

		strBuff.append("</SAPSystem>\n");
		return strBuff.toString();
	}

}
