/*
 * Runs admin services named inside an XML request by reflection. A static block creates and
 * initializes a DatabaseTransactionServer once, when the class is loaded. execute parses the
 * request, finds the service name, and calls the method of that name on a fixed admin class,
 * passing the raw request. Each exception or Error caught in execute is logged and turned into an
 * XML error reply by generalError, so callers get a String back instead of the failure.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.NamingException;

public class NGOAdminServiceHandlerBean extends NGOServerInterface{
    	static{
		 // Runs once per class load; a failed init is only logged at debug level, so the class
		 // still loads and later calls run without a started server.
		 try
		 {
		   DatabaseTransactionServer server = new DatabaseTransactionServer();
		   server.init();
		 }
		 catch(NamingException ne)
		 {
		  DatabaseTransactionServer.errorlog.debug("", ne);
		 }
		 catch(Exception ex)
		 {
		   DatabaseTransactionServer.errorlog.debug("", ex);
		 }
	}

         /**
          * Returns whatever String the service method returns, or an error reply built by
          * generalError. txnServiceName stays null in the error reply if the failure happens
          * before the name is parsed.
          */
         public String execute(String txnInput){
		String outputXml = null;
		String txnServiceName = null;
		Class activeClass = null;
		Object activeObj = null;
		Class paramTypes[] = new Class[1];
		Method serverMethod = null;
		Object args[] = new Object[1];

		try{
			// CREATE ACTIVE CLASS
			activeClass = Class.forName("com.garlevel.omni.jts.admin.AdminService");
			activeObj = activeClass.newInstance();
			XMLParser xmlParserData = new XMLParser(txnInput);
			// The 'A' selector is also passed to XMLGenerator.createOutputFile in generalError; a
			// null name here throws NullPointerException and gives code -1001.
			txnServiceName = xmlParserData.getServiceName('A');
			// This JTSException is not wrapped by reflection, so it lands in the generic Exception
			// handler, and the reply carries -1000 with its message, not -1028.
			if (txnServiceName.equals(""))
				throw new JTSException(-1028,"This service is not Supported.");
	
			paramTypes[0] = Class.forName("java.lang.String");
						
			// getDeclaredMethod only sees methods declared on the admin class itself that take
			// exactly one String, so an inherited method or another signature gives
			// NoSuchMethodException and code -1028.
			serverMethod = activeClass.getDeclaredMethod(txnServiceName.trim(), paramTypes);
			args[0] = txnInput;
			// The raw request XML is the only argument, so each service method parses the input
			// again. A non-String return fails the cast below with ClassCastException, and an
			// access failure raises IllegalAccessException; both reach the generic handler with
			// -1000.
			Object result = serverMethod.invoke(activeObj,args);
			outputXml=(String)result;
			
			activeObj = null;
			result = null;
		}
		catch(ClassNotFoundException cnfe)
		{	
			DatabaseTransactionServer.errorlog.debug("", cnfe);
			outputXml = generalError(txnServiceName, -1001, "Class is Not Found.");
		}
		catch(InstantiationException cnfe)
		{	
			DatabaseTransactionServer.errorlog.debug("", cnfe);
			outputXml = generalError(txnServiceName, -1001, "Object Creation Failed.");
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			outputXml = generalError(txnServiceName, -1001, "Null Pointer Assignment.");
		}
		catch(NoSuchMethodException nsme)	
		{
		 	DatabaseTransactionServer.errorlog.debug("", nsme);
			outputXml = generalError(txnServiceName, -1028, "Service is not supported.");		
		}
		catch(InvocationTargetException ite){
			DatabaseTransactionServer.errorlog.debug("", ite);
			try
			{
			  // A JTSException thrown by the service passes its own error code and message into
			  // the reply; any other cause fails this cast and falls to -1000 with the wrapper's
			  // text.
			  JTSException jtsExp = (JTSException)ite.getTargetException();
			  outputXml = generalError(txnServiceName, jtsExp.getErrorCode(), jtsExp.getMessage());
			}
			catch(ClassCastException jtsExp)
			{
                outputXml = generalError(txnServiceName, -1000, ""+ite);
			}
		}
		catch(Exception ex){
			DatabaseTransactionServer.errorlog.debug("", ex);
			outputXml = generalError(txnServiceName, -1000, ex.getMessage());
		}
		catch(Error err){
			DatabaseTransactionServer.errorlog.debug("", err);
			outputXml = generalError(txnServiceName, -1001, err.getMessage());
		}
		finally{
			//SERVER BEAN RESOURCE CLEAN-UP
			activeClass = null;
			activeObj = null;
			paramTypes = null;
			serverMethod = null;
			args = null;
		}
		return outputXml;
	}
      
      /**
       * Builds the error reply as an opening from createOutputFile, a Status element holding the
       * code, an Error element holding the text, and the closing element. Any exception while
       * building is swallowed, so the returned string may be partial or empty.
       */
      private String generalError(String serviceName, int errorCode, String errorDescription){
		java.lang.StringBuffer operationString = new java.lang.StringBuffer();
		XMLGenerator xmlGenGeneralError = new XMLGenerator();
		try{
			operationString.append(xmlGenGeneralError.createOutputFile(serviceName,'A'));
			operationString.append(xmlGenGeneralError.writeValueOf("Status", String.valueOf(errorCode)));
			operationString.append(xmlGenGeneralError.writeValueOf("Error", errorDescription));
			operationString.append(xmlGenGeneralError.closeOutputFile(serviceName));
		}
		catch(Exception ex){}
		finally{
			xmlGenGeneralError = null;
		}
		return operationString.toString();
	}
}
