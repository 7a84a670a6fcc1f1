/*
 * Holds the shared string constants of the SAP connector: OmniDocs dataclass field names that link
 * a document to an SAP object, the four lifecycle command words, the package prefix for hook
 * classes, two fixed error texts and the HTML help texts for the configuration screens. Because
 * this is an interface, every field is implicitly public static final, and any class that
 * implements it can use the names without qualification. Several values must equal field names
 * defined in the OmniDocs dataclass, so changing such a value also means renaming the field in
 * OmniDocs.
 */
package com.garlevel.omni.sapconnector.config;

/**
 * Declares no methods, only constants; the explicit public static final modifiers repeat what the
 * language already applies to interface fields.
 */
public interface WFConstants {
	/**
	 * Dataclass field that stores the SAP document id; tooltip_sapdocIdFieldName gives this same
	 * name as the preferred choice for that field.
	 */
	public static final String DC_SAPDocID = "SAPDocId";
	/**
	 * These flag names correspond to the mandatory fields listed in tooltip_dmsDataClass for the
	 * Archive Link, Update Data and Barcode Link service types.
	 */
	public static final String DC_LinkSAP = "LinkWithSap";// if user set this
															// flag from omni
															// application then,
															// link in sap
															// related object
	public static final String DC_LinkBcSAP = "LinkBcWithSap";// if user set
																// this flag
																// from omni
																// application
																// then, link in
																// sap related
																// barcode
																// object
	public static final String DC_UpdateSAP = "UpdateSapData";// if user set this
																// flag from omni
																// application
																// then, update
																// sap ids in
																// desired
																// dataclass
	public static final String DC_SAPObject = "SapObject";// mandatory fields,
															// do not change
															// dataclass field
															// name
	public static final String DC_ObjectId = "ObjectId";// mandatory fields, do
														// not change dataclass
														// field name
	public static final String DC_DocTypeId = "DocumentType";// mandatory
																// fields, do not
																// change
																// dataclass field
																// name
	public static final String WFConstant_Start = "Start";
	/**
	 * Start, Stop, Restart and Exit are the four lifecycle commands whose help texts are
	 * tooltip_start, tooltip_stop, tooltip_restart and tooltip_exit below.
	 */
	public static final String WFConstant_Stop = "Stop";
	public static final String WFConstant_Restart = "Restart";
	public static final String WFConstant_Exit = "Exit";
	/**
	 * Package prefix ending in a dot, so a configured hook class name is appended directly:
	 * "MyHook" gives "com.garlevel.hookClass.MyHook".
	 */
	public static final String WFConstant_HookClassPath = "com.garlevel.hookClass.";
	/**
	 * The first text covers failing to reach the OmniDocs server at all, the second a failure
	 * reported while the transaction server runs a call.
	 */
	public static final String strCommunicationError = "Communication error while connecting with Omnidocs Server";
	public static final String strODError = "Error while executing at Omnidocs Transaction Server";
	// Tooltips
	public static final String tooltip_start = "<html><B>START</B><br><br>Starts all enable services.<br> </html>";
	public static final String tooltip_stop = "<html><B>STOP</B><br><br>Stop all running services.<br> </html>";
	public static final String tooltip_restart = "<html><B>RESTART</B><br><br>RESTART all running services.<br> </html>";
	public static final String tooltip_reset = "<html><B>RESET</B><br><br>Undo changes.<BR>Reset to last saved configurations.<br> </html>";
	/**
	 * Saved settings only take effect after a restart, so running services keep their old
	 * configuration until then.
	 */
	public static final String tooltip_save = "<html><B>SAVE</B><br><br>Saves global configuration as well as local (service) configuration.<br>Changes will come into effect after RESTART.<br> </html>";
	/**
	 * Exit also stops every running service, as its text warns.
	 */
	public static final String tooltip_exit = "<html><B>EXIT</B><br><br>Close this user interface.<BR>NOTE :- This will stop all running services.<br> </html>";
	public static final String tooltip_new = "<html><B>NEW</B><br><br>Add new service instance.<br> </html>";
	public static final String tooltip_remove = "<html><B>REMOVE</B><br><br>Remove service instance.<br> </html>";
	public static final String tooltip_confirm = "<html><B>CONFIRM</B><br><br>Confirm addition of new service.<br>NOTE:- Press save button to save the changes permanently.<br> </html>";
	public static final String tooltip_edit = "<html><B>EDIT</B><br><br>Edit existing configuration.<br> </html>";
	public static final String tooltip_fetchCabinet = "<html><B>FETCH CABINET LIST</B><br><br>Connect to OmniDocs and <br>   fetch the list of cabinets.<br></html>";
	public static final String tooltip_connectDMS = "<html><B>CONNECT TO DMS</B><br><br>Connect to OmniDocs, verify credentials <br>   and fetch the list of dataclasses.<br> </html>";
	public static final String tooltip_mappings = "<html><B>ARCHIVE LINK MAPPINGS</B><br><br>Edit existing configuration.<br> </html>";
	public static final String tooltip_appServerIP = "<html><B>Application Server IP</B><br><br>HostName or IP of application server where OmniDocs binaries are deployed.<br> </html>";
	/**
	 * Asks for the RMI port rather than an HTTP port of the application server that hosts
	 * OmniDocs.
	 */
	public static final String tooltip_appServerPort = "<html><B>Application Server Port</B><br><br>RMI port of application server where OmniDocs binaries are deployed.<br> </html>";
	public static final String tooltip_appServerType = "<html><B>Application Server Type</B><br><br>Type of application server where OmniDocs binaries are deployed.<br> </html>";
	/**
	 * The cabinet is described as the OmniDocs database schema name.
	 */
	public static final String tooltip_cabinetName = "<html><B>Cabinet Name</B><br><br>OmniDocs cabinet (database schema) name.<br> </html>";
	/**
	 * One OmniDocs user is shared by all service instances and must belong to the supervisor
	 * group.
	 */
	public static final String tooltip_userName = "<html><B>OmniDocs UserName</B><br><br>User available in OmniDocs, this will be shared by all service instances.<br>NOTE:- User should be a member of supervisor group.<br> </html>";
	public static final String tooltip_password = "<html><B>OmniDocs Password</B><br><br>Password for OmniDocs user, check credentials by clicking on <B><I>Connect To DMS</I></B> button.<br> </html>";
	/**
	 * The sleep time is given in seconds and applies only when a service finds no data.
	 */
	public static final String tooltip_sleepTime = "<html><B>Sleep Time</B><br><br>Duration for which service will sleep in case of no data.<br>This duration is in seconds.<br> </html>";
	public static final String tooltip_encoding = "<html><B>Encoding</B><br><br>Newer versions of OmniDocs run on UTF-8 encoding.</html>";
	public static final String tooltip_SAPHostName = "<html><B>SAP HostName</B><br><br>Enter SAP server hostname or IP.</html>";
	/**
	 * The system number has two digits and the client three, as in the examples 00 and 800.
	 */
	public static final String tooltip_SAPSystemNo = "<html><B>SAP System Number</B><br><br>Enter 2 digit SAP system number e.g. 00, 01 etc.</html>";
	public static final String tooltip_SAPClient = "<html><B>SAP Client</B><br><br>Enter 3 digit SAP client e.g. 110, 610, 800 etc.</html>";
	/**
	 * The SAP user needs rights for a JCO connection and for the three function modules named
	 * here.
	 */
	public static final String tooltip_SAPuserName = "<html><B>SAP UserName</B><br><br>Enter SAP username, having authorizations for JCO connection <br>   and execution of function modules namely <br>    <B>ARCHIV_CONNECTION_INSERT</B>, <br>    <B>ARCHIV_ARCHIVCONNECTIONS_FIND</B> & <br>    <B>BAPI_BARCODE_SENDLIST</B>.</html>";
	public static final String tooltip_SAPpassword = "<html><B>SAP Password</B><br><br>Password for SAP user.<br> </html>";
	public static final String tooltip_language = "<html><B>SAP Language</B><br><br>E.G. EN.<br> </html>";
	public static final String tooltip_jcoversion = "<html><B>JCO Library Version</B><br><br>This component can be downloaded from SAP masterplace.<br> </html>";
	/**
	 * A pool size close to the number of registered service instances is suggested.
	 */
	public static final String tooltip_jcopoolsize = "<html><B>JCO Pool Size</B><br><br>Roughly same as the number of service instances registered.<br> </html>";
	public static final String tooltip_servicename = "<html><B>Service Name</B><br><br>Logical name for service instance.<br> </html>";
	/**
	 * Three service types are described here: Archive Link, Update Data and Barcode Link.
	 */
	public static final String tooltip_serviceType = "<html><B>Service Type</B><br><br>Archive Link :- Search the documents in OmniDocs and <br>          link with SAP business object.<br> Update Data :- Set the SAP business object key field value in <br>          OmniDocs dataclass for already linked images. <br>Barcode Link :- Archive link creation for barcode scenario.</html>";
	/**
	 * The fields listed per service type match the DC_ constants at the top of this interface.
	 */
	public static final String tooltip_dmsDataClass = "<html><B>OmniDocs DataClass Name</B><br><br>Mandatory fields - <br>Archive Link : SAP business object key field, SAPDocId & LinkWithSAP. <br>Update Data : SAPDocId, LinkWithSap, UpdateSapData, SapObject, ObjectId & DocumentType.<br>Update Data : SAPDocId, BCLinkWithSap & BarCode.</html>";
	public static final String tooltip_sapcontrep = "<html><B>SAP content repository</B><br><br>As defined in OAC0, document area \"Archive Link\". <br></html>";
	public static final String tooltip_sapdocIdFieldName = "<html><B>DataClass field for SAPDocId</B><br><br>DataClass FieldName for SAPDocId, preferred name \"SAPDocId\".<br></html>";
	/**
	 * A hook class is optional and is called after its operation; it must provide execute with
	 * four String inputs, and its name is appended to WFConstant_HookClassPath.
	 */
	public static final String tooltip_hookClassName = "<html><B>Hook Class Name</B><br><br>Optional. Hook class will be invoked after respective operation.<br>Method Name to be implemented is execute.<br>Input parameters : <br>      String serviceName<br>      String serviceType<br>      String sapDocId<br>      String sapDocType<br></html>";

}
