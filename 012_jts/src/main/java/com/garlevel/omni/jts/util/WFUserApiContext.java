/*
 * Holds an API name, user name and locale as plain strings set and read through accessors; nothing
 * is checked, and each field stays null until set.
 */
package com.garlevel.omni.jts.util;

public class WFUserApiContext
{
	private String apiName;

	private String userName;
	private String locale;
	
	public WFUserApiContext()
	{
		apiName = null;
	}
	
	public void setApiName(String _apiName)
	{
		apiName = _apiName;
	}
	
	public String getApiName()
	{
		return apiName;
	}
	
	public void setUserName(String _userName)
	{
		userName = _userName;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setLocale(String _locale)
	{
		locale = _locale;
	}
	
	public String getLocale()
	{
		return locale;
	}
}
