/*
 * Declares one operation that takes a set-and-complete workitem request and returns its response,
 * possibly throwing WFException.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFSetNCompleteWorkitemRequest;
import com.garlevel.omni.data.WFSetNCompleteWorkitemResponse;
import com.garlevel.omni.excp.WFException;

public interface WFSetNCompleteService {
	public WFSetNCompleteWorkitemResponse wfSetNCompleteWorkitemGeneric(WFSetNCompleteWorkitemRequest
			objIn) throws WFException;
}
