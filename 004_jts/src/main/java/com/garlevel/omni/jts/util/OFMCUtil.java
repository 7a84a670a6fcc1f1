/*
 * Static helpers that send log and console output through OFMCLogger, build XML error responses
 * with an XMLGenerator, cut a tagged element out of a string and bind string parameters to JDBC
 * statements. The static block sets up the logger once, when the class is first used, from paths
 * given by the shared configuration locator. Apart from that locator, the methods keep no state
 * between calls.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.log.OFMCLogger;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.jdbc.OraclePreparedStatement;

import org.jboss.resource.adapter.jdbc.WrappedPreparedStatement;

public class OFMCUtil {
    private static OFMCConfigurationLocator configurationLocator;

    static {
	configurationLocator = OFMCConfigurationLocator.getSharedInstance();
        // The configured paths are joined to "OFMC_Logs" and "OFMCConfig" with no separator in
        // between, so each configured path must already end with a separator.
        OFMCLogger.initialize(configurationLocator.getPath("OFMC_Logs_Config_Location")
        		+ "OFMC_Logs", configurationLocator
        		.getPath("OFMC_Config_Location")
        		+ "OFMCConfig" + File.separator + "log4j_ofmc.properties");
    }

    public OFMCUtil() {
    }

    /**
     * Client and message become one log entry, split across two lines by the platform line
     * separator.
     */
    public static void writeLog(String client, String msg) {
	StringBuffer logEntry = new StringBuffer();
	logEntry.append(client);
	logEntry.append(System.getProperty("line.separator"));
	logEntry.append(msg);
	OFMCLogger.writeLog(logEntry);
	logEntry = null;
    }

    public static void writeLog(String client, String command, long lStartTime,
	    long lEndTime, int nErrorCode) {
	StringBuffer logEntry = new StringBuffer();
	logEntry.append("Transaction: ").append(command);
	logEntry.append(" Status: ");
	// Error codes 0 and 18 both count as success, and every other code is logged as Failed. For
	// example, a start of 1000 and an end of 1250 log Difference: 250.
	if (nErrorCode == 0 || nErrorCode == 18) {
	    logEntry.append("Success");
	} else {
	    logEntry.append("Failed");
	}
	logEntry.append(" Client: ").append(client);
	logEntry.append(" StartTime: ").append(lStartTime);
	logEntry.append(" EndTime: ").append(lEndTime);
	logEntry.append(" Difference: ").append(lEndTime - lStartTime);
	OFMCLogger.writeLog('T', logEntry);
	logEntry = null;
    }

    public static void printErr(Object err) {
	OFMCLogger.printErr(err);
    }

    public static void printErr(Object err, Throwable t) {
	OFMCLogger.printErr(err, t);
    }

    public static void printOut(Object out) {
	OFMCLogger.printOut(out);
    }

    /**
     * Opens the output for executeName, writes Status as mainCode and Error as subMsg, then closes
     * it. If any step throws, the error is logged with a timestamp and only the part built so far
     * is returned.
     */
    public static String generalError(String executeName, String strSubName,
	    XMLGenerator xmlGen, int mainCode, String subMsg) {
	StringBuffer errMsg = new StringBuffer();
	try {
	    errMsg.append(xmlGen.createOutputFile(executeName));
	    errMsg.append(xmlGen.writeValueOf("Status",
		    String.valueOf(mainCode)));
	    errMsg.append(xmlGen.writeValueOf("Error", subMsg));
	    errMsg.append(xmlGen.closeOutputFile(executeName));
	} catch (Exception cause) {
	    printErr("[OFMCClientServiceHandler] generalError() I " + cause);
	    printErr("General Exception Occured(In Function generalError(JTS)) at time "
		    + (new SimpleDateFormat("dd.MM.yyyy hh:mm:ss", Locale.US))
			    .format(new Date())
			    + " with message "
			    + cause.getMessage());
	}
	return errMsg.toString();
    }

    public static String generalError(String executeName, String strSubName,
	    XMLGenerator xmlGen, int mainCode, int subCode, String type,
	    String subject, String text) {
	StringBuffer errMsg = new StringBuffer();
	// Failures are logged and whatever was built so far is returned. A null type, subject or text
	// is written as the word null by String.valueOf.
	try {
	    errMsg.append(xmlGen.createOutputFile(executeName));
	    errMsg.append(xmlGen.writeValueOf("Status",
		    String.valueOf(mainCode)));
	    // The Error and Exception wrappers are written as literal tags, nested inside the output
	    // opened for executeName.
	    errMsg.append("<Error>");
	    errMsg.append("<Exception>");
	    errMsg.append(xmlGen.writeValueOf("MainCode",
		    String.valueOf(mainCode)));
	    errMsg.append(xmlGen.writeValueOf("SubErrorCode",
		    String.valueOf(subCode)));
	    errMsg.append(xmlGen.writeValueOf("TypeOfError",
		    String.valueOf(type)));
	    errMsg.append(xmlGen.writeValueOf("Subject",
		    String.valueOf(subject)));
	    errMsg.append(xmlGen.writeValueOf("Description",
		    String.valueOf(text)));
	    errMsg.append("</Exception>");
	    errMsg.append("</Error>");
	    errMsg.append(xmlGen.closeOutputFile(executeName));
	} catch (Exception cause) {
	    printErr("[OFMCClientServiceHandler] generalError() II " + cause, cause);
	}
	return errMsg.toString();
    }

    /**
     * Removes only the first <tag>...</tag> element, both tags included. The end index is the
     * position of the closing tag plus the tag length plus 3, the three characters being "</" and
     * ">". For example, tag "A" in "x<A>1</A>y" gives begin 1 and end 5+1+3=9, which leaves "xy".
     */
    public static String deleteTag(String tag, String input) {
	StringBuffer result = new StringBuffer(input.length()).append(input);
	int len = tag.length();
	int beginTag = input.indexOf("<" + tag + ">");
	if (beginTag >= 0) {
	    result = result.delete(beginTag,
		    input.indexOf("</" + tag + ">") + len + 3);
	}
	return result.toString();
    }

    /**
     * A null or empty value is bound as SQL NULL of type 1, so an empty string never reaches the
     * database as a value.
     */
    public static void DB_SetString(int iPosition, String strValue,
	    PreparedStatement cmdPreparedStatement, int iDBType)
	    throws SQLException {
	// When iDBType is 2, a non-empty value first gets form of use 2 on the Oracle statement and is
	// then bound with setString.
	if (iDBType == 2) {
	    if (strValue != null && !strValue.equals("")) {
		if (cmdPreparedStatement instanceof OraclePreparedStatement) {
		    ((OraclePreparedStatement) cmdPreparedStatement)
			    .setFormOfUse(iPosition, (short) 2);
		} else {
		    // A JBoss-wrapped statement is recognised by its class name and unwrapped to reach the
		    // Oracle statement. Any other statement type is bound without setting a form of use.
		    if (cmdPreparedStatement.getClass()
			    .getName()
			    .equals("org.jboss.resource.adapter.jdbc.WrappedPreparedStatement")) {
			OraclePreparedStatement oraclePreparedStmt = (OraclePreparedStatement) ((WrappedPreparedStatement) cmdPreparedStatement)
				.getUnderlyingStatement();
			oraclePreparedStmt.setFormOfUse(iPosition, (short) 2);
		    }
		}
		cmdPreparedStatement.setString(iPosition, strValue);
	    } else {
		cmdPreparedStatement.setNull(iPosition, 1);
	    }
	} else {
	    if (strValue != null && !strValue.equals("")) {
		cmdPreparedStatement.setString(iPosition, strValue);
	    } else {
		cmdPreparedStatement.setNull(iPosition, 1);
	    }
	}
	return;
    }
}
