/*
 * Runs a polling agent thread that links documents of one document-server data class to business
 * objects through the shared call broker. Each pass reads the data class field definitions to find
 * the LinkWithSap and document-id fields, then searches for documents whose LinkWithSap value is
 * N. For each found document it fetches the properties, builds one archive id and one object key
 * per configured business object, and calls createArchiveLinkExec. The outcome is written back to
 * the document's fields as success, failure or incomplete, and optional pre- and post-execute
 * hooks run around each document. The session id is held both in this agent and in the shared
 * singleton, and is renewed whenever the server returns -50146 or a search reply lacks a record
 * count.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.config.BusinessObjStructure;
import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.NGSAPServiceAL;
import com.garlevel.omni.sapconnector.config.ODWrapper;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class <code>ArchiveLinkservice</code> does the process of linking
 * documents with SAP. This service will link all those documents which are
 * searched by SearchDocument of Omnidocs on the basis of property "Link with
 * SAP=N".
 * 
 */
public class ArchiveLinkservice extends NGAbstractAgent {

	/**
	 * Constructs the <code>ArchiveLinkservice</code>.
	 * 
	 * @param serviceInfo
	 *            <code>ConfigStructure</code> object having all configuration
	 *            details
	 * @param agentName
	 *            Name of the service
	 */
	public ArchiveLinkservice(ConfigStructure serviceInfo, String agentName) {
		// The service info and agent name are set first because the hook lookup below reads the
		// service entry by this agent name.
		setServiceInfo(serviceInfo);
		setAgentName(agentName);
		// A hook class is attached only when the service entry names one. A null or empty hook
		// name leaves the agent without hooks, and run checks the same condition before each hook
		// call.
		if (serviceInfo.getNGSAPServiceByName(agentName).getHookName() != null
				&& !serviceInfo.getNGSAPServiceByName(agentName).getHookName()
						.equalsIgnoreCase("")) {
			setHookClass(serviceInfo, agentName);
		}
		// The singleton is created only when none exists yet, so an existing instance is reused.
		if (singleton == null) {
			singleton = new Singleton();
		}
		// Connection details are loaded only when the call broker reports no connection, so
		// constructing an agent while connected leaves the current connection settings untouched.
		if (!(Singleton.getSAPCallBroker().getSAPConnection())) {
			singleton.setSAPConnDetails();
		}
	}

	/**
	 * The <code>run()</code> method, Contains all business logic and does the
	 * Run time processing of documents of a specific data class.
	 */
	@Override
	public void run() {
		// One parser is reused for every XML reply. Each step calls setInputXML before reading, so
		// the order of set and read calls decides which section a read sees.
		XMLParser parser = new XMLParser();
		NGXmlList datadefFieldList = null;
		NGXmlList searchDocumentList = null;
		NGXmlList documentProperty = null;
		long startTime = 0;
		long endTime = 0;
		HashMap businessObjMap = null;
		StringBuffer sapDocId = null;
		// The business object map is read once per thread, and every document found is linked once
		// per entry in it.
		businessObjMap = ((NGSAPServiceAL) this.getNGSAPService())
				.getBusinessObjMap();

		connectorLog.debug("Connector thread Initiated for getAgentName() "
				+ this.getAgentName() + " .......");
		connectorLog
				.debug("["
						+ this.getAgentName()
						+ "]****************Connector thread Initiated****************");
		// The loop is labelled so that nested loops can abandon a pass with continue serviceLoop.
		// An unlabelled continue outside the result loop also restarts from the field lookup, so
		// each pass re-reads the data class definition.
		serviceLoop: while (true) {
			/** calculating start time */
			startTime = System.currentTimeMillis();

			connectorLog.debug("Before sessionId[ArchiveLinkservice]"
					+ this.sessionId);
			// A session is requested only when none is held. The -50146 branches below clear both
			// this copy and the singleton's copy before requesting a new one.
			if (this.sessionId == null) {
				this.sessionId = getSessionId();
			}

			connectorLog.debug("After sessionId[ArchiveLinkservice]"
					+ this.sessionId);
			/** variable declarations */
			String InXML = null;
			String linkWithSapFieldIndex = null;
			String sapDocIdIndex = null;
			String status = null;
			connectorLog
					.debug("["
							+ this.getAgentName()
							+ "]Mapping process has started..............");

			try {
				connectorLog.debug("["
						+ this.getAgentName()
						+ "]Mapping started for getNGSAPService().getDMSDataClass(): "
						+ getNGSAPService().getDMSDataClass());
				linkWithSapFieldIndex = null;
				sapDocIdIndex = null;

				/** preparing input XML to get data class properties */
				InXML = CreateXML
						.getDataDefPropertyXml(getServiceInfo()
								.getNGDMSInfo().getCabinetName(), this.sessionId,
								String.valueOf(getNGSAPService()
										.getDMSDataClassId()));
				connectorLog.debug("[" + this.getAgentName() + "]" + InXML);
				// The data class definition is fetched from the server. A null output means no
				// reply and triggers a wait of five sleep periods before retrying the pass; for
				// example, a sleep time of 10 gives 50,000 ms.
				ODWrapper.ODWrapperResponse response = Singleton
						.getODWrapper()
						.execute(
								InXML,
								getServiceInfo().getNGDMSInfo()
										.getAppServerIP(),
								getServiceInfo().getNGDMSInfo()
										.getAppServerPort());
				String OutXML = response.getOutXML();
				if (OutXML == null) {
					this.serviceMessage("Communication error while connecting with Omnidocs Server");
					Thread.sleep(getServiceInfo().getNGDMSInfo()
							.getSleepTime() * 5 * 1000);
					continue;
				}

				connectorLog.debug("[" + this.getAgentName() + "]" + OutXML);
				connectorLog.debug("[" + this.getAgentName() + "] The Status "
						+ response.getStrStatus());
				// Any non-zero status stops the agent except -50146. That status waits five sleep
				// periods, discards the session here and in the singleton, fetches a new one and
				// retries. For -50028 and all other codes, the agent reports a message, interrupts
				// its own thread and leaves the loop.
				if (response.getStrStatus().compareToIgnoreCase("0") != 0) {
					if (response.getStrStatus().equals("-50146")) {
						Thread.sleep(getServiceInfo().getNGDMSInfo()
								.getSleepTime() * 5 * 1000);
						this.sessionId = null;
						singleton.setSessionID(this.sessionId);
						this.sessionId = getSessionId();
						continue;
					} else if (response.getStrStatus().equals("-50028")) {
						this.serviceMessage("[" + this.getAgentName()
								+ "]Data Class "
								+ getNGSAPService().getDMSDataClass()
								+ " Not Found");
						this.serviceMessage("*************** Exiting for Mapping "
								+ this.getAgentName() + " ***************** ");
						this.interrupt();
						break;
					} else {
						this.serviceMessage("[" + this.getAgentName() + "]"
								+ response.getStrDescription());
						this.serviceMessage("*************** Exiting for Mapping "
								+ this.getAgentName() + " ***************** ");
						this.interrupt();
						break;
					}
				} else {

					connectorLog
							.debug("["
									+ this.getAgentName()
									+ "]getNGSAPService().getDMSDataClass() properties have been fetched.............");
					/** parsing the input XML */
					parser.setInputXML(OutXML);
					datadefFieldList = parser.createList("Fields", "Field");

					/** fetching LinkWithSap and SAP document id field indexes */
					while (datadefFieldList.hasMoreElements()) {

						if (datadefFieldList.getVal("IndexName")
								.compareToIgnoreCase("LinkWithSap") == 0) {
							linkWithSapFieldIndex = datadefFieldList
									.getVal("IndexId");
						}
						if (datadefFieldList.getVal("IndexName")
								.compareToIgnoreCase(
										getNGSAPService().getSapDocIdFieldName()) == 0) {
							sapDocIdIndex = datadefFieldList.getVal("IndexId");
						}
						// skip advances the list cursor; without it hasMoreElements would never
						// turn false.
						datadefFieldList.skip();

					}

					datadefFieldList = null;

					/** checking whether datadef contains linkWthSap field */
					if (linkWithSapFieldIndex != null && sapDocIdIndex != null) {
						connectorLog
								.debug("["
										+ this.getAgentName()
										+ "]getNGSAPService().getDMSDataClass() contains Link with sap field");
						/**
						 * fetching the documents in which link with sap = N
						 * (i.e those documents whose mapping is not been tried
						 * previously)
						 */
						String searchFilter = getSearchFilter(
								String.valueOf(getNGSAPService()
										.getDMSDataClassId()),
								linkWithSapFieldIndex);

						/** preparing input XML for search document */
						InXML = CreateXML.getSearchDocumentXML(
								getServiceInfo().getNGDMSInfo()
										.getCabinetName(), this.sessionId,
								String.valueOf(getNGSAPService()
										.getDMSDataClassId()), searchFilter);
						connectorLog.debug("[" + this.getAgentName() + "]"
								+ InXML);
						// Searches the data class for documents whose LinkWithSap field equals N,
						// using the filter from getSearchFilter. Documents left unprocessed by an
						// abandoned pass keep that value and are found again in the next pass.
						response = Singleton
								.getODWrapper()
								.execute(
										InXML,
										getServiceInfo().getNGDMSInfo()
												.getAppServerIP(),
										getServiceInfo().getNGDMSInfo()
												.getAppServerPort());

						OutXML = response.getOutXML();

						// This continue sits outside the result loop, so it restarts the whole
						// pass.
						if (OutXML == null) {
							this.serviceMessage("["
									+ this.getAgentName()
									+ "]"
									+ "Communication error while connecting with Omnidocs Server");
							Thread.sleep(getServiceInfo().getNGDMSInfo()
									.getSleepTime() * 5 * 1000);
							continue;
						}
						connectorLog.debug("[" + this.getAgentName() + "]"
								+ OutXML);
						// The record count decides the path. A null count is handled like a
						// session problem: the session is renewed and the pass retried at once
						// without sleeping. A count of "0" waits a single sleep period, e.g.
						// 10,000 ms for sleep time 10. Any other value processes the results.
						String NoOfRecordsFetched = CreateXML.getValueFromXML(
								OutXML, "NoOfRecordsFetched");
						connectorLog.debug("[" + this.getAgentName()
								+ "] NoOfRecordsFetched --->");
						connectorLog.debug(NoOfRecordsFetched);
						if (NoOfRecordsFetched == null) {
							connectorLog.debug("[" + this.getAgentName()
									+ "]NoOfRecordsFetched is null");
							this.sessionId = null;
							singleton.setSessionID(this.sessionId);
							this.sessionId = getSessionId();
							continue;
						} else if (NoOfRecordsFetched.compareToIgnoreCase("0") == 0) {
							/** sleep if no records have been fetched */
							connectorLog.debug("[" + this.getAgentName()
									+ "]sleep thread--->");
							Thread.sleep(getServiceInfo().getNGDMSInfo()
									.getSleepTime() * 1000);
							continue;
						} else {

							/** checking for execution status */
							if (response.getStrStatus().compareToIgnoreCase("0") == 0) {
								connectorLog
										.debug("["
												+ this.getAgentName()
												+ "]Search Document executed successfully...............");

								/**
								 * parsing the output XML to fetch the searched
								 * document properties
								 */
								parser.setInputXML(OutXML);
								searchDocumentList = parser.createList(
										"SearchResults", "SearchResult");

								/**
								 * iterating for all searched documents
								 */
								while (searchDocumentList.hasMoreElements()) {
									// Results whose Location is T are logged as deleted and passed
									// over. skip is called before continue so the cursor moves on.
									if (searchDocumentList.getVal("Location")
											.compareToIgnoreCase("T") == 0) {

										connectorLog.debug("["
												+ this.getAgentName()
												+ "]Document has been deleted.");
										searchDocumentList.skip();
										connectorLog.debug("["
												+ this.getAgentName()
												+ "]Continue for next Document.");
										continue;
									}

									connectorLog
											.debug("["
													+ this.getAgentName()
													+ "]Linking document: "
													+ searchDocumentList
															.getVal("DocumentName"));
									/**
									 * checking whether pre execute object
									 * exists or not
									 */

									if (this.getNGSAPService().getHookName() != null
											&& !this.getNGSAPService()
													.getHookName()
													.equalsIgnoreCase("")) {
										// The pre-execute hook runs before the property fetch, for
										// every result not passed over, even if that fetch fails
										// afterwards.
										this.preExecuteHookObject(
												searchDocumentList
														.getVal("DocumentIndex"),
												getServiceInfo(),
												getAgentName());
									}

									// Fetches the full properties of this single document, by the
									// DocumentIndex from its search result.
									InXML = CreateXML.getDocumentPropertyXml(
											getServiceInfo().getNGDMSInfo()
													.getCabinetName(),
											this.sessionId,
											searchDocumentList
													.getVal("DocumentIndex"));
									connectorLog.debug("["
											+ this.getAgentName() + "]" + InXML);
									response = Singleton.getODWrapper().execute(
											InXML,
											getServiceInfo().getNGDMSInfo()
													.getAppServerIP(),
											getServiceInfo().getNGDMSInfo()
													.getAppServerPort());
									OutXML = response.getOutXML();
									// The labelled continue abandons the remaining results of this
									// search. Those documents still hold N, so the next pass finds
									// them again.
									if (OutXML == null) {
										this.serviceMessage("["
												+ this.getAgentName()
												+ "]"
												+ "Communication error while connecting with Omnidocs Server");
										Thread.sleep(getServiceInfo()
												.getNGDMSInfo().getSleepTime()
												* 5 * 1000);
										continue serviceLoop;
									}
									connectorLog.debug("["
											+ this.getAgentName() + "]"
											+ OutXML);
									/** checking for execution status */
									if (response.getStrStatus()
											.compareToIgnoreCase("0") == 0) {
										// Per-document counters: linkFailCount counts failed link
										// calls, and linkDocCount is set to the number of business
										// objects inside the loop below.
										int linkFailCount = 0;
										int linkDocCount = 0;
										String strDocType = "TIF"; // default
																	// document
																	// type is
																	// TIF
										// preparing document Id
										sapDocId = new StringBuffer(50);
										/** parsing output XML */
										parser.setInputXML(OutXML);
										// DocumentIndex and CreatedByAppName must be read from the
										// full property reply before the parser input is replaced
										// by the DataDefinition section below.
										String documentIndex = parser
												.getValueOf("DocumentIndex");
										// The value read here is what createArchiveLinkExec
										// receives as its strDocType argument.
										strDocType = parser
												.getValueOf("CreatedByAppName");
										parser.setInputXML(parser
												.getValueOf("DataDefinition"));
										documentProperty = null;
										documentProperty = parser.createList(
												"Fields", "Field");
										connectorLog
												.debug("["
														+ this.getAgentName()
														+ "] Document properties have been fetched...............");
										String separator = "$";
										// STORETYPE is read from the DataDefinition section. When
										// it equals "name" (case-insensitive), the id starts with
										// the data class name; otherwise it starts with the
										// numeric class id.
										if (parser.getValueOf("STORETYPE")
												.compareToIgnoreCase("name") == 0) {
											sapDocId.append(getNGSAPService()
													.getDMSDataClass());
										} else {
											sapDocId.append(String
													.valueOf(getNGSAPService()
															.getDMSDataClassId()));
										}
										// The id has four $-separated parts: class, cabinet,
										// document index and the current time in ms. For example,
										// class Invoice, cabinet Main and index 42 give
										// "Invoice$Main$42$" followed by the time. Every pass
										// therefore yields a new id, and all business objects of
										// one document share it.
										sapDocId.append(separator);
										sapDocId.append(getServiceInfo()
												.getNGDMSInfo()
												.getCabinetName());
										sapDocId.append(separator);
										connectorLog.debug("DOCUMENT INDEX"
												+ documentIndex);
										sapDocId.append(documentIndex);
										sapDocId.append(separator);
										sapDocId.append(System
												.currentTimeMillis());
										connectorLog.debug("["
												+ this.getAgentName()
												+ "]sapDocId -->" + sapDocId);

										// One link call is made per business object, each with its
										// own object key built from this document's properties.
										Iterator busObjItr = businessObjMap
												.values().iterator();

										while (busObjItr.hasNext()) {
											// After the first entry, linkDocCount equals the map
											// size. With an empty map the loop is skipped, both
											// counts stay 0, and the status becomes success.
											linkDocCount = businessObjMap.size();
											BusinessObjStructure busObj = (BusinessObjStructure) busObjItr
													.next();
											StringBuffer sapObjectKey = new StringBuffer(
													100);
											boolean fieldFound = false;
											String strSAPObject = busObj
													.getStrBusObject();
											String mappedField = busObj
													.getStrMappedField();

											// reInitialize rewinds the property list, because the
											// previous business object's scan left the cursor at
											// the end.
											documentProperty
													.reInitialize();

											String splitChar = "[+]";
											String documentType = "";
											// If mapped field contains '+'
											if (mappedField.contains("+")) {
												String[] fieldNames = mappedField
														.split(splitChar);
												for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++) {
													fieldFound = false;
													documentProperty
															.reInitialize();
													while (documentProperty
															.hasMoreElements()) {
														// Names match case-insensitively, and every matching
														// property appends its value, so duplicate names
														// append all of their values.
														if (documentProperty
																.getVal(
																		"IndexName")
																.compareToIgnoreCase(
																		fieldNames[fieldIndex]
																				.trim()) == 0) {

															fieldFound = true;
															sapObjectKey
																	.append(documentProperty
																			.getVal("IndexValue"));
														}

														documentProperty
																.skip();

													}
													// If mappedField does not
													// exist then append the
													// constant value explicitly
													// for other mapped field
													// value.
													if (!fieldFound) {
														sapObjectKey
																.append(fieldNames[fieldIndex]
																		.trim());
													}

												}
											}

											// Single key mapping
											else {
												// A single mapping follows the same rule: the value
												// of each matching property, or the mapped name
												// itself as constant text when nothing matches.
												while (documentProperty
														.hasMoreElements()) {
													if (documentProperty
															.getVal("IndexName")
															.compareToIgnoreCase(
																	mappedField
																			.trim()) == 0) {
														fieldFound = true;
														sapObjectKey
																.append(documentProperty
																		.getVal("IndexValue"));
													}

													documentProperty.skip();

												}
												// If mappedField does not
												// exist then append the
												// constant value of mapped
												// field explicitly for
												// other mapped field value.
												if (!fieldFound) {
													sapObjectKey
															.append(mappedField
																	.trim());
												}
											}

											// Check if document type has
											// been provided by user
											if (((NGSAPServiceAL) this
													.getNGSAPService())
													.getSapDocumentType() != null
													&& !((NGSAPServiceAL) this
															.getNGSAPService())
															.getSapDocumentType()
															.equalsIgnoreCase(
																	"")) {
												documentType = ((NGSAPServiceAL) this
														.getNGSAPService())
														.getSapDocumentType();
											}

											// A document type configured on the service takes
											// precedence. Only when it is null or empty is the
											// document's own DocumentType property used, with the
											// last match winning. If neither exists, the type
											// stays an empty string.
											if (((NGSAPServiceAL) this
													.getNGSAPService())
													.getSapDocumentType() == null
													|| ((NGSAPServiceAL) this
															.getNGSAPService())
															.getSapDocumentType()
															.equalsIgnoreCase(
																	"")) {
												documentProperty
														.reInitialize();
												while (documentProperty
														.hasMoreElements()) {
													if (documentProperty
															.getVal(
																	"IndexName")
															.compareToIgnoreCase(
																	"DocumentType") == 0) {

														documentType = documentProperty
																.getVal("IndexValue");
													}

													documentProperty.skip();

												}
											}

											// Do a multiple ArchiveLink
											// Execution for one Object(single
											// OD
											// Doc).
											parser.setInputXML("["
													+ this.getAgentName() + "]"
													+ OutXML);
											parser.setInputXML(parser
													.getValueOf("DataDefinition"));
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]Linking Document: "
															+ searchDocumentList
																	.getVal("DocumentName"));
											connectorLog.debug("["
													+ this.getAgentName()
													+ "]Linking with object: "
													+ sapDocId);
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]******** properties of SAP Archive **************\n");
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]the value for strSAPObject is : "
															+ strSAPObject
															+ "\n");
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]the value for getNGSAPService().getSAPContentRep() is : "
															+ getNGSAPService()
																	.getSAPContentRep()
															+ "\n");
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]the value for strAr_object is : "
															+ documentType
															+ "\n");
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]the value for strDocType is : "
															+ strDocType + "\n");
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]the value for sapObjectKey is : "
															+ sapObjectKey
															+ "\n");

											boolean retArc = false;
											// The link goes through the shared call broker with
											// the trimmed content repository, archive id and
											// business object name, plus the document type, the
											// object key and the CreatedByAppName value. A false
											// result counts as a failure.
											retArc = Singleton
													.getSAPCallBroker()
													.createArchiveLinkExec(
															this.getNGSAPService()
																	.getSAPContentRep()
																	.trim(),
															sapDocId.toString()
																	.trim(),
															null,
															documentType,
															null,
															sapObjectKey
																	.toString(),
															strSAPObject
																	.trim(),
															strDocType, 0);
											// endTime is taken per call, so each report line spans
											// from the start of the pass to this link call.
											endTime = System
													.currentTimeMillis();

											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]createArchiveLinkExec: "
															+ retArc);
											// Each result goes both to the report log and to the
											// service messages. A failure does not stop linking
											// for the remaining business objects.
											if (retArc == false) {
												linkFailCount++;

												// Reporting the result of
												// archiveLinkExecutefunction
												report.info("AgentName: ["
														+ this.getAgentName()
														+ "]: Document: "
														+ searchDocumentList
																.getVal("DocumentName")
														+ " :DataClass: "
														+ getNGSAPService()
																.getDMSDataClass()
														+ ": SAPDocId :"
														+ sapDocId
														+ " : StartTime: "
														+ startTime
														+ ": EndTime : "
														+ endTime
														+ ": Status : failed ");
												this.serviceMessage("["
														+ this.getAgentName()
														+ "]Problem in linking Document: "
														+ searchDocumentList
																.getVal("DocumentName")
														+ " with getNGSAPService().getDMSDataClass(): "
														+ getNGSAPService()
																.getDMSDataClass()
														+ " with SAPDocId:"
														+ sapDocId
														+ " having Business Object: "
														+ strSAPObject
														+ " and sapObjectKey: "
														+ sapObjectKey);

											} else {
												// Reporting the result of
												// archiveLinkExecutefunction
												report.info("AgentName: ["
														+ this.getAgentName()
														+ "]: Document: "
														+ searchDocumentList
																.getVal("DocumentName")
														+ " :DataClass: "
														+ this.getNGSAPService()
																.getDMSDataClass()
														+ ": SAPDocId :"
														+ sapDocId
														+ " : StartTime: "
														+ startTime
														+ ": EndTime : "
														+ endTime
														+ ": Status : success ");
												this.serviceMessage("["
														+ this.getAgentName()
														+ "]Document: "
														+ searchDocumentList
																.getVal("DocumentName")
														+ " with getNGSAPService().getDMSDataClass(): "
														+ getNGSAPService()
																.getDMSDataClass()
														+ " with SAPDocId:"
														+ sapDocId
														+ " has been linked with Business Object: "
														+ strSAPObject
														+ " and sapObjectKey: "
														+ sapObjectKey);

											}

										}
										// The status comes from the counts: no failures gives
										// success, all failed gives failure, anything else gives
										// incomplete. For example, three business objects with one
										// failure give incomplete.
										if (linkFailCount == 0) {
											connectorLog
													.debug("["
															+ this.getAgentName()
															+ "]Post Linking tasks have been completed");
											status = "success";
										} else if (linkFailCount == linkDocCount) {
											status = "failure";
										} else {
											status = "incomplete";
										}

										/** updating documents data def values */
										/** preparing input XML */
										documentProperty = null;
										// Rebuilds the field list from the DataDefinition section
										// and passes it, with both field indexes, the id and the
										// status, to build the change request. The request is then
										// wrapped with the cabinet, session and document index.
										documentProperty = parser.createList(
												"Fields", "Field");
										String changeDocumentProp = CreateXML
												.getchangedocumentdatadefXML(
														documentProperty,
														String.valueOf(this
																.getNGSAPService()
																.getDMSDataClassId()),
														linkWithSapFieldIndex,
														sapDocIdIndex, sapDocId
																.toString(),
														status);
										changeDocumentProp = CreateXML
												.getChangeDocumentProp(
														this.getServiceInfo()
																.getNGDMSInfo()
																.getCabinetName(),
														this.sessionId,
														changeDocumentProp,
														searchDocumentList
																.getVal("DocumentIndex"));
										connectorLog
												.debug("["
														+ this.getAgentName()
														+ "]Changing datadef values in OmniDocs");
										connectorLog.debug("["
												+ this.getAgentName() + "]"
												+ changeDocumentProp);
										response = Singleton
												.getODWrapper()
												.execute(
														changeDocumentProp,
														getServiceInfo()
																.getNGDMSInfo()
																.getAppServerIP(),
														getServiceInfo()
																.getNGDMSInfo()
																.getAppServerPort());
										OutXML = response.getOutXML();
										// As with the property fetch, a lost reply abandons the
										// remaining results until the next pass.
										if (OutXML == null) {
											this.serviceMessage("["
													+ this.getAgentName()
													+ "]"
													+ "Communication error while connecting with Omnidocs Server");
											Thread.sleep(getServiceInfo()
													.getNGDMSInfo()
													.getSleepTime() * 5 * 1000);
											continue serviceLoop;
										}
										connectorLog.debug("["
												+ this.getAgentName() + "]"
												+ OutXML);

										/** checking execution status */
										if (response.getStrStatus()
												.compareToIgnoreCase("0") != 0) {
											// A failed update with -50146 renews the session and
											// restarts the pass. Any other failure is reported and
											// the document is passed over without its post-execute
											// hook.
											if (response.getStrStatus().equals(
													"-50146")) {
												Thread.sleep(getServiceInfo()
														.getNGDMSInfo()
														.getSleepTime() * 5 * 1000);
												this.sessionId = null;
												singleton.setSessionID(this.sessionId);
												this.sessionId = getSessionId();
												continue serviceLoop;
											}
											this.serviceMessage("["
													+ this.getAgentName() + "]"
													+ response.getStrDescription());
											// skip is needed here because this continue bypasses
											// the skip at the end of the loop body.
											searchDocumentList.skip();
											continue;
										}

										// Checking for postexecute object
										if (this.getNGSAPService().getHookName() != null
												&& !this.getNGSAPService()
														.getHookName()
														.equalsIgnoreCase("")) {
											// The post-execute hook runs only after the property
											// update succeeded.
											this.postExecuteHookObject(
													searchDocumentList
															.getVal("DocumentIndex"),
													getServiceInfo(),
													getAgentName());

										}

									} else if (response.getStrStatus().equals(
											"-50146")) {
										// A property fetch failing with -50146 renews the session
										// and restarts the pass. Other failures are only reported,
										// and the loop moves to the next result.
										Thread.sleep(getServiceInfo()
												.getNGDMSInfo().getSleepTime()
												* 5 * 1000);
										this.sessionId = null;
										singleton.setSessionID(this.sessionId);
										this.sessionId = getSessionId();
										continue serviceLoop;
									} else {
										this.serviceMessage("["
												+ this.getAgentName() + "]"
												+ response.getStrDescription());
									}

									// Advances to the next search result after both the linked
									// path and the reported-failure path.
									searchDocumentList.skip();
								}
								// Both references are cleared so the next pass builds its lists
								// afresh.
								documentProperty = null;
								searchDocumentList = null;
							} // Searchdocuments execution status checking
							else if (response.getStrStatus().equals("-50146")) {
								Thread.sleep(getServiceInfo().getNGDMSInfo()
										.getSleepTime() * 5 * 1000);
								this.sessionId = null;
								singleton.setSessionID(this.sessionId);
								this.sessionId = getSessionId();
								continue;
							} else {
								// A search status other than 0 or -50146 stops the agent for good.
								this.serviceMessage("[" + this.getAgentName()
										+ "]" + response.getStrDescription());
								this.serviceMessage("*************** Exiting for Mapping "
										+ this.getAgentName() + " ***************** ");
								this.interrupt();
								break;
							}
						}

					} else {
						// Without both fields neither the search nor the update can be built, so
						// the agent reports the problem and stops.
						this.serviceMessage("LinkWithSap or SAPDocId field not found");
						this.serviceMessage("Invalid Data Class");
						this.serviceMessage("*************** Exiting for Mapping "
								+ this.getAgentName() + " ***************** ");
						this.interrupt();
						break;
					}
				}
			} catch (InterruptedException iex) {
				// An interrupt during any sleep inside the pass ends the thread.
				this.serviceMessage("[" + this.getAgentName()
						+ "] Stopping the service..... ");
				break;
			} catch (Exception exp) {
				// Other exceptions do not stop the agent: they are logged and reported, then the
				// agent waits five sleep periods and starts a new pass. Only an interrupt during
				// that wait ends the thread.
				connectorLog.error("[ArchiveLinkService]", exp);
				try {
					this.serviceMessage("["
							+ this.getAgentName()
							+ "]"
							+ "Error while executing at Omnidocs Transaction Server");
					Thread.sleep(getServiceInfo().getNGDMSInfo()
							.getSleepTime() * 5 * 1000);
				} catch (InterruptedException threadExp) {
					NGAbstractAgent.getLogger().error(threadExp);
					break;
				}

			} catch (Error err) {
				// An Error is logged and ends the thread with no retry.
				connectorLog.error("[ArchiveLinkService]", err);
				break;
			}

		}// end while
	}

	/**
	 * 
	 * Returns search filter criteria to search documents
	 * 
	 * @param dataDefID
	 *            data definition id
	 * @param linkWithSapFieldIndex
	 *            index id of the LinkWithSap field
	 * 
	 * @return String search filter criteria
	 */
	private String getSearchFilter(String dataDefID, String linkWithSapFieldIndex) {
		// Builds one criterion on the given data class that compares the LinkWithSap field to "N"
		// with "=" and an empty join condition. Only documents holding exactly N match, so
		// documents whose field was changed to a status are excluded.
		StringBuffer strBuff = new StringBuffer(100);
		strBuff.append("<DataDefCriterion><DataDefCriteria>");
		strBuff.append(CreateXML
				.appendTagAndValue("DataDefIndex", dataDefID));
		strBuff.append(CreateXML.appendTagAndValue("IndexId",
				linkWithSapFieldIndex));
		strBuff.append(CreateXML.appendTagAndValue("Operator", "="));
		strBuff.append(CreateXML.appendTagAndValue("IndexValue", "N"));
		strBuff.append(CreateXML.appendTagAndValue("JoinCondition", ""));
		strBuff.append("</DataDefCriteria></DataDefCriterion>");
		return strBuff.toString();
	}
}
