/*
 * Runs one polling step of a workitem service, with subclasses supplying registration data,
 * fetching, post-processing and session updates. executeBusinessLogic takes a non-blocking lock
 * and asks for the next workitem. It maps the returned status to a session update code and an app
 * status, and hands fetched work to executeAfter. The logger it prints to is assigned only in
 * loadRegistrationInfo, which also stores the parser read for the CSSession value.
 */
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.misc.WFConfigLocator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base of the Integration Service Framework. <br>
 * The framework fetches the next workitem; loading, initializing and
 * processing are implemented by the derived class.
 * */

public abstract class ServiceFramework {

	public abstract RegistrationInfo getRegInfo();

	protected abstract boolean load() throws Exception;

	public abstract boolean initialize();

	protected abstract int getNextWorkItem() throws Exception;

	protected abstract int executeAfter() throws Exception;

	protected abstract void updateCSSession(int code);

	protected abstract void incWrkCount(int iCount);

	protected abstract boolean connectToWFS();

	protected String csSessionId = "";
	protected XMLParser parser = null;
	protected WFServiceLogger logger = null;
	private boolean bIsInitialized = false;
	/**
	 * Guards executeBusinessLogic so that overlapping calls on one instance do not fetch at the
	 * same time.
	 */
	private final ReentrantLock reentrantLock = new ReentrantLock();

	public ServiceFramework(String[] args) {
	}

	public ServiceFramework(XMLParser parser) {
		this.parser = parser;
	}

	public void setCoreXML(XMLParser parser) {
	}

	public WFServiceLogger getLogger() {
		return this.logger;

	}

	public void loadRegistrationInfo(XMLParser parser) throws XMLParseException {
		this.parser = parser;
		String logPath = "";
		String appName = parser.getValueOf("ApplicationName");
		String cabName = parser.getValueOf("EngineName");
		String psId = parser.getValueOf("PSID");
		// Any value other than a case-insensitive "true", including a missing one, makes bIsTimer
		// false.
		boolean bIsTimer = new Boolean(parser.getStringValueOf(
				"RunAsTimerService", 0, Integer.MAX_VALUE, false, null))
				.booleanValue();
		WFConfigLocator wfConfigurationLocator = new WFConfigLocator(
				getRegInfo());
		// Timer services append a WFService_Logs folder to the configured location. Other services
		// use that location only when it is non-empty; otherwise logPath stays "".
		if (bIsTimer) {
			logPath = wfConfigurationLocator
					.getPath("Omniflow_Logs_Config_Location")
					+ "WFService_Logs" + File.separatorChar;
			logPath = wfConfigurationLocator.setFileSeprator(logPath);
		} else {
			if (!wfConfigurationLocator.getPath(
					"Omniflow_Logs_Config_Location").equals("")) {
				logPath = wfConfigurationLocator
						.getPath("Omniflow_Logs_Config_Location")
						+ File.separatorChar;
				logPath = wfConfigurationLocator.setFileSeprator(logPath);

			}
		}
		logger = new WFServiceLogger(cabName, appName + "_" + psId);
		this.getRegInfo().setServiceLogger(logger);
		this.getRegInfo().set(parser);
	}

	public int executeBusinessLogic() throws Exception {
		boolean flag = false;
		try {
			// tryLock returns at once, so a concurrent caller gets app status 1 instead of
			// waiting. flag records whether this call holds the lock.
			flag = reentrantLock.tryLock();
			int status = 0;
			int appStatus = 0;

			if (!flag)
				return (appStatus = 1);

			updateCSSession(14012);
			status = getNextWorkItem();
			// 0: workitem fetched, 18: no more workitems
			if (status == 0
					|| status == 18) {
				// CSSession is refreshed only when the fetch succeeded or found no work,
				// defaulting to "0" when the element is absent.
				this.csSessionId = parser
						.getStringValueOf("CSSession", 0, Integer.MAX_VALUE,
								false, "0");
			}
			// App status is 0 when work was processed, 1 when the lock was busy or WFS
			// disconnected (code 11), and 2 otherwise. For example, status 0 followed by
			// executeAfter returning 0 yields 2.
			switch (status) {
			case 0:
				updateCSSession(14017);
				Utility.printOut(logger,
						"\nOperation(WMGetNextWorkItem) successful. at: "
								+ System.currentTimeMillis());
				int iRetCount = executeAfter(); // update workitem count
												// after each execution
				if (iRetCount > 0) {
					// Only a positive count is added; zero or negative results leave the count
					// unchanged.
					incWrkCount(iRetCount);
					appStatus = 0;
				} else {
					appStatus = 2;
				}
				break;

			case 11:
				updateCSSession(-14005
						);
				Utility.printOut(logger, "\nDISCONNECTED FROM WFS");
				appStatus = 1;
				break;

			case 18:
				updateCSSession(-14007);

				Utility.printOut(
						logger,
						"\nOperation(WMGetNextWorkItem) Succesful(No more workItems to process) going to sleep for"
								+ " secs. " + "at: "
								+ System.currentTimeMillis());
				appStatus = 2;
				break;

			default:
				updateCSSession(-14004);
				Utility.printOut(logger, "\nOperation(WMGetNextWorkItem) Failed "
						+ "at: " + System.currentTimeMillis() + "Maincode="
						+ status + "  going to sleep");
				appStatus = 2;
				break;
			}
			return (appStatus);
		} finally {
			Utility.printOut(logger, "\n");
			// Unlocking a ReentrantLock that this thread does not hold throws
			// IllegalMonitorStateException, hence the flag check.
			if (flag)
				reentrantLock.unlock();
		}
	}

	public boolean getInitializeStatus() {
		return this.bIsInitialized;
	}

	public void setInitializeStatus(boolean bIsInitialized) {
		this.bIsInitialized = bIsInitialized;
	}

}
