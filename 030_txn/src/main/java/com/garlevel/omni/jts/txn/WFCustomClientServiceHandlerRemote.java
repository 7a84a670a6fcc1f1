package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of WFCustomClientServiceHandlerBean: takes the request XML, returns the reply.
 */
public interface WFCustomClientServiceHandlerRemote extends EJBObject
{
	public String execute(String strInputXML) throws RemoteException;
}
