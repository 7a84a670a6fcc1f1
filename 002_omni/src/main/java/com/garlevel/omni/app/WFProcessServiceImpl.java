package com.garlevel.omni.app;

import com.garlevel.omni.data.WFAdHocRouteRequest;
import com.garlevel.omni.data.WFAdHocRouteResponse;
import com.garlevel.omni.data.WFFetchActivityListRequest;
import com.garlevel.omni.data.WFFetchActivityListResponse;
import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

/**
 * Service for process-level operations, each sent as one call through the business delegate.
 */
public class WFProcessServiceImpl extends WFService {
	
	public WFProcessServiceImpl() {
		super();
	}
	
	/**
	 * Performs the wfFetchActivityList call through the business delegate.
	 * @param request the activity list request
	 * @return the parsed response
	*/
	public WFFetchActivityListResponse wfFetchActivityList(WFFetchActivityListRequest request) throws WFException {
		WFFetchActivityListResponse response = null;
		
		// The adaptor takes the request fields by position, so this order must match its
		// parameters.
		String output = businessDelegate.makeCall(
				WFObjToXMLAdaptor.wfFetchActivityList(request.getSessionId(),
												   request.getEngineName(),
												   request.getProcessDefId(),
												   request.getProcessName(),
												   request.getActivityType(),
												   request.getFilter(),
												   request.getBatchInfo()));

			
		response = WFXMLToObjAdaptor.wfFetchActivityList(output, request.getEngineName());
		return response;
	}
	
	
	/**
	 * Performs the wfAdHocRoute call through the business delegate.
	 * @param request the ad hoc route request
	 * @return the parsed response
	*/
	public WFAdHocRouteResponse wfAdHocRoute(WFAdHocRouteRequest request) throws WFException {
		WFAdHocRouteResponse response = null;
		
		// The arguments follow the adaptor's positional order: session, engine, instance,
		// workitem, activity id, then activity name.
		String output = businessDelegate.makeCall(
				WFObjToXMLAdaptor.wfAdHocRoute(request.getSessionId(),
												   request.getEngineName(),
												   request.getProcessInstanceId(),
												   request.getWorkItemId(),
												   request.getActivityId(),
												   request.getActivityName()));

			
		// Unlike wfFetchActivityList, this parser is not given the engine name.
		response = WFXMLToObjAdaptor.wfAdHocRoute(output);
		return response;
	}

}
