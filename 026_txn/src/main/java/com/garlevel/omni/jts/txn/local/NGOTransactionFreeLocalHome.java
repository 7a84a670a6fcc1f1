/*
 * Local EJB home whose create yields an NGOTransactionFreeLocal, failing with CreateException or
 * EJBException.
 */
package com.garlevel.omni.jts.txn.local;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

public interface NGOTransactionFreeLocalHome extends EJBLocalHome  {
	public NGOTransactionFreeLocal create() throws EJBException, CreateException;
}
