/*
 * Builds a fixed lookup table from option names, each beginning with NGO, to option codes held as
 * decimal strings. The constructor fills the table once through fillElements. After that it
 * behaves as an ordinary Properties object, so getProperty("NGOAddFolder") returns "301". Codes
 * are grouped by area in blocks of one hundred, such as 100 for cabinet calls and 2000 for volume
 * calls. Where a name is put twice, the later put replaces the earlier value.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.Properties;

/*
 * Maps each option name to its numeric option code.
 */
class NGOOptionIndicator extends Properties{
	/**
	 * Returns a table that is already populated, so callers need no separate load step. If
	 * fillElements hits an exception the object is still built, holding only the entries put
	 * before it.
	 */
	public NGOOptionIndicator() {
		// Starts from an empty Properties with no defaults table, so getProperty on an unknown
		// name returns null rather than falling back to another table.
		super();
		fillElements();
	}
	
	/**
	 * Puts every name-to-code pair with the put inherited from Hashtable through Properties. Put
	 * replaces any existing value for the same key, and the order of the puts has no effect on
	 * lookups because the table is hashed.
	 */
	private void fillElements() {
		// A single try spans all the puts, so a failure on one put skips every put after it rather
		// than just that entry.
		try {
			//Cabinet
			put("NGOConnectCabinet","100");
			// Cabinet session and property calls use codes from 100 upward. The values are String
			// objects, so a caller that needs an int must parse them; for example,
			// Integer.parseInt("105") gives 105.
			put("NGODisconnectCabinet","101");
			put("NGOGetCabinetReport","102");
			put("NGOGetCabinetProperty","103");
			put("NGOValidateUserForSession","104");
			put("NGOChangeCabinetProperty","105");

			//Folder
			put("NGOGetFolderListExt","300");
			// Folder calls take the 300 block, 300 through 311 with no gaps.
			put("NGOAddFolder","301");
			put("NGOGetFolderProperty", "302");
			put("NGODeleteFolder","303");
			put("NGOGetAncestorList","304");
			put("NGOChangeFolderProperty","305");
			put("NGOGetFolderIdForName","306");
			put("NGOMoveFolder","307");
			put("NGOCopyFolder","308");
			put("NGOGetFolderList","309");
			put("NGOIsFolderExist","310");
			put("NGOGetFolderReport","311");

			//Divert
			put("NGOGetDivert","600");
			// Divert codes run 600 through 617 and include the route and role calls as well as the
			// divert and action-item calls.
			put("NGOOperateActionItem","601");
			put("NGODeleteDivert","602");
			put("NGOGetTrackInfo","603");
			put("NGOSetDivert","604");
			put("NGORegisterOmniTrack","605");
			put("NGOCreateActionItem","606");
			put("NGOOperateActionItemExt","607");
			put("NGOGetRoutesList","608");
			put("NGOGetRoutesInfo","609");
			put("NGOProcessRoutes","610");
			put("NGOAddUsersToRole","611");
			put("NGODeleteUsersFromRoles","612");
			put("NGOGetRole","613");
			put("NGOGetRoleList","614");
			put("NGOGetUsersForGroupAndRole","615");
			put("NGOGetUsersForRole","616");
			put("NGOProcessRoles","617");


			//Search
			put("NGOSearchDocumentExt","1800");
			// Search codes sit in the 1800 block although they are put before the 800 block, so a
			// pair's position in this method says nothing about its code.
			put("NGOSearchFolder","1801");
			put("NGOSearchFolderOnDocumentData","1802");
			put("NGOSearchUser","1803");

			//Data Definition
			put("NGOAddFieldToDataDefinition","800");
			// Data definition codes skip 808 and 809, so 810 and 811 follow 807.
			put("NGOGetDataDefIdForName", "801");
			put("NGOAddDataDefinition","802");
			put("NGOChangeDataDefinition","803");
			put("NGODeleteDataDefinition","804");
			put("NGOGetDataDefProperty","805");
			put("NGOPickList","806");
			put("NGOGetDataDefListExt","807");
			put("NGODelFieldFromDataDefinition","810");
			put("NGOGetDataDefList","811");

			//ACL
			put("NGOGetRights","1000");
			put("NGOSetACL","1001");
			put("NGOSetRights","1002");

			//Thumbnail
			put("NGOGetThumbnail","1700");
			put("NGOSetThumbnail","1701");
			put("NGOGetNextThumbNailDoc","1702");

			//FTS
			put("NGOGetDocListForFts","1100");
			// FTS codes 1100 to 1108 also include the pull-print and lock calls.
			put("NGOFTSGetDocForFTS","1101");
			put("NGOFTSSetFTSData","1102");
			put("NGOFTSSetFTSDataEx","1103");
			put("NGOGetNextPullPrintDoc","1104");
			put("NGOInitializeFTS","1105");
			put("NGOProcessLocks","1106");
			put("NGOSetPullPrintDocFlag","1107");
			put("NGOGetFTSText","1108");

			//Mail
			put("NGOAddAddressLists","1300");
			put("NGOCreateReferences","1301");
			put("NGODeleteAddressLists","1302");
			put("NGODeleteReferences","1303");
			put("NGOGetAddressLists","1304");
			put("NGOMoveReferences","1305");
			put("NGOGetServices","1306");
			put("NGOIsAdmin","1307");
			put("NGOModifyAddressLists","1308");
			put("NGOPostMessage","1309");
			put("NGOUserSQL","1310");
			put("NGOUserSQLEx","1311");
			put("NGOGetNameFromId","1312");
			put("NGOUpdateConnection","1313");

			//Services
			put("NGOAddApplicationInfo","1500");
			put("NGOAddData","1501");
			put("NGOCheckVolume","1502");
			put("NGODeleteApplicationInfo","1503");
			put("NGODeleteServices","1504");
			put("NGOGetNotesforObject","1505");
			put("NGOFileDocument","1506");
			put("NGOGetApplicationInfoList","1507");
			put("NGOGetAttachment","1508");
			put("NGOGetIDFromName","1509");
			put("NGOModifyAttachment","1510");
			put("NGOModifyServices","1511");
			put("NGORegisterServices","1512");

			//Doc
			put("NGOChangeDocumentOrder","200");
			// Document calls use the 200 block, 200 through 224, which lies between the cabinet
			// and folder blocks.
			put("NGOCheckinCheckout","201");
			put("NGOCheckinCheckoutExt","202");
			put("NGOCopyDocument","203");
			put("NGOCreateDocumentVersion","204");
			put("NGOGetDocumentList","205");
			put("NGODeleteDocument","206");
			put("NGOGetDocPageBinData","207");
			put("NGOGetDocStatusCount","208");
			put("NGOSetAsLatestVersion","209");
			put("NGOGetVersionList","210");
			put("NGOModifyDocumentVersion","211");
			put("NGOModifyFoldDocData","212");
			put("NGOMoveDocument","213");
			put("NGOPostDocument","214");
			put("NGOSetDocPageBinData","215");
			put("NGOAddDocument","216");
			put("NGOChangeDocumentProperty","217");
			put("NGOIsDocExistForISIndex","218");
			put("NGOGetDocumentProperty","219");
			put("NGODeleteDocumentVersion","220");
			put("NGODeleteDocumentExt","221");
			put("NGOIsDocExists","222");
			put("NGODissociateVolume","223");
			put("NGOCanDeleteVolume","224");

			//Store Procedure
			put("NGOAddAttachment","1600");
			// Keyword, alias, attachment, link and global-index calls share the 1600 block, 1600
			// through 1625.
			put("NGOAddKeywords","1601");
			put("NGOAddKeywordsToAlias","1602");
			put("NGOAddKeywordsToDoc","1603");
			put("NGOAuthorizeKeyword","1604");
			put("NGOChangeKeywords","1605");
			put("NGOCopyDocumentExt","1606");
			put("NGODefineAliasForKeywords","1607");
			put("NGODeleteAliasesFromKeyword","1608");
			put("NGODeleteAttachment","1609");
			put("NGODelLinkObjects","1610");
			put("NGOGetAliasList","1611");
			put("NGOGetAllKeyWordFromDict","1612");
			put("NGOGetAllKeyWordFromDictExt","1613");
			put("NGOGetDocumentListExt","1614");
			put("NGOGetKeywordsList","1615");
			put("NGOGetKeywordsListExt","1616");
			put("NGOGetLinkedObjectList","1617");
			put("NGOLinkObjects","1618");
			put("NGOMoveDocumentExt","1619");
			put("NGOChangeGlobalIndex","1620");
			put("NGODeleteGlobalIndex","1621");
			put("NGODeleteGlobalIndexFromDocument","1622");
			put("NGODeleteKeyIndexesFromAlias","1623");
			put("NGODeleteKeywords","1624");
			put("NGODeleteKeywordsFromDoc","1625");

			//Reminder
			put("NGOSetAlarms","900");
			// Reminder codes are put out of numeric order, such as 903 before 902, and leave gaps
			// such as 904, 905, 908 and 909. Lookups go by name, so neither the order nor the gaps
			// matter.
			put("NGOGetAllAlarms","901");
			put("NGOAcknowledgeAlarms","903");
			put("NGODeleteAlarms","902");
			put("NGODeleteReminder","910");
			put("NGOGetAlarmReminderCount","906");
			put("NGOGetAlarms","915");
			put("NGOModifyReminderExt","917");
			put("NGOGetPendingReminders","912");
			put("NGOModifyReminder","916");
			put("NGODeleteReminderExt","911");
			put("NGOGetRemindersForMail","914");
			put("NGOGetAlarmsForMail","913");
			put("NGOSetReminder","907");

			//Annotion
			put("NGOGetAnnotationGroupList","700");
			put("NGOAddAnnotation","701");
			put("NGOSetAnnotations","702");
			put("NGOModifyAnnotation","703");
			put("NGOGetAnnotationGroupProperty","705");
			put("NGODeleteAnnotation","704");
			put("NGOIsLatestAnnotation","706");

			//Users
			put("NGOGetUserListExt","401");
			// User codes 400 to 415 are likewise put out of order, with NGOGetUserList at 400
			// placed after several higher codes.
			put("NGOAddaMemberToGroups","412");
			put("NGOAddUser","402");
			put("NGOChangeUserProperty","403");
			put("NGOCreateUserTable","409");
			put("NGODeleteUser","404");
			put("NGODropUserTable","411");
			put("NGOGetGroupsOfUser","413");
			put("NGOGetListOfLogInUser","407");
			put("NGOGetMembersOfLists","414");
			put("NGOGetUserList","400");
			put("NGOGetUserProperty","405");
			put("NGOGetUsersOfGroup","410");
			put("NGORegisterUser","406");
			put("NGOUnregisterUser","408");
			put("NGOGetShortUserProperty","415");

			//Group
			put("NGOGetGroupListExt","500");
			put("NGOAddGroup","501");
			put("NGOAddMembersToLists","502");
			put("NGOAddMemberToGroup","503");
			put("NGOChangeGroupProperty","506");
			put("NGOGetGroupList","505");
			put("NGOGetGroupProperty","504");
			put("NGODeleteGroup","507");
			put("NGODeleteMemberFromGroup","508");
			put("NGODeleteMembersFromLists","509");
			// NGOGetUsersOfGroup was already put with 410 in the user block. This put replaces it,
			// so the name maps to 510 once the constructor returns and no key maps to 410.
			put("NGOGetUsersOfGroup","510");

			//Audit trail
			put("NGOPurgeLog","1400");
			// Audit trail and log calls take 1400 to 1404.
			put("NGOFetchLog","1401");
			put("NGOGenerateAuditTrail","1402");
			put("NGOFetchAuditTrail","1403");
			put("NGOPurgeAuditTrail","1404");

			//DDI
			put("NGOAddGlobalIndex","1900");
			// DDI codes start at 1900 and cover global indexes and forms.
			put("NGOAddGlobalIndexToDocument","1901");
			put("NGOChangeFormProperty","1902");
			put("NGOGetForm","1903");
			put("NGOGetGlobalIndexFromDocument","1904");
			put("NGOGetGlobalIndexList","1905");
			put("NGOGetGlobalIndexProperty","1906");
			put("NGOModifyGlobalIndexToDocument","1907");
			put("NGORegisterForm","1908");
			put("NGODetachDDI","1909");
			put("NGOGetFormList","1910");
			// This is the second put for NGOGetFormList. The value 1911 replaces 1910 from the
			// line before, so lookups of that name return "1911" and no key maps to 1910.
			put("NGOGetFormList","1911");

			//Cabinet
			put("NGOGetListOfCabinets","2200");
			// These cabinet-level calls use the 2200 block, separate from the 100 block used by
			// the first cabinet group.
			put("NGOGetServerDateTime","2201");

			//FF Controller Channel
			put("NGOISAddDocument","1200");
			// Controller channel calls, the NGOIS document operations, take 1200 to 1215.
			put("NGOISAddDoc","1201");
			put("NGOISAddDocWithVolBlockCreation","1202");
			put("NGOISDeleteDoc","1203");
			put("NGOISDeleteDocumentList","1204");
			put("NGOISFinaliseDoc","1205");
			put("NGOISGetDocForAccess","1206");
			put("NGOISGetDocForRemoteAccess","1207");
			put("NGOISGetDocument","1208");
			put("NGOISGetDocSize","1209");
			put("NGOISRecoverDoc","1210");
			put("NGOISRemoveDoc","1211");
			put("NGOISReplicateDoc","1212");
			put("NGOISReplicateDocument","1213");
			put("NGOISReplicateDocWithVolBlockCreation","1214");
			put("NGOISSalvageDoc","1215");

			//FF Site Class
			put("NGOISCheckSite","2100");
			// Site calls take 2100 to 2110.
			put("NGOISGetSitesList","2101");
			put("NGOISRecoverSite","2102");
			put("NGOISRegisterSite","2103");
			put("NGOISUnRegisterSite","2104");
			put("NGOISChangeCommitType","2105");
			put("NGOISChangeReplicateType","2106");
			put("NGOISGetCompactionReport","2107");
			put("NGOISGetDataReport","2108");
			put("NGOISGetPeriodicDataReport","2109");
			put("NGOISChangeSiteProperty","2110");


			//FF Volume Class
			put("NGOISAddSiteForVolReplication","2000");
			// Volume calls take 2000 to 2029 and are put after the 2100 site block.
			put("NGOISChangeDefVolumePath","2001");
			put("NGOISChangeVolBlockSize","2002");
			put("NGOISCompactVolumeBlock","2003");
			put("NGOISCreateVolBlock","2004");
			put("NGOISCreateVolume","2005");
			put("NGOISCreateVolumeReplica","2006");
			put("NGOISDeleteCreatedVolBlock","2007");
			put("NGOISDeleteVolBlock","2008");
			put("NGOISDeleteVolume","2009");
			put("NGOISDeleteVolumeFromDB","2010");
			put("NGOISDeleteVolumeReplicaFromDB","2011");
			put("NGOISFinaliseVolume","2012");
			put("NGOISGetDeleteVolumeInfo","2013");
			put("NGOISGetDeleteVolumeReplicaInfo","2014");
			put("NGOISGetMoveVolBlockInfo","2015");
			put("NGOISGetSitesForAllVolumes","2016");
			put("NGOISGetSitesForVolume","2017");
			put("NGOISGetVolBlocksList","2018");
			put("NGOISGetVolumeAttributes","2019");
			put("NGOISGetVolumeId","2020");
			put("NGOISGetVolumeInfo","2021");
			put("NGOISGetVolumeReplicationStatus","2022");
			put("NGOISGetVolumesList","2023");
			put("NGOISMoveVolumeBlock","2024");
			put("NGOISRecoverVolBlock","2025");
			put("NGOISRenameVolume","2026");
			put("NGOISReplicateVolume","2027");
			put("NGOISReplicateVolBlock","2028");
			put("NGOISGetVolBlockListForReplication","2029");


		} catch (Exception e) {
			// Logs the exception at debug level with an empty message and returns normally, so
			// construction succeeds with a partial table.
			DatabaseTransactionServer.clientExceptionLog.debug("", e);
		}
	}
}
