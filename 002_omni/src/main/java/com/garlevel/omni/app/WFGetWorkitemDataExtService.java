/*
 * Declares one operation that takes a workitem-data request and returns its response, possibly
 * throwing WFException.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFGetWorkitemDataExtRequest;
import com.garlevel.omni.data.WFGetWorkitemDataExtResponse;
import com.garlevel.omni.excp.WFException;

public interface WFGetWorkitemDataExtService {
	public WFGetWorkitemDataExtResponse WFGetWorkitemDataExtGeneric(WFGetWorkitemDataExtRequest
			objIn) throws WFException;
}
