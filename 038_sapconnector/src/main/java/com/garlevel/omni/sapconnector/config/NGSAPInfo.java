/*
 * Holds the SAP connection settings: host, system number, client, logon user, password, language,
 * JCo version and pool size. The constructor takes all eight values, and each one can be replaced
 * later by its setter. toString renders them as a SAPSystem XML fragment. The password passes
 * through CreateXML.encode, and every other value is appended as stored.
 */
package com.garlevel.omni.sapconnector.config;

public class NGSAPInfo
{
	private String sapHostName;
	private String sapSysNo;
	private String sapClient;
	private String userName;
	private String password;
	private String language;
	private String jcoVersion;
	/**
	 * No range is checked here, so 0 or a negative pool size is stored and written out exactly as
	 * given.
	 */
	private int poolSize;

	{
		sapHostName = null;
		sapSysNo = null;
		sapClient = null;
		userName = null;
		password = null;
		language = null;
		jcoVersion = null;
		poolSize = 0;
	}
	
	public NGSAPInfo(String sapHostName, String sapSysNo, String sapClient, String userName,String password, String language, String jcoVersion, int poolSize)
	{
		this.sapHostName = sapHostName; 
		this.sapSysNo = sapSysNo;
		this.sapClient = sapClient;
		this.userName = userName; 
		this.password = password; 
		this.language = language;
		this.jcoVersion = jcoVersion;
		this.poolSize = poolSize;
	}
	
	public String getSapHostName() 
	{
		return sapHostName;
	}
	public void setSapHostName(String sapHostName)
	{
		this.sapHostName = sapHostName;
	}
	
	public String getSapSysNo() {
		return sapSysNo;
	}
	
	public void setSapSysNo(String sapSysNo) 
	{
		this.sapSysNo = sapSysNo;
	}
	
	public String getSapClient() {
		return sapClient;
	}
	
	public void setSapClient(String sapClient)
	{
		this.sapClient = sapClient; 
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) 
	{
		this.userName = userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password)
	{
		this.password = password; 
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) 
	{
		this.language = language;
	}
	
	public String getJcoVersion() {
		return jcoVersion;
	}
	
	public void setJcoVersion(String jcoVersion) 
	{
		this.jcoVersion = jcoVersion;
	}
	
	public int getPoolSize() {
		return poolSize;
	}
	
	public void setPoolSize(int poolSize) 
	{
		this.poolSize = poolSize;
	}
	
	/**
	 * The element order differs from the field order: the client is written before the system
	 * number. A null field appears as the text "null", and poolSize is written as a number, for
	 * example 5 gives <PoolSize>5</PoolSize>.
	 */
	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<SAPSystem>\n");
		strBuff.append("<SAPHOST>"); strBuff.append(sapHostName); strBuff.append("</SAPHOST>\n");
		strBuff.append("<SAPCLIENT>"); strBuff.append(sapClient); strBuff.append("</SAPCLIENT>\n");
		strBuff.append("<SAPSystemNo>"); strBuff.append(sapSysNo); strBuff.append("</SAPSystemNo>\n");
		strBuff.append("<USER>"); strBuff.append(userName); strBuff.append("</USER>\n");
		strBuff.append("<SAPPASSWORD>"); strBuff.append(CreateXML.encode(password)); strBuff.append("</SAPPASSWORD>\n");
		strBuff.append("<LANGUAGE>"); strBuff.append(language); strBuff.append("</LANGUAGE>\n");
		strBuff.append("<JCO_Version>"); strBuff.append(jcoVersion); strBuff.append("</JCO_Version>\n");
		strBuff.append("<PoolSize>"); strBuff.append(poolSize); strBuff.append("</PoolSize>\n");
		strBuff.append("</SAPSystem>\n");
		return strBuff.toString();
	}	
}
