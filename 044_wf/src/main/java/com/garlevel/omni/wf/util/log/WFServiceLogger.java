/*
 * Routes one application's logging through two paths. printErr, printOut(Object) and printXML hand
 * messages to NGUtil, tagged with the cabinet, the "WF_Services" service name and the app id.
 * printOut(Level, ...), writeLog and the level methods act instead on three log4j loggers named
 * with the app id as suffix. Log types are chosen by one letter in either case: C for console, E
 * for error, X for XML, and T, which maps onto the XML logger. getLogger and configureProperty
 * choose their repository from the one seen when the class loads.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.commonlogger.NGUtil;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

public class WFServiceLogger {

    /**
     * Named by type plus app id, for example "errorLogger7" for app id "7". When plain log4j
     * supplies them, the same name yields the same logger, so level changes reach every instance
     * with that app id.
     */
    private org.apache.log4j.Logger errorLogger;
    private org.apache.log4j.Logger consoleLogger;
    private org.apache.log4j.Logger XMLLogger;

    private String logPath;
    /**
     * Static and shared by all instances, and only configureProperty uses it.
     */
    private static PropertyConfigurator propertyConfigurator = new PropertyConfigurator();
    private static LoggerRepository loggerRepositoryCheck = LogManager.getLoggerRepository();
    private String strCabinet;
    private String strAppId;

    public WFServiceLogger(String strcab, String strAppId) {
        strCabinet = strcab;
        this.strAppId = strAppId;
        errorLogger = getLogger("errorLogger" + strAppId);
        consoleLogger = getLogger("consoleLogger" + strAppId);
        XMLLogger = getLogger("XMLLogger" + strAppId);
    }

    public void printErr(Object message) {
        NGUtil.writeServiceErrorLog(strCabinet, "WF_Services", strAppId, message);
    }

    public void printErr(Throwable message) {
        printErr("", message);
    }

    public void printErr(Object message, Throwable t) {
        NGUtil.writeServiceErrorLog(strCabinet, "WF_Services", strAppId, message, t);
    }

    public void printOut(Object message) {
        NGUtil.writeServiceConsoleLog(strCabinet, "WF_Services", strAppId, message);
    }

    /**
     * Unlike printOut(Object), this goes to the log4j console logger and is filtered by its level.
     */
    public void printOut(Level level, Object message) {
        consoleLogger.log(level, message);
    }

    public void printXML(StringBuffer xml) {
        NGUtil.writeServiceXmlLog(strCabinet, "WF_Services", strAppId, xml.toString());
    }

    public void printXML(String xml) {
        NGUtil.writeServiceXmlLog(strCabinet, "WF_Services", strAppId, xml);
    }

    public void writeLog(char type, StringBuffer message) {
        writeLog(type, message.toString());
    }

    /**
     * Only 'X' or 'x' write, at DEBUG on the XML logger, and every other type is ignored.
     */
    public void writeLog(char type, String message) {
        switch (type) {
            case 'X':
            case 'x':
                XMLLogger.debug(message);
        }
    }

    /**
     * Unknown types return false rather than throwing.
     */
    public boolean isLogEnabled(char logType, Level level) {
        switch (logType) {
            case 'C':
            case 'c':
                return consoleLogger.isEnabledFor(level);
            case 'E':
            case 'e':
                return errorLogger.isEnabledFor(level);
            case 'T':
            case 't':
            case 'X':
            case 'x':
                return XMLLogger.isEnabledFor(level);
            default:
                return false;
        }
    }

    /**
     * An unrecognised level string falls back to INFO for console and to DEBUG for the others, so
     * ('C', "bogus") sets INFO. The confirmation goes to the console logger at the parsed level,
     * defaulting to WARN, so it appears only if the console logger allows that level. Type 'T'
     * changes no logger and only logs the message, and unknown types do nothing.
     */
    public void setLogLevel(char logType, String level) {
        switch (logType) {
            case 'C':
            case 'c':
                consoleLogger.setLevel(Level.toLevel(level, Level.INFO));
                printOut(Level.toLevel(level, Level.WARN), "Changed console Logs level to " + Level.toLevel(level, Level.INFO));
                break;
            case 'E':
            case 'e':
                errorLogger.setLevel(Level.toLevel(level, Level.DEBUG));
                printOut(Level.toLevel(level, Level.WARN), "Changed error Logs level to " + Level.toLevel(level, Level.DEBUG));
                break;
            case 'T':
            case 't':
                printOut(Level.toLevel(level, Level.WARN), "Changed transaction Logs level to " + Level.toLevel(level, Level.DEBUG));
                break;
            case 'X':
            case 'x':
                XMLLogger.setLevel(Level.toLevel(level, Level.DEBUG));
                printOut(Level.toLevel(level, Level.WARN), "Changed XML Logs level to " + Level.toLevel(level, Level.DEBUG));
                break;
        }
    }

    /**
     * Returns the effective level, which may be inherited from a parent logger, and unknown types
     * return null.
     */
    public String getLogLevel(char logType) {
        switch (logType) {
            case 'C':
            case 'c':
                return consoleLogger.getEffectiveLevel().toString();
            case 'E':
            case 'e':
                return errorLogger.getEffectiveLevel().toString();
            case 'T':
            case 't':
            case 'X':
            case 'x':
                return XMLLogger.getEffectiveLevel().toString();
        }
        return null;
    }

    /**
     * Uses WFLogManager when the repository found at class load is the JBoss log4j bridge, and
     * plain log4j otherwise.
     */
    public static org.apache.log4j.Logger getLogger(String loggerName) {
        org.apache.log4j.Logger logger = null;
        // Under the JBoss log4j bridge, loggers come from WFLogManager. loggerRepositoryCheck holds
        // the repository found when the class is loaded.
        if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
            logger = WFLogManager.getLogger(loggerName);
        } else {
            logger = org.apache.log4j.Logger.getLogger(loggerName);
        }
        return logger;
    }

    /**
     * Applies the properties to the same repository that getLogger draws from, so the configured
     * loggers are the ones this class hands out.
     */
    public static void configureProperty(Properties props) {
        if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
            propertyConfigurator.doConfigure(props, WFLogManager.getLoggerRepository());
        } else {
            propertyConfigurator.doConfigure(props, LogManager.getLoggerRepository());
        }
    }
}
