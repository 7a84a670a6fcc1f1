/*
 * Calls SAP function modules through a JCo client pool: it links archived documents to SAP
 * objects, looks existing links up, and sends barcode lists. The six connection fields start empty
 * and are filled by setNGOConnectSAP. They feed the pool only when the pool does not exist yet.
 * Each public call borrows a client from the pool named Pool, builds the function from repository
 * metadata, sets its parameters, executes it and returns the client. Failures are logged and
 * turned into false or null results instead of being thrown.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.sapconnector.config.NGSAPInfo;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class NGOConnectSAP {
	/**
	 * Empty strings, not null, so getSAPConnection can call equals on every field before any
	 * details are set.
	 */
	private String SAPHost = "";

	private String strSysNo = "";

	private String SAPClient = "";

	private String SAPUser = "";

	private String SAPPassword = "";

	private String SAPLanguage = "";
	/**
	 * Both connectToSAP variants use this one pool name, so whichever runs first fixes the
	 * credentials for the whole JVM.
	 */
	static final String POOL_NAME = "Pool";
	Properties objProps = null;

	public String getSAPClient() {
		return SAPClient;
	}

	public void setSAPClient(String SAPClient) {
		this.SAPClient = SAPClient;
	}

	public String getSAPHost() {
		return SAPHost;
	}

	public void setSAPHost(String SAPHost) {
		this.SAPHost = SAPHost;
	}

	public String getSAPLanguage() {
		return SAPLanguage;
	}

	public void setSAPLanguage(String SAPLanguage) {
		this.SAPLanguage = SAPLanguage;
	}

	public String getSAPPassword() {
		return SAPPassword;
	}

	public void setSAPPassword(String SAPPassword) {
		this.SAPPassword = SAPPassword;
	}

	public String getSAPUser() {
		return SAPUser;
	}

	public void setSAPUser(String SAPUser) {
		this.SAPUser = SAPUser;
	}

	public String getStrSysNo() {
		return strSysNo;
	}

	public void setStrSysNo(String strSysNo) {
		this.strSysNo = strSysNo;
	}

	public void setNGOConnectSAP(String strHost, String strSystemNo,
			String strClient, String strUser, String strPassword,
			String strLanguage) 
	
	{		
		SAPHost = strHost;
		strSysNo = strSystemNo;
		SAPClient = strClient;
		SAPUser = strUser;
		SAPPassword = strPassword;
		SAPLanguage = strLanguage;
	}
   
	//True when any SAP connection detail has been set
	public synchronized boolean getSAPConnection()
	{
		boolean connectFlag=false;
		
		// Example: with only SAPHost set to a value, the first test fails and the result is true;
		// the result is false only when all six fields are empty.
		if((SAPClient.equals("")) && (SAPHost.equals("")) && (SAPLanguage.equals("")) && (SAPPassword.equals("")) && (SAPUser.equals("")) && (strSysNo.equals("")))
			connectFlag=false;
		else
			connectFlag=true;
		
		NGAbstractAgent.getLogger().info("[NGOConnectSAP] getSAPConnection-->" + connectFlag);
		return connectFlag;
	}
	
	public boolean createArchiveLinkExec(String strParamArchivId,
			String strParamArcDocId, String strParamArDate,
			String strParamArObject, String strParamDelDate,
			String strParamObjectId, String strParamSAPObject,
			String strDocType, int fieldLength) {
		boolean success = false;
		JCO.Client client = null;
		try {

			NGAbstractAgent.getLogger().debug("Function name: ARCHIV_CONNECTION_INSERT ");
			// Built from the current fields on each call, but these values only reach SAP when the
			// pool does not exist yet.
			WFSAPConnectData connectData = new WFSAPConnectData(SAPClient, SAPUser,
					SAPPassword, SAPLanguage, SAPHost, strSysNo);
			NGAbstractAgent.getLogger().debug(
					connectData.getHostName() + connectData.getLanguage()
							+ connectData.getSapClient()
							+ connectData.getSystemNo()
							+ connectData.getUserName());

			client = connectToSAP(connectData);

			JCO.Function function = null;
			
			function = getFunction(client, "ARCHIV_CONNECTION_INSERT");

			function.getImportParameterList().setValue(strParamObjectId,
					"OBJECT_ID");
			function.getImportParameterList().setValue(strDocType, "DOC_TYPE"); 
			function.getImportParameterList().setValue(strParamSAPObject,
					"SAP_OBJECT");
			// MANDANT comes from the connector's own client field, not from an argument.
			function.getImportParameterList().setValue(SAPClient, "MANDANT");
			function.getImportParameterList().setValue(strParamArcDocId,
					"ARC_DOC_ID");
			function.getImportParameterList().setValue(strParamArchivId,
					"ARCHIV_ID");
			function.getImportParameterList().setValue(strParamArObject,
					"AR_OBJECT");
			
			NGAbstractAgent.getLogger().debug(function.toString());
			client.execute(function);
			// Reached only when execute returns without throwing. The client is released both on
			// this path and in the catch.
			success = true;

			disconnectFromSAP(client);
			
		} catch (Exception ex) {
			NGAbstractAgent.getLogger().error(ex);
			displayInfoMsg("Exception in createArchiveLinkExec() "
					+ ex.getMessage());
			// disconnectFromSAP accepts a null client, so this also covers a failure before or
			// during connecting.
			disconnectFromSAP(client);
			return false;
		}

		NGAbstractAgent.getLogger().info("Function executed");

		return success;

	}
	
	
	/**
	 * Sends one table row per map entry, with the key as document id and the value as barcode, all
	 * in a single execute. If this call has to create the pool, it uses the sapInfo credentials.
	 */
	public boolean createBarCodeArchiveLinkExec(NGSAPInfo sapInfo, 
											String sapContentRepository, HashMap barCodeMap, String strDocType)
	{
		JCO.Client client = null;
		try 
		{
			NGAbstractAgent.getLogger().debug("Function name: BAPI_BARCODE_SENDLIST ");
			client = connectToSAP(sapInfo);
			JCO.Function function = getFunction(client, "BAPI_BARCODE_SENDLIST");
			
			JCO.Table table_req = null;
			String barCode = null;
			String sapDocId = null;
			
			for(Iterator itr = barCodeMap.entrySet().iterator(); itr.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)itr.next();
				sapDocId = (String) entry.getKey();
				barCode = (String)  entry.getValue();
				
				NGAbstractAgent.getLogger().debug("sapDocId >> " + sapDocId);
				NGAbstractAgent.getLogger().debug("barCode >> " + barCode);
				
				table_req = function.getTableParameterList().getTable ("BARCODETABLE");
				// appendRows(1) adds one row and makes it current, so the setValue calls below
				// fill that row. For example, a map of three entries gives three rows; an empty
				// map still executes with an empty table.
				table_req.appendRows(1);
					
				table_req.setValue(barCode,"BARCODE");
				table_req.setValue(sapContentRepository,"CONTREP");
				table_req.setValue(sapDocId,"DOCID");
				// Each row gets the time of its loop pass, not a date from the caller.
				table_req.setValue(new Date(System.currentTimeMillis()),"ARDATE");
				table_req.setValue(strDocType,"DOCTYPE");
					
			}
			
			client.execute(function);
			
			disconnectFromSAP(client);
		}
		catch(Exception ex)
		{
			NGAbstractAgent.getLogger().error(ex);
			displayInfoMsg("Exception in createBarCodeArchiveLinkExec() " + ex.getMessage());
			disconnectFromSAP(client);
			return false;
		}
		
		NGAbstractAgent.getLogger().info("BAPI_BARCODE_SENDLIST executed");
		return true;
	}
	
	//to get the sap object id corresponding to the particular sapdocid and content repository
	
	public ArrayList createArchiveLinkUpdate(String strParamArchivId,String strParamArcDocId) {
		ArrayList<String> arrayList = new ArrayList<String>();
		JCO.Client client = null;
		try {
			JCO.Function function = null;
			
			NGAbstractAgent.getLogger().debug("\n\nFunction name: ARCHIV_ARCHIVCONNECTIONS_FIND ");
			WFSAPConnectData connectData = new WFSAPConnectData(SAPClient,SAPUser,
					SAPPassword, SAPLanguage, SAPHost, strSysNo);
					
			client = connectToSAP(connectData);

			function = getFunction(client, "ARCHIV_ARCHIVCONNECTIONS_FIND");

			function.getImportParameterList().setValue(strParamArcDocId,"ARC_DOC_ID");
			function.getImportParameterList().setValue(strParamArchivId,"ARCHIV_ID");
			
			client.execute(function);
			
			JCO.Table table = function.getTableParameterList().getTable("CONNECTIONS");
			int noRows = table.getNumRows();
			// Null, not an empty list, means no link, so callers must check for null.
			if (noRows == 0) {				
				displayInfoMsg("\n\nDocument with SapDocId" + strParamArcDocId
						+ "may be present in some other content"
						+ " repository, no such entry in repository"
						+ strParamArchivId + ", the table has no Rows");
				disconnectFromSAP(client);
				return null; 
			}

			if (noRows != 0) {
				arrayList.add(0,table.getString("SAP_OBJECT"));
				arrayList.add(1,table.getString("OBJECT_ID"));
				arrayList.add(2,table.getString("AR_OBJECT"));
			}	
			disconnectFromSAP(client);
		}catch (Exception ex) {
			NGAbstractAgent.getLogger().error(ex);
			displayInfoMsg("\n\nException in createArchiveLinkUpdate() " + ex.getMessage());
			disconnectFromSAP(client);
			return null;
		}

		NGAbstractAgent.getLogger().info("\n\nFunction executed");
		return arrayList;
	}

	public void displayDebugMsg(String strParamMsg) {
		NGAbstractAgent.getLogger().debug(strParamMsg);
	}

	public static void displayInfoMsg(String strParamMsg) {
		NGAbstractAgent.getLogger().info(strParamMsg);
	}

	//Connect with SAP
	private JCO.Client connectToSAP(WFSAPConnectData connectData) {
		JCO.Client sapConnection = null;
		JCO.Pool connectionPool = JCO.getClientPoolManager().getPool(POOL_NAME);
		
		if (connectionPool == null) {
			JCO.addClientPool(POOL_NAME, 5, 
			connectData.getSapClient(),
			connectData.getUserName(), 
			connectData.getPassWord(),
			connectData.getLanguage(),
			connectData.getHostName(),
			connectData.getSystemNo());
		}

		try {
			sapConnection = JCO.getClient(POOL_NAME);
		} catch (Exception ex) {
			displayInfoMsg("Exception in connectToSAP() " + ex.getMessage());
			NGAbstractAgent.getLogger().error(ex);
		} catch (Throwable e) {
		}
		return sapConnection;
	}

	//Connect with SAP pool using the configured SAP info
	private static JCO.Client connectToSAP(NGSAPInfo sapInfo) 
	{
		JCO.Client sapConnection = null;
		JCO.Pool connectionPool = JCO.getClientPoolManager().getPool(POOL_NAME);
		
		if (connectionPool == null) {
			NGAbstractAgent.getLogger().debug("sapInfo.getSapClient() >> " + sapInfo.getSapClient());
			NGAbstractAgent.getLogger().debug("sapInfo.getUserName() >> " + sapInfo.getUserName());
			NGAbstractAgent.getLogger().debug("sapInfo.getLanguage() >> " + sapInfo.getLanguage());
			NGAbstractAgent.getLogger().debug("sapInfo.getPassword() >> ******");
			NGAbstractAgent.getLogger().debug("sapInfo.getSapHostName() >> " + sapInfo.getSapHostName());
			NGAbstractAgent.getLogger().debug("sapInfo.getSapSysNo() >> " + sapInfo.getSapSysNo());
			JCO.addClientPool(POOL_NAME, 
								5, 
								sapInfo.getSapClient(),
								sapInfo.getUserName(), 
								sapInfo.getPassword(),
								sapInfo.getLanguage(),
								sapInfo.getSapHostName(),
								sapInfo.getSapSysNo());
		}

		try {
			sapConnection = JCO.getClient(POOL_NAME);
		} catch (Exception ex) {
			displayInfoMsg("Exception in connectToSAP() " + ex.getMessage());
			NGAbstractAgent.getLogger().error(ex);
		} catch (Throwable e) {
		}
		return sapConnection;
	}
	
	
	private static void disconnectFromSAP(JCO.Client sapConnection) {
		if (sapConnection != null)
			JCO.releaseClient(sapConnection);
	}

	private static JCO.Function getFunction(JCO.Client sapConnection,
			String functionName) {
		JCO.Function function = null;
		JCO.Repository sapRepository = null;
		IFunctionTemplate fTemplate = null;

		// A new repository is built on each call, so function metadata is fetched through the
		// given connection every time. If the template lookup fails, fTemplate stays null and the
		// next line throws into the caller's handler.
		sapRepository = new JCO.Repository("OmniFlow", sapConnection);
		try {
			fTemplate = sapRepository.getFunctionTemplate(functionName);
		} catch (Exception ex) {
			displayInfoMsg("Exception in getFunction() " + ex.getMessage());
			NGAbstractAgent.getLogger().error(ex);
		}
		function = fTemplate.getFunction();
		return function;
	}

	/**
	 * Holds one set of credentials for connectToSAP. As a non-static inner class, it can only be
	 * created through an NGOConnectSAP instance.
	 */
	public class WFSAPConnectData {
		private String sapClient = null;

		private String userName = null;

		private String passWord = null;

		private String language = null;

		private String hostName = null;

		private String systemNo = null;

		public WFSAPConnectData(String sapClient, String userName,
				String passWord, String language, String hostName, String systemNo) {
			this.sapClient = sapClient;
			this.userName = userName;
			this.passWord = passWord;
			this.language = language;
			this.hostName = hostName;
			this.systemNo = systemNo;
		}

		public String getSapClient() {
			return sapClient;
		}

		public void setSapClient(String sapClient) {
			this.sapClient = sapClient;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPassWord() {
			return passWord;
		}

		public void setPassWord(String passWord) {
			this.passWord = passWord;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getSystemNo() {
			return systemNo;
		}

		public void setSystemNo(String systemNo) {
			this.systemNo = systemNo;
		}
	}

}
