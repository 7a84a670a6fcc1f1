/*
 * Builds a per-service log4j setup of three rolling file loggers (error, out and XML) in a
 * directory named from the parser's ApplicationName and PSID values, then routes print, level and
 * query calls to them by a one-letter type code. The constructor runs init, which creates the
 * directory, fills a Properties object, looks up the loggers and only then applies that
 * configuration. The static configurator and repository fields are shared by all instances and
 * reset by each init. The static getLogger and configureProperty read them, so they fail on a null
 * field until one instance has been constructed. The appender keys E, X and C carry no service id,
 * so every instance writes configuration under the same appender names.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

public class WFServiceLogger {
	
	private org.apache.log4j.Logger errorLogger;
	private org.apache.log4j.Logger consoleLogger;
	private org.apache.log4j.Logger XMLLogger;

	private String logPath;

	private static PropertyConfigurator propertyConfigurator;
	private static LoggerRepository loggerRepositoryCheck;
	
	public WFServiceLogger(String logPath, XMLParser parser) {
		this.logPath = logPath;
		init(parser);
	}

	private void init(XMLParser parser) {
		File file = null;
		String strApplicationName = parser.getValueOf("ApplicationName");
		String strServiceId = parser.getValueOf("PSID");

		// logPath is joined without a separator, so it must end with one; logPath "/var/wf/",
		// ApplicationName "A" and PSID "7" give "/var/wf/Log_A_7".
		file = new File(logPath + "Log_" + strApplicationName + "_" + strServiceId);
		if (!file.exists()) {
			file.mkdirs();
		}

		Properties prop = new Properties();
		
		// Both statics are reassigned on every construction; getLogger and configureProperty below
		// depend on loggerRepositoryCheck being set here first.
		propertyConfigurator = new PropertyConfigurator();
		loggerRepositoryCheck = LogManager.getLoggerRepository(); 
		
		// Logger names carry the service id so services in one JVM get distinct loggers;
		// additivity false keeps their messages out of ancestor loggers' appenders.
		prop.setProperty(new String("log4j.logger.errorLogger" + strServiceId), new String("debug, E"));
		prop.setProperty(new String("log4j.additivity.errorLogger" + strServiceId), new String("false"));
		prop.setProperty(new String("log4j.appender.E"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.E.File"),
				new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "Error.log"));
		// Each file rolls at 5MB and keeps at most 10 backups, so one log uses about 55MB at most.
		prop.setProperty(new String("log4j.appender.E.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.E.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.E.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.E.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		prop.setProperty(new String("log4j.logger.XMLLogger" + strServiceId), new String("debug, X"));
		prop.setProperty(new String("log4j.additivity.XMLLogger" + strServiceId), new String("false"));
		prop.setProperty(new String("log4j.appender.X"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.X.File"),
				new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "XML.log"));
		prop.setProperty(new String("log4j.appender.X.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.X.MaxFileSize"), new String("5MB"));
		// No ConversionPattern is set for X (or C), so PatternLayout's default "%m%n" writes only
		// the message and a newline.
		prop.setProperty(new String("log4j.appender.X.layout"), new String("org.apache.log4j.PatternLayout"));

		prop.setProperty(new String("log4j.logger.consoleLogger" + strServiceId), new String("debug, C"));
		prop.setProperty(new String("log4j.additivity.consoleLogger" + strServiceId), new String("false"));
		prop.setProperty(new String("log4j.appender.C"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.C.File"),
				new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "Out.log"));
		prop.setProperty(new String("log4j.appender.C.MaxBackupIndex"), new String("10"));
		prop.setProperty(new String("log4j.appender.C.MaxFileSize"), new String("5MB"));
		prop.setProperty(new String("log4j.appender.C.layout"), new String("org.apache.log4j.PatternLayout"));
		// Loggers are fetched by name before configuration; log4j returns the same named logger
		// instance, so the configuration applied next still reaches them.
		errorLogger = getLogger("errorLogger" + strServiceId);
		consoleLogger = getLogger("consoleLogger" + strServiceId);
		XMLLogger = getLogger("XMLLogger" + strServiceId);
		configureProperty(prop);
	}
	

	public void printErr(Object message) {
		errorLogger.debug(message);
	}

	/**
	 * Logs an empty message at DEBUG with the throwable's stack trace attached.
	 */
	public void printErr(Throwable message) {
		printErr("", message);
	}

	public void printErr(Object message, Throwable t) {
		errorLogger.debug(message, t);
	}

	/**
	 * Unlike the other printErr overloads, which always log at DEBUG, the caller picks the level
	 * here.
	 */
	public void printErr(Level level, Object message, Throwable t) {
		errorLogger.log(level, message, t);
	}

	public void printOut(Object message) {
		consoleLogger.debug(message);
	}

	public void printOut(Level level, Object message) {
		consoleLogger.log(level, message);
	}

	public void printXML(StringBuffer xml) {
		writeLog('X', xml);
	}

	public void printXML(String xml) {
		writeLog('X', xml);
	}

	/**
	 * The buffer is converted to a String first, so a null buffer throws before any type check.
	 */
	public void writeLog(char type, StringBuffer message) {
		writeLog(type, message.toString());
	}

	// Only the XML log type is written; other types are ignored
	public void writeLog(char type, String message) {
		switch (type) {
		case 'X':
		case 'x':
			XMLLogger.debug(message);
			break;
		default:
			break;
		}
	}

	/**
	 * 'T' is answered by the XML logger; an unrecognised code returns false rather than throwing.
	 */
	public boolean isLogEnabled(char logType, Level level) {
		switch (logType) {
		case 'C':
		case 'c':
			return consoleLogger.isEnabledFor(level);
		case 'E':
		case 'e':
			return errorLogger.isEnabledFor(level);
		case 'X':
		case 'x':
		case 'T':
		case 't':
			return XMLLogger.isEnabledFor(level);
		default:
			return false;
		}
	}

	/**
	 * Level.toLevel falls back to the given default for an unrecognised name: for 'C', "verbose"
	 * sets INFO while the notice is logged at WARN. The notice goes through the out logger at the
	 * requested level, so it is dropped when that is below the out logger's own level. 'T' only
	 * logs a notice and changes no level; an unknown code does nothing.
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
		case 'X':
		case 'x':
			XMLLogger.setLevel(Level.toLevel(level, Level.DEBUG));
			printOut(Level.toLevel(level, Level.WARN), "Changed XML Logs level to " + Level.toLevel(level, Level.DEBUG));
			break;
		case 'T':
		case 't':
			printOut(Level.toLevel(level, Level.WARN), "Changed transaction Logs level to " + Level.toLevel(level, Level.DEBUG));
			break;
		}
	}

	/**
	 * getLevel reports only a level assigned to the logger itself, which init's "debug" property
	 * or setLogLevel supplies; an unknown code returns null.
	 */
	public String getLogLevel(char logType) {
		switch (logType) {
		case 'C':
		case 'c':
			return consoleLogger.getLevel().toString();
		case 'E':
		case 'e':
			return errorLogger.getLevel().toString();
		case 'X':
		case 'x':
		case 'T':
		case 't':
			return XMLLogger.getLevel().toString();
		}
		return null;
	}

	// Under the JBoss log4j bridge, loggers come from WFLogManager instead of log4j directly
	public static org.apache.log4j.Logger getLogger(final String loggerName) {
		org.apache.log4j.Logger logger = null;
		// The repository class is matched by name, so this class has no compile-time reference to
		// the JBoss bridge.
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			logger = WFLogManager.getLogger(loggerName);
		} else {
			logger = org.apache.log4j.Logger.getLogger(loggerName);
		}
		return logger;
	}

	public static void configureProperty(Properties props) {
		// Configuration goes to the same repository that getLogger draws loggers from, so both
		// must take the same branch.
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			propertyConfigurator.doConfigure(props, WFLogManager.getLoggerRepository());
		} else {
			propertyConfigurator.doConfigure(props, LogManager.getLoggerRepository());
		}
	}

}
