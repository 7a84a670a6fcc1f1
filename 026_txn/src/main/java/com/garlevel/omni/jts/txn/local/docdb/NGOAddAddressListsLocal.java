/*
 * Extends Transaction with an execute that takes a JDBC Connection, XML parser and XML generator,
 * returns a String, and may throw JTSException.
 */
package com.garlevel.omni.jts.txn.local.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.txn.Transaction;

import java.sql.Connection;

public interface NGOAddAddressListsLocal extends Transaction {
	public String execute(Connection con,XMLParser ngoXmlParser,XMLGenerator ngoXmlGenerator)throws JTSException;
}
