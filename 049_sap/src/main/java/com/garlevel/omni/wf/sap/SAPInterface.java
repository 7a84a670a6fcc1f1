/*
 * Prepares SAP calls for workflow activities on behalf of a caller and keeps all state in one
 * SAPInvokerRegInfo. initialize registers the call-broker endpoint and SAP connection settings.
 * setSAPActivityInfo parses and caches each activity definition under its (processDefId,
 * activityId) pair. getSAPInvocationInputXML and createPostInvokeXML then use that cache: each
 * rebuilds the workitem from the caller's parser, looks up the cached activity and its invoker,
 * and returns null when any of these is missing. The logging helpers send messages either to
 * WFLogger or to the registration's service logger.
 */
package com.garlevel.omni.wf.sap;

import com.garlevel.omni.wf.sap.data.SAPInvokerRegInfo;
import com.garlevel.omni.wf.sap.data.WFSAPActivity;
import com.garlevel.omni.wf.sap.data.WFWorkitem;
import com.garlevel.omni.wf.sap.type.SynchronousSapInvoker;
import com.garlevel.omni.wf.util.app.Singleton;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.log.WFLogger;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.Date;

import org.apache.log4j.Level;

public class SAPInterface {
	/**
	 * Lock that makes rebuilds of cached activity entries run one at a time, so a parse and store
	 * for one pair never overlaps another.
	 */
	private Object obj_critical_block = new Object();
	private SAPInvokerRegInfo regInfo  = null;
	/**
	 * Set to true by the constructor and never cleared in this class, so the instance logging
	 * methods always take the WFLogger branch.
	 */
	private boolean internalServiceFlag;

	public SAPInterface() {
		regInfo = new SAPInvokerRegInfo();
		internalServiceFlag = true;
	}

	/**
	 * The port is parsed before anything is stored, so a non-numeric port throws
	 * NumberFormatException and leaves regInfo without call-broker data or SAP settings.
	 */
	public void initialize(String appServerType, String appServerIP, 
			String appServerPort, String engineName, String sapHost, String sapClient, String sapInstance,
			String sapUserName, String sapUserPassword, String sapLanguage) {
		regInfo.setInternalServiceFlag(true);
		Singleton.initCallBrokerData(appServerIP, Integer.parseInt(appServerPort), appServerType, regInfo);
		this.writeOut("initialize().. engineName>>" + engineName);
		regInfo.cabName = engineName;
		regInfo.setSapHost(sapHost);
		regInfo.setSapClient(sapClient);
		regInfo.setSapUserName(sapUserName);
		regInfo.setSapUserPassword(sapUserPassword);
		regInfo.setSapInstance(sapInstance);
		regInfo.setSapLanguage(sapLanguage);
	}

	public void setSAPActivityInfo(String inputXML, int processDefId, int activityId, Date cacheTime, String dynamicConstInfo) {
		// Rebuilds only when no entry exists for the pair or regInfo reports the cached one as
		// expired for cacheTime; otherwise the call does nothing and the parsed activity is
		// reused.
		if (!regInfo.hasActivityProperty(processDefId, activityId) ||
				regInfo.isCacheExpired(processDefId, activityId, cacheTime)) {
			synchronized (obj_critical_block) {
				try {
					XMLParser parser = new XMLParser(inputXML);
					// The old entry is expired before the new one is built. If WFSAPActivity
					// construction then throws, the exception is logged and swallowed, and no
					// activity or cache time is stored for the pair.
					regInfo.expireCache(processDefId, activityId);
					WFSAPActivity SAPActivity = new WFSAPActivity(parser, processDefId, activityId, dynamicConstInfo, regInfo);
					regInfo.setSAPActivity(processDefId, activityId, SAPActivity);
					regInfo.setCacheTime(processDefId, activityId, cacheTime);
				} catch(Exception exp) {
					this.writeOut("[SAPInterface] setSAPActivityInfo().. SAP activity information is not set, some exception has come check it" + exp.getMessage());
					this.writeErr("", exp);
				}
			}
		}
	}

	/**
	 * Builds the workitem with a fresh RegistrationInfo rather than this instance's regInfo, and
	 * returns null instead of throwing, so callers must test for null.
	 */
	public WFWorkitem setWorkitem(XMLParser parser, int activityId) {
		WFWorkitem workitem = null;
		try {
			workitem = new WFWorkitem(parser, activityId, new RegistrationInfo());
		} catch (Exception exp) {
			this.writeErr("", exp);
			this.writeOut("[SAPInterface] setWorkitem().., error>> " + exp.getMessage());
			this.writeOut("[SAPInterface] setWorkitem().., Returning workitem as null");
		}
		return workitem;
	}

	/**
	 * Steps run in this order: build the workitem, look up the activity, then the invoker. A
	 * missing activity or invoker is logged and reported before a null workitem, and each case
	 * returns null.
	 */
	public String getSAPInvocationInputXML(XMLParser parser, int processDefId, int activityId) {
		WFWorkitem workitem = setWorkitem(parser, activityId);
		WFSAPActivity wfSAPActivity  = null;
		try {
			wfSAPActivity = regInfo.getSAPActivity(processDefId, activityId);
		} catch(Exception ex) {
			this.writeOut("[SAPInterface] getSAPInvocationInputXML().., Some error in getting SAPactivity object >>" + ex.getMessage());
			this.writeErr("", ex);
		}
		if (wfSAPActivity == null) {
			this.writeOut("[SAPInterface] getSAPInvocationInputXML().., wfSAPActivity is null");
			return null;
		}
		SynchronousSapInvoker invoker = regInfo.getSAPInvoker(wfSAPActivity);
		if (invoker ==  null) {
			this.writeOut("[SAPInterface] getSAPInvocationInputXML().., no invoker found for invocation type >> " + wfSAPActivity.getInvocationType());
			return null;
		}
		if (workitem == null)
			return null;
		// The invoker is given the workitem before regInfo builds the input XML from the
		// workitem's variable-id attribute map.
		invoker.setWorkitem(workitem);
		String inputXML = regInfo.getInputXMLForInvoker(wfSAPActivity, workitem.getVarIdAttributeMap(), workitem);
		return inputXML;
	}

	/**
	 * Static entry point for callers without an instance; passing no registration makes the
	 * message go to the console.
	 */
	public static void writeErr(Level level, Object message, Throwable t) {
		writeErr(level, message, t, null);
	}
	
	/**
	 * Routes as follows: a null regInfo goes to the console; the internal flag goes to
	 * WFLogger.printPSErr; otherwise the service logger is used if present, else the console. t is
	 * dereferenced on every non-WFLogger path.
	 */
	public static void writeErr(Level level, Object message, Throwable t, RegistrationInfo regInfo) {
		boolean bWriteToConsole = false;
		if (regInfo != null) {
			if (regInfo.getInternalServiceFlag()) {
				WFLogger.printPSErr(level, message, t);
			} else {
				if (regInfo.getServiceLogger() != null) {
					Utility.printErr(regInfo.getServiceLogger(), message.toString() + " " + t.toString() + " "
							+ t.getMessage());
				} else {
					bWriteToConsole = true;
				}
			}
		}
		else {
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
			System.out.println(message.toString() + " " + t.toString() + " " + t.getMessage());
	}

	/**
	 * When the internal flag is false, this needs regInfo to already hold a service logger,
	 * because it is used without a check.
	 */
	public void writeErr(Object message, Throwable t) {
		if (internalServiceFlag)
			WFLogger.printSAPErr(message, t);
		else
			regInfo.getServiceLogger().printErr(
					message.toString() + " " + t.toString() + " " + t.getMessage());
	}

	public void writeErr(Object message) {
		if (internalServiceFlag)
			WFLogger.printSAPErr(message);
		else
			regInfo.getServiceLogger().printErr(message.toString());
	}

	public void writeErr(Throwable message) {
		if (internalServiceFlag)
			WFLogger.printSAPErr("", message);
		else
			regInfo.getServiceLogger().printErr(message.getMessage());
	}

	public void writeOut(Object message) {
		if (internalServiceFlag)
			WFLogger.printSAPOut(message);
		else
			regInfo.getServiceLogger().printOut(message.toString());
	}

	/**
	 * The level is passed on only on the WFLogger path; the service-logger branch prints the
	 * message without it.
	 */
	public void writeOut(Level level, Object message) {
		if (internalServiceFlag)
			WFLogger.printSAPOut(level, message);
		else
			regInfo.getServiceLogger().printOut(message.toString());
	}

	/**
	 * Uses the same lookup chain and null returns as getSAPInvocationInputXML. Exceptions thrown
	 * by postInvoke are not caught and reach the caller.
	 */
	public String createPostInvokeXML(XMLParser parser, int processDefId, int activityId, String xml) throws Exception {
		WFWorkitem workitem = setWorkitem(parser, activityId);
		WFSAPActivity wfSAPActivity  = null;
		try {
			wfSAPActivity = regInfo.getSAPActivity(processDefId, activityId);
		} catch(Exception ex) {
			this.writeOut("[SAPInterface] createPostInvokeXML().., Some error in getting SAPactivity object >>" + ex.getMessage());
			this.writeErr("", ex);
		}
		if (wfSAPActivity == null) {
			this.writeOut("[SAPInterface] createPostInvokeXML().., wfSAPActivity is null");
			return null;
		}
		SynchronousSapInvoker invoker = regInfo.getSAPInvoker(wfSAPActivity);
		if (invoker == null) {
			this.writeOut("[SAPInterface] createPostInvokeXML().., no invoker found for invocation type >> " + wfSAPActivity.getInvocationType());
			return null;
		}
		if (workitem == null)
			return null;
		invoker.setWorkitem(workitem);
		return invoker.postInvoke(xml);
	}
}
