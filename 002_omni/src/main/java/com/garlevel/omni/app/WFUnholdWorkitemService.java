/*
 * Declares the unhold call: it takes an unhold request and returns a response whose transaction
 * status reports the outcome.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFUnholdWorkitemRequest;
import com.garlevel.omni.data.WFUnholdWorkitemResponse;
import com.garlevel.omni.excp.WFException;

public interface WFUnholdWorkitemService
{
	/**
	 * This method is used to Unhold workitem
	 * 
	 */
	public WFUnholdWorkitemResponse wfUnholdWorkitemGeneric(WFUnholdWorkitemRequest wfUnholdWorkitemRequest) throws WFException;
}
