/*
 * Holds the connector configuration: one NGSAPInfo, one NGDMSInfo and a map of NGSAPService
 * entries keyed by upper-cased service name. toString renders all of them as a single
 * SAPConnectorConfig XML document.
 */
package com.garlevel.omni.sapconnector.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigStructure
{
	private NGDMSInfo ngDMSInfo = null;
	private NGSAPInfo ngSAPInfo = null;
	/**
	 * Raw HashMap from upper-cased service name to NGSAPService; getNGSAPServiceMap hands out this
	 * same map, so puts made through it skip the upper-casing.
	 */
	private HashMap ngSAPServiceMap = new HashMap();
	
	public NGDMSInfo getNGDMSInfo() 
	{
		return ngDMSInfo;
	}
	
	public void setNGDMSInfo(NGDMSInfo ngDMSInfo) 
	{
		this.ngDMSInfo = ngDMSInfo;
	}
	
	public NGSAPInfo getNGSAPInfo() 
	{
		return ngSAPInfo;
	}
	
	public void setNGSAPInfo(NGSAPInfo ngSAPInfo) 
	{
		this.ngSAPInfo = ngSAPInfo;
	}
	
	public HashMap getNGSAPServiceMap() {
		return ngSAPServiceMap;
	}
	
	/**
	 * Removes by the name exactly as given, with no upper-casing, so it only matches a key from
	 * addNGSAPService when the caller already passes upper case.
	 */
	public void removeNGSAPServiceMapByName(String serviceName)
	{
		this.ngSAPServiceMap.remove(serviceName);
	}
	
	/**
	 * Names are upper-cased on add, get and remove, so these three ignore letter case; a null name
	 * throws NullPointerException.
	 */
	public NGSAPService getNGSAPServiceByName(String serviceName) {
		return (NGSAPService) ngSAPServiceMap.get(serviceName.toUpperCase());
	}
	
	public void addNGSAPService(String serviceName, NGSAPService ngSAPService) {
		ngSAPServiceMap.put(serviceName.toUpperCase(), ngSAPService);
	}
	
	public void removeNGSAPService(String serviceName){
		ngSAPServiceMap.remove(serviceName.toUpperCase());
	}
	
	public String toString() 
	{
		NGSAPService serviceInfo = null;
		StringBuffer strBuff = new StringBuffer(1000);

		strBuff.append("<?xml version=\"1.0\"?>");
		strBuff.append("<SAPConnectorConfig>");
		strBuff.append("<SAPBusinessProcessMap>");
		strBuff.append("<ServerConnectionInfo>");
		// Both info objects must be set before toString runs, or it throws NullPointerException;
		// services are written in HashMap iteration order, which is unspecified.
		strBuff.append(ngSAPInfo.toString());
		strBuff.append(ngDMSInfo.toString());
		strBuff.append("</ServerConnectionInfo>");
		strBuff.append("<Services>");
		
		//retrieve all service info and append to strBUff
		Iterator itr = ngSAPServiceMap.entrySet().iterator();
		while(itr.hasNext())
		{
			serviceInfo = (NGSAPService)((Map.Entry)itr.next()).getValue();
			strBuff.append(serviceInfo.toString());
		}
		
		strBuff.append("</Services>");
		strBuff.append("</SAPBusinessProcessMap>");
		strBuff.append("</SAPConnectorConfig>");
		return strBuff.toString();
	}

}
