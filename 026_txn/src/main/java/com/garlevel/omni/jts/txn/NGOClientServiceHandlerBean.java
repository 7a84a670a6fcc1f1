/*
 * Handles one XML request string and returns an XML reply, choosing the work from the request's
 * Option and CabinetName values. When no database connection is available for the cabinet, a fixed
 * set of options is served by a transaction-free local bean, and any other option gets a
 * cabinet-not-found error. Otherwise an optional hook class may rewrite the input before the
 * option-specific transaction bean runs on the connection, and may post-process its output
 * afterwards. Home objects found through JNDI are cached in a static table keyed by their JNDI
 * name. Every failure becomes an XML reply with a Status code. The final block closes the
 * connection, writes timing logs, and logs slow requests with password tags removed.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.HookHandler;
import com.garlevel.omni.jts.srvr.HookImplementer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocal;
import com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocalHome;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class NGOClientServiceHandlerBean extends NGOServerInterface {
	private static ServerProperty srvrProp;
	private static HookImplementer hookInstance;
    private static int errorLogSize;
    /**
     * Filled lazily by execute, one entry per JNDI name looked up. If the static initializer
     * throws before this table is created, it stays null.
     */
    private static Hashtable TransactionHomes=null;
    /**
     * Set by isTransactionFreeCall and read straight after it in execute. Because it is an
     * instance field, a value left by an earlier call on the same instance stays in place until
     * the next match.
     */
    private int methodId=0;
    static {
        try {
            // The server is initialized before ServerProperty.getReference() is read, so the
            // properties it returns come from that initialization.
            DatabaseTransactionServer srvr = new DatabaseTransactionServer();
            srvr.init();
            srvrProp = ServerProperty.getReference();
            TransactionHomes = new Hashtable(260);
            hookInstance = HookImplementer.getInstance();
        } 
        catch ( NamingException ne ) {
            DatabaseTransactionServer.errorlog.debug("",ne);
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("",e);
        }
    }
    /**
     * Every path ends at the return in the finally block, so the caller always gets a string, or
     * null for a close-connection call without a cabinet connection.
     */
    public String execute(String input) {
        XMLParser parser = null;  
        String Option=null;
        String outstring = new String();  
        String property = null;
        HookHandler hookObj = null;
        Object loadedHook = null;
        Connection jtsConnection = null;
        long requestStartTime = 0;
        long requestEndTime = 0;
        // Zero means success. Error branches and hook statuses set it, and it is written to the
        // timing log. The catch blocks below leave it unchanged.
        int jtsStatus = 0;  
        Transaction transaction=null;
        XMLGenerator xmlGen = new XMLGenerator();
        String strRequestedBy=null;
        long jtsStartTime = 0, jtsEndTime = 0;        

        try {
        	parser = new XMLParser(input);   
        	Option=parser.getValueOf("Option", "", false);  
        	requestStartTime = System.currentTimeMillis();
            // Logs the raw request before any work. strRequestedBy is never assigned, so it is
            // null in every log call here.
            DatabaseTransactionServer.writeLog('X', strRequestedBy , Option, input, "", null, null, null, null);

            String cabinetName=parser.getValueOf("CabinetName", "", true);
         
            // A missing or empty Option gives status -1010. The finally block still runs and
            // returns the same outstring.
            if ("".equals(Option))
            {
            	jtsStatus=-1010;
               outstring=generalError(Option, cabinetName, xmlGen, jtsStatus, new JTSSQLError(""+jtsStatus).getMessage());
               writeErrorXMLLog(input);
               DatabaseTransactionServer.errorlog.debug(outstring);
               return outstring;
            }
            // A null result is treated as "no such cabinet" unless the option can run without a
            // connection.
            jtsConnection= NGDBConnection.getDBConnection(cabinetName,Option);            
            if (jtsConnection == null )  
            {
            	// some options are served without a cabinet connection
            	if(this.isTransactionFreeCall(Option))
            	{
	                    // methodId -1 (NGOCloseConnection) produces no output, so null is logged
	                    // and returned.
	                    if(methodId==-1)
	                        outstring=null;
	                    else if(methodId==3)
	                    {
	                        property=parser.getValueOf("AbsoluteFileName");
	                        // NGOGetBinaryDataFromFile (methodId 3) is answered with status -1012
	                        // and no bean is called.
	                        outstring=generalError(Option, cabinetName, xmlGen, -1012, "Not Implemented.");
	                        writeErrorXMLLog(input);
	                        DatabaseTransactionServer.errorlog.debug(outstring);
	                    }
	                    else
	                    {
		                	property="java:comp/env/com.garlevel.omni.jts.txn.local.NGOTransactionFreeLocalHome";
		                	// A cache miss does one JNDI lookup, and later requests reuse the
		                	// cached home.
		                	NGOTransactionFreeLocalHome homeAttributes= (NGOTransactionFreeLocalHome) TransactionHomes.get(property);
		                	if(homeAttributes == null)
		                	{
		                		 Context ctx = null;
		                		 try {
				                    ctx = new InitialContext();
				                    Object ref = ctx.lookup(property);
				                    // The context is closed and nulled on success, so the finally
				                    // block closes it only when the lookup threw.
				                    ctx.close();
				                    ctx = null;
				
				                    homeAttributes = (NGOTransactionFreeLocalHome) ref;
				                    TransactionHomes.put(property, homeAttributes);
		                		 }
		                		 finally
		                         {
		                             try { if (ctx != null) { ctx.close();ctx = null; } } catch( Exception e ) {}
		                         } 
		                	}
				
							 NGOTransactionFreeLocal aRemoteTransactionFree=null;
							 try
							 {
								 // A fresh bean is created for each call and removed in the
								 // finally block. Removal errors are swallowed so they cannot
								 // replace the result in outstring.
								 aRemoteTransactionFree=homeAttributes.create();
								 outstring=aRemoteTransactionFree.execute(methodId,parser,xmlGen);
							  }
							 finally
							 {
								try { if (aRemoteTransactionFree != null) { aRemoteTransactionFree.remove();   } } catch( Exception e ) {}
							 } 
	                    }
            	}
            	else
            	{
                    // No connection and not a transaction-free option gives status -1011, with the
                    // cabinet name in the message.
                    jtsStatus=-1011;
                    outstring=generalError(Option, cabinetName, xmlGen, jtsStatus, "Cabinet : "+cabinetName+" Not Found" );
                    writeErrorXMLLog(input);
                    DatabaseTransactionServer.errorlog.debug(outstring);
                }
            }
            else {
                try {
                	// The hook name is Option without its first three characters. For example,
                	// "NGOAddDocument" gives "HOOKAddDocument" and the config key
                	// "hookadddocument". An Option shorter than three characters throws here, is
                	// caught below, and the call runs unhooked.
                	property="HOOK"+Option.substring(3);                		
                	// The hook runs unless its configured value is "false" in any letter case. If
                	// the lookup fails, for instance by throwing on a missing key, the outer catch
                	// skips hooks.
                	if ( hookInstance.isInitialized() && (!hookInstance.getValue(property.toLowerCase()).equalsIgnoreCase("false")) )
                	{
                		hookObj = null;
                		try {
                			Class<?> classDefinition = Class.forName( "com.garlevel.omni.jts.hook."+property );
                			loadedHook = classDefinition.newInstance();
                			if ( loadedHook != null ) {
                				hookObj = (HookHandler) loadedHook;
                				// The pre-hook may replace the input. A non-zero status turns into
                				// the reply and stops the transaction, because the check below
                				// needs status 0. On success the parser is reloaded with the new
                				// input.
                				input = hookObj.executePre( input, jtsConnection );
                				jtsStatus = hookObj.hookObject.getStatus();
                				if (jtsStatus != 0) outstring = generalError(Option, cabinetName, xmlGen, jtsStatus, hookObj.hookObject.getMessage());
                				else parser.setInputXML(input);
                			}
                		}
                		catch (Exception ce) {
                			// Any load or run failure clears loadedHook, so the post-hook step is
                			// skipped for this request.
                			loadedHook = null;
                		}
                		catch (Error ce) {
                			loadedHook = null;
                		}
                	}
                }
                catch (Exception | Error e1) {
                	// hooks are optional; a failing lookup leaves the call unhooked
                }
                if (jtsStatus == 0)  {
                	// The JNDI name joins the cabinet's database type and the upper-cased Option.
                	// For database type T and Option "NGOAddDocument" it ends in
                	// "local.T.NGOADDDOCUMENTLOCALHOME". A failed lookup reaches the -1042
                	// handler, and a bound object of the wrong type reaches the -1043 handler.
                	property="java:comp/env/com.garlevel.omni.jts.txn.local."+ srvrProp.getDatabaseType( cabinetName)+"."+Option.toUpperCase()+"LOCALHOME" ;			
                	TransactionHome home=(TransactionHome)TransactionHomes.get(property);
                	if(home==null)
                	{
                		Context ctx=null;
                		try{
	                		ctx = new InitialContext();
	                		Object ref = ctx.lookup( property );
	                		ctx.close();
	                		ctx=null;
	                		 
	                		 home = (TransactionHome)ref;
	                		 TransactionHomes.put(property,home);
                		}
                		finally
                		{
                			try { if (ctx != null) {ctx.close();ctx = null; } } catch( Exception e ) {}
                		}
                	}
                   
                   try
                   {
                	   // jtsStartTime and jtsEndTime time only the session check and transaction.
                	   // If either throws, jtsEndTime stays 0 in the timing log.
                	   jtsStartTime = System.currentTimeMillis();
                	   // OmniService Y from a client counts only with a live session; otherwise
                	   // the WFSException answers Status 11 through the JTSException handler below.
                	   com.garlevel.omni.jts.util.WFSUtil.checkOmniServiceSession(jtsConnection, parser);
                	   // One bean for each request. The finally block removes it through the
                	   // EJBLocalObject view, even when execute throws.
                	   transaction = home.create();
                	   outstring = transaction.execute(jtsConnection,parser,xmlGen);
                	   jtsEndTime = System.currentTimeMillis();
                   }
                   finally
                   {
                	   try { if (transaction!= null) { ((javax.ejb.EJBLocalObject) transaction).remove();   } } catch( Exception e ) {}
                   }                         
                   // The post-hook runs only when a hook instance was loaded and the transaction
                   // returned normally. A non-zero post status replaces the transaction output
                   // with an error reply.
                   if (loadedHook != null) {
                	   outstring = hookObj.executePost( outstring );
                	   jtsStatus = hookObj.hookObject.getStatus();
                	   if (jtsStatus != 0) outstring = generalError(Option, cabinetName, xmlGen, jtsStatus, hookObj.hookObject.getMessage());
                   }
                }
            }
        } 
        catch ( NamingException ne ) {
            DatabaseTransactionServer.errorlog.debug("",ne);
            StringBuffer sb = new StringBuffer();
            // The hand-built error reply uses Option as the root element prefix. For example,
            // "NGOX" gives <NGOX_Output>. If parsing failed before Option was read, the element is
            // named null_Output.
            sb.append( "<?xml version=\"1.0\"?><" + Option+"_Output><Option>" + Option + "</Option>" );
            // -1042 marks a JNDI naming failure in a home lookup.
            sb.append( "<Status>-1042</Status>" );
            sb.append( "<Error>" + new JTSSQLError( "-1042" ).getMessage() + "</Error>" );
            sb.append( "</"+Option+"_Output>" );
            outstring = sb.toString();
            writeErrorXMLLog(input);
            DatabaseTransactionServer.errorlog.debug(outstring);
        } 
        catch ( ClassCastException ce ) {
            DatabaseTransactionServer.errorlog.debug("",ce);
            StringBuffer sb = new StringBuffer();
            sb.append( "<?xml version=\"1.0\"?><" + Option+"_Output><Option>" + Option + "</Option>" );
            // -1043 marks a home object that could not be cast to the expected type.
            sb.append( "<Status>-1043</Status>" );
            sb.append( "<Error>" + new JTSSQLError( "-1043" ).getMessage() + "</Error>" );
            sb.append( "</"+Option+"_Output>" );
            outstring = sb.toString();
            writeErrorXMLLog(input);
            DatabaseTransactionServer.errorlog.debug(outstring);
        }
        catch ( JTSException eException ) {
            DatabaseTransactionServer.errorlog.debug("",eException);
            StringBuffer sb = new StringBuffer();
            sb.append( "<?xml version=\"1.0\"?><" + Option+"_Output><Option>" + Option + "</Option>" );
            // A JTSException supplies its own error code and message to the reply.
            sb.append( "<Status>" + eException.getErrorCode() + "</Status>" );
            sb.append( "<Error>" + eException.getMessage() + "</Error>" );
            sb.append( "</"+Option+"_Output>" );
            outstring = sb.toString();
            writeErrorXMLLog(input);
            DatabaseTransactionServer.errorlog.debug(outstring);
            if (eException.getCategory().equals("1")) {

            }
        }
        catch ( Exception e ) {
            DatabaseTransactionServer.errorlog.debug("",e);
            StringBuffer sb = new StringBuffer();
            sb.append( "<?xml version=\"1.0\"?><" + Option+"_Output><Option>" + Option + "</Option>" );
            // -1000 covers any other exception and carries its message into the reply.
            sb.append( "<Status>-1000</Status>" );
            sb.append( "<Error>" + e.getMessage() + "</Error>" );
            sb.append( "</"+Option+"_Output>" );
            outstring = sb.toString();
            writeErrorXMLLog(input);
            DatabaseTransactionServer.errorlog.debug(outstring);
        } catch ( Error e ) {
            DatabaseTransactionServer.errorlog.debug("",e);
            StringBuffer sb = new StringBuffer();
            sb.append( "<?xml version=\"1.0\"?><" + Option+"_Output><Option>" + Option + "</Option>" );
            // -1001 covers a thrown Error, such as a linkage or memory failure, and echoes its
            // message.
            sb.append( "<Status>-1001</Status>" );
            sb.append( "<Error>" + e.getMessage() + "</Error>" );
            sb.append( "</"+Option+"_Output>" );
            outstring = sb.toString();
            writeErrorXMLLog(input);
            DatabaseTransactionServer.errorlog.debug(outstring);
        }
        finally {
            try {
                // The connection is released whatever the outcome. A close failure is only logged,
                // so the reply is unaffected.
                if (jtsConnection != null) { 
                	NGDBConnection.closeDBConnection(jtsConnection,Option); 
                	jtsConnection = null; 
                }
            } catch ( JTSException je ) {
                DatabaseTransactionServer.errorlog.debug("",je);
            }
            requestEndTime = System.currentTimeMillis();
            try {
            	// If the XMLParser constructor failed, parser is null and this throws. The catch
            	// below then skips the timing and slow-request logs for the request.
            	String cabinetName = parser.getValueOf("CabinetName", "", true);
            	long thresholdTime = ServerProperty.getReference().getThresholdTime();
               
            	 // The 'T' record holds the start and end times of the whole request, then of the
            	 // transaction, plus the final status.
            	 DatabaseTransactionServer.writeLog('T', strRequestedBy, Option, ""+requestStartTime, ""+requestEndTime, ""+jtsStatus, cabinetName,""+jtsStartTime, ""+jtsEndTime);
            	 // A request at or over the configured threshold is logged in full: its duration,
            	 // then the input and output with four password-tag variants removed.
            	 if (requestEndTime - requestStartTime >= thresholdTime) {
                    DatabaseTransactionServer.errorlog.debug("Total Time taken : "+(requestEndTime - requestStartTime)+"ms");
                    DatabaseTransactionServer.errorlog.debug( DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(input,"Password"),"OldPassword"),"UserPassword"),"NewPassword") );
                    DatabaseTransactionServer.errorlog.debug( DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(DatabaseTransactionServer.removePasswordTag(outstring,"Password"),"OldPassword"),"UserPassword"),"NewPassword") );
                 }
            } catch ( JTSException je ) {
                DatabaseTransactionServer.errorlog.debug("",je);
            } catch ( Exception je ) {
                DatabaseTransactionServer.errorlog.debug("",je);
            }
            // The closing 'X' record pairs with the opening one at the start of execute and
            // carries the reply.
            DatabaseTransactionServer.writeLog('X', strRequestedBy , Option, "", outstring, null, null, null, null);
            parser = null;
            transaction = null;
            xmlGen = null;
            // Returning from finally makes this the result of every path. It also discards any
            // throwable raised inside the catch blocks above.
            return outstring;
        }
    }
    
	/**
	 * Always returns an empty string, whatever is passed in.
	 */
	private String execute(int opCode, String outstring2) {
		outstring2="";
		return outstring2;
		
	}
    /**
     * Matches option names ignoring case and records the method code: close connection -1, list
     * cabinets 1, server date-time 2, binary data from file 3, delete file 4. For any other name
     * it returns false and leaves methodId as it was.
     */
    private boolean isTransactionFreeCall(String option)
    {
            if (option.equalsIgnoreCase("NGOCloseConnection"))
            {
                    methodId=-1;
                    return true;
            }
            else if (option.equalsIgnoreCase("NGOGetListOfCabinets"))
            {
                    methodId=1;
                    return true;
            }
            else if (option.equalsIgnoreCase("NGOGetServerDateTime"))
            {
                    methodId=2;
                    return true;
            } 
            else if(option.equalsIgnoreCase("NGOGetBinaryDataFromFile"))
            {
                    methodId=3;
                    return true;
            }    
            else if(option.equalsIgnoreCase("NGODeleteFile"))
            {
                    methodId=4;
                    return true;
            }
            return false;
                    
    }

    /**
     * Builds open element, Status, Error and close element through the generator. If one of these
     * steps throws, the failure is printed to standard output and the text appended so far is
     * returned, which may be partial or empty.
     */
    String generalError(String aOption, String aCabinetName, XMLGenerator generator, int aStatusCode, String aMessage) {
        StringBuffer output = new StringBuffer();
        try {
            output.append( generator.createOutputFile(aOption) );
            output.append( generator.writeValueOf("Status", String.valueOf(aStatusCode)) );
            output.append( generator.writeValueOf("Error", aMessage) );
            output.append( generator.closeOutputFile(aOption) );
        } catch (Exception eException)
        {
            System.out.println("General Exception Occured(In Function generalError(JTS)) at time "+new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())+" with message "+(eException.getMessage()));
        }
        return output.toString();
    }
    /**
     * Strips the four password tags in turn before logging the request. A failure here is logged
     * and not rethrown, so the error path that called it carries on.
     */
    private void writeErrorXMLLog(String xmlData) {
        try {
           	xmlData = DatabaseTransactionServer.removePasswordTag(xmlData,"Password");
        	xmlData = DatabaseTransactionServer.removePasswordTag(xmlData,"OldPassword");
        	xmlData = DatabaseTransactionServer.removePasswordTag(xmlData,"UserPassword");
        	xmlData = DatabaseTransactionServer.removePasswordTag(xmlData,"NewPassword");
        	DatabaseTransactionServer.errorlog.debug(xmlData);
        } catch ( Exception e ) {
            DatabaseTransactionServer.errorlog.debug("",e);
        }
    }
}
