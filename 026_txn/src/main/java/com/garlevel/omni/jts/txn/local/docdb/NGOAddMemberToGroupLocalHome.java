/*
 * Local home for this transaction; create returns the general Transaction type, so callers cast it
 * to reach the local interface.
 */
package com.garlevel.omni.jts.txn.local.docdb;

import com.garlevel.omni.jts.txn.Transaction;
import com.garlevel.omni.jts.txn.TransactionHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface NGOAddMemberToGroupLocalHome extends TransactionHome
{
	public Transaction create() throws EJBException,CreateException;
}
