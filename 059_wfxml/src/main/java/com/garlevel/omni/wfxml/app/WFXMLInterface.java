package com.garlevel.omni.wfxml.app;

import com.garlevel.omni.jts.srvr.WFServerProperty;

public class WFXMLInterface {


    public static String execute(String inputXML, String wfxmlVersion, int engineIndex, String sessionId, int factoryId) throws Exception {
        String outputXML = "";

        String appServerIP = "";
        String appServerPort = "";
        String appServerType = "";

        // These three values are looked up from the call broker properties on every call.
        appServerIP			= WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerName");
        appServerPort		= WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("jndiServerPort");
        appServerType		= WFServerProperty.getSharedInstance().getCallBrokerData().getProperty("appServerType");

        WFXMLAbstractInterface wfxInterface = WFXMLFactory.getWFXMLInterface(wfxmlVersion);

        // Any exception from the handler is passed on to the caller. The factory call above is
        // outside this try, so its exceptions still reach the caller.
        try{
            outputXML = wfxInterface.execute(inputXML, appServerIP, appServerPort, appServerType, engineIndex, sessionId, factoryId);

        }catch(Exception exceptionObj){
            throw exceptionObj;
        }

        return outputXML;
    }

    public static void WriteToLog(String strOutput){
    }
}
