package com.garlevel.omni.jts.txn;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

/**
 * Local home of the service-manager bean that WFTimerClientServiceHandlerBean looks up as
 * java:comp/env/WFServiceManagerBean.
 */
public interface WFTimerTransactionHome extends WFTransactionHome
{
	public WFTimerTransaction create() throws EJBException, CreateException;
}
