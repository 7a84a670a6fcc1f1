/*
 * Builds XML request strings for calls to a document management server and hands each one to an OD
 * instance, used through the DMS type, returning whatever string OD gives back. Most methods
 * create a fresh XMLGenerator and write a begin-call tag, an Option element repeating the call
 * name, then CabinetName and UserDBId, then their parameters in a fixed order, then the end-call
 * tag. The finished text from getXml().toString() is passed to the matching OD method along with
 * routing values such as regInfo, an app type or a source-cabinet flag, which never enter the XML.
 * Overloads that take fewer arguments delegate with null for the missing app type. The page binary
 * data methods assemble their XML by string concatenation instead, and getCheckinCheckoutIndexList
 * returns a fragment without sending anything.
 */
package com.garlevel.omni.wf.util.xml.api;

import ISPack.ISUtil.JPISException;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.api.dms.DMS;
import com.garlevel.omni.wf.util.xml.api.dms.OD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Declares no fields, so the static methods share no state between calls; each call gets its own
 * generator and its own OD, and calls may run in any order.
 */
public class WFDms {
	public WFDms() {
		super();
	}

	public static byte[] getDocument(String control,int type, String strJtsIp, short nJtsPort, String cabName, String strUserDBId, String strVolumeId, String strDocIndex, String nPageNo, String strDocSize, String sPageSize, String nMILT) {
		byte[] bData=null;
		return bData;
		}

	/**
	 * Sends GetDocument and returns nothing, so the caller learns of checked failures only through
	 * the declared JPISException or AppGenericException. No catch block is present, so these pass
	 * straight through.
	 */
	public static void getDocument( RegistrationInfo regInfo,String jtsIP, short nDMSPort,String strEngineName, String strSessionId, String strVolIndex, String strImgIndex, String strSiteId, String strDocExt, String strPageNo, String strDownloadFlag, String strFilePath) throws JPISException,AppGenericException {
		
		XMLGenerator generator=new XMLGenerator();
		generator.writeBeginCall("GetDocument");
		generator.writeElement("Option", "GetDocument");
		generator.writeElement("CabinetName",strEngineName );
		generator.writeElement("UserDBId",strSessionId );			
		generator.writeElement("VolIndex",strVolIndex);
		generator.writeElement("ImgIndex",strImgIndex);
		generator.writeElement("SiteId", strSiteId);
		generator.writeElement("DocExt", strDocExt);
		generator.writeElement("PageNo", strPageNo);
		generator.writeElement("DownloadFlag", strDownloadFlag);
		generator.writeElement("FilePath", strFilePath);
		generator.writeEndCall("GetDocument");
		
		DMS dms=new OD();
		// The XML is turned into a String only after writeEndCall, so the request is complete
		// before OD receives it.
		dms.getDocument(regInfo, generator.getXml().toString());
	}

	/**
	 * The request asks for a page of annotation groups for one document page, continuing after
	 * prevAnnotIndex. isSourceFlag is not written into the XML; it travels only as the third
	 * argument to OD.
	 */
	public static String getAnnotations(RegistrationInfo regInfo,
			String strEngineName, String strSessionId, String docIndex,
			String pageNo, String prevAnnotIndex, String versionNo,
			String noOfRecordsToFetch, String sortOrder, String annotationType,boolean isSourceFlag) {
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOGetAnnotationGroupList");
		generator.writeElement("Option","NGOGetAnnotationGroupList");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strSessionId);
		generator.writeElement("DocumentIndex",docIndex);
		generator.writeElement("PageNo", pageNo);
		generator.writeElement("PreviousAnnotationIndex", prevAnnotIndex);
		generator.writeElement("VersionNo", versionNo);
		// SortOrder is written before NoOfRecordsToFetch, which is the reverse of the parameter
		// order; the element order follows these write calls, not the signature.
		generator.writeElement("SortOrder", sortOrder);
		generator.writeElement("NoOfRecordsToFetch", noOfRecordsToFetch);
		generator.writeElement("AnnotationType",annotationType);
		generator.writeEndCall("NGOGetAnnotationGroupList");
		DMS dms=new OD();
		String out;
		out = dms.getAnnotations(regInfo, generator.getXml().toString(),isSourceFlag);
		return out;
	}

	public static String addDocument(RegistrationInfo regInfo, String strEngineName, String strUserDBId, String strGroupId, String strParentFolderIndex, String strNoOfPages, String strAccessType, String strDocumentName, String strCreatedDateTime, String strExpiryDateTime, String strVersionFlag, String strDocumentType, String strDocumentSize, String strCreatedByApp, String strCreatedByAppName, String strIsIndex, String strTextIsIndex, String strODMADocumentIndex, String strComment, String strDocumentAuthor, String strOwnerIndex, String strEnableLog, String strFTSFlag, String strDataDefName, String strKeywords, String strVolumeIndex, String strFilePath,Boolean isSourceCab) {
		return addDocument(regInfo,null, strEngineName,  strUserDBId,  strGroupId,  strParentFolderIndex,  strNoOfPages,  strAccessType,  strDocumentName,  strCreatedDateTime,  strExpiryDateTime,  strVersionFlag,  strDocumentType,  strDocumentSize,  strCreatedByApp,  strCreatedByAppName,  strIsIndex,  strTextIsIndex,  strODMADocumentIndex,  strComment,  strDocumentAuthor,  strOwnerIndex,  strEnableLog,  strFTSFlag,  strDataDefName,  strKeywords,  strVolumeIndex,  strFilePath,isSourceCab);
	}
	
	public static String addDocument(RegistrationInfo regInfo,String strAppIP,int strAppPort,String strAppServerType,String strAppType, String strEngineName, String strUserDBId, String strGroupId, String strParentFolderIndex, String strNoOfPages, String strAccessType, String strDocumentName, String strCreatedDateTime, String strExpiryDateTime, String strVersionFlag, String strDocumentType, String strDocumentSize, String strCreatedByApp, String strCreatedByAppName, String strIsIndex, String strTextIsIndex, String strODMADocumentIndex, String strComment, String strDocumentAuthor, String strOwnerIndex, String strEnableLog, String strFTSFlag, String strDataDefName, String strKeywords, String strVolumeIndex, String strFilePath,String strUserName, String strUserPassword ) {
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOAddDocument");
		generator.writeElement("Option","NGOAddDocument");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strUserDBId);
		generator.writeElement("GroupIndex",strGroupId);
		generator.writeElement("ParentFolderIndex",strParentFolderIndex);
		generator.writeElement("NoOfPages",strNoOfPages);
		generator.writeElement("AccessType",strAccessType);
		generator.writeElement("DocumentName",strDocumentName);
		generator.writeElement("CreationDateTime",strCreatedDateTime);
		generator.writeElement("ExpiryDateTime",strExpiryDateTime);
		generator.writeElement("VersionFlag",strVersionFlag);
		generator.writeElement("DocumentType",strDocumentType);
		generator.writeElement("DocumentSize",strDocumentSize);
		generator.writeElement("CreatedByApp",strCreatedByApp);
		generator.writeElement("CreatedByAppName",strCreatedByAppName);
		generator.writeElement("ISIndex",strIsIndex);
		generator.writeElement("ODMADocumentIndex",strODMADocumentIndex);
		generator.writeElement("Comment",strComment);
		generator.writeElement("Author",strDocumentAuthor);
		generator.writeElement("OwnerIndex",strOwnerIndex);
		generator.writeElement("EnableLog",strEnableLog);
		generator.writeElement("FTSFlag",strFTSFlag);
		generator.writeElement("DataDefinition",strDataDefName);
		generator.writeElement("Keywords",strKeywords);
		generator.writeElement("VolumeIndex",strVolumeIndex);
		generator.writeElement("FilePath",strFilePath);
		generator.writeEndCall("NGOAddDocument");
		DMS dms=new OD();
		// This is the eight-argument OD.addDocument; the other addDocument paths use the
		// four-argument form that takes isSourceCab.
		out=dms.addDocument(regInfo, strAppIP, strAppPort, strAppServerType, strAppType, generator.getXml().toString(),strUserName,strUserPassword);
		return out;
	}
	/**
	 * Writes the document properties in a fixed order: GroupIndex through ISIndex, then
	 * ODMADocumentIndex through FilePath, with DataDefinition holding strDataDefName as plain
	 * text.
	 */
	public static String addDocument(RegistrationInfo regInfo, String strAppType, String strEngineName, String strUserDBId, String strGroupId, String strParentFolderIndex, String strNoOfPages, String strAccessType, String strDocumentName, String strCreatedDateTime, String strExpiryDateTime, String strVersionFlag, String strDocumentType, String strDocumentSize, String strCreatedByApp, String strCreatedByAppName, String strIsIndex, String strTextIsIndex, String strODMADocumentIndex, String strComment, String strDocumentAuthor, String strOwnerIndex, String strEnableLog, String strFTSFlag, String strDataDefName, String strKeywords, String strVolumeIndex, String strFilePath,Boolean isSourceCab) {
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOAddDocument");
		generator.writeElement("Option","NGOAddDocument");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strUserDBId);
		generator.writeElement("GroupIndex",strGroupId);
		generator.writeElement("ParentFolderIndex",strParentFolderIndex);
		generator.writeElement("NoOfPages",strNoOfPages);
		generator.writeElement("AccessType",strAccessType);
		generator.writeElement("DocumentName",strDocumentName);
		generator.writeElement("CreationDateTime",strCreatedDateTime);
		generator.writeElement("ExpiryDateTime",strExpiryDateTime);
		generator.writeElement("VersionFlag",strVersionFlag);
		generator.writeElement("DocumentType",strDocumentType);
		generator.writeElement("DocumentSize",strDocumentSize);
		generator.writeElement("CreatedByApp",strCreatedByApp);
		generator.writeElement("CreatedByAppName",strCreatedByAppName);
		generator.writeElement("ISIndex",strIsIndex);
		generator.writeElement("ODMADocumentIndex",strODMADocumentIndex);
		generator.writeElement("Comment",strComment);
		generator.writeElement("Author",strDocumentAuthor);
		generator.writeElement("OwnerIndex",strOwnerIndex);
		generator.writeElement("EnableLog",strEnableLog);
		generator.writeElement("FTSFlag",strFTSFlag);
		generator.writeElement("DataDefinition",strDataDefName);
		generator.writeElement("Keywords",strKeywords);
		generator.writeElement("VolumeIndex",strVolumeIndex);
		generator.writeElement("FilePath",strFilePath);
		generator.writeEndCall("NGOAddDocument");
		DMS dms=new OD();
		// isSourceCab is passed to OD alongside the XML rather than inside it.
		out=dms.addDocument(regInfo, strAppType, generator.getXml().toString(),isSourceCab);
		return out;
	}

	public static String addDocument(RegistrationInfo regInfo, String strAppType, String strEngineName,
			String strUserDBId, String strGroupId, String strParentFolderIndex, String strNoOfPages,
			String strAccessType, String strDocumentName, String strCreatedDateTime, String strExpiryDateTime,
			String strVersionFlag, String strDocumentType, String strDocumentSize, String strCreatedByApp,
			String strCreatedByAppName, String strIsIndex, String strTextIsIndex, String strODMADocumentIndex,
			String strComment, String strDocumentAuthor, String strOwnerIndex, String strEnableLog, String strFTSFlag,
			String strDataDefName, String strKeywords, String strVolumeIndex, String strFilePath, HashMap<String, ArrayList> map,Boolean isSourceCab) {
		String out;
		// These starting values are overwritten before use: key and items on each pass of the
		// while loop, itemIndex by the for loop.
		int itemIndex = 0;
		ArrayList items = new ArrayList();
		String key = "";
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOAddDocument");
		generator.writeElement("Option", "NGOAddDocument");
		generator.writeElement("CabinetName", strEngineName);
		generator.writeElement("UserDBId", strUserDBId);
		generator.writeElement("GroupIndex", strGroupId);
		generator.writeElement("ParentFolderIndex", strParentFolderIndex);
		generator.writeElement("NoOfPages", strNoOfPages);
		generator.writeElement("AccessType", strAccessType);
		generator.writeElement("DocumentName", strDocumentName);
		generator.writeElement("CreationDateTime", strCreatedDateTime);
		generator.writeElement("ExpiryDateTime", strExpiryDateTime);
		generator.writeElement("VersionFlag", strVersionFlag);
		generator.writeElement("DocumentType", strDocumentType);
		generator.writeElement("DocumentSize", strDocumentSize);
		generator.writeElement("CreatedByApp", strCreatedByApp);
		generator.writeElement("CreatedByAppName", strCreatedByAppName);
		generator.writeElement("ISIndex", strIsIndex);
		// Keys are "#"-separated data definition descriptors; values hold "#"-separated field descriptors
		Iterator iter = map.keySet().iterator();
		// HashMap iteration order is unspecified, so with two or more keys the order of the
		// DataDefinition blocks in the XML is not fixed from run to run.
		while (iter.hasNext()) {
			key = (String) iter.next();
			// The key needs at least three '#'-separated parts, or dataDefParts[2] throws
			// ArrayIndexOutOfBoundsException. For key "x#Invoice#7", DataDefIndex becomes "7" and
			// DataDefName becomes "Invoice", and part 0 is ignored.
			String[] dataDefParts = key.split("#");
			generator.writeStartTag("DataDefinition");
			generator.writeElement("DataDefIndex", dataDefParts[2]);
			generator.writeElement("DataDefName",
					dataDefParts[1]);
			generator.writeStartTag("Fields");
			// A key mapped to null makes items null, and items.size() then throws
			// NullPointerException. The list is raw, so any element type is accepted as long as
			// its toString() yields the descriptor.
			items = map.get(key);
			for (itemIndex = 0; itemIndex < items.size(); itemIndex++) {
				// String.split drops trailing empty strings, so a field descriptor whose eighth
				// part is empty, such as "a#5#b#c#d#e#T#", yields only seven parts and fieldParts[7]
				// throws ArrayIndexOutOfBoundsException. Each item needs eight parts with a
				// non-empty last one: part 1 is the index id, part 6 the type and part 7 the
				// value.
				String[] fieldParts = items.get(itemIndex).toString().split("#");
				generator.writeStartTag("Field");
				generator.writeElement("IndexId",
						fieldParts[1]);
				generator.writeElement("IndexType",
						fieldParts[6]);
				generator.writeElement("IndexValue",
						fieldParts[7]);
				generator.writeEndTag("Field");
			}
			// Fields and DataDefinition are closed in the reverse order of opening, so each map
			// key yields one well-nested block, even when its list is empty.
			generator.writeEndTag("Fields");
			generator.writeEndTag("DataDefinition");
		}

		generator.writeElement("ODMADocumentIndex", strODMADocumentIndex);
		generator.writeElement("Comment", strComment);
		generator.writeElement("Author", strDocumentAuthor);
		generator.writeElement("OwnerIndex", strOwnerIndex);
		generator.writeElement("EnableLog", strEnableLog);
		generator.writeElement("FTSFlag", strFTSFlag);
		// This flat DataDefinition element holding strDataDefName is still written after any
		// blocks from the map, so the request can carry both forms.
		generator.writeElement("DataDefinition", strDataDefName);
		generator.writeElement("Keywords", strKeywords);
		generator.writeElement("VolumeIndex", strVolumeIndex);
		generator.writeElement("FilePath", strFilePath);
		generator.writeEndCall("NGOAddDocument");
		DMS dms = new OD();
		out = dms.addDocument(regInfo, strAppType, generator
				.getXml().toString(),isSourceCab);
		
		return out;
	}

	/**
	 * Delegates with a null app type, so the XML matches what the six-argument overload builds.
	 */
	public static String addDocumentToImageServer(RegistrationInfo regInfo,
			String strEngineName, String strUserDBId, String strVolumeIndex,
			String strFilePath) {
		return addDocumentToImageServer(regInfo,null,strEngineName, strUserDBId, strVolumeIndex,strFilePath);
	}
	/**
	 * The request carries only CabinetName, VolumeIndex and FilePath inside the call; the app type
	 * goes to OD separately.
	 */
	public static String addDocumentToImageServer(RegistrationInfo regInfo,String strAppType,
			String strEngineName, String strUserDBId, String strVolumeIndex,
			String strFilePath) {
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOAddDocumentToImageServer");
		generator.writeElement("Option","NGOAddDocumentToImageServer");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("VolumeIndex",strVolumeIndex);
		generator.writeElement("FilePath",strFilePath);
		generator.writeEndCall("NGOAddDocumentToImageServer");
		DMS dms=new OD();
		out=dms.addDocumentToImageServer(regInfo,strAppType, generator.getXml().toString());
		
		return out;
	}

	public static String getDocumentList(String strJtsIp, int nJtsPort, String strEngineName, String strUserDBId, String strCreationDateTime, String strFolderIndex, String strDocIndex, String strPrevIndex, String strLastSortField, String strStartFrom, String strNoOfRecordsToFetch, String strOrderBy, String strSortOrder, String strDataAlsoFlag, String strPrevRefIndex, String strLastRefField, String strRefOrderBy, String strRefSortOrder, String strNoOfRefToFetch, String strDocumentType, String strRecursiveFlag, String strThumbnailAlsoFlag) {
		String out = null;
		return out;
	}

	/**
	 * Requests a page of documents from a folder, with paging and sorting controls for both
	 * documents and references. isSourceFlag stays outside the XML and is passed to OD.
	 */
	public static String getDocumentList(RegistrationInfo regInfo,
 String strEngineName, String strUserDBId, String strCreationDateTime,
			String strFolderIndex, String strDocIndex, String strPrevIndex, String strLastSortField, 
			String strStartFrom, String strNoOfRecordsToFetch, String strOrderBy, String strSortOrder, String strDataAlsoFlag, 
			String strPrevRefIndex, String strLastRefField, String strRefOrderBy, String strRefSortOrder, String strNoOfRefToFetch, 
			String strDocumentType, String strRecursiveFlag, String strThumbnailAlsoFlag,boolean isSourceFlag) {
		
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOGetDocumentListExt");
		generator.writeElement("Option","NGOGetDocumentListExt");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strUserDBId);
		// The element name differs from the parameter: strCreationDateTime is sent as
		// CurrentDateTime.
		generator.writeElement("CurrentDateTime",strCreationDateTime);
		generator.writeElement("FolderIndex", strFolderIndex);
		generator.writeElement("DocumentIndex", strDocIndex);
		generator.writeElement("PreviousIndex", strPrevIndex);
		generator.writeElement("LastSortField", strLastSortField);
		generator.writeElement("StartPos", strStartFrom);
		generator.writeElement("NoOfRecordsToFetch", strNoOfRecordsToFetch);
		generator.writeElement("OrderBy", strOrderBy);
		generator.writeElement("SortOrder", strSortOrder);
		generator.writeElement("DataAlsoFlag", strDataAlsoFlag);
		generator.writeElement("PreviousRefIndex", strPrevRefIndex);
		generator.writeElement("LastRefField", strLastRefField);
		generator.writeElement("RefOrderBy", strRefOrderBy);
		generator.writeElement("RefSortOrder", strRefSortOrder);
		generator.writeElement("NoOfReferenceToFetch", strNoOfRefToFetch);
		generator.writeElement("DocumentType", strDocumentType);
		generator.writeElement("RecursiveFlag", strRecursiveFlag);
		generator.writeElement("ThumbnailAlsoFlag", strThumbnailAlsoFlag);
		generator.writeEndCall("NGOGetDocumentListExt");
		DMS dms=new OD();
		
		out=dms.getDocumentList(regInfo, generator.getXml().toString(),isSourceFlag);
		return out;
	}

	/**
	 * Copies the documents named in strDocumentList into strDestFolderIndex. The elements are
	 * written in a different order from the parameters: DestFolderIndex, DataAlsoFlag, NameLength,
	 * CurrentDateTime, then Documents.
	 */
	public static String copyDocument(RegistrationInfo regInfo, String strEngineName,
			String strUserDBId, String strDocumentList,String strDestFolderIndex,
			String strNameLength,String strCreationDateTime, String strDataAlsoFlag, boolean isSourceFlag) {
		
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOCopyDocumentExt");
		generator.writeElement("Option","NGOCopyDocumentExt");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strUserDBId);
		generator.writeElement("DestFolderIndex",strDestFolderIndex);
		generator.writeElement("DataAlsoFlag", strDataAlsoFlag);
		generator.writeElement("NameLength", strNameLength);
		generator.writeElement("CurrentDateTime", strCreationDateTime);
		// strDocumentList goes in as the text of a single Documents element, so the caller
		// supplies the whole list already formatted.
		generator.writeElement("Documents", strDocumentList);
		generator.writeEndCall("NGOCopyDocumentExt");
		DMS dms=new OD();
		out= dms.copyDocument(regInfo, generator.getXml().toString(),isSourceFlag);
		return out;
	}

	/**
	 * GroupIndex sits outside the Document element, and VersionComment and ParentFolderIndex
	 * follow its closing tag; every other property is nested inside Document. No source-cabinet
	 * flag is passed to OD on this path.
	 */
	public static String changeDocumentProperty(RegistrationInfo regInfo, String strEngineName,
			String strUserDBId, String groupIndex, String nDocumentIndex, String nNoOfPages, String strDocumentName, String strOwner, String strAccessDateTime, String strExpiryDateTime, String cVersionFlag, String cAccessType, String cDocumentType, String nCreatedByApp, String nDocumentSize, String strCreatedByAppName, String strDocImageIndex, String strTextImageIndex, String cEnableLog, String strODMADocumentIndex, String cDocumentLock, String strComment, String strDocumentAuthor, String cFTSFlag, String cDocStatus, String strFinalizedBy, String strFinalizedDateTime, String strLoginUserRights, String keywordPropList, String dataDefList, String globIdList, String versionComment, String sParentFolderIndex) {
		String out;
		XMLGenerator generator = new XMLGenerator();
		generator.writeBeginCall("NGOChangeDocumentProperty");
		generator.writeElement("Option","NGOChangeDocumentProperty");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strUserDBId);
		generator.writeElement("GroupIndex", groupIndex);
		generator.writeStartTag("Document");		
		generator.writeElement("DocumentIndex", nDocumentIndex);
		generator.writeElement("NoOfPages", nNoOfPages);
		generator.writeElement("DocumentName", strDocumentName);
		generator.writeElement("Owner", strOwner);
		generator.writeElement("AccessDateTime", strAccessDateTime);
		generator.writeElement("ExpiryDateTime", strExpiryDateTime);
		generator.writeElement("VersionFlag", cVersionFlag);
		generator.writeElement("AccessType", cAccessType);
		generator.writeElement("DocumentType", cDocumentType);
		generator.writeElement("CreatedByApp", nCreatedByApp);
		generator.writeElement("CreatedByAppName", strCreatedByAppName);
		generator.writeElement("ISIndex", strDocImageIndex);
		generator.writeElement("TextISIndex", strTextImageIndex);
		generator.writeElement("DocumentSize", nDocumentSize);
		generator.writeElement("ODMADocumentIndex", strODMADocumentIndex);
		generator.writeElement("EnableLog", cEnableLog);
		generator.writeElement("DocumentLock", cDocumentLock);
		generator.writeElement("Comment", strComment);
		generator.writeElement("Author", strDocumentAuthor);
		generator.writeElement("FTSFlag", cFTSFlag);
		generator.writeElement("DocStatus", cDocStatus);
		generator.writeElement("FinalizedBy", strFinalizedBy);
		generator.writeElement("FinalizedDateTime", strFinalizedDateTime);
		generator.writeElement("LoginUserRights", strLoginUserRights);
		// keywordPropList, globIdList and dataDefList are each written as one element's text, so
		// any structure inside them must be prepared by the caller.
		generator.writeElement("Keywords", keywordPropList);
		generator.writeElement("GlobalIndexes", globIdList);
		generator.writeElement("DataDefinition", dataDefList);
		// Document must close before VersionComment is written; moving these lines changes which
		// elements sit inside Document.
		generator.writeEndTag("Document");
		generator.writeElement("VersionComment", versionComment);
		generator.writeElement("ParentFolderIndex", sParentFolderIndex);
		generator.writeEndCall("NGOChangeDocumentProperty");
		DMS dms=new OD();
		out= dms.changeDocumentProperty(regInfo, generator.getXml().toString());
		return out;
		
	}

	/**
	 * Resolves an object's ID from its name, type and index through OD.getIDForName, and returns
	 * the reply XML unchanged.
	 */
	public static String NGOGetIDFromName(RegistrationInfo regInfo,String strEngineName, String strDMSSession, String objectName,String type, String index){
		String outXml;
		XMLGenerator generator = new XMLGenerator();
		// createXMLHeader runs before writeBeginCall, so the header ends up ahead of the call
		// element in the generator's output.
		generator.createXMLHeader(1.0f);
		generator.writeBeginCall("NGOGetIDFromName");
		generator.writeElement("Option","NGOGetIDFromName");
		generator.writeElement("CabinetName",strEngineName);
		generator.writeElement("UserDBId",strDMSSession);
		generator.writeElement("ObjectName",objectName);
		generator.writeElement("ObjectType",type);
		generator.writeElement("Index",index);
		generator.writeEndCall("NGOGetIDFromName");
		DMS dms=new OD();
		outXml=dms.getIDForName(regInfo,generator.getXml().toString());
		return outXml;
	}

	/**
	 * Builds only a Document fragment with no begin-call, Option or cabinet elements, and returns
	 * it as a string without calling OD; a caller embeds it in a larger request.
	 */
	public static String getCheckinCheckoutIndexList(RegistrationInfo regInfo,
			String documentIndex, String ISIndex, String versionComment,
			String documentType, String noOfPages, String documentSize,
			String createdByAppName) {	
		XMLGenerator generator = new XMLGenerator();
		generator.writeStartTag("Document");
		generator.writeElement("DocumentIndex",documentIndex);				
		generator.writeElement("ISIndex",ISIndex);				
		generator.writeElement("VersionComment",versionComment);
		generator.writeElement("DocumentType",documentType);
		generator.writeElement("NoOfPages",noOfPages);
		generator.writeElement("DocumentSize",documentSize);
		generator.writeElement("CreatedByAppName", createdByAppName);
		generator.writeEndTag("Document");
		return generator.getXml().toString();
	}

	/**
	 * Parameters come in the order pageNo, versionNo, documentIndex, while both
	 * setDocPageBinDataXml overloads take documentIndex before versionNo. Positional callers
	 * moving between the get and set methods must reorder their arguments.
	 */
	public static String getDocPageBinDataXml(RegistrationInfo regInfo, String strEngineName,
			String strSessionId, String pageNo, 
			String versionNo, String documentIndex, boolean isSourceFlag) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		
		// Builds the request by appending the string form of each writeElement result, instead of
		// using begin and end call tags.
		String inputXml = xmlGenerator.writeElement("Option", "NGOGetDocPageBinData").toString();
		inputXml += xmlGenerator.writeElement("CabinetName", strEngineName).toString();
		inputXml += xmlGenerator.writeElement("UserDBId", strSessionId).toString();
		inputXml += xmlGenerator.writeElement("DocumentIndex",documentIndex).toString();
		inputXml += xmlGenerator.writeElement("PageNo",pageNo).toString();
		inputXml += xmlGenerator.writeElement("VersionNo",versionNo).toString();
		// The concatenated elements become the text of one NGOGetDocPageBinData_Input element, and
		// that element's string form replaces inputXml.
		inputXml=xmlGenerator.writeElement("NGOGetDocPageBinData_Input", inputXml).toString();
		// The header string is prepended only after wrapping, so it comes first in the final
		// request.
		inputXml=xmlGenerator.createXMLHeader(1.0f).toString()+inputXml;
		DMS dms=new OD();
		String outputXml = dms.getDocPageBinDataXml(regInfo, inputXml, isSourceFlag);
		return outputXml;
	}

	/**
	 * Follows the same wrap-then-prepend sequence as getDocPageBinDataXml, adding an
	 * AnnotationData element after VersionNo. isSourceCab goes to OD outside the XML.
	 */
	public static String setDocPageBinDataXml(RegistrationInfo regInfo, String strEngineName,
			String strSessionId,String pageNo,
			String documentIndex, String versionNo,
			String annotationData,Boolean isSourceCab) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		
		String inputXml = xmlGenerator.writeElement("Option", "NGOSetDocPageBinData").toString();
		inputXml += xmlGenerator.writeElement("CabinetName", strEngineName).toString();
		inputXml += xmlGenerator.writeElement("UserDBId", strSessionId).toString();
		inputXml += xmlGenerator.writeElement("DocumentIndex",documentIndex).toString();
		inputXml += xmlGenerator.writeElement("PageNo",pageNo).toString();
		inputXml += xmlGenerator.writeElement("VersionNo",versionNo).toString();
		// annotationData is written as a single element's text, the same as every other value
		// here.
		inputXml += xmlGenerator.writeElement("AnnotationData", annotationData).toString();
		
		inputXml=xmlGenerator.writeElement("NGOSetDocPageBinData_Input", inputXml).toString();
		inputXml=xmlGenerator.createXMLHeader(1.0f).toString()+inputXml;
		DMS dms=new OD();
		String outputXml = dms.setDocPageBinDataXml(regInfo, inputXml, isSourceCab);
		return outputXml;
	}
	
	
	public static String setDocPageBinDataXml(RegistrationInfo regInfo, String strAppIP,int strAppPort, 
			String strAppServerType, String strEngineName,
			String strSessionId,String username, String password, String pageNo,
			String documentIndex, String versionNo,
			String annotationData) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		String inputXml = xmlGenerator.writeElement("Option", "NGOSetDocPageBinData").toString();
		inputXml += xmlGenerator.writeElement("CabinetName", strEngineName).toString();
		inputXml += xmlGenerator.writeElement("UserDBId", strSessionId).toString();
		inputXml += xmlGenerator.writeElement("DocumentIndex",documentIndex).toString();
		inputXml += xmlGenerator.writeElement("PageNo",pageNo).toString();
		inputXml += xmlGenerator.writeElement("VersionNo",versionNo).toString();
		inputXml += xmlGenerator.writeElement("AnnotationData", annotationData).toString();
		
		inputXml=xmlGenerator.writeElement("NGOSetDocPageBinData_Input", inputXml).toString();
		inputXml=xmlGenerator.createXMLHeader(1.0f).toString()+inputXml;
		DMS dms=new OD();
		String outputXml = dms.setDocPageBinDataXml(regInfo, strAppIP,strAppPort,strAppServerType,username,password,inputXml);
		return outputXml;
	}


}
