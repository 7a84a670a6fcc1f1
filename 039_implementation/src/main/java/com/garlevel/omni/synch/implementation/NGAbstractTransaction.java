package com.garlevel.omni.synch.implementation;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.omni.synch.excp.NGException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import org.apache.log4j.Logger;

/**
 * Base of the synchronous transactions. The local cabinet, its transaction server and the user the
 * transaction works as come from ini/LocalServer.properties in the working folder (keys UserName,
 * UserPassword, CabinetName, IP, Port). The dispatcher hands each command to executeCommand.
 */
public abstract class NGAbstractTransaction {
    private static Properties local;

    private static synchronized Properties local() throws NGException {
        if (local == null) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream("ini/LocalServer.properties")) {
                p.load(in);
            } catch (IOException e) {
                throw new NGException("Error occurred while reading ini/LocalServer.properties: " + e.getMessage());
            }
            local = p;
        }
        return local;
    }

    protected String getUserName() throws NGException {
        return local().getProperty("UserName", "");
    }

    protected String getUserPassword() throws NGException {
        return local().getProperty("UserPassword", "");
    }

    protected String getLocalCabinetName() throws NGException {
        return local().getProperty("CabinetName", "");
    }

    protected String getLocalIP() throws NGException {
        return local().getProperty("IP", "127.0.0.1");
    }

    protected String getLocalPort() throws NGException {
        return local().getProperty("Port", "");
    }

    /** Sends one request XML to the local transaction server and returns its reply. */
    public static String executeLocalXML(String inputXml) throws Exception {
        Properties p = local();
        return DMSCallBroker.execute(inputXml, p.getProperty("IP", "127.0.0.1"), Integer.parseInt(p.getProperty("Port")), "8859_1", 0, false);
    }

    /** Runs the command; 0 means done. */
    public abstract int executeCommand(String commandData, String commandCode, Logger logger) throws NGException;
}
