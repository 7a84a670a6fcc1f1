/*
 * Sets up per-service logging in two modes, chosen by the constructor. The path-and-parser
 * constructor builds a log4j property set for three rolling file loggers whose names end in the
 * service id. It fetches those loggers from the active repository and then applies the properties;
 * writeLog, printOut(Level, ...) and the level methods act on these loggers. The
 * cabinet-and-app-id constructor only stores the two ids that printErr, printOut(Object) and
 * printXML pass to NGUtil, and leaves the log4j loggers unassigned. The static getLogger and
 * configureProperty choose their repository route by the same class-name check, so loggers and
 * configuration go to the same place.
 */
package com.garlevel.omni.wf.util.log;

import com.garlevel.commonlogger.NGUtil;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

public class WFServiceLogger
{
	private org.apache.log4j.Logger errorLogger;
	private org.apache.log4j.Logger consoleLogger;
	private org.apache.log4j.Logger XMLLogger;
	/**
	 * Used as a raw string prefix with no separator added, so it must end with a separator for the
	 * log folder to be created inside it.
	 */
	private String logPath;
	/**
	 * strCabinet and strAppId are set only by the two-argument constructor; the NGUtil-based print
	 * methods pass them as they are.
	 */
	private String strCabinet;
	private String strAppId;

	public WFServiceLogger(String logPath, XMLParser parser)
	{
		this.logPath = logPath;
		init(parser);
	}
	
	public WFServiceLogger(String strcab,String strAppId) 
	{
		strCabinet = strcab;
		this.strAppId = strAppId;
	}

	private void init(XMLParser parser)
	{
		File file = null;
		String strApplicationName = parser.getValueOf("ApplicationName");
		String strServiceId = parser.getValueOf("PSID");
		// For example, logPath "/var/logs/", ApplicationName "App" and PSID "7" give the folder
		// "/var/logs/Log_App_7", which later holds Error.log, XML.log and Out.log.
		file = new File(logPath + "Log_" + strApplicationName + "_" + strServiceId);
		if (!file.exists())
			file.mkdirs();
		Properties prop = new Properties();

		// Error Logger
		prop.setProperty(new String("log4j.logger.errorLogger" + strServiceId), new String("debug, E"));
		// Additivity false keeps these events from also reaching the appenders of parent loggers
		// such as the root logger.
		prop.setProperty(new String("log4j.additivity.errorLogger" + strServiceId), new String("false"));
		prop.setProperty(new String("log4j.appender.E"),new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.E.File"),new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "Error.log"));
		// Each file rolls over at 5MB and keeps 10 backups, so a log holds at most 11 files on
		// disk.
		prop.setProperty(new String("log4j.appender.E.MaxBackupIndex"),new String("10"));
		prop.setProperty(new String("log4j.appender.E.MaxFileSize"),new String("5MB"));	
		prop.setProperty(new String("log4j.appender.E.layout"),new String("org.apache.log4j.PatternLayout"));
		prop.setProperty(new String("log4j.appender.E.layout.ConversionPattern"),new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));
		// End of Error Logger

		// XML Logger
		prop.setProperty(new String("log4j.logger.XMLLogger" + strServiceId), new String("debug, X"));
		prop.setProperty(new String("log4j.additivity.XMLLogger" + strServiceId), new String("false"));		
		prop.setProperty(new String("log4j.appender.X"),new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.X.File"),new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "XML.log"));
		prop.setProperty(new String("log4j.appender.X.MaxBackupIndex"),new String("10"));
		prop.setProperty(new String("log4j.appender.X.MaxFileSize"),new String("5MB"));
		// No ConversionPattern is set for X (or C), so PatternLayout uses its default pattern of
		// the message followed by a newline.
		prop.setProperty(new String("log4j.appender.X.layout"), new String("org.apache.log4j.PatternLayout"));
		// End of XML Logger

		// Console Logger
		prop.setProperty(new String("log4j.logger.consoleLogger" + strServiceId),new String("debug, C"));
		prop.setProperty(new String("log4j.additivity.consoleLogger" + strServiceId),new String("false"));
		prop.setProperty(new String("log4j.appender.C"),new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty(new String("log4j.appender.C.File"),new String(logPath + "Log_" + strApplicationName + "_" + strServiceId + File.separatorChar + "Out.log"));
		prop.setProperty(new String("log4j.appender.C.MaxBackupIndex"),new String("10"));
		prop.setProperty(new String("log4j.appender.C.MaxFileSize"),new String("5MB"));
		prop.setProperty(new String("log4j.appender.C.layout"), new String("org.apache.log4j.PatternLayout"));
		// End of console logger

		PropertyConfigurator pconfig = new PropertyConfigurator();
		// The repository is read once, so the same class check decides both where the loggers come
		// from and where the properties are applied.
		LoggerRepository loggerRepositoryCheck = LogManager.getLoggerRepository();
		errorLogger = getLogger("errorLogger" + strServiceId, loggerRepositoryCheck);
		consoleLogger = getLogger("consoleLogger" + strServiceId, loggerRepositoryCheck);
		XMLLogger = getLogger("XMLLogger" + strServiceId, loggerRepositoryCheck);
		// Configuring after getLogger still affects the three loggers, because configuration
		// applies to the named logger instances the repository already holds.
		configureProperty(pconfig, prop, loggerRepositoryCheck);
	}

	/**
	 * Message to printed in error log file
	 * @param message
	 */
	public void printErr(Object message)
	{
		NGUtil.writeServiceErrorLog(strCabinet, "WF_Services", strAppId, message);
	}
	
	/**
	 * Throwable will be printed in error log file
	 * @param message
	 */
	public void printErr(Throwable message)
	{
		printErr("", message);		
	}
	
	/**
	 * Message and Throwable will be printed in error log file
	 * @param message
	 * @param t
	 */
	public void printErr(Object message,Throwable t)
	{
		NGUtil.writeServiceErrorLog(strCabinet, "WF_Services", strAppId, message, t);
	}

	/**
	 * Message to printed in console log file
	 * @param message
	 */
	public void printOut(Object message)
	{
		NGUtil.writeServiceConsoleLog(strCabinet, "WF_Services", strAppId, message);
	}
	
	/**
	 * Message to printed in console logger at the given level
	 * @param level
	 * @param message
	 */
	public void printOut(Level level,Object message)
	{
		// consoleLogger is assigned only by the path-and-parser constructor.
		consoleLogger.log(level, message);
	}
	
	/**
	 * Message to printed in xml log
	 * @param xml
	 */
	public void printXML(StringBuffer xml)
	{
		NGUtil.writeServiceXmlLog(strCabinet, "WF_Services", strAppId, xml.toString());
	}
	
	/**
	 * Message to printed in xml log
	 * @param xml
	 */
	public void printXML(String xml)
	{
		NGUtil.writeServiceXmlLog(strCabinet, "WF_Services", strAppId, xml);
	}


	public void writeLog(char type, StringBuffer message)
	{	
		writeLog(type,message.toString());
	}

	public void writeLog(char type, final String message)
	{
		// Only 'X' or 'x' writes anything, to XMLLogger at debug level; every other type,
		// including unknown characters, is silently dropped.
		switch (type)
		{
		case 't':
		case 'T':
			break;
		case 'X':
		case 'x':
			XMLLogger.debug(message);
			break;
		case 'e':
		case 'E':
			break;
		case 'c':
		case 'C':
			break;
		case 'b':
		case 'B':
		case 'l':
		case 'L':
			break;
		case 'v':
		case 'V':

		default:
		}
	}

	public boolean isLogEnabled(final char logType, Level level)
	{
		switch (logType)
		{
		case 't':
		case 'T':
			// The transaction type has no logger of its own and reports XMLLogger's state.
			return XMLLogger.isEnabledFor(level);
		case 'E':
		case 'e':
			return errorLogger.isEnabledFor(level);

		case 'X':
		case 'x':
			return XMLLogger.isEnabledFor(level);
		case 'c':
		case 'C':
			return consoleLogger.isEnabledFor(level);
		case 'b':
		case 'B':
		case 'l':
		case 'L':
		case 'v':
		case 'V':
		default:
			return false;
		}
	}


	public void setLogLevel(final char logType, String level)
	{
		switch (logType)
		{
		case 't':
		case 'T':
			// For 't' no logger level changes; only a notice goes to the console logger.
			printOut(Level.toLevel(level,Level.WARN), "Changed transaction Logs level to "+Level.toLevel(level,Level.DEBUG));
			break;
		case 'E':
		case 'e':
			// Level.toLevel falls back to its second argument for an unrecognised name, so "bogus"
			// sets DEBUG while the notice is logged at WARN.
			errorLogger.setLevel(Level.toLevel(level,Level.DEBUG));
			printOut(Level.toLevel(level,Level.WARN), "Changed error Logs level to "+Level.toLevel(level,Level.DEBUG));
			break;
		case 'X':
		case 'x':
			XMLLogger.setLevel(Level.toLevel(level,Level.DEBUG));
			printOut(Level.toLevel(level,Level.WARN), "Changed XML Logs level to "+Level.toLevel(level,Level.DEBUG));
			break;
		case 'c':
		case 'C':
			// The console logger falls back to INFO rather than DEBUG.
			consoleLogger.setLevel(Level.toLevel(level,Level.INFO));
			printOut(Level.toLevel(level,Level.WARN), "Changed console Logs level to "+Level.toLevel(level,Level.INFO));
			break;
		case 'b':
		case 'B':
		case 'l':
		case 'L':
		case 'v':
		case 'V':

		default:

		}
	}

	public String getLogLevel(final char logType)
	{
		switch (logType)
		{
		case 't':
		case 'T':
			return XMLLogger.getLevel().toString();
		case 'E':
		case 'e':
			return errorLogger.getLevel().toString();
		case 'X':
		case 'x':
			return XMLLogger.getLevel().toString();
		case 'c':
		case 'C':
			return consoleLogger.getLevel().toString();
		case 'b':
		case 'B':
		case 'l':
		case 'L':
		case 'v':
		case 'V':

		default:
		}
		// Returned for any type with no logger, including the 'b', 'l' and 'v' families.
		return null;
	}
	
	public static org.apache.log4j.Logger getLogger(String loggerName, final LoggerRepository loggerRepositoryCheck) 
	{
		org.apache.log4j.Logger logger = null;
		// The repository is matched by its fully qualified class name, so the default log4j
		// repository and any other take the else branch.
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) 
		{
			logger = WFLogManager.getLogger(loggerName);		
		}
		else
		{
			logger = org.apache.log4j.Logger.getLogger(loggerName);
		}
		return logger;
	}
	
	public static void configureProperty(PropertyConfigurator propertyConfigurator, Properties props, LoggerRepository loggerRepositoryCheck) 
	{
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) 
		{
			propertyConfigurator.doConfigure(props, WFLogManager.getLoggerRepository());		
		}
		else
		{
			propertyConfigurator.doConfigure(props, LogManager.getLoggerRepository());
		}
	}	
}
