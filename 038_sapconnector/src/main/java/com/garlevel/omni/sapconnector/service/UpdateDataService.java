/*
 * Polls an OmniDocs data class for documents whose UpdateSapData field equals "N", asks SAP
 * through the call broker for the ArchiveLink entry of each document's SAP document id, and writes
 * the returned SAP object, object id and document type back into that document's data class
 * fields. The constructor prepares the hook class, the shared Singleton and the SAP connection
 * details. run() then loops: look up the data class field index ids, search with the filter from
 * getSearchFilter, and for each non-deleted hit run the optional pre and post hooks around the SAP
 * call and the property change. An invalid-session status clears the session id, which is shared
 * with the singleton, and fetches a new one. Communication errors and unexpected exceptions wait
 * five sleep periods and retry, while a missing data class, missing required fields or other error
 * statuses end the run.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.ODWrapper;

import java.util.ArrayList;

/**
 * Worker agent for the update mode of one configured mapping, identified by its agent name.
 */
public class UpdateDataService extends NGAbstractAgent {

	/**
	 * Set the service info and agent name before anything else, because the hook check and the
	 * later getNGSAPService() lookups depend on them.
	 */
	public UpdateDataService(ConfigStructure mngServiceInfo, String agentName) {
		setServiceInfo(mngServiceInfo);
		setAgentName(agentName);
		// A hook class is set only when the configured hook name is neither null nor empty; the
		// same test guards the pre and post hook calls in run().
		if (mngServiceInfo.getNGSAPServiceByName(agentName).getHookName() != null
				&& !mngServiceInfo.getNGSAPServiceByName(agentName).getHookName().equalsIgnoreCase(""))
			setHookClass(mngServiceInfo, agentName);
		// The singleton is created only when none exists yet, so agents created later reuse the
		// first one.
		if (singleton == null)
			singleton = new Singleton();
		// SAP connection details are set only when the call broker reports no open SAP connection.
		if (!Singleton.getSAPCallBroker().getSAPConnection())
			singleton.setSAPConnDetails();
	}

	/**
	 * Runs until an interrupt or a fatal status. Any pass through the try block that does not end
	 * in continue falls through to the return at the bottom, so every configuration error branch
	 * calls interrupt() and then leaves run().
	 */
	public void run() {

		XMLParser parser = new XMLParser();
		String InXML = "", OutXML = "";
		NGXmlList datadefFieldList = null, docFieldList = null, searchDocumentList = null, documentProperty = null;
		String  strSAPObject = null, strObject_id = null, strArc_doc_id = null, sapDocIdValue = null,
				strDocumentType = null;
		long startTime = 0, endTime = 0;
		connectorLog.debug("Connector thread Initiated for getAgentName() " + getAgentName() + " .......");
		connectorLog.debug("[" + getAgentName() + "]****************Connector thread Initiated****************");
		connectorLog.debug("Connector thread Initiated for Mapping " + getAgentName() + " .......");
		connectorLog
				.debug("\n\n[" + getAgentName() + "]****************Connector thread Update Service Initiated  ****************");
		// The label lets the document-update code inside the nested result and field loops restart
		// the whole poll. A plain continue there would only move on to the next field.
		pollLoop:
		while (true) {
			// startTime is taken once per poll pass, so every document handled in one batch
			// reports the same start time, while endTime is taken after each SAP call.
			startTime = System.currentTimeMillis();
			connectorLog.debug("Before sessionId[UpdateDataService]" + sessionId);
			if (sessionId == null)
				sessionId = getSessionId();
			connectorLog.debug("After sessionId[UpdateDataService]" + sessionId);

			String updateDataSapFieldIndex = null, sapObjectIndex = null, ObjectIdIndex = null,
					documentTypeIndex = null, linkWithSapFieldIndex = null;

			boolean funExecuted = false;

			connectorLog.debug("\n\n[" + getAgentName() + "]Mapping process has started for the update mode..............");
			try
			{
				connectorLog.debug(
						"\n\n[" + getAgentName() + "]Mapping started (Update mode) for getNGSAPService().getDMSDataClass(): " + getNGSAPService().getDMSDataClass());

				// These index ids are reset on every pass and re-read from the data class, so
				// field changes on the server are picked up on the next poll.
				updateDataSapFieldIndex = null;
				linkWithSapFieldIndex = null;
				sapDocIdValue = null;
				sapObjectIndex = null;
				ObjectIdIndex = null;
				InXML = CreateXML.getDataDefPropertyXml(getServiceInfo().getNGDMSInfo().getCabinetName(),
						sessionId, String.valueOf(getNGSAPService().getDMSDataClassId()));
				connectorLog.debug("\n[" + getAgentName() + "]" + InXML);
				ODWrapper.ODWrapperResponse response = Singleton.getODWrapper().execute(InXML, getServiceInfo().getNGDMSInfo().getAppServerIP()
						,getServiceInfo().getNGDMSInfo().getAppServerPort());
				OutXML = response.getOutXML();
				// A null reply means the server could not be reached. With a sleep time of 10 the
				// wait is 10*5*1000 = 50,000 ms before the next poll.
				if(OutXML == null)
				{
					serviceMessage("Communication error while connecting with Omnidocs Server");
					Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
					continue;
				}
				connectorLog.debug("\n[" + getAgentName() + "]"  + OutXML);
				if (!(response.getStrStatus().compareToIgnoreCase("0") == 0)) {
					if (response.getStrStatus().equals("-50146")) { // check
												// for
												// invalid
												// sessionId
						Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
						// Both the local and the singleton's copy of the session id are cleared
						// before getSessionId() runs again.
						sessionId = null;
						singleton.setSessionID(sessionId);
						sessionId = getSessionId();
						continue;
					} else if (response.getStrStatus().equals("-50028")) {
						serviceMessage("\n\n[" + getAgentName() + "]Data Class " + getNGSAPService().getDMSDataClass()
								+ " Not Found");
						serviceMessage(
								"\n\n*************** Exiting for Mapping " + getAgentName() + " ***************** ");
						interrupt();
					} else {
						serviceMessage("\n\n[" + getAgentName() + "]" + response.getStrDescription());
						serviceMessage(
								"\n\n*************** Exiting for Mapping " + getAgentName() + " ***************** ");
						interrupt();
					}
				} else {
					connectorLog.debug("\n\n[" + getAgentName() + "]getNGSAPService().getDMSDataClass() properties(update mode) have been fetched.............");
					parser.setInputXML(OutXML);
					// Each Field entry is matched by IndexName without regard to case. If two
					// fields have the same name, the one read last wins.
					datadefFieldList = parser.createList("Fields", "Field");
					while (datadefFieldList.hasMoreElements()) {
						if ((datadefFieldList.getVal("IndexName").compareToIgnoreCase("LinkWithSap") == 0)) {
							linkWithSapFieldIndex = datadefFieldList.getVal("IndexId");
						}
						if ((datadefFieldList.getVal("IndexName").compareToIgnoreCase("UpdateSapData") == 0)) {
							updateDataSapFieldIndex = datadefFieldList.getVal("IndexId");
							connectorLog.debug("\n\n[" + getAgentName() + "], UpdateSapDataIndex Index is  -->" + updateDataSapFieldIndex);
						}
						if ((datadefFieldList.getVal("IndexName").compareToIgnoreCase("DocumentType") == 0)) {
							documentTypeIndex = datadefFieldList.getVal("IndexId");
							connectorLog.debug("\n\n[" + getAgentName() + "], documentTypeIndex DataClass Field Index is  -->" + documentTypeIndex);
						}
						if ((datadefFieldList.getVal("IndexName").compareToIgnoreCase("SapObject") == 0)) {
							sapObjectIndex = datadefFieldList.getVal("IndexId");
							connectorLog.debug("\n\n[" + getAgentName() + "], SAPObject Dataclass field Index is  -->" + sapObjectIndex);
						}
						if ((datadefFieldList.getVal("IndexName").compareToIgnoreCase("ObjectId") == 0)) {
							ObjectIdIndex = datadefFieldList.getVal("IndexId");
							connectorLog.debug("\n\n[" + getAgentName() + "], ObjectId getNGSAPService().getDMSDataClass() Field Index is  -->" + ObjectIdIndex);
						}
						datadefFieldList.skip();
					}
					datadefFieldList = null;
					connectorLog.debug("\n\n[" + getAgentName() + "], updateDataSapFieldIndex --> " + updateDataSapFieldIndex);
					connectorLog.debug("\n\n[" + getAgentName() + "], sapObjectIndex --> " + sapObjectIndex);
					connectorLog.debug("\n\n[" + getAgentName() + "], ObjectIdIndex --> " + ObjectIdIndex);

					// UpdateSapData, SapObject and ObjectId are required. DocumentType is
					// optional, and a missing one is passed on as null when the update XML is
					// built.
					if (updateDataSapFieldIndex == null || sapObjectIndex == null || ObjectIdIndex == null) {

						serviceMessage("\n\nIndexId for data class field:  UpdateSapData or IndexId for SapObject or IndexId for ObjectId , not found");
						serviceMessage("\n\nInvalid Data Class");
						serviceMessage(
								"\n\n*************** Exiting for Mapping " + getAgentName() + " ***************** ");
						interrupt();
					} else {
						connectorLog.debug("\n\n[" + getAgentName() + "]getNGSAPService().getDMSDataClass() contains" + "UpdateSapData" + " field");
						// The filter limits the search to documents still flagged "N" in the
						// UpdateSapData field.
						String searchFilter = getSearchFilter(String.valueOf(getNGSAPService().getDMSDataClassId()),
								updateDataSapFieldIndex);

						InXML = CreateXML.getSearchDocumentXML(getServiceInfo().getNGDMSInfo().getCabinetName(), sessionId,
								String.valueOf(getNGSAPService().getDMSDataClassId()), searchFilter);
						connectorLog.debug("\n\n[" + getAgentName() + "]" + InXML);
						response = Singleton.getODWrapper().execute(InXML, getServiceInfo().getNGDMSInfo().getAppServerIP()
								,getServiceInfo().getNGDMSInfo().getAppServerPort());
						OutXML = response.getOutXML();
						if(OutXML == null)
						{
							serviceMessage("\n\n[" + getAgentName() + "]"+"Communication error while connecting with Omnidocs Server");
							Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
							continue;
						}
						connectorLog.debug("\n\n[" + getAgentName() + "]" + OutXML);
						// The record count is checked before the status code, so a reply without
						// NoOfRecordsFetched is treated as a lost session whatever its status.
						String NoOfRecordsFetched = CreateXML.getValueFromXML(OutXML, "NoOfRecordsFetched");
						connectorLog.debug(NoOfRecordsFetched);
						if (NoOfRecordsFetched == null) {
							connectorLog.debug("[" + getAgentName() + "]NoOfRecordsFetched is null");
							// This path re-logins at once without sleeping, unlike the
							// invalid-session branch of the data class call.
							sessionId = null;
							singleton.setSessionID(sessionId);
							sessionId = getSessionId();
							continue;
						} else if (NoOfRecordsFetched.compareToIgnoreCase("0") == 0) {
							connectorLog.debug("\n\n[" + getAgentName() + "]sleep thread--->");
							// Only an empty result waits one sleep period (10 s for a sleep time
							// of 10); after a processed batch the loop polls again at once.
							Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*1000);
							continue;
						} else if (response.getStrStatus().compareToIgnoreCase("0") == 0) {
							connectorLog.debug("[" + getAgentName() + "]Search Document executed successfully...............");
							parser.setInputXML(OutXML);
							searchDocumentList = parser.createList("SearchResults", "SearchResult");
							connectorLog.debug("\n\n[" + getAgentName() + "]Fetched searchDocumentList is........" + searchDocumentList.toString() + "\n\n");
							while (searchDocumentList.hasMoreElements())
							{
								// A Location of "T" marks a document as deleted; it is skipped
								// without the SAP call or the hooks.
								if (searchDocumentList.getVal("Location").compareToIgnoreCase("T") == 0)
								{
									connectorLog.debug("[" + getAgentName() + "]Document has been deleted.");
									connectorLog.debug("[" + getAgentName() + "]Continue for next Document.");
								} else {
									// The field fragment of this result is wrapped in a Fields
									// root so it parses like the data class reply. The parser
									// keeps this input until the property list is built below.
									parser.setInputXML("<Fields>" + searchDocumentList.getVal("Fields") + "</Fields>");
									docFieldList = parser.createList("Fields", "Field");
									connectorLog.debug("\n\n[" + getAgentName() + "]The docFieldList is" + docFieldList.toString() + "\n\n");
									while (docFieldList.hasMoreElements()) {
										
										// Only the field named by the configured SAP document id
										// field name triggers the SAP lookup, without regard to
										// case. If several fields match, the document is updated
										// once per match.
										if (docFieldList.getVal("IndexName").compareToIgnoreCase(getNGSAPService().getSapDocIdFieldName()) == 0) {
											sapDocIdValue = docFieldList.getVal("IndexValue");
											connectorLog.debug("\n\n["+ getAgentName() + "]sapDocIdValue value got........" + sapDocIdValue);
											connectorLog.debug("\n\n[" + getAgentName() + "]Updating Document: "
													+ searchDocumentList.getVal("DocumentName"));

											// The pre hook runs only for a document that has a
											// matching SAP document id field, while the post hook
											// after the field loop runs for every non-deleted
											// document.
											if (getNGSAPService().getHookName() != null && !getNGSAPService().getHookName().equalsIgnoreCase("")) {
												preExecuteHookObject(searchDocumentList.getVal("DocumentIndex"),
														getServiceInfo(), getAgentName());
											}

											connectorLog.debug("\n\n[" + getAgentName()	+ "]Updating the SapObject and ObjectId for the above document having SAPDocId: "
											+ sapDocIdValue);
											strArc_doc_id = sapDocIdValue;

											connectorLog.debug("******** properties of SAP Archive **************\n");							
											connectorLog.debug("[" + getAgentName() + "]the value for getNGSAPService().getSAPContentRep()(update) is : "
											+ getNGSAPService().getSAPContentRep() + "\n");
											connectorLog.debug("[" + getAgentName() + "]the value for strArc_Doc_id(Update) is : " + strArc_doc_id + "\n");
											ArrayList<String> arrayList = new ArrayList<>();
											// funExecuted is reset for each document so that the
											// update XML and the final report reflect only this
											// SAP call.
											funExecuted = false;
											arrayList = Singleton.getSAPCallBroker().createArchiveLinkUpdate(
													getNGSAPService().getSAPContentRep(), strArc_doc_id.trim());
											endTime = System.currentTimeMillis();
											if (arrayList != null)
											{
												funExecuted = true;
												// A non-null result is read by position: index 0 is
												// the SAP object, 1 the object id and 2 the document
												// type.
												strSAPObject = arrayList.get(0);
												strObject_id = arrayList.get(1);
												strDocumentType = arrayList.get(2);

												connectorLog.debug("\n"+ "    [funExecuted]" + funExecuted +"    [strSAPObject]" + strSAPObject
														+ "   [strObject_id]" + strObject_id +  "   [strDocumentType]" + strDocumentType);

												connectorLog.debug("\n\n"	+ "createArchiveLinkUpdate has got values :   SAPObject " + strSAPObject + " and SAPObjectId"
													+ strObject_id + " for document" + searchDocumentList.getVal("DocumentName") + " with"
													+ "SAPDocId" + ": " + strArc_doc_id);

												report.info("AgentName: [" + getAgentName() + "]: Document: " + searchDocumentList.getVal("DocumentName")
														+ " :DataClass: " + getNGSAPService().getDMSDataClass() + ": SAPDocId :" + sapDocIdValue + " : StartTime: "
														+ startTime + ": EndTime : " + endTime + ": Status : success ");

												serviceMessage("\n\n["	+ getAgentName() + "]Document: "
														+ searchDocumentList.getVal("DocumentName") + " with getNGSAPService().getDMSDataClass(): "
														+ getNGSAPService().getDMSDataClass() + " with SAPDocId:" + strArc_doc_id
														+ " has to be updated in OmniDocs with SapObject: "
														+ strSAPObject + " and ObjectId " + strObject_id);
											} else {
												// A null result means the call broker returned no
												// entry for this id in the configured content
												// repository. funExecuted stays false for the update
												// XML and the report.
												connectorLog.debug("\n\n[" + getAgentName()	+ "]Document with SapDocId" + strArc_doc_id.trim() + "and Document Name"
																+ searchDocumentList.getVal("DocumentName") + "may be present in"
																+ " some other content repository as, no such entry in repository" 
																+ getNGSAPService().getSAPContentRep().trim()
																+ "or createArchiveLinkUpdate has not found any table entry ");

												report.info("AgentName: [" + getAgentName() + "]: Document: "
														+ searchDocumentList.getVal("DocumentName") + " :DataClass: "
														+ getNGSAPService().getDMSDataClass() + ": SAPDocId :" + sapDocIdValue + " : StartTime: "
														+ startTime + ": EndTime : " + endTime + ": Status : failed ");

												serviceMessage("\n\n["+ getAgentName() + "]Document: "
														+ searchDocumentList.getVal("DocumentName") + " with getNGSAPService().getDMSDataClass(): "
														+ getNGSAPService().getDMSDataClass() + " with SAPDocId:"
														+ strArc_doc_id + "may be present in some other content repository or as, "
														+ "no such entry in repository" + getNGSAPService().getSAPContentRep().trim()
														+ "or createArchiveLinkUpdate has not found any table entry ");
											}

											documentProperty = null;
											// The parser still holds this document's wrapped
											// fields, so this list gives the document's current
											// field values for building the change request.
											documentProperty = parser.createList("Fields", "Field");
											connectorLog.debug("\n\nDocument property changed-->" + documentProperty.toString());
											// The change request carries the field ids and values
											// found above together with funExecuted, so the same
											// call is made whether or not SAP returned data.
											String changeDocumentProp = CreateXML.getUpdatedocumentdatadefXML(documentProperty,
													String.valueOf(getNGSAPService().getDMSDataClassId()), updateDataSapFieldIndex, sapObjectIndex,
													strSAPObject, ObjectIdIndex, strObject_id, documentTypeIndex, strDocumentType, funExecuted);

											changeDocumentProp = CreateXML.getChangeDocumentProp(getServiceInfo().getNGDMSInfo().getCabinetName(),
													sessionId, changeDocumentProp, searchDocumentList.getVal("DocumentIndex"));
											connectorLog.debug("[" + getAgentName() + "]Changing datadef values in OmniDocs");
											connectorLog.debug("[" + getAgentName() + "]" + changeDocumentProp);
											connectorLog.debug("Updating SAPObjectId and SAPObject values in OmniDocs");
											response = Singleton.getODWrapper().execute(changeDocumentProp, getServiceInfo().getNGDMSInfo().getAppServerIP(),
													getServiceInfo().getNGDMSInfo().getAppServerPort());
											OutXML = response.getOutXML();
											// Restarting the poll here leaves the remaining
											// documents and this document's post hook unprocessed.
											// Their flag has not been changed, so the next search
											// can return them again.
											if(OutXML == null)
											{
												serviceMessage("[" + getAgentName() + "]"+"Communication error while connecting with Omnidocs Server");
												Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
												continue pollLoop;
											}
											connectorLog.debug("[" + getAgentName() + "]" + OutXML);
											if (response.getStrStatus().compareToIgnoreCase("0") != 0)
											{
												// An invalid session during the update waits five
												// sleep periods, logs in again and restarts the
												// whole poll.
												if (response.getStrStatus().equals("-50146")) { // check for
													// invalid
													// sessionId
													Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
													sessionId = null;
													singleton.setSessionID(sessionId);
													sessionId = getSessionId();
													continue pollLoop;
												} else {
													// Other failure statuses are only reported, and
													// processing goes on with the next field and
													// document.
													serviceMessage(
															"[" + getAgentName() + "]" + response.getStrDescription());
												}
											} else if (funExecuted) {
												// A successful SAP lookup followed by a successful
												// property change reports success a second time,
												// after the report written right after the SAP call.
												report.info("AgentName: [" + getAgentName() + "]: Document: "
														+ searchDocumentList.getVal("DocumentName") + " :DataClass: " + getNGSAPService().getDMSDataClass()
														+ ": SAPDocId :" + sapDocIdValue + " : StartTime: " + startTime + ": EndTime : "
														+ endTime + ": Status : success ");
												connectorLog.debug("Post Retrieving ( Updation in OmniDocs for SAPObject and SAPObjectId ) tasks have been completed for"
														+ " DocumentName: " + searchDocumentList.getVal("DocumentName") + " having DocumentIndex: " + searchDocumentList.getVal("DocumentIndex"));
											} else {
												// The property change succeeded but SAP returned
												// nothing, so the document is reported as failed.
												report.info("AgentName: [" + getAgentName() + "]: Document: "
														+ searchDocumentList.getVal("DocumentName") + " :DataClass: " + getNGSAPService().getDMSDataClass()
														+ ": SAPDocId :" + sapDocIdValue + " : StartTime: " + startTime + ": EndTime : "
														+ endTime + ": Status : failed ");

												serviceMessage("Problem in Updating Document: "	+ searchDocumentList.getVal("DocumentName") + " with getNGSAPService().getDMSDataClass(): "
														+ getNGSAPService().getDMSDataClassId() + " with SAPDocId " + strArc_doc_id);
											}
										}
										docFieldList.skip();
									}
									// post hook once all fields of this document are processed
										if(getNGSAPService().getHookName()!=null && !getNGSAPService().getHookName().equalsIgnoreCase(""))
										{
											postExecuteHookObject(searchDocumentList.getVal("DocumentIndex"), getServiceInfo(), getAgentName());
										}
									docFieldList = null;
								}
								searchDocumentList.skip();
							}
							searchDocumentList = null;
							// After a full batch the loop restarts at once and fetches the data
							// class fields again before the next search.
							continue;
						} else if (response.getStrStatus().equals("-50146")) { // check for
															// invalid
															// sessionId

							sessionId = null;
							// An invalid session on the search reply clears both stored session
							// ids and logs in again without waiting.
							singleton.setSessionID(sessionId);
							sessionId = getSessionId();
							continue;
						} else {
							// Any other search status ends the agent after reporting the server's
							// description.
							serviceMessage("\n\n[" + getAgentName() + "]" + response.getStrDescription());
							serviceMessage(
									"*************** Exiting for Mapping " + getAgentName() + " ***************** ");
							interrupt();
						}
					}
				}
			} catch (InterruptedException iex) {
				// An interrupt during any of the sleeps stops the agent immediately.
				serviceMessage("[" + getAgentName() + "] Stopping the service..... ");
				return;
			} catch (Exception exp) {
				// Any other exception waits five sleep periods and keeps polling; an interrupt
				// during that wait ends the service.
				try {
					getLogger().error(exp);
					Thread.sleep((getServiceInfo().getNGDMSInfo().getSleepTime())*5*1000);
					continue;
				} catch (InterruptedException threadExp) {
					getLogger().error(threadExp);
					return;
				}
			}
			catch(Error err){
				// An Error is logged and then falls through to the return below, so it ends the
				// agent rather than being retried.
				connectorLog.error("[UpdateDataService]",err);
			}
			// Reached only after an interrupt() branch or a caught Error; every normal path above
			// ends in continue.
			return;
		}
	}

	/**
	 * Builds the search criterion that selects documents of the given data class whose
	 * UpdateSapData index equals "N". The join condition is left empty because there is a single
	 * criterion. The buffer starts at 100 characters and grows as needed.
	 */
	private String getSearchFilter(String dataDefID, String updateDataSapFieldIndex) {
		StringBuffer strBuff = new StringBuffer(100);
		strBuff.append("<DataDefCriterion><DataDefCriteria>");
		strBuff.append(CreateXML.appendTagAndValue("DataDefIndex", dataDefID));
		strBuff.append(CreateXML.appendTagAndValue("IndexId", updateDataSapFieldIndex));
		strBuff.append(CreateXML.appendTagAndValue("Operator", "="));
		strBuff.append(CreateXML.appendTagAndValue("IndexValue", "N"));
		strBuff.append(CreateXML.appendTagAndValue("JoinCondition", ""));
		strBuff.append("</DataDefCriteria></DataDefCriterion>");		
		return strBuff.toString();
	}

}
