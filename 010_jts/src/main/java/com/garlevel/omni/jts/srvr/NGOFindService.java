/*
 * Reports this service's version as text and as a number, and builds an XML fragment describing
 * the service.
 */
package com.garlevel.omni.jts.srvr;

public class NGOFindService {
	String strVersionNo ="3.0.87"; 
	int isrvrVersionNo=0; 

	public NGOFindService() {
		int xIndex1 = strVersionNo.indexOf(".");
		int xIndex2 = strVersionNo.lastIndexOf(".");
		// Joins the parts around the first and last dot, so 3.0.87 becomes 3087; the string must
		// hold exactly two dots for the parse to succeed.
		isrvrVersionNo = Integer.parseInt(strVersionNo.substring(0,xIndex1) + strVersionNo.substring(xIndex1+1,xIndex2) + strVersionNo.substring(xIndex2+1));
	}
	
	public String getVersionNo() {
		return strVersionNo;
	}

	public int getIsrvrVersionNo() {
		return isrvrVersionNo;
	}

	public String getServiceInfo() {
		StringBuffer serviceInfoBuffer = new StringBuffer();
		// The returned text is a run of sibling elements with no enclosing root.
		serviceInfoBuffer.append("<ServiceType>JTS</ServiceType>");
		serviceInfoBuffer.append("<ServiceVersion>"+strVersionNo+"</ServiceVersion>");
		serviceInfoBuffer.append("<ServiceSupport>support@vendor.example</ServiceSupport>");
		serviceInfoBuffer.append("<DataBaseSupport>ORACLE, SQL SERVER, POSTGRES</DataBaseSupport>");
		return serviceInfoBuffer.toString();
	}
}
