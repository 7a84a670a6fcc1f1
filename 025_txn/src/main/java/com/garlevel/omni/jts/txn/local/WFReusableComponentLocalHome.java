/*
 * Local home interface whose create() returns a WFTransaction, inheriting the rest from
 * WFTransactionHome.
 */
package com.garlevel.omni.jts.txn.local;

import com.garlevel.omni.jts.txn.WFTransaction;
import com.garlevel.omni.jts.txn.WFTransactionHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public interface WFReusableComponentLocalHome extends WFTransactionHome {
	public WFTransaction create() throws EJBException, CreateException;

}
