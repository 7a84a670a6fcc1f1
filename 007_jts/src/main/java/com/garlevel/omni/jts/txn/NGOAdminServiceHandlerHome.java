/*
 * EJB home interface whose create call obtains a remote NGOAdminServiceHandler, or throws
 * CreateException.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface NGOAdminServiceHandlerHome  extends EJBHome{
	public abstract NGOAdminServiceHandler create() throws RemoteException, CreateException;
}
