/*
 * Declares the contract for document-management operations, and the code shown holds no state or
 * call order. Most methods take a RegistrationInfo plus an input XML string and return a String,
 * so implementations exchange requests and results as text.
 */
package com.garlevel.omni.wf.util.xml.api.dms;

import ISPack.ISUtil.JPISException;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;

public interface DMS {
	/**
	 * This is the only method that returns nothing and declares checked exceptions, so callers
	 * must handle JPISException and AppGenericException; every other method reports results only
	 * through its String return.
	 */
	void getDocument(RegistrationInfo registrationInfo, String strInputXML) throws JPISException, AppGenericException;// getdoc
	String changeDocumentProperty(RegistrationInfo registrationInfo, String strInputXML);
	/**
	 * This overload selects by a Boolean wrapper, so the type also admits null. The next overload
	 * instead takes per-page values: a count, the data, an order, a volume id and an image index.
	 */
	String setDocPageBinDataXml(RegistrationInfo registrationInfo, String strInputXML, Boolean flag);
	String setDocPageBinDataXml(RegistrationInfo registrationInfo, String strInputXML, int count, String data, String nOrder, String strVolId,
			String strImageIndex);
	/**
	 * Unlike its neighbours, this method takes no input XML string; its request is a volume id
	 * plus the isMobile switch.
	 */
	String getDocPageBinDataXml(RegistrationInfo registrationInfo, String volId, boolean isMobile);
	/**
	 * Both addDocument overloads return String. This one takes a volume id and a Boolean for the
	 * default version, while the next one adds a count, an image file, an index id, an image index
	 * and an order.
	 */
	String addDocument(RegistrationInfo registrationInfo, String strInputXML, String strVolId,
			Boolean strIsDefaultVersion);
	String addDocument(RegistrationInfo registrationInfo, String strInputXML, int count, String strImageFile,
			String strVolId, String strIndexId, String strImageIndex, String nOrder);
	String getDocumentList(RegistrationInfo registrationInfo, String strInputXML, boolean isMobile);
	String copyDocument(RegistrationInfo registrationInfo, String strInputXML, boolean isMobile);
	/**
	 * The boolean is named iRequestType, so the request kind is chosen by a flag rather than by a
	 * value inside the XML.
	 */
	String getAnnotations(RegistrationInfo registrationInfo, String strInputXML, boolean iRequestType);
	String setAnnotations(RegistrationInfo registrationInfo, String strInputXML);
	String getFolderList(RegistrationInfo registrationInfo, String strInputXML);
	String getAncestorList(RegistrationInfo registrationInfo, String strInputXML);
	String addFolder(RegistrationInfo registrationInfo, String strInputXML);
	/**
	 * Java treats addGlobalIndex and AddGlobalIndex as separate methods because names differ only
	 * by case, so each needs its own implementation and callers must use the exact spelling.
	 */
	String addGlobalIndex(RegistrationInfo registrationInfo, String strInputXML);
	String getKeywordList(RegistrationInfo registrationInfo, String strInputXML);
	String getUserList(RegistrationInfo registrationInfo, String strInputXML);
	String getGroupList(RegistrationInfo registrationInfo, String strInputXML);
	String getIDForName(RegistrationInfo registrationInfo, String strInputXML);
	String getDataDefList(RegistrationInfo registrationInfo, String strInputXML);
	String getGlobalIndexList(RegistrationInfo registrationInfo, String strInputXML);
	String getFolderProperty(RegistrationInfo registrationInfo, String strInputXML);
	String getDocumentProperty(RegistrationInfo registrationInfo, String strInputXML);
	String searchDocument(RegistrationInfo registrationInfo, String strInputXML);
	/**
	 * SearchDocument and searchDocument are likewise distinct methods with identical parameters,
	 * separated only by the capital letter.
	 */
	String SearchDocument(RegistrationInfo registrationInfo, String strInputXML);
	String getDataDefProperty(RegistrationInfo registrationInfo, String strInputXML);
	String AddGlobalIndex(RegistrationInfo registrationInfo, String strInputXML);
	String AssociateDocumentWithIndex(RegistrationInfo registrationInfo, String strInputXML);
	String Login(RegistrationInfo registrationInfo, String strInputXML);
	String changeFolderProperty(RegistrationInfo registrationInfo, String strInputXML);
	String DeleteFolder(RegistrationInfo registrationInfo, String strInputXML);
	String SearchFolder(RegistrationInfo registrationInfo, String strInputXML);
	String getPickList(RegistrationInfo registrationInfo, String strInputXML);
	String getDataDefIdForName(RegistrationInfo registrationInfo, String strInputXML);
	String MoveFolder(RegistrationInfo registrationInfo, String strInputXML);
	String getUsersForRole(RegistrationInfo registrationInfo, String strInputXML);
	String CheckInCheckOutExt(RegistrationInfo registrationInfo, String strInputXML);
	String checkInNewVersion(RegistrationInfo registrationInfo, String strInputXML);
	String GetVersionList(RegistrationInfo registrationInfo, String strInputXML);
	String ProcessLocks(RegistrationInfo registrationInfo, String strInputXML);
	String SetAsLatestVersion(RegistrationInfo registrationInfo, String strInputXML);
	String CreateDocumentVersion(RegistrationInfo registrationInfo, String strInputXML);
	String ModifyDocumentVersion(RegistrationInfo registrationInfo, String strInputXML);
	String DeleteDocumentVersion(RegistrationInfo registrationInfo, String strInputXML);
	String GetServerDateTime(RegistrationInfo registrationInfo, String strInputXML);
	String ChangeUserProperty(RegistrationInfo registrationInfo, String strInputXML);
	String GetUserProperty(RegistrationInfo registrationInfo, String strInputXML);
	String addDocumentToImageServer(RegistrationInfo registrationInfo, String strInputXML);
	/**
	 * This overload differs from the previous one only by an extra pageBinDataXml string, so the
	 * argument count decides which implementation runs.
	 */
	String addDocumentToImageServer(RegistrationInfo registrationInfo, String strInputXML, String pageBinDataXml);
}
