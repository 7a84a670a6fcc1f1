/*
 * Routes an XML request to a prebuilt handler chosen by the text of its Option element. A static
 * initializer loads the call-redirection settings, then creates one handler per distinct
 * transaction class name. jumpToFunction maps the option to a class name, fetches that handler and
 * returns what its ngoExecuteCall gives back.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.Enumeration;
import java.util.Hashtable;

public class NGOXMLCallBroker {
	private static CallRedirectionProperty callProp ;

	private String txnClassName ;

	public static NGOEjbInterface ejbInterface ;
    public static Hashtable createInterfacetable ;

	/**
	 * Runs once when the class loads. createInterface reads callProp, so the load must come first,
	 * and any failure here is only logged.
	 */
	static
	{
		try
		{
			loadCallRedirectionProperty();
			createInterface();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		}
	}

	private static void loadCallRedirectionProperty() throws Exception
    {
        callProp = CallRedirectionProperty.getReference();
		callProp.setReference();
	}

	private static void createInterface() throws Exception
    {
		createInterfacetable = new Hashtable() ;
		String transactionClassName ;

	    Enumeration e= callProp.getTransactionList().elements();
		while (e.hasMoreElements() ) {
            transactionClassName = (String)e.nextElement();
            ejbInterface = (NGOEjbInterface)createInterfacetable.get(transactionClassName);
			// Names repeated in the transaction list reuse the first instance. The static
			// ejbInterface is left holding the last lookup.
			if ( ejbInterface == null)
			{
				// Instantiate each transaction class once, keyed by its class name
				createInterfacetable.put(transactionClassName,(NGOEjbInterface)Class.forName(transactionClassName).newInstance());
            }
		}
	}

	public String jumpToFunction(String strInputXML)
	{
		NGOEjbInterface ngoInterface = null;
		try
		{
			ngoInterface = loadObject(strInputXML);
		}
		catch(JTSException ex)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", ex);
			return ex.getMessage();
		}
		return routeCall(strInputXML, ngoInterface);
	}

	private NGOEjbInterface loadObject(String strInputXML)
		throws JTSException
	{
		String strOption = new String();
		NGOEjbInterface ejbInter = null ;
		// Adding 8 skips the eight characters of the "<Option>" tag itself. A missing tag makes
		// substring throw, and the catch turns that into -1010.
		try
		{
			// Text between <Option> and </Option>
			strOption = strInputXML.substring((strInputXML.indexOf("<Option>")+8),strInputXML.indexOf("</Option>"));
			txnClassName = callProp.getTransactionClass(strOption.trim());

			ejbInter =  (NGOEjbInterface)NGOXMLCallBroker.createInterfacetable.get(txnClassName);
			return ejbInter;
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.clientExceptionLog.debug("", ex);
			// For option NGOAddFolder the second argument is
			// <NGOAddFolder_Output><Option>NGOAddFolder</Option><Status>-1010</Status></NGOAddFolder_Output>.
			throw new JTSException( -1010,"<"+strOption +"_Output><Option>"+strOption+"</Option><Status>-1010</Status></"+strOption +"_Output>");
		}
	}

	private String routeCall(String strInputXML, NGOEjbInterface ngoEjbInterface)
	{
		String strReturn = new String();
		strReturn = ngoEjbInterface.ngoExecuteCall(strInputXML);
		return strReturn;
	}
}
