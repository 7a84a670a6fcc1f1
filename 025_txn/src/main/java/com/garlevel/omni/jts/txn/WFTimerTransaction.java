package com.garlevel.omni.jts.txn;

/**
 * Local view of the service-manager bean that WFTimerClientServiceHandlerBean calls.
 */
public interface WFTimerTransaction extends WFTransaction
{
}
