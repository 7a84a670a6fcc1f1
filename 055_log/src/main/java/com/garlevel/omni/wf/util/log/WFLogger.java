/*
 * Routes application logging through named log4j loggers: one global logger per log kind, plus one
 * set per cabinet. initialize must run first. It records the log directory and captures the active
 * logger repository. It fetches every global logger by name and creates a lower-case subdirectory
 * and a set of loggers for each cabinet key. It then reads a properties file and rewrites it so
 * each cabinet gets its own appenders writing under its subdirectory. The print*, writeLog and
 * writeUtilLog methods pick a logger by method or by one-letter type code, and the cabinet
 * overloads also pick by upper-cased cabinet name. All state is static and shared by every caller.
 */
package com.garlevel.omni.wf.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

public final class WFLogger 
{
	/**
	 * Global loggers, one per log kind, assigned by name in initialize; until it runs they are
	 * null, so any print or write method that uses one throws a NullPointerException.
	 */
	private static org.apache.log4j.Logger 		errorLogger ;
	private static org.apache.log4j.Logger 		consoleLogger ;

	private static org.apache.log4j.Logger 		transactionLogger ;
	private static org.apache.log4j.Logger 		XMLLogger ;

	private static org.apache.log4j.Logger 		JMSLogger ;

	private static org.apache.log4j.Logger 		PSOutLogger ;
	private static org.apache.log4j.Logger 		PSErrLogger ;
	private static org.apache.log4j.Logger 		PSXMLLogger ;

	private static org.apache.log4j.Logger 		WSResLogger ;
	private static org.apache.log4j.Logger 		WSReqLogger ;
	
	private static org.apache.log4j.Logger 		WSOutLogger ;
	private static org.apache.log4j.Logger 		WSErrLogger ;
	private static org.apache.log4j.Logger 		WSXMLLogger ;

	private static org.apache.log4j.Logger 		SAPOutLogger ;
	private static org.apache.log4j.Logger 		SAPErrLogger ;
	private static org.apache.log4j.Logger 		SAPXMLLogger ;
	private static org.apache.log4j.Logger 		SharePointLogger;

	/**
	 * Cabinet loggers keyed by the upper-cased cabinet name; initialize puts one entry per cabinet
	 * into each of the eleven maps, holding the logger whose name ends in the lower-cased cabinet.
	 * The JMS, SharePoint, SAP and WS out/err loggers have no such map.
	 */
	private static HashMap<String, org.apache.log4j.Logger> xmlLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> transLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static org.apache.log4j.Logger TimeThresholdLogger;
	private static org.apache.log4j.Logger SizeThresholdLogger;

	private static HashMap<String, org.apache.log4j.Logger> errorLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> consoleLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();

	private static HashMap<String, org.apache.log4j.Logger> psOutLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> psErrLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> psXMLLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> WSResLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> WSReqLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();

	private static HashMap<String, org.apache.log4j.Logger> sizeTransLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();
	private static HashMap<String, org.apache.log4j.Logger> timeTrnasLoggerHMap=new HashMap<String, org.apache.log4j.Logger>();

	/**
	 * Base log directory set by initialize; both property-rewriting paths prefix appender file
	 * names with it, so it has to be set before configuration is loaded.
	 */
	private static String logPath = null;
	/**
	 * Replaced by a new instance on each loadConfiguration call; configureProperty uses it, so
	 * calling configureProperty before initialize throws a NullPointerException.
	 */
	private static PropertyConfigurator propertyConfigurator = null;
	/**
	 * Repository active when initialize ran; getLogger and configureProperty compare its class
	 * name to choose between WFLogManager and plain log4j. It is null before initialize, so
	 * getLogger fails until then.
	 */
	private static LoggerRepository loggerRepositoryCheck = null ;

	/**
	 * Only static members exist, and this private constructor prevents instances.
	 */
	private WFLogger()
	{
	}

	/**
	 * Only the keys of cabinetList are used, each turned into a cabinet name through toString; its
	 * values are ignored. logConfigDir is opened as a properties file, not as a directory. A null
	 * cabinetList fails at keys() after logPath is set but before any logger is assigned.
	 */
	public static void initialize(String logDir, String logConfigDir, Hashtable cabinetList ) 
	{
		File file = null ;
		// These locals shadow the static fields of the same names, so the global assignments below
		// need the WFLogger qualifier to reach the fields; the locals only carry each cabinet
		// logger into its map.
		org.apache.log4j.Logger XMLLogger = null;
		org.apache.log4j.Logger transactionLogger = null;
		org.apache.log4j.Logger SizeThresholdLogger = null;
		org.apache.log4j.Logger TimeThresholdLogger = null;

		org.apache.log4j.Logger errorLogger = null;
		org.apache.log4j.Logger consoleLogger = null;
		org.apache.log4j.Logger psOutLogger = null;
		org.apache.log4j.Logger psXMLLogger = null;
		org.apache.log4j.Logger psErrLogger = null;
		org.apache.log4j.Logger WSResLogger = null;
		org.apache.log4j.Logger WSReqLogger = null;
		/*
		 * Setting the static logging path. Will be used for the log file paths of the appenders.
		 */
		WFLogger.logPath = logDir;
		// mkdir creates only the last directory level and its boolean result is not checked, so
		// the parent of logDir must already exist for the directory to appear.
		file = new File(WFLogger.logPath);
		if(!(file.exists()))
			file.mkdir();

		String logDirCab=null;
		Enumeration itr = cabinetList.keys();
		// Captured before the first getLogger call, because getLogger reads this field to decide
		// where loggers come from.
		loggerRepositoryCheck = LogManager.getLoggerRepository();
		// Loggers are fetched by name before any configuration is applied; plain log4j keeps one
		// logger per name, so the levels and appenders that loadConfiguration sets later reach
		// these same instances.
		WFLogger.errorLogger 			= getLogger( "com.garlevel.omniflow.errorLogger" );
		WFLogger.consoleLogger 			= getLogger( "com.garlevel.omniflow.consoleLogger" );
		WFLogger.XMLLogger 				= getLogger( "com.garlevel.omniflow.XMLLogger" );
		WFLogger.TimeThresholdLogger 	= getLogger( "com.garlevel.omniflow.TimeThresholdLogger" );
		WFLogger.SizeThresholdLogger 	= getLogger( "com.garlevel.omniflow.SizeThresholdLogger" );

		WFLogger.transactionLogger 		= getLogger( "com.garlevel.omniflow.transactionLogger" );
		WFLogger.JMSLogger 				= getLogger( "com.garlevel.omniflow.JMSLogger" );

		WFLogger.PSOutLogger 			= getLogger( "com.garlevel.omniflow.PSOutLogger" );
		WFLogger.PSErrLogger 			= getLogger( "com.garlevel.omniflow.PSErrLogger" );
		WFLogger.PSXMLLogger 			= getLogger( "com.garlevel.omniflow.PSXMLLogger" );

		WFLogger.WSOutLogger			= getLogger( "com.garlevel.omniflow.WSOutLogger" );
		WFLogger.WSErrLogger 			= getLogger( "com.garlevel.omniflow.WSErrLogger" );
		WFLogger.WSXMLLogger 			= getLogger( "com.garlevel.omniflow.WSXMLLogger" );

		WFLogger.WSResLogger 			= getLogger( "com.garlevel.omniflow.WSResLogger" );
		WFLogger.WSReqLogger	 		= getLogger( "com.garlevel.omniflow.WSReqLogger" );

		WFLogger.SAPOutLogger			= getLogger( "com.garlevel.omniflow.SAPOutLogger" );
		WFLogger.SAPErrLogger 			= getLogger( "com.garlevel.omniflow.SAPErrLogger" );
		WFLogger.SAPXMLLogger 			= getLogger( "com.garlevel.omniflow.SAPXMLLogger" );

		WFLogger.SharePointLogger 		= getLogger( "com.garlevel.omniflow.SharePointLogger" );

		// Two keys that differ only in case map to the same upper-case key and the same lower-case
		// directory, so the later one replaces the earlier logger in every map.
		while (itr.hasMoreElements()){
			String strCabinetName = itr.nextElement().toString();

			logDirCab = logDir+File.separatorChar+strCabinetName.toLowerCase() ; // Storing Cab Specific Directory Path

			// For logDir "/logs" and cabinet "Cab1" on a system using '/', the directory is
			// "/logs/cab1", the same path getCabinetWiseProperties builds for that cabinet's
			// appender files.
			file = new File(logDirCab);
			if(!(file.exists()))
				file.mkdir();

			// The logger name uses the lower-cased cabinet, as the generated properties do, while
			// the map key is upper-cased for the lookups. For "Cab1", the logger is
			// "com.garlevel.omniflow.XMLLogger.cab1" and the key is "CAB1".
			XMLLogger = getLogger( new String("com.garlevel.omniflow.XMLLogger."+strCabinetName.toLowerCase()) );
			xmlLoggerHMap.put(strCabinetName.toUpperCase(), XMLLogger);

			transactionLogger = getLogger( new String("com.garlevel.omniflow.transactionLogger."+strCabinetName.toLowerCase()) );
			transLoggerHMap.put(strCabinetName.toUpperCase(), transactionLogger);

			errorLogger = getLogger( new String("com.garlevel.omniflow.errorLogger."+strCabinetName.toLowerCase()) );
			errorLoggerHMap.put(strCabinetName.toUpperCase(), errorLogger);

			consoleLogger = getLogger( new String("com.garlevel.omniflow.consoleLogger."+strCabinetName.toLowerCase()) );
			consoleLoggerHMap.put(strCabinetName.toUpperCase(), consoleLogger);

			psOutLogger = getLogger( new String("com.garlevel.omniflow.PSOutLogger."+strCabinetName.toLowerCase()) );
			psOutLoggerHMap.put(strCabinetName.toUpperCase(), psOutLogger);

			psErrLogger = getLogger( new String("com.garlevel.omniflow.PSErrLogger."+strCabinetName.toLowerCase()) );
			psErrLoggerHMap.put(strCabinetName.toUpperCase(), psErrLogger);

			psXMLLogger = getLogger( new String("com.garlevel.omniflow.PSXMLLogger."+strCabinetName.toLowerCase()) );
			psXMLLoggerHMap.put(strCabinetName.toUpperCase(), psXMLLogger);

			WSResLogger = getLogger( new String("com.garlevel.omniflow.WSResLogger."+strCabinetName.toLowerCase()) );
			WSResLoggerHMap.put(strCabinetName.toUpperCase(), WSResLogger);

			WSReqLogger = getLogger( new String("com.garlevel.omniflow.WSReqLogger."+strCabinetName.toLowerCase()) );
			WSReqLoggerHMap.put(strCabinetName.toUpperCase(), WSReqLogger);

			SizeThresholdLogger = getLogger( new String("com.garlevel.omniflow.SizeThresholdLogger."+strCabinetName.toLowerCase()) );
			sizeTransLoggerHMap.put(strCabinetName.toUpperCase(), SizeThresholdLogger);

			TimeThresholdLogger = getLogger( new String("com.garlevel.omniflow.TimeThresholdLogger."+strCabinetName.toLowerCase()) );
			timeTrnasLoggerHMap.put(strCabinetName.toUpperCase(), TimeThresholdLogger);

		}
		// Configuration runs last, after logPath and every cabinet directory exist, since the
		// rewritten appender paths point into those directories.
		loadConfiguration(logConfigDir, cabinetList);
	}
	/**
	 * Reads the file at propPath, rewrites it per cabinet and applies the result. Any exception
	 * while reading or rewriting is printed and answered with the built-in defaults, for example a
	 * missing file, or a logger value without a comma that makes the rewrite throw.
	 */
	private static void loadConfiguration(String propPath, Hashtable cabinetList) 
	{
		Properties props = new Properties();
		FileInputStream fIn=null;
		// A new configurator is stored on every call, so the instance configureProperty uses is
		// always the one from the latest load.
		propertyConfigurator = new PropertyConfigurator();
		try
		{
			fIn=new FileInputStream(propPath);
			props.load( fIn) ; 
			props = loadProperties(props, cabinetList) ;

		}catch(Exception ioe){
			ioe.printStackTrace() ;
			// The defaults ignore cabinetList, so on this path the cabinet loggers fetched by
			// initialize get no appenders of their own.
			props = loadProperties() ;
		}finally{
			// The stream is closed whether loading succeeded or not; a failure to close is only
			// printed and does not stop configuration.
			try{
				if(fIn != null){
					fIn.close() ;
					fIn = null ;
				}
			}catch(IOException ioe){
				ioe.printStackTrace() ;
			}			
		}
		// Called outside the try, so the default properties are applied as well when the file
		// could not be used.
		configureProperty(props);
	}

	/**
	 * This method is used to append cabinet name in logging properties file
	 * @param prop
	 * @param cabinetList
	 * @return Properties
	 */
	private static Properties loadProperties(Properties prop, Hashtable cabinetList)
	{
		// Collects every log4j.logger.* entry, mapping its key to its "level, alias" value, so
		// each logger can be cloned per cabinet; a log4j.rootLogger entry does not match this
		// prefix and passes through unchanged.
		HashMap<String ,String > loggersInfo = new HashMap<String, String>(); 
		Iterator<Map.Entry<Object, Object>> itr = prop.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<Object, Object> next = itr.next();
			// Properties filled by props.load hold only String keys and values, so these casts
			// hold for the file-loaded input this method receives.
			String key = (String) next.getKey();
			if(key.startsWith("log4j.logger.")){
				String value = (String)next.getValue();
				loggersInfo.put(key, value);
			}
		}
		Properties tempProp = new Properties();
		// The pass with an empty cabinet name yields the base set: the original entries, with each
		// listed logger's appender file moved directly under logPath.
		tempProp.putAll(getCabinetWiseProperties(prop, loggersInfo, ""));
		Enumeration cabinets = cabinetList.keys(); 
		// Each cabinet's set starts again from the original prop, so paths never stack up. putAll
		// then merges the sets; cabinet keys carry the cabinet prefix, so they add to the base
		// entries instead of replacing them.
		while(cabinets.hasMoreElements()){
			tempProp.putAll(getCabinetWiseProperties(prop, loggersInfo, (String) cabinets.nextElement()));
		}
		return tempProp;
	}

	/**
	 * This method returns properties separate from the original one by appending cabinet name in logger name
	 * @param prop
	 * @param loggersInfo
	 * @param cabinetName
	 * @return Properties
	 */
	private static Properties getCabinetWiseProperties(Properties prop, HashMap<String,String> loggersInfo, String cabinetName){
		// Lower-cased so the generated logger names match the lower-case names initialize fetches;
		// an empty name selects the base branch below.
		cabinetName = cabinetName.toLowerCase();
		Properties tempProp = new Properties();
		// Works on a full copy so the caller's prop stays intact for the next cabinet's pass.
		tempProp.putAll(prop);

		Iterator<Map.Entry<String, String>> itr = loggersInfo.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String, String> next = itr.next();
			String key = next.getKey();
			String value = next.getValue();
			// 13 is the length of "log4j.logger.", and every key here starts with it, so this
			// leaves just the logger name.
			String loggerName = key.substring(key.indexOf("log4j.logger.")+13); //like 'com.garlevel.omniflow.errorLogger'
			// Each value must have the form "level, alias": the text before the first comma is the
			// level and everything after it, trimmed, becomes the single alias; a value with no
			// comma makes indexOf return -1 and substring throw.
			String loggerMode = value.substring(0, value.indexOf(",")).trim(); //like  debug or info
			String loggerAlias = value.substring(value.indexOf(",")+1).trim(); //like 'E', 'XML', 'Z'. etc

			if(!(cabinetName.equals("")))
			{
				//Replace log4j.logger.com.newgen.omniflow.errorLogger with log4j.logger.com.newgen.omniflow.errorLogger.<<cabinetName>>
				tempProp.remove("log4j.logger."+loggerName);
				tempProp.put("log4j.logger."+loggerName+"."+cabinetName, loggerMode+","+cabinetName+loggerAlias);//eg: log4j.logger.com.newgen.omniflow.errorLogger.cab1 = debug,cab1E

				//Replace log4j.additivity.com.newgen.omniflow.errorLogger with log4j.additivity.com.newgen.omniflow.errorLogger.<<cabinet>>
				String tempValue = tempProp.getProperty("log4j.additivity."+loggerName, "false");
				// Additivity moves to the cabinet logger name, defaulting to "false" when the file
				// set none; log4j then keeps cabinet output out of the appenders of ancestor
				// loggers.
				tempProp.remove("log4j.additivity."+loggerName);
				tempProp.put("log4j.additivity."+loggerName+"."+cabinetName, tempValue);

				tempValue = tempProp.getProperty("log4j.appender."+loggerAlias+".File", "");
				tempProp.remove("log4j.appender."+loggerAlias+".File");
				// The file is rebuilt from the original relative name: with logPath "/logs",
				// cabinet "cab1" and File "Error.log" it becomes "/logs/cab1/Error.log", and the
				// loop below moves it to the cab1E key. A missing File entry yields just the
				// cabinet directory path.
				tempProp.put("log4j.appender."+loggerAlias+".File", logPath+File.separator+cabinetName+File.separator+tempValue);//eg: log4j.appender.E.File = <<logPath>>/cab1/log.out

				//replace all log4j.appender.E.xyz= aaa values with log4j.appender.<<cabinetName>>E.xyz = aaa
				Enumeration keys = tempProp.keys();

				// Renames every key containing the alias prefix, the appender class line included,
				// for example "log4j.appender.E.layout" to "log4j.appender.cab1E.layout".
				// Hashtable key enumerations are not fail-fast, so removing and adding during the
				// walk does not throw, and a renamed key no longer contains the old prefix, so it
				// is not renamed twice.
				while(keys.hasMoreElements()){
					key = (String)keys.nextElement();
					if(key.contains("log4j.appender."+loggerAlias)){
						value = tempProp.getProperty(key).trim();
						tempProp.remove(key);
						key = key.replace("log4j.appender."+loggerAlias, "log4j.appender."+cabinetName+loggerAlias);
						tempProp.put(key, value);
					}
				}
			}
			else
			{
				// Base branch: only the file path changes, so "Error.log" becomes
				// "/logs/Error.log"; logger, additivity and other appender keys keep their
				// original names.
				String tempValue = tempProp.getProperty("log4j.appender."+loggerAlias+".File", "");
				tempProp.remove("log4j.appender."+loggerAlias+".File");
				tempProp.put("log4j.appender."+loggerAlias+".File", logPath+File.separator+tempValue);
			}
		}
		return tempProp;
	}

	/**
	 * Fallback set with eight loggers, aliases E, C, T, X, J, H, S and R. Each alias has its own
	 * rolling file appender directly under logPath, keeping ten backups of at most 5MB. No alias
	 * is defined here for the PS, WS or SAP loggers.
	 */
	private static Properties loadProperties() 
	{
		Properties prop = new Properties() ;                	    

		// Error Logger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.errorLogger"), new String("debug, E"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.errorLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.E"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.E.File"), new String(WFLogger.logPath + File.separator + "Error.log"));
		prop.setProperty( new String("log4j.appender.E.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.E.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.E.layout"), new String("org.apache.log4j.PatternLayout"));
		// Pattern: date with milliseconds, level padded to five characters, the message, then two
		// line separators, so entries are separated by a blank line.
		prop.setProperty( new String("log4j.appender.E.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// Console Logger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.consoleLogger"), new String("debug, C"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.consoleLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.C"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.C.File"), new String(WFLogger.logPath + File.separator + "Console.log"));
		prop.setProperty( new String("log4j.appender.C.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.C.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.C.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.C.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// Transaction Logger (Transaction Tracing)
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.transactionLogger"), new String("debug, T"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.transactionLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.T"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.T.File"), new String(WFLogger.logPath + File.separator + "Transaction.log"));
		prop.setProperty( new String("log4j.appender.T.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.T.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.T.layout"), new String("org.apache.log4j.PatternLayout"));
		// Unlike the other appenders, transaction entries end with a single line separator, so
		// they follow one another without a blank line.
		prop.setProperty( new String("log4j.appender.T.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n"));

		// XML Logger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.XMLLogger"), new String("debug, X"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.XMLLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.X"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.X.File"), new String(WFLogger.logPath + File.separator + "XML.log"));
		prop.setProperty( new String("log4j.appender.X.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.X.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.X.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.X.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// JMS Logger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.JMSLogger"), new String("debug, J"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.JMSLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.J"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.J.File"), new String(WFLogger.logPath + File.separator + "JMS.log"));
		prop.setProperty( new String("log4j.appender.J.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.J.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.J.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.J.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// TimeThresholdLogger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.TimeThresholdLogger"), new String("debug, H"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.TimeThresholdLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.H"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.H.File"), new String(WFLogger.logPath + File.separator + "TimeThreshold.log"));
		prop.setProperty( new String("log4j.appender.H.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.H.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.H.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.H.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// SizeThresholdLogger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.SizeThresholdLogger"), new String("debug, S"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.SizeThresholdLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.S"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.S.File"), new String(WFLogger.logPath + File.separator + "SizeThreshold.log"));
		prop.setProperty( new String("log4j.appender.S.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.S.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.S.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.S.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		// SharePoint Logger
		prop.setProperty( new String("log4j.logger.com.newgen.omniflow.SharePointLogger"), new String("debug, R"));
		prop.setProperty( new String("log4j.additivity.com.newgen.omniflow.SharePointLogger"), new String("false"));
		prop.setProperty( new String("log4j.appender.R"), new String("org.apache.log4j.RollingFileAppender"));
		prop.setProperty( new String("log4j.appender.R.File"), new String(WFLogger.logPath + File.separator + "SharePoint.log"));
		prop.setProperty( new String("log4j.appender.R.MaxBackupIndex"), new String("10"));
		prop.setProperty( new String("log4j.appender.R.MaxFileSize"), new String("5MB"));
		prop.setProperty( new String("log4j.appender.R.layout"), new String("org.apache.log4j.PatternLayout"));
		prop.setProperty( new String("log4j.appender.R.layout.ConversionPattern"), new String("[%d{dd MMM yyyy HH:mm:ss,SSS} : %-5p] - %m%n%n"));

		return prop;

	}

	/**
	 * Every message goes out at DEBUG level, so it is dropped whenever the logger's level has been
	 * set above DEBUG.
	 */
	public static void printErr(Object message) 
	{
		WFLogger.errorLogger.debug(message);
	}

	/**
	 * Falls back to the global error logger when initialize did not register the cabinet; names
	 * match case-insensitively through upper-casing, and a null name throws a
	 * NullPointerException.
	 */
	public static void printErr(Object message, String strCabinetName) 
	{
		if (!errorLoggerHMap.containsKey(strCabinetName.toUpperCase())){
			WFLogger.errorLogger.debug(message);
		} else{
			WFLogger.errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
		}
	}

	/**
	 * Logs only the throwable with an empty message, by delegating to printErr(Object, Throwable).
	 */
	public static void printErr(Throwable message)
	{
		WFLogger.printErr( "", message) ;
	}

	/**
	 * Unknown cabinets take the global path through printErr(Object, Throwable); known ones log
	 * the throwable with an empty message to the cabinet's error logger.
	 */
	public static void printErr(Throwable message, String strCabinetName)
	{
		if (!errorLoggerHMap.containsKey(strCabinetName.toUpperCase())){
			WFLogger.printErr( "", message) ;
		}else{
			WFLogger.errorLoggerHMap.get(strCabinetName.toUpperCase()).debug("", message);
		}
	}

	public static void printPSErr(Object message)
	{
		WFLogger.PSErrLogger.debug(message);
	}

	/**
	 * Unlike printErr there is no fallback here: a cabinet missing from the map makes get return
	 * null and the call throw a NullPointerException, so the cabinet must have been passed to
	 * initialize.
	 */
	public static void printPSErr(Object message, String strCabinetName)
	{
		WFLogger.psErrLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printErr(Object message, Throwable t)
	{
		WFLogger.errorLogger.debug(message, t) ;
	}

	public static void printErr(Object message, Throwable t, String strCabinetName)
	{
		if (!errorLoggerHMap.containsKey(strCabinetName.toUpperCase())){
			WFLogger.errorLogger.debug(message, t) ;
		}else{
			WFLogger.errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message, t) ;
		}
	}

	public static void printPSErr(Object message, Throwable t)
	{
		WFLogger.PSErrLogger.debug(message, t) ;
	}

	public static void printPSErr(Object message, Throwable t, String strCabinetName)
	{
		WFLogger.psErrLoggerHMap.get(strCabinetName.toUpperCase()).debug(message, t) ;
	}

	/**
	 * Logs at the caller's level rather than DEBUG, so for example an ERROR entry is still written
	 * when the logger's level is WARN.
	 */
	public static void printErr(Level level, Object message, Throwable t)
	{
		WFLogger.errorLogger.log(level, message, t) ;
	}

	/**
	 * Same caller-chosen level, with the same fallback to the global error logger for unregistered
	 * cabinets.
	 */
	public static void printErr(Level level, Object message, Throwable t, String strCabinetName)
	{
		if (!errorLoggerHMap.containsKey(strCabinetName.toUpperCase())){
			WFLogger.errorLogger.log(level, message, t) ;
		}else{
			WFLogger.errorLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message, t) ;
		}
	}

	public static void printPSErr(Level level, Object message, Throwable t)
	{
		WFLogger.PSErrLogger.log(level, message, t) ;
	}

	public static void printPSErr(Level level, Object message, Throwable t, String strCabinetName)
	{
		WFLogger.psErrLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message, t) ;
	}

	public static void printOut(Object message) 
	{
		WFLogger.consoleLogger.debug(message);
	}

	/**
	 * Needs a registered cabinet; unlike printErr there is no fallback to the global console
	 * logger.
	 */
	public static void printOut(Object message, String strCabinetName) 
	{
		WFLogger.consoleLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printPSOut(Object message) 
	{
		WFLogger.PSOutLogger.debug(message);
	}

	public static void printPSOut(Object message, String strCabinetName) 
	{
		WFLogger.psOutLoggerHMap.get(strCabinetName.toUpperCase()).debug(message);
	}

	public static void printOut(Level level, Object message) 
	{
		WFLogger.consoleLogger.log(level, message); 
	}

	public static void printOut(Level level, Object message, String strCabinetName) 
	{
		WFLogger.consoleLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message); 
	}

	public static void printPSOut(Level level, Object message) 
	{
		WFLogger.PSOutLogger.log(level, message); 
	}

	public static void printPSOut(Level level, Object message, String strCabinetName) 
	{
		WFLogger.psOutLoggerHMap.get(strCabinetName.toUpperCase()).log(level, message); 
	}

	/**
	 * Converts the buffer to a String and dispatches like writeLog(char, String); a null buffer
	 * throws a NullPointerException.
	 */
	public static void writeLog(char type, StringBuffer message) 
	{
		WFLogger.writeLog(type, message.toString()) ;
	}

	/**
	 * Type codes are case-insensitive: T transactionLogger, X XMLLogger, H TimeThresholdLogger, S
	 * SizeThresholdLogger, J JMSLogger, R SharePointLogger, P SAPXMLLogger, W WSXMLLogger. Any
	 * other code, C and E included, logs nothing.
	 */
	public static void writeLog(char type, String message) 
	{
		switch (type) {
		case 'T' :
		case 't' : WFLogger.transactionLogger.debug(message); break ;

		case 'X' :
		case 'x' : WFLogger.XMLLogger.debug(message); break ;

		case 'H' :
		case 'h' : WFLogger.TimeThresholdLogger.debug(message); break ;

		case 'S' :
		case 's' : WFLogger.SizeThresholdLogger.debug(message); break ;

		case 'J' :
		case 'j' : WFLogger.JMSLogger.debug(message); break ;

		case 'R' :
		case 'r' : WFLogger.SharePointLogger.debug(message); break ;

		case 'P' :
		case 'p' : WFLogger.SAPXMLLogger.debug(message); break ;

		case 'W' :
		case 'w' : WFLogger.WSXMLLogger.debug(message); break ;
		}
	}

	/**
	 * Accepts a different set of codes than the global overload: T, X, H, S, C and E, so J, R, P
	 * and W log nothing here. For an accepted code the cabinet must be registered, otherwise the
	 * map lookup gives null and the call throws.
	 */
	public static void writeLog(char type, String message, String strCabinetName) 
	{
		switch (type) {
		case 'T' :
		case 't' : 	WFLogger.transLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		case 'X' :
		case 'x' : 	WFLogger.xmlLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		case 'H' :
		case 'h' : 	WFLogger.timeTrnasLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		case 'S' :
		case 's' : 	WFLogger.sizeTransLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		case 'C' :
		case 'c' : 	WFLogger.consoleLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		case 'E' :
		case 'e' :	WFLogger.errorLoggerHMap.get(strCabinetName.toUpperCase()).debug(message); break ;
		}
	}

	/**
	 * Only X or x is handled, going to PSXMLLogger; every other code is ignored.
	 */
	public static void writeUtilLog(char type, String message) 
	{
		switch (type) {
		case 'X' :
		case 'x' : WFLogger.PSXMLLogger.debug(message); break ;			
		}
	}

	public static void writeUtilLog(char type, String message, String cabName) 
	{
		switch (type) {
		case 'X' :
		case 'x' : WFLogger.psXMLLoggerHMap.get(cabName.toUpperCase()).debug(message); break ;			
		}
	}

	/**
	 * Answers only for the global loggers with codes T, X, H, S, E and C; cabinet loggers are
	 * separate loggers and are not consulted, and any other code returns false.
	 */
	public static boolean isLogEnabled(char logType, Level level) 
	{
		switch (logType) {
		case 'T' :
		case 't' : return WFLogger.transactionLogger.isEnabledFor(level);

		case 'X' :
		case 'x' : return WFLogger.XMLLogger.isEnabledFor(level);

		case 'H' :
		case 'h' : return WFLogger.TimeThresholdLogger.isEnabledFor(level);

		case 'S' :
		case 's' : return WFLogger.SizeThresholdLogger.isEnabledFor(level);

		case 'E' :
		case 'e' : return WFLogger.errorLogger.isEnabledFor(level);

		case 'C' :
		case 'c' : return WFLogger.consoleLogger.isEnabledFor(level);					
		}
		return false ;
	}


	/**
	 * Changes only the global logger, not its cabinet counterparts. Level.toLevel returns the
	 * given default for a string that is not a level name, so "verbose" sets DEBUG, or INFO for
	 * the console logger; an unknown code changes nothing.
	 */
	public static void setLogLevel(char logType, String level) 
	{
		switch (logType) {
		case 'T' :
		case 't' : WFLogger.transactionLogger.setLevel(Level.toLevel(level, Level.DEBUG)); break ;

		case 'X' :
		case 'x' : WFLogger.XMLLogger.setLevel(Level.toLevel(level, Level.DEBUG)); break ;

		case 'H' :
		case 'h' : WFLogger.TimeThresholdLogger.setLevel(Level.toLevel(level, Level.DEBUG)); break ;

		case 'S' :
		case 's' : WFLogger.SizeThresholdLogger.setLevel(Level.toLevel(level, Level.DEBUG)); break ;

		case 'E' :
		case 'e' : WFLogger.errorLogger.setLevel(Level.toLevel(level, Level.DEBUG)); break ;

		case 'C' :
		case 'c' : WFLogger.consoleLogger.setLevel(Level.toLevel(level, Level.INFO)); break ;					
		}
	}

	/**
	 * Returns the effective level, which log4j takes from the nearest ancestor with a level when
	 * this logger has none of its own; an unrecognised code returns null.
	 */
	public static String getLogLevel(char logType) 
	{
		switch (logType) {
		case 'T' :
		case 't' : return WFLogger.transactionLogger.getEffectiveLevel().toString() ;

		case 'X' :
		case 'x' : return WFLogger.XMLLogger.getEffectiveLevel().toString() ;

		case 'H' :
		case 'h' : return WFLogger.TimeThresholdLogger.getEffectiveLevel().toString() ;

		case 'S' :
		case 's' : return WFLogger.SizeThresholdLogger.getEffectiveLevel().toString() ;

		case 'E' :
		case 'e' : return WFLogger.errorLogger.getEffectiveLevel().toString() ;

		case 'C' :
		case 'c' : return WFLogger.consoleLogger.getEffectiveLevel().toString() ;
		}

		return null ;
	}

	public static void printWSRequest(Object message) {
		WFLogger.WSReqLogger.debug(message) ;
	}
	/**
	 * Cabinet overloads for WSReqLogger and WSResLogger look up the map directly, so an
	 * unregistered cabinet throws a NullPointerException instead of falling back to the global
	 * logger.
	 */
	public static void printWSRequest(Object message, String cabName) {
		WFLogger.WSReqLoggerHMap.get(cabName.toUpperCase()).debug(message) ;
	}
	public static void printWSRequest(Level level, Object message) {
		WFLogger.WSReqLogger.log(level, message) ;
	}
	public static void printWSRequest(Level level, Object message, String cabName) {
		WFLogger.WSReqLoggerHMap.get(cabName.toUpperCase()).log(level, message) ;
	}

	public static void printWSResponse(Object message) {
		WFLogger.WSResLogger.debug(message) ;
	}
	public static void printWSResponse(Object message, String cabName) {
		WFLogger.WSResLoggerHMap.get(cabName.toUpperCase()).debug(message) ;
	}
	public static void printWSResponse(Level level, Object message) {
		WFLogger.WSResLogger.log(level, message) ;
	}
	public static void printWSResponse(Level level, Object message, String cabName) {
		WFLogger.WSResLoggerHMap.get(cabName.toUpperCase()).log(level, message) ;
	}
	/**
	 * WSErr, WSOut, SAPErr and SAPOut have only global loggers; initialize builds no cabinet maps
	 * for them.
	 */
	public static void printWSErr(Object message){
		WFLogger.WSErrLogger.debug(message);
	}
	public static void printWSErr(Object message, Throwable t){
		WFLogger.WSErrLogger.debug(message, t) ;
	}
	public static void printWSErr(Level level, Object message, Throwable t){
		WFLogger.WSErrLogger.log(level, message, t) ;
	}
	public static void printWSOut(Object message){
		WFLogger.WSOutLogger.debug(message);
	}
	public static void printWSOut(Level level, Object message){
		WFLogger.WSOutLogger.log(level, message) ;
	}
	public static void printSAPErr(Object message){
		WFLogger.SAPErrLogger.debug(message);
	}
	public static void printSAPErr(Object message, Throwable t){
		WFLogger.SAPErrLogger.debug(message, t) ;
	}
	public static void printSAPErr(Level level, Object message, Throwable t){
		WFLogger.SAPErrLogger.log(level, message, t) ;
	}
	public static void printSAPOut(Object message){
		WFLogger.SAPOutLogger.debug(message);
	}
	public static void printSAPOut(Level level, Object message){
		WFLogger.SAPOutLogger.log(level, message) ;
	}

	/**
	 * Reads loggerRepositoryCheck, so it fails before initialize. When the repository captured
	 * then has the bridge class named here, loggers come from WFLogManager, otherwise from log4j
	 * directly; the repository current at call time is not rechecked.
	 */
	public static org.apache.log4j.Logger getLogger(String loggerName) {
		org.apache.log4j.Logger logger = null;
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")) {
			logger = WFLogManager.getLogger(loggerName);

		} else
			logger = org.apache.log4j.Logger.getLogger(loggerName);
		return logger;
	}

	/**
	 * Applies props to the repository chosen by the same class-name test as getLogger, so the
	 * configuration reaches the loggers that initialize fetched.
	 */
	public static void configureProperty(Properties props) 
	{
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository"))
			propertyConfigurator.doConfigure(props, WFLogManager.getLoggerRepository());
		else
			propertyConfigurator.doConfigure(props, LogManager.getLoggerRepository());
	}
}
