// Stand-in for the maker's common logger library (not on any registry): API log calls, written
// through NGUtil's files.
package com.garlevel.commonlogger;

public class NGLogger {
    public static void writeApiConsoleLog(String cabinet, String module, String msg) { NGUtil.write(cabinet, module, null, "Console", msg, null); }
    public static void writeApiXmlLog(String cabinet, String module, String msg) { NGUtil.write(cabinet, module, null, "XML", msg, null); }
    public static void writeErrorLog(String cabinet, String module, String msg) { NGUtil.write(cabinet, module, null, "Error", msg, null); }
}
