/*
 * Sets up log4j loggers for the workflow server and routes messages to them by channel, optionally
 * split per cabinet. The class is used in a fixed order: initialize creates the log directories
 * and looks up every common and per-cabinet logger, then loadConfiguration reads a log4j
 * properties file. loadProperties(Properties, Hashtable) expands that file with per-cabinet
 * appenders and prefixes file paths with the log directory, and configureProperty hands the result
 * to log4j. All state lives in static fields, so the print, write and level methods assume
 * initialize has already run. Before that, every logger field is null and each call throws
 * NullPointerException.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.omni.jts.util.WFSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Static-only facade: the private constructor blocks instances, and every method reads the loggers
 * that initialize stores in the static fields.
 */
public final class WFLogger {

	/**
	 * Common loggers shared by all cabinets. They stay null until initialize assigns them, so any
	 * print or write call made earlier throws NullPointerException.
	 */
	private static org.apache.log4j.Logger errorLogger;
	private static org.apache.log4j.Logger consoleLogger;
	private static org.apache.log4j.Logger queryLogger;
	private static org.apache.log4j.Logger transactionLogger;
	private static org.apache.log4j.Logger XMLLogger;
	private static org.apache.log4j.Logger JMSLogger;
	private static org.apache.log4j.Logger PSOutLogger;
	private static org.apache.log4j.Logger PSErrLogger;
	private static org.apache.log4j.Logger PSXMLLogger;
	private static org.apache.log4j.Logger WSResLogger;
	private static org.apache.log4j.Logger WSReqLogger;

	private static org.apache.log4j.Logger WSOutLogger;
	private static org.apache.log4j.Logger WSErrLogger;
	private static org.apache.log4j.Logger WSXMLLogger;

	private static org.apache.log4j.Logger SAPOutLogger;
	private static org.apache.log4j.Logger SAPErrLogger;
	private static org.apache.log4j.Logger SAPXMLLogger;
	private static org.apache.log4j.Logger SharePointLogger;

	/**
	 * Per-cabinet loggers keyed by the cabinet name in upper case. The matching logger names and
	 * directories use lower case, so "Cab1" maps to key "CAB1" and directory "cab1".
	 */
	private static HashMap<String, org.apache.log4j.Logger> xmlLoggerHMap = new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> transLoggerHMap = new HashMap<String, org.apache.log4j.Logger>();

	private static org.apache.log4j.Logger TimeThresholdLogger;
	private static org.apache.log4j.Logger SizeThresholdLogger;

	/**
	 * Each map below holds one channel of per-cabinet loggers. They are filled only by initialize
	 * and only for cabinets in its cabinetList. A lookup for any other cabinet returns null.
	 */
	private static java.util.HashMap<String, org.apache.log4j.Logger> errorLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> consoleLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> queryLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> psOutLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> psErrLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> psXMLLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> WSResLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static java.util.HashMap<String, org.apache.log4j.Logger> WSReqLoggerHMap = new java.util.HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> sizeTransLoggerHMap = new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> timeTransLoggerHMap = new HashMap<String, org.apache.log4j.Logger>();
	/**
	 * Root log directory from the last initialize call. The resolved appender file paths are built
	 * on it, and so are the defaults that apply when the configuration file cannot be used.
	 */
	private static String logPath;

	private static PropertyConfigurator propertyConfigurator;
	/**
	 * Repository that was active when initialize ran. getLogger and configureProperty compare its
	 * class name to choose between log4j's own repository and the WFLogManager bridge.
	 */
	private static LoggerRepository loggerRepositoryCheck;

	private WFLogger() {
	} // Prevents instantiation

	/** Without cabinet-wise loggers: only the common ones. */
	public static void initialize(String logDir, String logConfigDir) {
		// Passes an empty table, so the cabinet loops in initialize and loadProperties never run
		// and only the common loggers are configured.
		initialize(logDir, logConfigDir, new Hashtable());
	}

	/**
	 * Only the keys of cabinetList are used, as cabinet names, through toString. Its values are
	 * never read. A cabinet listed twice under different case gets one directory and one map
	 * entry, and the later logger wins.
	 */
	public static void initialize(String logDir, String logConfigDir, Hashtable cabinetList) {
		File file = null;
		org.apache.log4j.Logger XMLLogger1 = null;
		org.apache.log4j.Logger transactionLogger1 = null;
		org.apache.log4j.Logger sizeThresholdLogger1 = null;
		org.apache.log4j.Logger timeThresholdLogger1 = null;

		org.apache.log4j.Logger errorLogger1 = null;
		org.apache.log4j.Logger consoleLogger1 = null;
		org.apache.log4j.Logger queryLogger1 = null;
		org.apache.log4j.Logger psOutLogger1 = null;
		org.apache.log4j.Logger psXMLLogger1 = null;
		org.apache.log4j.Logger psErrLogger1 = null;

		org.apache.log4j.Logger WSResLogger1 = null;
		org.apache.log4j.Logger WSReqLogger1 = null;
		// Must be set before loadConfiguration, because both the resolved and default file paths
		// are built from logPath.
		logPath = logDir;
		file = new File(logPath);

		// mkdir creates only the last path element, and its result is ignored. If the parent is
		// missing, the directory is not created and appenders will fail later when they open their
		// files.
		if (!(file.exists())) {
			file.mkdir();
		}

		String logDirCab = null;
		Enumeration itr = cabinetList.keys();

		// Must run before the getLogger calls below, since getLogger dereferences this field to
		// choose the logger source.
		loggerRepositoryCheck = LogManager.getLoggerRepository();

		errorLogger = getLogger("com.garlevel.omniflow.errorLogger");
		consoleLogger = getLogger("com.garlevel.omniflow.consoleLogger");
		queryLogger = getLogger("com.garlevel.omniflow.queryLogger");
		XMLLogger = getLogger("com.garlevel.omniflow.XMLLogger");
		
		TimeThresholdLogger = getLogger("com.garlevel.omniflow.TimeThresholdLogger");
		SizeThresholdLogger = getLogger("com.garlevel.omniflow.SizeThresholdLogger");
		
		transactionLogger = getLogger("com.garlevel.omniflow.transactionLogger");
		JMSLogger = getLogger("com.garlevel.omniflow.JMSLogger");
		PSOutLogger = getLogger("com.garlevel.omniflow.PSOutLogger");
		PSErrLogger = getLogger("com.garlevel.omniflow.PSErrLogger");
		PSXMLLogger = getLogger("com.garlevel.omniflow.PSXMLLogger");
		WSOutLogger = getLogger("com.garlevel.omniflow.WSOutLogger");
		WSErrLogger = getLogger("com.garlevel.omniflow.WSErrLogger");
		WSXMLLogger = getLogger("com.garlevel.omniflow.WSXMLLogger");
		WSResLogger = getLogger("com.garlevel.omniflow.WSResLogger");
		WSReqLogger = getLogger("com.garlevel.omniflow.WSReqLogger");
		SAPOutLogger = getLogger("com.garlevel.omniflow.SAPOutLogger");
		SAPErrLogger = getLogger("com.garlevel.omniflow.SAPErrLogger");
		SAPXMLLogger = getLogger("com.garlevel.omniflow.SAPXMLLogger");
		SharePointLogger = getLogger("com.garlevel.omniflow.SharePointLogger");

		// For each cabinet, creates logDir/<cabinet lower case> and registers eleven per-cabinet
		// loggers. Each is named "<common logger name>.<cabinet lower case>", so they become
		// children of the common loggers in the log4j hierarchy.
		while (itr.hasMoreElements()) {
			String strCabinetName = itr.nextElement().toString();
			logDirCab = logDir + File.separatorChar + strCabinetName.toLowerCase();
			file = new File(logDirCab);

			if (!(file.exists())) {
				file.mkdir();
			}

			// For cabinet "Cab1" this requests logger "...XMLLogger.cab1" and stores it under key
			// "CAB1".
			XMLLogger1 = getLogger(new String("com.garlevel.omniflow.XMLLogger." + strCabinetName.toLowerCase()));
			xmlLoggerHMap.put(strCabinetName.toUpperCase(), XMLLogger1);

			transactionLogger1 = getLogger(new String("com.garlevel.omniflow.transactionLogger." + strCabinetName.toLowerCase()));
			transLoggerHMap.put(strCabinetName.toUpperCase(), transactionLogger1);
			
			errorLogger1 = getLogger(new String("com.garlevel.omniflow.errorLogger." + strCabinetName.toLowerCase()));
			errorLoggerHMap.put(strCabinetName.toUpperCase(), errorLogger1);

			consoleLogger1 = getLogger(new String("com.garlevel.omniflow.consoleLogger." + strCabinetName.toLowerCase()));
			consoleLoggerHMap.put(strCabinetName.toUpperCase(), consoleLogger1);

			queryLogger1 = getLogger(new String("com.garlevel.omniflow.queryLogger." + strCabinetName.toLowerCase()));
			queryLoggerHMap.put(strCabinetName.toUpperCase(), queryLogger1);

			psOutLogger1 = getLogger(new String("com.garlevel.omniflow.PSOutLogger." + strCabinetName.toLowerCase()));
			psOutLoggerHMap.put(strCabinetName.toUpperCase(), psOutLogger1);

			psErrLogger1 = getLogger(new String("com.garlevel.omniflow.PSErrLogger." + strCabinetName.toLowerCase()));
			psErrLoggerHMap.put(strCabinetName.toUpperCase(), psErrLogger1);

			psXMLLogger1 = getLogger(new String("com.garlevel.omniflow.PSXMLLogger." + strCabinetName.toLowerCase()));
			psXMLLoggerHMap.put(strCabinetName.toUpperCase(), psXMLLogger1);

			WSResLogger1 = getLogger(new String("com.garlevel.omniflow.WSResLogger." + strCabinetName.toLowerCase()));
			WSResLoggerHMap.put(strCabinetName.toUpperCase(), WSResLogger1);

			WSReqLogger1 = getLogger(new String("com.garlevel.omniflow.WSReqLogger." + strCabinetName.toLowerCase()));
			WSReqLoggerHMap.put(strCabinetName.toUpperCase(), WSReqLogger1);
			
			sizeThresholdLogger1 = getLogger(new String("com.garlevel.omniflow.SizeThresholdLogger." + strCabinetName.toLowerCase()));
			sizeTransLoggerHMap.put(strCabinetName.toUpperCase(), sizeThresholdLogger1);
			
			timeThresholdLogger1 = getLogger(new String("com.garlevel.omniflow.TimeThresholdLogger." + strCabinetName.toLowerCase()));
			timeTransLoggerHMap.put(strCabinetName.toUpperCase(), timeThresholdLogger1);
		}

		// Configuration runs only after every logger has been looked up, so the levels and
		// appenders it assigns apply to these existing objects.
		loadConfiguration(logConfigDir, cabinetList );
	}

	/**
	 * Loads propPath as a properties file and expands it for the cabinets. If reading or expanding
	 * throws any exception, it switches to the built-in defaults without cabinet entries, then
	 * applies whichever set it ended up with.
	 */
	private static void loadConfiguration(String propPath, Hashtable cabinetList) {
		Properties props = new java.util.Properties();
		FileInputStream fIn = null;
		// configureProperty later reads this static field, so it has to be created before that
		// call.
		propertyConfigurator = new PropertyConfigurator();

		try {
			fIn = new FileInputStream(propPath);
			props.load(fIn);

			// When the template appender of a per-cabinet expansion lacks MaxBackupIndex,
			// MaxFileSize, layout or ConversionPattern, setProperty receives null. Hashtable then
			// throws NullPointerException, so control reaches the catch below and the defaults
			// replace the whole file.
			props = loadProperties(props, cabinetList);
		} catch (Exception ioe) {
			// Defaults cover only the common loggers. No cabinet directories get appenders in this
			// case.
			props = loadProperties();
		} finally {
			// Closing is kept apart so a close failure is only reported through WFSUtil.printErr
			// and does not undo the properties already loaded.
			try {
				if (fIn != null) {
					fIn.close();
					fIn = null;
				}
			} catch (Exception ioe) {
				WFSUtil.printErr("", ioe);
			}
		}
		// Runs on both paths, after the stream is closed.
		configureProperty(props);
	}

	/**
	 * Returns a copy of the file's properties with two changes. Every appender File path used by a
	 * log4j.logger entry is made absolute under logPath. For each cabinet, each such appender is
	 * cloned as "<cabinet lower case><appender>" with its file in the cabinet's directory, and the
	 * per-cabinet logger is pointed at it.
	 */
	private static Properties loadProperties(Properties prop, Hashtable cabinetList) {
		Properties props = prop;
		// resolved takes props as its defaults, so any key not set on resolved still falls back to
		// the file's value.
		Properties resolved = new Properties(props);
		StringTokenizer tokenizer = null;
		Enumeration keys = null;
		String key = "";
		String value = "";
		String token = "";
		String cabinetAppenderKey = "";
		String templateAppenderKey = "";

		StringBuffer logName = null;
		String loggerName = null;
		String loggermode = null;

		String strCabinetName = null;
		Enumeration itr = cabinetList.keys();

		keys = props.keys();

		// One pass over the file's keys. Non-File keys are copied directly, and logger keys drive
		// the appender rewriting below.
		while (keys.hasMoreElements()) {
			key = ((String) keys.nextElement()).trim();
			value = props.getProperty(key);
			
			// File keys are skipped here because they are written, already prefixed with logPath,
			// when a logger that uses the appender is processed.
			if ((value != null) && (!(key.endsWith(".File"))))
				resolved.setProperty(key, value);
			
			// A value such as "debug, A1" is split on commas. The level and each appender name
			// come out as separate tokens.
			if (key.startsWith("log4j.logger.")) {
				logName = new StringBuffer(key);
				value = props.getProperty(key);
				tokenizer = new StringTokenizer(value, ",");
				// loggermode holds the token before the current one and is null for the first
				// token. It is the text placed before the cloned appender name in the per-cabinet
				// logger value.
				loggermode = null;
				while (tokenizer.hasMoreTokens()) {
					token = tokenizer.nextToken();
					// Each token is tried as an appender name. For the level token "debug" the key
					// "log4j.appender.debug.File" is normally absent, so nothing happens except
					// updating loggermode.
					key = "log4j.appender." + (token.trim()) + ".File";
					value = props.getProperty(key);
					
					if (value != null) {
						// For example, "A1.File=Error.log" with logPath "/logs" becomes
						// "/logs/Error.log" on this platform's separator.
						resolved.setProperty(key, logPath + File.separator + value);
						String originalValue = value;
						
						// itr is shared across all logger keys and consumed here, so it must be
						// reset after this loop or the next appender would see no cabinets.
						while (itr.hasMoreElements()) {
							value = originalValue;
							strCabinetName = itr.nextElement().toString();
							// Last segment of the logger key, for example "errorLogger" from
							// "log4j.logger.<prefix>.errorLogger". It is used only in the
							// additivity key.
							loggerName = new String(logName.substring(logName.lastIndexOf(".") + 1));
							key = new String(logName + "." + strCabinetName.toLowerCase());
							// Trace for "debug, A1" and cabinet "Cab1": loggermode is "debug", so
							// the value is "debug,cab1A1" and the key is
							// "log4j.logger.<prefix>.errorLogger.cab1".
							value = new String(loggermode + "," + strCabinetName.toLowerCase() + token.trim());
							
							// The key is the same for every appender token of one logger, so when
							// a logger lists several appenders the value written for the last one
							// is kept.
							if (loggermode != null)
								resolved.setProperty(key, value);
							else
								resolved.setProperty(new String(logName + "." + strCabinetName.toLowerCase()), new String("debug, " + strCabinetName.toLowerCase() + token.trim()));
							// Stops per-cabinet messages from also reaching the parent logger's
							// shared file. The key uses the fixed "com.garlevel.omniflow." prefix,
							// so it matches only loggers named directly under it.
							resolved.setProperty(new String("log4j.additivity.com.newgen.omniflow." + loggerName + "." + strCabinetName.toLowerCase()), new String("false"));
							// templateAppenderKey names the file's appender, and
							// cabinetAppenderKey names its per-cabinet clone. For "A1" and "Cab1"
							// these are "log4j.appender.A1" and "log4j.appender.cab1A1".
							templateAppenderKey = "log4j.appender." + token.trim();
							cabinetAppenderKey = "log4j.appender." + strCabinetName.toLowerCase() + token.trim();
							// The clone is always a RollingFileAppender, whatever class the
							// template appender uses.
							resolved.setProperty(cabinetAppenderKey, new String("org.apache.log4j.RollingFileAppender"));
							key = cabinetAppenderKey + ".File";
							// The per-cabinet file keeps the template's file name inside the
							// cabinet directory, for example "/logs/cab1/Error.log", which
							// initialize has already created.
							value = new String(logPath + File.separator + strCabinetName.toLowerCase() + File.separator + originalValue);
							resolved.setProperty(key, value);
							key = cabinetAppenderKey + ".MaxBackupIndex";
							// Size, backup count and layout are copied from the template. A
							// missing template key makes setProperty throw, which
							// loadConfiguration catches.
							value = props.getProperty(templateAppenderKey + ".MaxBackupIndex");
							resolved.setProperty(key, value);
							key = cabinetAppenderKey + ".MaxFileSize";
							value = props.getProperty(templateAppenderKey + ".MaxFileSize");
							resolved.setProperty(key, value);
							key = cabinetAppenderKey + ".layout";
							value = props.getProperty(templateAppenderKey + ".layout");
							resolved.setProperty(key, value);
							key = cabinetAppenderKey + ".layout.ConversionPattern";
							value = props.getProperty(templateAppenderKey + ".layout.ConversionPattern");
							resolved.setProperty(key, value);
						}	
						// Rewinds the cabinet enumeration so the next appender, or the next logger
						// key, again iterates over every cabinet.
						itr = cabinetList.keys();
					}
					// The current token becomes the prefix used for the next appender token of the
					// same value.
					loggermode = token.trim();
				}
				tokenizer = null;
			}
		}
		// Returned with its defaults chain, so configureProperty sees the file's keys plus the
		// resolved overrides.
		return resolved;
	}

	/**
	 * Built-in configuration used when the file cannot be loaded or expanded. It defines eight
	 * loggers at debug level, each with additivity off and its own RollingFileAppender under
	 * logPath. Each appender has 5MB files, ten backups and a timestamp-and-level pattern.
	 */
	private static Properties loadProperties() {
		Properties prop = new Properties();
		// Each block follows one pattern: the logger key maps to "debug, <letter>", and the other
		// keys define the appender named by that letter.
		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.errorLogger"), new String("debug, E"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.errorLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.E"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.E.File"), new String(logPath + File.separator + "Error.log"));
		prop.setProperty(new String("log4j.appender.E.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.E.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.E.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.E.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.consoleLogger"), new String("debug, C"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.consoleLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.C"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.C.File"), new String(logPath + File.separator + "Console.log"));
		prop.setProperty(new String("log4j.appender.C.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.C.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.C.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.C.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.queryLogger"), new String("debug, Q"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.queryLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.Q"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.Q.File"), new String(logPath + File.separator + "Query.log"));
		prop.setProperty(new String("log4j.appender.Q.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.Q.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.Q.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.Q.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.transactionLogger"), new String("debug, T"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.transactionLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.T"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.T.File"), new String(logPath + File.separator + "Transaction.log"));
		prop.setProperty(new String("log4j.appender.T.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.T.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.T.layout"), new String("org.apache.log4j.PatternLayout"));
		// Unlike the other defaults, the transaction pattern ends with a single line separator, so
		// its entries are not followed by a blank line.
		prop.setProperty(new String("log4j.appender.T.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.XMLLogger"), new String("debug, X"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.XMLLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.X"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.X.File"), new String(logPath + File.separator + "XML.log"));
		prop.setProperty(new String("log4j.appender.X.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.X.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.X.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.X.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.JMSLogger"), new String("debug, J"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.JMSLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.J"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.J.File"), new String(logPath + File.separator + "JMS.log"));
		prop.setProperty(new String("log4j.appender.J.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.J.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.J.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.J.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));
		
		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.TimeThresholdLogger"), new String("debug, H"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.TimeThresholdLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.H"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.H.File"), new String(logPath + File.separator + "TimeThreshold.log"));
		prop.setProperty(new String("log4j.appender.H.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.H.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.H.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.H.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));
		
		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.SizeThresholdLogger"), new String("debug, S"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.SizeThresholdLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.S"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.S.File"), new String(logPath + File.separator + "SizeThreshold.log"));
		prop.setProperty(new String("log4j.appender.S.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.S.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.S.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.S.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.com.newgen.omniflow.SharePointLogger"), new String("debug, R"));
		prop.setProperty(new String("log4j.additivity.com.newgen.omniflow.SharePointLogger"), new String("false"));
		prop.setProperty(new String("log4j.appender.R"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.R.File"), new String(logPath + File.separator + "SharePoint.log"));
		prop.setProperty(new String("log4j.appender.R.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.R.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.R.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.R.layout.ConversionPattern"),
				new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		return prop;
	}

	/*********************************************************************************************
	 * METHODs USED TO HANDLE ERROR LOGGING
	 ********************************************************************************************/

	public static void printErr(Object message) {
		// Logs at DEBUG on the common error logger, so output depends on that logger's configured
		// level.
		errorLogger.debug(message);
	}

	public static void printErr(Object message, String strCabinetName) {
		// Unknown cabinets fall back to the common error logger, so this overload never
		// dereferences a missing map entry. The name itself must still be non-null.
		if (!(errorLoggerHMap.containsKey(strCabinetName.toUpperCase())))
			errorLogger.debug(message);
		else
			errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printErr(Throwable message) {
		// Routes through printErr(Object, Throwable) with an empty message so the stack trace is
		// logged.
		printErr("", message);
	}

	/**
	 * Unknown cabinets also fall back here. Unlike the one-argument form, a known cabinet's logger
	 * receives the Throwable directly.
	 */
	public static void printErr(Throwable message, String strCabinetName) {
		if (!(errorLoggerHMap.containsKey(strCabinetName.toUpperCase())))
			printErr("", message);
		else
			errorLoggerHMap.get(strCabinetName.toUpperCase()).debug("", message);
	}

	public static void printPSErr(Object message) {
		PSErrLogger.debug(message);
	}

	public static void printPSErr(Object message, String strCabinetName) {
		// There is no fallback, so a cabinet not given to initialize makes get return null and the
		// call throws NullPointerException.
		psErrLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printErr(Object message, Throwable t) {
		errorLogger.debug(message, t);
	}

	public static void printErr(Object message, Throwable t, String strCabinetName) {
		if (!(errorLoggerHMap.containsKey(strCabinetName.toUpperCase())))
			errorLogger.debug(message, t);
		else
			errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message, t);
	}

	public static void printPSErr(Object message, Throwable t) {
		PSErrLogger.debug(message, t);
	}

	public static void printPSErr(Object message, Throwable t, String strCabinetName) {
		psErrLoggerHMap.get(strCabinetName.toUpperCase()).debug(message, t);
	}

	/*
	 * Methods logging at an explicit log level
	 */
	public static void printErr(Level level, Object message, Throwable t) {
		// The caller picks the level, so the message is written only if the error logger is
		// enabled for it.
		errorLogger.log(level, message, t);
	}

	public static void printErr(Level level, Object message, Throwable t, String strCabinetName) {
		if (!(errorLoggerHMap.containsKey(strCabinetName.toUpperCase())))
			errorLogger.log(level, message, t);
		else
			errorLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message, t);
	}

	public static void printPSErr(Level level, Object message, Throwable t) {
		PSErrLogger.log(level, message, t);
	}

	public static void printPSErr(Level level, Object message, Throwable t, String strCabinetName) {
		psErrLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message, t);
	}

	/*********************************************************************************************
	 * METHODs USED TO HANDLE CONSOLE LOGGING
	 ********************************************************************************************/

	public static void printOut(Object message) {
		consoleLogger.debug(message);
	}

	public static void printOut(Object message, String strCabinetName) {
		// Per-cabinet console output has no fallback, so the cabinet must have been passed to
		// initialize.
		consoleLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printPSOut(Object message) {
		PSOutLogger.debug(message);
	}

	public static void printPSOut(Object message, String strCabinetName) {
		psOutLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	/*
	 * Methods logging at an explicit log level
	 */
	public static void printOut(Level level, Object message) {
		consoleLogger.log(level, message);
	}

	public static void printOut(Level level, Object message, String strCabinetName) {
		consoleLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message);
	}

	/*********************************************************************************************
	 * METHODs USED TO HANDLE QUERY LOGGING
	 ********************************************************************************************/

	public static void printQuery(Object message) {
		queryLogger.debug(message);
	}

	public static void printQuery(Object message, String strCabinetName) {
		queryLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	/*
	 * Methods logging at an explicit log level
	 */
	public static void printQuery(Level level, Object message) {
		queryLogger.log(level, message);
	}

	public static void printQuery(Level level, Object message, String strCabinetName) {
		queryLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message);
	}

	public static void printPSOut(Level level, Object message) {
		PSOutLogger.log(level, message);
	}

	public static void printPSOut(Level level, Object message, String strCabinetName) {
		psOutLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message);
	}

	/*********************************************************************************************
	 * METHODs USED TO HANDLE OTHER LOGGING
	 ********************************************************************************************/

	public static void writeLog(char type, StringBuffer message) {
		// Converts the buffer once and reuses the String overload's routing by type letter.
		WFLogger.writeLog(type, message.toString());
	}

	public static void writeLog(char type, String message) {
		// Letters select a common logger regardless of case. Any other letter, including 'q', 'e'
		// and 'c', is ignored without logging.
		switch (type) {
		case 't':
		case 'T':
			transactionLogger.debug(message);
			break;
		case 'x':
		case 'X':
			XMLLogger.debug(message);
			break;
		case 'j':
		case 'J':
			JMSLogger.debug(message);
			break;
		case 'w':
		case 'W':
			WSXMLLogger.debug(message);
			break;
		case 'p':
		case 'P':
			SAPXMLLogger.debug(message);
			break;
		case 's':
		case 'S':
			SizeThresholdLogger.debug(message);
			break;
		case 'h':
		case 'H':
			TimeThresholdLogger.debug(message);
			break;
		case 'r':
		case 'R':
			SharePointLogger.debug(message);
			break;
		}
	}

	/**
	 * The per-cabinet letters differ from the common overload: 'q', 'e' and 'c' are accepted here,
	 * while 'j', 'w', 'p' and 'r' are ignored. An unregistered cabinet throws NullPointerException
	 * for every accepted letter.
	 */
	public static void writeLog(char type, String message, String strCabinetName) {
		switch (type) {
		case 't':
		case 'T':
			transLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 'x':
		case 'X':
			xmlLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 'q':
		case 'Q':
			queryLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 's':
		case 'S':
			sizeTransLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 'h':
		case 'H':
			timeTransLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 'e':
		case 'E':
			errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		case 'c':
		case 'C':
			consoleLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
			break;
		}

	}

	/**
	 * Only 'x' or 'X' does anything, and it writes to the PS XML logger. Every other letter is
	 * dropped.
	 */
	public static void writeUtilLog(char type, String message) {
		switch (type) {
		case 'x':
		case 'X':
			PSXMLLogger.debug(message);
			break;
		}
	}

	/**
	 * Same single-letter rule as above, resolved through the per-cabinet PS XML map by upper-cased
	 * cabinet name.
	 */
	public static void writeUtilLog(char type, String message, String cabName) {
		switch (type) {
		case 'x':
		case 'X':
			psXMLLoggerHMap.get(cabName.toUpperCase()).debug(message);
			break;
		}
	}

	/*********************************************************************************************
	 * Runtime log level control
	 ********************************************************************************************/
	/**
	 * Returns true if the given log type shall be logged in log file for the
	 * appropriate input logging level
	 * 
	 * @param logType
	 *            : C- Console Log, E- Error Log, H- Time Threshold Log, Q- Query Log,
	 *            S- Size Threshold Log, T- Transaction Log, X- XML Log
	 * @param level
	 *            : Log Priority as passed
	 * @return boolean true or false if logging is allowed or not
	 */
	public static boolean isLogEnabled(char logType, Level level) {
		// Lets callers skip building expensive messages. An unknown letter yields false rather
		// than an exception.
		switch (logType) {
		case 'C':
		case 'c':
			return consoleLogger.isEnabledFor(level);
		case 'E':
		case 'e':
			return errorLogger.isEnabledFor(level);
		case 'Q':
		case 'q':
			return queryLogger.isEnabledFor(level);
		case 'T':
		case 't':
			return transactionLogger.isEnabledFor(level);
		case 'S':
		case 's':
			return SizeThresholdLogger.isEnabledFor(level);
		case 'h':
		case 'H':
			return TimeThresholdLogger.isEnabledFor(level);
		case 'X':
		case 'x':
			return XMLLogger.isEnabledFor(level);
		default:
			return false;
		}
	}

	/**
	 * This method sets the log level for the given log type
	 * 
	 * @param logType
	 *            : C- Console Log, E- Error Log, H- Time Threshold Log, Q- Query Log,
	 *            S- Size Threshold Log, T- Transaction Log, X- XML Log
	 * @param level
	 *            : Log Priority as passed
	 */

	public static void setLogLevel(char logType, String level) {
		// Level.toLevel falls back to the given default when the string is not a known level name.
		// For example, setLogLevel('c', "verbose") sets INFO, and setLogLevel('t', "verbose") sets
		// DEBUG. Unknown letters change nothing.
		switch (logType) {
		case 'C':
		case 'c':
			// Only the common logger changes. Per-cabinet children keep any level the
			// configuration gave them and otherwise inherit this one.
			consoleLogger.setLevel(Level.toLevel(level, Level.INFO));
			break;
		case 'Q':
		case 'q':
			queryLogger.setLevel(Level.toLevel(level, Level.INFO));
			break;
		case 'E':
		case 'e':
			errorLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			break;
		case 'T':
		case 't':
			transactionLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			break;
		case 'S':
		case 's':
			SizeThresholdLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			break;
		case 'h':
		case 'H':
			TimeThresholdLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			break;
		case 'X':
		case 'x':
			XMLLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			break;
		}
	}

	/**
	 * This method returns the log level of the given log type
	 * 
	 * @param logType
	 *            : C- Console Log, E- Error Log, H- Time Threshold Log, Q- Query Log,
	 *            S- Size Threshold Log, T- Transaction Log, X- XML Log
	 */

	public static String getLogLevel(char logType) {
		// Reports the effective level, so a logger with no level of its own shows the level
		// inherited from its nearest configured ancestor.
		switch (logType) {
		case 'E':
		case 'e':
			return errorLogger.getEffectiveLevel().toString();
		case 'C':
		case 'c':
			return consoleLogger.getEffectiveLevel().toString();
		case 'Q':
		case 'q':
			return queryLogger.getEffectiveLevel().toString();
		case 'T':
		case 't':
			return transactionLogger.getEffectiveLevel().toString();
		case 'S':
		case 's':
			return SizeThresholdLogger.getEffectiveLevel().toString();
		case 'h':
		case 'H':
			return TimeThresholdLogger.getEffectiveLevel().toString();
		case 'X':
		case 'x':
			return XMLLogger.getEffectiveLevel().toString();
		}
		// Reached only for letters not listed above, so callers must handle null.
		return null;
	}

	/** Web services request and response logging */
	public static void printWSRequest(Object message) {
		WSReqLogger.debug(message);
	}

	public static void printWSRequest(Object message, String cabName) {
		// Per-cabinet web service request logging has no fallback to the common logger.
		WSReqLoggerHMap.get(cabName.toUpperCase()).debug(message);
	}

	public static void printWSRequest(Level level, Object message) {
		WSReqLogger.log(level, message);
	}

	public static void printWSRequest(Level level, Object message, String cabName) {
		WSReqLoggerHMap.get(cabName.toUpperCase()).log(level, message);
	}

	public static void printWSResponse(Object message) {
		WSResLogger.debug(message);
	}

	public static void printWSResponse(Object message, String cabName) {
		WSResLoggerHMap.get(cabName.toUpperCase()).debug(message);
	}

	public static void printWSResponse(Level level, Object message) {
		WSResLogger.log(level, message);
	}

	public static void printWSResponse(Level level, Object message, String cabName) {
		WSResLoggerHMap.get(cabName.toUpperCase()).log(level, message);
	}


	/* WebService specific logger */
	public static void printWSErr(Object message) {
		// The web service and SAP loggers below exist only as common loggers, with no per-cabinet
		// variants.
		WSErrLogger.debug(message);
	}

	public static void printWSErr(Object message, Throwable t) {
		WSErrLogger.debug(message, t);
	}

	public static void printWSErr(Level level, Object message, Throwable t) {
		WSErrLogger.log(level, message, t);
	}

	public static void printWSOut(Object message) {
		WSOutLogger.debug(message);
	}

	public static void printWSOut(Level level, Object message) {
		WSOutLogger.log(level, message);
	}

	public static void printSAPErr(Object message) {
		SAPErrLogger.debug(message);
	}

	public static void printSAPErr(Object message, Throwable t) {
		SAPErrLogger.debug(message, t);
	}

	public static void printSAPErr(Level level, Object message, Throwable t) {
		SAPErrLogger.log(level, message, t);
	}

	public static void printSAPOut(Object message) {
		SAPOutLogger.debug(message);
	}

	public static void printSAPOut(Level level, Object message) {
		SAPOutLogger.log(level, message);
	}

	/**
	 * All logger lookups go through here. initialize must have set loggerRepositoryCheck first, or
	 * this throws NullPointerException.
	 */
	public static org.apache.log4j.Logger getLogger(String loggerName) {
		org.apache.log4j.Logger logger = null;

		// Compares the active repository's class name to the bridge repository's class name. On a
		// match, loggers come from WFLogManager, and otherwise from log4j directly.
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			logger = WFLogManager.getLogger(loggerName);
		} else {
			logger = org.apache.log4j.Logger.getLogger(loggerName);
		}

		return logger;
	}

	/**
	 * Uses the same repository test as getLogger, so the configuration is applied to the same
	 * repository that supplied the loggers.
	 */
	public static void configureProperty(Properties props) {
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			propertyConfigurator.doConfigure(props, WFLogManager.getLoggerRepository());
		} else {
			propertyConfigurator.doConfigure(props, LogManager.getLoggerRepository());
		}
	}

}
