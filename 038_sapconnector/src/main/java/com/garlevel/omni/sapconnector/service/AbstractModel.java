/*
 * Acts as the base thread for connector services: it loads log4j settings from
 * sapConnector_log4j.properties in the working directory and keeps static loggers, a session id
 * and a Singleton shared by all instances. Every new instance runs the log4j setup again.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.sapconnector.config.ConfigStructure;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class AbstractModel extends Thread {
    
    protected static Logger connectorLog = Logger.getRootLogger();
    protected static Logger report = Logger.getRootLogger();
    protected static String sessionId = null;
    ConfigStructure config;
    protected static Singleton singleton;
    
    /**
     * The cached id is passed to singleton first, and the cache is filled from singleton only
     * while it is still null; singleton must be assigned before the first call.
     */
    protected String getSessionId() {
        singleton.setSessionID(sessionId);
        if (sessionId == null)
            sessionId = singleton.getSessionID();
        return sessionId;
    }
    

    protected static void initializeLog4j() {
        try {
            String Log4j_PropFileName = "sapConnector_log4j.properties";
            String strPropfilename = System.getProperty("user.dir") + File.separator + Log4j_PropFileName;
            connectorLog.debug("prop file path for Connector : " + strPropfilename);
            PropertyConfigurator.configure(strPropfilename);
            // The named loggers replace the root ones only if configure does not throw; otherwise
            // logging stays on the root logger.
            connectorLog = Logger.getLogger("ServiceLog");
            report = Logger.getLogger("Report");
        }
        catch (Exception e) {
            connectorLog.debug(" exception while reading ini : " + e + " : " + e.getMessage());
        }
    }
    
    protected static void serviceMessage(String strMsg) {
        connectorLog.debug(strMsg);
        connectorLog.info(strMsg);
    }
    
    public AbstractModel() {
        initializeLog4j();
    }
}
