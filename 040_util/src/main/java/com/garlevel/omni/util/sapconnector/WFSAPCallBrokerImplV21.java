/*
 * Brokers calls to an SAP system through the JCo library. connectToSAP either borrows a client
 * from a JCo pool keyed by host, client, system number, user and password digest, or opens a
 * standalone GUI client, and every public operation pairs it with disconnectFromSAP in finally
 * using the same GUI flag. The metadata methods run repository function modules and turn their
 * result tables into lists, maps or WFSAPFieldInfo trees whose types come from getOFDataType.
 * WFSAPInvokeFunction fills import and table parameters from an input XML, executes the function,
 * then BAPI_TRANSACTION_COMMIT on the same client, and returns export and table values as XML.
 * Pools live in JCo's process-wide pool manager, so every instance shares them, and
 * refreshSAPServer drops one so the next connect rebuilds it.
 */
package com.garlevel.omni.util.sapconnector;

import com.garlevel.omni.util.data.WFSAPExceptionInfo;
import com.garlevel.omni.util.data.WFSAPFieldInfo;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class used to interact with SAP.  
 */
public class WFSAPCallBrokerImplV21 extends WFSAPCallBroker {

	/*
	 * Opens a JCo client connection, creating the connection pool first if it does not exist yet.
	 */
	public JCO.Client connectToSAP(WFSAPConnectData connDetail) throws WFSAPException {
		// With a GUI flag above zero a standalone client is built from properties21; otherwise a
		// client is borrowed from the named pool. Callers must pass the returned client to
		// disconnectFromSAP with the same flag, which disconnects the standalone client or returns
		// the pooled one. Any failure, including pool creation, reaches the caller as
		// WFSAPException code 4003 carrying the cause's message.
		JCO.Client sapConnection = null;
		// Host, client, system number, user name and the password's digest are joined with no
		// separator, e.g. host "h1", client "100", system "00" and user "U1" give "NGPoolh110000U1"
		// followed by the digest, so a pool serves only the password it was made with.
		String poolName = "NGPool" + connDetail.getHostName() + connDetail.getSapClient() + connDetail.getSystemNo() + connDetail.getUserName() + passwordDigest(connDetail.getPassWord());
		String MAX_CONNECTION_STRING = "10";
		Properties properties21 = new Properties();
		try {
			// A null result here means no pool has been registered under this name yet, which
			// leads into the creation block below.
			JCO.Pool pool = JCO.getClientPoolManager().getPool(poolName);
			// The string parses to 10, the largest number of connections the pool holds for one
			// pool name.
			int maxConn = Integer.parseInt(MAX_CONNECTION_STRING);
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pool > " + pool);
			properties21.setProperty("jco.client.ashost", connDetail.getHostName());
			properties21.setProperty("jco.client.sysnr", connDetail.getSystemNo());
			properties21.setProperty("jco.client.client", connDetail.getSapClient());
			properties21.setProperty("jco.client.user", connDetail.getUserName());
			// The password goes only into properties21; the log lines below print a mask instead.
			properties21.setProperty("jco.client.passwd", connDetail.getPassWord());
			properties21.setProperty("jco.client.lang", connDetail.getLanguage());
			
			if(connDetail.getSapGUIFlag() > 0)
				properties21.setProperty("jco.destination.name", "SAPGUI");
			
			// The pool is created only on the first call for a pool name, and the properties of
			// later calls are not applied to it. Pooled clients therefore log on with the
			// language the pool was created with. The pool is created even when
			// the GUI flag is set, though that path does not use it.
			if (pool == null) {
				// The lock on the class object and the second lookup stop two threads that both
				// saw no pool from both calling addClientPool for the same name; the lock is
				// shared by every instance of this class.
				synchronized (WFSAPCallBrokerImplV21.class) {
					if (JCO.getClientPoolManager().getPool(poolName) == null) {
						try {
							JCO.addClientPool(poolName, maxConn, properties21);
						} catch (Exception e) {
							// A failed creation removes whatever was registered under the name, so
							// a later call starts over with a fresh pool; the wrapped cause then
							// ends up as code 4003 in the outer catch.
							JCO.removeClientPool(poolName);
							throw new Exception("The pool name creation failed." + e);
						}
					}
				}
			}
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] hostName > " + connDetail.getHostName());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] SystemNo > " + connDetail.getSystemNo());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] language > " + connDetail.getLanguage());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] username > " + connDetail.getUserName());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] password > " + "*****");
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] Client > " + connDetail.getSapClient());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] Before create client ");
			// The GUI path never takes a client from the pool, so its clients are not limited by
			// the pool's maximum of 10.
			if(connDetail.getSapGUIFlag() > 0)
				sapConnection = JCO.createClient(properties21);
			else
				sapConnection = JCO.getClient(poolName);
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] After create client sapConnection >> " +  sapConnection);
			// setSapGui receives the flag value itself, not just a yes or no, and the same
			// settings are applied again after connect.
			if(connDetail.getSapGUIFlag() > 0) {
				sapConnection.setSapGui(connDetail.getSapGUIFlag());
				sapConnection.setProperty("jco.destination.name", "SAPGUI");
			}
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] Before sapConnection.connect ");
			sapConnection.connect();
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] After sapConnection.connect ");
			if(connDetail.getSapGUIFlag() > 0) {
				sapConnection.setSapGui(connDetail.getSapGUIFlag());
				sapConnection.setProperty("jco.destination.name", "SAPGUI");
			}
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4003,ex.getMessage(),ex);
		}
		return sapConnection;
	}
	@Override
	public void refreshSAPServer(WFSAPConnectData connDetail) {
		// The name must be built exactly as in connectToSAP, otherwise a different pool name is
		// targeted. After removal the next connectToSAP call creates a new pool from the
		// properties current at that time, such as a changed language.
		JCO.removeClientPool("NGPool" + connDetail.getHostName() + connDetail.getSapClient() + connDetail.getSystemNo() + connDetail.getUserName() + passwordDigest(connDetail.getPassWord()));
	}

	/**
	 * Method to disconnect SAP
	 * @param sapConnection SAP connection
	 * @param flag indicator whether connection is opened by GUI login or from the connection pool
	 */
	private void disconnectFromSAP(JCO.Client sapConnection, int flag)
	{
		// A null client is skipped, because callers run this in finally and connectToSAP may have
		// thrown before any client existed. The flag must match the one given to connectToSAP:
		// above zero means a standalone client that is disconnected, zero or less a pooled client
		// that goes back to its pool.
		if(sapConnection!=null)
		{
			if(flag > 0)
				sapConnection.disconnect();
			else
				JCO.releaseClient(sapConnection); 
		}
	}

	/**
	 * Looks up the named function in the SAP repository.
	 * @param sapConnection object of JCO.Client
	 * @param functionName String
	 * @return JCO.Function
	 * @throws WFSAPException if the function template cannot be loaded
	 */
	private JCO.Function getFunction(JCO.Client sapConnection, String functionName) throws WFSAPException 
	{	
		// A new repository bound to the given client is built on each call, so templates are
		// looked up through that client's logon. Any exception raised during the lookup is logged
		// and rethrown as code 4004.
		JCO.Repository sapRepository = new JCO.Repository("OmniFlow", sapConnection);
		IFunctionTemplate fTemplate = null;
		JCO.Function function = null;
		try {
			fTemplate = sapRepository.getFunctionTemplate(functionName);
			function = fTemplate.getFunction();
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4004, ex.getMessage(), ex);
		}
		return function;
	}	
	/*
	 * (non-Javadoc)
	 * @see com.garlevel.omni.util.sapconnector.WFSAPCallBroker#pingSAPServer(com.garlevel.omni.util.sapconnector.WFSAPConnectData)
	 */
	@Override
	public boolean pingSAPServer(WFSAPConnectData connDetail) throws WFSAPException {
		// Uses its own non-pooled client built directly from the connection data, so the check
		// does not depend on any existing pool. It returns true only when connect succeeds; a
		// failure throws code 4003 instead of returning false, and the client is disconnected in
		// finally in both cases.
		boolean connectFlag = false;
		JCO.Client sapConnection = null;
		try {
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> ashost  " + connDetail.getHostName());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> sysnr  " + connDetail.getSystemNo());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> client  " + connDetail.getSapClient());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> user  " + connDetail.getUserName());
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> passwd  " + "*****");
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCllBrokerImplv21] pingSAPServer:>> lang  " + connDetail.getLanguage());
			sapConnection = JCO.createClient(connDetail.getSapClient(), connDetail.getUserName(), connDetail.getPassWord(), connDetail.getLanguage(), connDetail.getHostName(), connDetail.getSystemNo());			
			sapConnection.connect();
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4003,ex.getMessage(),ex);
		}  finally {
			if (sapConnection != null)
				sapConnection.disconnect();
			sapConnection = null;
		}
		connectFlag = true;
		return connectFlag;		
	}	
	/*
	 * (non-Javadoc)
	 * @see com.garlevel.omni.util.sapconnector.WFSAPCallBroker#WFSAPGetFunModList(com.garlevel.omni.util.sapconnector.WFSAPConnectData)
	 */
	@Override
	public ArrayList WFSAPGetFunModList(WFSAPConnectData connDetail) throws WFSAPException {		
		ArrayList functionList = new ArrayList();
		JCO.Client sapConnection = null;
		try
		{
			// A WFSAPException from connecting or from the lookup passes through with its own
			// code, while any other failure becomes 4005. The finally block releases the client
			// the same way for every outcome.
			sapConnection = connectToSAP(connDetail);	
			JCO.Function function = getFunction(sapConnection, "SWO_QUERY_API_METHODS");		
			sapConnection.execute(function);		
			JCO.Table table = function.getTableParameterList().getTable("API_METHODS");
			// The do-while reads the current row before calling nextRow and stops when nextRow
			// returns false. It is skipped when the table has no rows.
			if(table.getNumRows() > 0)
			do{
				// Each row adds its FUNCTION column, so a module that appears in several rows is
				// listed once per row.
				JCO.Field functionName = table.getField("FUNCTION");
				functionList.add(functionName.getString());
			}while(table.nextRow());		
		}
		catch(WFSAPException sapExp)
		{
			throw sapExp;
		}
		catch(Exception ex)
		{
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex.getMessage(), ex);
		}		
		finally
		{
			disconnectFromSAP(sapConnection, connDetail.getSapGUIFlag());
		}
		return functionList;
	}	
	/*
	 * (non-Javadoc)
	 * @see com.garlevel.omni.util.sapconnector.WFSAPCallBroker#WFSAPGetFunParamDetail(com.garlevel.omni.util.sapconnector.WFSAPConnectData, java.lang.String)
	 */
	@Override
	public HashMap[] WFSAPGetFunParamDetail(WFSAPConnectData connDetail, String functionName) throws WFSAPException  {
		// Slots are filled by index: 0 import, 1 export, 2 table parameters, 3 ABAP exceptions,
		// each map keyed by field name or exception key. A slot stays null when its list is null,
		// and slots 0 to 2 also stay null when the list has no fields, while slot 3 gets an empty
		// map when the exception list exists but is empty.
		HashMap[] parameterMaps = new HashMap[4];
		HashMap parameterDetails = new HashMap();		
		JCO.Client sapConnection = null;
		try
		{
			sapConnection = connectToSAP(connDetail);
			JCO.Function function = getFunction(sapConnection, functionName);				
			JCO.ParameterList importParamList = function.getImportParameterList();
			JCO.ParameterList exportParamList = function.getExportParameterList();					
			JCO.ParameterList tableParamList = function.getTableParameterList();
			JCO.AbapException[] exceptionList = function.getExceptionList();
			WFSAPFieldInfo sapFieldInfo = null;
			// typeName holds the structure name for a structure parameter and "" otherwise; it is
			// reset for each field so a scalar never inherits the previous structure's name.
			String typeName="";
			// Parsing to get Import Parameter Details
			if (importParamList != null)
			{			
				for (int i = 0; i < importParamList.getFieldCount(); i++)
				{				
					if(importParamList.getField(i).isStructure()){
						typeName=importParamList.getField(i).getStructure().getName();
					} else {
						typeName="";
					}
					sapFieldInfo = new WFSAPFieldInfo
							(importParamList.getField(i).getName(),
							getOFDataType(importParamList.getField(i).getTypeAsString()),	
							typeName,
							importParamList.getField(i).getClassNameOfValue(),
							importParamList.getField(i).isOptional(),
							importParamList.getField(i).isStructure(),
							importParamList.getField(i).isTable());									

					// Structures get a child map from getSAPFieldDetail, which recurses into
					// nested structures, so the field info becomes a tree.
					if(importParamList.getField(i).isStructure())
					{
						sapFieldInfo.setChildFieldInfoMap(getSAPFieldDetail(importParamList.getField(i).getStructure()));
					}
					// A repeated field name overwrites the earlier entry. Because the slot is
					// assigned inside the loop, it only becomes non-null once at least one field
					// has been seen.
					parameterDetails.put(sapFieldInfo.getFieldName(), sapFieldInfo);				
					parameterMaps[0] = parameterDetails;
				}		
			}
			typeName="";
			parameterDetails = new HashMap();
			// Parsing to get Export Parameter Details
			if(exportParamList != null){
				for (int i = 0; i < exportParamList.getFieldCount(); i++)
				{			
					if(exportParamList.getField(i).isStructure()){
						typeName=exportParamList.getField(i).getStructure().getName();
					} else {
						typeName="";
					}
					sapFieldInfo = new WFSAPFieldInfo
							(exportParamList.getField(i).getName(),
							getOFDataType(exportParamList.getField(i).getTypeAsString()),
							typeName,
							exportParamList.getField(i).getClassNameOfValue(),
							exportParamList.getField(i).isOptional(),
							exportParamList.getField(i).isStructure(),
							exportParamList.getField(i).isTable());
					if(exportParamList.getField(i).isStructure()){
						sapFieldInfo.setChildFieldInfoMap(getSAPFieldDetail(exportParamList.getField(i).getStructure()));
					}
					parameterDetails.put(sapFieldInfo.getFieldName(), sapFieldInfo);
					parameterMaps[1] = parameterDetails;
				}			
			}
			// Parsing to get table Parameter Details
			typeName="";
			parameterDetails = new HashMap();
			if(tableParamList != null){
				for (int i = 0; i < tableParamList.getFieldCount(); i++)
				{		
					// Table parameters take their type name from getTabName rather than from a
					// structure. Each column of the table becomes one child added through
					// addChildFieldInfo, only one level deep: columns get an empty type name and
					// no children of their own.
					sapFieldInfo = new WFSAPFieldInfo
							(tableParamList.getField(i).getName(),
							getOFDataType(tableParamList.getField(i).getTypeAsString()),
							tableParamList.getTabName(i),
							tableParamList.getField(i).getClassNameOfValue(),
							tableParamList .getField(i).isOptional(),
							tableParamList .getField(i).isStructure(),
							tableParamList.getField(i).isTable());
					
					for (int j = 0; j < tableParamList.getTable(i).getFieldCount(); j++) 
					{
						WFSAPFieldInfo childSapFieldInfo = new WFSAPFieldInfo
								(tableParamList.getTable(i).getField(j).getName(),
								getOFDataType(tableParamList.getTable(i).getField(j).getTypeAsString()),							
								"",
								tableParamList.getTable(i).getField(j).getClassNameOfValue(),
								tableParamList.getTable(i).getField(j).isOptional(),
								tableParamList.getTable(i).getField(j).isStructure(),
								tableParamList.getTable(i).getField(j).isTable());						
						sapFieldInfo.addChildFieldInfo(childSapFieldInfo);
					}
					parameterDetails.put(sapFieldInfo.getFieldName(), sapFieldInfo);
					parameterMaps[2] = parameterDetails;
				}			
			}	
			// Parsing to get Exception Details
			parameterDetails = new HashMap();
			if(exceptionList!=null)
			{
				for(int i=0; i< exceptionList.length; i++)
				{
					// Each entry keeps the ABAP exception's key and message; a repeated key keeps
					// only the last entry.
					WFSAPExceptionInfo exceptionInfo = new WFSAPExceptionInfo(exceptionList[i].getKey(), exceptionList[i].getMessage());
					
					parameterDetails.put(exceptionList[i].getKey(),exceptionInfo);		
				}
				
				parameterMaps[3] = parameterDetails;
			}
		}
		catch(WFSAPException sapExp)
		{
			throw sapExp;
		}
		catch(Exception ex)
		{
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex.getMessage(), ex);
		}		
		finally
		{
			disconnectFromSAP(sapConnection, connDetail.getSapGUIFlag());
		}		
		return parameterMaps;
	}	
	
	/**
	 * Does nothing. Use <code>getSAPFieldDetail(JCO.Structure list)</code> to explore the Structure Format
	 */
	private void exploreStructure() {
	}
	
	/**
	 * Does nothing. Use <code>WFSAPGetFunParamDetail(WFSAPConnectData connDetail, String functionName)</code> to explore the table Format.
	 */
	public void exploreTable()
	{
		
	}
	
	/**
	 * This method is used to parse the parameter of structure.
	 * @param list structure
	 * @return LinkedHashMap of field name (upper case) to WFSAPFieldInfo
	 */
	public LinkedHashMap getSAPFieldDetail(JCO.Structure list)
	{
		// Walks the structure's fields in order. The LinkedHashMap keeps that order and is keyed
		// by the field name in upper case, so names differing only in case share one key and the
		// later field wins. Nested structures get their structure name as type name and a
		// recursive child map, so depth follows the structure definition.
		LinkedHashMap map = new LinkedHashMap();
		JCO.Client sapConnection = null;
		for (int i = 0; i < list.getFieldCount(); i++)
		{
		WFSAPFieldInfo fieldInfo = new WFSAPFieldInfo
		(list.getField(i).getName(),
		getOFDataType((list.getField(i).getTypeAsString())),
		"",
		list.getField(i).getClassNameOfValue(),
		list .getField(i).isOptional(),
		list .getField(i).isStructure(),
		list.getField(i).isTable());
			if (list.getField(i).isStructure())
			{
			fieldInfo.setFieldTypeName(list.getField(i).getStructure().getName());
			fieldInfo.setChildFieldInfoMap(getSAPFieldDetail(list.getField(i).
					getStructure()));
			} 	
			map.put(fieldInfo.getFieldName().toUpperCase(), fieldInfo);
		}
		return map;
	}	
	/*
	 * (non-Javadoc)
	 * @see com.garlevel.omni.util.sapconnector.WFSAPCallBroker#WFSAPGetBusinessObjectList(com.garlevel.omni.util.sapconnector.WFSAPConnectData)
	 */
	@Override
	public ArrayList WFSAPGetBusinessObjectList(WFSAPConnectData connDetail) throws WFSAPException {		
		// Each row adds its OBJTYPE column. The index only counts rows, and nextRow moves the
		// cursor so the next getString reads the next row; with 3 rows, rows 0, 1 and 2 are read
		// and nextRow is called three times.
		ArrayList functionList = new ArrayList();
		JCO.Client sapConnection = null;
		try
		{
			sapConnection = connectToSAP(connDetail);	
			JCO.Function function = getFunction(sapConnection, "SWO_QUERY_API_OBJTYPES");		
			sapConnection.execute(function);		
			JCO.Table objectTypeTable = function.getTableParameterList().getTable("OBJTYPES");
			for (int i=0;i<objectTypeTable.getNumRows();i++){
				functionList.add(objectTypeTable.getString("OBJTYPE"));
				objectTypeTable.nextRow();
			}					
		}
		catch(WFSAPException sapExp)
		{
			throw sapExp;
		}
		catch(Exception ex)
		{
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex.getMessage(), ex);
		}		
		finally
		{
			disconnectFromSAP(sapConnection, connDetail.getSapGUIFlag());
		}
		return functionList;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.garlevel.omni.util.sapconnector.WFSAPCallBroker#WFSAPGetBusinessObjectABAPFunList(com.garlevel.omni.util.sapconnector.WFSAPConnectData, java.lang.String)
	 */
	@Override
	public HashMap WFSAPGetBusinessObjectABAPFunList(WFSAPConnectData connDetail, String businessObject) throws WFSAPException {		
		HashMap functionMap = new HashMap();
		JCO.Client sapConnection = null;
		try
		{
			sapConnection = connectToSAP(connDetail);	
			JCO.Function function = getFunction(sapConnection, "SWO_QUERY_METHODS");		
			// The business object name is set as the OBJTYPE import parameter before execution, so
			// the query returns only that object's methods.
			function.getImportParameterList().setValue(businessObject, "OBJTYPE");
			sapConnection.execute(function);		
			JCO.Table table = function.getTableParameterList().getTable("INFO");
			for (int i=0;i<table.getNumRows();i++){
				// Keys are METHOD and values ABAPNAME; a method name repeated in later rows
				// overwrites the earlier value, so the map can hold fewer entries than the table
				// has rows.
				functionMap.put(table.getString("METHOD"),table.getString("ABAPNAME"));
				table.nextRow();
			}					
		}
		catch(WFSAPException sapExp)
		{
			throw sapExp;
		}
		catch(Exception ex)
		{
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex.getMessage(), ex);
		}		
		finally
		{
			disconnectFromSAP(sapConnection, connDetail.getSapGUIFlag());
		}
		return functionMap;
	}	
	
	/**
	 * This method used to convert SAP Data type to OF Data type
	 * @param SAPDataType datatype of parameter
	 * @return String
	 */
	public String getOFDataType(String SAPDataType)
	{
		// Each comparison ignores case, so "char" and "CHAR" both give "10". STRUCTURE and TABLE
		// share "11", and BCD as well as any type not named here falls back to "10"; for example
		// "INT" gives "10". A null argument throws NullPointerException at the first comparison.
		String oFType = "";
		if (SAPDataType.equalsIgnoreCase("NUM"))
		{
			oFType = "3";
		}
		else
		{
			if (SAPDataType.equalsIgnoreCase("CHAR"))
			{
				oFType = "10";
			}
			else
			{
				if (SAPDataType.equalsIgnoreCase("DATE"))
				{
					oFType = "8";
				}
				else
				{
					if (SAPDataType.equalsIgnoreCase("STRUCTURE"))
					{
						oFType = "11";
					}
					else
					{
						if (SAPDataType.equalsIgnoreCase("TABLE"))
						{
							oFType = "11";
						}
						else
						{
							if(SAPDataType.equalsIgnoreCase("BCD"))
							{
								oFType = "10";
							}
							else
								oFType = "10";
						}
					}
				}
			}
		}
		return oFType;
	}
	
	/**
	 * Invokes the named SAP function with the parameters given in the input XML
	 * @param connDetail connection details
	 * @param functionName name of the SAP function
	 * @param inputXML import and table parameters
	 * @return XML with the export and table parameters
	 * @throws WFSAPException 
	 */
	@Override
	public String WFSAPInvokeFunction(WFSAPConnectData connDetail, String functionName, String inputXML) throws 	WFSAPException
	{
		// Connects, looks up the function and passes both to invokeFunction, which also runs the
		// commit. Failures other than WFSAPException are rethrown without a numeric code, and the
		// input XML is written to the error log with them. The client is released in finally even
		// when execution or commit fails.
		String outputXML = null;
		JCO.Client sapConnection = null;
		try
		{	
			sapConnection = connectToSAP(connDetail);
			JCO.Function function = getFunction(sapConnection, functionName);
			outputXML = invokeFunction(sapConnection, function, inputXML);
		}
		catch(WFSAPException sapExp)
		{
			throw sapExp;
		}
		catch(Exception ex)
		{
			CyteRiaUtil.getSharedInstance().printErr(ex);
			CyteRiaUtil.getSharedInstance().printErr(inputXML);
			throw new WFSAPException(ex.getMessage(), ex);
		}
		finally
		{
			disconnectFromSAP(sapConnection, connDetail.getSapGUIFlag());
		}				
		return outputXML;
	}
	
	/**
	 * Copies values from the XML node's child elements into the structure field by field, matching
	 * each element by the field's exact name. Absent or empty values leave the field untouched, so
	 * it keeps its previous content. A nested structure field recurses with the child element of
	 * the same name, so field ADDR with subfield CITY is read from ADDR/CITY under the node.
	 */
	public void setValue(Node node,JCO.Structure struct){

		int noOffield=0;
		String value="";

		for (noOffield = 0; noOffield < struct.getFieldCount(); noOffield++) 
		{
			JCO.Field childField = struct.getField(noOffield);
			String childFieldname = childField.getName();					            			
			if(!childField.isStructure())
			{
				value = WFXMLUtil.getValueOfChild(node, childFieldname);
				if(value!=null && !value.equalsIgnoreCase(""))
				{
					childField.setValue(value);
				}
			} else {
				JCO.Structure childStruct = childField.getStructure();
				Node importChildNode = WFXMLUtil.getChildNodeByName(node, childFieldname);
				setValue(importChildNode,childStruct);
			}
		}
	}
	
	/**
	 * Builds a throwaway document under a Root element, appends the nodes from createXMLNode,
	 * serializes them and strips the Root tags. This leaves bare sibling elements that can be
	 * spliced into the outer output string. On any failure it returns an empty string, so that
	 * parameter is left out of the output.
	 */
	private String getXMLForStructure(JCO.Structure struct, String fieldName)
	{
		String outputXML = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "Root", null);
			Node rootElement = docToBuild.getDocumentElement();
			ArrayList<Node> nodeList = WFSAPCallBrokerImplV21.createXMLNode(docToBuild, struct, (fieldName));

			for(int i=0;i<nodeList.size();i++) {
				Node node =nodeList.get(i);
				rootElement.appendChild(node);
			}

			outputXML = WFSAPCallBrokerImplV21.getStringFromXMLDocument(docToBuild);
				
			// strip the temporary Root wrapper element
			outputXML = outputXML.replace("<Root>", "");
			outputXML = outputXML.replace("<Root/>", "");
			// When no closing Root tag is found, the serialized text is kept as it is and only a
			// message is printed.
			int index = outputXML.lastIndexOf("</Root>");
			if(index>0)
				outputXML = outputXML.substring(0, index);
			else
				System.err.println("[WFSAPCallBrokerImplV21] getXMLForStructure() index for root node not found >> " + index);
		} catch (Exception ex) {
			outputXML = "";
			CyteRiaUtil.getSharedInstance().printErr(ex);
		}		
		return outputXML;
	}
	// function to convert xml document to string
    private static String getStringFromXMLDocument(Document doc) throws Exception
    {
        // Serializes the whole document without the XML declaration, so the text can be placed
        // inside a larger XML string.
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        DOMSource source = new DOMSource(doc);
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);        
        transformer.transform(source, result);
        String xmlString = sw.toString();       
        return xmlString;
    }    
    /**
     * Returns the structure's own element last, preceded by the elements of its nested structures,
     * which are not placed inside it. For structure S with scalar A = "1" and nested structure N
     * with field B = "2", the list is <N><B>2</B></N> followed by <S><A>1</A></S>. Every scalar
     * gets an element, but an empty string, or a date equal to "0000-00-00", leaves it without
     * text.
     */
    private static ArrayList<Node> createXMLNode(Document docToBuild,JCO.Structure struct, String fieldName) {
		ArrayList<Node> listOfNodes = new ArrayList<Node>();
		Node retNode = docToBuild.createElement(fieldName);
		int noOffield = 0;
		for (noOffield = 0; noOffield < struct.getFieldCount(); noOffield++) {
			JCO.Field childField = struct.getField(noOffield);

			String childFieldName = childField.getName();
			Node childNode = docToBuild.createElement(childFieldName);
			String value = null;

			//check whether childFiled is structure or not 
			if(! childField.isStructure())
			{
				if (childField.getType() == JCO.TYPE_DATE) {
					if (!struct.getString(childFieldName).equals("0000-00-00")) {

						value = struct.getString(childFieldName);
					}

				} else {
					if (!struct.getString(childFieldName).equals(""))
						value = struct.getString(childFieldName);
				}
				if (value != null) {
					org.w3c.dom.Text textNode = docToBuild.createTextNode(value);
					childNode.appendChild(textNode);
				}
				retNode.appendChild(childNode);
			}
			else
			{	
				// nested structures become sibling nodes of this structure's node
				ArrayList<Node> arrNodes = createXMLNode(docToBuild, childField.getStructure(), childFieldName);
				for(int i=0;i<arrNodes.size();i++) {
					listOfNodes.add(arrNodes.get(i));
				}
				
			}
		}// end of struct loop
		listOfNodes.add(retNode);
		return listOfNodes;
	}
    	
	/**
	 * Expects the input root element to hold optional ImportParameters and TableParameters
	 * children. When either is absent, the matching parameters keep their defaults. The result has
	 * the form Parameters containing ExportParameters, then TableParameters, then the commit's
	 * export fields. The function runs first and BAPI_TRANSACTION_COMMIT follows on the same
	 * client.
	 */
	private String invokeFunction(JCO.Client sapConnection, JCO.Function function, String inputXML) throws WFSAPException {
		StringBuffer outputXML = new StringBuffer();
		try {
			
			JCO.ParameterList importParamList = function.getImportParameterList();
			JCO.ParameterList tableParamList = function.getTableParameterList();		
			Document doc = WFXMLUtil.createDocument(inputXML);
			Node mainNode = doc.getDocumentElement();
			Node importParamNode = WFXMLUtil.getChildNodeByName(mainNode, "ImportParameters");
			Node tableParamNode = WFXMLUtil.getChildNodeByName(mainNode, "TableParameters");			
			String fieldName = null;
			String tablename = null;
			String valueStr = null;
			if(importParamList != null && importParamNode != null) {
				for (int i=0;i<importParamList.getFieldCount();i++) {
					JCO.Field field = importParamList.getField(i);
					fieldName = field.getName();
					// A scalar import value is set by field name only when the XML gives non-empty
					// text. A structure is filled only when a child element with the field's name
					// exists.
					if(! field.isStructure()) {
						valueStr = WFXMLUtil.getValueOfChild(importParamNode, fieldName);
						if(valueStr!=null && !valueStr.equalsIgnoreCase("")){
							CyteRiaUtil.getSharedInstance().printOut("[WFSAPCallBrokerImplV21] IMPORT PARAM fieldName >> " + fieldName + " Value >> " + valueStr);
							importParamList.setValue(valueStr, fieldName);
						}
					} else {
						Node importChildNode = WFXMLUtil.getChildNodeByName(importParamNode, fieldName);
						if(importChildNode != null) {
							JCO.Structure struct = field.getStructure();
							setValue(importChildNode,struct);
						}
					}
				}
			}			
			if(tableParamList != null && tableParamNode != null) {
				for (int i=0;i<tableParamList.getFieldCount();i++) {					
					JCO.Table table = tableParamList.getTable(i);				
					tablename  = tableParamList.getField(i).getName();
					// Every element under TableParameters named after the table becomes one
					// appended row, in document order. With two ITEMS elements, appendRows(2) adds
					// two rows, and nextRow after each element moves the cursor so the second
					// element fills the second row.
					NodeList tableChildNode=WFXMLUtil.getChildListByName(tableParamNode, tablename);					
					int nodeCount = tableChildNode.getLength();
					table.appendRows(nodeCount);					
					for(int row=0;row<nodeCount;row++){				
						for (int count = 0; count < table.getFieldCount(); count++) {
							JCO.Field tableField = table.getField(count);
							String tableFieldname = tableField.getName();
							if (tableField.isStructure()) {
								JCO.Structure struct = tableField.getStructure();
								Node tableNode= WFXMLUtil.getChildNodeByName(tableChildNode.item(row), tableFieldname);
								setValue(tableNode,struct);
							} else {
								valueStr = WFXMLUtil.getValueOfChild(tableChildNode.item(row), tableFieldname);
								if(valueStr!= null && !valueStr.equalsIgnoreCase("")) {
									CyteRiaUtil.getSharedInstance().printOut("[WFSAPCallBrokerImplV21] TABLE PARAM tableFieldname >> " + tableFieldname + " Value >> " + valueStr);
									tableField.setValue(valueStr);
								}
							}
						}
						table.nextRow();
					}
				}
			}	
			//sending call to execute function			
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCallBrokerImplV21] before calling function ...");
			// Execution happens only after all inputs are set; a JCO.Exception from it goes to the
			// catch below, where ABAP exceptions are turned into XML.
			sapConnection.execute(function);
			CyteRiaUtil.getSharedInstance().printOut("[WFSAPCallBrokerImplV21] after calling function ...");
			
			outputXML.append("<"+ "Parameters" + ">");
			
			JCO.ParameterList exportParamList = function.getExportParameterList();
			outputXML.append("<" + "ExportParameters" + ">");
			
			if (exportParamList!=null)
			{
								
				//Appending the exported structure to final export parameters
				for(int i = 0; i<exportParamList.getFieldCount(); i++)
				{
					fieldName=exportParamList.getField(i).getName();
						
					if(exportParamList.getField(i).isStructure())
					{
						// An export structure is spliced in through getXMLForStructure, so its
						// nested structures appear as sibling elements instead of inside it.
						JCO.Structure struct = exportParamList.getStructure(fieldName);
						outputXML.append(this.getXMLForStructure(struct, fieldName));
					}					
					else
					{
								
						outputXML.append("<" + fieldName + ">");
						
						// A date equal to "0000-00-00" or an empty string yields an empty element
						// such as <F></F>; other scalar values are XML-encoded before being
						// appended.
						if(exportParamList.getField(i).getType()==JCO.TYPE_DATE)
						{
							if (!exportParamList.getString(fieldName).equals("0000-00-00"))
							{
								outputXML.append(CyteRiaUtil.getSharedInstance().xmlEncodeString(exportParamList.getString(fieldName)));
							}	 
						}
					
						else if(!exportParamList.getString(fieldName).equals(""))
							outputXML.append(CyteRiaUtil.getSharedInstance().xmlEncodeString(exportParamList.getString(fieldName)));
					
						outputXML.append("</" + fieldName +">");
					
					}									
				}
			}
			
			outputXML.append("</" + "ExportParameters" + ">");
			
			// Parsing to get table parameters		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Table output is built as a DOM under TableParameters so the serializer escapes the
			// values. Each row becomes one element named after the table, with one child per
			// column.
			Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "TableParameters", null);
			Node rootElement = docToBuild.getDocumentElement();
			
			if(tableParamList!=null)
			{
				for (int i = 0; i< tableParamList.getFieldCount(); i++)
				{
					JCO.Table table = tableParamList.getTable(i);
					// The row index only counts; nextRow at the end of each row moves the cursor
					// so the column reads in the next pass come from the next row.
					for(int row=0;row<table.getNumRows();row++) {
						Node childNode = docToBuild.createElement(tableParamList.getField(i).getName());
						for(int count = 0;count<table.getFieldCount();count++){
							JCO.Field tableField= table.getField(count);
							String tableFieldname = tableField.getName();					
							if (tableField.isStructure()) {
								JCO.Structure struct = tableField.getStructure();
								// Structure fields inside table rows are added to the row's node in
								// the TableParameters document.
								ArrayList<Node> structNodes = WFSAPCallBrokerImplV21.createXMLNode(docToBuild, struct, tableFieldname);
								for (int n = 0; n < structNodes.size(); n++)
									childNode.appendChild(structNodes.get(n));
							} else {
								Node subChildNode = docToBuild.createElement(tableFieldname);
								if(tableField.getType()==JCO.TYPE_DATE)
								{
									if (!tableField.getString().equals("0000-00-00"))
									{
										Text textNode = docToBuild.createTextNode(tableField.getString());
										subChildNode.appendChild(textNode);
									}	 
								} else if(!tableField.getString().equals("")) {
									Text textNode = docToBuild.createTextNode(tableField.getString());
									subChildNode.appendChild(textNode);
								}
								childNode.appendChild(subChildNode);
							}
						}
						table.nextRow();
						rootElement.appendChild(childNode);
					}
				}
			}					
			// A call with no table rows adds only an empty TableParameters element here.
			outputXML.append(WFSAPCallBrokerImplV21.getStringFromXMLDocument(docToBuild));
				
				// The Parameters element is closed after the commit's export fields below.

				//	Execute BAPITransactionCommit
				function = getFunction(sapConnection, "BAPI_TRANSACTION_COMMIT");
				// The commit runs on the same client after the function. Its export fields are
				// written directly inside Parameters after TableParameters, not wrapped in an
				// element of their own.
				sapConnection.execute(function); 			
				JCO.ParameterList commitExportParamList = function.getExportParameterList();
				if (commitExportParamList!=null)
				{
					for(int i = 0; i<commitExportParamList.getFieldCount(); i++)
					{
						// Fields are read here by index through the metadata for name, type and
						// structure flag, while the export loop above uses getField; both walk the
						// fields in order.
						String commitFieldName=commitExportParamList.getMetaData().getName(i);
							
						if(commitExportParamList.getMetaData().isStructure(i))
						{
							JCO.Structure commitStruct = commitExportParamList.getStructure(commitFieldName);
							outputXML.append(this.getXMLForStructure(commitStruct, commitFieldName));
						}
						else
						{
									
							outputXML.append("<" + commitFieldName + ">");
							
							if(commitExportParamList.getMetaData().getType(i)==JCO.TYPE_DATE)
							{
								if (!commitExportParamList.getString(commitFieldName).equals("0000-00-00"))
								{
									outputXML.append(CyteRiaUtil.getSharedInstance().xmlEncodeString(commitExportParamList.getString(commitFieldName)));
								}	 
							}
						
							else if(!commitExportParamList.getString(commitFieldName).equals(""))
							{
								outputXML.append(CyteRiaUtil.getSharedInstance().xmlEncodeString(commitExportParamList.getString(commitFieldName)));
							}
						
							outputXML.append("</" + commitFieldName +">");
						
						}									
					}
				}
				outputXML.append("</" + "Parameters" + ">");
		}
    	catch(WFSAPException sapExp)
		{
			CyteRiaUtil.getSharedInstance().printErr(sapExp);
			throw sapExp;
		}
		catch(JCO.Exception jcoExp)
		{
			CyteRiaUtil.getSharedInstance().printErr(jcoExp);
			// only ABAP exceptions (group 126) are reported in the output XML
			if(jcoExp.getGroup()!=126)
				throw new WFSAPException(jcoExp.getMessage(), jcoExp);				
			// This branch does not rethrow, so the caller gets XML instead of an exception. When
			// the raise came from the function's own execution nothing has been appended yet, and
			// the result is Parameters holding ABAPExceptions, with one element per entry of the
			// exception list, named by its key and holding its message.
			JCO.AbapException[] exceptions = function.getExceptionList();
			outputXML.append("<" + "Parameters" + ">");
			if(exceptions != null)
			{
				
				outputXML.append("<" + "ABAPExceptions" + ">");
				for(int count=0; count<exceptions.length; count++)
				{
					
					outputXML.append("<" +exceptions[count].getKey() + ">");
					outputXML.append(exceptions[count].getMessage());
					outputXML.append("</" +exceptions[count].getKey() + ">");
				}
				outputXML.append("</" + "ABAPExceptions" + ">");					
				outputXML.append("</" + "Parameters" + ">");										
			}
			
		}
    	catch(Exception ex)
		{
			// Other failures, such as an input XML that cannot be parsed, are logged and rethrown
			// without a numeric code.
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(ex.getMessage(), ex);
		}				
    	
		return outputXML.toString();		
	}
	/**
	 * Always returns false.
	 * @return boolean
	 */
	private boolean isPrimitive()
	{
		boolean isPrimitive = false;
		return isPrimitive;
	}
}
