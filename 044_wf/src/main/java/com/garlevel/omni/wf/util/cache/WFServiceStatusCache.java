/*
 * Keeps the latest status of each service, keyed by a caller-chosen string, in one shared instance
 * obtained from getReference. setStatusInfo takes a status XML and strips its XML declaration. It
 * then looks up the numeric Status element in a static code-to-text table and appends that text
 * plus a millisecond timestamp before storing the result with a count. getStatusInfo returns the
 * stored entry and creates a Stopped entry on the first request for an unknown key. Both methods
 * swallow every exception, so a failure leaves the map unchanged and callers get no signal beyond
 * a possibly null result.
 */
package com.garlevel.omni.wf.util.cache;

import com.garlevel.omni.wf.util.data.WFServiceStatus;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;

import java.util.HashMap;

public class WFServiceStatusCache 
{

	private WFServiceStatusCache()
	{
	}

	/**
	 * Each update replaces an entry whole. getStatusMap returns this map as it is, so changes made
	 * through it affect the cache.
	 */
	private HashMap<String, WFServiceStatus> statusMap = new HashMap<String, WFServiceStatus>();
	private static WFServiceStatusCache wfServiceStatusCache = new WFServiceStatusCache();
	/**
	 * Shared text for status codes: non-negative codes mostly describe progress, and negative ones
	 * mostly describe errors or stops. A later put for the same code replaces the earlier text, as
	 * the second -14001 entry does with the same message.
	 */
	private static HashMap<Integer, String> statusMessageMap = new HashMap<Integer, String>();
	static
	{
		//Running Status of Services.
		statusMessageMap.put(0,"Processing Workitem.");
		statusMessageMap.put(2,"No more Workitems available");
		statusMessageMap.put(1,"Stopped");
		//Export of process metadata.
		statusMessageMap.put(-14024,"Error: Exporting ProcessMetadata");
		statusMessageMap.put(14019,"Exporting ProcessMetadata");
		
		//Started codes
		statusMessageMap.put(14011,"Started");
		statusMessageMap.put(14012,"GetNextWorkitem");
		statusMessageMap.put(14018,"Executing External Method");
		statusMessageMap.put(14017,"Processing Workitem");

		//Expiration
		statusMessageMap.put(14015,"Started:Expiration");
		
		//Load-Balancing
		statusMessageMap.put(14016,"Started:Load Balancing");
		
		//Stopped codes.(Starts with Hyphen)
		statusMessageMap.put(-14001,"Error:Check WFSIP and Port");
		statusMessageMap.put(-14002,"Stopped:Register Process Definition Failed");
		statusMessageMap.put(-14003,"Error:Operation WMConnect Failed");
		statusMessageMap.put(-14004,"Error:Operation WMGetNextWorkItem Failed");
		statusMessageMap.put(-14005,"Stopped");
		//Any Unknown error from WFS
		statusMessageMap.put(-14008,"Stopped:Unknown Error from WFS");

		statusMessageMap.put(-14009,"Error:WMCreateWorkItem Failed");
		statusMessageMap.put(-14010,"ERROR_IN_WMGetActivityList");
		statusMessageMap.put(-14014,"ERROR_MAILREPORTING_FAIL");
		statusMessageMap.put(-14006,"ERROR_IN_WMACTIVITYPROP");
		statusMessageMap.put(-14020,"Error in Get Activity Property.");
		statusMessageMap.put(-14021,"General Error in Subscribe.");
		statusMessageMap.put(-14017,"ERROR_UTIL_INCOMPATIBLE_OBJECTS");
		statusMessageMap.put(-14012,"ERROR_CONNECTING_TO_MAILUTILITY");
		statusMessageMap.put(-14016,"ERROR_EXEC_EXT_METHOD");
		statusMessageMap.put(-14023,"Error in executing SAP method.");
		statusMessageMap.put(-14022,"Error in executing web service method.");
		statusMessageMap.put(-14018,"Invalid Password");
		statusMessageMap.put(-14019,"Invalid DMSsession");
		statusMessageMap.put(-14013,"ERROR_STARTING_UTILITY");
		
		statusMessageMap.put(-14025,"Error:While Connecting Smtp Server");
		statusMessageMap.put(-14026,"SMS Error:GetDocument from SMS failed");
		statusMessageMap.put(-14027,"Error:Target Cabinet Not Associated With Utility");
		statusMessageMap.put(-14028,"SMS Error:AddDocument from SMS failed");
		
		//General Parameters.
		statusMessageMap.put(-1001, "ERROR_IN_PARSE_MANDATORY_PARAM");
		statusMessageMap.put(-14001,"Error:Check WFSIP and Port");

		statusMessageMap.put(-14015,"ERROR_REINITIALIZE_FAILED");
		statusMessageMap.put(-14007,"No more Workitems available");
		statusMessageMap.put(-14011,"ERROR_NoActivityFound");

		//Mail client codes
		statusMessageMap.put(-1502, "Error:Mail Processing Failed");
		statusMessageMap.put(-1507,"Mail Client Unable to connect to Server");
		statusMessageMap.put(-1508,"Failed to Intialize Mapi");
		statusMessageMap.put(-1509,"Failed to load Mail Client");
		statusMessageMap.put(-1514,"Connection Break with Mail SMTP Server");
		// -25033 is the code that getStatusInfo uses for its default Stopped entry.
		statusMessageMap.put(-25033,"Stopped");
		//For Suspend Service
		statusMessageMap.put(-15002,"SUSPEND_INVALID_DISTRIBUTE_CRITERIA");
		statusMessageMap.put(-15001,"SUSPEND_INVALID_RULE_TYPE_MISMATCH");
		
	}

	public static WFServiceStatusCache getReference()
	{
		return wfServiceStatusCache;
	}


	public WFServiceStatus getStatusInfo(String key) 
	{
		WFServiceStatus info = null;
		try
		{
		info = statusMap.get(key);
		//no entry yet: store and return the status as Stopped
		if (info == null)
		{
			XMLGenerator gen = new XMLGenerator();
			// Asks CreateXML for a status document with code -25033 and count 0, then cuts the
			// declaration. The cut runs from the index of "<?xml" to two characters past the index
			// of "?>", which removes the whole "<?xml ... ?>" prefix.
			StringBuffer strStatusXML = new StringBuffer(CreateXML.sendCSStatus(-25033, null,String.valueOf(0)));			
			strStatusXML.delete(strStatusXML.indexOf("<?xml"), strStatusXML.indexOf("?>") +2);
			strStatusXML.append(gen.writeValueOf("ApplicationStatus", statusMessageMap.get(-25033)));
			// The default entry has count 0 and is stored, so later calls for the same key return
			// this same object until setStatusInfo replaces it.
			info = new WFServiceStatus(0, strStatusXML.toString());
			statusMap.put(key, info);
		}
		}
		catch(Exception e)
		{
			
		}
		return info;

	}

	/**
	 * Returns true when no entry exists for the key and false when one does, the reverse of a
	 * contains test.
	 */
	public boolean checkStatusInfo(String key) 
	{
		if(statusMap.containsKey(key))
		{
			return false;
		}
		return true;
	}
	public void  setStatusInfo(String key, int statCount, String statDesc) 
	{
		try
		{
		XMLGenerator gen = new XMLGenerator();
		StringBuffer strStatusXML = new StringBuffer(statDesc);
		// statDesc must contain "<?xml" and "?>". Without the declaration, indexOf gives -1 and
		// delete throws, which the catch swallows without storing anything.
		strStatusXML.delete(strStatusXML.indexOf("<?xml"), strStatusXML.indexOf("?>") + 2);
	
		XMLParser parser = new XMLParser();
		parser.setInput(statDesc);
		// The Status element must hold an integer, and a code absent from the table yields null
		// text. For example, Status 14017 gives "Processing Workitem".
		String strApplicationStatus = statusMessageMap.get(Integer.parseInt(parser.getValueOf("Status")));
		strStatusXML.append(gen.writeValueOf("ApplicationStatus", strApplicationStatus));
		// The timestamp is the epoch time in milliseconds at the moment of this update.
		strStatusXML.append(gen.writeValueOf("LASTSTATUSUPDATETIME", String.valueOf(System.currentTimeMillis())));
		WFServiceStatus info = new WFServiceStatus(statCount,strStatusXML.toString());
		statusMap.put(key, info);
		
		}
		catch(Exception e)
		{
			
		}

	}

	public HashMap<String, WFServiceStatus> getStatusMap()
	{
		return statusMap;
	}
	
	public String getstatusMessageMapInfo(int Status)
	{
		return statusMessageMap.get(Status);
		
	}

}
