package com.garlevel.omni.jts.txn;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

/**
 * Local home of the custom transaction bean.
 */
public interface WFCustomTransactionHome extends WFTransactionHome
{
	public WFCustomTransaction create() throws EJBException, CreateException;
}
