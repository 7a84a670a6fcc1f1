package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/*
 * Static helpers that build XML request strings for the workflow and document management calls
 * (folders, documents, searches and property changes) through XMLGenerator.
 */
public class CreateXML {
	
	/**
	 * Used to generate the InputXML for the API WFLinkWorkitem which
	 * links to the workitem to a new or existing parent process and Updates
	 * the workflow Queue with the details of the linked workitem
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strWFSSession is the Unique session id for workflow server
	 * @param processInstanceId is the unique ProcessInstanceId which is Alpha
	 *                numeric value representing your workitem
	 * @param linkPID is the Alpha-numeric value representing your workitem which
	 *                is to be linked to the workitem.
	 * @param workitemId is the unique numeric id of the linked workitem
	 *
	 * @return InputXML for the API WFLinkWorkitem which links to the workitem
	 * to a new or existing parent process and updates the linkPID workitem to
	 * the child process passed.
	 */

	public static StringBuffer WFLinkWorkitem(String strEngineName,
											  String strWFSSession, String processInstanceId, String linkPID,
											  String workitemId, boolean internalServiceFlag, String updateQueueDataFlag) {

		// Each call builds its own XMLGenerator, and the class keeps no state, so one request
		// never carries values into another.
		XMLGenerator objWriteXML = new XMLGenerator();

		// The header must be written before writeBeginCall so that it comes ahead of the call
		// element.
		objWriteXML.createXMLHeader(1.0f);

		objWriteXML.writeBeginCall("WFLinkWorkitem");
		objWriteXML.writeElement("Option", "WFLinkWorkitem");
		objWriteXML.writeElement("EngineName", strEngineName);
		objWriteXML.writeElement("SessionId", strWFSSession);
		// Operation is always A for this builder; no parameter selects another operation.
		objWriteXML.writeElement("Operation", "A");
		objWriteXML.writeElement("ProcessInstanceID", processInstanceId);
		objWriteXML.writeElement("LinkedProcessInstanceID", linkPID);
		objWriteXML.writeElement("WorkItemID", workitemId);
		// updateQueueDataFlag is written as passed, with no default or check in this method.
		objWriteXML.writeElement("UpdateQueueData", updateQueueDataFlag);
		// OmniService is written only when internalServiceFlag is true. With false the element is
		// left out altogether rather than sent as N.
		if (internalServiceFlag)
			objWriteXML.writeElement("OmniService", "Y");

		objWriteXML.writeEndCall("WFLinkWorkitem");

		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API WFLinkWorkitem which
	 * links to the workitem to a new or existing parent process and Updates
	 * the workflow Queue with the details of the linked workitem
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strWFSSession is the Unique session id for workflow server
	 * @param processInstanceId is the unique ProcessInstanceId which is Alpha
	 *                numeric value representing your workitem
	 * @param linkPID is the Alpha-numeric value representing your workitem which
	 *                is to be linked to the workitem.
	 * @param workitemId  is the unique numeric id of the linked workitem
	 *
	 * @return UpdateQueueData has default valued as N (No)
	 * @throws Exception
	 */
	public static StringBuffer WFLinkWorkitem(String strEngineName,String strWFSSession, String processInstanceId, String linkPID, String workitemId) throws Exception {
		// The short form sends UpdateQueueData as N and leaves OmniService out. All other
		// arguments pass through unchanged.
		return WFLinkWorkitem(strEngineName, strWFSSession, processInstanceId, linkPID, workitemId,
				false, "N");
	}
	
	
	public static StringBuffer NGOAddFolder(String strEngineName,
			String strDMSSession, String folderName, String parentFId) {
		// Delegates with a null data definition, so a DataDefinition element is still requested.
		// What a null value produces is left to XMLGenerator.writeElement.
		return NGOAddFolder(strEngineName, strDMSSession, folderName,
				parentFId, null);
	}

	public static StringBuffer NGOAddFolder(String strEngineName,
			String strDMSSession, String folderName, String parentFId,
			String dataDefinition) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOAddFolder");
		objWriteXML.writeElement("Option", "NGOAddFolder");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("FolderName", folderName);
		objWriteXML
				.writeElement("ParentFolderIndex", parentFId);
		// DuplicateName is always N in the overloads without strJtsIp. Use the overload that takes
		// strDuplicateFlag to send another value.
		objWriteXML.writeElement("DuplicateName", "N");

		// DataDefinition here is one element holding the value as given. It is not the
		// DataDefinition and DataDefIndex pair that the long NGOChangeFolderProperty builds.
		objWriteXML.writeElement("DataDefinition", dataDefinition);

		objWriteXML.writeEndCall("NGOAddFolder");

		return objWriteXML.getXml();
	}
	
	public static StringBuffer NGOAddFolder(String strJtsIp, int nJtsPort,
            String strEngineName, String strSessionId, String strFolderName,
            String strParentFolderId, String strDuplicateFlag,
            String strDataDefXml) {

        XMLGenerator objWriteXML = new XMLGenerator();

        // This overload writes no XML header, so the request begins with the call element. The
        // same holds for every builder here that takes strJtsIp and nJtsPort, while every builder
        // without them calls createXMLHeader(1.0f) first.
        objWriteXML.writeBeginCall("NGOAddFolder");
        objWriteXML.writeElement("Option", "NGOAddFolder");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strSessionId);
        objWriteXML.writeElement("FolderName", strFolderName);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderId);
        // Here the caller chooses the DuplicateName value, where the overloads above always send
        // N.
        objWriteXML.writeElement("DuplicateName", strDuplicateFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefXml);
        objWriteXML.writeEndCall("NGOAddFolder");

        return objWriteXML.getXml();
    }

    public static StringBuffer NGOAddDocument(String strJtsIp, int nJtsPort,
            String strEngineName, String strUserDBId, String strGroupId,
            String strParentFolderIndex, String strNoOfPages,
            String strAccessType, String strDocumentName,
            String strCreatedDateTime, String strExpiryDateTime,
            String strVersionFlag, String strDocumentType,
            String strDocumentSize, String strCreatedByApp,
            String strCreatedByAppName, String strIsIndex,
            String strTextIsIndex, String strODMADocumentIndex,
            String strComment, String strDocumentAuthor, String strOwnerIndex,
            String strEnableLog, String strFTSFlag, String strDataDefName,
            String strKeywords, String strVolumeIndex, String strFilePath) {

        XMLGenerator objWriteXML = new XMLGenerator();

        // The elements are written in the order below, which differs from the parameter order;
        // reordering these calls changes the order of elements in the request.
        objWriteXML.writeBeginCall("NGOAddDocument");
        objWriteXML.writeElement("Option", "NGOAddDocument");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strUserDBId);
        objWriteXML.writeElement("GroupIndex", strGroupId);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderIndex);
        objWriteXML.writeElement("NoOfPages", strNoOfPages);
        objWriteXML.writeElement("AccessType", strAccessType);
        objWriteXML.writeElement("DocumentName", strDocumentName);
        objWriteXML.writeElement("CreationDateTime",
                strCreatedDateTime);
        objWriteXML.writeElement("ExpiryDateTime",
                strExpiryDateTime);
        objWriteXML.writeElement("VersionFlag", strVersionFlag);
        objWriteXML.writeElement("DocumentType", strDocumentType);
        objWriteXML.writeElement("DocumentSize", strDocumentSize);
        objWriteXML.writeElement("CreatedByApp", strCreatedByApp);
        objWriteXML
                .writeElement("CreatedByAppName", strCreatedByAppName);
        objWriteXML.writeElement("ISIndex", strIsIndex);
        objWriteXML.writeElement("ODMADocumentIndex",
                strODMADocumentIndex);
        objWriteXML.writeElement("Comment", strComment);
        objWriteXML.writeElement("Author", strDocumentAuthor);
        objWriteXML.writeElement("OwnerIndex", strOwnerIndex);
        objWriteXML.writeElement("EnableLog", strEnableLog);
        objWriteXML.writeElement("FTSFlag", strFTSFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefName);
        objWriteXML.writeElement("Keywords", strKeywords);
        objWriteXML.writeElement("VolumeIndex", strVolumeIndex);
        objWriteXML.writeElement("FilePath", strFilePath);
        objWriteXML.writeEndCall("NGOAddDocument");

        return objWriteXML.getXml();
    }

    /**
     * This overload takes the same arguments as the one above plus strValidateDoc.
     */
    public static StringBuffer NGOAddDocument(String strJtsIp, int nJtsPort,
            String strEngineName, String strUserDBId, String strGroupId,
            String strParentFolderIndex, String strNoOfPages,
            String strAccessType, String strDocumentName,
            String strCreatedDateTime, String strExpiryDateTime,
            String strVersionFlag, String strDocumentType,
            String strDocumentSize, String strCreatedByApp,
            String strCreatedByAppName, String strIsIndex,
            String strTextIsIndex, String strODMADocumentIndex,
            String strComment, String strDocumentAuthor, String strOwnerIndex,
            String strEnableLog, String strFTSFlag, String strDataDefName,
            String strKeywords, String strVolumeIndex, String strFilePath,
            String strValidateDoc) {

        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOAddDocument");
        objWriteXML.writeElement("Option", "NGOAddDocument");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strUserDBId);
        objWriteXML.writeElement("GroupIndex", strGroupId);
        objWriteXML.writeElement("ParentFolderIndex",
                strParentFolderIndex);
        objWriteXML.writeElement("NoOfPages", strNoOfPages);
        objWriteXML.writeElement("AccessType", strAccessType);
        objWriteXML.writeElement("DocumentName", strDocumentName);
        objWriteXML.writeElement("CreationDateTime",
                strCreatedDateTime);
        objWriteXML.writeElement("ExpiryDateTime",
                strExpiryDateTime);
        objWriteXML.writeElement("VersionFlag", strVersionFlag);
        objWriteXML.writeElement("DocumentType", strDocumentType);
        objWriteXML.writeElement("DocumentSize", strDocumentSize);
        objWriteXML.writeElement("CreatedByApp", strCreatedByApp);
        objWriteXML
                .writeElement("CreatedByAppName", strCreatedByAppName);
        objWriteXML.writeElement("ISIndex", strIsIndex);
        objWriteXML.writeElement("ODMADocumentIndex",
                strODMADocumentIndex);
        objWriteXML.writeElement("Comment", strComment);
        objWriteXML.writeElement("Author", strDocumentAuthor);
        objWriteXML.writeElement("OwnerIndex", strOwnerIndex);
        objWriteXML.writeElement("EnableLog", strEnableLog);
        objWriteXML.writeElement("FTSFlag", strFTSFlag);
        objWriteXML.writeElement("DataDefinition", strDataDefName);
        objWriteXML.writeElement("Keywords", strKeywords);
        objWriteXML.writeElement("VolumeIndex", strVolumeIndex);
        objWriteXML.writeElement("FilePath", strFilePath);
        // This is the only element the overload adds; everything before it matches the previous
        // builder element for element.
        objWriteXML.writeElement("ValidateDocumentImage", strValidateDoc);
        objWriteXML.writeEndCall("NGOAddDocument");

        return objWriteXML.getXml();
    }
	
    public static StringBuffer NGOGetFolderProperty(String strJtsIp,
            int nJtsPort, String strEngineName, String strSessionId,
            String strFolderIndex, String strDataAlsoFlag) {

        XMLGenerator objWriteXML = new XMLGenerator();

        objWriteXML.writeBeginCall("NGOGetFolderProperty");

        objWriteXML.writeElement("Option", "NGOGetFolderProperty");
        objWriteXML.writeElement("CabinetName", strEngineName);
        objWriteXML.writeElement("UserDBId", strSessionId);
        objWriteXML.writeElement("FolderIndex", strFolderIndex);
        // DataAlsoFlag is written as passed, so unlike NGOCopyDocumentExt the caller chooses it.
        objWriteXML.writeElement("DataAlsoFlag",
                strDataAlsoFlag);

        objWriteXML.writeEndCall("NGOGetFolderProperty");
        return objWriteXML.getXml();

    }
    
	/**
	 * Gets Dataclass id for a given class name
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param className
	 *            is the name of the Data definition
	 * @return The InputXML for the Api NGOGetDataDefIdForName which gets
	 *         Dataclass id for a given class name
	 */
	public static StringBuffer NGOGetDataDefIdForName(String strEngineName,
			String strDMSSession, String className) {
		XMLGenerator objWriteXML = new XMLGenerator();
		// The data definition name goes in DataDefName. NGOGetDataDefProperty, below, takes a data
		// definition index instead.
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOGetDataDefIdForName");
		objWriteXML.writeElement("Option", "NGOGetDataDefIdForName");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("DataDefName", className);
		objWriteXML.writeEndCall("NGOGetDataDefIdForName");
		return objWriteXML.getXml();
	}

	/**
	 * Gets Property for a DataClass using the DataClass id
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param dataDefIndex
	 *            is the id of the Data class
	 * @return The InputXML for the Api NGOGetDataDefProperty which gets Property
	 *         for a DataClass using the DataClass id
	 */
	public static StringBuffer NGOGetDataDefProperty(String strEngineName,
			String strDMSSession, String dataDefIndex) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOGetDataDefProperty");
		objWriteXML.writeElement("Option", "NGOGetDataDefProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("DataDefIndex", dataDefIndex);
		objWriteXML.writeEndCall("NGOGetDataDefProperty");
		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API SearchDocument which Searches a
	 * document within a Document Management System and returns the Document
	 * Index Related information using only the Global Index Fields
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strDMSSession is the Unique session id for Webdesktop server
	 * @param folderIndex is the index of the folder in which the search has to
	 *                be performed
	 * @param globalIndexCriterion is the complete xml which specifies the Global
	 *                Index which you want to use in the search
	 * @return The InputXML for the Api SearchDocument which Searches a document
	 * within a Document Management System and returns the document
	 * properties.
	 */
	public static StringBuffer NGOSearchDocument(String strEngineName,
			String strDMSSession, String folderIndex, String globalIndexCriterion) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		// Although the method is named NGOSearchDocument, the Option, begin call and end call all
		// name NGOSearchDocumentExt. Only LookInFolder and GlobalIndexCriterion are set. Here the
		// folder index is written as a named LookInFolder element, whereas NGOSearchDocumentExt
		// expects the caller to supply that element whole.
		objWriteXML.writeBeginCall("NGOSearchDocumentExt");
		objWriteXML.writeElement("Option", "NGOSearchDocumentExt");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeElement("LookInFolder", folderIndex);
		objWriteXML.writeElement("GlobalIndexCriterion",
				globalIndexCriterion);
		objWriteXML.writeEndCall("NGOSearchDocumentExt");
		
		return objWriteXML.getXml();
	}

	/**
	 * Used to generate the InputXML for the API NGOSearchDocumentExt which
	 * Searches a document within a Document Management System and returns the
	 * Document related information
	 *
	 * @param strEngineName is the name of the Engine
	 * @param strSessionId  is the Unique session id for workflow server
	 * @return The InputXML for the Api NGOSearchDocumentExt which Searches a
	 * document within a Document Management System and returns the
	 * Document Index Related information and gives the Document properties
	 */
	public static StringBuffer NGOSearchDocumentExt(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String lookInFolderList,
			String cAddSubFolderFlag, String strName, String strOwner,
			String cRankFlag, String searchText, String cVersionFlag,
			String strCreatedDateTimeCriteria,
			String strExpiryDateTimeCriteria,
			String strAccessDateTimeCriteria,
			String strRevisedDateTimeCriteria, String dataDefIdList,
			String dataDefCriterion, String nSearchScope,
			String strPrevFolderList, String searchOnAlias,
			String keywordList, String globIdCriteriaList,
			String referenceFlag, String sortOrder, String groupIndex,
			String startFrom, String noOfRecordsToFetch, String nOrderBy,
			String cDocumentType, String strDocumentSizeCriteria,
			String strNoOfPagesCriteria, String strCreatedByAppName,
			String strCheckOutStatus, String totalhitcount,
			String strCheckOutBy, String objectTypelist,String dataAlsoFlag,String  documentsize,String   createdbyappname,String strAuthor,String strAnnotationFlag,String strLinkDocFlag) {
		// Every value is a String written as given. The element order below, not the parameter
		// order, decides the layout of the request; for example SearchText comes ahead of the
		// folder list.
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.writeBeginCall("NGOSearchDocumentExt");
		objWriteXML.writeElement("Option", "NGOSearchDocumentExt");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strSessionId);
		objWriteXML.writeElement("SearchText", searchText);
		objWriteXML.writeElement("Rank", cRankFlag);
		objWriteXML.writeElement("SearchOnPreviousVersions", cVersionFlag);
		// No element name is given here, unlike every other value in this request, so
		// lookInFolderList goes in as it stands and must already carry its own enclosing tags. Its
		// position, between SearchOnPreviousVersions and IncludeSubFolder, is fixed by this call
		// order.
		objWriteXML.writeXML(lookInFolderList);
		objWriteXML.writeElement("IncludeSubFolder", cAddSubFolderFlag);
		objWriteXML.writeElement("Name", strName);
		objWriteXML.writeElement("Owner", strOwner);
		objWriteXML.writeElement("CreationDateRange",
				strCreatedDateTimeCriteria);
		objWriteXML.writeElement("ExpiryDateRange",
				strExpiryDateTimeCriteria);
		objWriteXML.writeElement("AccessDateRange",
				strAccessDateTimeCriteria);
		objWriteXML.writeElement("RevisedDateRange",
				strRevisedDateTimeCriteria);
		objWriteXML.writeElement("DataDefinitions", dataDefIdList);
		objWriteXML
				.writeElement("DataDefCriterion", dataDefCriterion);
		objWriteXML.writeElement("SearchScope", nSearchScope);
		objWriteXML.writeElement("PreviousList", strPrevFolderList);
		objWriteXML.writeElement("SearchOnAlias", searchOnAlias);
		objWriteXML.writeElement("Keywords", keywordList);
		objWriteXML.writeElement("GlobalIndexCriterion",
				globIdCriteriaList);
		objWriteXML.writeElement("ReferenceFlag", referenceFlag);
		objWriteXML.writeElement("SortOrder", sortOrder);
		objWriteXML.writeElement("GroupIndex", groupIndex);
		// StartFrom and NoOfRecordsToFetch are strings written as given; no range or number check
		// is made here.
		objWriteXML.writeElement("StartFrom", startFrom);
		objWriteXML.writeElement("NoOfRecordsToFetch",
				noOfRecordsToFetch);
		objWriteXML.writeElement("OrderBy", nOrderBy);
		objWriteXML.writeElement("DocumentType", cDocumentType);
		objWriteXML.writeElement("DocumentSizeCriteria",
				strDocumentSizeCriteria);
		objWriteXML.writeElement("NoOfPagesCriteria",
				strNoOfPagesCriteria);
		objWriteXML.writeElement("CreatedByAppName",
				strCreatedByAppName);
		objWriteXML.writeElement("CheckOutStatus",
				strCheckOutStatus);
		// The totalhitcount argument is written under the element name MaximumHitCountFlag.
		objWriteXML.writeElement("MaximumHitCountFlag",
				totalhitcount);
		objWriteXML.writeElement("CheckOutByUser", strCheckOutBy);
		objWriteXML.writeElement("ObjectTypes", objectTypelist);
		objWriteXML.writeElement("DataAlsoFlag", dataAlsoFlag);
		objWriteXML.writeElement("DocumentSizeCriteria", documentsize);
		objWriteXML.writeElement("CreatedByAppName", createdbyappname);
		objWriteXML.writeElement("Author", strAuthor);
		objWriteXML.writeElement("AnnotationFlag", strAnnotationFlag);
		objWriteXML.writeElement("LinkDocFlag", strLinkDocFlag);
		objWriteXML.writeEndCall("NGOSearchDocumentExt");

		return objWriteXML.getXml();
	}


	/* -------- NGOCopyDocumentExt - Starts -------- */
	/**
	 * This method is used to create a input xml for CopyDocumentExt. This
	 * service is used to copy the documents to a folder
	 *
	 * @param strEngineName
	 *            [IN] Cabinet Name.
	 * @param strWFSSession
	 *            [IN] A string containing UserDB Id.
	 * @param destFolderId
	 *            [IN] Folder Index in which documents is copied.
	 * @param documentList
	 *            [IN] Document Names list.
	 * @return This method returns a String buffer containing input xml for
	 *         CopyDocumentExt.
	 */
	public static StringBuffer NGOCopyDocumentExt(String strEngineName,
			String strWFSSession, String destFolderId, String documentList) {

		XMLGenerator objWriteXML = new XMLGenerator();

		objWriteXML.createXMLHeader(1.0f);

		objWriteXML.writeBeginCall("NGOCopyDocumentExt");

		objWriteXML.writeElement("Option", "NGOCopyDocumentExt");

		objWriteXML.writeElement("CabinetName", strEngineName);

		objWriteXML.writeElement("UserDBId", strWFSSession);

		objWriteXML.writeElement("DestFolderIndex",
				destFolderId);

		// DataAlsoFlag is always N in this request; no parameter lets the caller choose another
		// value.
		objWriteXML.writeElement("DataAlsoFlag", "N");

		// documentList is passed as the value of a single Documents element.
		objWriteXML.writeElement("Documents", documentList);

		objWriteXML.writeEndCall("NGOCopyDocumentExt");

		return objWriteXML.getXml();
	}

	/**
	 * *********************this API is used to update the property of Folder*****************
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param folderId
	 *            is the Id of the Foder
	 * @param folderName
	 *            is the Name of the Folder
	 * @param dataDefIndex
	 *            is the id of the DataDefinition
	 * @return The InputXML for the Api NGOChangeFolderProperty which gets
	 *         Property for a Folder.
	 */
	public static StringBuffer NGOChangeFolderProperty(String strEngineName,
			String strDMSSession, String folderId, String folderName,
			String dataDefIndex) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeFolderProperty");
		objWriteXML.writeElement("Option", "NGOChangeFolderProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		// Folder index, name and data definition go inside a Folder element. writeEndTag for
		// Folder must run before writeEndCall so the tags nest correctly.
		objWriteXML.writeStartTag("Folder");
		objWriteXML.writeElement("FolderIndex", folderId);
		objWriteXML.writeElement("FolderName", folderName);
		objWriteXML.writeElement("DataDefinition", dataDefIndex);

		objWriteXML.writeEndTag("Folder");
		objWriteXML.writeEndCall("NGOChangeFolderProperty");

		return objWriteXML.getXml();
	}
	
	//----This API is used to change the properties of the folder, including the fields of its data definition

	/**
	 * @param strJtsIp
	 * 			          is the JTSIP
	 * @param nJtsPort
	 *                    is the JTSPort
	 * @param strEngineName
	 *                     is the Name of the Engine
	 * @param strSessionId
	 *                     is the Unique session id for Workflow server
	 * @param nFolderIndex
	 *                     is the Index of the folder whos property has to change
	 * @param strFolderName
	 *                     is the name of the folder
	 * @param nNameLength
	 *                     is the length of the folder name
	 * @param strAccessDateTime
	 *                     is the last date and the time when the folder property is accessed
	 * @param strAccessType
	 *                     is the type of rights the current user has on the folder
	 * @param nImageVolIndex
	 *                     is the index of the image volume in which the folder was created
	 * @param cVersionFlag
	 *                     is a char  which says Documents in the folder are versioned or not
	 * @param strComment
	 *                     Comment given to the folder
	 * @param cFinalizedFlag
	 *                     is the finalized flag of the folder
	 * @param owner
	 *                     is the owner of the folder
	 * @param cDuplicatName
	 *                     is a char which says whether the name of the sub folder within the main folder should be unique or not
	 * @param cLogGeneration
	 *                     is a char which says whether the logs are to be generated for the folder or not
	 * @param strEnableFTSFlag
	 *                     is a char which determines the availability of the documents in the folder for FTS
	 * @param cFolderLock
	 *                     is a char which specifies whether the parent folder is used
	 * @param strLockByUser
	 *                     is the user who have done the lock manually
	 * @param strMappedDirectory
	 *                     is the mapped directory
	 * @param dataDefList
	 *                     is a list of DataDefList id's associated with the folder separated bya comma
	 * @param dataDefIndex
	 *                     is the id of the DataDefinition
	 * @param fields
	 *                     is the fields of data definition
	 *
 	 * @return The InputXML for the Api changeFolderProperty which changes the
	 *         Property of a Folder.
	 */
	public static StringBuffer NGOChangeFolderProperty(
			String strJtsIp, int nJtsPort, String strEngineName,
			String strSessionId, String fields,  String nFolderIndex,
			String strFolderName, String nNameLength,
			String strAccessDateTime, String strAccessType,
			String nImageVolIndex, String cVersionFlag, String strComment,
			String cFinalizedFlag, String owner, String cDuplicatName,
			String cLogGeneration, String strEnableFTSFlag,String cFolderLock,String strLockByUser,String strMappedDirectory,String dataDefList,String dataDefIndex){

		XMLGenerator objWriteXML = new XMLGenerator();
		// Note that fields is the fifth parameter, ahead of nFolderIndex, although it is written
		// last, deep inside Folder and DataDefinition. Callers that pass arguments by position
		// must keep to this order.
		objWriteXML.writeBeginCall("NGOChangeFolderProperty");
			objWriteXML.writeElement("Option", "NGOChangeFolderProperty");
			objWriteXML.writeElement("CabinetName", strEngineName);
			objWriteXML.writeElement("UserDBId", strSessionId);
			// The start and end tags below must pair in this order: Folder holds DataDefinition,
			// which holds DataDefIndex and Fields. The indentation follows that nesting.
			objWriteXML.writeStartTag("Folder");
				objWriteXML.writeElement("FolderIndex", nFolderIndex);
				objWriteXML.writeElement("FolderName", strFolderName);
				// NameLength is taken as given and is not computed from strFolderName here.
				objWriteXML.writeElement("NameLength", nNameLength);
				objWriteXML.writeElement("EnableFTSFlag", strEnableFTSFlag);
				objWriteXML.writeElement("AccessDateTime",strAccessDateTime);
				objWriteXML.writeElement("AccessType", strAccessType);
				objWriteXML.writeElement("ImageVolumeIndex",nImageVolIndex);
				objWriteXML.writeElement("FolderLock", cFolderLock);
				objWriteXML.writeElement("LockByUser", strLockByUser);
				objWriteXML.writeElement("MappedDirectory",strMappedDirectory);
				objWriteXML.writeElement("VersionFlag", cVersionFlag);
				objWriteXML.writeElement("Comment", strComment);
				objWriteXML.writeElement("FinalizedFlag", cFinalizedFlag);
				objWriteXML.writeElement("Owner", owner);
				objWriteXML.writeStartTag("DataDefinition");
					// DataDefIndex is nested inside a DataDefinition element here. The shorter
					// folder builders instead write DataDefinition as a single element holding the
					// value.
					objWriteXML.writeElement("DataDefIndex", dataDefIndex);
					objWriteXML.writeStartTag("Fields");
						// The fields string is placed between the Fields tags as it stands, so the
						// caller passes only the field elements themselves, without a Fields or
						// DataDefinition wrapper.
						objWriteXML.writeXML(fields);
					objWriteXML.writeEndTag("Fields");
				objWriteXML.writeEndTag("DataDefinition");
			objWriteXML.writeEndTag("Folder");
		objWriteXML.writeEndCall("NGOChangeFolderProperty");

		return objWriteXML.getXml();
	}

	
	/**
	 * *********************this API is used to update the property of Document*****************
	 * 
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param documentId
	 *            is the Id of the Document
	 * @param docName
	 *            is the name of the Document
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strEngineName,
			String strDMSSession, String documentId, String docName) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");
		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		// DocumentIndex and DocumentName sit inside Document, while Option, CabinetName and
		// UserDBId stay at call level.
		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", documentId);
		objWriteXML.writeElement("DocumentName", docName);
		objWriteXML.writeEndTag("Document");
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		return objWriteXML.getXml();
	}
	/**
	 * This can be used to change the property of a document.
	 *
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strDMSSession
	 *            is the Unique session id for Webdesktop server
	 * @param documentId
	 *            is the Id of the Document
	 * @param docName
	 *            is the name of the Document
	 * @param globalIndexes
	 *            is the list or single global fields which needs to be updated.
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strEngineName,
			String strDMSSession, String documentId, String docName,
			String globalIndexes) {
		XMLGenerator objWriteXML = new XMLGenerator();
		objWriteXML.createXMLHeader(1.0f);
		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");
		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strDMSSession);
		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", documentId);
		objWriteXML.writeElement("DocumentName", docName);
		// This builds the same request as the four-argument overload, with GlobalIndexes added as
		// one more element inside Document.
		objWriteXML.writeElement("GlobalIndexes", globalIndexes);
		objWriteXML.writeEndTag("Document");
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		return objWriteXML.getXml();
	}
	
	/**
	 * This can be used to change the property of a document.
	 *
	 * @param strJtsIp
	 *            is the JTSIP
	 * @param nJtsPort
	 *            is the JTSPort
	 * @param strEngineName
	 *            is the name of the Engine
	 * @param strUserDBId
	 *            is the Unique session id for Webdesktop server
	 * @param groupIndex
	 *            is the index of the main folder of cabinet
	 * @param nDocumentIndex
	 *            is the Id of the Document
	 * @param nNoOfPages
	 *            is the number of the pages in a documrnt
	 * @param strDocumentName
	 *            is the name of the Document
	 * @param strOwner
	 *            is the owner of the Document
	 * @param strAccessDateTime
	 *            is the last date and the time when the folder property is
	 *            accessed
	 * @param strExpiryDateTime
	 *            is the Expiry date and the time of the document
	 * @param cVersionFlag
	 *            is a char which say whether the document is versioned or not
	 * @param cAccessType
	 *            specifies the access type which the current user has on the
	 *            item
	 * @param cDocumentType
	 *            whether it is external, reference, linked or ordinary
	 *            document
	 * @param nCreatedByApp
	 *            is an integer that specifies in which application the document
	 *            was created
	 * @param nDocumentSize
	 *            is the size of the document in KBs
	 * @param strCreatedByAppName
	 *            is the Name of the Application by which the document was
	 *            created
	 * @param strDocImageIndex
	 *            is the Index of the image in the volume
	 * @param strTextImageIndex
	 *            is the index of the text item
	 * @param cEnableLog
	 *            is a char which says whether logs are to be generated for the
	 *            document
	 * @param strODMADocumentIndex
	 *            is the document index where the document is indexed
	 * @param cDocumentLock
	 *            is a char which indicates whether user had done the lock on the
	 *            document manually or not
	 * @param strComment
	 *            Comment given to the document
	 * @param strDocumentAuthor
	 *            who had created the document
	 * @param cFTSFlag
	 *            is a char which determines the availability of the documents in
	 *            the folder for FTS
	 * @param cDocStatus
	 *            is a char which specifies the current status of the document
	 * @param strFinalizedBy
	 *            is the user who has finalized the document
	 * @param strFinalizedDateTime
	 *            is the document when it had been finalized
	 * @param strLoginUserRights
	 *            is the login User Rights
	 * @param keywordPropList
	 *            is the List of the Keywords in the document in xml format
	 * @param dataDefList
	 *            is a list of DataDefList id's associated with the folder separated
	 *            by a comma
	 * @param globIdList
	 *            is the List of the Global Id in the document in xml format
	 * @param versionComment
	 *           is the version comment
	 * @param sParentFolderIndex
	 *           is the folder index in which to move the document
	 *
	 * @return The InputXML for the Api NGOChangeDocumentProperty which changes
	 *         Property for a Document.
	 */
	public static StringBuffer NGOChangeDocumentProperty(String strJtsIp,
			int nJtsPort, String strEngineName, String strUserDBId,
			String groupIndex, String nDocumentIndex, String nNoOfPages,
			String strDocumentName, String strOwner,
			String strAccessDateTime, String strExpiryDateTime,
			String cVersionFlag, String cAccessType, String cDocumentType,
			String nCreatedByApp, String nDocumentSize,
			String strCreatedByAppName, String strDocImageIndex,
			String strTextImageIndex, String cEnableLog,
			String strODMADocumentIndex, String cDocumentLock,
			String strComment, String strDocumentAuthor, String cFTSFlag,
			String cDocStatus, String strFinalizedBy,
			String strFinalizedDateTime, String strLoginUserRights,
			String keywordPropList, String dataDefList,String globIdList,
			String versionComment,String sParentFolderIndex) {
		
		
		// Only GroupIndex, VersionComment and ParentFolderIndex sit outside Document. All other
		// document values go between the Document tags in the order below.
		XMLGenerator objWriteXML = new XMLGenerator();

		objWriteXML.writeBeginCall("NGOChangeDocumentProperty");

		objWriteXML.writeElement("Option", "NGOChangeDocumentProperty");
		objWriteXML.writeElement("CabinetName", strEngineName);
		objWriteXML.writeElement("UserDBId", strUserDBId);
		// GroupIndex belongs to the call, not to the document, so it is written before the
		// Document tag opens.
		objWriteXML.writeElement("GroupIndex", groupIndex);

		objWriteXML.writeStartTag("Document");
		objWriteXML.writeElement("DocumentIndex", nDocumentIndex);
		objWriteXML.writeElement("NoOfPages", nNoOfPages);
		objWriteXML.writeElement("DocumentName", strDocumentName);
		objWriteXML.writeElement("Owner", strOwner);
		objWriteXML.writeElement("AccessDateTime", strAccessDateTime);
		objWriteXML.writeElement("ExpiryDateTime", strExpiryDateTime);
		objWriteXML.writeElement("VersionFlag", cVersionFlag);
		objWriteXML.writeElement("AccessType", cAccessType);
		objWriteXML.writeElement("DocumentType", cDocumentType);
		objWriteXML.writeElement("CreatedByApp",
				nCreatedByApp);
		objWriteXML.writeElement("CreatedByAppName",
				strCreatedByAppName);
		// ISIndex and TextISIndex come from strDocImageIndex and strTextImageIndex.
		objWriteXML.writeElement("ISIndex", strDocImageIndex);
		objWriteXML
				.writeElement("TextISIndex", strTextImageIndex);
		objWriteXML.writeElement("DocumentSize",
				nDocumentSize);
		objWriteXML.writeElement("ODMADocumentIndex",
				strODMADocumentIndex);
		objWriteXML.writeElement("EnableLog", cEnableLog);
		objWriteXML.writeElement("DocumentLock", cDocumentLock);
		objWriteXML.writeElement("Comment", strComment);
		objWriteXML.writeElement("Author", strDocumentAuthor);
		objWriteXML.writeElement("FTSFlag", cFTSFlag);
		objWriteXML.writeElement("DocStatus", cDocStatus);
		objWriteXML.writeElement("FinalizedBy", strFinalizedBy);
		objWriteXML.writeElement("FinalizedDateTime", strFinalizedDateTime);
		objWriteXML.writeElement("LoginUserRights", strLoginUserRights);
		objWriteXML.writeElement("Keywords",keywordPropList); 
		objWriteXML.writeElement("GlobalIndexes",globIdList); 
		objWriteXML.writeElement("DataDefinition",dataDefList); 
		objWriteXML.writeEndTag("Document");
		
		// VersionComment and ParentFolderIndex are written after Document is closed, so they sit
		// at call level beside GroupIndex. Moving them above writeEndTag would nest them inside
		// Document instead.
		objWriteXML.writeElement("VersionComment",versionComment); 
		objWriteXML.writeElement("ParentFolderIndex",sParentFolderIndex);
		objWriteXML.writeEndCall("NGOChangeDocumentProperty");
		
		return objWriteXML.getXml();
		
	}


}
