/*
 * Remote EJB interface whose single execute call maps input XML to a string.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public  abstract  interface NGOClientServiceHandler  extends EJBObject{
	
	public abstract String execute(String strInputXML) throws RemoteException;
}
