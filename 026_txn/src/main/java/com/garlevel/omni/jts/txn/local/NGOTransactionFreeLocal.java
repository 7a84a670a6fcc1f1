/*
 * Local EJB view whose single execute takes an int transaction flag with an XML parser and
 * generator, returns a String, and may throw JTSException.
 */
package com.garlevel.omni.jts.txn.local;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import javax.ejb.EJBLocalObject;

public interface NGOTransactionFreeLocal extends EJBLocalObject  {
	public String execute(int eJBTxRequired, XMLParser ngoXmlParser, XMLGenerator ngoXmlGenerator) throws JTSException;
}
