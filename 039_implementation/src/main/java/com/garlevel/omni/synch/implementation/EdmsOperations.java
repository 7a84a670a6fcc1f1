/*
 * Holds one cabinet session for a user. getUserDBId connects on its first call and caches the
 * returned UserDBId, so later calls reuse it. disconnectCabinet ends that session and clears the
 * cache, so the next getUserDBId connects again. Connection failures are thrown as NGException,
 * while disconnect failures are only logged.
 */
package com.garlevel.omni.synch.implementation;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.synch.excp.NGException;
import org.apache.log4j.Logger;

/**
 * A session on the cabinet: getUserDBId connects once (NGOConnectCabinet) and returns the session
 * id; disconnectCabinet ends it (NGODisconnectCabinet).
 */
public class EdmsOperations {
    private final Logger log;
    private final String user, password, cabinet, ip, port;
    /**
     * Null means not connected; getUserDBId sets it and disconnectCabinet clears it.
     */
    private String userDBId;

    public EdmsOperations(Logger log, String user, String password, String cabinet, String ip, String port) {
        this.log = log;
        this.user = user;
        this.password = password;
        this.cabinet = cabinet;
        this.ip = ip;
        this.port = port;
    }

    public String getUserDBId() throws NGException {
        if (userDBId == null) {
            String reply;
            try {
                // Any failure of the call, including a non-numeric port, becomes an NGException
                // naming the cabinet.
                reply = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml(cabinet, user, password, "", "N", "0", "U", "en-us"), ip, Integer.parseInt(port), "8859_1", 0, false);
            } catch (Exception e) {
                throw new NGException("Error occurred while connecting to cabinet " + cabinet + ": " + e.getMessage());
            }
            DMSXmlResponse res = new DMSXmlResponse(reply);
            // A status other than 0 throws with the server's status and error text; userDBId stays
            // null, so the next call tries again.
            if (!res.getVal("Status").equals("0")) {
                throw new NGException("Connecting to cabinet " + cabinet + " failed: " + res.getVal("Status") + " " + res.getVal("Error"));
            }
            userDBId = res.getVal("UserDBId");
        }
        return userDBId;
    }

    public void disconnectCabinet() {
        // Without a session there is nothing to end, so no request is sent.
        if (userDBId == null) return;
        String xml = "<?xml version=\"1.0\"?><NGODisconnectCabinet_Input><Option>NGODisconnectCabinet</Option><CabinetName>" + cabinet
                + "</CabinetName><UserDBId>" + userDBId + "</UserDBId></NGODisconnectCabinet_Input>";
        try {
            DMSCallBroker.execute(xml, ip, Integer.parseInt(port), "8859_1", 0, false);
        } catch (Exception e) {
            // Disconnect errors are logged at debug level only, and the session id is dropped
            // anyway.
            log.debug("", e);
        }
        // Cleared even after a failed call so the object can connect afresh.
        userDBId = null;
    }
}
