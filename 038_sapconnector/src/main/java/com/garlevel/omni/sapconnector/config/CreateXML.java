/*
 * Builds request XML strings for document-management operations and configuration fragments for
 * the SAP connector, all by plain string concatenation through appendTagAndValue. The operations
 * are connect, disconnect, cabinet and data-class lists, data-definition lookups, search, and
 * property reads and changes. Each request builder starts with the XML declaration and a root
 * element holding a fixed Option tag; most then add the CabinetName/UserDBId pair from
 * appendConnectInfo and fixed or caller-supplied parameters. getTagPosition, getValueFromXML,
 * replaceXML and appendXML work on raw text with case-insensitive searching instead of parsing, so
 * a tag is found only when its text matches exactly apart from letter case. The two DataDefinition
 * builders walk an NGXmlList of folder fields to emit Field entries. No state is kept and every
 * method is static.
 */
package com.garlevel.omni.sapconnector.config;

import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.util.ArrayList;

public class CreateXML
{
	
	/**
	 * Turns strPass into bytes with the platform default charset, passes them through
	 * JTSSecurity.encode and then EncodeImage.encodeImageData; getSaveConnectionConfigXML uses it
	 * for both passwords, and a null strPass throws NullPointerException.
	 */
	public static String encode(String strPass) 
	{
		return EncodeImage.encodeImageData(JTSSecurity
				.encode(strPass.getBytes())).toString();
	}

	/**
	 * Applies the two steps of encode in the opposite order, EncodeImage.decodeImageData first and
	 * JTSSecurity.decode second, and builds the string from the bytes with the platform default
	 * charset.
	 */
	public static String decode(String strPass) 
	{
		return new String(JTSSecurity.decode(EncodeImage
				.decodeImageData(strPass)));

	}

	private static String xmlVersion() {
		return "<?xml version=\"1.0\"?>";
	}

	/** returns the xml with all control characters like START TAG, END TAG.
	 * 
	 * @param tag
	 * @param value
	 * @return outputxml
	 */

	public static String appendTagAndValue(String tag, String value)
	{
		// The value is written verbatim between the tags, so markup in it stays markup (callers
		// nest XML this way), characters such as & or < are not escaped, and a null value appears
		// as the text null; tag Rank with value Y gives <Rank>Y</Rank>.
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("<");
		strBuff.append(tag);
		strBuff.append(">");
		strBuff.append(value);

		strBuff.append("</");
		strBuff.append(tag);
		strBuff.append(">");
		return strBuff.toString();
	}

	/**
	 * Builds the NGOConnectCabinet request; UserExist N and Locale UTF-8 are fixed, and
	 * userPassword is written exactly as passed, with no call to encode.
	 */
	public static String getConnectCabinetXML(String cabinetName,
			String userName, String userPassword, String userType) {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOConnectCabinet_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOConnectCabinet"));
		strBuff.append(CreateXML.appendTagAndValue("CabinetName", cabinetName));
		strBuff.append(CreateXML.appendTagAndValue("UserName", userName));
		strBuff
				.append(CreateXML.appendTagAndValue("UserPassword",
						userPassword));
		strBuff.append(CreateXML.appendTagAndValue("UserExist", "N"));
		strBuff.append(CreateXML.appendTagAndValue("UserType", userType));
		strBuff.append(CreateXML.appendTagAndValue("Locale", "UTF-8"));
		strBuff.append("</NGOConnectCabinet_Input>");

		return strBuff.toString();
	}

	/**
	 * create xml for getting all cabinets on particular server
	 * @param serverIP
	 * @return 
	 */
	public static String getCabinetListXML(String serverIP) {
		// Unlike most requests here it carries no CabinetName or UserDBId, only the ServerName.
		return CreateXML.xmlVersion()
				+ "<NGOGetListOfCabinets_Input>"
				+ CreateXML.appendTagAndValue("Option",
						"NGOGetListOfCabinets")
				+ CreateXML.appendTagAndValue("ServerName", serverIP)
				+ "</NGOGetListOfCabinets_Input>";

	}

	/**
	 * Asks for the cabinet's data-definition list in a single page: starting at position 0 with
	 * previous index 0, up to 32000 records, ordered by the fixed OrderBy value 2.
	 */
	public static String getDataClassXML(String cabinetName, String userDBId) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOGetDataDefList_Input>");
		strBuff.append(CreateXML.appendTagAndValue("OrderBy", "2"));
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOGetDataDefListExt"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId).toString());
		strBuff.append(CreateXML.appendTagAndValue("PreviousIndex", "0"));
		strBuff.append(CreateXML.appendTagAndValue("StartPos", "0"));
		strBuff
				.append(CreateXML.appendTagAndValue("NoOfRecordsToFetch",
						"32000"));
		strBuff.append("</NGOGetDataDefList_Input>");
		
		
		return strBuff.toString();
	}

	/**
	 * Returns the CabinetName and UserDBId pair shared by the session-bound requests; callers
	 * convert it with toString before appending.
	 */
	private static StringBuffer appendConnectInfo(String cabinetName,
			String userDBId) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.appendTagAndValue("CabinetName", cabinetName));
		strBuff.append(CreateXML.appendTagAndValue("UserDBId", userDBId));
		return strBuff;
	}

	/**
	 * Replaces the first strTag element of an input xml, tags included, with strTempStr and returns the output xml.
	 * @param InXML is the input xml. (Options XML)
	 * @param strTag is the name of the Tag to be replaced. 
	 * @param strTempStr replaces the element 
	 * @return Input xml with the element replaced, or null on failure.
	 */

	public static String replaceXML(String InXML, String strTag,
			String strTempStr) 
	{
		return replaceXML(InXML, strTag, strTempStr, 1);
	}

	
	/**
	 * Replaces the nSibling-th strTag element of an input xml, tags included, with strNewValue and returns the output xml.
	 * @param strXml is the input xml. (Options XML)
	 * @param strTag is the name of the Tag to be replaced. 
	 * @param strNewValue replaces the element 
	 * @param nSibling specifies which occurrence to be replaced
	 * @return Input xml with the element replaced, or null on failure.
	 */
	public static String replaceXML(String strXml, String strTag,
			String strNewValue, int nSibling) {

		String strOutputXml = new String();
		String strEndTag = new String();
		int nStartPos = 0;
		int nEndPos = 0;
		String startpos = null;
		String endpos = null;

		// Both tags get their angle brackets here, so callers pass the bare tag name.
		strEndTag = "</" + strTag + ">";
		strTag = "<" + strTag + ">";

		try {

			// getTagPosition returns the index just past the opening tag, so subtracting its
			// length moves back to its '<'. Example: in <R><V>1</V></R> with tag V the opening tag
			// ends at 6 and starts at 3.
			nStartPos = getTagPosition(strXml, strTag, nSibling);
			nStartPos = nStartPos - strTag.length();

			// The closing tag is counted from the start of the text, independently of the opening
			// tag, so the replaced span runs from the n-th <V> to just past the n-th </V>; in the
			// example that end is 11 and the result is <R> + strNewValue + </R>.
			nEndPos = getTagPosition(strXml, strEndTag, nSibling);

			startpos = Integer.toString(nStartPos);
			endpos = Integer.toString(nEndPos);

			// strNewValue replaces the tags as well as the content, so it must carry its own tags
			// if the element should remain.
			strOutputXml = strXml.substring(0, nStartPos) + strNewValue
					+ strXml.substring(nEndPos);

			return strOutputXml;

		} catch (Exception e) {
			// A missing tag makes getTagPosition return -1, the start goes negative and substring
			// throws; that, a null strXml and any other exception all come back as null.
			return null;
		}

	}

	public static String getDataDefIdForNameXml(String cabinetName,
			String userDBId, String dataDefName) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOGetDataDefIdForName_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOGetDataDefIdForName"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId).toString());
		strBuff.append(CreateXML.appendTagAndValue("DataDefName", dataDefName));
		strBuff.append("</NGOGetDataDefIdForName_Input>");
		return strBuff.toString();
	}

	/**
	 * The id passed as dataDefID travels in the DataDefIndex tag, after the connection info.
	 */
	public static String getDataDefPropertyXml(String cabinetName,
			String userDBId, String dataDefID) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOGetDataDefProperty_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOGetDataDefProperty"));

		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId).toString());
		strBuff.append(CreateXML.appendTagAndValue("DataDefIndex", dataDefID));
		strBuff.append("</NGOGetDataDefProperty_Input>");
		return strBuff.toString();
	}

	
	/**
	 * methode create Server Connection Info xml
	 * @param SAPHost
	 * @param SAPClient
	 * @param systemNo
	 * @param SAPUser
	 * @param SAPPassword
	 * @param SAPLanguage
	 * @param serverIP
	 * @param serverPort
	 * @param cabinet
	 * @param userName
	 * @param password
	 * @param encoding
	 * @param sleepTime
	 * @return
	 */

	public static String getSaveConnectionConfigXML(String SAPHost,
			String SAPClient, String systemNo, String SAPUser,
			String SAPPassword, String SAPLanguage, String serverIP,
			String serverPort, String cabinet, String userName,
			String password, String encoding, String sleepTime) 
	{
		// Produces an indented ServerConnectionInfo fragment with CRLF breaks and tabs and no XML
		// declaration; both passwords go through encode first, so a null password throws
		// NullPointerException, while other null values appear as the text null; DOC_TYPE is
		// always TIF.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<ServerConnectionInfo>\r\n\t\t");
			strBuff.append("<SAPSystem>\r\n\t\t\t"); 
				strBuff.append(CreateXML.appendTagAndValue("SAPHOST", SAPHost)+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("SAPCLIENT", SAPClient)+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("SAPSystemNo", systemNo)+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("USER", SAPUser)+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("SAPPASSWORD", CreateXML.encode(SAPPassword))+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("LANGUAGE", SAPLanguage)+"\r\n\t\t\t");
				strBuff.append(CreateXML.appendTagAndValue("DOC_TYPE", "TIF")+"\r\n\t\t");
			strBuff.append("</SAPSystem>\r\n\t\t");
		strBuff.append("<ODServerInformation>\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("CABINETNAME", cabinet)+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("USERNAME", userName)+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("PASSWORD", CreateXML.encode(password))+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("IPADDRESS", serverIP)+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("PORTNO", serverPort)+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("ENCODING", encoding)+"\r\n\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("SLEEPTIME",sleepTime)+"\r\n\t\t"); 
		strBuff.append("</ODServerInformation>\r\n\t");
		strBuff.append("</ServerConnectionInfo>");
		
		return strBuff.toString();
	}

	/**
	 * methode create BusinessProcessMapping XML
	 * @param BPMappingName
	 * @param DCName
	 * @param DCID
	 * @param SAPDocIdFieldXML
	 * @param mappedField
	 * @param MANDT
	 * @param contentRep
	 * @param docType
	 * @param archiveIDLength
	 * @param servicemode
	 * @param enable
	 * @return
	 */
	public static String getBusinessProcessMappingXML(String BPMappingName,
			String DCName, String DCID, String SAPDocIdFieldXML,
			ArrayList mappedField, String MANDT, String contentRep,
			String docType, String archiveIDLength, String servicemode,
			String enable) 
	{
		// Emits one MapInfo fragment indented with CRLF and tabs; SAPDocIdFieldXML is written
		// verbatim inside SAPDocID, and DOC_TYPE is fixed to TIF whatever docType holds.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<MapInfo>\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("BPMAPPING", BPMappingName)
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("DCNAME", DCName) + "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("DCID", DCID) + "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("SAPDocID", SAPDocIdFieldXML)
				+ "\r\n\t\t");
		strBuff.append("<FieldMappings>\r\n\t\t\t");
		// Each list element must be a BusinessObjStructure or the cast throws ClassCastException;
		// an empty list leaves an empty FieldMappings element and a null list throws
		// NullPointerException.
		for (int count = 0; count < mappedField.size(); count++) {
			strBuff.append("<FieldMapping>\r\n\t\t\t\t");
			BusinessObjStructure busObj = new BusinessObjStructure();
			busObj = (BusinessObjStructure) mappedField.get(count);
			strBuff.append(CreateXML.appendTagAndValue("BusinessObject", busObj
					.getStrBusObject())
					+ "\r\n\t\t\t\t");
			strBuff.append(CreateXML.appendTagAndValue("MappedField", busObj
					.getStrMappedField())
					+ "\r\n\t\t\t");
			strBuff.append("</FieldMapping>\r\n\t\t\t");
		}
		strBuff.append("</FieldMappings>\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("MANDT", MANDT) + "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("ARCHIV_ID", contentRep)
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("AR_OBJECT", docType)
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("DOC_TYPE", "TIF")
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("ARCHIVE_ID_LENGTH",
				archiveIDLength)
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("ServiceMode", servicemode)
				+ "\r\n\t\t");
		strBuff.append(CreateXML.appendTagAndValue("Enabled", enable)
				+ "\r\n\t");
		strBuff.append("</MapInfo>");

		return strBuff.toString();
	}

	/**
	 * Inserts strAppendXml into strXML just before the first occurrence of strTag.
	 * @param strXML is the input xml.
	 * @param strTag is the tag before which the xml is inserted. 
	 * @param strAppendXml is the xml to insert.
	 * @return output xml
	 */
	
	public static String appendXML(String strXML, String strTag,
			String strAppendXml) {
		int nTagPosition = 0;
		String strOutputXml = new String();
		// getTagPosition gives the index just past the first match, ignoring case, or -1 when
		// there is none.
		nTagPosition = getTagPosition(strXML, strTag, 1);
		// Stepping back the tag length plus one lands one character before the match, so the tag
		// is passed without its leading '<'. Example: strXML <S></S> with strTag /S> matches at 4,
		// getTagPosition returns 7, and 7 - (3 + 1) = 3 puts the new XML right before </S>. A
		// missing tag gives a negative index and substring throws StringIndexOutOfBoundsException.
		nTagPosition = nTagPosition - (strTag.length() + 1);
		strOutputXml = strXML.substring(0, nTagPosition) + strAppendXml
				+ strXML.substring(nTagPosition, strXML.length());
		return strOutputXml;
	}

	/**
	 * Returns the position just after the nSibling-th occurrence of strTag (case insensitive), or -1 if not found.
	 * @param strXml
	 * @param strTag
	 * @param nSibling
	 * @return
	 */
	
	public static int getTagPosition(String strXml, String strTag, int nSibling) {
		int nPos = 0;
		// Both strings are upper-cased so the search ignores letter case.
		strXml = strXml.toUpperCase();
		strTag = strTag.toUpperCase();

		// Each pass searches from just past the previous match, so occurrences never overlap; with
		// nSibling 0 or less the loop is skipped and 0 is returned.
		for (int i = 0; i < nSibling; i++) {
			nPos = strXml.indexOf(strTag, nPos);
			// A miss leaves nPos at -1 and stops the loop, and -1 is the not-found result.
			if (nPos < 0)
				break;

			nPos += strTag.length();
		}
		return nPos;
	}

	/**
	 * Builds the NGODisconnectCabinet request, which carries only the Option and the connection
	 * info.
	 */
	public static String getDisConnectCabinetXML(String cabinetName,
			String userDBId) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGODisconnectCabinet_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGODisconnectCabinet"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId)
				.toString());
		strBuff.append("</NGODisconnectCabinet_Input>");
		return strBuff.toString();
	}

	/**
	 * Returns the text of the first strTag element, or null when either of its tags is missing.
	 */
	public static String getValueFromXML(String InXML, String strTag) {
		return getValueFromXML(InXML, strTag, 1);
	}

	/**
	 * Find Tag Value from XML
	 * @param strInputXml is the input xml. (Options XML)
	 * @param strTag is the name of the Tag.
	 * @param nSibling specifies which occurrence
	 * @return Tag Value
	 */
	
	public static String getValueFromXML(String strInputXml, String strTag,
			int nSibling) 
	{
		int iStartPos = 0;
		int iEndPos = 0;
		for (int i = 0; i < nSibling; i++) 
		{
			// The search ignores case, but the returned text keeps its original case because
			// positions found in the upper-cased copy are applied to strInputXml; a missing
			// opening tag in any round returns null.
			iStartPos = strInputXml.toUpperCase().indexOf(
					"<" + strTag.toUpperCase() + ">", iStartPos);
			if (iStartPos < 0)
				return null;
			// Moves past the opening tag so the next round, or the end-tag search, starts inside
			// the element. Example: tag b with nSibling 2 in <a><B>x</B><b>y</b></a> finds the
			// second <b> at 11, so the value starts at 14.
			iStartPos = iStartPos + ("<" + strTag + ">").length();
		}

		// Only the first closing tag after the start is used; in the example it is found at 15,
		// giving y. With nSibling 0 the search starts at 0 and returns everything before the first
		// closing tag.
		iEndPos = strInputXml.toUpperCase().indexOf(
				"</" + strTag.toUpperCase() + ">", iStartPos);

		if (iEndPos < 0)
			return null;
		
		String strValue = strInputXml.substring(iStartPos, iEndPos);
		return strValue;
	}

	/**
	 * Builds an NGOSearchDocumentExt request whose search settings are fixed: it fetches 10
	 * records starting from 1, looks in folder 0 including subfolders, and lists a fixed set of
	 * nine ObjectType values.
	 */
	public static String getSearchDocumentXML(String cabinetName,
			String userDBId, String dataDefID, String searchFilter) 	 
	{

		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOSearchDocumentExt_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOSearchDocumentExt"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId)
				.toString());
		strBuff.append(CreateXML.appendTagAndValue("SearchText", ""));
		strBuff.append(CreateXML.appendTagAndValue("Rank", "Y"));
		strBuff
				.append(CreateXML.appendTagAndValue(
						"SearchOnPreviousVersions", "N"));
		strBuff.append(CreateXML.appendTagAndValue("LookInFolder", "0"));
		strBuff.append(CreateXML.appendTagAndValue("IncludeSubFolder", "Y"));
		strBuff.append(CreateXML.appendTagAndValue("Name", ""));
		strBuff.append(CreateXML.appendTagAndValue("Owner", ""));
		strBuff.append(CreateXML.appendTagAndValue("CreationDateRange", "")
				);
		strBuff.append(CreateXML.appendTagAndValue("ExpiryDateRange", ""));
		strBuff.append(CreateXML.appendTagAndValue("AccessDateRange", ""));
		strBuff.append(CreateXML.appendTagAndValue("RevisedDateRange", ""));
		// searchFilter is inserted raw between RevisedDateRange and SearchScope, so it must be
		// well-formed XML of its own, since nothing wraps or escapes it.
		strBuff.append(searchFilter);
		strBuff.append(CreateXML.appendTagAndValue("SearchScope", "0"));
		strBuff.append(CreateXML.appendTagAndValue("PreviousList", ""));
		strBuff.append(CreateXML.appendTagAndValue("SearchOnAlias", "N"));
		strBuff.append(CreateXML.appendTagAndValue("Keywords", ""));
		strBuff.append(CreateXML.appendTagAndValue("GlobalIndexCriterion",
				""));
		strBuff.append(CreateXML.appendTagAndValue("ReferenceFlag", "B"));
		strBuff.append(CreateXML.appendTagAndValue("SortOrder", "A"));
		strBuff.append(CreateXML.appendTagAndValue("GroupIndex", "0"));
		strBuff.append(CreateXML.appendTagAndValue("StartFrom", "1"));
		strBuff
				.append(CreateXML.appendTagAndValue("NoOfRecordsToFetch",
						"10"));
		strBuff.append(CreateXML.appendTagAndValue("OrderBy", "5"));
		strBuff.append(CreateXML.appendTagAndValue("CheckOutStatus", ""));
		strBuff.append(CreateXML.appendTagAndValue("MaximumHitCountFlag",
				"Y"));
		strBuff.append(CreateXML.appendTagAndValue("CheckOutByUser", ""));
		strBuff.append("<ObjectTypes>");
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "1"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "2"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "8"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "11"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "13"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "14"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "15"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "16"));
		strBuff.append(CreateXML.appendTagAndValue("ObjectType", "17"));
		strBuff.append("</ObjectTypes>");
		strBuff.append(CreateXML.appendTagAndValue("DataAlsoFlag", "Y"));
		strBuff.append(CreateXML.appendTagAndValue("CreatedByAppName", ""));
		strBuff.append(CreateXML.appendTagAndValue("Author", ""));
		strBuff.append(CreateXML.appendTagAndValue("AnnotationFlag", "Y"));
		strBuff.append(CreateXML.appendTagAndValue("LinkDocFlag", "Y"));
		strBuff.append(CreateXML.appendTagAndValue("PrevDocIndex", "0"));
		strBuff.append(CreateXML.appendTagAndValue("IncludeSystemFolder",
				"NN"));
		strBuff.append("</NGOSearchDocumentExt_Input>");

		return strBuff.toString();

	}

	/** Returns the DataDefinition XML marking the link field after archiving a document in SAP.
	 * @param folderProperty is ngxml list which contain fields of the folder. 
	 * @param dataDefID
	 * @param linkWithSapFieldIndex
	 * @param SAPDocId is the index of the field receiving the archive document id
	 * @param ArchDocID is archive document id recieved after document archive 
	 * @param status
	 * @return  dataDefinitionXML
	 */
	
	public static String getchangedocumentdatadefXML(NGXmlList folderProperty,
			String dataDefID, String linkWithSapFieldIndex, String SAPDocId,
			String ArchDocID, String status) {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<DataDefinition>");
		strBuff.append(CreateXML
				.appendTagAndValue("DataDefIndex", dataDefID));
		strBuff.append("<Fields>");

		// The loop advances only through folderProperty.skip at its end and does not stop at a
		// match, so every entry whose IndexId matches adds fields.
		while (folderProperty.hasMoreElements()) {
			// IndexId is compared with linkWithSapFieldIndex ignoring case, and the matched
			// entry's IndexType is reused for both fields written below.
			if (linkWithSapFieldIndex.compareToIgnoreCase((folderProperty
					.getVal("IndexId"))) == 0) 
			{
				strBuff.append("<Field>");
				strBuff.append(CreateXML.appendTagAndValue("IndexId",
						linkWithSapFieldIndex));
				strBuff.append(CreateXML.appendTagAndValue("IndexType",
						folderProperty.getVal("IndexType")));
				// Only a status equal to success, in any case, writes Y; every other status writes
				// F.
				if (status.equalsIgnoreCase("success"))
					strBuff.append(CreateXML.appendTagAndValue("IndexValue",
							"Y"));
				else
					strBuff.append(CreateXML.appendTagAndValue("IndexValue",
							"F"));
				strBuff.append("</Field>");
			}
			// The archive id field is added for every status except failure, so a status that is
			// neither writes F above and still records ArchDocID under the SAPDocId index.
			if ((linkWithSapFieldIndex.compareToIgnoreCase((folderProperty
					.getVal("IndexId"))) == 0)
					&& !(status.equalsIgnoreCase("failure"))) {
				strBuff.append("<Field>");
				strBuff.append(CreateXML.appendTagAndValue("IndexId", SAPDocId)); 
				strBuff.append(CreateXML.appendTagAndValue("IndexType",
						folderProperty.getVal("IndexType")));
				strBuff
						.append(CreateXML.appendTagAndValue("IndexValue",
								ArchDocID));
				strBuff.append("</Field>");
			}
			folderProperty.skip();
		}
		strBuff.append("</Fields></DataDefinition>");
		return strBuff.toString();
	}
	
	
	/**
	 * dataDefTag is inserted raw inside Document after the fixed comment, for example the
	 * DataDefinition fragment from getchangedocumentdatadefXML or getUpdatedocumentdatadefXML;
	 * GroupIndex is fixed at 0.
	 */
	public static String getChangeDocumentProp(String cabinetName,
			String userDBId, String dataDefTag, String documentID) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOChangeDocumentProperty_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOChangeDocumentProperty"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId)
				.toString());
		strBuff.append(CreateXML.appendTagAndValue("GroupIndex", "0"));
		strBuff.append("<Document>");
		strBuff.append(CreateXML.appendTagAndValue("DocumentIndex",
				documentID));
		strBuff.append(CreateXML.appendTagAndValue("Comment",
				"Linked with SAP")); 
		strBuff.append(dataDefTag);
		strBuff.append("</Document></NGOChangeDocumentProperty_Input>");
		return strBuff.toString();
	}

	
	/**
	 * Requests one document's properties by its DocumentIndex, with DataAlsoFlag fixed to Y.
	 */
	public static String getDocumentPropertyXml(String cabinetName,
			String userDBId, String documentID) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(CreateXML.xmlVersion());
		strBuff.append("<NGOGetDocumentProperty_Input>");
		strBuff.append(CreateXML.appendTagAndValue("Option",
				"NGOGetDocumentProperty"));
		strBuff.append(CreateXML.appendConnectInfo(cabinetName, userDBId)
				.toString());
		strBuff.append(CreateXML.appendTagAndValue("DocumentIndex",
				documentID));
		strBuff.append(CreateXML.appendTagAndValue("DataAlsoFlag", "Y"));
		strBuff.append("</NGOGetDocumentProperty_Input>");
		return strBuff.toString();
	}

	
	/**
	 * Returns the DataDefinition XML for the first field matching UpdateDataSapFieldIndex;
	 * on success the SAP object, object id and document type fields are added too.
	 * @param folderProperty
	 * @param dataDefID
	 * @param UpdateDataSapFieldIndex
	 * @param SapObjectIndex
	 * @param SapObject
	 * @param ObjectIdIndex
	 * @param ObjectId
	 * @param documentTypeIndex
	 * @param documentType
	 * @param status
	 * @return
	 */
	
	public static String getUpdatedocumentdatadefXML(NGXmlList folderProperty,
			String dataDefID, String UpdateDataSapFieldIndex,
			String SapObjectIndex, String SapObject, String ObjectIdIndex,
			String ObjectId, String documentTypeIndex, String documentType,
			boolean status) 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<DataDefinition>");
		strBuff.append(CreateXML
				.appendTagAndValue("DataDefIndex", dataDefID));
		strBuff.append("<Fields>");

		// Unlike getchangedocumentdatadefXML, skip is called only on non-matching entries and the
		// loop breaks at the first match, so at most one match is written; with no match the
		// Fields element stays empty.
		while (folderProperty.hasMoreElements()) 
		{
			if (UpdateDataSapFieldIndex.compareToIgnoreCase((folderProperty
					.getVal("IndexId"))) == 0) 
			{
				strBuff.append("<Field>");
				strBuff.append(CreateXML.appendTagAndValue("IndexId",
						folderProperty.getVal("IndexId")));
				strBuff.append(CreateXML.appendTagAndValue("IndexType",
						folderProperty.getVal("IndexType")));
				strBuff
						.append(CreateXML.appendTagAndValue("IndexValue",
								(status == true) ? "Y" : "F"));
				strBuff.append("</Field>");
				// On success three more fields follow, for the SAP object, object id and document
				// type indexes, and all three borrow the IndexType of the matched field.
				if(status)
				{
					strBuff.append("<Field>");
					strBuff.append(CreateXML.appendTagAndValue("IndexId",
							SapObjectIndex));
					strBuff.append(CreateXML.appendTagAndValue("IndexType",
							folderProperty.getVal("IndexType")));
					strBuff.append(CreateXML.appendTagAndValue("IndexValue",
							SapObject));
					strBuff.append("</Field>");
					
					strBuff.append("<Field>");
					strBuff.append(CreateXML.appendTagAndValue("IndexId",
							ObjectIdIndex));
					strBuff.append(CreateXML.appendTagAndValue("IndexType",
							folderProperty.getVal("IndexType")));
					strBuff.append(CreateXML.appendTagAndValue("IndexValue",
							ObjectId));
					strBuff.append("</Field>");
					
					strBuff.append("<Field>");
					strBuff.append(CreateXML.appendTagAndValue("IndexId",
							documentTypeIndex));
					strBuff.append(CreateXML.appendTagAndValue("IndexType",
							folderProperty.getVal("IndexType")));
					strBuff.append(CreateXML.appendTagAndValue("IndexValue",
							documentType));
					strBuff.append("</Field>");
				}
				break;	
			}
			else
				folderProperty.skip();
		}
		strBuff.append("</Fields></DataDefinition>");
		return strBuff.toString();
	}

}
