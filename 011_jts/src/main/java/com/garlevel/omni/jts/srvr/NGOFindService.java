/*
 * Reports the service version as text and as a number, and builds an XML fragment describing the
 * service.
 */
package com.garlevel.omni.jts.srvr;

public class NGOFindService
{
	String strVersionNo = "3.0.58";
	int	isrvrVersionNo  = 0;
	
	/**
	 * Joins the parts around the first and last dots, so "3.0.58" becomes "3"+"0"+"58", which is
	 * 3058. The string needs at least two dots, or substring throws.
	 */
	public NGOFindService()
	{
		int firstDot = strVersionNo.indexOf(".");
		int lastDot = strVersionNo.lastIndexOf(".");
		isrvrVersionNo =	new Integer(new StringBuffer().append(strVersionNo.substring(0, firstDot))
										.append(strVersionNo.substring(firstDot+1, lastDot))
										.append(strVersionNo.substring(lastDot+1))
										.toString()).intValue();
	}
	
	public String getVersionNo()
		{
			return strVersionNo;
		}

	public int getIsrvrVersionNo()
		{
			return isrvrVersionNo;
		}

	public String getServiceInfo()
		{
			StringBuffer serviceInfo = new StringBuffer();
			serviceInfo.append("<ServiceType>WFS</ServiceType>");
			// This version literal is kept apart from strVersionNo, so both must change together.
			serviceInfo.append("<ServiceVersion>3.0.58</ServiceVersion>");
			serviceInfo.append("<ServiceSupport>support@support-desk.example</ServiceSupport>");
			serviceInfo.append("<DataBaseSupport>ORACLE, SQL SERVER, POSTGRES</DataBaseSupport>");
		
			// Workflow support is reported as enabled only if this class can be loaded.
			try {
				Class.forName("com.garlevel.omni.jts.txn.wapi.WMSession");
				serviceInfo.append("<WorkFlowEnabled>True</WorkFlowEnabled>");
			}
			catch (ClassNotFoundException cnfe) {
				serviceInfo.append("<WorkFlowEnabled>False</WorkFlowEnabled>");
			}
			
			return serviceInfo.toString();
		}
}
