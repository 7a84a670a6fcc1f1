/*
 * Connects to SAP through the JCo library, reads function and business-object metadata, and calls
 * remote functions using XML for input and output. connectToSAP registers one shared destination
 * provider and stores connection properties under a key built from the login data. The public
 * helpers each connect, look up a function with getFunction, run it, and copy the result tables or
 * parameter metadata into Java collections. WFSAPInvokeFunction fills import and table parameters
 * from an input XML document, runs the function inside a stateful context, then runs
 * BAPI_TRANSACTION_COMMIT in the same context. It returns export parameters, table rows and commit
 * results as one XML string.
 */
package com.garlevel.omni.util.sapconnector;

import com.garlevel.omni.util.data.WFSAPExceptionInfo;
import com.garlevel.omni.util.data.WFSAPFieldInfo;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Inherits passwordDigest from WFSAPCallBroker. Every connection shares the single provider below,
 * so destinations added by one caller can be seen by all later callers in the JVM.
 */
public class WFSAPCallBrokerImplV30 extends WFSAPCallBroker {

	/**
	 * Created and registered with JCo on the first connectToSAP call. It holds one property set
	 * per destination key and is cleared per key by refreshSAPServer.
	 */
	private static WFSAPDestinationDataProvider myProvider = null;
	
	
	/**
	 * Returns a pinged destination for the login data. Setup failures become WFSAPException 4003.
	 * JCo failures while resolving or pinging the destination are rethrown unchecked, as a
	 * RuntimeException wrapping the JCoException.
	 */
	public com.sap.conn.jco.JCoDestination connectToSAP(
			WFSAPConnectData connectData) throws WFSAPException {
		// Used only as the destination name property. The provider key below is what identifies
		// the destination.
		String SAP_SERVER = "SAPGUI";
		// The key joins host, client, system number, user and the password's digest. For host
		// "sapdev", client "100", system "00" and user "u1" it is "KEYSAPDEV10000U1" and the digest
		// after upper-casing, and that upper-cased form is used for both registration and lookup.
		String key = "KEY" + connectData.getHostName()
				+ connectData.getSapClient() + connectData.getSystemNo() + connectData.getUserName()
				+ passwordDigest(connectData.getPassWord());
		// Built on every call, but only stored when the key has no entry yet.
		Properties properties = new Properties();
		
		com.sap.conn.jco.JCoDestination dest = null;
		try {
			
			properties.setProperty("jco.client.ashost", connectData
					.getHostName());
			properties.setProperty("jco.client.sysnr", connectData
					.getSystemNo());
			properties.setProperty("jco.client.client", connectData
					.getSapClient());
			properties
					.setProperty("jco.client.user", connectData.getUserName());
			properties.setProperty("jco.client.passwd", connectData
					.getPassWord());
			properties.setProperty("jco.client.lang", connectData
					.getLanguage());
			properties.setProperty("jco.destination.name", SAP_SERVER);
			// Caps pooled connections at 10 and simultaneously active connections at 5 for this
			// destination.
			properties.setProperty("jco.destination.pool_capacity", "10");
			properties.setProperty("jco.destination.peak_limit", "5");
			
			
			// The GUI flag is passed through only when positive. Zero or negative values leave the
			// property unset, so the JCo default applies.
			if (connectData.getSapGUIFlag() > 0) {
				properties.setProperty("jco.client.use_sapgui", String
						.valueOf(connectData.getSapGUIFlag()));
			}

			CyteRiaUtil.getSharedInstance().printOut(
					"[WFSAPCallBrokerImplV30] connectToSAP() key >> " + key);
			// The lock on the class object, together with the null check, makes sure the provider
			// is created and registered once per JVM, even when several threads connect at the
			// same time.
			synchronized (WFSAPCallBrokerImplV30.class) {
			if (myProvider==null) {
				CyteRiaUtil
						.getSharedInstance()
						.printOut(
								"[WFSAPCallBrokerImplV30] connectToSAP() myProvider is NULL... ");
				myProvider = new WFSAPDestinationDataProvider();
				Environment.registerDestinationDataProvider(myProvider);

			}
			}

			// Properties are stored only the first time a key is seen, so a later call with
			// another language for the same host, client, system number, user and password keeps
			// the first set.
			if (myProvider.getDestinationProperties(key.toUpperCase()) == null) {
				myProvider.addDestination(key.toUpperCase(), properties);
			}

		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			// Any failure while building or storing the properties is reported with code 4003.
			throw new WFSAPException(4003,
					ex.getMessage(), ex);
		}

		// getDestination asks the registered provider for the properties stored under the
		// upper-cased key. ping opens a real connection, so bad credentials or an unreachable host
		// fail here rather than at the first function call.
		try {
			
			dest = com.sap.conn.jco.JCoDestinationManager
					.getDestination(key.toUpperCase());
			dest.ping();
		} catch (com.sap.conn.jco.JCoException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			// Being unchecked, this escapes the 4003 wrapping above. Callers such as pingSAPServer
			// catch it through their generic Exception handler.
			throw new RuntimeException(ex);
		}
		return dest;
	}

	private void disconnectFromSAP() {
	}

	/**
	 * Rebuilds exactly the key that connectToSAP uses and drops its properties, so the next
	 * connectToSAP for this login stores a fresh set. Without this, a changed language or GUI flag
	 * would never take effect. Does nothing before the provider exists.
	 */
	public void refreshSAPServer(WFSAPConnectData connectData) {
		if (myProvider != null)
			myProvider.removeDestination(("KEY" + connectData.getHostName()
					+ connectData.getSapClient() + connectData.getSystemNo() + connectData.getUserName()
					+ passwordDigest(connectData.getPassWord())).toUpperCase());
	}

	/**
	 * Fetches the function template from the destination's repository and creates a fresh function
	 * instance from it. Any failure in the lookup or the creation is wrapped as WFSAPException
	 * 4004.
	 */
	public com.sap.conn.jco.JCoFunction getFunction(
			com.sap.conn.jco.JCoDestination dest, String functionStr)
			throws WFSAPException {
		com.sap.conn.jco.JCoFunction function = null;
		com.sap.conn.jco.JCoFunctionTemplate fTemplate = null;
		try {
			com.sap.conn.jco.JCoRepository repos = dest.getRepository();
			fTemplate = repos.getFunctionTemplate(functionStr);
			function = fTemplate.getFunction();

		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4004, ex
					.getMessage(), ex);
		}
		return function;
	}

	/**
	 * Runs the function inside a stateful context. A JCoException is logged and rethrown
	 * unchecked, and the context is ended in either case.
	 */
	public void execute(com.sap.conn.jco.JCoDestination dest,
			com.sap.conn.jco.JCoFunction function) {
		// The context is begun before execute and ended in finally, so a failed call does not
		// leave the destination stateful.
		try {
			com.sap.conn.jco.JCoRepository repos = dest.getRepository();
			com.sap.conn.jco.JCoContext.begin(dest);
			try {
				function.execute(dest);
			} finally {
				com.sap.conn.jco.JCoContext.end(dest);
			}
		} catch (com.sap.conn.jco.JCoException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new RuntimeException(ex);
		}
	}

	// Keeps the stateful context open so a following BAPI_TRANSACTION_COMMIT runs in the same session
	public void executeCommit(com.sap.conn.jco.JCoDestination dest,
			com.sap.conn.jco.JCoFunction function) {
		// A JCoException is only logged here, so the caller goes on to read the export list of a
		// function that may not have run. The open context is ended by invokeFunction's finally
		// block.
		try {
			com.sap.conn.jco.JCoContext.begin(dest);
			function.execute(dest);
		} catch (com.sap.conn.jco.JCoException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
		}
	}

	/**
	 * Returns true only when connectToSAP succeeds, which includes its ping. Otherwise it throws.
	 * A RuntimeException from the ping arrives in the generic handler and is rewrapped as
	 * WFSAPException 4003.
	 */
	public boolean pingSAPServer(WFSAPConnectData connectData)
			throws WFSAPException {
		boolean connectFlag = false;
		try {
			this.connectToSAP(connectData);
		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4003,
					ex.getMessage(), ex);
		}
		connectFlag = true;
		return connectFlag;
	}

	/**
	 * Runs SWO_QUERY_API_METHODS with no inputs and collects the FUNCTION column of every
	 * API_METHODS row into a list of strings. Failures other than WFSAPException become code 4005.
	 */
	public ArrayList WFSAPGetFunModList(WFSAPConnectData connectData)
			throws WFSAPException {

		ArrayList functionList = new ArrayList();
		try {
			com.sap.conn.jco.JCoDestination dest = this
					.connectToSAP(connectData);
			com.sap.conn.jco.JCoFunction function = this.getFunction(dest,
					"SWO_QUERY_API_METHODS");
			this.execute(dest, function);
			com.sap.conn.jco.JCoTable table = function
					.getTableParameterList().getTable("API_METHODS");

			// The do-while reads the current row before testing nextRow, so the row-count guard is
			// needed. Without it an empty table would be read at a row that does not exist.
			if (table.getNumRows() > 0) do {
				functionList.add(table.getValue("FUNCTION").toString());
			} while (table.nextRow());

		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex
					.getMessage(), ex);
		}
		return functionList;

	}

	/**
	 * Describes a function's interface without running it. Slot 0 holds the import fields, slot 1
	 * the export fields, slot 2 the table parameters and slot 3 the ABAP exceptions. Each slot
	 * maps a name to a WFSAPFieldInfo or WFSAPExceptionInfo.
	 */
	public HashMap[] WFSAPGetFunParamDetail(WFSAPConnectData connectData,
			String functionName) throws WFSAPException {

		// Slots 0 to 2 are assigned inside their loops, so a parameter list that is null or has no
		// fields leaves its slot null. Slot 3 is set whenever the exception list is non-null, even
		// if that list is empty.
		HashMap[] parameterMaps = new HashMap[4];
		HashMap parameterDetails = new HashMap();

		WFSAPFieldInfo sapFieldInfo = null;
		WFSAPFieldInfo childSapFieldInfo = null;
		WFSAPExceptionInfo exceptionInfo = null;

		try {
			com.sap.conn.jco.JCoDestination dest = this
					.connectToSAP(connectData);
			com.sap.conn.jco.JCoFunction function = this.getFunction(dest,
					functionName);

			com.sap.conn.jco.JCoParameterList importParamList = function
					.getImportParameterList();
			com.sap.conn.jco.JCoParameterList exportParamList = function
					.getExportParameterList();
			com.sap.conn.jco.JCoParameterList tableParamList = function
					.getTableParameterList();
			com.sap.conn.jco.AbapException[] exceptionList = function
					.getExceptionList();

			String typeName = "";

			if (importParamList != null) {
				for (int i = 0; i < importParamList.getFieldCount(); i++) {

					typeName = "";
					if (importParamList.getMetaData().isStructure(i)) {
						typeName = importParamList.getStructure(i)
								.getRecordMetaData().getName();
					}

					sapFieldInfo = new WFSAPFieldInfo(importParamList
							.getMetaData().getName(i), getOFDataType(importParamList.getMetaData()
									.getTypeAsString(i)), typeName, importParamList
							.getMetaData().getClassNameOfField(i), importParamList
							.getListMetaData().isOptional(i), importParamList
							.getMetaData().isStructure(i), importParamList
							.getMetaData().isTable(i));

					if (importParamList.getMetaData().isStructure(i)) {
						sapFieldInfo
								.setChildFieldInfoMap(getSAPFieldDetail(
										importParamList.getStructure(i),
										importParamList.getListMetaData()
												.isOptional(i)));
					}

					parameterDetails.put(sapFieldInfo.getFieldName(),
							sapFieldInfo);
					// The same map object is stored again on each pass. After the loop, slot 0
					// holds every import field.
					parameterMaps[0] = parameterDetails;
				}

			}
			typeName = "";
			// A new map per section keeps the export fields from being added to the import map
			// already stored in slot 0.
			parameterDetails = new HashMap();

			if (exportParamList != null) {
				for (int i = 0; i < exportParamList.getFieldCount(); i++) {
					typeName = "";
					if (exportParamList.getMetaData().isStructure(i)) {
						typeName = exportParamList.getStructure(i)
								.getRecordMetaData().getName();
					}

					sapFieldInfo = new WFSAPFieldInfo(exportParamList
							.getMetaData().getName(i), getOFDataType(exportParamList.getMetaData()
							.getTypeAsString(i)), typeName, exportParamList
							.getMetaData().getClassNameOfField(i), exportParamList
							.getListMetaData().isOptional(i), exportParamList
							.getMetaData().isStructure(i), exportParamList
							.getMetaData().isTable(i));

					if (exportParamList.getMetaData().isStructure(i)) {
						sapFieldInfo
								.setChildFieldInfoMap(getSAPFieldDetail(
										exportParamList.getStructure(i),
										exportParamList.getListMetaData()
												.isOptional(i)));
					}
					parameterDetails.put(sapFieldInfo.getFieldName(),
							sapFieldInfo);
					parameterMaps[1] = parameterDetails;
				}
			}
			typeName = "";
			parameterDetails = new HashMap();

			if (tableParamList != null) {
				for (int i = 0; i < tableParamList.getFieldCount(); i++) {

					// For table parameters, the type-name argument is the parameter's own name
					// rather than a record type name. Each column of the table becomes one child
					// field.
					sapFieldInfo = new WFSAPFieldInfo(tableParamList
							.getMetaData().getName(i), getOFDataType(tableParamList.getMetaData()
									.getTypeAsString(i)), tableParamList.getMetaData().getName(i),
							tableParamList.getMetaData().getClassNameOfField(i),
							tableParamList.getListMetaData().isOptional(i),
							tableParamList.getMetaData().isStructure(i),
							tableParamList.getMetaData().isTable(i));

					for (int j = 0; j < tableParamList.getTable(i)
							.getFieldCount(); j++) {
						// Children take the optional flag of their table parameter, index i,
						// rather than a flag of their own column, and they get an empty type name.
						childSapFieldInfo = new WFSAPFieldInfo(tableParamList
								.getTable(i).getMetaData().getName(j),
								getOFDataType(tableParamList.getTable(i).getMetaData()
										.getTypeAsString(j)), "",
								tableParamList.getTable(i).getMetaData()
										.getClassNameOfField(j),tableParamList
										.getListMetaData().isOptional(i), 
										tableParamList
										.getTable(i).getMetaData()
										.isStructure(j), tableParamList
										.getTable(i).getMetaData()
										.isTable(j));

						sapFieldInfo.addChildFieldInfo(childSapFieldInfo);

					}					
					parameterDetails.put(sapFieldInfo.getFieldName(),
							sapFieldInfo);
					parameterMaps[2] = parameterDetails;
				}
			}

			parameterDetails = new HashMap();
			if (exceptionList != null) {
				for (int i = 0; i < exceptionList.length; i++) {
					exceptionInfo = new WFSAPExceptionInfo(
							exceptionList[i].getKey(), exceptionList[i]
									.getMessage());
					parameterDetails.put(exceptionList[i].getKey(),
							exceptionInfo);
				}
				// Exceptions are keyed by their ABAP key, so two exceptions with the same key
				// leave only the last one.
				parameterMaps[3] = parameterDetails;
			}

		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut("EXCEPTION >> "+ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut("EXCEPTION >> "+ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005,ex.getMessage(), ex);
		}
		return parameterMaps;
	}

	
	/**
	 * Maps a JCo type name, ignoring case, to a numeric code string. NUM gives "3", DATE gives
	 * "8", STRUCTURE and TABLE give "11", and CHAR, BCD and any other name give "10". For example,
	 * "date" returns "8".
	 */
	public String getOFDataType(String SAPDataType) {
		String oFType = "";
		if (SAPDataType.equalsIgnoreCase("NUM")) {
			oFType = "3";
		} else if (SAPDataType.equalsIgnoreCase("CHAR")) {
			oFType = "10";
		} else if (SAPDataType.equalsIgnoreCase("DATE")){
			oFType = "8";
		} else if (SAPDataType.equalsIgnoreCase("STRUCTURE")){
			oFType= "11";
		} else if (SAPDataType.equalsIgnoreCase("TABLE")){
			oFType= "11";
		} else if (SAPDataType.equalsIgnoreCase("BCD")){
			oFType= "10";
		} else {
			oFType = "10";
		}	

		return oFType;

	}

	/**
	 * Recursively turns a structure's fields into an insertion-ordered map keyed by the
	 * upper-cased field name. Every field, at any depth, takes the isoptional flag of the
	 * top-level parameter.
	 */
	public LinkedHashMap getSAPFieldDetail(
			com.sap.conn.jco.JCoStructure list, boolean isoptional) {

		LinkedHashMap<String, WFSAPFieldInfo> map = new LinkedHashMap<String, WFSAPFieldInfo>();
		
		for (int i = 0; i < list.getFieldCount(); i++) {
			WFSAPFieldInfo fieldInfo = new WFSAPFieldInfo(list.getMetaData()
					.getName(i), getOFDataType(list.getMetaData().getTypeAsString(i)), "", list
					.getMetaData().getClassNameOfField(i), isoptional, list
					.getMetaData().isStructure(i),list.getMetaData().isTable(i));

			if (list.getMetaData().isStructure(i)) {
				// A nested structure gets its field name as the type name, and its own fields
				// become a child map built by the same method.
				fieldInfo.setFieldTypeName(list.getMetaData().getName(i));
				fieldInfo.setChildFieldInfoMap(getSAPFieldDetail(list.getStructure(i),isoptional));
			}
			// Upper-casing the key means field names that differ only in case would overwrite each
			// other. The top-level maps built in WFSAPGetFunParamDetail keep names as given.
			map.put(fieldInfo.getFieldName().toUpperCase(), fieldInfo);
		}

		return map;
	}

	/**
	 * Runs SWO_QUERY_API_OBJTYPES and collects the OBJTYPE column of each OBJTYPES row. Errors
	 * follow the same 4005 wrapping as the other list helpers.
	 */
	public ArrayList WFSAPGetBusinessObjectList(WFSAPConnectData connectData)
			throws WFSAPException {

		ArrayList functionList = new ArrayList();

		try {
			com.sap.conn.jco.JCoDestination dest = this
					.connectToSAP(connectData);
			com.sap.conn.jco.JCoFunction function = this.getFunction(dest,
					"SWO_QUERY_API_OBJTYPES");
			this.execute(dest, function);
			com.sap.conn.jco.JCoTable objectTypeTable = function
					.getTableParameterList().getTable("OBJTYPES");

			// Reads the current row and then advances, once per row. With zero rows the body never
			// runs and an empty list is returned.
			for (int i = 0; i < objectTypeTable.getNumRows(); i++) {
				functionList.add(objectTypeTable.getString("OBJTYPE"));
				objectTypeTable.nextRow();
			}
		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex
					.getMessage(), ex);
		}
		return functionList;
	}

	/**
	 * Runs SWO_QUERY_METHODS for one object type and maps each method name to its ABAP function
	 * name, both taken from the INFO table.
	 */
	public HashMap WFSAPGetBusinessObjectABAPFunList(
			WFSAPConnectData connectData, String businessObject)
			throws WFSAPException {
		HashMap functionMap = new HashMap();
		try {
			com.sap.conn.jco.JCoDestination dest = this
					.connectToSAP(connectData);
			com.sap.conn.jco.JCoFunction function = this.getFunction(dest,
					"SWO_QUERY_METHODS");
			function.getImportParameterList().setValue("OBJTYPE",
					businessObject);
			this.execute(dest, function);
			com.sap.conn.jco.JCoTable table = function.getTableParameterList()
					.getTable("INFO");

			// A METHOD value repeated in INFO keeps only the ABAPNAME of its last row.
			for (int i = 0; i < table.getNumRows(); i++) {
				functionMap.put(table.getString("METHOD"), table
						.getString("ABAPNAME"));
				table.nextRow();
			}

		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(4005, ex
					.getMessage(), ex);
		}

		return functionMap;
	}

	/**
	 * Connects, looks up the function by name and delegates the XML round trip to invokeFunction.
	 * WFSAPExceptions pass through unchanged.
	 */
	public String WFSAPInvokeFunction(WFSAPConnectData connectData,
			String functionName, String inputXML) throws WFSAPException {

		String outputXML = null;
		com.sap.conn.jco.JCoDestination dest;
		com.sap.conn.jco.JCoFunction function;
		try {

			dest = this.connectToSAP(connectData);
			function = this.getFunction(dest, functionName);
			outputXML = invokeFunction(dest, function, inputXML);
		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			// Other failures are wrapped without a numeric code, unlike the 4003 to 4005 codes
			// used elsewhere.
			throw new WFSAPException(ex.getMessage(), ex);
		}

		return outputXML;
	}

	/**
	 * Serializes a structure to an XML fragment with no wrapping root and no XML declaration. For
	 * example, "<Root><A><X>1</X></A></Root>" becomes "<A><X>1</X></A>". Any exception yields an
	 * empty string.
	 */
	private String getXMLForStructure(com.sap.conn.jco.JCoStructure struct,
			String fieldName) {
		String outputXML = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "Root", null);
			Node rootElement = docToBuild.getDocumentElement();
			ArrayList<Node> nodeList = createXMLNode(docToBuild, struct,
					fieldName);
			for (int i = 0; i < nodeList.size(); i++) {
				Node node = nodeList.get(i);
				rootElement.appendChild(node);
			}
			// A temporary Root element is needed because a DOM document allows only one top
			// element, while createXMLNode can return several sibling nodes.
			outputXML = getStringFromXMLDocument(docToBuild);
			outputXML = outputXML.replace("<Root>", "");
			outputXML = outputXML.replace("<Root/>", "");
			// Removing the opening tag first leaves the closing tag after the content, so its
			// index is above zero. When it is not found, the index is -1, a message is logged and
			// the text is returned without trimming.
			int index = outputXML.lastIndexOf("</Root>");
			
			if(index > 0) {
				outputXML = outputXML.substring(0,index); 
			} else {
					System.err.println("[WFSAPCallBrokerImplV30] getXMLForStructure() index for root node not found >> "+ index);   
			}
		} catch (Exception ex) {
			outputXML = "";
			CyteRiaUtil.getSharedInstance().printErr(ex);
		}

		return outputXML;

	}

	/**
	 * Serializes the whole document with default transformer settings. Leaving out the declaration
	 * lets the result be spliced into a larger XML string.
	 */
	private static String getStringFromXMLDocument(Document doc) throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		// Without this, each serialized fragment would begin with an XML declaration in the middle
		// of the output.
		transformer.setOutputProperty("omit-xml-declaration", "yes");
		DOMSource source = new DOMSource(doc);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformer.transform(source, result);
		String xmlString = sw.toString();
		return xmlString;
	}

	/**
	 * Escapes only &, < and >, which is enough for element text. Quotes are left as they are.
	 */
	private static String escapeXML(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Builds one element named fieldName holding a child element per plain field. A nested
	 * structure is not placed inside it. Its nodes come first in the returned list, as siblings,
	 * and the fieldName element comes last. For structure S with field A and nested structure T
	 * holding B, the list is [T(B), S(A)].
	 */
	private static ArrayList<Node> createXMLNode(Document docToBuild, com.sap.conn.jco.JCoStructure struct, String fieldName) {
		ArrayList<Node> listOfNodes = new ArrayList<Node>();
		String value = null;
		Node childNode;
		Node retNode = docToBuild.createElement(fieldName);
		for (int noOffield = 0; noOffield < struct.getFieldCount(); noOffield++) {
			String childFieldName = struct.getMetaData().getName(noOffield);
			childNode = docToBuild.createElement(childFieldName);
			value = null;
			if (!struct.getMetaData().isStructure(noOffield)) {
				// Fields of type code 1 whose text reads "0000-00-00" get an empty element. So do
				// other fields whose text is empty. The element itself is always added.
				if (struct.getMetaData().getType(noOffield) == 1) {
					if (!struct.getString(childFieldName).equals("0000-00-00")) {
						value = struct.getString(childFieldName);
					}
				} else if (!struct.getString(childFieldName).equals("")) {
					value = struct.getString(childFieldName);
				}
				if (value != null) {
					Text textNode = docToBuild.createTextNode(value);
					childNode.appendChild(textNode);
				}
				retNode.appendChild(childNode);
			} else {
				// Recursion flattens nesting of any depth into one list, with deeper structures
				// listed before their parents.
				ArrayList<Node> arrNodes = createXMLNode(docToBuild, struct.getStructure(noOffield), childFieldName);
				for (int i = 0; i < arrNodes.size(); i++) {
					listOfNodes.add(arrNodes.get(i));
				}
			}
		}
		listOfNodes.add(retNode);
		return listOfNodes;
	}

	/**
	 * Copies values from the XML node's children into the structure by field name, recursing into
	 * nested structures through the child node of the same name. Missing or empty values are
	 * skipped, so those fields keep their current value.
	 */
	public void setValue(Node node, com.sap.conn.jco.JCoStructure struct) {
		String value = "";
		for (int noOffield = 0; noOffield < struct.getFieldCount(); noOffield++) {
			String childFieldname = struct.getMetaData().getName(noOffield);
			if (!struct.getMetaData().isStructure(noOffield)) {
				value = WFXMLUtil.getValueOfChild(node, childFieldname);
				if (value != null && !value.equalsIgnoreCase("")) {
					struct.setValue(childFieldname, value);
				}
			} else {
				com.sap.conn.jco.JCoStructure childStruct = struct
						.getStructure(noOffield);
				Node importChildNode = WFXMLUtil.getChildNodeByName(node,
						childFieldname);
				setValue(importChildNode, childStruct);
			}
		}
	}

	/**
	 * Builds the input from the ImportParameters and TableParameters children of the document
	 * element, runs the function, then commits. Output is "<Parameters>" with an ExportParameters
	 * section, a TableParameters document and the commit's export fields.
	 */
	private String invokeFunction(com.sap.conn.jco.JCoDestination dest,
			com.sap.conn.jco.JCoFunction function, String inputXML)
			throws WFSAPException {

		com.sap.conn.jco.JCoParameterList importParamList = null;
		com.sap.conn.jco.JCoParameterList exportParamList = null;
		com.sap.conn.jco.JCoParameterList tableParamList = null;
		StringBuffer outputXML = new StringBuffer();

		String fieldName = null;

		Node mainNode;
		Node importParamNode;
		Node tableParamNode;

		String tablename = null;
		String valueStr = null;

		try {
			importParamList = function.getImportParameterList();
			tableParamList = function.getTableParameterList();

			// The input is parsed first. A malformed inputXML therefore fails before anything is
			// sent to SAP, and it is wrapped by the generic handler.
			Document doc = WFXMLUtil.createDocument(inputXML);
			mainNode = doc.getDocumentElement();

			importParamNode = WFXMLUtil.getChildNodeByName(mainNode,
					"ImportParameters");
			tableParamNode = WFXMLUtil.getChildNodeByName(mainNode,
					"TableParameters");

			if (importParamList != null && importParamNode != null) {
				for (int i = 0; i < importParamList.getFieldCount(); i++) {
					fieldName = importParamList.getMetaData().getName(i);

					if (!importParamList.getMetaData().isStructure(i)) {
						valueStr = WFXMLUtil.getValueOfChild(importParamNode,
								fieldName);

						// Empty or absent values are not set, which leaves the JCo default for
						// that import field.
						if (valueStr != null && !valueStr.equalsIgnoreCase("")) {
							importParamList.setValue(fieldName, valueStr);
						}
					} else {
						Node importChildNode = WFXMLUtil.getChildNodeByName(
								importParamNode, fieldName);
						if (importChildNode != null) {
							com.sap.conn.jco.JCoStructure struct = importParamList
									.getStructure(i);
							setValue(importChildNode, struct);
						}
					}
				}
			}

			if (tableParamList != null && tableParamNode != null) {
				for (int i = 0; i < tableParamList.getFieldCount(); i++) {
					com.sap.conn.jco.JCoTable table = tableParamList
							.getTable(i);
					tablename = tableParamList.getMetaData().getName(i);

					// get list of nodes of same name under tableParamNode
					NodeList tableChildNode = WFXMLUtil.getChildListByName(
							tableParamNode, tablename);
					// One row is appended per XML element that has the table's name. Zero matching
					// elements adds nothing, and the table is sent with the rows it already has.
					int nodeCount = tableChildNode.getLength();
					table.appendRows(nodeCount);

					// Each pass fills the table's current row and then moves on with nextRow. The
					// XML row at index row therefore lines up with one appended row.
					for (int row = 0; row < nodeCount; row++) {

						for (int count = 0; count < table.getFieldCount(); count++) {
							String tableFieldname = table.getMetaData()
									.getName(count);
							if (table.getMetaData().isStructure(count)) {
								com.sap.conn.jco.JCoStructure struct = table.getStructure(count);
								Node tableNode = WFXMLUtil.getChildNodeByName(tableChildNode.item(row), tableFieldname);
								setValue(tableNode, struct);
							} else {

								valueStr = WFXMLUtil.getValueOfChild(tableChildNode.item(row), tableFieldname);
								if (valueStr != null && !valueStr.equalsIgnoreCase("")) {
									table.setValue(count, valueStr);
								}
							}
						}

						// Advancing after filling keeps the next XML element from overwriting this
						// row.
						table.nextRow();
					}
				}
			}

			// The context begun here stays open across the commit call below, so both run in one
			// SAP session. It is closed only in the finally block.
			com.sap.conn.jco.JCoContext.begin(dest);
			function.execute(dest);

			outputXML.append("<Parameters>");

			exportParamList = function.getExportParameterList();

			outputXML.append("<ExportParameters>");
			if (exportParamList != null) {

				for (int i = 0; i < exportParamList.getFieldCount(); i++) {
					fieldName = exportParamList.getMetaData().getName(i);

					if (exportParamList.getMetaData().isStructure(i)) {
						com.sap.conn.jco.JCoStructure struct = exportParamList
								.getStructure(fieldName);
						outputXML.append(getXMLForStructure(struct, fieldName));
					} else {
						outputXML.append("<" + fieldName + ">");
						// Values of type code 1 are appended without escaping. Other non-empty
						// values go through escapeXML. Empty values give an empty element.
						if (exportParamList.getMetaData().getType(i) == 1) {
							if (!exportParamList.getString(fieldName).equals(
									"0000-00-00")) {
								outputXML.append(exportParamList
										.getString(fieldName));
							}

						} else if (!exportParamList.getString(fieldName)
								.equals("")) {
							outputXML.append(escapeXML(exportParamList
									.getString(fieldName)));
						}
						outputXML.append("</" + fieldName + ">");
					}

				}

			}
			outputXML.append("</ExportParameters>");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// The table output is built as a DOM, so its text is escaped by the serializer instead
			// of by escapeXML.
			Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "TableParameters", null);

			Node rootElement = docToBuild.getDocumentElement();
			// Each table row becomes one element named after the table parameter, with one child
			// per field; a structure field adds its element nodes inside the row.
			if (tableParamList != null) {
				for (int i = 0; i < tableParamList.getFieldCount(); i++) {
					com.sap.conn.jco.JCoTable table = tableParamList.getTable(i);

					for (int row = 0; row < table.getNumRows(); row++) {
						Node childNode = docToBuild.createElement(tableParamList.getMetaData().getName(i));
						for (int count = 0; count < table.getFieldCount(); count++) {
							String tableFieldname = table.getMetaData().getName(count);
							if (table.getMetaData().isStructure(count)) {
								com.sap.conn.jco.JCoStructure struct = table.getStructure(count);
								// createXMLNode may return several sibling nodes for a nested
								// structure. All of them are attached directly under the row
								// element.
								for (Node structNode : createXMLNode(docToBuild, struct, tableFieldname)) {
									childNode.appendChild(structNode);
								}
							} else {
								Node subChildNode = docToBuild.createElement(tableFieldname);
								if (table.getMetaData().getType(count) == 1) {
									if (!table.getString(tableFieldname).equals("0000-00-00")) {
										Text textNode = docToBuild.createTextNode(table.getString(tableFieldname));
										subChildNode.appendChild(textNode);
									}
								} else if (!table.getString(tableFieldname).equals("")) {
									Text textNode = docToBuild.createTextNode(table.getString(tableFieldname));
									subChildNode.appendChild(textNode);
								}
								childNode.appendChild(subChildNode);
							}
						}
						// The cursor moves after the current row has been read, so every row from
						// the start of the table is emitted once.
						table.nextRow();
						rootElement.appendChild(childNode);
					}
				}
			}
			// With no tables, this appends an empty TableParameters element.
			outputXML.append(getStringFromXMLDocument(docToBuild));

			// Reusing the function variable means the ABAP-exception handler below would read the
			// commit function's exceptions. However, the commit is called through executeCommit,
			// which does not rethrow, so a JCoException in that handler comes only from the first
			// execute.
			function = getFunction(dest, "BAPI_TRANSACTION_COMMIT");
			function.getImportParameterList().setValue("WAIT", "X");
			// Passing "X" for WAIT makes the commit wait until its updates have finished before
			// returning.
			this.executeCommit(dest, function);
			com.sap.conn.jco.JCoParameterList commitExportParamList = function
					.getExportParameterList();
			if (commitExportParamList != null) {

				for (int i = 0; i < commitExportParamList.getFieldCount(); i++) {

					String commitFieldName = commitExportParamList
							.getMetaData().getName(i);
					if (commitExportParamList.getMetaData().isStructure(i)) {
						com.sap.conn.jco.JCoStructure commitStruct = commitExportParamList
								.getStructure(commitFieldName);
						outputXML
								.append(getXMLForStructure(commitStruct, commitFieldName));
					} 
					else {
						outputXML.append("<" + commitFieldName + ">");
						if (commitExportParamList.getMetaData().getType(i) == 1) {
							if (!commitExportParamList.getString(
									commitFieldName).equals("0000-00-00")) {
								outputXML.append(commitExportParamList
										.getString(commitFieldName));
							}

						}

						else if (!commitExportParamList.getString(
								commitFieldName).equals("")) {
							outputXML.append(escapeXML(commitExportParamList
									.getString(commitFieldName)));
						}

						outputXML.append("</" + commitFieldName + ">");
					}

				}

			}
			outputXML.append("</Parameters>");

		} catch (WFSAPException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw ex;
		} catch (com.sap.conn.jco.JCoException ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			// Only ABAP exceptions raised by the function are turned into XML. Other JCo failures,
			// such as connection or system errors, are rethrown as WFSAPException.
			if (ex.getGroup() != AbapException.JCO_ERROR_ABAP_EXCEPTION) {
				throw new WFSAPException(ex.getMessage(), ex);

			} else {
				// This point is reached before "<Parameters>" was first appended, so the output
				// contains only this section. Every entry of the function's exception list is
				// written, keyed by its ABAP key. A null list yields an empty string.
				com.sap.conn.jco.AbapException[] exceptions = function
						.getExceptionList();
				outputXML.append("<Parameters>");
				if (exceptions != null) {
					outputXML.append("<ABAPExceptions>");
					for (int count = 0; count < exceptions.length; count++) {
						outputXML.append("<" + exceptions[count].getKey()
								+ ">");
						outputXML.append(exceptions[count].getMessage());
						outputXML.append("</" + exceptions[count].getKey()
								+ ">");
					}
					outputXML.append("</ABAPExceptions>");
					outputXML.append("</Parameters>");
				}
			}
		} catch (Exception ex) {
			CyteRiaUtil.getSharedInstance().printOut(
					"EXCEPTION >> " + ex.getMessage());
			CyteRiaUtil.getSharedInstance().printErr(ex);
			throw new WFSAPException(ex.getMessage(), ex);
		} finally {
			try {
				// begin was called once here and again by executeCommit. Each call nests the
				// context, so end repeats until the destination is no longer stateful.
				while (com.sap.conn.jco.JCoContext.isStateful(dest)) {
					com.sap.conn.jco.JCoContext.end(dest);
				}
			} catch (com.sap.conn.jco.JCoException ex) {
				CyteRiaUtil.getSharedInstance().printErr(ex);
			}
		}

		return outputXML.toString();
	}
}
