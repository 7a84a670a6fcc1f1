/*
 * Fetches a queue list. The request's session, engine name, queue prefix and batch info become
 * request XML, the shared business delegate sends it, and the output string is parsed into a
 * response.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFFetchQueueListRequest;
import com.garlevel.omni.data.WFFetchQueueListResponse;
import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

public class WFQueueServiceImpl  extends WFService  {
	
	public WFQueueServiceImpl() {
		super();
    }
	
	
	/**
	 * Performs the wfFetchQueueList call through the business delegate.
	 * @param request the queue list request
	 * @return the parsed response
	*/
	public WFFetchQueueListResponse wfFetchQueueList(
			WFFetchQueueListRequest request) throws WFException {
		WFFetchQueueListResponse response = null;
		
		String output = businessDelegate.makeCall(
				WFObjToXMLAdaptor.wfFetchQueueList(request.getSessionId(),
												   request.getEngineName(),
												   request.getQueuePrefix(),
												   request.getWfBatchInfo()));

			
		// The parser gets only the output string, not the engine name that the request builder
		// received.
		response = WFXMLToObjAdaptor.wfFetchQueueList(output);
		return response;
	}

}
