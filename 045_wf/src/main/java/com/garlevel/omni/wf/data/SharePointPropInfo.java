package com.garlevel.omni.wf.data;

/** The SOAP endpoint and action of one SharePoint call, as SPpackConfig.xml names them. */
public class SharePointPropInfo {
	private final String serviceUrl;
	private final String soapAction;

	public SharePointPropInfo(String serviceUrl, String soapAction) {
		this.serviceUrl = serviceUrl;
		this.soapAction = soapAction;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getSoapAction() {
		return soapAction;
	}
}
