/*
 * Sends one add-to-mail-queue request through the shared business delegate. The request's fields
 * are turned into request XML, the delegate's makeCall sends it and returns the output string, and
 * that string is parsed back into a response object. The only state involved is the delegate
 * inherited from WFService.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFAddToMailQueueRequest;
import com.garlevel.omni.data.WFAddToMailQueueResponse;
import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

public class WFEMailServiceImpl extends WFService  {
	
	public WFEMailServiceImpl() {
		super();
    }
	
	
	/**
	 * Performs the wfAddToMailQueue call through the business delegate.
	 * @param request the mail queue request
	 * @return the parsed response
	*/
	public WFAddToMailQueueResponse wfAddToMailQueue(
			WFAddToMailQueueRequest request) throws WFException {
		WFAddToMailQueueResponse response = null;
		
		// Nothing here catches exceptions, so any failure while building, sending or parsing
		// reaches the caller as it is.
		String output = businessDelegate.makeCall(
				WFObjToXMLAdaptor.wfAddToMailQueue(request.getSessionId(),
												   request.getEngineName(),
												   request.getMailFrom(),
												   request.getMailTo(),
												   request.getMailCC(),
												   request.getMailSubject(),
												   request.getMailMessage(),
												   request.getContentType(),
												   request.getAttachmentISIndex(),
												   request.getAttachmentNames(),
												   request.getAttachmentExts(),
												   request.getPriority(),
												   request.getComments(),
												   request.getMailActionType(),
												   request.getAgentName(),
												   request.getProcessDefId(),
												   request.getProcessInstanceId(),
												   request.getWorkitemId(),
												   request.getActivityId()));

			
		// The engine name given to the request builder is passed to the parser as well.
		response = WFXMLToObjAdaptor.wfAddToMailQueue(output, request.getEngineName());
		return response;
	}
	

}
