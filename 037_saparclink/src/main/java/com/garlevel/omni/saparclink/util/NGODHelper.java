/*
 * Builds XML requests for cabinet operations on a document server, sends them through the shared
 * NGEjbClient and reads the replies with XMLParser. Most public methods go through makeCall, which
 * logs each request with the password masked, logs each reply, and returns null when the call
 * raises NGException. executeDBScript instead calls the client directly with an AppServerInfo
 * looked up from the given NGDMSInfo. connectToOmniDocs yields the UserDBId session value that the
 * data class methods and disconnectFromOmniDocs put into their requests. A reply Status of "0" is
 * read as success, and the defaultDataClass field links the data class lookup to the data class
 * creation.
 */
package com.garlevel.omni.saparclink.util;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.saparclink.data.DataClassFieldInfo;
import com.garlevel.omni.saparclink.data.DataClassInfo;
import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.excp.NGException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class NGODHelper {

	/**
	 * Used twice: matched case-insensitively against existing class names in
	 * createDefaultDataClass, and sent as DataDefName when that class has to be created. Changing
	 * it changes which class is reused or created.
	 */
	private String defaultDataClass = "NGSAPDefault";
	
	//This Method making call to the EJB server.
	public String makeCall(String inputXML) {

		// The server address always comes from the singleton's NGDMSInfo. The NGDMSInfo objects
		// passed to the public methods only supply cabinet names here.
		String appServerIP	= NGArcLinkSingleton.getSharedInstance().getNGDMSInfo().getAppServerIP();
		String appServerPort	= NGArcLinkSingleton.getSharedInstance().getNGDMSInfo().getAppServerPort();
		String appServerType	= NGArcLinkSingleton.getSharedInstance().getNGDMSInfo().getAppServerType();

		String outputXML	= null;

		try {
			// Only the logged copy is masked. The request sent on the next line still holds the
			// real password.
			NGArcLinkSingleton.getSharedInstance().writeOut(maskPassword(inputXML));
			outputXML		= NGEjbClient.getSharedInstance().makeCall(appServerIP, appServerPort, appServerType, inputXML);
			NGArcLinkSingleton.getSharedInstance().writeOut(outputXML);

		} catch (NGException ex) {

			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] makeCall() Exception In executing >> ");
			NGArcLinkSingleton.getSharedInstance().writeErr(maskPassword(inputXML));
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] makeCall() AppServerIP >> " + appServerIP);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] makeCall() AppServerPort >> " + appServerPort);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] makeCall() AppServerType >> " + appServerType);
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] makeCall()", ex);

		} 
		return outputXML;
	}

	//Hides the password of a connect request before it is logged.
	private String maskPassword(String xml) {
		if (xml == null) {
			return null;
		}
		// (?s) lets the dot match newlines, and the lazy .*? stops at the first closing tag, so
		// each UserPassword element is masked separately. For example,
		// "<UserPassword>abc</UserPassword>" becomes "<UserPassword>****</UserPassword>". The tag
		// match is case-sensitive.
		return xml.replaceAll("(?s)<UserPassword>.*?</UserPassword>", "<UserPassword>****</UserPassword>");
	}
	
	//This Method connecting to the OmniDocs Server.
	public String connectToOmniDocs(NGDMSInfo ngDMSInfo, String userName, String password) {
		String outputXML = makeCall(getConnectXML(ngDMSInfo, userName, password));
		XMLParser parser = new XMLParser(outputXML);
		@SuppressWarnings("unused")
		String status 	= parser.getValueOf("Status");
		// The UserDBId value is returned whatever Status says. It is the session id that later
		// requests must carry.
		String sessionId = parser.getValueOf("UserDBId");
		return sessionId;
	}

	
	//This will execute the database upgrade script in omnidocs database.
	public boolean executeDBScript(NGDMSInfo ngDMSInfo) {

		boolean status = false;

		try {
			
			NGArcLinkSingleton.getSharedInstance().writeOut("[NGODHelper] executeDBScript()");

			// Unlike makeCall, this path takes the server type, IP and port from the ngDMSInfo
			// argument, not from the singleton.
			AppServerInfo appServerInfo = NGEjbClient.getSharedInstance().getAppServerInfo(ngDMSInfo.getAppServerType());

			StringBuffer inputXML = new StringBuffer(100);
			inputXML.append("<Command>");
			inputXML.append("<AdminOption>RunScript</AdminOption><Help>RunScript</Help><Remark>RunScript</Remark>");
			inputXML.append("<Input>");
			inputXML.append("<CabinetName>");
			inputXML.append(ngDMSInfo.getCabinetName());
			inputXML.append("</CabinetName>");

			inputXML.append("<Script>");
			// The whole file content is inserted verbatim between the Script tags. An error while
			// reading the file lands in the catch below, and the method returns false.
			inputXML.append(readScriptFile());
			inputXML.append("</Script>");

			inputXML.append("</Input>");
			inputXML.append("</Command>");

			String output = NGEjbClient
					.getSharedInstance()
					.makeCall(new Object[] {
													appServerInfo,
													ngDMSInfo.getAppServerIP(),
													ngDMSInfo.getAppServerPort()
												},
									"OmniDocs",
									"Admin",
									inputXML.toString()
								);

			NGArcLinkSingleton.getSharedInstance().writeOut(output);
						
			XMLParser parser = new XMLParser(output);
			String statusStr = parser.getValueOf("Status");

			// Here Status is compared without trimming, unlike the other status checks in this
			// class.
			if (statusStr != null && statusStr.equalsIgnoreCase("0")) {
				status = true;
			} else {
				status = false;
			}

		} catch (Exception ignored) {
			status = false;
			NGArcLinkSingleton.getSharedInstance().writeErr(ignored);
		}

		return status;
	}

	//This is to get the upgrade SQL script from the disk.
	private String readScriptFile() throws FileNotFoundException, IOException {

		// The script is always read from <user dir>/Scripts/ngsapupgrade.sql.
		String fileName = NGArcLinkSingleton.getSharedInstance().getUserDir() + File.separator + "Scripts" + File.separator + "ngsapupgrade.sql";

		// The length is taken before the file is opened. A missing file gives length 0, and the
		// FileInputStream constructor then throws FileNotFoundException to the caller.
		long len = new File(fileName).length();
		FileInputStream fin = null;
		byte scriptBytes[];

		String script = null;

		try {

			fin = new FileInputStream(fileName);
			// The buffer is sized from the length cast to int.
			scriptBytes = new byte[(int) len];
			fin.read(scriptBytes);
			fin.close();
			// Clearing fin after a normal close stops the finally block from closing it a second
			// time. The finally block only closes the stream when an exception struck between
			// opening and closing.
			fin = null;
			// The bytes are decoded with the platform default charset.
			script = new String(scriptBytes);

		} finally {
			if (fin != null) {
				fin.close();
				fin = null;
			}
		}

		NGArcLinkSingleton.getSharedInstance().writeOut("[NGODHelper] readScriptFile, script to execute >> ");
		// The full script text is written to the output log.
		NGArcLinkSingleton.getSharedInstance().writeOut(script);

		return script;

	}	
	
	//This disconnects from OmniDocs.
	public boolean disconnectFromOmniDocs(NGDMSInfo ngDMSInfo, String sessionId) {
		boolean status = false;
		String outputXML = makeCall(getDisconnectXML(ngDMSInfo, sessionId));
		XMLParser parser = new XMLParser(outputXML);
		String statusStr = parser.getValueOf("Status");
		// Success only when the trimmed Status equals "0". Any other status, or a missing one,
		// returns false.
		if (statusStr != null && statusStr.trim().equalsIgnoreCase("0")) {
			status = true;
		}
		return status;
	}	
	
		//This will return the site id and site path from xml.
	public String[] getSiteForCabinet(NGDMSInfo ngDMSInfo){
		String[] site = null;
		// The site list request carries the cabinet name but no session id.
		String outputXML = makeCall(getSiteListXML(ngDMSInfo.getCabinetName()));
		XMLParser parser = new XMLParser(outputXML);
		String statusStr = parser.getValueOf("Status");
		// Returns null unless Status is "0". On success the array holds the Id value at [0] and
		// the Path value at [1].
		if (statusStr != null && statusStr.trim().equalsIgnoreCase("0")) {
			site = new String[2];
			site[0] = parser.getValueOf("Id");
			site[1] = parser.getValueOf("Path");
		}
		return site;
	}	
	
	//This will return the volume id and volume name form xml.	
	public String[] getVolumeForCabinet(NGDMSInfo ngDMSInfo){
		String[] volume = null;
		String outputXML = makeCall(getVolumeListXML(ngDMSInfo.getCabinetName()));
		XMLParser parser = new XMLParser(outputXML);
		String statusStr = parser.getValueOf("Status");
		// Same shape as the site lookup: null unless Status is "0", otherwise VolumeIndex at [0]
		// and VolumeName at [1].
		if (statusStr != null && statusStr.trim().equalsIgnoreCase("0")) {
			volume = new String[2];
			volume[0] = parser.getValueOf("VolumeIndex");
			volume[1] = parser.getValueOf("VolumeName");
		}
		return volume;
	}	
	
	//This will return the list of cabinet name.
	public ArrayList getCabinetList(NGDMSInfo ngDMSInfo){
		// Any exception is caught below, so the caller gets an empty list or the cabinets gathered
		// before the failure.
		ArrayList cabinetList = new ArrayList();
		try{
		String outputXML = makeCall(getCabinetListXML());
		XMLParser parser = new XMLParser(outputXML);
		int noOfCabinets = parser.getNoOfFields("CabinetStructure");
		int endIndex = 0; int startIndex = 0;
		for(int i = 0; i < noOfCabinets; i++){
			// Each search starts at the previous element's end, so the loop walks the
			// CabinetStructure elements in order. With two cabinets, the first pass searches from
			// 0 and finds the first element. The second pass searches from that element's end and
			// finds the second.
			startIndex 	= parser.getStartIndex("CabinetStructure", endIndex, Integer.MAX_VALUE);
			endIndex 	= parser.getEndIndex("CabinetStructure", startIndex, Integer.MAX_VALUE);
			// CabinetName is looked up only inside the current element's bounds, so each name
			// belongs to its own cabinet.
			cabinetList.add(parser.getValueOf("CabinetName", startIndex, endIndex));
			startIndex = endIndex;
		}
		}catch(Exception ex){
			NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] getCabinetList", ex);
		}
		return cabinetList;
	}
	
	//This will create the data class on the server.
	public String createDefaultDataClass(NGDMSInfo ngDMSInfo, String sessionId){
		
		boolean status 		= false;
		boolean existFlag	= false;
		
		// "-1" is returned when the class is not found and the create request does not report
		// Status "0".
		String dataDefId = "-1";
		
		// Costs one server round trip. An empty list simply leads to the create request.
		ArrayList dataClassList = getDataClasses(ngDMSInfo, sessionId);
		
		Iterator itr = dataClassList.iterator();

		DataClassInfo dataClassInfo = null;
		String dcName = null;

		while(itr.hasNext()){

			dataClassInfo = (DataClassInfo) itr.next();
			dcName = dataClassInfo.getDataClassName();

			// The first class whose name matches defaultDataClass, ignoring case, wins, and its id
			// is reused without creating anything.
			if(dcName.equalsIgnoreCase(defaultDataClass)) {
				existFlag = true;
				dataDefId = String.valueOf(dataClassInfo.getDataClassId());
				break;
			}
		}
		
		if(existFlag == false) {

			String outputXML = makeCall(createDefaultDataClassXML(ngDMSInfo.getCabinetName(), sessionId));
			XMLParser parser = new XMLParser(outputXML);
			String statusStr = parser.getValueOf("Status");

			if (statusStr != null && statusStr.trim().equalsIgnoreCase("0")) {
				status = true;
				// On success the new class id is taken from DataDefIndex in the create reply.
				dataDefId = parser.getValueOf("DataDefIndex");
			} else {
				status = false;
			}

		} else {
			status = true;
		}
		
		return dataDefId;
	}
	
	//This will return the list of DataDefination.
	public ArrayList getDataClasses(NGDMSInfo ngDMSInfo, String sessionId) {

		NGArcLinkSingleton.getSharedInstance().writeOut("[NGODHelper] getDataClasses()");

		ArrayList dataClasses = new ArrayList();
		String outputXML = makeCall(getDataClassXML(ngDMSInfo.getCabinetName(), sessionId));

		XMLParser parser = new XMLParser(outputXML);
		// The number of DataDefinition elements fixes the loop count. Each pass below narrows to
		// one element.
		int noOfDataClasses = parser.getNoOfFields("DataDefinition");
		DataClassInfo dataClassInfo = null;

		int endIndex = 0; int startIndex = 0;

		for(int i = 0; i < noOfDataClasses; i++){
			dataClassInfo = new DataClassInfo();
			// The bounds are advanced before the try block, so an entry that fails to parse is
			// logged and skipped, and the next pass still moves on to the next element.
			startIndex 	= parser.getStartIndex("DataDefinition", endIndex, Integer.MAX_VALUE);
			endIndex 	= parser.getEndIndex("DataDefinition", startIndex, Integer.MAX_VALUE);
			try {
				// A DataDefIndex that is not an integer throws here, and that class is left out of
				// the list.
				dataClassInfo.setDataClassId(Integer.parseInt(parser.getValueOf("DataDefIndex", startIndex, endIndex)));
				dataClassInfo.setDataClassName(parser.getValueOf("DataDefName", startIndex, endIndex));
				dataClasses.add(dataClassInfo);
			}
			catch(Exception ex)	{
				NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] getDataClasses()", ex);
			}
			startIndex = endIndex;
		}

		return dataClasses;
	}
		
	//This will return the list of DataDeefination fields.
	public ArrayList getDataClassFields(NGDMSInfo ngDMSInfo, String sessionId, String dataDefId) {

		ArrayList dataClassFields = new ArrayList();
		// dataDefId is sent as given inside the DataDefIndex element.
		String outputXML = makeCall(getDataClassFieldXML(ngDMSInfo.getCabinetName(), sessionId, dataDefId));
		
		XMLParser parser = new XMLParser(outputXML);
		int noOfFields = parser.getNoOfFields("Field");
		DataClassFieldInfo dataClassFieldInfo = null;
		int endIndex = 0; int startIndex = 0;

		for(int i = 0; i < noOfFields; i++){

			dataClassFieldInfo = new DataClassFieldInfo();

			// Same walk as getDataClasses, over Field elements. A field whose IndexId does not
			// parse as an integer is logged and skipped.
			startIndex 	= parser.getStartIndex("Field", endIndex, Integer.MAX_VALUE);
			endIndex 	= parser.getEndIndex("Field", startIndex, Integer.MAX_VALUE);

			try {
				dataClassFieldInfo.setDataClassFieldId(Integer.parseInt(parser.getValueOf("IndexId", startIndex, endIndex)));
				dataClassFieldInfo.setDataClassFieldName(parser.getValueOf("IndexName", startIndex, endIndex));
				dataClassFields.add(dataClassFieldInfo);
			}
			catch(Exception ex)	{
				NGArcLinkSingleton.getSharedInstance().writeErr("[NGODHelper] getDataClassFields()", ex);
			}

			startIndex = endIndex;
		}
		
		return dataClassFields;
	}
	
	//For connecting to the omni docs
	private String getConnectXML(NGDMSInfo ngDMSInfo, String userName, String password){

		// The cabinet name, user name and password are concatenated as they are, with no XML
		// escaping.
		StringBuffer strBuff = new StringBuffer(300);
		strBuff.append("<NGOConnectCabinet_Input>");
		strBuff.append("<Option>NGOConnectCabinet</Option>");
		strBuff.append("<CabinetName>");
		strBuff.append(ngDMSInfo.getCabinetName());
		strBuff.append("</CabinetName>");
		strBuff.append("<UserName>");
		strBuff.append(userName);
		strBuff.append("</UserName>");
		strBuff.append("<UserPassword>");
		strBuff.append(password);
		strBuff.append("</UserPassword>");
		strBuff.append("<UserType>U</UserType>");
		strBuff.append("<UserExist>N</UserExist>");
		strBuff.append("</NGOConnectCabinet_Input>");
		return strBuff.toString();
	}
	
	//Disconnecting to the omni docs
	private String getDisconnectXML(NGDMSInfo ngDMSInfo, String sessionId) {

		StringBuffer output = new StringBuffer(50);

		// Unlike the other builders, this request starts with a header line, and each element ends
		// with a newline.
		output.append("<? Xml Version=\"1.0\"?>\n");
		output.append("<NGODisconnectCabinet_Input>\n");
		output.append("<Option>NGODisconnectCabinet</Option>\n");
		output.append("<CabinetName>");
		output.append(ngDMSInfo.getCabinetName());
		output.append("</CabinetName>\n");
		output.append("<UserDBId>");
		// The session id returned by connectToOmniDocs goes here.
		output.append(sessionId);
		output.append("</UserDBId>\n");
		output.append("</NGODisconnectCabinet_Input>\n");

		return output.toString();
	}
	
	/**
	 * This request carries only the option, with no cabinet name or session id.
	 */
	private String getCabinetListXML(){
		StringBuffer strbuff = new StringBuffer(100);
		strbuff.append("<NGOGetListOfCabinets_Input>");
		strbuff.append("<Option>NGOGetListOfCabinets</Option>");
		strbuff.append("</NGOGetListOfCabinets_Input>");
		return strbuff.toString();
	}
	
	public String getDataClassXML(String cabinetName, String userDBId) {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<NGOGetDataDefList_Input>");

		// Asks for up to 32000 records from position 0 in a single request. No further pages are
		// fetched.
		strBuff.append(appendTagAndValue("OrderBy", "2"));
		strBuff.append(appendTagAndValue("Option", "NGOGetDataDefListExt"));
		strBuff.append(appendConnectInfo(cabinetName, userDBId).toString());
		strBuff.append(appendTagAndValue("PreviousIndex", "0"));
		strBuff.append(appendTagAndValue("StartPos", "0"));
		strBuff.append(appendTagAndValue("NoOfRecordsToFetch", "32000"));

		strBuff.append("</NGOGetDataDefList_Input>");

		return strBuff.toString();
	}	
		
	public String getDataClassFieldXML(String cabinetName, String userDBId, String dataDefId) {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<NGOGetDataDefProperty_Input>");

		strBuff.append(appendTagAndValue("Option", "NGOGetDataDefProperty"));
		strBuff.append(appendConnectInfo(cabinetName, userDBId).toString());
		strBuff.append(appendTagAndValue("DataDefIndex", dataDefId));

		strBuff.append("</NGOGetDataDefProperty_Input>");

		return strBuff.toString();
	}	
		
	public String getSiteListXML(String cabinetName){

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<NGOISGetSitesList_Input>");
		strBuff.append(appendTagAndValue("Option","NGOISGetSitesList"));
		strBuff.append(appendTagAndValue("CabinetName", cabinetName));
		strBuff.append("</NGOISGetSitesList_Input>");

		return strBuff.toString();
	}

	public String getVolumeListXML(String cabinetName){

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<NGOISGetVolumesList_Input>");
		strBuff.append(appendTagAndValue("Option", "NGOISGetVolumesList"));
		strBuff.append(appendTagAndValue("CabinetName", cabinetName));
		strBuff.append("</NGOISGetVolumesList_Input>");

		return strBuff.toString();
	}	
	
	
	/**
	 * Wraps a value in a start and end tag without escaping. For example, ("Option", "X") gives
	 * "<Option>X</Option>". A null value is written as the text "null" by StringBuffer.append.
	 */
	public String appendTagAndValue(String tag, String value) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<");strBuff.append(tag);strBuff.append(">");
		strBuff.append(value);
		strBuff.append("</");strBuff.append(tag);strBuff.append(">");
		return strBuff.toString();
	}
	
	/**
	 * Gives CabinetName followed by UserDBId. Callers append its text right after their Option
	 * element.
	 */
	private StringBuffer appendConnectInfo(String cabinetName, String userDBId) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(appendTagAndValue("CabinetName", cabinetName));
		strBuff.append(appendTagAndValue("UserDBId", userDBId));
		return strBuff;
	}
	
	/**
	 * The request defines a class named by defaultDataClass with eight string fields. All eight
	 * share the same settings apart from name and length, and each is sent with IndexId 0.
	 */
	private String createDefaultDataClassXML(String cabinetName, String userDBId){

		StringBuffer strBuff = new StringBuffer(500);

		strBuff.append("<NGOAddDataDefinition_Input>");
		strBuff.append("<Option>NGOAddDataDefinition</Option>");

		strBuff.append("<CabinetName>");strBuff.append(cabinetName);strBuff.append("</CabinetName>");
		strBuff.append("<UserDBId>");strBuff.append(userDBId);strBuff.append("</UserDBId>");

		strBuff.append("<DataDefinition>");
		strBuff.append("<DataDefName>");strBuff.append(defaultDataClass);strBuff.append("</DataDefName>");
		strBuff.append("<Comment>SAP Default data class</Comment>");
		strBuff.append("<Type>G</Type>");
		strBuff.append("<Fields>");

		// The field lengths in order are 100, 1, 1, 30, 30, 50, 1 and 1. To add a field, copy a
		// whole Field block inside the Fields element.
		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>SapDocId</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>100</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>LinkWithSap</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>1</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>UpdateSapData</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>1</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>DocumentType</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>30</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>SapObject</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>30</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>ObjectId</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>50</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>LinkBcWithSap</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>1</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("<Field>");
		strBuff.append("<IndexId>0</IndexId>");
		strBuff.append("<IndexName>Barcode</IndexName>");
		strBuff.append("<IndexType>S</IndexType>");
		strBuff.append("<IndexLength>1</IndexLength>");
		strBuff.append("<IndexAttribute>0</IndexAttribute>");
		strBuff.append("<UsefulInfoFlag>N</UsefulInfoFlag>");
		strBuff.append("<UsefulInfoSize>255</UsefulInfoSize>");
		strBuff.append("<IndexFlag>D</IndexFlag>");
		strBuff.append("</Field>");

		strBuff.append("</Fields>");
		strBuff.append("</DataDefinition>");
		strBuff.append("</NGOAddDataDefinition_Input>");

		return strBuff.toString();

	}
}
