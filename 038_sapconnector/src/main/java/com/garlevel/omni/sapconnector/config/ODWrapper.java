/*
 * Sends request XML to the document-management app server through NGEjbClient and wraps the reply
 * in an ODWrapperResponse. execute makes the call and checks the status. disconnectCabinet builds
 * its request with CreateXML and runs it through execute. The server type is read from the
 * configuration reached through Init on every call.
 */
package com.garlevel.omni.sapconnector.config;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.service.NGAbstractAgent;
import com.garlevel.omni.wf.util.app.NGEjbClient;

public class ODWrapper
{
	public ODWrapperResponse execute(String InXML, String appServerIP, String appPort)
	{
		String OutXml = null;
		String strStatus = null, strException = null, strDescription = null;
		XMLParser parser = new XMLParser();
		
		try
		{
			// getServertype runs inside this try, so a failure while reading the configuration is
			// handled the same way as a failed call.
			OutXml =  NGEjbClient.getSharedInstance().makeCall(appServerIP, appPort, getServertype(), InXML);
			parser.setInputXML(OutXml);
			strStatus = parser.getValueOf("Status");
			// A Status of "0" leaves the description null. Any other non-null status reads the
			// Error element, and a null status also leaves the description null.
			if ((strStatus != null) && (strStatus.compareToIgnoreCase("0") != 0))
			{
				strDescription = parser.getValueOf("Error");
			
				if (strDescription == null || strDescription.compareToIgnoreCase("") == 0)
				{
					strDescription = "Some error occured while interacting with the server.";
				}
			}
		}
		catch (Exception ex)
		{
			NGAbstractAgent.getLogger().error(ex);
			strDescription = "Some error occured while interacting with the server.";
			strException = ex.getMessage();
			// Any exception is logged and the method returns null instead of a response, so
			// callers must check for null, as disconnectCabinet does.
			return null;
		}
		
		return new ODWrapperResponse(OutXml, strStatus, strException, strDescription);
	}

	public ODWrapperResponse disconnectCabinet(String cabinetName, String userDBId, String appServerIP, String appPort)
	{
		String InXML;
		String OutXML = null;
		// The request is sent when either the cabinet name or the user id is non-empty. A null
		// argument throws NullPointerException here, before the try.
		if (cabinetName.compareToIgnoreCase("") != 0 || userDBId.compareToIgnoreCase("") != 0)
		{
			InXML = CreateXML.getDisConnectCabinetXML(cabinetName, userDBId);
			ODWrapperResponse response;
			try 
			{
				response = execute(InXML,appServerIP,appPort);
				if(response!=null)
				{
					OutXML = response.getOutXML();
				}
			} 
			catch (Exception e) {}
		}
		// The returned response carries only the output XML; OutXML stays null when nothing was
		// sent or execute returned null.
		String strStatus = null, strException = null, strDescription = null;
		return  new ODWrapperResponse(OutXML, strStatus, strException, strDescription);
		
	}
	
	public class ODWrapperResponse
	{
		private String outXML;
		private String strStatus;
		private String strException;
		private String strDescription;
		{
			outXML = null;
			strStatus = null;
			strException = null;
			strDescription = null;
		}
		
		public ODWrapperResponse(String outXML, String strStatus, String strException,String strDescription)
		{
			this.outXML = outXML;
			this.strStatus = strStatus;
			this.strException = strException;
			this.strDescription = strDescription;
		}
		
		public String getOutXML() 
		{
			return outXML;
		}
		
		public void setOutXML(String outXML) 
		{
			this.outXML = outXML;
		}
		
		public String getStrDescription() 
		{
			return strDescription;
		}
		
		public void setStrDescription(String strDescription) 
		{
			this.strDescription = strDescription;
		}
		
		public String getStrException()
		{
			return strException;
		}
		
		public void setStrException(String strException)
		{
			this.strException = strException;
		}
		
		public String getStrStatus() 
		{
			return strStatus;
		}
		
		public void setStrStatus(String strStatus)
		{
			this.strStatus = strStatus;
		}
	}
	
	private String getServertype() 
	{
		return com.garlevel.omni.sapconnector.service.Init.getServiceInfo().getNGDMSInfo().getAppServerType();
	}
}
