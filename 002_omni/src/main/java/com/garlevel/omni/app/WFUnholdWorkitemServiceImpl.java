/*
 * Sends one unhold call built from the request's process instance, workitem, hold type, comments,
 * event and target activity, together with the configured process definition and activity. Connect
 * failures, a nonzero unhold code and any exception all set an error flag and are never
 * propagated. The session is closed in finally only after a connect returned main code 0. The
 * error branch then picks the reported main code and a description from the recorded codes.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFUnholdWorkitemRequest;
import com.garlevel.omni.data.WFUnholdWorkitemResponse;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.data.WFWorkitemBDO;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

/**
 * Connects as the request user and sends one unhold call for the workitem named in the request. It
 * disconnects on every path once connected.
 */
public class WFUnholdWorkitemServiceImpl extends WFService implements WFUnholdWorkitemService
{
	/**
	 * Of these, processDefId, activityId and activityName go into the unhold XML.
	 */
	protected String	processName		= null;
	protected int		processDefId	= 0;
	protected String	engineName		= null;
	protected String	activityName	= null;
	protected int		activityId		= 0;
	protected int		associatedActivityId	= 0;

	/**
	 * This method is used to Unhold workitem
	 * 
	 */
	@Override
	public WFUnholdWorkitemResponse wfUnholdWorkitemGeneric(WFUnholdWorkitemRequest wfUnholdWorkitemRequest)
	{
		// Always the base response type, whatever associatedActivityId holds.
		WFUnholdWorkitemResponse response = new WFUnholdWorkitemResponse();
		
		response.setTxnStatus(new WFStatus());

		boolean errorFlag = false;
		int mainCode = 0;
		int errorCode = 0;

		WFWorkitemBDO workitem = null;
		WFConnectResponse connectResponse = null;
		
		try
		{
			WFWebServiceUtility.writeOut(this.engineName, "[WFUnholdWorkitemServiceImpl] wfUnholdWorkitemGeneric() started .... ");
			
			WFUserBDO userBDO = new WFUserBDO();
			
			userBDO.setUserName(wfUnholdWorkitemRequest.getUserName());

			connectResponse = WFXMLToObjAdaptor.wfConnect(businessDelegate.makeCall(WFObjToXMLAdaptor.wfConnect(this.engineName, userBDO, wfUnholdWorkitemRequest.getPassword(), true, "en-US")), this.engineName);

			WFWebServiceUtility.writeOut(this.engineName, "[WFUnholdWorkitemServiceImpl] wfUnholdWorkitemGeneric() connectResponse >> " + connectResponse);

			if (connectResponse != null && connectResponse.getTxnStatus().getMainCode().equals("0"))
			{
				// Clears the credentials on the caller's request object once connected; the caller
				// sees null afterwards.
				wfUnholdWorkitemRequest.setUserName(null);
				wfUnholdWorkitemRequest.setPassword(null);

				String unholdXML = null;
				unholdXML = WFObjToXMLAdaptor.wfUnholdWorkitem(connectResponse.getSessionId(), this.engineName, wfUnholdWorkitemRequest.getProcessInstanceId(), processDefId, wfUnholdWorkitemRequest.getWorkitemId(),
						wfUnholdWorkitemRequest.getHoldType(), activityId, activityName, wfUnholdWorkitemRequest.getComments(),
						wfUnholdWorkitemRequest.getEventName(), wfUnholdWorkitemRequest.getTargetActivityId(), wfUnholdWorkitemRequest.getTargetActivityName());

				WFWebServiceUtility.writeOut(this.engineName, "[WFUnholdWorkitemServiceImpl] wfUnholdWorkitemGeneric() unholdInpuXML " + unholdXML);

				WFUnholdWorkitemResponse unholdWorkitemResponse = WFXMLToObjAdaptor.wfUnholdWorkitem(businessDelegate.makeCall(unholdXML), this.engineName);

				// A non-numeric main code throws; errorCode stays 0, so the error branch reports
				// -9999 unless the disconnect code is nonzero.
				mainCode = Integer.parseInt(unholdWorkitemResponse.getTxnStatus().getMainCode());

				if (mainCode != 0)
				{
					errorCode = mainCode;
					errorFlag = true;
				}
			}
			else
			{
				// A failed connect reports the connect main code.
				errorCode = (connectResponse != null) ? Integer.parseInt(connectResponse.getTxnStatus().getMainCode()) : 0;
				errorFlag = true;
			}
		}
		catch (Exception ex)
		{
			WFWebServiceUtility.writeErr(this.engineName, ex);
			// errorCode keeps whatever was set before the exception, 0 if nothing was.
			errorFlag = true;
		}
		finally
		{
			// Disconnect from server whenever connect succeeded
			if (connectResponse != null && "0".equals(connectResponse.getTxnStatus().getMainCode()))
			{
				try
				{
					// A successful disconnect resets mainCode to 0. For example, an unhold
					// returning 16 followed by a clean disconnect reports 16 through errorCode.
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
			// A nonzero disconnect code wins, then the unhold or connect error code. Otherwise -9999
			// is reported, which covers a missing connect reply or an exception.
			if (mainCode != 0)
				response.getTxnStatus().setMainCode(String.valueOf(mainCode));
			else if (errorCode != 0)
				response.getTxnStatus().setMainCode(String.valueOf(errorCode));
			else
				response.getTxnStatus().setMainCode("-9999");
			
			// Descriptions follow errorCode, not the reported main code. Example: errorCode 16
			// with a disconnect code of 11 reports main code 11 with "Workitem is locked".
			if (errorCode == 11)
				response.getTxnStatus().setDescription("Invalid Session");
			else if (errorCode == 6 || errorCode == 22)
				response.getTxnStatus().setDescription("Workitem is not Valid");
			else if (errorCode == 16)
				response.getTxnStatus().setDescription("Workitem is locked");
			else if (errorCode == 300)
				response.getTxnStatus().setDescription("No authorization to unhold " + " workitem -" + wfUnholdWorkitemRequest.getProcessInstanceId());
			else if (errorCode == 400)
				response.getTxnStatus().setDescription("Requested Filter Invalid in WFUnholdWorkitem for ProcessInstanceId :-" + wfUnholdWorkitemRequest.getProcessInstanceId());
			else
				response.getTxnStatus().setDescription("Contact Administrator, error at server !! ");
		}
		else
		{
			// On success the description is left unset.
			response.getTxnStatus().setMainCode("0");
		}

		return response;
	}
}
