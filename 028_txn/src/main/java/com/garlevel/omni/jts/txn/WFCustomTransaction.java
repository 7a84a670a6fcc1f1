package com.garlevel.omni.jts.txn;

/**
 * Local view of the custom transaction bean (txn.cust.WFCustomBean) that
 * WFCustomClientServiceHandlerBean looks up as java:comp/env/WFCustomBean.
 */
public interface WFCustomTransaction extends WFTransaction
{
}
