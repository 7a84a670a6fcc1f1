/*
 * Sends request XML to the workflow server through one shared client and returns the reply XML.
 * The single eagerly created instance gets its server address, port and type from WFServerProperty
 * on every call and keeps them in its fields. It obtains the NGEjbClient the first time it is
 * needed. Failures are logged and rethrown as WFException: an NGException keeps its error code,
 * and any other exception gets 825.
 */
package com.garlevel.omni.bd;

import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.excp.NGException;

import java.util.Properties;

public class WFBusinessDelegate 
{
	/**
	 * Stays null until the first makeCall, and is then reused for every later call.
	 */
	private NGEjbClient callBroker = null;

 private static WFBusinessDelegate sharedInstance = new WFBusinessDelegate();

    private String appServerIP = null;
    private String appServerPort = null;
    private String appServerType = null;

    private WFBusinessDelegate() {
    }

    public static WFBusinessDelegate getSharedInstance() {
        return sharedInstance;
    }

	public String makeCall(String inputXML) throws WFException 
	{
		String engine="";
		// Only the request length is logged, and a null request is logged as 0.
		WFWebServiceUtility.writeOut(engine,"[WFBusinessDelegate] makeCall() inputXML length >> "+(inputXML == null ? 0 : inputXML.length()));
                // The settings are read again on every call, so changes to the server properties
                // apply to the next request.
                Properties props = WFServerProperty.getSharedInstance().getCallBrokerData();
                appServerIP = props.getProperty("jndiServerName");
                appServerPort = props.getProperty("jndiServerPort");
                appServerType = props.getProperty("appServerType");
                WFWebServiceUtility.writeOut(engine,"[WFBusinessDelegate] makeCall() appServerIP >> "+appServerIP);
                WFWebServiceUtility.writeOut(engine,"[WFBusinessDelegate] makeCall() appServerPort >> "+appServerPort);
                WFWebServiceUtility.writeOut(engine,"[WFBusinessDelegate] makeCall() appServerType >> "+appServerType);
		String output = null;
		try{

                    if(callBroker == null)
			callBroker = NGEjbClient.getSharedInstance();

                    output = callBroker.makeCall(appServerIP,appServerPort,appServerType,inputXML);

		}   
		catch(Exception ex)
		{
			WFWebServiceUtility.writeErr(engine,ex);
			WFWebServiceUtility.writeOut(engine,"[WFBusinessDelegate] Exception in WFBusinessDelegate "+ex);
			if( ex instanceof NGException )
			{
				// The NGException's own error code is passed on so that callers can tell server
				// errors apart, and the message includes the original exception text.
				throw new WFException(((NGException)ex).getErrCode(),
										"Exception in communicating to server, contact your administrator !!! Message : [" + ex.getMessage() + "]   "+ex
									 ); 
			}
			else
			{
				throw new WFException(825,"Exception in communicating to server, contact your administrator !!!"+ex);
			}
		} 
		return output;
	}
}
