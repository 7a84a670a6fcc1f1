/*
 * Sets up file logging for the process and writes XML and transaction records to log files held in
 * static state. initialize(boolean) or initialize(appName, appId) creates a log folder under the
 * working directory and redirects System.err there (and System.out when enabled) through
 * ConsoleLog streams. The same call stores the shared XML LogFile that logXML and writeLog write
 * to. A separate logXML overload keeps one XML LogFile per server in logFileList and creates it on
 * first use. logXML skips writing while the shared file is null.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.java.ObjectTable;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Logger {

    /**
     * Per-server XML log files, keyed by the server address text followed by the port; for example
     * "host" and 8080 give the key "host8080".
     */
    private static ObjectTable logFileList = new ObjectTable("LogFile");

    /**
     * Gates writeLog, and only initialize(boolean) sets it.
     */
    private static boolean logXml = false;
    private static LogFile logFile = null;
    /**
     * Persists across calls: once initialize(appName, appId, false) clears it, later two-argument
     * initialize calls also skip the Out and Xml logs.
     */
    private static boolean logFlag = true;

    static {
        //Load Resoruces
        NGResourceBundle.loadResources(new String[]{"wferror", "wfgeneral", "ngutilityconfig"}, "UTF-8");
    }

    /**
     * Uses <user.dir>/Log and creates it if absent. It replaces the process-wide standard streams,
     * so anything printed afterwards goes to the Out and Error logs. The log argument decides
     * whether writeLog records anything.
     */
    public static LogFile initialize(boolean log) throws FileNotFoundException, IOException {

        StringBuffer strFilePath = new StringBuffer(25);
        strFilePath.append(System.getProperty("user.dir"));
        strFilePath.append(File.separatorChar + "Log");


        File dir = new File(strFilePath.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String outLog = strFilePath.toString() + File.separatorChar + "Out";
        String errorLog = strFilePath.toString() + File.separatorChar + "Error";
        String xmlLog = strFilePath.toString() + File.separatorChar + "Xml";

        //Initialize Out Log
        System.setOut(new ConsoleLog(outLog));

        //Initialize Error Log
        System.setErr(new ConsoleLog(errorLog));

        logFile = new LogFile(xmlLog);
        logXml = log;

        return logFile;
    }

    public static LogFile initialize(String appName, String appId, boolean flag) throws FileNotFoundException, IOException {
        logFlag = flag;
        return initialize(appName, appId);
    }

    /**
     * Uses <user.dir>/Log_<appName>_<appId>. The Error stream is always redirected, but Out and
     * Xml only when logFlag is true. With the flag false, the returned file is whatever an earlier
     * call or setLogFile left, possibly null.
     */
    public static LogFile initialize(String appName, String appId) throws FileNotFoundException, IOException {
        StringBuffer strFilePath = new StringBuffer(25);
        strFilePath.append(System.getProperty("user.dir"));
        strFilePath.append(File.separatorChar + "Log_" + appName + "_" + appId);


        File dir = new File(strFilePath.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String errorLog = strFilePath.toString() + File.separatorChar + "Error";
        System.setErr(new ConsoleLog(errorLog));

        if (logFlag) {
            String outLog = strFilePath.toString() + File.separatorChar + "Out";
            String xmlLog = strFilePath.toString() + File.separatorChar + "Xml";
            //Initialize Out Log
            System.setOut(new ConsoleLog(outLog));

            logFile = new LogFile(xmlLog);

        }
        return logFile;
    }

    public static void logXML(String fileContent, boolean debugMode) {
        if (debugMode && logFile != null) {
            logFile.println(Utility.changePassword(fileContent));
            logFile.println();
        }
    } 

    /**
     * Same as the two-argument form, but writes to the given file instead of the shared one,
     * because the parameter hides the static field.
     */
    public static void logXML(String fileContent, boolean debugMode, LogFile logFile) {
        if (debugMode && logFile != null) {
            logFile.println(Utility.changePassword(fileContent));
            logFile.println();
        }
    } 
 
    /**
     * Writes only when debugMode is true, but a missing per-server file is created and registered
     * even when debugMode is false.
     */
    public static void logXML(String jtsIp, int jtsPort, String fileContent, boolean debugMode) throws IOException {
        LogFile logFile = null;
        try {
            logFile = (LogFile) logFileList.get(jtsIp + jtsPort);
        } catch (Exception ex) {
            // A lookup that throws is treated as no file for this server yet, so a new one is
            // created at Log/XML#WFS#<ip>#<port> under the working directory.
            StringBuffer strFilePath = new StringBuffer(25);
            strFilePath.append(System.getProperty("user.dir"));
            strFilePath.append(File.separatorChar + "Log");
            String xmlLog = strFilePath.toString() + File.separatorChar + "XML#WFS" + "#" + jtsIp + "#" + jtsPort;
            logFile = new LogFile(xmlLog);
            try {
                logFileList.add(jtsIp + jtsPort, logFile);
            } catch (Exception ex1) {
                // A failed registration is only logged, and the new file is still used for this
                // call.
                WFSUtil.printErr("", ex1);
            }
        }
        if (debugMode && logFile != null) {
            logFile.println(Utility.changePassword(fileContent));
            logFile.println();
        }
    } 

    /**
     * Appends one record to the shared file only when logXml is true. Type 'T' builds a
     * transaction line; for example ('T', "C1", "Save", "10", "20", "0") writes "\nC1 Transaction:
     * Save Status: Success StartTime: 10 EndTime: 20". Any other type writes clientId, firstData
     * and secondData on separate lines and ignores opName and thirdData.
     */
    public static void writeLog(char typeOfLog, String clientId, String opName, String firstData, String secondData, String thirdData) {

        String filePath = null;

        StringBuffer strOutputBuffer = new StringBuffer();
        if (logXml == true) {
            strOutputBuffer.append("\n");
            strOutputBuffer.append(clientId);
            if (typeOfLog == 'T') {
                strOutputBuffer.append(" Transaction: ");
                strOutputBuffer.append(opName);


                // For 'T', thirdData must not be null, and any value other than "0" is recorded as
                // failed.
                if (thirdData.equals("0")) {
                    strOutputBuffer.append(" Status: Success");
                } else {
                    strOutputBuffer.append(" Status: Failed");
                }
                strOutputBuffer.append(" StartTime: ");
                strOutputBuffer.append(firstData);
                strOutputBuffer.append(" EndTime: ");
                strOutputBuffer.append(secondData);

            } else {
                strOutputBuffer.append("\n");
                strOutputBuffer.append(firstData);
                strOutputBuffer.append("\n");
                strOutputBuffer.append(secondData);
            }


            logFile.println(strOutputBuffer.toString());

        }
        strOutputBuffer = null;
        clientId = null;
        firstData = null;
        secondData = null;
        thirdData = null;
        opName = null;

    }

    /**
     * An instance method over the static field, so every instance returns the same shared file.
     */
    public LogFile getLogFile() {
        return logFile;
    }

    /**
     * Replaces the file used by the shared-file writers without touching the redirected standard
     * streams.
     */
    public static void setLogFile(LogFile newLogFile) {
        logFile = newLogFile;
    }
}
