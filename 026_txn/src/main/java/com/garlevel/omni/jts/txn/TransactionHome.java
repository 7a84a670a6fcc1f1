package com.garlevel.omni.jts.txn;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * Local home shared by the per-option transaction beans: NGOClientServiceHandlerBean looks one up
 * for each option and creates the transaction from it.
 */
public interface TransactionHome extends EJBLocalHome
{
	public Transaction create() throws EJBException, CreateException;
}
