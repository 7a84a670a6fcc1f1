/*
 * Sends a request XML to an EJB server named in WFSClientProp and returns the reply, trying each
 * listed server in turn when several are configured. The input and the reply are logged only after
 * Utility.changePassword has been applied to them.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.misc.Utility;

public class WFSEjbApi implements NGOEjbInterface
{
		private WFSClientProp clientProp = null;
		public WFSEjbApi()
		{
			clientProp= WFSClientProp.getReference();		
		}
		public String ngoExecuteCall(String strInputXML)
		{
			WFSUtil.printOut("","[WFSEjbAPI] ngoExecuteCall()");
			boolean connected = false;
			String maskedInputXml ="";
			maskedInputXml = Utility.changePassword(strInputXML);
			WFSUtil.writeLog(maskedInputXml, "");
			String strReturn = new String();
			try
			{
				String strIP = clientProp.getJndiServerName();
				String [] arrayOfIPs = null;
				String strPort = clientProp.getJndiServerPort();
				WFSUtil.printOut("","[WFSEjbAPI] strIP--"+strIP+"--strPort--"+strPort);
				// A comma-separated name list enables failover. Entries are tried in order, and
				// the loop stops at the first call that does not throw.
				if(strIP.indexOf(",") != -1)
				{
					arrayOfIPs = strIP.split(",");
					for(int i=0;i<arrayOfIPs.length&& !connected;i++)
					{
						try
						{
							strIP = arrayOfIPs[i];
							// An entry such as host:port overrides the port. Because strPort is
							// not reset, with "a:1,b" a failure on a makes b also use port 1. A
							// colon at position 0 is not treated as a separator.
							if(strIP.indexOf(":") > 0)
							{
								strPort = strIP.substring(strIP.indexOf(":")+1);
								strIP = strIP.substring(0,strIP.indexOf(":"));
							}
							WFSUtil.printOut("","[WFSEjbAPI] 1 strIP--"+strIP+"--strPort--"+strPort);
							strReturn = NGEjbClient.getSharedInstance().makeCall(strIP, strPort, clientProp.getApplicationServerName(), strInputXML,clientProp.getClusterName(),"");
							connected = true;
							WFSUtil.writeLog("", Utility.changePassword(strReturn));
						}
						catch(Exception ex)
						{
							WFSUtil.printErr("","",ex);
							connected = false;
						}
					}

				}
				else
				{
					strReturn = NGEjbClient.getSharedInstance().makeCall(strIP, strPort, clientProp.getApplicationServerName(), strInputXML,clientProp.getClusterName(),"");
					connected = true;
					WFSUtil.writeLog("", Utility.changePassword(strReturn));
				}
				
				}
				catch (Exception exception)
				{
					WFSUtil.printErr("", "",exception);
				}
			// This is still the empty string when every attempt failed or when the configured
			// server name was null.
			return strReturn;
		}
}
