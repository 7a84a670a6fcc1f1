/*
 * Its create method gives clients the remote interface, whose execute takes request XML and
 * answers with reply XML.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of WFCustomClientServiceHandlerBean.
 */
public interface WFCustomClientServiceHandlerHome extends EJBHome
{
	public WFCustomClientServiceHandlerRemote create() throws RemoteException, CreateException;
}
