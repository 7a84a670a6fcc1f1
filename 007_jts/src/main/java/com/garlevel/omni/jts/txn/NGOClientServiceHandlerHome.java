/*
 * EJB home interface whose create call obtains a remote NGOClientServiceHandler, or throws
 * CreateException.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface NGOClientServiceHandlerHome  extends EJBHome{
	public abstract NGOClientServiceHandler create() throws RemoteException, CreateException;
}
