/*
 * EJB remote interface whose single method takes a string message and returns a string reply,
 * failing with RemoteException or JTSException.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.excp.JTSException;

import javax.ejb.EJBObject;

public interface OFMCClientServiceHandler extends EJBObject 
{
	public String execute( String message) throws java.rmi.RemoteException,JTSException;
}
