package com.garlevel.omni.wfxml.app;

import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.excp.NGException;

public abstract class WFXMLAbstractInterface
{

    private static NGEjbClient ngEjbCallBroker = null;

    private static Exception brokerInitError = null;

    /**
     * Runs once at class load. If getSharedInstance throws, the exception is kept in
     * brokerInitError and ngEjbCallBroker stays null.
     */
    static
    {
        try
        {
            ngEjbCallBroker = NGEjbClient.getSharedInstance();
        }
        catch (Exception ex)
        {
            brokerInitError = ex;
        }
    }

    public abstract String execute(String inputXML, String appServerIP, String appServerPort, String appServerType, int engineIndex, String sessionId, int factoryId) throws Exception;

    public String makeCallToOmniFlow(String appServerIP, String appServerPort, String appServerType, String inputXML) throws Exception{
        String outputXML = null;
        try
        {
            // An NGException from makeCall is caught here and thrown on to the caller.
            if (ngEjbCallBroker == null)
            {
                throw new Exception("NGEjbClient shared instance is not available", brokerInitError);
            }
            outputXML = ngEjbCallBroker.makeCall(appServerIP, appServerPort, appServerType, inputXML);
        }
        catch (NGException intraAppCallExcp)
        {
            throw intraAppCallExcp;
        }

        return outputXML;
    }
}
