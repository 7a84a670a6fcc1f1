package com.garlevel.omni.jts.txn;

/**
 * Workflow calls that the timer bean serves without a cabinet connection.
 */
public class WFTransactionFree
{
	public static boolean isTransactionFreeCall(String option)
	{
		return "WFGetServicesStatusForMonitor".equalsIgnoreCase(option);
	}
}
