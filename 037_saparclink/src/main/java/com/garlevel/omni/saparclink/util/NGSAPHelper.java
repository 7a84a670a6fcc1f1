package com.garlevel.omni.saparclink.util;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.saparclink.data.NGArcLinkMapping;
import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.saparclink.data.NGSAPInfo;
import com.garlevel.omni.saparclink.data.NGSAPResponse;
import com.garlevel.omni.util.sapconnector.WFSAPConnectData;
import com.garlevel.omni.util.sapconnector.CyteRia;
import com.garlevel.omni.util.sapconnector.CyteRiaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stateless helper that builds the XML for SAP function calls, sends it through CyteRia and
 * turns the replies into NGSAPResponse objects.
 */
public class NGSAPHelper
{
	private static String escapeXml( Object value )
	{
		String text = String.valueOf( value );
		StringBuffer escaped = new StringBuffer( text.length() );
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt( i );
			switch ( c ) {
				case '&': escaped.append( "&amp;" ); break;
				case '<': escaped.append( "&lt;" ); break;
				case '>': escaped.append( "&gt;" ); break;
				default: escaped.append( c );
			}
		}
		return escaped.toString();
	}
	/**
	 *  this methid is used for calling the SAP functions
	 *
	 * @param ngSAPInfo object having SAP connectivity details
	 * @param functionName the function name
	 * @param inputXML The in put xml string to SAP
	 *
	 * @return output xml string from SAP
	 */
	public String callSAPFunctionModle(  NGSAPInfo ngSAPInfo,String functionName, String inputXML )
	{

		String sapClient = ngSAPInfo.getSapClient();
		String userName = ngSAPInfo.getUserName();
		String passWord = ngSAPInfo.getPassword();
		String language = ngSAPInfo.getLanguage();
		String hostName = ngSAPInfo.getSapHostName();
		String systemNo = ngSAPInfo.getSapSysNo();
		String jCoVersion = ngSAPInfo.getJcoVersion();
		int sapGUIFlag = 0;

		String outputXML = null;
		// The full request XML is logged before the call and the full reply after it, so each SAP
		// call leaves a matched pair in the log.
		NGArcLinkSingleton.getSharedInstance().writeOut( inputXML );
		
		outputXML = CyteRia.invokeSAPFunction(sapClient,
				userName,
				passWord,
				language,
				hostName,
				systemNo,
				jCoVersion,
				functionName, inputXML.toString(), sapGUIFlag);

		NGArcLinkSingleton.getSharedInstance().writeOut( outputXML );
		return outputXML;
	}
	
	
	/**
	 * this method tests the connection to SAP
	 *  
	 * @param ngSAPInfo object having SAP connectivity details
	 * @return boolean depending upon the connection can be established(true) and failure(false)
	 */
	public boolean testConnectionToSAPServer( NGSAPInfo ngSAPInfo )
	{
		boolean isConnected = false;
		
		String sapClient = ngSAPInfo.getSapClient();
		String userName = ngSAPInfo.getUserName();
		String passWord = ngSAPInfo.getPassword();
		String language = ngSAPInfo.getLanguage();
		String hostName = ngSAPInfo.getSapHostName();
		String systemNo = ngSAPInfo.getSapSysNo();
		String jCoVersion = ngSAPInfo.getJcoVersion();
		int sapGUIFlag = 0;

		WFSAPConnectData connectData = new WFSAPConnectData( sapClient, userName, passWord, language, hostName, systemNo );
		
		try {
			// The flag is set before the ping, so true only survives when pingSAPServer returns
			// without throwing; any exception turns it back to false.
			isConnected = true;
			CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).pingSAPServer(connectData);
		} catch (Exception ex) {
			isConnected = false;
			NGArcLinkSingleton.getSharedInstance().writeErr(ex);
		}
		return isConnected;
	} 	
		
	/**
	 * 	this methid is used for configures SAP Archive link
	 *  
	 * @param ngDMSInfo object having DMS server details
	 * @param ngSAPInfo object having SAP connectivity details
	 * @param contentRepositoryName the content repository name
	 * @param mappings list of archive link mappings
	 * @return object containg connection success or failed along with details of operation.
	 */
	public NGSAPResponse configureSAPArchiveLink( NGDMSInfo ngDMSInfo,
								  				  NGSAPInfo ngSAPInfo,
								  				  String contentRepositoryName,
								  				  ArrayList mappings )
	{
		NGSAPResponse sapResponse = new NGSAPResponse();
		
		String functionName = "ZNG_CONFIG_ARCHLINK";
		
		StringBuffer inputXML = new StringBuffer( 100 );
		
		inputXML.append("<Parameters>"); 

		//import Parameter
		inputXML.append("<ImportParameters>");
		inputXML.append("<ZHTTP_SERV>");
		inputXML.append(escapeXml(ngDMSInfo.getAppServerIP()));//ngappserver's ip 
		inputXML.append("</ZHTTP_SERV>");
		inputXML.append("<ZHTTP_PORT>");
		inputXML.append(ngDMSInfo.getHttpPort());//http port
		inputXML.append("</ZHTTP_PORT>");	
		
		inputXML.append("<CREP_ID>");
		inputXML.append(escapeXml(contentRepositoryName));//crep name
		inputXML.append("</CREP_ID>");
		
		inputXML.append("<FE_PROT>");
		inputXML.append(NGArcLinkSingleton.getSharedInstance().getDefaultSAPProtocol());
		inputXML.append("</FE_PROT>");

		// This element is always sent, and always empty.
		inputXML.append("<ENFORCE_VALIDATION_FLAG>");
		inputXML.append("</ENFORCE_VALIDATION_FLAG>");
		
		inputXML.append("</ImportParameters>");
		
		//table Parameter
		inputXML.append("<TableParameters>");
	    NGArcLinkMapping mapping = null;
	    // Every element must be an NGArcLinkMapping or the cast throws; an empty list still sends
	    // an empty TableParameters element.
	    Iterator itr = mappings.iterator();
	    while(itr.hasNext())
	    {
	    	mapping = (NGArcLinkMapping)itr.next();
			inputXML.append("<ZLINK_TAB>"); //one row per mapping
				inputXML.append("<ZSAP_OBJECT>");
				inputXML.append(escapeXml(mapping.getZSAP_OBJECT()));
				inputXML.append("</ZSAP_OBJECT>");
				
				inputXML.append("<ZAR_OBJECT>");
				inputXML.append(escapeXml(mapping.getZAR_OBJECT()));
				inputXML.append("</ZAR_OBJECT>");
				
				inputXML.append("<OBJECTTEXT>");
				inputXML.append(escapeXml(mapping.getOBJECTTEXT()));
				inputXML.append("</OBJECTTEXT>");
				
				inputXML.append("<ZDOC_TYPE>");
				inputXML.append(escapeXml(mapping.getZDOC_TYPE()));
				inputXML.append("</ZDOC_TYPE>");
			inputXML.append("</ZLINK_TAB>");
		
	    }
		inputXML.append("</TableParameters>");	

		inputXML.append("</Parameters>"); 
		
		
		String outputXML = callSAPFunctionModle( ngSAPInfo, functionName, inputXML.toString());
		
		XMLParser parser = new XMLParser( outputXML );
		String mainCode = parser.getValueOf("MainCode");
		
		String [] transportRequests  = new String[ 2 ];
		ArrayList messagesList = new ArrayList();
		
		// Only a MainCode of "0" counts as success; a missing or any other code is treated as
		// failure.
		if (mainCode != null && mainCode.equalsIgnoreCase("0")) 
		{
			transportRequests[ 0 ] = parser.getValueOf("WORKBENCHREQUEST");
			transportRequests[ 1 ] = parser.getValueOf("CUSTOMIZEDREQUEST");
			
			sapResponse.setSuccessFlag( true );
		} else {
			// On failure both transport request slots hold the literal text "NULL", so callers
			// always get a two-element array.
			transportRequests[ 0 ] = "NULL";
			transportRequests[ 1 ] = "NULL";
			
			sapResponse.setSuccessFlag( false );

			//error message
			messagesList.add( parser.getValueOf("Subject") );
			sapResponse.setErrorString( parser.getValueOf("Subject") );
		}  
		
		sapResponse.setTransportRequest( transportRequests );
		
		// Each block is searched for from the end of the previous one, so the rows are read in
		// document order.
		int noOfMessages = parser.getNoOfFields("ZSTATUS_TAB");
		int endIndex = 0;
		int startIndex = 0;
		StringBuffer strMessage = null;
		
		for (int i=0; i<noOfMessages; i++) 
		{
			startIndex = parser.getStartIndex("ZSTATUS_TAB", endIndex, Integer.MAX_VALUE);
			endIndex = parser.getEndIndex("ZSTATUS_TAB", startIndex, Integer.MAX_VALUE);
			// A row that fails to parse is logged and dropped; the loop goes on with the next row.
			try{
				strMessage = new StringBuffer( 50 );
				strMessage.append( parser.getValueOf("ZNAME",startIndex,endIndex) ); 
				strMessage.append( "\t" );
				strMessage.append( parser.getValueOf("ZTYPE",startIndex,endIndex) ); 
				strMessage.append( "\t" );
	            
				String statusStr = parser.getValueOf("ZSTATUS",startIndex,endIndex);
				strMessage.append( statusStr ); 
				strMessage.append( "\t" );
	            
				// For example, ZNAME "X", ZTYPE "Y" and ZSTATUS "C" give "X\tY\tC\tCreated". A
				// letter outside P, F, E, C and S gets no text, and the line ends with the tab.
				if( statusStr.equalsIgnoreCase("P") ){
					strMessage.append( "Already present" );
				} else if ( statusStr.equalsIgnoreCase("F") ){
					strMessage.append( "Failed" );
				} else if ( statusStr.equalsIgnoreCase("E") ){
					strMessage.append( "Error" );
				} else if ( statusStr.equalsIgnoreCase("C") ){
					strMessage.append( "Created" );
				} else if ( statusStr.equalsIgnoreCase("S") ){
					strMessage.append( "Success" );
				} 
				messagesList.add( strMessage.toString() );
				
			} catch ( Exception ex){
				NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] configureSAPArchiveLink", ex );
			}
			startIndex = endIndex;
		}

		
		noOfMessages = parser.getNoOfFields("RETURN_TAB");
		// The indexes are reset so RETURN_TAB is searched from the start of the reply and not from
		// the last ZSTATUS_TAB position.
		endIndex = 0;
		startIndex = 0;
		
		for (int i=0; i<noOfMessages; i++) 
		{
			startIndex = parser.getStartIndex("RETURN_TAB", endIndex, Integer.MAX_VALUE);
			endIndex = parser.getEndIndex("RETURN_TAB", startIndex, Integer.MAX_VALUE);
			try{
				messagesList.add( parser.getValueOf("MESSAGE",startIndex,endIndex ) );
			} catch ( Exception ex){
				NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] configureSAPArchiveLink", ex );
			}
			startIndex = endIndex;
		}
		
		// Message order is the Subject (failure only), then ZSTATUS_TAB rows, then RETURN_TAB
		// messages.
		sapResponse.setMessages( messagesList );

		return sapResponse;
		
	}
	
	
	/**
	 *  this method is used for cheking the funtion existance in SAP side.
	 *  i.e whether is available in SAP side or not
	 * @param ngSAPInfo object having SAP connectivity details
	 * @param functionName the function name
	 *
	 * @return true if Function is available in SAP serrver side
	 * 			false if Function is not available in SAP serrver side
	 */
	public boolean isFunctionExists( NGSAPInfo ngSAPInfo, String functionName )
	{

		String sapClient = ngSAPInfo.getSapClient();
		String userName = ngSAPInfo.getUserName();
		String passWord = ngSAPInfo.getPassword();
		String language = ngSAPInfo.getLanguage();
		String hostName = ngSAPInfo.getSapHostName();
		String systemNo = ngSAPInfo.getSapSysNo();
		String jCoVersion = ngSAPInfo.getJcoVersion();
		int sapGUIFlag = 0;
		boolean isFunctionExists = false;
		
		WFSAPConnectData connectData = new WFSAPConnectData( sapClient, userName, passWord, language, hostName, systemNo );
        HashMap[] maps = null;
		try {
			
			NGArcLinkSingleton.getSharedInstance().writeOut("[NGSAPHelper] isFunctionExists() functionName >> "+functionName);
			
			maps = CyteRiaUtil.getSharedInstance().getSAPCallBroker(jCoVersion).WFSAPGetFunParamDetail( connectData, functionName );

			// A null or empty parameter array counts as "function not found", the same as an
			// exception.
			if( maps != null && maps.length !=0 ) {
				isFunctionExists = true;
			} else {
				isFunctionExists = false;
			}

		} catch (Exception ex) {
			isFunctionExists = false;
			// The logged connection details leave out the password.
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() Exception In checking the existance of >> ");
			NGArcLinkSingleton.getSharedInstance().writeErr(functionName);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() sapClient >> "+sapClient);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() userName >> "+userName);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() language >> "+language);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() hostName >> "+hostName);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists() systemNo >> "+systemNo);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGSAPHelper] isFunctionExists()", ex );
		}

		return isFunctionExists;
	} 	
}
