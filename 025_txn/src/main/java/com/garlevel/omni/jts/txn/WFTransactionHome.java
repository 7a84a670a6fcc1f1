package com.garlevel.omni.jts.txn;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of a workflow transaction bean.
 */
public interface WFTransactionHome extends EJBLocalHome
{
	public WFTransaction create() throws EJBException, CreateException;
}
