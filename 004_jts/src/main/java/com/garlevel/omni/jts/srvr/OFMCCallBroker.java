/*
 * Sends an XML request to a remote server through the shared NGEjbClient, taking host, port and
 * server type from the JNDI map that OFMCProperty builds from OFMCSettings.xml. Any failure is
 * logged and gives back an empty string.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.util.OFMCUtil;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.util.HashMap;

public class OFMCCallBroker {

    private static OFMCCallBroker callBroker = new OFMCCallBroker();
    static NGEjbClient ngEjbClient = null;

    public OFMCCallBroker() {
        try {
            ngEjbClient = NGEjbClient.getSharedInstance();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static OFMCCallBroker getSharedInstance() {
        return callBroker;
    }

    /**
     * Sends the input XML to the server configured in OFMCSettings.xml.
     *
     * @param sInputXML
     * @return the output XML, or an empty string on failure
     */
    public static String execute(String sInputXML) {
        String sOutputXML = "";
        Object oEjbObject = null;
        HashMap hmJndiInfo = null;
        OFMCProperty theProperty = OFMCProperty.getSharedInstance();

        try {
            hmJndiInfo = theProperty.getJndiInfo();
            ngEjbClient = NGEjbClient.getSharedInstance();

            // The keys are upper-cased to match how getJndiInfo stores them. If a key is missing,
            // get returns null and toString throws; the catch below then leaves the result as "".
            sOutputXML = ngEjbClient.makeCall(hmJndiInfo.get("jndiServerName".toUpperCase()).toString(), hmJndiInfo.get("jndiServerPort".toUpperCase()).toString(), hmJndiInfo.get("appServerType".toUpperCase()).toString(), sInputXML);


        } catch (Exception e) {
            OFMCUtil.printErr("", e);
        }

        return sOutputXML;
    }
}
