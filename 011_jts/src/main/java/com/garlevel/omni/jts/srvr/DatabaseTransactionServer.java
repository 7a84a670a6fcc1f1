/*
 * Runs a socket server whose setup is mostly static: on class load it finds
 * ngdbini/log4j.properties, moves bare log file names into Omnidocs_Logs, configures log4j and
 * loads server properties, optionally adding child loggers per cabinet. init copies settings into
 * statics; startServer builds the pools, then starts acceptor threads for the client port and, if
 * asked, the admin port, while stopServer closes the client side. Synchronized static methods
 * decide which admin session holds the admin port, and a trial thread can stop the server. The
 * writeLog methods strip password tags and send entries to a cabinet's logger when one is mapped,
 * else to the base logger.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

public class DatabaseTransactionServer
{
    /**
     * Read from srvrProp at each startServer; the admin socket is bound to it only when
     * startServer is asked to open the admin port.
     */
    private int adminPort;
    /**
     * In seconds; startServer sets each accepted client socket's read timeout to socketTimeout *
     * 1000 ms, so 30 gives 30000 ms, and a value of 0 or less leaves the socket's default.
     */
    private int socketTimeout;

    /** Name of the class whose String methods the admin port serves by reflection. */
    public static final String ADMIN_CLASS_NAME = "com.garlevel.omni.jts.admin.AdminService";
    /** Copied by each ClientServiceHandler when it starts; read from Server.xml's Debug tag. */
    public static boolean transactionLogFlag = false;
    /**
     * Refreshed from srvrProp together with transactionLogFlag on each startServer, so a restart
     * picks up a reloaded setting.
     */
    public static boolean XMLLogFlag = false;
    /** One admin session at a time: started while a session holds the admin port, busy while it runs a command. */
    public static boolean AdminThreadStarted = false;
    public static boolean AdminThreadBusy = false;
    /**
     * The session holding the admin port and its socket; ifAdminNotBusyThenSet closes this socket
     * and waits on this handler before handing the port to a new session.
     */
    private static AdminServiceHandler adminHandler;
    private static Socket adminSocket;
    /**
     * Static and opened only by startServer(true); stopServer does not close it, so admin commands
     * keep working while the client port is down.
     */
    private static ServerSocket adminServerSocket;
    /**
     * Closing it makes the blocked accept in the client acceptor throw; the loop then sees
     * isClosed and ends without logging.
     */
    private ServerSocket clientServerSocket;
    /**
     * Every ClientServiceHandler is started in this group, which is how stopServer finds the live
     * client threads to destroy them.
     */
    private ThreadGroup clientThreads;
    /**
     * Set by startTrialChecker; stopServer interrupts it, which ends its hourly sleep and the
     * thread with it.
     */
    private Thread trialChecker;

    /**
     * Copied from srvrProp in startServer; stays 0 until the first start.
     */
    public static int srvrPort = 0;
    /**
     * This and the next two fields stay at their defaults until init copies them from srvrProp.
     */
    public static int batchSize = 0;
    public static String charSet;
    public static boolean unicodeFlag = false;
    /**
     * Filled at class load and again by the constructor; stays null if both local host lookups
     * fail.
     */
    public static String hostName;
    /**
     * Captured by loadServerProperty at class load; init, startServer, stopServer, isTrial and
     * deleteConnEntries all read it, so if that load threw, the field is null and those calls
     * fail.
     */
    private static ServerProperty srvrProp;
    
    /**
     * In milliseconds; writeLog with type 'H' writes only when the elapsed time is at least this
     * value, so while it is 0, before init runs, every such call writes.
     */
    public static long thresholdTime = 0;

    /**
     * These seven loggers are fetched by name before any configuration; log4j hands back the same
     * instance for a name, so the later configureProperty call gives them their appenders.
     */
    public static Logger xmlLog;
    public static Logger transactionLog;
    public static Logger errorlog;
    public static Logger clientExceptionLog;
    public static Logger connectionLog;
    public static Logger thresholdlog;
    public static Logger webserviceLog;
    
    /**
     * One map per log type, keyed by the cabinet name in upper case and holding that cabinet's
     * child logger; filled by loadCabinetLogger and read by the write methods, which fall back to
     * the base logger on a miss.
     */
    private static HashMap xmlLoggerHMap;
	private static HashMap transLoggerHMap;
	private static HashMap thresLoggerHMap;
	private static HashMap errLoggerHMap;
	private static HashMap excepLoggerHMap;
	private static HashMap connLoggerHMap;
	private static HashMap webserLoggerHMap;
	/**
	 * Built in the static block as <config dir>/ngdbini/log4j.properties; storeLog4jProperties
	 * writes pLog4j back to this same path.
	 */
	private static String strLog4JPropertiesPath = null;
	/**
	 * The configuration handed to log4j: a copy of pLog4j plus every per-cabinet appender that
	 * loadCabinetLogger adds, which therefore never reaches the file on disk.
	 */
	public static Properties propLog4jAll = null;
	/**
	 * The file's content as read, with bare appender file names turned into absolute paths and key
	 * case repaired by resetLog4jKey; this is what gets stored back.
	 */
	public static Properties pLog4j = null;
	
	/**
	 * Read from the server properties at class load; while false, both loadCabinetLogger overloads
	 * return at once and the write methods use only the base loggers.
	 */
	private static boolean cabinetSpecificLogging = false;
	
    static final int CHUNK_SIZE = 512;
    /**
     * Copied from srvrProp by init.
     */
    public static int errorLogSize = 0;
    
    /*
     * The repository is passed on each configure call, so that a JBoss bridge
     * repository can be used instead of the log4j one.
     */
    private static PropertyConfigurator propertyConfigurator = new PropertyConfigurator();
    /**
     * Captured once at class load; its class name decides, in getLogger and both configureProperty
     * overloads, whether ODLogManager or log4j's LogManager is used.
     */
    private static LoggerRepository loggerRepositoryCheck=LogManager.getLoggerRepository();
    
    
    /**
     * Runs once, on first use of the class, in two independent try blocks: the first prepares and
     * applies the log4j file, the second loads server properties and cabinet loggers, so a failure
     * in the first is printed and the second still runs.
     */
    static
	{
    	xmlLog = getLogger("xmllog");
    	transactionLog = getLogger("transactionlog");
    	errorlog = getLogger("errorlog");
    	clientExceptionLog = getLogger("ExceptionLog");
    	connectionLog = getLogger("ConnectionLog");
    	thresholdlog = getLogger("Thresholdlog");
    	webserviceLog = getLogger("WebServiceLog");
    	StringBuffer strFilePath = null;
    	
		/******** Getting logging property file ********/
		String PropPath = null;
		// When the locator reports no status, the working directory is used as the configuration
		// root instead of the Omni_Config_Location value.
		OmniConfigLocator configInstance = null;
		configInstance = OmniConfigLocator.getInstance();
		configInstance.loadProperty();
		
		if (!(configInstance.getStatus())) {
			PropPath = System.getProperty("user.dir");
		} else {
			PropPath = configInstance.getLocation("Omni_Config_Location");
		}

		// Example: a root of /opt/app on a system whose separator is / gives
		// /opt/app/ngdbini/log4j.properties; 25 is only the starting capacity of the buffer.
		strFilePath = new StringBuffer(25);
		strFilePath.append(PropPath);
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("ngdbini");
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("log4j.properties");
		strLog4JPropertiesPath = strFilePath.toString();
		
		try
		{
			// If this lookup throws, control jumps to the catch below, so the properties are
			// neither loaded nor applied and the seven loggers stay unconfigured.
			hostName = InetAddress.getLocalHost().getHostName();
			
			pLog4j = new Properties();
			// The finally closes the stream whether or not load succeeds.
			FileInputStream fisLog4j = new FileInputStream(strLog4JPropertiesPath);
			try
			{
				pLog4j.load(fisLog4j);
			}
			finally
			{
				fisLog4j.close();
			}
			
			// Each value has the form level, appender alias; a missing key or a value without a
			// comma makes the tokenizing below throw, which ends this whole block in its catch.
			String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
			String clientExceptionLogger = pLog4j.getProperty("log4j.logger.ExceptionLog");
			String connectionLogger = pLog4j.getProperty("log4j.logger.ConnectionLog");
			String thresholdLogger = pLog4j.getProperty("log4j.logger.Thresholdlog");
			String webserviceLogger = pLog4j.getProperty("log4j.logger.WebServiceLog");

			// The first token is the level and is dropped; for DEBUG, XA the second token gives
			// the alias XA.
			StringTokenizer token = new StringTokenizer(xmlLogger, ",");
			token.nextToken(); xmlLogger = token.nextToken().trim();
			token = new StringTokenizer(transLogger, ",");
			token.nextToken(); transLogger = token.nextToken().trim();
			token = new StringTokenizer(errorLogger, ",");
			token.nextToken(); errorLogger = token.nextToken().trim();
			token = new StringTokenizer(clientExceptionLogger, ",");
			token.nextToken(); clientExceptionLogger = token.nextToken().trim();
			token = new StringTokenizer(connectionLogger, ",");
			token.nextToken(); connectionLogger = token.nextToken().trim();		
			token = new StringTokenizer(thresholdLogger, ",");
			token.nextToken(); thresholdLogger = token.nextToken().trim();
			token = new StringTokenizer(webserviceLogger, ",");
			token.nextToken(); webserviceLogger = token.nextToken().trim();
			
			// The alias found above leads to the appender's File setting, for example
			// log4j.appender.XA.File.
			String xmlFile = pLog4j.getProperty("log4j.appender."+xmlLogger+".File");
			String transactionFile = pLog4j.getProperty("log4j.appender."+transLogger+".File");
			String errorFile = pLog4j.getProperty("log4j.appender."+errorLogger+".File");
			String clientExceptionFile = pLog4j.getProperty("log4j.appender."+clientExceptionLogger.trim()+".File");
			String connectionFile = pLog4j.getProperty("log4j.appender."+connectionLogger.trim()+".File");
			String thresholdFile = pLog4j.getProperty("log4j.appender."+thresholdLogger+".File");
			String webserviceFile = pLog4j.getProperty("log4j.appender."+webserviceLogger+".File");
			
			// Keeps the directory part before the last separator: logs/xml.log with separator /
			// gives logs, while a bare xml.log gives an empty string and takes the branch below.
			String xmlSub = new String("");	
			if(xmlFile.indexOf(File.separator) >= 0)
				xmlSub = xmlFile.substring(0, xmlFile.lastIndexOf(File.separator));		
			String tranSub = new String("");
			if(transactionFile.indexOf(File.separator) >= 0)
			tranSub = transactionFile.substring(0, transactionFile.lastIndexOf(File.separator));
			String errorSub = new String("");
			if(errorFile.indexOf(File.separator) >= 0)
			errorSub = errorFile.substring(0, errorFile.lastIndexOf(File.separator));
			String clientExceptionSub = new String("");
			if(clientExceptionFile.indexOf(File.separator) >= 0)
			clientExceptionSub = clientExceptionFile.substring(0, clientExceptionFile.lastIndexOf(File.separator));
			String connectionSub = new String("");
			if(connectionFile.indexOf(File.separator) >= 0)
				connectionSub = connectionFile.substring(0, connectionFile.lastIndexOf(File.separator));
			String thresholdSub = new String("");
			if(thresholdFile.indexOf(File.separator) >= 0)
				thresholdSub = thresholdFile.substring(0, thresholdFile.lastIndexOf(File.separator));
			String webserviceSub = new String("");
			if(webserviceFile.indexOf(File.separator) >= 0)
				webserviceSub = webserviceFile.substring(0, webserviceFile.lastIndexOf(File.separator));
			
			// A bare file name is rooted under <user.dir>/Omnidocs_Logs and saved to the file at
			// once, so later starts read an absolute path; a path with a directory only gets that
			// directory chain created.
			if (xmlSub.equals("")) {
				/**   The Dir where the file will be stored   **/
				
				File dirXml = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
				if(!dirXml.exists())
				{   dirXml.mkdir();   }
				// Example: xml.log with a working directory of /srv becomes
				// /srv/Omnidocs_Logs/xml.log.
				pLog4j.put("log4j.appender."+xmlLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + xmlFile);
				storeLog4jProperties();
	        } else {
	        	File xmlDir = new File(xmlSub);
	    		// mkdirs creates any missing parents and just returns false when the directory
	    		// already exists.
	    		xmlDir.mkdirs();
	        }
	
	    	// Same rule as for the XML log, applied to the transaction appender's file.
	    	if (tranSub.equals("")) {
	    		File dirTran = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!dirTran.exists())
				{   dirTran.mkdir();   }
	    		pLog4j.put("log4j.appender."+transLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + transactionFile);
	    		storeLog4jProperties();
	        } else {
	        	File tranDir = new File(tranSub);
	    		tranDir.mkdirs();
	        }				
	
	    	// Same rule for the error appender; each branch that rewrites a path stores the whole
	    	// file again.
	    	if (errorSub.equals("")) {
	    		File dirError = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!dirError.exists())
				{   dirError.mkdir();   }
	    		pLog4j.put("log4j.appender."+errorLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + errorFile);
	    		storeLog4jProperties();
	        } else {
	        	File errorDir = new File(errorSub);
	    		errorDir.mkdirs();
	        }
			
	    	// Same rule for the exception appender.
	    	if (clientExceptionSub.equals("")) {
	    		File clientDirException = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!clientDirException.exists())
				{   clientDirException.mkdir();   }
	    		pLog4j.put("log4j.appender."+clientExceptionLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + clientExceptionFile);
	    		storeLog4jProperties();
	        } else {
	        	File clientExceptionDir = new File(clientExceptionSub);
	    		clientExceptionDir.mkdirs();
	        }

	    	// Same rule for the connection appender.
	    	if (connectionSub.equals("")) {
	    		File dirConnection = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!dirConnection.exists())
				{   dirConnection.mkdir();   }
	    		pLog4j.put("log4j.appender."+connectionLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + connectionFile);
	    		storeLog4jProperties();
	        } else {
	        	File connectionDir = new File(connectionSub);
	    		connectionDir.mkdirs();
	        }
			
	    	// Same rule for the threshold appender.
	    	if (thresholdSub.equals("")) {
	    		File dirThreshold = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!dirThreshold.exists())
				{   dirThreshold.mkdir();   }
	    		pLog4j.put("log4j.appender."+thresholdLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + thresholdFile);
	    		storeLog4jProperties();
	        } else {
	        	File thresholdDir = new File(thresholdSub);
	    		thresholdDir.mkdirs();
	        }
			
	    	// Same rule for the WebService appender.
	    	if (webserviceSub.equals("")) {
	    		File dirWebservice = new File(System.getProperty("user.dir"), "Omnidocs_Logs");
	    		if(!dirWebservice.exists())
				{   dirWebservice.mkdir();   }
	    		pLog4j.put("log4j.appender."+webserviceLogger+".File", System.getProperty("user.dir") +File.separator+"Omnidocs_Logs"+ File.separator + webserviceFile);
	    		storeLog4jProperties();
	        } else {
	        	File webserviceDir = new File(webserviceSub);
	    		webserviceDir.mkdirs();
	        }
			
	        // A separate copy is kept so the per-cabinet entries added later go only into log4j's
	        // configuration and are never written to log4j.properties by storeLog4jProperties.
	        propLog4jAll = new Properties();
	    	Enumeration propertyNames = pLog4j.propertyNames();
	    	while (propertyNames.hasMoreElements())
	    	{
	    		String key = (String) propertyNames.nextElement();
	    		propLog4jAll.put(key, pLog4j.get(key));
	    	}
	    	
	    	// Applies the adjusted settings, which gives the seven loggers fetched above their
	    	// appenders and levels.
	    	configureProperty(propLog4jAll);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
		try
		{
			// Must come first in this block: the maps below are created only if it succeeds, and
			// cabinet logging reads its flag from the same server properties.
			loadServerProperty();
			
			xmlLoggerHMap = new HashMap();
			transLoggerHMap = new HashMap();
			thresLoggerHMap = new HashMap();
			errLoggerHMap = new HashMap();
			excepLoggerHMap = new HashMap();
			connLoggerHMap = new HashMap();
			webserLoggerHMap = new HashMap();

			// When set, one child logger per cabinet and log type is built right away, before any
			// server start.
			cabinetSpecificLogging = ServerProperty.getReference().getCabinetSpecificLogging();
			if(cabinetSpecificLogging)
				loadAllCabinetLoggers();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			errorlog.debug("",ex);
		} 
	}

    /**
     * Refreshes hostName; a failed lookup is logged at debug level and the value from class load
     * stays.
     */
    public DatabaseTransactionServer() 
    {
    	try
		{
    		hostName = InetAddress.getLocalHost().getHostName();
		}
    	catch(Exception e)
		{
			errorlog.debug("",e);
		}
    }
    
    /**
     * Builds the child loggers for every cabinet in the server properties; each cabinet triggers
     * several log4j reconfigurations, and an exception ends the loop for the cabinets still left.
     */
    public static void loadAllCabinetLoggers()
	{
    	if(cabinetSpecificLogging)
    	{
    		try
    		{
	    		Hashtable hashCabinetList = ServerProperty.getReference().getCabinetList();
	    		Iterator cabinetIter = hashCabinetList.keySet().iterator();    
	    		
	    		String strCabinetName = null;
	    		while(cabinetIter.hasNext())
	    		{
	    			// Lower-cased with a fixed English locale so names such as INDEX do not turn
	    			// into locale-specific letters.
	    			strCabinetName = ((String)cabinetIter.next()).toLowerCase(Locale.ENGLISH);
	    			
	    			loadCabinetLogger(strCabinetName);
	    		}
    		}
    		catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * Finds a key in pLog4j that equals strKey ignoring case and surrounding spaces, and moves its
     * value under strKey exactly; for example Log4j.Logger.XmlLog becomes log4j.logger.xmllog and
     * the file is stored again. With no match nothing changes and nothing is written.
     */
    public static void resetLog4jKey(String strKey)
	{
		try
		{
			Iterator iter = pLog4j.keySet().iterator();
			
			String strLog4jKey = null;
			String strValue = null;
			while(iter.hasNext())
			{
				strLog4jKey = (String)iter.next();
				
				if(!strKey.trim().equalsIgnoreCase(strLog4jKey.trim()))
					continue;
				
				strValue = pLog4j.getProperty(strLog4jKey);
				pLog4j.remove(strLog4jKey);
				// Removing and re-adding under the exact spelling lets the plain getProperty
				// lookups in loadCabinetLogger find the value afterwards.
				pLog4j.put(strKey, strValue);
				
				storeLog4jProperties();
				
				// Ends the scan right after the map was changed, since the key iterator of this
				// Hashtable-based map is fail-fast and the next call to next would throw.
				break;
			}
			
			iter = null;
		}
		catch(Exception e)
		{
			errorlog.error("",e);
		}
	}
    
    /**
     * For the seven log types in turn, reads the base logger's level, alias and appender settings
     * from pLog4j, repairing each key's case through resetLog4jKey when the exact key is missing,
     * and passes them with the type's map to the overload below. A type whose logger key is still
     * missing is skipped; an exception ends the remaining types.
     */
    public static void loadCabinetLogger(String strCabinetName)
	{
    	if(!cabinetSpecificLogging)
    		return;
    	
    	try
		{
			StringTokenizer token = null;
			
			String strLogLevel = null;
			String strLogAlias = null;
			String strKey = null;
			String strFileAppender = null;
			String strLayOut = null;
			String strConversionPattern = null;
			String strFile = null;
			String strMaxBackupIndex = null;
			String strMaxFileSize = null;
			String strAppend = null;
			String strAdditivity = null;
			
			File logFile = null;
			
			//-------------------------------------------XML LOG-------------------------------------//
			strKey = "log4j.logger.xmllog";
			String strLoggerValue = pLog4j.getProperty(strKey);
			
			// A null here may only mean the key is spelled with other letter case in the file, so
			// the key is repaired and read again.
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			
			if(strLoggerValue != null)
			{
				// For INFO, TA the level is INFO and the alias TA; every appender key below is
				// built from that alias.
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				// If the File setting is absent even after the repair, constructing the File
				// throws and the catch at the end skips all later log types.
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				// Additivity is keyed by the logger name, not by the appender alias.
				strKey = "log4j.additivity.xmllog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				// Hands the collected settings to the overload, which registers the child logger
				// in xmlLoggerHMap.
				loadCabinetLogger(strCabinetName,"xmllog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,xmlLoggerHMap);
			}
			
			//---------------------------------------------Transaction Log ----------------------------------------//
			strKey = "log4j.logger.transactionlog";
			// The same lookup and repair sequence as for the XML log, for the transaction log and
			// transLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			
			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);	
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.transactionlog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				loadCabinetLogger(strCabinetName,"transactionlog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,transLoggerHMap);
			}
			
			//------------------------------------------Threshold Log ---------------------------------//
			strKey = "log4j.logger.Thresholdlog";
			// Same sequence for the threshold log, registered in thresLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}

			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);	
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.Thresholdlog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				loadCabinetLogger(strCabinetName,"Thresholdlog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,thresLoggerHMap);
			}
			
			//---------------------------------------------Error Log------------------------------------------//
			strKey = "log4j.logger.errorlog";
			// Same sequence for the error log; writeErrorLog and writeDebugLog read the resulting
			// errLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			
			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);	
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.errorlog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				
				loadCabinetLogger(strCabinetName,"errorlog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,errLoggerHMap);
			}

			//--------------------------------------------Exception Log---------------------------------//
			strKey = "log4j.logger.ExceptionLog";
			// Same sequence for the exception log and excepLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);	
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.ExceptionLog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				loadCabinetLogger(strCabinetName,"ExceptionLog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,excepLoggerHMap);
			}
			
			//--------------------------------------Connection Log----------------------------------//
			strKey = "log4j.logger.ConnectionLog";
			// Same sequence for the connection log and connLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			
			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);	
				
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.ConnectionLog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				loadCabinetLogger(strCabinetName,"ConnectionLog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,connLoggerHMap);
			}
			
			//-------------------------------------WebService Log---------------------------------//
			strKey = "log4j.logger.WebServiceLog";
			// Same sequence for the WebService log and webserLoggerHMap.
			strLoggerValue = pLog4j.getProperty(strKey);
			
			if(strLoggerValue == null)
			{
				resetLog4jKey(strKey);
				strLoggerValue = pLog4j.getProperty(strKey);
			}
			
			if(strLoggerValue != null)
			{
				token = new StringTokenizer(strLoggerValue, ",");
				strLogLevel = token.nextToken().trim();
				strLogAlias = token.nextToken().trim();
				
				strKey = null;
				strKey = "log4j.appender." + strLogAlias;
				strFileAppender = pLog4j.getProperty(strKey);
				
				if(strFileAppender == null)
				{
					resetLog4jKey(strKey);
					strFileAppender = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout";
				strLayOut = pLog4j.getProperty(strKey);
				
				if(strLayOut == null)
				{
					resetLog4jKey(strKey);
					strLayOut = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender." + strLogAlias + ".layout.ConversionPattern";
				strConversionPattern = pLog4j.getProperty(strKey);
					
				if(strConversionPattern == null)
				{
					resetLog4jKey(strKey);
					strConversionPattern = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".File";
				strFile = pLog4j.getProperty(strKey);
				
				if(strFile == null)
				{
					resetLog4jKey(strKey);
					strFile = pLog4j.getProperty(strKey);
				}
				logFile = new File(strFile);
				
				strKey = "log4j.appender."+strLogAlias+".MaxBackupIndex";
				strMaxBackupIndex = pLog4j.getProperty(strKey);
				
				if(strMaxBackupIndex == null)
				{
					resetLog4jKey(strKey);
					strMaxBackupIndex = pLog4j.getProperty(strKey);
				}

				strKey = "log4j.appender."+strLogAlias+".MaxFileSize";
				strMaxFileSize = pLog4j.getProperty(strKey);
				
				if(strMaxFileSize == null)
				{
					resetLog4jKey(strKey);
					strMaxFileSize = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.appender."+strLogAlias+".Append";
				strAppend = pLog4j.getProperty(strKey);
				
				if(strAppend == null)
				{
					resetLog4jKey(strKey);
					strAppend = pLog4j.getProperty(strKey);
				}
				
				strKey = "log4j.additivity.WebServiceLog";
				strAdditivity = pLog4j.getProperty(strKey);
				
				if(strAdditivity == null)
				{
					resetLog4jKey(strKey);
					strAdditivity = pLog4j.getProperty(strKey);
				}
				
				loadCabinetLogger(strCabinetName,"WebServiceLog",strLogLevel,strLogAlias,strFileAppender,strLayOut,strConversionPattern,strFile,strMaxBackupIndex,strMaxFileSize,strAppend,strAdditivity,webserLoggerHMap);
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Copies one base logger's appender settings into propLog4jAll under a cabinet-specific alias
     * and a child logger name, then reconfigures log4j. Example: cabinet Sales, type xmllog, alias
     * XA and file /srv/Omnidocs_Logs/xml.log give logger xmllog.sales with appender sales_XA
     * writing /srv/Omnidocs_Logs/sales/xml.log, mapped under SALES.
     */
    public static void loadCabinetLogger(String strCabinetName, String strLogType,String strLogLevel, String strLogAlias, String strFileAppender, String strLayOut, String strConversionPattern, String strFile, String strMaxBackupIndex, String strMaxFileSize, String strAppend, String strAdditivity, HashMap hashLoggerMap)
	{
		if(!cabinetSpecificLogging)
			return;
		
		try
		{
			File logFile = new File(strFile);
			String strNewLogAlias = null;
			File newLogDir = null;
			File newFile = null;
			
			String strLowerCabinetName = strCabinetName.toLowerCase(Locale.ENGLISH);
			
			String strKey = "log4j.logger."+strLogType + "." +strLowerCabinetName;
			strNewLogAlias = strLowerCabinetName + "_" + strLogAlias;
			
			// Properties rejects null values, so a setting that came back null throws here or
			// below, and the child logger is then neither mapped nor configured.
			propLog4jAll.setProperty(strKey, strLogLevel + ", "+ strNewLogAlias);
			
			strKey = "log4j.appender." + strNewLogAlias;
			propLog4jAll.setProperty(strKey, strFileAppender);
			
			strKey = "log4j.appender." + strNewLogAlias + ".layout";
			propLog4jAll.setProperty(strKey, strLayOut);
			
			strKey = "log4j.appender." + strNewLogAlias + ".layout.ConversionPattern";
			propLog4jAll.setProperty(strKey, strConversionPattern);
			
			strKey = "log4j.appender."+ strNewLogAlias+".File";
			
			// Each cabinet logs into its own sub directory next to the base log file
			newLogDir = new File(logFile.getParent(), strLowerCabinetName);
	    	// mkdir creates only the cabinet level, so the base log directory must already exist,
	    	// as the static block arranges for the base files.
	    	if(!newLogDir.exists())
	    		newLogDir.mkdir();
	    	
	    	// The cabinet file keeps the base file's name, so each cabinet's logs differ only by
	    	// directory.
	    	newFile = new File(newLogDir, logFile.getName());
			
			propLog4jAll.setProperty(strKey,  newFile.getAbsolutePath());
			
			strKey = "log4j.appender." + strNewLogAlias + ".MaxBackupIndex";
			propLog4jAll.setProperty(strKey, strMaxBackupIndex);
			
			strKey = "log4j.appender."+ strNewLogAlias + ".MaxFileSize";
			propLog4jAll.setProperty(strKey,strMaxFileSize);
			
			strKey = "log4j.appender." + strNewLogAlias + ".Append";
			propLog4jAll.setProperty(strKey,strAppend);
			
			// Since the child logger name extends the base name with a dot, log4j treats it as a
			// child of the base logger; additivity true would also send its entries to the base
			// appender.
			strKey = "log4j.additivity."+strLogType + "." + strLowerCabinetName;
			propLog4jAll.setProperty(strKey, strAdditivity);
			
			Logger newLogger = getLogger(strLogType + "." +strLowerCabinetName);
			
			// Stored in upper case because the write methods look up cabinetName.toUpperCase, so
			// callers may pass any letter case.
			hashLoggerMap.put(strLowerCabinetName.toUpperCase(Locale.ENGLISH), newLogger);
			
			// Reconfigures from the whole accumulated property set on every call, so N cabinets
			// cause seven times N reconfigurations.
			configureProperty(propLog4jAll);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Rewrites the whole file from pLog4j; Properties.store keeps neither the original comments
     * nor the key order.
     */
    private static void storeLog4jProperties() throws Exception
    {
    	FileOutputStream fosLog4j = new FileOutputStream(strLog4JPropertiesPath);
    	try
    	{
    		pLog4j.store(fosLog4j, null);
    	}
    	finally
    	{
    		fosLog4j.close();
    	}
    }
    
    /**
     * Keeps the shared ServerProperty in srvrProp for the instance methods; its exceptions
     * propagate to the static block.
     */
    private static void loadServerProperty() throws Exception
    {
	    srvrProp = ServerProperty.getReference();
	    srvrProp.setReference();
    }
    
    /**
     * Copies batch, character set, error log size and threshold settings into the statics; until
     * it runs, those statics keep their defaults.
     */
    public void init() throws Exception 
    {
    	batchSize = srvrProp.getBatchSize();
	    charSet = srvrProp.getCharacterSet();
	    unicodeFlag = srvrProp.getUnicodeFlag();	   
	    //For Error Log 
	    errorLogSize = srvrProp.getErrorLogSize();
	    thresholdTime = srvrProp.getThresholdTime();
    }

    /**
     * Loads ObjectPool.xml and, from the settings of Server.xml as loaded (at class load, or again
     * by the admin command StartServer before init), creates one connection pool a cabinet, one
     * transaction pool a NAME#TYPE entry and the parser and generator pools, then opens the client port. The
     * admin port is opened only when startAdminPort is set: it stays open while the client port
     * is stopped and started again through the admin commands StopServer and StartServer.
     */
    public void startServer(boolean startAdminPort) throws Exception
    {
    	// Read on each start, so a StartServer issued after the XML files are reloaded picks up
    	// the new pool and port settings.
    	ServicePoolProperty poolProp = ServicePoolProperty.getReference();
    	poolProp.setReference();

    	srvrPort = srvrProp.getSrvrPort();
    	adminPort = srvrProp.getAdminPort();
    	socketTimeout = srvrProp.getSockTimeout();
    	transactionLogFlag = srvrProp.getTransactionLogFlag();
    	XMLLogFlag = srvrProp.getXMLLogFlag();

    	Iterator cabinets = srvrProp.getCabinetList().keySet().iterator();
    	while(cabinets.hasNext())
    	{
    		String cabinetName = (String)cabinets.next();
    		try
    		{
    			// A new pool replaces any pool kept from an earlier start; a JTSException skips
    			// only this cabinet and its logger, while other exceptions leave startServer.
    			poolProp.setConnectionPool(cabinetName, new JDBCConnectionPool(cabinetName));
    			loadCabinetLogger(cabinetName.toLowerCase(Locale.ENGLISH));
    		}
    		catch(JTSException e)
    		{
    			// A cabinet whose driver is missing stays out; its requests answer -1011.
    			System.out.println("Cabinet " + cabinetName + " not loaded: " + e.getMessage());
    			errorlog.error("Cabinet " + cabinetName + " not loaded: " + e.getMessage());
    		}
    	}

    	// Entries whose key ends in #UNKNOWN get no transaction pool.
    	Iterator transactions = poolProp.getTransactionList().keySet().iterator();
    	while(transactions.hasNext())
    	{
    		String nameType = (String)transactions.next();
    		if(!nameType.endsWith("#UNKNOWN"))
    			poolProp.setTransactionPool(nameType, new TransactionPool(nameType));
    	}
    	poolProp.setParserPool(new XMLParserPool());
    	poolProp.setGeneratorPool(new XMLGeneratorPool());

    	// Runs before the client port opens, so any flush of the connection table finishes before
    	// the first client connects.
    	deleteConnEntries();

    	// Bound on the calling thread, so a port already in use throws from startServer before any
    	// acceptor starts.
    	clientServerSocket = new ServerSocket(srvrPort);
    	clientThreads = new ThreadGroup("JTSClients");
    	// The thread keeps this reference, so a later restart that assigns a new socket to the
    	// field leaves this acceptor tied to the socket it started with.
    	final ServerSocket listener = clientServerSocket;
    	Thread clientAcceptor = new Thread("JTSClientPort")
    	{
    		public void run()
    		{
    			long clientNo = 0;
    			while(!listener.isClosed())
    			{
    				try
    				{
    					Socket socket = listener.accept();
    					if(socketTimeout > 0)
    						socket.setSoTimeout(socketTimeout * 1000);
    					String clientID = socket.getInetAddress().getHostAddress() + "#" + (++clientNo);
    					new ClientServiceHandler(clientID, socket, clientThreads).start();
    				}
    				catch(Exception e)
    				{
    					// Once the socket is closed, accept throws; the check keeps that expected
    					// exception out of the error log and the loop then ends.
    					if(!listener.isClosed())
    						errorlog.error("", e);
    				}
    			}
    		}
    	};
    	clientAcceptor.start();

    	if(startAdminPort)
    	{
    		adminServerSocket = new ServerSocket(adminPort);
    		Thread adminAcceptor = new Thread("JTSAdminPort")
    		{
    			public void run()
    			{
    				while(!adminServerSocket.isClosed())
    				{
    					try
    					{
    						// Each admin connection gets its own handler thread, which is passed
    						// the class name of the admin service.
    						new AdminServiceHandler(adminServerSocket.accept(), ADMIN_CLASS_NAME).start();
    					}
    					catch(Exception e)
    					{
    						if(!adminServerSocket.isClosed())
    							errorlog.error("", e);
    					}
    				}
    			}
    		};
    		adminAcceptor.start();
    	}
    	System.out.println("Client port " + srvrPort + ", admin port " + adminPort + ", " + srvrProp.getNoOfCabinet() + " cabinet(s).");
    }

    /**
     * Closes the client port and every client connection, and the idle database connections of
     * each cabinet. The admin port stays open.
     */
    public void stopServer() throws Exception
    {
    	if(clientServerSocket != null)
    		clientServerSocket.close();
    	if(clientThreads != null)
    	{
    		// activeCount is only an estimate, so ten spare slots leave room for threads started
    		// meanwhile; enumerate returns how many slots it filled.
    		Thread[] clients = new Thread[clientThreads.activeCount() + 10];
    		int count = clientThreads.enumerate(clients);
    		for(int i = 0; i < count; i++)
    			if(clients[i] instanceof ClientServiceHandler)
    				((ClientServiceHandler)clients[i]).destroy();
    	}
    	ServicePoolProperty poolProp = ServicePoolProperty.getReference();
    	Iterator cabinets = srvrProp.getCabinetList().keySet().iterator();
    	while(cabinets.hasNext())
    	{
    		ObjectPool pool = poolProp.getConnectionPool((String)cabinets.next());
    		if(pool != null)
    		{
    			// The minimum is set to 0 and left there; a later startServer creates fresh pools
    			// rather than reusing these.
    			pool.min = 0;
    			pool.cleanUp();
    		}
    	}
    	// The interrupt breaks the trial thread's sleep, and its empty InterruptedException
    	// handler lets it end quietly.
    	if(trialChecker != null)
    		trialChecker.interrupt();
    }

    /**
     * Gives the admin port to the connecting session when no other session holds it.
     */
    public static synchronized boolean isAssignAdmin(Socket socket, AdminServiceHandler handler)
    {
    	// Refuses while another session holds the port; a granted session starts out not busy.
    	if(AdminThreadStarted)
    		return false;
    	AdminThreadStarted = true;
    	AdminThreadBusy = false;
    	adminSocket = socket;
    	adminHandler = handler;
    	return true;
    }

    /**
     * A forced log-on: answers true (refused) while the holding session runs a command; otherwise
     * closes the holding session, waits for it to end and gives the port to the new one (false).
     */
    public static synchronized boolean ifAdminNotBusyThenSet(Socket socket, AdminServiceHandler handler)
    {
    	// Returning true here means refused: the holding session is in the middle of a command.
    	if(AdminThreadStarted && AdminThreadBusy)
    		return true;
    	try
    	{
    		if(adminSocket != null)
    			adminSocket.close();
    		// Waits at most 5000 ms for the old session to end, and skips the wait when the holder
    		// is the calling handler itself.
    		if(adminHandler != null && adminHandler != handler)
    			adminHandler.join(5000);
    	}
    	catch(Exception e)
    	{
    		errorlog.debug("", e);
    	}
    	// The port is handed over even when closing the old socket or joining the old handler
    	// threw.
    	AdminThreadStarted = true;
    	AdminThreadBusy = false;
    	adminSocket = socket;
    	adminHandler = handler;
    	return false;
    }

    /**
     * Marks whether the holding session is running a command; ifAdminNotBusyThenSet refuses
     * takeovers while it is true.
     */
    public static synchronized void setAdminThreadBusy(boolean busy)
    {
    	AdminThreadBusy = busy;
    }

    /**
     * Frees the admin port so the next isAssignAdmin call succeeds.
     */
    public static synchronized void setAdminThreadStartedBusyFalse()
    {
    	AdminThreadStarted = false;
    	AdminThreadBusy = false;
    }

    /**
     * A trial installation keeps its remaining hours in Server.xml: in the Trial tag, or as a plain
     * span in the older release tag. A released build's release tag holds the build marker, which
     * is no span, so it is no trial. A Trial tag that does not read is a trial whose hours are gone.
     */
    public boolean isTrial()
    {
    	// A non-empty release value returns true at once; otherwise the result is true only when
    	// readTrialInfo completes without throwing, and any exception from it gives false.
    	if(!srvrProp.getReleaseInfo().equals(""))
    		return true;
    	try
    	{
    		ModifyDate.readTrialInfo(ServerXML.XMLFileName);
    		return true;
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
    }

    /**
     * Deducts the time since the stored moment and refuses to start when no hours are left; then
     * deducts one hour an hour while the server runs, and stops it when the hours are gone.
     */
    public void startTrialChecker() throws Exception
    {
    	// A holder object, so alterStatus can report the remaining hours back through hoursLeft.
    	final RemainingHours hoursLeft = new RemainingHours();
    	boolean valid = false;
    	try
    	{
    		// An exception here leaves valid false, which is treated below exactly like an expired
    		// trial.
    		valid = ModifyDate.alterStatus(ServerXML.XMLFileName, 0, hoursLeft);
    	}
    	catch(Exception e)
    	{
    		errorlog.debug("", e);
    	}
    	// Zero or negative hours, or a failed update, refuse the start with code -1001.
    	if(!valid || hoursLeft.hoursLeft <= 0)
    		throw new JTSException(-1001, "The trial period of the server is over.");
    	System.out.println("Trial version: " + hoursLeft.hoursLeft + " hour(s) left.");
    	trialChecker = new Thread("JTSTrialChecker")
    	{
    		public void run()
    		{
    			try
    			{
    				while(true)
    				{
    					// 60L * 60 * 1000 is 3600000 ms, one hour; the long literal keeps the
    					// product in long arithmetic.
    					Thread.sleep(60L * 60 * 1000);
    					if(!ModifyDate.alterStatus(ServerXML.XMLFileName, 1, hoursLeft) || hoursLeft.hoursLeft <= 0)
    					{
    						System.out.println("The trial period of the server is over. The server stops.");
    						// stopServer interrupts this same thread, which does no harm because
    						// run returns right after.
    						stopServer();
    						return;
    					}
    				}
    			}
    			catch(InterruptedException e)
    			{
    			}
    			catch(Exception e)
    			{
    				errorlog.error("", e);
    			}
    		}
    	};
    	// A daemon thread, so it does not keep the JVM alive once the other threads end.
    	trialChecker.setDaemon(true);
    	trialChecker.start();
    }

    /**
     * The form the client handlers use: no cabinet and no execution times.
     */
    public static void writeLog(char typeOfLog, String clientId, String txnName, String firstData, String secondData, String thirdData)
    {
    	// With a null cabinet the cabinet-specific lookup is skipped and the base loggers are
    	// used; a 'T' entry then reads CabinetName: null and shows empty execution times.
    	writeLog(typeOfLog, clientId, txnName, firstData, secondData, thirdData, null, "", "");
    }
    
    /**
     * typeOfLog picks the entry: 'T' a one-line transaction summary, 'H' a threshold entry when
     * the elapsed time reaches thresholdTime, any other value the request and response XML. Any
     * exception, such as a null thirdData, is printed and nothing is logged.
     */
    public static void writeLog(char typeOfLog, String clientId, String txnName, String firstData, String secondData, String thirdData, String cabinetName, String StartTimeExec, String EndTimeExec) 
    {
		String filePath = null;
		StringBuffer strOutputBuffer = new StringBuffer();
		String updatedXmlLog = null;

		
		try
		{
			strOutputBuffer.append("\n");
			
			if (typeOfLog == 'T') 
			{
				strOutputBuffer.append(" CabinetName: ");
				strOutputBuffer.append(cabinetName);
				strOutputBuffer.append(" Transaction: ");
				strOutputBuffer.append(txnName);
				// Only the exact string 0 counts as success; for example -1011 is written as
				// Failed.
				if (thirdData.equals("0")) {
					strOutputBuffer.append(" Status: Success");
				} else {
					strOutputBuffer.append(" Status: Failed");
				}
				strOutputBuffer.append(" StartTime: ");
				strOutputBuffer.append(firstData);
				strOutputBuffer.append(" EndTime: ");
				strOutputBuffer.append(secondData);
				
				strOutputBuffer.append(" StartTimeExec: ");
				strOutputBuffer.append(StartTimeExec);
				strOutputBuffer.append(" EndTimeExec: ");
				strOutputBuffer.append(EndTimeExec);
				
				// The cabinet's own logger is used when one was mapped, else the base transaction
				// log.
				if(cabinetSpecificLogging && cabinetName!= null && !cabinetName.equals(""))
				{
					Logger cabinetLogger = (Logger)transLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
					if (cabinetLogger != null)
						cabinetLogger.debug(strOutputBuffer.toString());
					else
						transactionLog.debug(strOutputBuffer.toString());
				}
				else
				{
					transactionLog.debug(strOutputBuffer.toString());
				}
			}
			else if(typeOfLog == 'H')
			{
				// thirdData holds the elapsed milliseconds; with thresholdTime 5000, a value of
				// 7200 is logged and 3000 is not, and a non-numeric value throws and is printed.
				if(Long.parseLong(thirdData) >= thresholdTime)
				{
					// The one-line notice always goes to the base threshold log; the XML detail
					// below may go to a cabinet's logger.
					thresholdlog.debug("Threshold Time of " +thresholdTime +"ms exceeded : Cabinet = " +cabinetName+ " Client = "+ clientId + " Transaction = "+ txnName );
				
					
					strOutputBuffer.append("\n");
					// The four tag names are stripped separately because "<Password>" does not
					// match inside "<OldPassword>" and the others.
					updatedXmlLog = removePasswordTag(firstData, "Password");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
					strOutputBuffer.append(updatedXmlLog);
		
					strOutputBuffer.append("\n");
					updatedXmlLog = removePasswordTag(secondData, "Password");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
					strOutputBuffer.append(updatedXmlLog);
					
					
					if(cabinetSpecificLogging && cabinetName!= null && !cabinetName.equals(""))
					{
						Logger cabinetLogger = (Logger)thresLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
						if (cabinetLogger != null){
							
							cabinetLogger.debug(strOutputBuffer.toString());
							cabinetLogger.debug("Total Time taken : " + thirdData +"ms.");
						}
							
						else	{
							
							thresholdlog.debug(strOutputBuffer.toString());
							thresholdlog.debug("Total Time taken : " + thirdData +"ms.");
						}
							
					}
					else	{
						
						thresholdlog.debug(strOutputBuffer.toString());
						thresholdlog.debug("Total Time taken : " + thirdData +"ms.");
					}
				}
			}
			else 
			{
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(firstData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);
	
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(secondData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);
				
				
				// Same routing as for 'T', with the XML maps and the base XML log.
				if(cabinetSpecificLogging && cabinetName!= null && !cabinetName.equals(""))
				{
					Logger cabinetLogger = (Logger)xmlLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
					if (cabinetLogger != null)
						cabinetLogger.debug(strOutputBuffer.toString());
					else
						xmlLog.debug(strOutputBuffer.toString());
				}
				else
				{
					xmlLog.debug(strOutputBuffer.toString());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally {
			strOutputBuffer = null;
			clientId = null;
			firstData = null;
			secondData = null;
			thirdData = null;
			txnName = null;
		}

	}

    /**
     * Picks the error logger in this order: the base log when cabinet logging is off; the mapped
     * logger of cabinetName when given; otherwise the mapped logger of the parser's CabinetName
     * value; any miss falls back to the base log, and exceptions are dropped silently.
     */
    public static void writeErrorLog(String cabinetName, XMLParser xmlParser, String strMessage, Throwable exception)
	{
		// This function is used to write the error log
    	
		try
		{
			if(!cabinetSpecificLogging)
			{
				//call without cabinetspec logging
				errorlog.error(strMessage,exception);
			}
			else if(cabinetName != null && !cabinetName.equals(""))
			{
				//call the cabinet specific logger loop
				Logger cabinetLogger =(Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
				if(cabinetLogger != null)
					cabinetLogger.error(strMessage,exception);
				else
					errorlog.error(strMessage,exception);
			}
			else
			{
				//constant logger cabinetspecificlogging is true but cabinetname is null
				if(xmlParser != null)
				{
					// The cabinet is taken from the parsed request when the caller passed none.
					cabinetName = xmlParser.getValueOf("CabinetName");
					if(cabinetName != null && !cabinetName.equals(""))
					{
						Logger cabinetLogger = (Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
						if(cabinetLogger != null)
							cabinetLogger.error(strMessage,exception);
						else
							errorlog.error(strMessage,exception);
					}
					else
					{
						errorlog.error(strMessage,exception);
					}
				}
				else
				{
					errorlog.error(strMessage,exception);
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{			
		}
	}
    
    /**
     * Same logger choice as writeErrorLog, but at debug level.
     */
    public static void writeDebugLog(String cabinetName, XMLParser xmlParser, String strMessage)
	{
		// This function is used to write the debug log
    	
		try
		{
			// The base error log's debug setting gates the message even when a cabinet logger
			// would write it.
			if(errorlog.isDebugEnabled() )
			{
				if(!cabinetSpecificLogging)
				{
					//call without cabinetspec logging
					errorlog.debug(strMessage);
				}
				else if(cabinetName != null && !cabinetName.equals(""))
				{
					//call the cabinet specific logger loop
					Logger cabinetLogger =(Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
					if(cabinetLogger != null)
						cabinetLogger.debug(strMessage);
					else
						errorlog.debug(strMessage);
				}
				else
				{
					//constant logger cabinetspecificlogging is true but cabinetname is null
					if(xmlParser != null)
					{
						cabinetName = xmlParser.getValueOf("CabinetName");
						if(cabinetName != null && !cabinetName.equals(""))
						{
							Logger cabinetLogger = (Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH));
							if(cabinetLogger != null)
								cabinetLogger.debug(strMessage);
							else
								errorlog.debug(strMessage);
						}
						else
						{
							errorlog.debug(strMessage);
						}
					}
					else
					{
						errorlog.debug(strMessage);
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{			
		}
	}

    /**
     * Writes straight to a file per user database id rather than through log4j; any exception,
     * including a missing Omnidocs_Logs directory, is dropped silently.
     */
    public static void writeLogUserDBId(char typeOfLog, String userDBId, String txnName, String firstData, String secondData, String thirdData) 
    {
		String filePath = null;
		StringBuffer strOutputBuffer = new StringBuffer();
		FileWriter fileWriter = null;
		String updatedXmlLog = null;
		
		try
		{
			strOutputBuffer.append("\n");
			strOutputBuffer.append(userDBId);
	
			// Example: userDBId "42" appends to <user.dir>/Omnidocs_Logs/XML_42.log, opened in
			// append mode; the XML entry gets a full date-time header.
			StringBuffer CurrXMLFile = new StringBuffer(100);
			CurrXMLFile.append(System.getProperty("user.dir"));
			CurrXMLFile.append(File.separatorChar);
			CurrXMLFile.append("Omnidocs_Logs");
			CurrXMLFile.append(File.separatorChar);
			CurrXMLFile.append("XML_");
			CurrXMLFile.append(userDBId);
			CurrXMLFile.append(".log");
	
			// A 'T' entry gets no date header; any other type gets the XML pair preceded by a
			// date-time line.
			if (typeOfLog == 'T') {
				strOutputBuffer.append(" Transaction: ");
				strOutputBuffer.append(txnName);
				if (thirdData.equals("0")) {
					strOutputBuffer.append(" Status: Success");
				} else {
					strOutputBuffer.append(" Status: Failed");
				}
				strOutputBuffer.append(" StartTime: ");
				strOutputBuffer.append(firstData);
				strOutputBuffer.append(" EndTime: ");
				strOutputBuffer.append(secondData);
				// Opened in append mode, so entries accumulate across calls.
				fileWriter = new FileWriter(CurrXMLFile.toString(),true);
			}
			else {
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(firstData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);
	
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(secondData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);
	
				fileWriter = new FileWriter(CurrXMLFile.toString(),true);
				
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("\nDate-Time : ");
				strBuff.append(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(new Date()));
				
				fileWriter.write(strBuff.toString());
				fileWriter.flush();
			} 
			
			// The header, when written, was flushed first, so it precedes the entry in the file.
			fileWriter.write(strOutputBuffer.toString());
			fileWriter.flush();
		} 
		catch (Exception e) 
		{
		} 
		finally 
		{
			try
			{
				if(fileWriter != null)
				{
					fileWriter.close();
				}
			}
			catch (Exception e) 
			{
			} 
			fileWriter = null;
			strOutputBuffer = null;
			userDBId = null;
			firstData = null;
			secondData = null;
			thirdData = null;
			txnName = null;
		}
	}
    
    /**
     * Cuts each "<tag>...</tag>" span, both tags included, out of the text until no start tag is
     * left; for example "<a><Password>x</Password><b/>" with Password gives "<a><b/>". Only the
     * exact form "<tag>" is matched.
     */
    public static String removePasswordTag(String xmlLog, String removeTag) {
		int startIndex, endIndex;
		String initialString = null, finalString = null;
		String startRemoveTag = "<" + removeTag + ">";
		String endRemoveTag = "</" + removeTag + ">";
		startIndex = xmlLog.indexOf(startRemoveTag);
		
		while (startIndex > -1) 
		{
			initialString = xmlLog.substring(0, startIndex);
			// The end tag is searched from the beginning; since earlier spans are already gone,
			// the first end tag found closes the current span.
			endIndex = xmlLog.indexOf(endRemoveTag);
			finalString = xmlLog.substring(endIndex+endRemoveTag.length());
			xmlLog = initialString + finalString;
			startIndex = xmlLog.indexOf(startRemoveTag);
		}
		
		return xmlLog;
	}
    
    /**
     * When the flush flag is set, opens one connection per cabinet and deletes every row of
     * PDBConnection; a failing cabinet is logged at debug level and the next one is tried.
     */
    public static void deleteConnEntries()
	{
		if(!srvrProp.getFlushConnectionFlag())
		{	return;	}
		
		Connection conn = null;
		
		try
		{
			// With no cabinets configured nothing is opened.
			if(srvrProp.getNoOfCabinet() >0)
			{
				Hashtable CabList = srvrProp.getCabinetList();
				String strCabinetName = null;
				Statement stmt = null;
				Enumeration em = CabList.keys();
				while(em.hasMoreElements())
				{
					strCabinetName = (String) em.nextElement();
					try
					{
						conn = NGDBConnection.getDBConnection(strCabinetName,"");
						if(conn != null)
						{
							stmt = conn.createStatement();
							
							// On Oracle a COMMIT statement follows the delete; MSSQL and POSTGRES
							// get the delete alone, and other database types run no statement but
							// still open and close the connection.
							if(srvrProp.getDatabaseType(strCabinetName).equalsIgnoreCase("ORACLE")){
								stmt.executeUpdate("DELETE FROM PDBConnection");
								stmt.executeUpdate("COMMIT");
							}
							else if(srvrProp.getDatabaseType(strCabinetName).equalsIgnoreCase("MSSQL") || srvrProp.getDatabaseType(strCabinetName).equalsIgnoreCase("POSTGRES")){
								stmt.executeUpdate("DELETE FROM PDBConnection");
							}
							stmt.close();
							
							NGDBConnection.closeDBConnection(conn,"",srvrProp.getDatabaseType(strCabinetName));
							// Clearing the reference keeps the finally block from closing the same
							// connection a second time.
							conn = null;
						}
					}
					catch(JTSException e)
					{
						errorlog.debug("",e);
					}
					catch(Exception ex)
					{
						errorlog.debug("",ex);
					}
					finally
					{
						// Closes the connection when the statements failed before the normal
						// close.
						if( conn != null)
						{
							try
							{
								NGDBConnection.closeDBConnection(conn,"",srvrProp.getDatabaseType(strCabinetName));
								conn = null;
							}
							catch(JTSException jtsEx)
							{
								errorlog.debug("",jtsEx);
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			errorlog.debug("",ex);
		}
	}
	
	/**
	 * Compares the repository's class name as a string, so the bridge class need not be on the
	 * classpath; the same test is repeated in both configureProperty overloads.
	 */
	public static Logger getLogger(String loggerName){
		
		Logger logger = null;
		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")){
	 		logger = ODLogManager.getLogger(loggerName);
		}else{	
			logger = Logger.getLogger(loggerName);
		}
		
		return logger;
	}
    
    /**
     * Configures from a file path against the repository chosen by the same class-name test as
     * getLogger.
     */
    public static void configureProperty(String configFileName){
  		
  		if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")){
  		propertyConfigurator.doConfigure(configFileName,ODLogManager.getLoggerRepository());
  		}else{
  		propertyConfigurator.doConfigure(configFileName,LogManager.getLoggerRepository());
  		}
  	}
    
    /**
     * The parameter shadows the static pLog4j field, so whatever set is passed is applied; the
     * class itself passes propLog4jAll.
     */
    public static void configureProperty(Properties pLog4j){
  					
  			if(loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository")){
  	  			propertyConfigurator.doConfigure(pLog4j,ODLogManager.getLoggerRepository());
  	  		}else{
  	  			propertyConfigurator.doConfigure(pLog4j,LogManager.getLoggerRepository());
  	  		}
  		
  	}
}
