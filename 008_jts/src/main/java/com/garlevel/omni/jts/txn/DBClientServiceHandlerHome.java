/*
 * EJB home interface whose create call supplies the remote DBClientServiceHandler that callers
 * then invoke execute on.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DBClientServiceHandlerHome extends EJBHome {
	public DBClientServiceHandler create() throws RemoteException, CreateException;
}
