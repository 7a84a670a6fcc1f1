/*
 * EJB home interface; clients call create to obtain an OFMCClientServiceHandler reference before
 * invoking execute on it.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OFMCClientServiceHandlerHome  extends EJBHome
{
	public OFMCClientServiceHandler create() throws RemoteException, CreateException;
}
