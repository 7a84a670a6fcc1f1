// Stand-in for the maker's common logger library (not on any registry): appends each message to
// user.dir/Log/<cabinet>/<module>[_<app>]_<kind>.log.
package com.garlevel.commonlogger;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every public method funnels into write(), which creates the folder, appends one timestamped line
 * and any stack trace, and prints just the message to stderr if writing fails.
 */
public class NGUtil {
    static synchronized void write(String cabinet, String module, String app, String kind, Object msg, Throwable t) {
        File dir = new File(System.getProperty("user.dir"), "Log" + File.separator + (cabinet == null ? "" : cabinet));
        dir.mkdirs();
        String name = module + (app == null || app.isEmpty() ? "" : "_" + app) + "_" + kind + ".log";
        try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, name), true))) {
            w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + " " + msg);
            if (t != null) t.printStackTrace(w);
        } catch (IOException e) {
            System.err.println(msg);
        }
    }

    public static void writeServiceErrorLog(String cabinet, String module, String app, Object msg) { write(cabinet, module, app, "Error", msg, null); }
    public static void writeServiceErrorLog(String cabinet, String module, String app, Object msg, Throwable t) { write(cabinet, module, app, "Error", msg, t); }
    public static void writeServiceConsoleLog(String cabinet, String module, String app, Object msg) { write(cabinet, module, app, "Console", msg, null); }
    public static void writeServiceXmlLog(String cabinet, String module, String app, Object xml) { write(cabinet, module, app, "XML", xml, null); }
    public static void writeErrorLog(String cabinet, String module, Object msg) { write(cabinet, module, null, "Error", msg, null); }
    public static void writeConsoleLog(String cabinet, String module, Object msg) { write(cabinet, module, null, "Console", msg, null); }
}
