/*
 * Remote EJB interface whose single execute call takes a string and returns a string, possibly
 * throwing JTSException.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.excp.JTSException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DBClientServiceHandler extends EJBObject {
	public String execute(String input) throws RemoteException, JTSException;
	
}
