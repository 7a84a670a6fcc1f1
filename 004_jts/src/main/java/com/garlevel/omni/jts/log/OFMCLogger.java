package com.garlevel.omni.jts.log;

import java.io.File;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Log4j loggers of the OFMC helpers. initialize creates the log folder, publishes it as the system
 * property OFMC_Logs (for ${OFMC_Logs} in the properties file) and loads the log4j properties.
 */
public class OFMCLogger {
    private static final Logger consoleLogger = Logger.getLogger("com.garlevel.ofmc.consoleLogger");
    private static final Logger errorLogger = Logger.getLogger("com.garlevel.ofmc.errorLogger");
    private static final Logger transactionLogger = Logger.getLogger("com.garlevel.ofmc.transactionLogger");

    public static void initialize(String logDir, String log4jProperties) {
        new File(logDir).mkdirs();
        System.setProperty("OFMC_Logs", logDir);
        if (new File(log4jProperties).isFile()) {
            PropertyConfigurator.configure(log4jProperties);
        }
    }

    public static void writeLog(StringBuffer entry) {
        consoleLogger.info(entry);
    }

    /** Type 'T' goes to the transaction log, any other to the console log. */
    public static void writeLog(char type, StringBuffer entry) {
        (type == 'T' ? transactionLogger : consoleLogger).info(entry);
    }

    public static void printErr(Object err) {
        errorLogger.error(err);
    }

    public static void printErr(Object err, Throwable t) {
        errorLogger.error(err, t);
    }

    public static void printOut(Object out) {
        consoleLogger.info(out);
    }
}
