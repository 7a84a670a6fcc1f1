/*
 * Loads a mail agent's settings from its configuration XML and exposes them to the rest of the
 * agent through getters and setters. set hands the parser to the superclass, then uploadMailInfo
 * reads the configuration tags: ports, security flags, timeouts, test-mail values, and the primary
 * and optional alternate server accounts, each held in a MailInfo. getConfValue lets some settings
 * fall back from an XML tag to the NGWFMailingAgent resource bundle and then to a default.
 * execUpdateOperation reuses the same inherited parser to send a request through WFCallBroker and,
 * when the reply status is -50146, opens a new session and resends once. Because it replaces the
 * parser input, it should run only after configuration has been loaded.
 */
package com.garlevel.omni.wf.mailagent;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ResourceBundle;

/**
 * This is an interface for communication with registration info and the
 * process- agent.
 */
public class MailAgentRegInfo extends RegistrationInfo{

    /**
     * Created fresh at the start of uploadMailInfo, before any tag is read, so after set has run
     * getMailInfo returns a non-null object even if parsing stopped partway.
     */
    private MailInfo mailInfo;
    /**
     * Also created up front, so it stays an empty MailInfo rather than null when
     * AlternateMailServerPresent is not "Y".
     */
    private MailInfo alternateServerMailInfo;
    /**
     * A missing or non-numeric MaxTrials value becomes Integer.MAX_VALUE.
     */
    private int iMaxTrials;
    private String strMailActionType;
    private String strAgentName;
    /**
     * Kept as the raw tag text, possibly null; getReadReceipt converts it to a boolean on each
     * call.
     */
    private String readReceipt;
    private String psID ; 
    /**
     * Null until uploadMailInfo runs; after that it is never empty or "0", because those values
     * fall back to "25".
     */
    private String smtpPort = null;
    private String alternateServerSmtpPort;
    /**
     * This flag, bStartTLS and bEnableSSL are set together, either from SecurityModeValue, where
     * each listed mode sets at most one of them true, or from the separate TLSv1_2, TLS and SSL
     * tags, which can set several true at once.
     */
    private boolean bTLSv1_2 = false;
    /**
     * The alternate-server flags follow the same rules from AlternateSecurityModeValue or the
     * AlternateServer tags, and stay false when no alternate server is configured.
     */
    private boolean bAlternateServerTLSv1_2 = false;
    private boolean bStartTLS= false;
    private boolean alternateServerBStartTLS= false;
    private boolean bEnableSSL= false;
    private boolean alternateServerBEnableSSL= false;
    private boolean bSetReturnPath= true;
    /**
     * These starting values equal the fallback strings used in uploadMailInfo, so a missing tag
     * leaves the field as it began; the two timeouts stay strings while the other two are parsed
     * to int.
     */
    private int iReconnectTime = 60000;
    private String connectionTimeOut = "60000";
    private String noResponseTimeOut = "60000";
    private int waitBeforeRetryTime = 1000;
    /**
     * Assigned at the start of uploadMailInfo and read by getConfValue; while it is null,
     * getConfValue skips the bundle step.
     */
    private ResourceBundle rb = null;
    public static final String MAILINGAGNET_HOOK_CLASSNAME = "com.garlevel.omni.wf.mailagent.WFMailingAgentHook";
    /**
     * Holds the MailAgentFilter content wrapped back in its own tag, or "" when the tag is empty
     * or missing.
     */
    private String mailFilterXML;
    private boolean testingMode = false;
    private String testEmailFrom;
    private String testEmailTo;
    private String testEmailCC;
    private String testEmailBCC;
    private String testEmailSubject;
    private String testEmailMessage;
    /**
     * True only when the AlternateMailServerPresent tag equals "Y", ignoring case; the
     * alternate-server fields are read only then.
     */
    private boolean alternateMailServerPresent = false;

    /**
     * uploadMailInfo reads from the inherited parser field, so the superclass set runs first. If
     * it throws XMLParseException, uploadMailInfo is skipped, the exception is only logged, and
     * the fields keep their previous values.
     */
    @Override
    public void set(XMLParser parser)
    {
        try {
            super.set(parser);
            uploadMailInfo();
        } catch (XMLParseException ex) {
            getServiceLogger().printErr(ex);
        }
    }
    /**
     * initialize mail info related values from configration xml.
     */
    private void uploadMailInfo() {

        // Both holders are replaced before reading, so a second set call discards the previously
        // loaded accounts.
        mailInfo = new MailInfo();
        alternateServerMailInfo = new MailInfo();
        try {
        	// Must load before the getConfValue calls below, which consult rb for their bundle
        	// fallbacks.
        	rb =  ResourceBundle.getBundle("NGWFMailingAgent");
            smtpPort = parser.getStringValueOf("PortNo", 0, Integer.MAX_VALUE, false,"");
            // An empty or "0" value counts as unset; for example, PortNo "0" gives smtpPort "25".
            if(smtpPort == null || smtpPort.equals("") || smtpPort.equalsIgnoreCase("0"))
                smtpPort = "25";
            getServiceLogger().printOut("SMTP portno : " + smtpPort);
            String SecurityModeValue = getConfValue("SecurityModeValue", null, null);
            // A non-empty SecurityModeValue takes precedence, and the TLSv1_2, TLS and SSL tags
            // are then not read at all. The null property name means this value never comes from
            // the bundle.
            if (null != SecurityModeValue && !SecurityModeValue.trim().isEmpty()) {
                // "0" sets only bStartTLS, "1" only bEnableSSL, "2" none and "3" only bTLSv1_2.
                // Any other text, such as "4", reaches default and leaves all three flags at their
                // current values.
                switch (SecurityModeValue)
                {
                case "0":
                    bTLSv1_2 = false;
                    bStartTLS= true;
                    bEnableSSL= false;
                    break;
                case "1":
                    bTLSv1_2= false;
                    bStartTLS= false;
                    bEnableSSL= true;
                    break;
                case "2":
                    bTLSv1_2= false;
                    bStartTLS= false;
                    bEnableSSL= false;
                    break;
                case "3":
                    bTLSv1_2= true;
                    bStartTLS= false;
                    bEnableSSL= false;
                    break;
                default:
                    break;
                }
            } else {
                // Boolean.parseBoolean is true only for "true" in any case, so a value such as
                // "yes" or "1" sets the flag false.
                bTLSv1_2 = Boolean.parseBoolean(parser.getStringValueOf("TLSv1_2", 0, Integer.MAX_VALUE, false,"false"));
                bStartTLS= Boolean.parseBoolean(parser.getStringValueOf("TLS", 0, Integer.MAX_VALUE, false,"false"));
                bEnableSSL= Boolean.parseBoolean(parser.getStringValueOf("SSL", 0, Integer.MAX_VALUE, false,"false"));
            }
            // The testing-mode flag and the six TestEmail values are read whether testing mode is
            // on or off, and missing test values become "".
            testingMode = Boolean.parseBoolean(parser.getStringValueOf("TestingMode", 0, Integer.MAX_VALUE, false, "false"));
            testEmailFrom = parser.getStringValueOf("TestEmailFrom", 0, Integer.MAX_VALUE, false, "");
            testEmailTo = parser.getStringValueOf("TestEmailTo", 0, Integer.MAX_VALUE, false, "");
            testEmailCC = parser.getStringValueOf("TestEmailCC", 0, Integer.MAX_VALUE, false, "");
            testEmailBCC = parser.getStringValueOf("TestEmailBCC", 0, Integer.MAX_VALUE, false, "");
            testEmailSubject = parser.getStringValueOf("TestEmailSubject", 0, Integer.MAX_VALUE, false, "");
            testEmailMessage = parser.getStringValueOf("TestEmailMessage", 0, Integer.MAX_VALUE, false, "");
            // Resolved from the SetReturnPathFlag tag, then the SETRETURNPATH bundle key, then
            // "true"; Boolean.valueOf maps any text other than "true", ignoring case, to false.
            bSetReturnPath = Boolean.valueOf(getConfValue("SetReturnPathFlag", "SETRETURNPATH", "true"));
            // The text must be a plain integer. Otherwise Integer.valueOf throws
            // NumberFormatException, which passes the XMLParseException handler below and leaves
            // set; the same holds for WaitBeforeRetryTime.
            iReconnectTime = Integer.valueOf(parser.getStringValueOf("ReconnectionTime", 0, Integer.MAX_VALUE, false,"60000"));
            // Both timeouts are stored as text without parsing, so their format is not checked
            // here.
            connectionTimeOut = parser.getStringValueOf("ConnectionTimeout", 0, Integer.MAX_VALUE, false,"60000");
            noResponseTimeOut = parser.getStringValueOf("NoResponseTimeout", 0, Integer.MAX_VALUE, false,"60000");
            waitBeforeRetryTime = Integer.valueOf(parser.getStringValueOf("WaitBeforeRetryTime",0, Integer.MAX_VALUE, false,"1000"));
    		
            //uploading mail info
            mailInfo.setName(parser.getStringValueOf("AccountName", 0, Integer.MAX_VALUE, false,""));
            psID = parser.getStringValueOf("PSID", 0, Integer.MAX_VALUE, false,"");
            try{
            	mailInfo.setPassword(Utility.decode(parser.getStringValueOf("AccountPassword", 0, Integer.MAX_VALUE, false,"")));
            }catch(Exception ex){
                // password stays unset when it cannot be decoded
            }
            mailInfo.setMailProtocol(parser.getStringValueOf("MailProtocol", 0, Integer.MAX_VALUE, false,""));
            mailInfo.setMailServerAddress(parser.getStringValueOf("MailServerAddress", 0, Integer.MAX_VALUE, false,""));
            mailInfo.setUserEmail(parser.getStringValueOf("UserEmailId", 0, Integer.MAX_VALUE, false,""));
            // Stored as text with default "true", not as a boolean.
            mailInfo.setAuthFlag(parser.getStringValueOf("AuthenticationFlag", 0, Integer.MAX_VALUE, false,"true"));
            try{
                // The empty default makes parseInt fail when MaxTrials is missing, so the catch
                // applies. For example, "5" gives 5, while "" or "abc" gives Integer.MAX_VALUE.
                iMaxTrials = Integer.parseInt(parser.getStringValueOf("MaxTrials", 0, Integer.MAX_VALUE, false,""));
            }
            catch(Exception ex){
                iMaxTrials = Integer.MAX_VALUE;
            }
            // The null defaults mean this field, strAgentName and readReceipt stay null when their
            // tags are absent, and the matching getters then return null or false.
            strMailActionType = parser.getStringValueOf("MailActionType", 0, Integer.MAX_VALUE, false,null);
            strAgentName      = parser.getStringValueOf("AgentName", 0, Integer.MAX_VALUE, false,null);
            readReceipt = parser.getStringValueOf("MailReadReceipt", 0, Integer.MAX_VALUE, false,null);
        
            mailFilterXML =  parser.getStringValueOf("MailAgentFilter", 0, Integer.MAX_VALUE, false,"");
            // For example, content "<Rule/>" becomes "<MailAgentFilter><Rule/></MailAgentFilter>";
            // an empty value stays "".
            if(!mailFilterXML.equals("")){
                mailFilterXML ="<MailAgentFilter>"+ mailFilterXML+"</MailAgentFilter>";
            }
            
            // Calling equalsIgnoreCase on the literal gives false when getValueOf returns null, so
            // a missing tag means no alternate server.
            alternateMailServerPresent = "Y".equalsIgnoreCase(parser.getValueOf("AlternateMailServerPresent"));
            if (alternateMailServerPresent) {
	            // Same port rule as the primary server: empty or "0" becomes "25".
	            alternateServerSmtpPort = parser.getStringValueOf("AlternateServerSMTPPort", 0, Integer.MAX_VALUE, false,"");
	            if(alternateServerSmtpPort == null || alternateServerSmtpPort.equals("") || alternateServerSmtpPort.equalsIgnoreCase("0"))
	                alternateServerSmtpPort = "25";
	            getServiceLogger().printOut("Alternate Server SMTP portno : " + alternateServerSmtpPort);
	            // Same precedence and mode mapping as SecurityModeValue, applied to the alternate
	            // flags and again without bundle fallback.
	            String AltSecurityModeValue = getConfValue("AlternateSecurityModeValue", null, null);
                if (null != AltSecurityModeValue && !AltSecurityModeValue.trim().isEmpty()) {
	                switch (AltSecurityModeValue)
	                {
	                case "0":
	                    bAlternateServerTLSv1_2 = false;
	                    alternateServerBStartTLS= true;
	                    alternateServerBEnableSSL= false;
	                    break;
	                case "1":
	                    bAlternateServerTLSv1_2= false;
	                    alternateServerBStartTLS= false;
	                    alternateServerBEnableSSL= true;
	                    break;
	                case "2":
	                    bAlternateServerTLSv1_2= false;
	                    alternateServerBStartTLS= false;
	                    alternateServerBEnableSSL= false;
	                    break;
	                case "3":
	                    bAlternateServerTLSv1_2= true;
	                    alternateServerBStartTLS= false;
	                    alternateServerBEnableSSL= false;
	                    break;
	                default:
	                    break;
	                }
                } else {
	                bAlternateServerTLSv1_2 = Boolean.parseBoolean(parser.getStringValueOf("AlternateServerTLSv1_2", 0, Integer.MAX_VALUE, false,"false"));
	                alternateServerBStartTLS= Boolean.parseBoolean(parser.getStringValueOf("AlternateServerTLS", 0, Integer.MAX_VALUE, false,"false"));
	                alternateServerBEnableSSL= Boolean.parseBoolean(parser.getStringValueOf("AlternateServerSSL", 0, Integer.MAX_VALUE, false,"false"));
                }
	
	            alternateServerMailInfo.setName(parser.getStringValueOf("AlternateServerAccountName", 0, Integer.MAX_VALUE, false,""));
  	
	            alternateServerMailInfo.setPassword(Utility.decode(parser.getStringValueOf("AlternateServerAccountPassword", 0, Integer.MAX_VALUE, false,"")));
	              	
	            alternateServerMailInfo.setMailProtocol(parser.getStringValueOf("AlternateServerMailProtocol", 0, Integer.MAX_VALUE, false,""));
	            alternateServerMailInfo.setMailServerAddress(parser.getStringValueOf("AlternateServerMailServerAddress", 0, Integer.MAX_VALUE, false,""));
	            alternateServerMailInfo.setUserEmail(parser.getStringValueOf("AlternateServerUserEmailId", 0, Integer.MAX_VALUE, false,""));
	            alternateServerMailInfo.setAuthFlag(parser.getStringValueOf("AlternateServerAuthenticationFlag", 0, Integer.MAX_VALUE, false,"true"));
            }

        } catch (XMLParseException ex) {
            // An XMLParseException stops reading at the failing tag; later fields keep the values
            // they had before this call.
            getServiceLogger().printErr(ex);
        }
	}

    /**
     * returns mail info of the principal account (primary mail server).
     * @return mail info.
     */
	public MailInfo getMailInfo(){
        return mailInfo;
	}
    /**
     * returns mail action type for which the agent is running.
     * @return mail action type.
     */
	public String getStrMailActionType(){
        return strMailActionType;
	}
    /**
     * returns the maximum number of trials.
     * @return maximum number of trials.
     */
	public int getIMaxTrials(){
        return iMaxTrials;
	}

    /**
     * sets the maximum number of trials.
     * @param iMaxTrials
     */
    public void setIMaxTrials(int iMaxTrials) {
        this.iMaxTrials = iMaxTrials;
    }
    /**
     * sets mail action for which the agent is running.
     * @param strMailActionType mail action type.
     */
	public void setStrMailActionType(String strMailActionType){
        this.strMailActionType=strMailActionType;
	}
    /**
     * returns name of the agent.
     * @return name of the agent.
     */
	public String getStrAgentName(){
        return strAgentName;
	}
    /**
     * sets name of the agent.
     * @param agent name of the agent.
     */
	public void setStrAgentName(String agent){
        strAgentName=agent;
	}

    public void setTestingMode(boolean testingMode) {
        this.testingMode = testingMode;
    }

    public boolean isTestingMode() {
        return testingMode;
    }

    public String getTestEmailFrom() {
        return testEmailFrom;
    }

    public void setTestEmailFrom(String testEmailFrom) {
        this.testEmailFrom = testEmailFrom;
    }

    public String getTestEmailTo() {
        return testEmailTo;
    }

    public void setTestEmailTo(String testEmailTo) {
        this.testEmailTo = testEmailTo;
    }

    public String getTestEmailCC() {
        return testEmailCC;
    }

    public void setTestEmailCC(String testEmailCC) {
        this.testEmailCC = testEmailCC;
    }

    public String getTestEmailBCC() {
        return testEmailBCC;
    }

    public void setTestEmailBCC(String testEmailBCC) {
        this.testEmailBCC = testEmailBCC;
    }

    public String getTestEmailSubject() {
        return testEmailSubject;
    }

    public void setTestEmailSubject(String testEmailSubject) {
        this.testEmailSubject = testEmailSubject;
    }

    public String getTestEmailMessage() {
        return testEmailMessage;
    }

    public void setTestEmailMessage(String testEmailMessage) {
        this.testEmailMessage = testEmailMessage;
    }

    public String getSmtpPort() {
        return smtpPort;
    }
    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * Boolean.parseBoolean(null) is false, so an absent MailReadReceipt tag returns false; only
     * "true" in any case returns true.
     */
    public boolean getReadReceipt() {
        return Boolean.parseBoolean( readReceipt );
    }
    /**
     * Returns the reply XML for the caller to inspect. If parsing fails, the error is logged and
     * the method returns what outputXml held at that point: "" before the first reply, otherwise
     * the latest reply.
     */
    public String execUpdateOperation(String inputXML ) throws Exception{
        String outputXml ="";
        try
        {
            parser.setInput(inputXML);
            // These values are read before the first call because the parser input is then
            // replaced by the reply, and the reconnect path still needs the cabinet name and old
            // session id, with Option used in the error text.
            String dmsSessionId = parser.getStringValueOf("UserDBId", 0, Integer.MAX_VALUE, true,"");
            String engineName = parser.getStringValueOf("CabinetName", 0, Integer.MAX_VALUE, true,"");
            String strOption = parser.getStringValueOf("Option", 0, Integer.MAX_VALUE, true,"");

            outputXml = WFCallBroker.makeCall(getRegInfo(), inputXML );
            parser.setInput(outputXml);
            
            // A non-numeric Status throws NumberFormatException to the caller, which the method's
            // throws Exception clause allows.
            int status = Integer.parseInt( parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, true,"") );
            // invalid session: reconnect and retry once
            if ( status==-50146 ) 
            {
                // The reconnect request is built from the cabinet name, the CS session id, the old
                // DMS session id and the internal service flag. Its MainCode, not Status, decides
                // success, and any non-zero value throws.
                parser.setInput(WFCallBroker.makeCall(getRegInfo(), CreateXML.WFUpdateRoutingInfo(engineName, getCsSessionId(), dmsSessionId,getInternalServiceFlag()).toString()));
                status = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true,""));
                if ( status != 0 )
                {
                    getServiceLogger().printOut( "execUpdateOpertation (): Reconnection Failed"  );
                    throw new Exception("Error in Reconnection ");
                }    
                else
                {
                    // The new session id is both stored through setDmsSessionId and written into
                    // UserDBId of the original request, so the resend and later calls use it.
                    dmsSessionId = parser.getStringValueOf("DMSSessionId", 0, Integer.MAX_VALUE, true,"");
                    setDmsSessionId(dmsSessionId);
                    // The parser currently holds the reconnect reply, so it is reset to inputXML
                    // before replaceValueOf edits the request.
                    parser.setInput(inputXML);
                    String resendInputXML = parser.replaceValueOf("UserDBId", dmsSessionId).toString();
                    outputXml = WFCallBroker.makeCall(getRegInfo(), resendInputXML);

                    parser.setInput(outputXml);
                    status = Integer.parseInt(parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, true,""));
                    // Only one resend is made: a second -50146 throws with the Option value in its
                    // message, and any other status is returned for the caller to handle.
                    if ( status==-50146 ) 
                    {
                        getServiceLogger().printOut( "execUpdateOpertation (): Reconnection Failed"  );
                        throw new Exception( "Error in : " + strOption + " after Reconnecting");
                    }
                }
            }
            
        }
        catch(XMLParseException exp){
            getServiceLogger().printErr("execUpdateOpertation ():XMLParser Exception");
            getServiceLogger().printErr(exp);
        }
        return outputXml;
    }

    /**
     * Returns the same field as getSmtpPort.
     */
    public String getsmtpPort() {
        return smtpPort;
    }

	public boolean isTLSv1_2() {
		return bTLSv1_2;
	}

	public boolean isStartTLS() {
		return bStartTLS;
	}

	public boolean isEnableSSL() {
		return bEnableSSL;
	}
	public boolean isSetReturnPath() {
        return bSetReturnPath;
    }

    public ResourceBundle getResourceBundle() {
        return rb;
    }

	public int getiReconnectTime() {
		return iReconnectTime;
	}

    public String getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public String getNoResponseTimeOut() {
        return noResponseTimeOut;
    }

	public int getWaitBeforeRetryTime() {
		return waitBeforeRetryTime;
	}

    public String getMailFilterXML() {
        return mailFilterXML;
    }

    public MailInfo getAlternateServerMailInfo() {
        return alternateServerMailInfo;
    }

    public void setAlternateServerMailInfo(MailInfo alternateServerMailInfo) {
        this.alternateServerMailInfo = alternateServerMailInfo;
    }

    public String getAlternateServerSmtpPort() {
        return alternateServerSmtpPort;
    }

    public void setAlternateServerSmtpPort(String alternateServerSmtpPort) {
        this.alternateServerSmtpPort = alternateServerSmtpPort;
    }

    public boolean isAlternateServerTLSv1_2() {
        return bAlternateServerTLSv1_2;
    }

    public boolean isAlternateServerBStartTLS() {
        return alternateServerBStartTLS;
    }

    public void setAlternateServerBStartTLS(boolean alternateServerBStartTLS) {
        this.alternateServerBStartTLS = alternateServerBStartTLS;
    }

    public boolean isAlternateServerBEnableSSL() {
        return alternateServerBEnableSSL;
    }

    public void setAlternateServerBEnableSSL(boolean alternateServerBEnableSSL) {
        this.alternateServerBEnableSSL = alternateServerBEnableSSL;
    }

    public boolean isAlternateMailServerPresent() {
        return alternateMailServerPresent;
    }

    public void setAlternateMailServerPresent(boolean alternateMailServerPresent) {
        this.alternateMailServerPresent = alternateMailServerPresent;
    }
    
    /**
     * Resolves a setting in three steps. It uses the tag text first, then the bundle key when the
     * text is null or blank and both rb and the key are non-null, then the default when the result
     * is still blank and the default is non-null. A missing bundle key is ignored. For example,
     * with SetReturnPathFlag absent and SETRETURNPATH "false" in the bundle, the result is
     * "false"; with neither, it is "true". With a null key and default, a blank tag is returned as
     * it is.
     */
    private String getConfValue(String sNewTagName, String sPropertyName,String sDefaultValue){
        String sConfValue = parser.getValueOf(sNewTagName);
        if ((sConfValue == null || sConfValue.trim().isEmpty()) && rb != null && sPropertyName != null) {
            try {
                sConfValue = rb.getString(sPropertyName);
            } catch (Exception ignoreException) {
            }
        }
        if ((sConfValue == null || sConfValue.trim().isEmpty()) && sDefaultValue != null){
            sConfValue = sDefaultValue;
        }
        return sConfValue;
        
    }    
}
