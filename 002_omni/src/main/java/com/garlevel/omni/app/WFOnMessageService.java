/*
 * Declares one operation that handles a message request and returns its response.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFOnMessageRequest;
import com.garlevel.omni.data.WFOnMessageResponse;
import com.garlevel.omni.excp.WFException;

public interface WFOnMessageService {
	public WFOnMessageResponse wfOnMessageGeneric(
	WFOnMessageRequest oprInteraction) throws WFException;
}
