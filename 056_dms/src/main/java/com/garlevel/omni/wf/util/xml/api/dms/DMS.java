/*
 * Declares the contract for a set of operations that each take a RegistrationInfo plus an input
 * string and, in every case except getDocument, return a String. Several operations come as
 * overloads that add extra parameters such as a volume id, document path, session id, cabinet
 * name, device id or site name. The interface fixes no call order and holds no shared state; any
 * sequencing or state belongs to the implementing class.
 */
package com.garlevel.omni.wf.util.xml.api.dms;

import ISPack.ISUtil.JPISException;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

/**
 * Every method here is implicitly public and abstract, so an implementing class must supply each
 * one, including pairs whose names differ only in letter case, which Java treats as distinct
 * methods.
 */
public interface DMS {

	public String Login(RegistrationInfo reginfo, String inputXml);

	public String getDataDefIdForName(RegistrationInfo reginfo,String inputXML);

	/**
	 * AddGlobalIndex and addGlobalIndex further down share a parameter list but are separate
	 * methods, so an implementation needs a body for each.
	 */
	public String AddGlobalIndex(RegistrationInfo reginfo, String inputXml);

	public String SearchFolder(RegistrationInfo reginfo, String inputXml);

	public String DeleteFolder(RegistrationInfo reginfo, String inputXml);

	public String MoveFolder(RegistrationInfo reginfo, String inputXml);

	public String getIDForName(RegistrationInfo reginfo, String inputXml);

	/**
	 * SearchDocument and searchDocument below are likewise two independent methods despite the
	 * identical signature shape.
	 */
	public String SearchDocument(RegistrationInfo reginfo, String inputXml);

	/**
	 * islocking is a Boolean wrapper, so callers may pass null; an implementation that unboxes it
	 * without a check would throw NullPointerException.
	 */
	public String addDocument( RegistrationInfo reginfo, String inputXml, String imgBytes, Boolean islocking);

	public String getAnnotations( RegistrationInfo reginfo, String inputXml, boolean checkout);

	public String setAnnotations( RegistrationInfo reginfo, String inputXml);

	public String CheckInCheckOutExt( RegistrationInfo reginfo, String inputXml);

	public String checkInNewVersion( RegistrationInfo reginfo, String inputXml);

	public String GetVersionList( RegistrationInfo reginfo, String inputXml);

	public String ProcessLocks( RegistrationInfo reginfo, String inputXml);

	public String SetAsLatestVersion( RegistrationInfo reginfo, String inputXml);

	public String CreateDocumentVersion( RegistrationInfo reginfo, String inputXml);

	public String ModifyDocumentVersion( RegistrationInfo reginfo, String inputXml);

	public String DeleteDocumentVersion( RegistrationInfo reginfo, String inputXml);

	public String GetServerDateTime( RegistrationInfo reginfo, String inputXml);

	public String ChangeUserProperty( RegistrationInfo reginfo, String inputXml);

	public String GetUserProperty( RegistrationInfo reginfo, String inputXml);
	
	public String getDataDefProperty(RegistrationInfo reginfo, String inputXml);

	public String changeFolderProperty(RegistrationInfo reginfo, String inputXml);

	public String getDataDefList(RegistrationInfo reginfo, String inputXml);

	/**
	 * The only method returning void and the only one declaring checked exceptions, so a caller
	 * must catch or rethrow Exception, which also covers JPISException.
	 */
	public void getDocument(RegistrationInfo reginfo, String inputXml) throws Exception, JPISException;

	public String addFolder(RegistrationInfo reginfo, String inputXml);

	public String getGlobalIndexList(RegistrationInfo reginfo, String inputXml);

	public String getPickList(RegistrationInfo reginfo, String inputXml);

	public String getDocPageBinDataXml(RegistrationInfo reginfo,
			String inputXml, boolean isFWUpload);
	
	/**
	 * Unlike getDocPageBinDataXml, which takes a primitive boolean, this overload takes a Boolean
	 * that can be null.
	 */
	public String setDocPageBinDataXml(RegistrationInfo reginfo,
			String inputXml, Boolean isFWUpload);

	/**
	 * Java picks between this overload and the one above by argument count, three versus seven.
	 */
	public String setDocPageBinDataXml(RegistrationInfo reginfo,
			String inputXml, int volumeId, String docPath, String sessionId, String cabinetName, String deviceId);

	public String changeDocumentProperty(RegistrationInfo reginfo,
			String inputXml);

	public String getDocumentProperty(RegistrationInfo reginfo, String inputXml);

	public String copyDocument(RegistrationInfo reginfo, String inputXml,
			boolean isLocalServer);

	public String addDocumentToImageServer(RegistrationInfo reginfo, String inputXml);

	public String addGlobalIndex(RegistrationInfo reginfo, String inputXml);

	/**
	 * Extends the volume and session parameters used by setDocPageBinDataXml with a trailing
	 * folder argument.
	 */
	public String addDocument(RegistrationInfo reginfo, String inputXml,
			int volumeId, String docPath, String sessionId, String cabinetName, String deviceId, String folder);

	public String getFolderProperty(RegistrationInfo reginfo, String input);

	public String getUsersForRole(RegistrationInfo reginfo,
			String inputXml);

	public String getFolderList(RegistrationInfo r, String inputXml);

	public String getAncestorList(RegistrationInfo reginfo, String inputXml);

	public String getDocumentList(RegistrationInfo r, String inputXml, boolean setFlag);

	/**
	 * Overload of addDocumentToImageServer; the two-argument form above is chosen when no siteName
	 * is passed.
	 */
	public String addDocumentToImageServer(RegistrationInfo r, String inputXml, String siteName);

	public String getKeywordList(RegistrationInfo r, String inputXml);
	public String getUserList(RegistrationInfo r,String inputXml);
	public String getGroupList(RegistrationInfo r,String inputXml);

	public String searchDocument(RegistrationInfo reginfo, String inputXml);
	
	public String AssociateDocumentWithIndex(RegistrationInfo ri,String inputXml);

}
