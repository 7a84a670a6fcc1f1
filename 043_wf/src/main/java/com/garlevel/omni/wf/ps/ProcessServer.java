/*
 * Loads a process definition from the workflow server and routes work items through it. load sends
 * GetProcessInfo, keeps the DMS session id and CacheTime, and builds the WFProcess and WFWorkitem
 * that later calls reuse. getNextWorkItem fetches the next work item and calls load again when the
 * server's CacheTime is newer than the stored one. executeAfter fills the work item from whatever
 * response the shared parser holds, routes it and creates it. load must have succeeded first, or
 * process and workitem are still null. main uses load1 and test, which read local XML files
 * instead.
 */
package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.AbstractApplication;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProcessServer extends AbstractApplication
{

	private WFProcess process = null;

	private WFWorkitem workitem = null;

	PSRegInfo regInfo = new PSRegInfo();

	public ProcessServer(XMLParser parser) {
		super(parser);
	}
	
	public RegistrationInfo getRegInfo() {
		return regInfo;
	}
	
	public ProcessServer(String[] args) {
		super(args);
	}
	
	/**
	 * Sends an unlock only when the work item has a non-empty process instance id, and records the
	 * reply's MainCode as the status. Any exception is logged and not rethrown, including the one
	 * raised when load has not run and workitem is null.
	 */
	public void unlockWorkitem() {
		try {
			if (workitem.getProcessInstanceId() != null && !workitem.getProcessInstanceId().equals("")) {
				StringBuffer strBuff = CreateXML.WMUnlockWorkItem(regInfo.getEngineName(), this.getSessionId(), workitem.getProcessInstanceId(), workitem.getWorkitemId());
				String outputXML = WFCallBroker.makeCall(regInfo, strBuff.toString());
				this.parser.setInput(outputXML);
				setStatus(Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null)));
			}
		}
		catch(Exception e) {
			PSUtility.writeErr(e, this.regInfo);
		}
	}
	
	/**
	 * Returns false, after notifying with code -14006, when MainCode is non-zero. It also returns
	 * false when WFProcess or WFWorkitem cannot be built. A missing or malformed CacheTime makes
	 * parse throw ParseException to the caller, because that line is outside the try.
	 */
	protected boolean load() throws Exception {
		PSUtility.writeOut("ProcessServer.load: started at "+System.currentTimeMillis(), this.regInfo);
		StringBuffer strBuff = CreateXML.GetProcessInfo(regInfo.getEngineName(), this.getSessionId(), String.valueOf(singleton.getRegInfo().processDefId));
		String outXml = WFCallBroker.makeCall(regInfo, strBuff.toString());
		
		PSUtility.writeOut("ProcessServer.load: getprocessinfo finished at "+System.currentTimeMillis(), this.regInfo);
		
		parser.setInput(outXml);
		int iStatus = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
		if (iStatus != 0) {
			this.sendtoCS(-14006);
			PSUtility.writeOut("ProcessServer.load(): Operation(GetProcessInfo) Failed", this.regInfo);
			return false;
		}
		String dmsSessionId = parser.getStringValueOf("DMSSessionId", 0, Integer.MAX_VALUE, true, null);
		regInfo.setDmsSessionId(dmsSessionId);
		// This is the baseline that getNextWorkItem compares each reply's CacheTime against.
		cacheTime = (new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.US).parse(parser.getStringValueOf("CacheTime", 0, Integer.MAX_VALUE, true, "")));
		
		PSUtility.writeOut("ProcessServer.load: going to set process at "+System.currentTimeMillis(), this.regInfo);
		
		try
		{
			process = new WFProcess(outXml,regInfo);
			process.setEngineName(regInfo.getEngineName());
			workitem = new WFWorkitem(process,regInfo);			
		}
		catch (Exception e) {		
			PSUtility.writeErr(e, this.regInfo);
			PSUtility.writeOut("ProcessServer.load(): INVALID PRCESS", this.regInfo);
			return false;
		}
		
		PSUtility.writeOut("ProcessServer.load(): Operation(GetProcessInfo) successful at "+System.currentTimeMillis(), this.regInfo);
		return true;
	}

	protected int getNextWorkItem() throws Exception {
		int iStatus = 0;
		StringBuffer strBuff = CreateXML.WMGetNextWorkItem(regInfo.getEngineName(), this.getSessionId(), String.valueOf(singleton.getRegInfo().processDefId), this.getRegInfo().csName);
		String cres = WFCallBroker.makeCall(regInfo, strBuff.toString());
		parser.setInput(cres);
		iStatus = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, false, null));
		
		boolean reload = false;
		try {
			// A reload happens only when the reply's CacheTime is strictly later. For example,
			// stored 10:00:00 and reply 10:00:05 reloads, while an equal time does not. If parsing
			// fails, reload stays false and the failure is only logged.
			reload = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(parser.getStringValueOf("CacheTime", 0, Integer.MAX_VALUE, true, ""))).after(this.cacheTime);
		}
		catch(Exception ignored) {
			PSUtility.writeOut("Parsing of cachetime failed.", this.regInfo);
			PSUtility.writeErr(ignored, this.regInfo);
		}

		// load resets parser to the process-info reply, so the work item response is gone. The
		// method then returns 18 in place of the MainCode.
		try {
			if (reload) {
				if (!this.load()) {
					throw new AppException(-14015, "Error in reinitialization!");
				}
				iStatus = 18;
			}
		}
		catch(Exception e) {
			PSUtility.writeErr(e, this.regInfo);
			throw new AppException(-14015, "Error in reinitialization!");
		}
		return iStatus;
	}

	/**
	 * Returns 1 for status 0 and also for -1, even though -1 is logged as failed. Status 11
	 * reports -14005 and throws. Any other status unlocks the item, reports -14009, sleeps 5
	 * seconds and returns 0.
	 */
	protected int executeAfter() throws Exception {
		int iCreatedWorkitems = 0;
		workitem.setProcess(process);
		workitem.set(parser);
		PSUtility.writeOut("ProcessServer.executeAfter(): Got and set workitem " + workitem.getProcessInstanceId(), this.regInfo);
		process.route(workitem);
		PSUtility.writeOut("ProcessServer.executeAfter(): Routed successfully workitem " + workitem.getProcessInstanceId(), this.regInfo);
		int status = workitem.createWorkItem();
		PSUtility.writeOut("ProcessServer.executeAfter(): createWorkitem call executed workitem " + workitem.getProcessInstanceId(), this.regInfo);
		if (status == 0) { // successfull execution
			iCreatedWorkitems = 1;
			PSUtility.writeOut("ProcessServer.executeAfter(): RULE EXECUTION SUCCESSFULL FOR workitem " + workitem.getProcessInstanceId(), this.regInfo);
		}
		else {
			// Invalid Session
			if (status == 11) {
				updateCSSession(-14005);
				PSUtility.writeOut("ProcessServer.executeAfter(): INVALID SESSION workitem >> " + workitem.getProcessInstanceId(), this.regInfo);
				throw new Exception("DISCONNECTED FROM WFS");
			}
			else if (status == -1) {
				iCreatedWorkitems = 1;
				PSUtility.writeOut("ProcessServer.executeAfter(): OPEARTION FAILED wi " + workitem.getProcessInstanceId() + " STATUS: " + status, this.regInfo);
			}
			else {
				this.unlockWorkitem();
				updateCSSession(-14009);
				PSUtility.writeOut("ProcessServer.executeAfter(): OPEARTION FAILED wi " + workitem.getProcessInstanceId() + " STATUS: " + status + " going to sleep for 5 seconds...", this.regInfo);
				Thread.sleep(5 * 1000);
			}
		}
		
		return iCreatedWorkitems;
	}
	
	/**
	 * Routes a work item read from getWI.xml and prints the create input XML without creating
	 * anything. It needs load1 to have run first.
	 */
	public void test()throws Exception {
		System.out.println("Hello World");
		int iStatus = 0;
		XMLParser tempParser = new XMLParser(true,"getWI.xml");
		parser.setInput(tempParser.toString());
		workitem.setProcess(process);
		workitem.set(parser);
		PSUtility.writeOut("ProcessServer.executeAfter(): Got and set workitem " + workitem.getProcessInstanceId(), this.regInfo);
		process.route(workitem);
		System.out.println(workitem.getInputXMLForCreateWI());
	}
	
	/**
	 * Offline counterpart of load: builds the process from process.xml and replaces parser with a
	 * fresh one. It does not set a DMS session id or cacheTime.
	 */
	protected boolean load1() throws Exception {
		XMLParser temParser = new XMLParser(true,"process.xml");
		parser = new XMLParser();
		parser.setInput(temParser.toString());
		try
		{
			process = new WFProcess(temParser.toString(),regInfo);
			process.setEngineName(regInfo.getEngineName());
			workitem = new WFWorkitem(process,regInfo);			
		}
		catch (Exception e) {		
			PSUtility.writeErr(e, this.regInfo);
			PSUtility.writeOut("ProcessServer.load(): INVALID PRCESS", this.regInfo);
			return false;
		}
		
		PSUtility.writeOut("ProcessServer.load1(): Operation(GetProcessInfo) successful at "+System.currentTimeMillis(), this.regInfo);
		return true;
	}

	public static void main(String[] args) {
		try {
			ProcessServer processServer = new ProcessServer(args);
			processServer.load1();
			processServer.test();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
