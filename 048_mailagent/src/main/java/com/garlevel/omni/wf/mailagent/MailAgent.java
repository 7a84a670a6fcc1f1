/*
 * Runs a mail-sending agent. load checks the workflow routing info and the underlying DMS, then
 * connects to the main mail server, falling back to an alternate server when one is configured.
 * getNextWorkItem asks the workflow server for the next queued mail task and loads the reply into
 * the inherited parser. executeAfter reads that parser into a MailItem and sends it through the
 * client that usingMainMailClient selects. It sorts any failure by the text of its exception
 * message and reports the result. usingMainMailClient and switchOverCountDown outlive a single
 * call, so a server switch made for one item carries over to later items until something resets
 * it.
 */
package com.garlevel.omni.wf.mailagent;

import com.develop.jawin.win32.Registry;
import com.garlevel.omni.wf.util.app.AbstractApplication;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.email.MailClient;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.net.ConnectException;

import javax.mail.AuthenticationFailedException;

/**
 * Agent state lives in instance fields set up by load. The static fields DMSId, username and
 * strpass_word are shared across all instances in the JVM.
 */
public class MailAgent extends AbstractApplication{

	/**
	 * Hands the inherited framework the agent-specific registration info; the same regInfo
	 * instance is used for every server call and logger lookup below.
	 */
	@Override
	public RegistrationInfo getRegInfo() {
		return regInfo;
	}

    /**
     * Created eagerly, so getRegInfo never returns null even before load runs.
     */
    private MailAgentRegInfo regInfo = new MailAgentRegInfo();

    private Mailer         mailer   = null;
    private MailItem       mailItem = null;
    private MailClient     client   = null;
    /**
     * Passed unchanged into every mailer.mail call.
     */
    MapiWrapper    mapiWrapper= null;
    /**
     * Defaults to 1. load overwrites it from the DMS query and maps a returned 0 back to 1.
     */
    static int DMSId=1;
    /**
     * Filled from the resource bundle only when the DMS id is 2; otherwise stays empty.
     */
    static String username="";
    static String strpass_word="";
    /**
     * Selects which client executeAfter sends through. It is set by load, flipped by the retry
     * logic in executeAfter, and reset to true when getNextWorkItem sees MainCode 18.
     */
    private boolean usingMainMailClient=true;
    /**
     * Stays null unless regInfo reports an alternate server; every use of it is guarded by that
     * check or by usingMainMailClient being false.
     */
    private MailClient alternateServerMailclient=null;
    /**
     * Each switch to the other server in executeAfter needs a value above 1 and subtracts 1.
     * Starting from 4, at most three switches happen over the agent's lifetime.
     */
    private int switchOverCountDown=4; //limits how often we switch between the main and the alternate server

    /**
     * 
     * @param parser parser
     */
    public MailAgent( XMLParser parser ) {
        super( parser );
    }

    /**
     * 
     * @param args args
     */
    public MailAgent( String args[] ) {
        super( args );
    }

    /**
     * Returns true once a server connection succeeds. Returns false when routing info or DMS
     * lookup fails, or when too many connections fail outright. Any exception is logged, reported
     * with sendtoCS(-14013), and turned into false.
     */
    protected boolean load() {
        try {
        	regInfo.getServiceLogger().printErr( "Starting Mailing Agent initialization.");

        	String value=null;
        	boolean doSwitchOver=false;
        	int failedCount=0;
        	int action=0;
            // Outer attempt rounds: 4 when an alternate server exists, so main and alternate can
            // alternate, otherwise a single round against the main server.
            int SWITCHOVER_COUNT= regInfo.isAlternateMailServerPresent()?4:1;
        	// The server address and SMTP port are joined with the character of code 252 into one
        	// string for MailClient. The client is only built here; connect is called later
        	// through connectToMailServer.
        	client = new MailClient( null, regInfo.getMailInfo().getName(),
                    regInfo.getMailInfo().getPassword(),
                    regInfo.getMailInfo().getMailServerAddress() + (char) 252 + regInfo.getSmtpPort(),
                    regInfo.getMailInfo().getAuthFlag(), regInfo.getServiceLogger(), regInfo.getMailInfo().getUserEmail(),
                    regInfo.isStartTLS(),regInfo.isEnableSSL(),regInfo.isSetReturnPath(),regInfo.getConnectionTimeOut(),regInfo.getNoResponseTimeOut(), regInfo.isTLSv1_2());

        	// The alternate client reuses the main return-path and timeout settings but has its
        	// own credentials, port and TLS/SSL flags.
        	if(regInfo.isAlternateMailServerPresent())
        	{
            	alternateServerMailclient = new MailClient(null, regInfo.getAlternateServerMailInfo().getName(), 
            			regInfo.getAlternateServerMailInfo().getPassword(),
    	                regInfo.getAlternateServerMailInfo().getMailServerAddress() + (char) 252 + regInfo.getAlternateServerSmtpPort(),
    	                regInfo.getAlternateServerMailInfo().getAuthFlag(), regInfo.getServiceLogger(), regInfo.getAlternateServerMailInfo().getUserEmail(),
    	                regInfo.isAlternateServerBStartTLS(),regInfo.isAlternateServerBEnableSSL(),regInfo.isSetReturnPath(),regInfo.getConnectionTimeOut(),regInfo.getNoResponseTimeOut(), regInfo.isAlternateServerTLSv1_2()); 

        	}

        	// The routing-info call must report MainCode 0 before anything else happens. Its
        	// DMSSessionId is saved into regInfo for later DMS access.
        	String outputXML= WFCallBroker.makeCall(regInfo,CreateXML.WFGetRoutingInfo(regInfo.cabName,getSessionId()).toString());
			XMLParser parser=new XMLParser(outputXML);
			int iStatus=Integer.parseInt(parser.getValueOf("MainCode"));
			if(iStatus==0)
			 {
				regInfo.setDmsSessionId( parser.getValueOf( "DMSSessionId" ));
				// The second call asks which DMS lies underneath; a non-zero MainCode makes load
				// return false.
				outputXML= WFCallBroker.makeCall(regInfo,CreateXML.WFGetUnderlyingdDMS(regInfo.cabName,getSessionId()).toString());
				parser=new XMLParser(outputXML);
				iStatus=Integer.parseInt(parser.getValueOf("MainCode"));
				if(iStatus==0)
					{
					DMSId= Integer.parseInt(parser.getValueOf( "DMSId" )) ;
					if(DMSId==0)
						{
						DMSId=1;
						}
					// Only DMS id 2 needs the USERNAME and PASSWORD entries. getString on a
					// missing key throws, which lands in the catch below.
					if(DMSId==2)
						{
						username=regInfo.getResourceBundle().getString("USERNAME");
						strpass_word=regInfo.getResourceBundle().getString("PASSWORD");
						}
					// Each round tries the current server up to three times. A return of 2 means
					// retryable: sleep and try again. A return of 1 means fatal for that server:
					// count it, flip doSwitchOver and leave the round. A return of 0 means
					// connected: return at once.
					for(int switchover=0;switchover<SWITCHOVER_COUNT;switchover++)
					{
                    int retryCount;
                    for(retryCount=0 ;retryCount<3;retryCount++)
                    {
						     if(!doSwitchOver)	//initially try with main server
						     {
					         action=connectToMailServer(false);
					         // The sleep comes before the check for action 1. An action of 2 then
					         // loops back to the retry test, so three retryable failures in a row
					         // end the inner loop with retryCount at 3.
					         if(action==2)
					         {
					        	 Thread.sleep(regInfo.getWaitBeforeRetryTime());
					        	 regInfo.getServiceLogger().printErr( "Retrying with main Mail Server");

					         }
					         if(action==1)
					         {
					        	 failedCount++;
					        	 // Flipping rather than setting means the next round targets the
					        	 // other server. When no alternate exists, the exit check below
					        	 // returns false before that round can run.
					        	 doSwitchOver = !doSwitchOver; //switch over if error while connecting main server
					        	 regInfo.getServiceLogger().printErr( "Irrecoverable error in connecting main Mail Server, Switching Over");
					        	 break;
					         }
					         else if(action==0)
					         {
					        	 regInfo.getServiceLogger().printErr( "Main Mail Server connection successful.");
					        	 usingMainMailClient=true;
					        	 return true;
					         }
						     }
						     else     //retry with alternate server
						     {
						         // The same three outcomes as the main-server branch apply here. A
						         // success leaves usingMainMailClient false, so executeAfter
						         // starts on the alternate server.
						         action=connectToMailServer(true);
						         if(action==2)
						         {
						        	 Thread.sleep(regInfo.getWaitBeforeRetryTime());
						        	 regInfo.getServiceLogger().printErr( "Retrying with alternate Mail Server");

						         }
						         if(action==1)
						         {
						        	 failedCount++;
						        	 doSwitchOver = !doSwitchOver; //switch back if error while connecting alternate server
						        	 regInfo.getServiceLogger().printErr( "Irrecoverable error in connecting alternate Mail Server, Switching Over");
						        	 break;
						         }
						         else if(action==0)
						         {
						        	 regInfo.getServiceLogger().printErr( "alternate Mail Server connection successful.");
						        	 usingMainMailClient=false;
						        	 return true;
						         }
						     
						     }
                    	}
                    	// With an alternate, one fatal failure is tolerated and a second ends
                    	// load; without one, the first fatal failure ends it. Example: main fatal
                    	// (count 1), switch, alternate fatal (count 2) → false.
                    	if((regInfo.isAlternateMailServerPresent() && failedCount>1) || (!regInfo.isAlternateMailServerPresent() && failedCount>0))  
                    	{
                    		regInfo.getServiceLogger().printErr( "Could not connect to any mail server, Exiting");
                    		return false;
                    	}
                    	// Three retryable failures in a row switch to the other server for the
                    	// next round, but only when an alternate exists. Without one, the loop
                    	// simply ends.
                    	if(retryCount==3)
                    		{
                    		if(action==2 && regInfo.isAlternateMailServerPresent())
                    		{
                    			regInfo.getServiceLogger().printErr( "Retried with current mail server for 3 times, Switching Over");
                    			doSwitchOver = !doSwitchOver;
                    		}
                    		}
					}
	        } else {
	        	return false;
	        } 
	        // Reached when every round ends without a success or a fatal-failure exit, for example
	        // a single round of three retryable failures with no alternate server.
	        return true;
	    }
	    else return false;
    	} catch (Exception ex) {
    		regInfo.getServiceLogger().printErr( ex);
    	    sendtoCS( -14013 );
    	    return false;
    	}

    }
    
    /*
     * Connecting to main mail/alternate Mail server, return 0 if connected successfully, return 1 on an irrecoverable error, return 2 on an error worth retrying.
     */
    private int connectToMailServer(boolean useAlternate)
    {
    	// Returns 0 on success, 1 on a failure not worth retrying, 2 on one worth retrying. load
    	// depends on this exact mapping.
    	String value = null;
    	String mailProtocol = "";
    	if (!useAlternate) {
    		mailProtocol = regInfo.getMailInfo().getMailProtocol();
        }
    	else
    	{
    		mailProtocol = regInfo.getAlternateServerMailInfo().getMailProtocol();
    	}
    	regInfo.getServiceLogger().printErr( "Connecting with mail server.");
            // Protocol text is compared without case. Anything other than MAPI, including an empty
            // value, takes the SMTP path.
            if ("MAPI".equalsIgnoreCase(mailProtocol)) {
                try {
                    // The value of the Windows HKEY_LOCAL_MACHINE predefined key handle, passed to
                    // the registry wrapper.
                    int HKEY_LOCAL_MACHINE = -2147483646;
                    int key = Registry.OpenKey(HKEY_LOCAL_MACHINE, "SOFTWARE\\Clients\\Mail");
                    // Reads the unnamed default value of the mail-clients key, which names the
                    // default mail program. For MAPI, this check is the only connection step made
                    // here.
                    value = Registry.QueryStringValue(key, "");
                    Registry.CloseKey(key);
                } catch (Exception ex) {
                	regInfo.getServiceLogger().printErr( ex);
                	regInfo.getServiceLogger().printErr( "Error Code : -1521, Error description : Error reading the local machine registry.");
                    // A registry read failure is treated as retryable, so load sleeps and tries
                    // again rather than switching servers.
                    return 2;
                }
                // Any default mail program other than the one expected is fatal: it is reported
                // via sendtoCS(-1506) and returns 1, so load counts it and switches.
                if (!value.equalsIgnoreCase("Microsoft Outlook")) {
                    sendtoCS(-1506);
                    regInfo.getServiceLogger().printErr( "Error Code : -1506, Error description : Unsupported mail client.");
                    return 1;
                }
            } else {//any other protocol is treated as SMTP
                try {
              	  // Picks the client matching the requested server; each connect is retried
              	  // independently by load.
              	  if (!useAlternate) {
                      client.connect();//connect to main mail server
              	   }
                  else
                  {
                    alternateServerMailclient.connect(); //connect to alternate mail server
                  }

                } catch (AuthenticationFailedException ex) {
                	regInfo.getServiceLogger().printErr( "Mailing Agent Load] : Error in connecting with mail server using SMTP : " + ex);
                    regInfo.getServiceLogger().printErr( "Error Code : -1505, Error description : Wrong mail server credentials.");
                    return 1;
                } catch (Exception ex) {
                	regInfo.getServiceLogger().printErr( "Mailing Agent Load] : Error in connecting with mail server using SMTP : " + ex);
                    regInfo.getServiceLogger().printErr( "Error Code : -1505, Error description : Error in connecting with mail server using SMTP.");
                    return 2;
                }
            }
            return 0;
    }
    
    /**
     * 
     * @throws NGException
     * @throws NumberFormatException
     * @throws XMLParseException
     */
    protected int getNextWorkItem() throws NGException,NumberFormatException,  XMLParseException{
      // Builds the mail-queue request from regInfo's engine, trial limit, action type, agent name,
      // CS name and filter XML. This request is what picks the next queued task for this agent.
      StringBuffer strBuff=CreateXML.WFGetMailQueueItem( regInfo.getEngineName(),getSessionId(), String.valueOf(regInfo.getIMaxTrials()) ,regInfo.getStrMailActionType(),regInfo.getStrAgentName(),regInfo.csName,regInfo.getMailFilterXML());
      String outputXML=WFCallBroker.makeCall(regInfo,strBuff.toString());
      // Loads the reply into the shared parser, which executeAfter later reads TaskID and the mail
      // fields from.
      parser.setInput( outputXML );
      // Integer.parseInt throws NumberFormatException if MainCode is missing or not numeric; the
      // declared throws pass it to the caller.
      int iStatus = Integer.parseInt( parser.getStringValueOf( "MainCode", 0, Integer.MAX_VALUE, false, null ) );
      
      // A MainCode of 18 while on the alternate server switches back to the main server for the
      // next fetched item.
      if(iStatus == 18 && !usingMainMailClient)
      {
    	  usingMainMailClient = true;
      }
      return iStatus;
    }

    /**
     * Sends one fetched mail task and reports its outcome. Returns 1 only when the mail went out
     * with status 0, otherwise 0. Status codes drive everything: 0 success, -1514 reconnected and
     * retry, -1518 unclassified error, others as logged.
     */
    protected int executeAfter() throws NGException,InterruptedException {
        mailer = new Mailer( regInfo );
        mailItem = new MailItem( regInfo );
        String mailTaskId = parser.getValueOf( "TaskID" );
        int iCreatedWorkitems = 0;
        int status = 0;

        String mailStatus;
        int reportingStatus = 0;
        // Built while status is still 0, so the default comment is "0 - SUCCESS"; later branches
        // replace it.
        String mailComments = status + " - SUCCESS";
        boolean resetNoOfTrial = false;
        try {
            // A failure while reading the parser sets status -1503. That status skips sending
            // below and ends as a final failure with the content-error comment.
            mailItem.set( parser );
            if ( regInfo.isTestingMode() )
                mailItem.setTestData( regInfo );
        } catch ( Exception ex ) {
        	regInfo.getServiceLogger().printErr( ex);
            status = -1503;
        	regInfo.getServiceLogger().printErr( "Error Code : " + status +
            ", Error description : Error while populating mail item from parser object." + " Mailtaskid : " + mailTaskId);
        }
        String mailto = "";
        // Takes the text between the first and second '&' of the To value. Example "a&b&c":
        // firstIndex 1, secondIndex 3, mailto "b". With no '&' both indexes are -1 and the whole
        // string is used.
        int firstIndex = mailItem.getStrTo().indexOf( '&', 0 );
        int secondIndex = mailItem.getStrTo().indexOf( '&', ( firstIndex + 1 ) );
        if ( secondIndex == -1 )
            mailto = mailItem.getStrTo().substring( ( firstIndex + 1 ) );
        else
            mailto = mailItem.getStrTo().substring( ( firstIndex + 1 ), ( secondIndex ) );
        regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): reconnection time "+regInfo.getiReconnectTime());
        regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Got and set mailitem "+ mailItem.getITaskId());

        // The recipient is wrapped in this fixed text. An exception message containing it is later
        // treated as success.
        mailto = "sh: " + mailto + ": command not found";
        // Up to three send attempts. The loop continues only while status is -1514 (connection
        // rebuilt), so any other outcome ends it after the current attempt.
        for(int count=0;count<3;count++)
        {
        try {
        	// Sending only happens from status 0, -1514 or -1518, so a -1503 or -1505 result never
        	// reaches mailer.mail.
        	if(status==0||status==-1514||status==-1518){
        		if(usingMainMailClient)
        		{
        			regInfo.getServiceLogger().printErr("Trying with Main Mail Server hostname : "+regInfo.getMailInfo().getMailServerAddress()+", For MailTaskID : "+mailItem.getITaskId()+", retrialCount : "+mailItem.getNoOfTrial());
        			status = mailer.mail( mailItem, client, mapiWrapper);
        		}
        		else
        		{
        			regInfo.getServiceLogger().printErr("Trying with Alternate Mail Server hostname : "+regInfo.getAlternateServerMailInfo().getMailServerAddress()+", For MailTaskID : "+mailItem.getITaskId()+", retrialCount : "+mailItem.getNoOfTrial());
        			status = mailer.mail( mailItem, alternateServerMailclient, mapiWrapper);
        		}
        	}
        } catch ( ConnectException excep ) {
            status = -1505;
            regInfo.getServiceLogger().printErr( excep);
            regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Error in connecting with mail server using SMTP." + " Mailtaskid : " + mailTaskId);
        } catch ( Exception e ) {
        	regInfo.getServiceLogger().printErr( e);
        	// Wraps a message-less exception so getMessage returns an empty string. The text
        	// checks below then fall through to the final branch instead of throwing.
        	if ( e.getMessage() == null )
        		e = new Exception( "", e );
        	regInfo.getServiceLogger().printOut( ">>" + e.getMessage().toUpperCase()+"<<");
            // Branch order matters: a partial-delivery message is matched first and becomes the
            // final status -1513 whatever else it contains.
            if ( e.getMessage().toUpperCase().contains("Message partially delivered".toUpperCase()) ) {
            	status = -1513;
            	regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Mail containing few incorrect mail ids ,successfully sent");
            	mailComments = status+" - Message PArtial Delivered";
                regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Mail message delivered partially." + " Mailtaskid : " + mailTaskId);
            } else if ( e.getMessage().contains( mailto ) ) {
                status = 0;//executed successfully
            } else {
                status = -1502;
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in mailing" );
                // Only SMTP protocol messages are classified further. For other protocols status
                // stays -1502.
                String mailProtocol = usingMainMailClient? regInfo.getMailInfo().getMailProtocol():regInfo.getAlternateServerMailInfo().getMailProtocol();
                if ( "SMTP".equalsIgnoreCase(mailProtocol) ) {
                	// These timeout and not-connected texts always trigger a reconnect of the
                	// current client. Success leaves status -1514 so the loop retries; a failed
                	// reconnect sets -1505.
                	if ( e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 421 4.4.2 MAILRELAY01.mail.example Error: timeout exceeded".toUpperCase()) ||
                			e.getMessage().toUpperCase().contains("JAVA.LANG.ILLEGALSTATEEXCEPTION: NOT CONNECTED".toUpperCase()) ||
                			e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 451 4.7.0 Timeout waiting for client input".toUpperCase()) ) {
                		status = -1514; 
                		try {
                		    regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Trying to make connection with mail server" );
                		    if(usingMainMailClient)
                		        client.connect();
                		    else
                		        alternateServerMailclient.connect();
                		} catch ( Exception ex ) {
                			status = -1505;
                		    regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Error in connecting with mail server using SMTP." + " Mailtaskid : " + mailTaskId);
                		}
                	} else if ( e.getMessage().toUpperCase().contains("SMTPSendFailedException: 250".toUpperCase())||e.getMessage().toUpperCase().contains("SMTPAddressFailedException".toUpperCase() )){
          	            status = -1512;
          	            mailComments = status+" - Mail having some Invalid Address or Mail restricted by Domain Mail Service or User is inactive";
          	            regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Mail contains few incorrect mail ids or The domain service is closing the transmission channel due to setting at mail server");
          	            regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Invalid email address." + " Mailtaskid : " + mailTaskId);              
                    } else if ( e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 552".toUpperCase()) ) {
         	               status = -1515;           
         	               mailComments = status+" - Message size exceeds fixed maximum message size set by administrator";               	               
         	               regInfo.getServiceLogger().printOut("MailAgent.executeAfter(): Message size exceeds fixed maximum message size set by administrator");
         	               regInfo.getServiceLogger().printErr("Error Code : " + status + ", Error description : Email Message size exceeded." + " Mailtaskid : " + mailTaskId);
          	        } else if ( e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 421 4.4.2 Message submission rate for this client has exceeded the configured limit".toUpperCase()) ) {
         	               status = -1517;           
         	               mailComments = status+" - Message submission rate for this client has exceeded the configured limit";
         	               regInfo.getServiceLogger().printOut("MailAgent.executeAfter(): Message submission rate for this client has exceeded the configured limit");
         	               regInfo.getServiceLogger().printErr("Error Code : " + status + ", Error description : Message submission rate exceeded. " + " Mailtaskid : " + mailTaskId);
          	        } else if ( e.getMessage().toUpperCase().contains("service timed out".toUpperCase()) ||  e.getMessage().toUpperCase().contains("CONNECTION TIMED OUT. TOTAL SESSION DURATION".toUpperCase()) || e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 451 timeout".toUpperCase())
          	      		  || e.getMessage().toUpperCase().contains("java.net.SocketException: Software caused connection abort".toUpperCase()) || e.getMessage().toUpperCase().contains("java.net.SocketException: Connection reset by peer: socket write error".toUpperCase()) 
          	   		      || e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: [EOF]".toUpperCase()) || e.getMessage().toUpperCase().contains("java.net.SocketException: Broken pipe".toUpperCase())|| e.getMessage().toUpperCase().contains("javax.mail.MessagingException".toUpperCase())
          	    		  || e.getMessage().toUpperCase().contains("javax.mail.messagingexception: exception reading response;".toUpperCase()) || e.getMessage().toUpperCase().contains("java.net.sockettimeoutexception: read timed out".toUpperCase())
          	    		  || e.getMessage().toUpperCase().contains("com.sun.mail.smtp.SMTPSendFailedException: 451 4.4.2 Timeout - closing connection".toUpperCase())) {
          	            	if(usingMainMailClient)
          	            	{
          	            		if(!client.isConnected()) {
          	            			status = -1514; 
          	                        try {
          	                        	regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Trying to make connection with mail server" );
          		    		            client.connect();
          	                        } catch ( Exception ex ) {
          	                        	status = -1505;
          		                        regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Error in connecting with mail server using SMTP." + " Mailtaskid : " + mailTaskId);
          	                         }
          	                    }
          	            	}
          	            	else
          	            	{
          	            		if(!alternateServerMailclient.isConnected()) {
          	            			status = -1514; 
          	                        try {
          	                        	regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Trying to make connection with mail server" );
          		    		            alternateServerMailclient.connect();
          	                        } catch ( Exception ex ) {
          	                        	status = -1505;
          		                        regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Error in connecting with mail server using SMTP." + " Mailtaskid : " + mailTaskId);
          	                         }
          	                    }
          	            	}
          	                
          	                // On the third attempt, a connection reset by peer turns into the
          	                // final status -1516 and no more retries happen.
          	                if(count==2 && e.getMessage().toUpperCase().contains("java.net.SocketException: Connection reset by peer: socket write error".toUpperCase())){
          	                	status = -1516; 
          	                	mailComments = status+" - IOException while sending message because of Connection reset by peer: socket write error";
          	                	regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): IOException while sending message because of Connection reset by peer: socket write error");
          	                	regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Socket connection reset by mail server." + " Mailtaskid : " + mailTaskId);	
          	                }
          	        } else { 
                            // Unmatched SMTP errors keep at most 512 characters of the message as
                            // the comment. Status becomes -1518, which is reported as a final
                            // failure.
                            mailComments = e.getMessage();
                            if ( mailComments == null )
                                mailComments = "";
                            else if ( mailComments.length() > 512 )
                                mailComments = mailComments.substring( 0, 512 );
                            status = -1518; 
                        }
                }
            }
        }
      if(status!=-1514)
    	  break;
        }
        // Statuses outside this list go to retry-or-fail handling. The listed ones are handled in
        // the else branch as final outcomes.
        if ( status != 0 && status != -1503 && status != -1512 && status != -1513 && status != -1515 && status != -1516 && status != -1518 ) { // failures that may be retried
            // After logging and a 180000 ms sleep, status -1505 is not any of the specific codes
            // tested next. It therefore reaches the general branch at the end, which marks the
            // item for retry or failure.
            if ( status == -1505 ) {
                updateCSSession( -14025 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in SMTP Connect : Going to Sleep" );
                regInfo.getServiceLogger().printErr( "Error Code : -1505, Error description : Error in connecting with mail server using SMTP." + " Mailtaskid : " + mailTaskId);
                Thread.sleep( 180000 );// Sleep for 3 minute
            }
            if(status==-1514){
            	updateCSSession( -1514 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Connection Break with mail server : Going to Sleep" );
                regInfo.getServiceLogger().printErr( "Error Code : -1514, Error description : Connection broken to the mail server." + " Mailtaskid : " + mailTaskId);
                mailComments = status + " - Error In sending mail";
                mailStatus = "N";                           
                resetNoOfTrial = false;
                // Once the item's trial count reaches the limit minus one (e.g. limit 3, trials
                // 2), it switches server and resets its trials while switches remain; otherwise it
                // fails the item and returns to the main server.
                if(mailItem.getNoOfTrial() >= (usingMainMailClient? regInfo.getIMaxTrials():regInfo.getIMaxTrials())-1){
                	if(regInfo.isAlternateMailServerPresent() && switchOverCountDown > 1)
                	{
                		usingMainMailClient = !usingMainMailClient;
                		switchOverCountDown --;
                		resetNoOfTrial=true;
                	}
                	else{
                	     usingMainMailClient = true; //set using main mail client to true for next MailItem
                	     mailStatus = "F";
                	    }
                }               
                // Final failures are reported through reportSuccess with status F; items still to
                // be retried go through reportFailure with N and the reset flag.
                if ("F".equalsIgnoreCase(mailStatus) ) { // Failure
                    reportingStatus = mailer.reportSuccess( mailItem, mailComments, mailStatus );
                } else { // Marked For Retry
                    reportingStatus = mailer.reportFailure( mailItem, mailComments, mailStatus,resetNoOfTrial);
                }
        }
            else if ( status == -1501 ) {
                updateCSSession( -14026 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in getting documnet from SMS" );
                regInfo.getServiceLogger().printErr( "Error Code : -1501, Error description : Error occurred while adding the attachment." + " Mailtaskid : " + mailTaskId);
                mailComments = status + " - SMS Error In fetching document";
                mailStatus = "N";
                if ( mailItem.getNoOfTrial() >= regInfo.getIMaxTrials() - 1 ) { // Failure
                    mailStatus = "F";
                    reportingStatus = mailer.reportSuccess( mailItem, mailComments, mailStatus );
                } else { // Marked For Retry
                    reportingStatus = mailer.reportFailure( mailItem, mailComments, mailStatus );
                }
            } else if ( status == -1507 ) {
                updateCSSession( -1507 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in MAPI Connect" );
                regInfo.getServiceLogger().printErr( "Error Code : -1507, Error description : Error in connecting with mail server using MAPI." + " Mailtaskid : " + mailTaskId);
            } else if ( status == -1508 ) {
                updateCSSession( -1508 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in initializing MAPI" );
                regInfo.getServiceLogger().printErr( "Error Code : -1508, Error description : Error in initializing MAPI client." + " Mailtaskid : " + mailTaskId);
            } else if ( status == -1509 ) {
                updateCSSession( -1509 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in processing Mail through MAPI" );
                regInfo.getServiceLogger().printErr( "Error Code : -1509, Error description : Error in processing mail through MAPI." + " Mailtaskid : " + mailTaskId);
            } else {
                updateCSSession( -1502 );
                regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): Error in processing mail" );
                // Skips the generic log line for -1505, whose own message was already logged
                // before the sleep.
                if ( status != -1505 ) {
                	regInfo.getServiceLogger().printErr( "Error Code : " + status + ", Error description : Unknown Error occurred while sending mail." + " Mailtaskid : " + mailTaskId);
                }
                mailComments = status + " - Error In sending mail";
                mailStatus = "N";
                resetNoOfTrial = false;
                // Same switch-or-fail rule as the -1514 branch, sharing switchOverCountDown, so
                // switches made here also use up the lifetime limit.
                if(mailItem.getNoOfTrial() >= (usingMainMailClient? regInfo.getIMaxTrials():regInfo.getIMaxTrials())-1){
                	if(regInfo.isAlternateMailServerPresent() && switchOverCountDown > 1)
                	{
                		usingMainMailClient = !usingMainMailClient;
                		switchOverCountDown --;
                		resetNoOfTrial=true;
                	}
                	else {
                		  usingMainMailClient = true; //set using main mail client to true for next MailItem
                		  mailStatus = "F";
                	     }
                } 
                if ("F".equalsIgnoreCase(mailStatus)) { // Failure
                    reportingStatus = mailer.reportSuccess( mailItem, mailComments, mailStatus );
                } else { // Marked For Retry
                    reportingStatus = mailer.reportFailure( mailItem, mailComments, mailStatus, resetNoOfTrial );
                }
            }
        } else {
            // Status 0 is reported as S and counts one created work item. The final failure
            // statuses are reported as F with no work item.
            mailStatus = "S";
            iCreatedWorkitems = 0;
            if ( status == -1503 || status == -1512 || status==-1513 || status==-1515 || status==-1516 || status==-1518) {
                    mailStatus = "F";
            }
            // Only the content-error status replaces the comment here; other final statuses keep
            // the text set while classifying the exception.
            if ( status == -1503 ) {
                mailComments = status + " - Error in mail content";
            }
            reportingStatus = mailer.reportSuccess( mailItem, mailComments, mailStatus );
            if ( status != -1503 && status != -1512 && status!=-1513&& status!=-1515 && status!=-1516 && status!=-1518)
                iCreatedWorkitems = 1;
        }
        // A reporting status of 11 is logged as an invalid session and passed on with -14005. Any
        // other non-zero status gets -14014. Neither changes the return value.
        if (reportingStatus == 11 ) {// Invalid Session
            updateCSSession( -14005 );
            regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): INVALID SESSION " );
            regInfo.getServiceLogger().printErr("Error Code : 11, Error description : Invalid session found during reporting mail status." + " Mailtaskid : " + mailTaskId);
        } else if (reportingStatus != 0) {
            updateCSSession( -14014 );
            regInfo.getServiceLogger().printOut( "MailAgent.executeAfter(): OPEARTION FAILED wi  STATUS: " + reportingStatus );
            regInfo.getServiceLogger().printErr("Error Code : -14014, Error description : Unknown error occurred during reporting mail status." + " Mailtaskid : " + mailTaskId);
        }
        return iCreatedWorkitems;
    }
    }
