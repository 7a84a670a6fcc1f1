package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.cabinet.WFDMSInfo;
import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.exception.PSException;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This Class Acts as a Singleton Class for Business rule Engine Computations.
 * This object is used by the PS for all Business rule execution Related activities.
 * It Maintains a set of Hashtables for storing Objects as Key/ Value pairs
 * in a thread safe synchronized way in its process hashtable. It provides
 * the PS with methods to get the Process Information from Process Hashtable.
 */
public class WFRuleEngine
{
	/**
	 * Hashtable Object for storing Process Information.
	 */
	private Hashtable				processInfoMap			= new Hashtable();

	/**
	 * Hashtable Object for storing the server cache time of each cached process.
	 */
	private Hashtable				processCacheTimeMap		= new Hashtable();

	/**
	 * Object declared as an internal Object used for thread safe code block
	 * synchronization.
	 */
	private Object					obj_critical_block		= new Object();

	/**
	 * This is Shared Instance of this class which is used throughout the life cycle
	 * of PS.
	 */
	private static WFRuleEngine			wfRuleEngine				= new WFRuleEngine();

	/**
	 * Registration information used for logging and for server calls.
	 */
	private PSRegInfo				regInfo					= null;



	/**
	 * Default Constructor used Internally to create only one instance of this class
	 */
	private WFRuleEngine()
	{
		this.regInfo = new PSRegInfo();
		regInfo.psName = "INTERNAL_ROUTING_SERVER";
		regInfo.psId = "0";
		// With this flag set, PSUtility routes this engine's log and error lines through WFLogger.
		regInfo.setInternalServiceFlag(true);
	}

	/**
	 * Method used to return Shared/ Single instance of this class
	 * @return
	 * Shared instance of its own class.
	 * @see
	 * #wfRuleEngine
	 */
	public static WFRuleEngine getSharedInstance()
	{
		return wfRuleEngine;
	}

	/**
	 * This method is used to set the Server Ip, Port and Appserver
	 * Type which is used by class for making transactions with OF Server
	 * @param appServerIP
	 * String object defining the ip of Server on which OF Server is connected
	 * @param appServerPort
	 * Integer object defining the port on which OF Server is connected
	 * @param appServerType
	 * String object defining the Type of Application Server
	 */
	public void initialize(String appServerIP, int appServerPort, String appServerType)
	{
		// The constructor leaves these unset, so this must run before the first server call.
		regInfo.wfsIP = appServerIP;
		regInfo.wfsPort = appServerPort;
		regInfo.appServerType = appServerType;
	}


	/**
	 * This method is used to get Process Information of a Process. It first checks
	 * for Process Information in Process Hashtable and if it is not found then
	 * internally call methods to get Process Information and them to cache and return
	 * back to user.
	 * @param processDefId
	 * Integer object defining Process Definition Identifier
	 * @param cabinetName 
	 * a String object defining Name of Cabinet
	 * @return WFProcess
	 * Object of Process representing <code>Process Information</code>
	 */
	public WFProcess getProcessInfo(int processDefId, String cabinetName)
	{
		// Key is the id and cabinet joined by '#' and upper-cased, so 12 and "cab1" give
		// "12#CAB1". validateProcess and expireCache build the same key, so a change here must be
		// made in all three.
		String processKey = (processDefId + "#" + cabinetName).toUpperCase();
		WFProcess processInfo = (WFProcess) processInfoMap.get(processKey);
		String outXml = null;
		Date serverCacheTime = null;
		XMLParser parser = new XMLParser();

		// The first lookup runs without the lock so cached processes return at once. Only a miss
		// pays for synchronization and a server call.
		if (processInfo == null)
		{
			synchronized (obj_critical_block)
			{
				// Sets the engine name on the shared registration info under the lock, before the
				// server calls and log lines below use it.
				regInfo.setEngineName(cabinetName);
				// Re-read under the lock so that a thread that waited here reuses the process
				// another thread has just cached, instead of fetching it again.
				processInfo = (WFProcess) processInfoMap.get(processKey);
				if (processInfo == null)
				{
					try{
					PSUtility.writeOut("[WFRuleEngine] getProcessInfo() started at " + 
							System.currentTimeMillis() + " processDefId >> " 
							+ processDefId, regInfo);
					StringBuffer strBuff = CreateXML.GetProcessInfo(cabinetName, null, 
							String.valueOf(processDefId), true);
					outXml = WFCallBroker.makeCall(regInfo, strBuff.toString());
					PSUtility.writeOut("[WFRuleEngine] getProcessInfo() finished at " + 
							System.currentTimeMillis() + " processDefId >> " 
							+ processDefId, regInfo);
					parser.setInput(outXml);

					// A MainCode that does not parse as an int throws NumberFormatException,
					// caught below, and leaves both maps unchanged.
					int iStatus = Integer.parseInt(parser.getStringValueOf("MainCode",0,Integer.MAX_VALUE,true,null));
					if(iStatus != 0)
					{
						PSUtility.writeOut("[WFRuleEngine] getProcessInfo() Operation(GetProcessInfo) " +
								"Failed processDefId >> " + processDefId, regInfo);
					}
						// The cache time must match "yyyy-MM-dd HH:mm:ss" in the US locale. An
						// empty or differently shaped value throws ParseException before the
						// process is built, so nothing is cached and null is returned.
						serverCacheTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
								Locale.US).parse(parser.getStringValueOf("CacheTime",0,Integer.MAX_VALUE,true,""));
						
						PSUtility.writeOut("[WFRuleEngine] getProcessInfo() going to set process at " + 
								System.currentTimeMillis() + " processDefId >> " 
								+ processDefId, regInfo);
						processInfo = new WFProcess(outXml, true, regInfo);
						processInfo.setEngineName(cabinetName);
						// Both maps get an entry under the same key. validateProcess later
						// compares against the time stored in processCacheTimeMap.
						processInfoMap.put(processKey, processInfo);
						processCacheTimeMap.put(processKey, serverCacheTime);
						PSUtility.writeOut("[WFRuleEngine] getProcessInfo() Operation(GetProcessInfo) successful at " + 
								System.currentTimeMillis() + " processDefId >> " 
								+ processDefId, regInfo);
					}
					catch(Exception ex)	
					{
						PSUtility.writeErr(ex, regInfo);
						PSUtility.writeOut("[WFRuleEngine] getProcessInfo() Operation(GetProcessInfo) successful at " +
								System.currentTimeMillis() + " processDefId >> " + processDefId, regInfo);
					}
				}
			}
		}
		// Null reaches the caller whenever the call, the parsing or the WFProcess construction
		// threw inside the block above.
		if(processInfo == null)
		{
			PSUtility.writeErr("[WFRuleEngine] getProcessInfo() this should never be " +
					"the case... processInfo is null !!  processDefId >> " + processDefId, regInfo);
		}
		return processInfo;
	}
	
	/**
	 * This method is used to reload the cached process when the given cache time
	 * is later than the cached one
	 * @param processDefId
	 * Integer object defining Process Definition Identifier
	 * @param cabinetName 
	 * a String object defining Name of Cabinet
	 * @param wfProcess
	 * Process returned when no reload is needed
	 * @param cacheTime
	 * Cache time to compare with the cached one
	 * @return WFProcess
	 * Object of Process representing <code>Process Information</code>
	 */
	public WFProcess validateProcess(int processDefId, String cabinetName, 
			WFProcess wfProcess, Date cacheTime)
	{
		boolean reload = false;
		String key = processDefId + "#" + cabinetName;
		key = key.toUpperCase();
		try{
			// A null cacheTime, or no stored time for the key, throws here. The catch leaves
			// reload false, so the passed-in process is returned.
			reload = cacheTime.after((Date)processCacheTimeMap.get(key));
		}catch(Exception ignored){
			PSUtility.writeOut("[SyncProcessServer] getWorkitem() Failed to parse cacheTime " + 
					ignored + " processDefId >> " + processDefId, regInfo);
			PSUtility.writeErr(ignored, regInfo);
		}
		try
		{
			if(reload)
			{
				// Removing the entry first forces getProcessInfo to miss the cache and fetch
				// again. That fetch also replaces the stored cache time.
				processInfoMap.remove(key);
				wfProcess = getProcessInfo(processDefId, cabinetName);
			}
		}
		catch(Exception e)
		{
			PSUtility.writeErr(e, regInfo);
		}
		
		return wfProcess;
	}

	/**
	 * This method is used to get a new Session Identifier by connecting
	 * to the cabinet with the DMS Access Details.
	 * @param engineName
	 * String object defining Name of Engine i.e. Cabinet Name
	 * @param dmsInfo
	 * Object of WFDMSInfo class representing DMS Access Details
	 * @return int
	 * Identifier representing sessionId of Process
	 * @throws Exception
	 */
	private int generateWFDMSSession(String engineName, WFDMSInfo dmsInfo)
			throws Exception
	{
		int newSessionId = 0;
		PSUtility.writeOut("[WFRuleEngine] generateWFDMSSession() engineName >> " + engineName + 
				" userName >> " + dmsInfo.getDmsUserName(), 
				this.regInfo);
		XMLParser parser = new XMLParser();		
		
		String input = CreateXML.NGOConnectCabinet(engineName, 
				dmsInfo.getDmsUserName(), dmsInfo.getDmsPassword()).toString();
		parser.setInput(WFCallBroker.makeCall(regInfo, input));
		// Any Status other than "0" throws PSException carrying that status, so no session id is
		// returned.
		if (parser.getValueOf("Status").equalsIgnoreCase("0"))
		{
			newSessionId = Integer.parseInt(parser.getValueOf("UserDBId"));			
		}
		else
		{			
			PSUtility.writeOut("[WFRuleEngine] generateWFDMSSession() Non ZERO status in " +
					"NGOConnect, unable to fetch sessionId..", this.regInfo);
			throw new PSException(parser
					.getValueOf("Status"), "0", "", "Invalid Session",
					"", "");
		}

		return newSessionId;
	}

	/**
	 * This method is used to expire cache for a given process along with its DMS info. 
	 * Internally it removes the expired objects from their respective hashtables.
	 * @param engineName
	 * String object defining Name of Engine i.e. Cabinet Name
	 * @param processDefId
	 * Integer object defining Identifier for Process Definition
	 * @see
	 * #processInfoMap
	 */
	public void expireCache(String engineName, int processDefId)
	{
		// A null or empty engine name does nothing. A processDefId of zero or less drops only the
		// DMS info for the engine.
		if (engineName != null && !engineName.equals(""))
		{
			if (processDefId > 0)
			{
				String processKey = (processDefId + "#" + engineName)
						.toUpperCase();
				// Only the process entry is removed. Its cache time stays in processCacheTimeMap
				// until the next fetch overwrites it.
				processInfoMap.remove(processKey);
			}
			regInfo.removeWFDMSInfo(engineName);
		}
	}

	/**
	 * Writes the given text to the PS log.
	 * @param text
	 * @param regInfo
	 */
	public static void writeXML(String text, RegistrationInfo regInfo)
	{
		Utility.writePSLog(text,regInfo);
	}
	
	public PSRegInfo getRegInfo()
	{
		return regInfo;
	}
}
