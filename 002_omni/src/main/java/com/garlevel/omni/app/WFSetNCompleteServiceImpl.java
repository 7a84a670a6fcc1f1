/*
 * Connects as the request user, reads the search criteria configured for this process and
 * activity, searches for a workitem matching the request data, and then locks, updates and
 * completes the first match. When associatedActivityId is nonzero, the response is an instance of
 * a class loaded by name. After the first completion, the workitem's attributes are fetched into
 * that response and the workitem is locked and completed a second time. Each server step runs only
 * if the previous one returned main code 0. The session opened at connect is closed in finally
 * whenever a connect reply exists. The first failing code becomes the response main code; on
 * success the description holds the process instance ID.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFSearchWorkitemsByDataResponse;
import com.garlevel.omni.data.WFSetAttributesResponse;
import com.garlevel.omni.data.WFSetNCompleteWorkitemRequest;
import com.garlevel.omni.data.WFSetNCompleteWorkitemResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.data.WFWorkitemBDO;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

import java.util.ArrayList;

public class WFSetNCompleteServiceImpl extends WFService implements WFSetNCompleteService
{
	/**
	 * Engine, process and activity settings read by wfSetNCompleteWorkitemGeneric; nothing in this
	 * class assigns them, so they keep null or 0 unless set from outside.
	 */
	protected String	processName		= null;
	protected int		processDefId	= 0;
	protected String	engineName		= null;
	protected String	activityName	= null;
	protected int		activityId		= 0;

	/**
	 * Nonzero selects the generated response class and the extra fetch, lock and complete round;
	 * zero keeps the base response type and a single completion.
	 */
	protected int		associatedActivityId	= 0;

	/**
	 * This method is used to search , set attributes and complete the workitem
	 * 
	 */
	@Override
	public WFSetNCompleteWorkitemResponse wfSetNCompleteWorkitemGeneric(WFSetNCompleteWorkitemRequest wfSetNCompleteWorkitemRequest)
	{
		// Engine name and the two ids are joined with no separator. For example, engine "abc",
		// processDefId 12 and activityId 4 give "com.garlevel.omni.data.WFabc124InitResponse".
		String className = "com.garlevel.omni.data.WF" + this.engineName + processDefId + activityId + "InitResponse";

		Class clazz = null;
		Object generatedResponse = null;

		WFSetNCompleteWorkitemResponse response = null;

		if (this.associatedActivityId != 0)
		{
			try
			{
				// Any failure to find or instantiate the class is logged and falls back to the
				// base response type.
				clazz = Class.forName(className);
				generatedResponse = clazz.newInstance();
			}
			catch (Exception cnfe)
			{
				WFWebServiceUtility.writeErr(this.engineName, cnfe);
				generatedResponse = new WFSetNCompleteWorkitemResponse();
			}

			// The loaded class must extend WFSetNCompleteWorkitemResponse, otherwise this cast
			// throws ClassCastException outside the try below.
			response = (WFSetNCompleteWorkitemResponse) generatedResponse;
		}
		else
		{
			response = new WFSetNCompleteWorkitemResponse();
		}

		// A fresh status is attached so the main code and description set at the end always have a
		// target.
		response.setTxnStatus(new WFStatus());

		// mainCode holds the latest server step result, errorCode the code reported on failure,
		// and setNull whether the two criteria lists match.
		boolean errorFlag = false;
		boolean setNull = false;
		int mainCode = 0;
		int errorCode = 0;

		WFWorkitemBDO workitem = null;
		WFConnectResponse connectResponse = null;
		
		try
		{
			WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] wfSetNCompleteWorkitemGeneric() started .... ");
			WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] wfSetNCompleteWorkitemGeneric() WFSetNCompleteWorkitemRequest >> " + wfSetNCompleteWorkitemRequest);

			WFUserBDO userBDO = new WFUserBDO();
			userBDO.setUserName(wfSetNCompleteWorkitemRequest.getUserName());

			connectResponse = WFXMLToObjAdaptor.wfConnect(businessDelegate.makeCall(WFObjToXMLAdaptor.wfConnect(this.engineName, userBDO, wfSetNCompleteWorkitemRequest.getPassword(), true, "en-US")), this.engineName);

			WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] wfSetNCompleteWorkitemGeneric() connectResponse >> " + connectResponse);

			// Only main code "0" counts as connected. Any other result takes the error path with
			// the connect main code as errorCode.
			if (connectResponse != null && connectResponse.getTxnStatus().getMainCode().equals("0"))
			{
				// Clears the credentials on the caller's request object before it is handed to the
				// search and set-attribute builders; the caller sees null afterwards.
				wfSetNCompleteWorkitemRequest.setUserName(null);
				wfSetNCompleteWorkitemRequest.setPassword(null);

				String searchCriteriaXml = businessDelegate.makeCall(WFObjToXMLAdaptor.wfGetSearchCriteria(this.engineName, this.processDefId, this.activityId));
				WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] getSearchCriteria Output>> " + searchCriteriaXml);

				// Cuts out the whole element with both tags: if "<InProcessVariables>" starts at
				// 10 and the closing tag at 50, the end index is 50 + 21 = 71.
				String inProcessVariablesXml = searchCriteriaXml.substring(searchCriteriaXml.indexOf("<InProcessVariables>"), searchCriteriaXml.indexOf("</InProcessVariables>") + ("</InProcessVariables>").length());
				String searchVariablesXml = searchCriteriaXml.substring(searchCriteriaXml.indexOf("<SearchVariables>"), searchCriteriaXml.indexOf("</SearchVariables>") + ("</SearchVariables>").length());

				ArrayList InProcessArr = WFXMLToObjAdaptor.wfGetSearchCriteriaArray(inProcessVariablesXml, this.engineName);

				ArrayList searchArr = WFXMLToObjAdaptor.wfGetSearchCriteriaArray(searchVariablesXml, this.engineName);

				// True only when both lists have the same size and equal entries position by
				// position, ignoring case.
				setNull = compareArrays(InProcessArr, searchArr);

				WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] ArrayList of InProcessAttributes >> " + InProcessArr);
				WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] ArrayList of searchAttributes >> " + searchArr);

				String searchXml = "";
				searchXml = WFObjToXMLAdaptor.wfSearchWorkitemsByDataExt(connectResponse.getSessionId(), this.engineName, this.processName, this.processDefId, this.activityId, this.activityName, wfSetNCompleteWorkitemRequest,
						InProcessArr, searchArr, 1);

				WFWebServiceUtility.writeOut(this.engineName, "[WFSetNCompleteServiceImpl] searchInputXml " + searchXml);

				WFSearchWorkitemsByDataResponse searchResponse = WFXMLToObjAdaptor.wfSearchWorkitemsByData(businessDelegate.makeCall(searchXml));

				// A non-numeric main code throws NumberFormatException, which the catch below
				// turns into error code -1.
				mainCode = Integer.parseInt(searchResponse.getTxnStatus().getMainCode());

				if (mainCode == 0)
				{
					// When the lists match, the request returned by setSearchAttribsNull replaces
					// the local one and is what set-attributes uses.
					if (setNull)
						wfSetNCompleteWorkitemRequest = (WFSetNCompleteWorkitemRequest) WFWebServiceUtility.setSearchAttribsNull(InProcessArr, searchArr, wfSetNCompleteWorkitemRequest);

					// Only the first search result is used, and only its workitem ID and process
					// instance ID are copied.
					WFWorkitemBDO workitems[] = searchResponse.getWorkitems();

					workitem = new WFWorkitemBDO();

					workitem.setWorkitemId(workitems[0].getWorkitemId());
					workitem.setProcessInstanceID(workitems[0].getProcessInstanceID());

					// The lock reply is parsed by wfGetWorkitem into a main code; set-attributes
					// runs only on 0.
					mainCode = WFXMLToObjAdaptor.wfGetWorkitem(businessDelegate.makeCall(WFObjToXMLAdaptor.wfLockWorkitem(connectResponse.getSessionId(), this.engineName, workitem.getProcessInstanceID(), workitem.getWorkitemId())), this.engineName);

					if (mainCode == 0)
					{
						WFSetAttributesResponse setAttributesResponse = WFXMLToObjAdaptor.wfSetAttributes(businessDelegate.makeCall(WFObjToXMLAdaptor.wfSetAttributesExt(connectResponse.getSessionId(), this.engineName, workitem
								.getProcessInstanceID(), workitem.getWorkitemId(), wfSetNCompleteWorkitemRequest, "")), this.engineName);

						mainCode = Integer.parseInt(setAttributesResponse.getTxnStatus().getMainCode());

						if (mainCode == 0)
						{
							// The completion reply is parsed by wfStartProcess into a main code.
							mainCode = WFXMLToObjAdaptor.wfStartProcess(businessDelegate.makeCall(WFObjToXMLAdaptor.wfCompleteWorkitem(connectResponse.getSessionId(), this.engineName, workitem.getProcessInstanceID(), workitem.getWorkitemId())),
									this.engineName);

							if (mainCode == 0)
							{
								if (this.associatedActivityId != 0)
								{
									String outXml = businessDelegate.makeCall(WFObjToXMLAdaptor.wfFetchWorkitemAttributesExt(connectResponse.getSessionId(), this.engineName, workitem.getProcessInstanceID(), workitem.getWorkitemId()));
									// Keeps text from "<Attributes>" up to, but not including, the
									// closing tag, which the next line appends again.
									outXml = outXml.substring(outXml.indexOf("<Attributes>"), outXml.indexOf("</Attributes>"));
									outXml = outXml + ("</Attributes>");

									WFWebServiceUtility.writeOut(this.engineName, "[output from fetch] " + outXml);
									ArrayList attribs = WFXMLToObjAdaptor.wfFetchWorkitemAttributes(outXml, this.engineName);
									WFWebServiceUtility.writeOut(this.engineName, "[output object from fetch] " + attribs);

									// generatedResponse is the same object as response, so the fetched
									// attributes appear on the returned response.
									generatedResponse = WFWebServiceHelperUtil.getSharedInstance().setResponseBDO(generatedResponse.getClass(), generatedResponse, attribs);

									// log the serialized response object
									WFWebServiceUtility.writeOut(this.engineName, WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(generatedResponse.getClass(), generatedResponse));

									// Second lock and complete of the same workitem, after its
									// attributes were copied into the response.
									mainCode = WFXMLToObjAdaptor.wfGetWorkitem(businessDelegate.makeCall(WFObjToXMLAdaptor.wfLockWorkitem(connectResponse.getSessionId(), this.engineName, workitem.getProcessInstanceID(), workitem.getWorkitemId())),
											this.engineName);

									if (mainCode == 0)
									{
										mainCode = WFXMLToObjAdaptor.wfStartProcess(businessDelegate.makeCall(WFObjToXMLAdaptor.wfCompleteWorkitem(connectResponse.getSessionId(), this.engineName, workitem.getProcessInstanceID(), workitem.getWorkitemId())),
												this.engineName);

										if (mainCode != 0)
										{
											errorCode = mainCode;
											errorFlag = true;
										}
									}
									else
									{
										errorCode = mainCode;
										errorFlag = true;
									}
								}
							}
							else
							{
								errorCode = mainCode;
								errorFlag = true;
							}
						}
						else
						{
							errorCode = mainCode;
							errorFlag = true;
						}
					}
					else
					{
						errorCode = mainCode;
						errorFlag = true;
					}
				}
				else
				{
					errorCode = mainCode;
					errorFlag = true;
				}
			}
			else
			{
				// No connect reply at all is reported as -1.
				errorCode = (connectResponse != null) ? Integer.parseInt(connectResponse.getTxnStatus().getMainCode()) : -1;
				errorFlag = true;
			}
		}
		catch (Exception ex)
		{
			// Exceptions are logged and not rethrown. The response is then built as an error.
			WFWebServiceUtility.writeErr(this.engineName, ex);
			errorFlag = true;
			// Keeps a code set by an earlier step; otherwise the error is reported as -1.
			if (errorCode == 0)
				errorCode = -1;
		}
		finally
		{
			// Disconnect from server whenever a connect reply was received
			if (connectResponse != null)
			{
				try
				{
					// Disconnect failures are only logged, so they cannot replace the result built
					// below.
					mainCode = Integer.parseInt(WFXMLToObjAdaptor.wfDisConnect(businessDelegate.makeCall(WFObjToXMLAdaptor.wfDisConnect(this.engineName, connectResponse.getSessionId()))).getTxnStatus().getMainCode());
				}
				catch (Exception dex)
				{
					WFWebServiceUtility.writeErr(this.engineName, dex);
				}
			}
		}

		if (errorFlag)
		{
			// Only codes 18, 11 and 6 get a description; any other error code leaves the
			// description unset.
			response.getTxnStatus().setMainCode("" + errorCode);

			if (errorCode == 18)
				response.getTxnStatus().setDescription("No Records From search");
			else if (errorCode == 11)
				response.getTxnStatus().setDescription("Invalid Session");
			else if (errorCode == 6)
				response.getTxnStatus().setDescription("Workitem is invalid");
		}
		else
		{
			response.getTxnStatus().setMainCode("0");
			// A successful run reports the completed workitem's process instance ID as the
			// description.
			response.getTxnStatus().setDescription(workitem.getProcessInstanceID());
		}

		return response;
	}

	/**
	 * This method is used to compare two arrays
	 * 
	 */
	public static boolean compareArrays(ArrayList arr1, ArrayList arr2)
	{
		boolean ret = false;

		try
		{
			if (arr1.size() != arr2.size())
				return false;
			else
			{
				for (int ctr = arr1.size(); ctr > 0; ctr--)
				{
					if (!(((String) arr1.get(ctr - 1)).equalsIgnoreCase(((String) arr2.get(ctr - 1)))))
					{
						return false;
					}
				}
				ret = true;
			}
		}
		catch (Exception ex)
		{
			WFWebServiceUtility.writeErr("", ex);
		}

		return ret;
	}
}
