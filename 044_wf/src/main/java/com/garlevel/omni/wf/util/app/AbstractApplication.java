/*
 * Runs a long-lived worker application. It reads a core XML file, opens a status channel to CS
 * through a Singleton, obtains a WFS session, and then calls executeBusinessLogic() over and over
 * until stopped. startme() fixes the order: init(), then connecttoServers(), then initialize(),
 * then the loop. stopme() disconnects the session and raises the volatile stopAppFlag that the
 * loops check. The loop body and stopme() both synchronize on this object, so a stop never lands
 * in the middle of a business-logic pass. Failures are reported as numeric codes through
 * sendtoCS(), and isRunAsService() decides whether a failure sleeps and retries or ends the run.
 */
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public abstract class AbstractApplication extends ServiceFramework {

    protected XMLGenerator generator;
    protected String engineName;
    /**
     * Last MainCode parsed from a WMConnect reply by GetSessionfromWFS() or reconnectsession(),
     * unless setStatus() overwrote it later.
     */
    private int status;
    /**
     * Process id cached by sendtoCS(). It starts empty and keeps its previous value when a lookup
     * fails.
     */
    private String strPID = "";
    /**
     * Assigned in setCoreXML() from the registration info. It holds the CS connection status, does
     * the CS writes and keeps the work-item count that is reported to CS.
     */
    protected Singleton singleton = null;
    protected java.util.Date cacheTime = null;
    /**
     * Set only by stopme(). It is volatile so the polling loop in waitApplication(), which runs
     * outside the lock, sees the change.
     */
    private volatile boolean stopAppFlag = false;
    /**
     * Core XML path from the first command-line argument. It stays null when the object is built
     * from an XMLParser.
     */
    private String coreFileName = null;
    
    public Singleton getSingleton() {
		return singleton;
	}

	@Override
	public void setCoreXML(XMLParser parser) {
    	try {
    		loadRegistrationInfo(parser);
    		// Registration info has to be loaded first because the Singleton is built from it. The
    		// registration info then keeps a reference back to that same Singleton.
    		singleton = new Singleton(getRegInfo());
    		getRegInfo().setSingleton(singleton);
    		  getRegInfo().getServiceLogger().printOut("XMLParser contents : " +parser.toString() );
            parser.getStringValueOf("ApplicationName", 0, Integer.MAX_VALUE, true, "data");
            parser.getStringValueOf("PSID", 0, Integer.MAX_VALUE, true, "");
            getRegInfo().getServiceLogger().printOut("Starting application....");

        } catch (XMLParseException xMLParseException) {
            // A parse error is only logged and the method returns normally. If loading threw,
            // singleton keeps whatever value it had before.
            getRegInfo().getServiceLogger().printErr(xMLParseException);
        }
    }

    public AbstractApplication(String[] args) {
        super(args);
        // An empty argument list yields an empty path, which init() reports as not found because
        // File("").exists() is false. Otherwise the first argument goes through
        // WFSUtil.TO_SANITIZE_STRING.
        coreFileName = args.length == 0 ? "" : WFSUtil.TO_SANITIZE_STRING(args[0], true);
    }

    public AbstractApplication(XMLParser parser) {
        // Hands the parser to ServiceFramework. coreFileName is not set on this path.
        super(parser);
    }

    public void init() {
        try {
            File coreFile = new File(coreFileName);
            // The file is parsed only when it exists. A missing file is logged and setCoreXML() is
            // skipped, and any parse or I/O exception is logged rather than thrown.
            if (coreFile.exists()) {
                parser = new XMLParser(true, coreFileName);
                setCoreXML(parser);
            } else {
                getRegInfo().getServiceLogger().printOut("File Not Found!!! Specify correct coreXml filename as argument");
            }
        } catch (Exception ex) {
            getRegInfo().getServiceLogger().printErr(ex);
        }
    }
    /*
     * This function is attempting to establish a connection between PS and CS
     * and reports the start status to CS.
     */

    protected void connecttoServers() {
        try {
            singleton.createClientSocketforCS();
            getRegInfo().getServiceLogger().printOut("ConnectiontoCS established");


        } catch (Exception ee) {
            // Marking the status 0 makes the next sendtoCS() call clean up and retry the CS
            // connection, so the failure here is not final.
            try {

                singleton.setconnStatusforCS(0);
            } catch (Exception e) {
                getRegInfo().getServiceLogger().printErr("Exception setting Connection status for CS to 0 : " + e);
            }
            getRegInfo().getServiceLogger().printErr("ConnectiontoCS not established." + ee);
            getRegInfo().getServiceLogger().printErr(ee);
            getRegInfo().getServiceLogger().printOut("ConnectiontoCS not established.");
        }


        // This runs even when the CS connection failed, because the two try blocks are
        // independent. sendtoCS() below re-attempts the socket itself.
        try {

            getRegInfo().getServiceLogger().printOut("Connected to wfs");
            sendtoCS(14011);
        } catch (Exception e) {

            getRegInfo().getServiceLogger().printErr(e);
            getRegInfo().getServiceLogger().printOut("Check WFSIP and Port");
            sendtoCS(-14001);
        }


    }

    protected void NGFinalize() {
        try {
            // Releases what the Singleton holds for CS. Exceptions are logged so shutdown
            // continues.
            singleton.cleanUp();
        } catch (Exception e) {
            getRegInfo().getServiceLogger().printErr(e);
        }
    }

    /**
     * The runtime may call this at garbage collection, so cleanup can run a second time after
     * startme() already called NGFinalize().
     */
    @Override
    public void finalize() {
        NGFinalize();
    }

    /*
     * Function to acquire a session with WFS.
     * If the call fails or WMConnect returns a non-zero MainCode,
     * reconnectsession() retries the connect.
     */
    protected boolean GetSessionfromWFS() throws XMLParseException, NumberFormatException {
        StringBuffer strBuff = new StringBuffer(100);

        // Builds the WMConnect request from cabName, psName and the literal "P". The same request
        // string is reused for every retry in reconnectsession().
        strBuff = CreateXML.WMConnect(getRegInfo().cabName, getRegInfo().psName, "P");
        String connectReply = null;

        boolean result = false;

        try {
            connectReply = WFCallBroker.makeCall(getRegInfo(), strBuff.toString());
        } catch (Exception ex) {
            // A call failure reports -14001 and hands the same request to reconnectsession(). Its
            // outcome becomes this method's result.
            sendtoCS(-14001);
            getRegInfo().getServiceLogger().printErr(ex);
            result = reconnectsession(strBuff.toString());
            return result;
        }

        XMLParser strOutputParser = new XMLParser(connectReply);
        // MainCode must be present and numeric. Otherwise parseInt throws NumberFormatException,
        // which this method declares and connectToWFS() catches.
        status = Integer.parseInt(strOutputParser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
        getRegInfo().getServiceLogger().printOut("chking connect status");
        if (status == 0) {
            // On MainCode 0 the SessionId goes into the registration info, where getSessionId()
            // and later requests such as WMDisconnect read it.
            getRegInfo().setSessionId(strOutputParser.getStringValueOf("SessionId", 0, Integer.MAX_VALUE, true, null));
            getRegInfo().getServiceLogger().printOut("[AbstractApplication] SessionId set to  : " + getRegInfo().getSessionId());
            return true;
        } else {
            // A non-zero MainCode reports -14003 and falls back to the same retry routine.
            sendtoCS(-14003);
            getRegInfo().getServiceLogger().printOut("Operation(WMConnect) Failed.");
            result = reconnectsession(strBuff.toString());
        }
        return result;
    }

    /*
     * Function called from startme() to make a connection with WFS
     * (through connectToWFS()), load the resource bundles and then load().
     */
    @Override
    public boolean initialize() {

        StringBuffer strBuff = new StringBuffer(100);
        try {
            // connectToWFS() already loops and sleeps in service mode, so false here means the run
            // was stopped, or a non-service run failed once.
            if (!connectToWFS()) {
                return false;
            }

            try {

                // A bundle failure is logged but not fatal, and load() still runs. The
                // registration info's characterSet is passed along with the bundle names.
                NGResourceBundle.loadResources(new String[]{"wferror", "wfgeneral","ngutilityconfig"}, getRegInfo().characterSet);

                getRegInfo().getServiceLogger().printOut("Resource Bundles loaded sucessfully!!!!!!");

            } catch (Exception e) {

                getRegInfo().getServiceLogger().printOut("Resource Bundles not found!!!!!!");
                getRegInfo().getServiceLogger().printErr(e);

            }
            // The result of load() decides whether startme() enters the business-logic loop.
            return load();

        } catch (XMLParseException xep) {

            // XML errors from connecting or loading report -14008. Any other exception returns
            // false without a status report.
            getRegInfo().getServiceLogger().printErr(xep);

            sendtoCS(-14008);
            return false;
        } catch (Exception e) {
            getRegInfo().getServiceLogger().printErr(e);
            return false;
        }
    }

    /*
     * This is the main exposed funtion for PS to startup
     * a. init() reads the core XML given as argument
     * b. connecttoServers() attempts to establish a connection between PS and CS
     * c. initialize() makes the connection with WFS
     * d. executeBusinessLogic() is then run in a loop until the application
     *    is stopped or fails outside service mode.
     */
    public void startme() {
        try {

            init();

            getRegInfo().getServiceLogger().printOut( "Application Started");

            connecttoServers();

            if (initialize()) {
                int status = 0;
                StringBuffer strinput = new StringBuffer(50);
                // Replaces the shared parser field. stopme() and getQueueId() later reuse it
                // through setInput().
                parser = new XMLParser(false, "Initialization");
                int appStatus = 0;

                for (;;) {
                    appStatus = 0;
                    try {
                        // The lock is held for both the stop check and the whole
                        // executeBusinessLogic() call. As a result, stopme(), which locks the same
                        // object, waits for the current pass to finish before disconnecting.
                        synchronized(this) {
                            if (stopAppFlag) {
                                getRegInfo().getServiceLogger().printOut("\nApplication Stopped" );
                                sendtoCS(-25033);
                                break;
                            }

                            // The loop acts on these return values: 1 stops the loop, 2 sleeps
                            // sleepTime seconds before the next pass, and any other value starts
                            // the next pass at once.
                            appStatus = executeBusinessLogic();
                            // In case of SessionTimeOut => Status : 1
                            if (appStatus == 1) {
                                getRegInfo().getServiceLogger().printOut("\nStopping Application : Invalid session : " );
                                sendtoCS(-25033);
                                break;
                            }
                        }
                    } catch (XMLParseException xep) {
                        getRegInfo().getServiceLogger().printErr(xep);
                        sendtoCS(-14008);
                        appStatus = 1;
                    } catch (NGException ex) {
                        getRegInfo().getServiceLogger().printErr(ex);
                        getRegInfo().getServiceLogger().printErr(ex.getNestedException());
                        sendtoCS(-14001);
                        appStatus = 1;
                    } catch (NamingException ex) {
                        getRegInfo().getServiceLogger().printErr(ex);
                        sendtoCS(-14001);
                        appStatus = 1;
                    } catch (RemoteException ex) {
                        getRegInfo().getServiceLogger().printErr(ex);
                        sendtoCS(-14001);
                        appStatus = 1;
                    } catch (CreateException ex) {
                        getRegInfo().getServiceLogger().printErr(ex);
                        sendtoCS(-14001);
                        appStatus = 1;
                    } catch (IOException e) {
                        getRegInfo().getServiceLogger().printErr(e);
                        sendtoCS(-14001);
                        appStatus = 1;
                    } catch (AppException e) {
                        getRegInfo().getServiceLogger().printErr(e);
                        // An AppException carries its own code, which is sent to CS unchanged.
                        sendtoCS(e.getErrorCode());
                        appStatus = 1;
                    } catch (Exception e) {
                        // Unclassified exceptions are logged but send no status.
                        getRegInfo().getServiceLogger().printErr(e);
                        appStatus = 1;
                    }
                    getRegInfo().getServiceLogger().printOut("Inside Finally :::");
                    // A 1 returned by executeBusinessLogic() already broke out inside the lock. A
                    // 1 set by a catch block stops the run only outside service mode; a service
                    // sleeps and tries again.
                    if (appStatus == 2) {
                        // The wait runs outside the synchronized block, so stopme() can take the
                        // lock meanwhile.
                        waitApplication(getRegInfo().sleepTime);
                    } else if (appStatus == 1) {
                        if (getRegInfo().isRunAsService()) {

                            waitApplication(getRegInfo().sleepTime);
                        } else {
                            break;
                        }
                    }
                }
            }
            getRegInfo().getServiceLogger().printOut("Exiting");
            try {
                getRegInfo().getServiceLogger().printOut("Before NGFinalize at :" + System.currentTimeMillis());
                // Pauses 100 ms before NGFinalize() releases the CS connection.
                Thread.sleep(100);
                NGFinalize();
            } finally {
            }
        } catch (Exception e) {

            // Anything that escapes, including exceptions from init() or connecttoServers(), is
            // only logged.
            getRegInfo().getServiceLogger().printErr(e);

        }
    }

    public void stopme() {
        synchronized(this) {
            try {
                String strInXml = CreateXML.WMDisconnect(getRegInfo().psName, getRegInfo().cabName, getSessionId()).toString();
                String strOutXml = WFCallBroker.makeCall(getRegInfo(), strInXml);
                // Reuses the shared parser field while holding the same lock that the main loop
                // holds during each pass.
                parser.setInput(strOutXml);
                int status = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
                if (status != 0) {
                    getRegInfo().getServiceLogger().printOut("Unable to close utility session. Status is: " + status);

                }
            } catch (Exception ex) {
                getRegInfo().getServiceLogger().printErr(ex);
            } finally {
                // Set in finally, so the application stops even when the disconnect call or its
                // reply parsing fails. notifyAll() wakes any thread waiting on this object's
                // monitor.
                stopAppFlag = true;
                notifyAll();
            }
        }

    }

    /*
     * Keeps trying to get a session from WFS until it succeeds or the
     * application is stopped; outside service mode a failure returns false.
     */
    @Override
    protected boolean connectToWFS() {
        int appStatus = 0;
        for (;;) {

            try {
                appStatus = 0;
                synchronized(this) {
                    // The flag is checked under the lock on every attempt, so a stopme() issued
                    // while retrying ends the loop at the next check.
                    if (stopAppFlag) {
                        getRegInfo().getServiceLogger().printOut("\nApplication Stopped" );
                        sendtoCS(-25033);
                        return false;
                    }
                    // One attempt can take minutes, since GetSessionfromWFS() falls back to
                    // reconnectsession() and its growing sleeps.
                    if (GetSessionfromWFS()) {

                        return true;
                    }else{
                        appStatus =1;
                }
                }

            } catch (Exception ex) {
                getRegInfo().getServiceLogger().printErr(ex);
                appStatus = 1;
            } catch (Throwable ex) {
                // Throwable is caught as well, so even an Error during connect is logged and
                // treated as a failed attempt.
                getRegInfo().getServiceLogger().printErr(ex);
                appStatus = 1;
            }
            if (appStatus == 1) {
                // Service mode sleeps sleepTime seconds and keeps looping until it succeeds or is
                // stopped. A non-service run gives up after one failed attempt.
                if (getRegInfo().isRunAsService()) {
                    waitApplication(getRegInfo().sleepTime);
                } else {
                    return false;
                }
            }
        }
    }

    /*
     * Sends the status to CS depending on the CS session and monitoring state.
     * csSessionId : This property is set when PS make a connection with CS and handshake with local CS
     * When CS reports a new session id, Singleton is used to create a new connection between PS and CS.
     * For a timer service the status is always sent.
     */
    @Override
    protected void updateCSSession(int statusCode) {
        if (!getRegInfo().isRunAsTimerService()) {
            try {
                getRegInfo().getServiceLogger().printOut("CSSessionId : " + csSessionId);
                getRegInfo().getServiceLogger().printOut("IsMonitored : " + getRegInfo().isMonitored());
                Boolean bUpdateStartStatus = false;
                // Worked cases: when monitored with csSessionId "0", only status -14005 passes.
                // When unmonitored, the test passes only if csSessionId is neither "0" nor the
                // stored id.
                if (((statusCode == -14005 || !csSessionId.equals("0")) && getRegInfo().isMonitored())
                        || (!csSessionId.equals("0") && !csSessionId.equals(getRegInfo().getCsSessionId()) && !getRegInfo().isMonitored())) {
                    // A changed id (outside status -14005) replaces the stored one. The socket is
                    // rebuilt only when a previous id existed, so the first id seen is just
                    // recorded and nothing is sent when unmonitored.
                    if (statusCode != -14005 && !csSessionId.equals(getRegInfo().getCsSessionId())) {
                        getRegInfo().getServiceLogger().printOut("Previous csSessionId=" + getRegInfo().getCsSessionId());
                        getRegInfo().getServiceLogger().printOut("New csSessionId="+ csSessionId);
                        if (!getRegInfo().getCsSessionId().equals("")) {
                            getRegInfo().getServiceLogger().printOut("Creaing new Socket due to CS New SessionId" );
                            singleton.cleanUp();
                            try {
                                singleton.setconnStatusforCS(1);
                            } catch (Exception ex) {
                                getRegInfo().getServiceLogger().printErr(ex);
                                getRegInfo().getServiceLogger().printErr("Error in making new Connection to CS due to new CsSessionId : " + ex);
                                try {
                                    singleton.setconnStatusforCS(0);
                                } catch (Exception ex1) {
                                    getRegInfo().getServiceLogger().printErr("Exception in cleaning the Connection to CS : " + ex1);
                                }
                            }
                            // Set even when reconnecting failed. In that case the status was put
                            // back to 0, so the sendtoCS() below retries the socket.
                            bUpdateStartStatus = true;
                        }
                        getRegInfo().setCsSessionId(csSessionId);
                    }
                    // Example: unmonitored, stored "A", new "B", statusCode -14008. The socket is
                    // rebuilt, "B" is stored, and 14011 is sent instead of -14008.
                    if (getRegInfo().isMonitored()) {
                        sendtoCS(statusCode);
                    } else if (bUpdateStartStatus) {
                        sendtoCS(14011);
                    }
                } else {
                    getRegInfo().getServiceLogger().printOut("\nNot told cs but written to log as csSessionId is >> " + csSessionId + " and isMonitored >> " + getRegInfo().isMonitored() );
                }
            } catch (Exception ex) {
                // Any failure in this branch is logged and the status is not sent.
                getRegInfo().getServiceLogger().printErr(ex.getMessage());
                getRegInfo().getServiceLogger().printOut("CS not Started");
            }
        } else {
            sendtoCS(statusCode);
        }
    }

    /*
     * Function is written to
     * a. Acquire PID of the PS
     * b. Reconnect to CS if the connection is down and write the status to CS
     * c. Mark the CS connection as down if the write fails
     * For a timer service the status is set through WFSetServiceStatus instead.
     */
    protected void sendtoCS(int status) {
        sendtoCS(status, null);
    }

    protected void sendtoCS(int status, String customMessage) {
        getRegInfo().getServiceLogger().printOut("getconnStatusforCS()" + singleton.getconnStatusforCS());

        try {
            RuntimeMXBean rmx = ManagementFactory.getRuntimeMXBean();
            // RuntimeMXBean names commonly take the form pid@host, so the text before '@' is kept.
            // A name without '@' makes substring throw; that is caught, and strPID keeps its
            // previous value.
            strPID = rmx.getName().substring(0, rmx.getName().indexOf("@"));
        } catch (Exception exa) {
            if ((getRegInfo() != null) && (getRegInfo().getServiceLogger() != null)) {
                getRegInfo().getServiceLogger().printErr("Error in send to CS" + exa);
            }
        }
        getRegInfo().getServiceLogger().printOut("getconnStatusforCS()--PID" + strPID);

        if (!getRegInfo().isRunAsTimerService()) {
            getRegInfo().getServiceLogger().printOut("getconnStatusforCS()" + singleton.getconnStatusforCS());
            try {
                // When the connection status is 0, this calls cleanUp() and then
                // setconnStatusforCS(1) before any write. A failure there resets the status to 0
                // for the next call.
                if (singleton.getconnStatusforCS() == 0) {
                    singleton.cleanUp();
                    getRegInfo().getServiceLogger().printOut("Recreating CS Socket and Stream");
                    singleton.setconnStatusforCS(1);
                }
            } catch (Exception ex) {
                getRegInfo().getServiceLogger().printErr(ex);
                getRegInfo().getServiceLogger().printErr("Error in Reconnecting to CS : " + ex);
                try {
                    singleton.setconnStatusforCS(0);
                } catch (Exception ex1) {
                    getRegInfo().getServiceLogger().printErr("Exception in Closing the Connection to CS : " + ex1);
                }
            }

            // The status is re-read after the reconnect attempt. The message carries the status,
            // psName, work count, optional custom message, PID and the current time in
            // milliseconds.
            if (singleton.getconnStatusforCS() == 1) {

                try {
                    singleton.writeCS(CreateXML.sendCSStatus(status, getRegInfo().psName, String.valueOf(singleton.getWrkCount()), customMessage, strPID, System.currentTimeMillis()).toString());
                } //If exception at time of writing
                catch (Exception epp) {
                    try {
                        // A write failure marks the connection down so the next sendtoCS()
                        // rebuilds it. This status is not resent.
                        singleton.setconnStatusforCS(0);
                        getRegInfo().getServiceLogger().printErr(epp);
                        getRegInfo().getServiceLogger().printErr("Operation failed.");
                    } catch (Exception unknown) {
                        getRegInfo().getServiceLogger().printErr(unknown);
                    }
                }
            } else {
                getRegInfo().getServiceLogger().printOut("Operation failed.Check Configuration Server status");
            }

        } else {
            String productVersion = getRegInfo().productVersion;
            String key = getRegInfo().cabName + "#" + getRegInfo().psId;
            getRegInfo().getServiceLogger().printOut("SendToCS(), key>>" + key);
            getRegInfo().getServiceLogger().printOut("SendToCS(), wi count>>" + singleton.getWrkCount() );

            try {
                // In timer mode -14005 is reported as -25033.
                if (status == -14005) {
                    status = -25033;
                }
                StringBuffer inputxml = CreateXML.WFSetServiceStatus(getRegInfo().getEngineName(), getRegInfo().psId, status, String.valueOf(singleton.getWrkCount()), customMessage);
                // The call route depends on productVersion, compared case-insensitively. Errors
                // are logged and the status is not retried.
                if (productVersion.equalsIgnoreCase("iBPS")) {
                    WFCallBroker.makeCalltoService(getRegInfo(), inputxml.toString());
                } else {
                    WFCallBroker.makeCall(getRegInfo(), inputxml.toString());
                }
            } catch (Exception e) {
                 getRegInfo().getServiceLogger().printErr(e);
            }
        }
    }

    private void waitApplication(int noOfSeconds) {

        try {
            getRegInfo().getServiceLogger().printOut("going for wait--PID" + strPID + "---psid--" + singleton.getPSName());
            /* When run as a service, sleep in one-second steps so that a stop
             * request ends the wait early.
             */
            if (getRegInfo().isRunAsService()) {
                // stopAppFlag is polled between one-second sleeps. With sleepTime 30, a stop ends
                // the wait within about a second rather than after up to 30.
                for (int i = 0; !stopAppFlag && i < noOfSeconds; i++) {
                    Thread.sleep(1000);
                }
            } else {
                // A non-service run sleeps in one block and does not check stopAppFlag until it
                // ends.
                Thread.sleep(noOfSeconds * 1000);
            }
            getRegInfo().getServiceLogger().printOut("awaken for PID--PID" + strPID + "---psid--" + singleton.getPSName());
        } catch (Exception ex) {

          // An interrupt ends the wait early and is only logged.
          getRegInfo().getServiceLogger().printErr(ex);
        }
    }

    public String getCsSessionId() {
        return getRegInfo().getCsSessionId();
    }

    public String getPsID() {
        return getRegInfo().psId;
    }

    public String getPsName() {
        return getRegInfo().psName;
    }

    public String getSessionId() {

        return getRegInfo().getSessionId();
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {

        this.status = status;

    }

    @Override
    public void incWrkCount(int number) {
        // Adds to the work count that sendtoCS() reports to CS.
        singleton.incWrkCount(number);
    }

    public void setWrkCount(int number) {
        // Overwrites the work count that sendtoCS() reports.
        singleton.setWrkCount(number);
    }

    public void setSessionId(String sessionId) {

        getRegInfo().setSessionId(sessionId);

    }

    public boolean getInternalServiceFlag() {
        return getRegInfo().getInternalServiceFlag();
    }

    /**
     * Retries the given request in up to 6 rounds of 5 calls. Success needs MainCode 0 and stores
     * the new SessionId. Between failed rounds the sleep grows by 20 s: 20, 40, 60, 80, 100 and
     * 120 s. A total failure therefore sleeps 420 s plus call time and makes 30 calls before
     * returning false.
     */
    public boolean reconnectsession(String input) throws XMLParseException {
        String connectReply = null;
        boolean result = false;
        int iCounter = 0;
        long iSleeptime = 20000;
        XMLParser localParser=new XMLParser();
        for (int iOuterCounter = 0; iOuterCounter <= 5; iOuterCounter++) {

            // A success breaks out of the inner loop only; the outer check below returns it. Each
            // failed call also reports -14003 or -14001 to CS.
            for (iCounter = 0; iCounter < 5; iCounter++) {
                try {
                    connectReply = WFCallBroker.makeCall(getRegInfo(), input.toString());
                    localParser.setInput(connectReply);
                    // Writes the shared status field, so getStatus() shows the latest attempt's
                    // MainCode.
                    status = Integer.parseInt(localParser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
                    getRegInfo().getServiceLogger().printOut("chking connect status");
                    if (status == 0) {
                        String sessionId = localParser.getStringValueOf("SessionId", 0, Integer.MAX_VALUE, true, null);
                        getRegInfo().setSessionId(sessionId);
                        result = true;
                        break;
                    } else {
                        getRegInfo().getServiceLogger().printOut("inside status");
                        sendtoCS(-14003);
                        getRegInfo().getServiceLogger().printOut("Operation(WMConnect) Failed.");
                        result = false;
                    }
                } catch (Exception ex) {
                    getRegInfo().getServiceLogger().printOut("inside catch");
                    sendtoCS(-14001);
                    result = false;
                }
                getRegInfo().getServiceLogger().printOut("inner counter---" + iCounter);

            }
            getRegInfo().getServiceLogger().printOut("outer counter---" + iOuterCounter);
            getRegInfo().getServiceLogger().printOut("outer sleeptime---" + iSleeptime);
            if (result) {
                return result;
            } else {
                try {
                    // This sleep also runs after the sixth failed round, just before false is
                    // returned.
                    Thread.sleep(iSleeptime);
                } catch (Exception ex) {
                    if ((getRegInfo() != null) && (getRegInfo().getServiceLogger() != null)) {
                        getRegInfo().getServiceLogger().printErr(ex);
                    }
                }
                iSleeptime = iSleeptime + 20000;
            }
        }
        return result;
    }

    /**
     * Looks up a queue id by name through WFGetIdforName with type "Q" and the current session id.
     * It returns -1 for MainCode 18 (logged as queue not found), for any other non-zero MainCode,
     * and for any exception.
     */
    protected int getQueueId(String pQueueName) {
        int iStatus = -1;
        try {
            StringBuffer strBuff = CreateXML.WFGetIdforName(getRegInfo().getEngineName(), getSessionId(), pQueueName, "Q");
            String outputXML = WFCallBroker.makeCall(getRegInfo(), strBuff.toString());
            // Uses the shared parser field, which startme() and stopme() also use.
            parser.setInput(outputXML);
            iStatus = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, null));
            if (iStatus == 18) {
                getRegInfo().getServiceLogger().printOut("Queue(" + pQueueName + ") not found.");
                return -1;
            } else if (iStatus != 0) {
                getRegInfo().getServiceLogger().printOut("Operation(WFGetIdforName) Failed.");
                return -1;
            }
            // QueueId is read only on MainCode 0. A missing or non-numeric value lands in the
            // catch and yields -1.
            iStatus = Integer.parseInt(parser.getStringValueOf("QueueId", 0, Integer.MAX_VALUE, true, null));
        } catch (Exception ex) {
            iStatus = -1;
            getRegInfo().getServiceLogger().printErr("Error in fetching QueueId");
            getRegInfo().getServiceLogger().printErr(ex);
        }
        return iStatus;
    }
}
