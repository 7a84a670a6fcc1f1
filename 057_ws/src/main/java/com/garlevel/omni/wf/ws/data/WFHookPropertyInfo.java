package com.garlevel.omni.wf.ws.data;

/**
 * Mutable holder of a service name, request and response file data and an endpoint URL. No value
 * is checked, so any of them may be null.
 */
public class WFHookPropertyInfo
{ 
	private String serviceName;
	private String reqFileData;
	private String resFileData;
	private String endPointUrl;
	
	
	
	public WFHookPropertyInfo(String serviceName, String reqFileData,
            String resFileData, String endPointUrl) {
		super();
		this.serviceName = serviceName;
		this.reqFileData = reqFileData;
		this.resFileData = resFileData;
		this.endPointUrl = endPointUrl;
	}
	/**
	 * @return Returns the serviceName.
	 */
	public String getServiceName()
	{
		return serviceName;
	}
	/**
	 * @param serviceName The serviceName to set.
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}
	/**
	 * @return Returns the reqFileData.
	 */
	public String getReqFileData()
	{
		return reqFileData;
	}
	/**
	 * @param reqXMLData The reqFileData to set.
	 */
	public void setReqFileData(String reqXMLData)
	{
		this.reqFileData = reqXMLData;
	}
	/**
	 * @return Returns the resFileData.
	 */
	public String getResFileData()
	{
		return resFileData;
	}
	/**
	 * @param resXMLData The resFileData to set.
	 */
	public void setResFileData(String resXMLData)
	{
		this.resFileData = resXMLData;
	}
	/**
	 * @return Returns the endPointUrl.
	 */
	public String getEndPointUrl()
	{
		return endPointUrl;
	}
	/**
	 * @param endPointUrl The endPointUrl to set.
	 */
	public void setEndPointUrl(String endPointUrl)
	{
		this.endPointUrl = endPointUrl;
	}
	
}
