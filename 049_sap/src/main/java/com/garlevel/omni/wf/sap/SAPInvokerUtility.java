/*
 * Polls the workflow server for workitems, calls SAP synchronously for each one, then completes or
 * unlocks it. The inherited parser holds every server response in turn. executeAfter reads the
 * workitem from whatever the parser last received, so it must follow a successful getNextWorkItem
 * with no other parser use in between. wfItem carries the current workitem across executeAfter,
 * unlockWorkitem and getValueFor. GetSessionfromWFS adds a WMConnect login after the base session
 * setup, and stopme sends WMDisconnect before the base shutdown.
 */
package com.garlevel.omni.wf.sap;

import com.garlevel.omni.wf.sap.data.SAPInvokerRegInfo;
import com.garlevel.omni.wf.sap.data.WFSAPActivity;
import com.garlevel.omni.wf.sap.data.WFWorkitem;
import com.garlevel.omni.wf.sap.type.SynchronousSapInvoker;
import com.garlevel.omni.wf.util.app.AbstractApplication;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class SAPInvokerUtility extends
		AbstractApplication {
	/**
	 * Current workitem; it is set only by executeAfter and dereferenced by unlockWorkitem and
	 * getValueFor.
	 */
	private WFWorkitem wfItem = null;
	SAPInvokerRegInfo regInfo = new SAPInvokerRegInfo();

	@Override
	public SAPInvokerRegInfo getRegInfo() {
		return regInfo;
	}

	public SAPInvokerUtility(XMLParser parser) {
		super(parser);
	}

	public SAPInvokerUtility(String[] args) {
		super(args);
	}

	/**
	 * Sends WMGetNextWorkItemForPublish for the configured engine, queue and session and returns
	 * the integer MainCode. A missing or non-numeric MainCode throws NumberFormatException. The
	 * parser is left holding the response for executeAfter.
	 */
	protected int getNextWorkItem() throws Exception {
		int mainCode = 0;
		StringBuffer strBuff = CreateXML.WMGetNextWorkItemForPublish_Input(regInfo.getEngineName(),
				getSessionId(), regInfo.csName, regInfo.getQueueId(), true);
		String strResponse = null;
		strResponse = WFCallBroker.makeCall(regInfo, strBuff.toString());
		regInfo.getServiceLogger().printOut(" [ getNextWorkitem ] output xml >>" + strResponse);
		parser.setInput(strResponse);
		mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
		return mainCode;
	}

	/**
	 * Returns 1 only when the workitem is completed. With no cached activity it sends -14006,
	 * unlocks and returns 0. An AppException from the invoke unlocks the workitem, forwards its
	 * code and message, and returns 0. Any other exception reaches the outer catch, which logs it
	 * and returns 0 without unlocking.
	 */
	protected int executeAfter() throws Exception {
		int retCount = 0;
		try {
			wfItem = new WFWorkitem(parser, regInfo);
			WFSAPActivity wfSAPActivity  = null;
			try {
				wfSAPActivity = regInfo.getSAPActivity(wfItem.getProcessdefId(), wfItem.getActivityId());
			} catch(Exception ex) {
				regInfo.getServiceLogger().printErr("",ex);
			}
			if (wfSAPActivity == null) {
				updateCSSession(-14006);
				unlockWorkitem();
				return 0;
			}
			SynchronousSapInvoker invoker = regInfo.getSAPInvoker(wfSAPActivity);
			invoker.setWorkitem(wfItem);
			String inputXML = regInfo.getInputXMLForInvoker(wfSAPActivity, wfItem.getVarIdAttributeMap(), wfItem);
			regInfo.getServiceLogger().printOut("[ executeAfter ] >> xml for SAP Invokation" + inputXML);
			try {
				// The session status is updated before the call, so 14018 is reported even when
				// invoke then fails.
				updateCSSession(14018);
				invoker.invoke(inputXML);
			}
			catch (AppException ex) {
				regInfo.getServiceLogger().printErr("",ex);
				regInfo.getServiceLogger().printErr
					(" [SynchronousSAPInvokerUtility] executeAfter ... Exception while executing " + ex);
				unlockWorkitem();
				sendtoCS(ex.getErrorCode(), ex.getErrorMessage());
				return 0;
			}
			StringBuffer strBuff = CreateXML.WMCompleteWorkItem
			(regInfo.getEngineName(), getSessionId(), wfItem.getProcessInstanceId(), String.valueOf(wfItem.getWorkItemId()));
			try {
				WFCallBroker.makeCall(regInfo, strBuff.toString());
				// Success here means only that the WMCompleteWorkItem call did not throw; its
				// MainCode is not read.
				retCount = 1;
			}
			catch (Exception ex) {
				regInfo.getServiceLogger().printErr
					(" [SynchronousSAPInvokerUtility] executeAfter ... Complete workitem failed ... ");
				regInfo.getServiceLogger().printErr("",ex);
				unlockWorkitem();
				retCount = 0;
			}
		} catch (Exception e) {
			regInfo.getServiceLogger().printErr(e);
		}
		return retCount;
	}

	/**
	 * Unlocks only when the workitem has a non-empty process instance id. The unlock's MainCode is
	 * stored through setStatus, and a nonzero value is logged. Exceptions are logged and dropped.
	 */
	public void unlockWorkitem() {
		try {
		  if ((wfItem.getProcessInstanceId() != null) && (!wfItem.getProcessInstanceId().equals(""))) {
              StringBuffer strBuff = CreateXML.WMUnlockWorkItem
		      (regInfo.getEngineName(), getSessionId(), wfItem.getProcessInstanceId(),
			   String.valueOf(wfItem.getWorkItemId()));
		      String unlockResponse = WFCallBroker.makeCall(regInfo, strBuff.toString());
		      parser.setInput(unlockResponse);
		      setStatus(Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null)));
		       if (getStatus() != 0) {
		           regInfo.getServiceLogger().printErr
                       (" [SynchronousSAPInvokerUtility] unlockWorkitem ... CHECK CHECK CHECK !!! MainCode in unlock workitem is not zero ");
		       }
		  }
		}
		catch (Exception ignored) {
			regInfo.getServiceLogger().printErr
				(" [SynchronousSAPInvokerUtility] unlockWorkitem ... Ignoring exception : " + ignored);
		}
		try {
			regInfo.getServiceLogger().printErr
				(" [SynchronousSAPInvokerUtility] sleeping for 10 seconds after unlockWorkitem workitem ... ");
			// Runs after every unlock attempt, including skipped or failed ones, so each
			// executeAfter failure path that unlocks blocks the calling thread for 10 seconds.
			Thread.sleep(10 * 1000);
		} catch (Exception ex) {
			regInfo.getServiceLogger().printErr
				(" [SynchronousSAPInvokerUtility] sleeping for 10 seconds But exception " + ex);
		}
	}

	/**
	 * Nothing needs preloading; the base class receives true unconditionally.
	 */
	protected boolean load() throws Exception {
		return true;
	}

	/**
	 * Failure paths: if the base session setup fails, the method returns false without connecting.
	 * A thrown WMConnect call sends -14003. A nonzero MainCode with SubErrorCode 807 reports
	 * -14018; any other nonzero MainCode reports -14003, and an absent SubErrorCode defaults to 0.
	 * Only MainCode "0" stores the returned SessionId.
	 */
	@Override
	protected boolean GetSessionfromWFS()
			throws XMLParseException,
			NumberFormatException {
		boolean result = super.GetSessionfromWFS();

		if (!result) {
			return false;
		}

		StringBuffer strBuff = CreateXML.WMConnect(regInfo.getUserName(), regInfo.getPassword(),
				regInfo.getEngineName(), "U");
		String outputXML = null;

		try {
			outputXML = WFCallBroker.makeCall(regInfo, strBuff.toString());
		} catch (Exception ex) {
			sendtoCS(-14003);
			regInfo.getServiceLogger().printErr("",ex);
			return false;
		}
		parser.setInput(outputXML);
		String status = parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null);

		// MainCode is compared as a string, so only the exact text "0" counts as success; for
		// example "00" takes the failure branch.
		if (!status.equalsIgnoreCase("0")) {
			int subStatus = Integer.parseInt(parser.getStringValueOf("SubErrorCode", 0, Integer.MAX_VALUE, false, "0"));
			if (subStatus == 807) {
				updateCSSession(-14018);
				return false;
			}
			updateCSSession(-14003);
			regInfo.getServiceLogger().printErr("Operation(WMConnect) Failed.");
			return false;
		} else {
			regInfo.setSessionId(parser.getStringValueOf("SessionId", 0, Integer.MAX_VALUE, true, null));
		}

		return true;
	}

	/**
	 * Returns the workitem attribute value and wraps it in single quotes when its type code is 8
	 * or 10. For example, value abc with type 8 gives 'abc', while type 3 gives abc. A null value
	 * is returned without reading the type.
	 */
	public String getValueFor(String attributeName) {
		String value = null;
		value = wfItem.getValueOf(attributeName);
		
		int type = 0;
		if (value != null) {
			type = Integer.parseInt(wfItem.getTypeOf(attributeName));
			switch (type) {
			case 8:
			case 10:
				value = "'" + value + "'";
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			default:
				break;
			}
		}
		
		return value;
	}

	/**
	 * Holds the monitor on this throughout. Disconnect errors or a nonzero MainCode are only
	 * logged, so super.stopme always runs.
	 */
	@Override
	public void stopme() {
		synchronized(this) {
			regInfo.getServiceLogger().printOut("trying to close utility");
			try {
				String strInXml = CreateXML.WMDisconnect(regInfo.getUserName(), regInfo.getEngineName(),
						getSessionId()).toString();
				String strOutXml = WFCallBroker.makeCall(regInfo, strInXml.toString());
				parser.setInput(strOutXml);
				int status = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
				if (status != 0) {
					regInfo.getServiceLogger().printOut("Unable to close utility user session. Status is: " + status);
				}
			} catch (Exception ex) {
				regInfo.getServiceLogger().printErr("",ex);
			}
			super.stopme();
		}
	}
}
