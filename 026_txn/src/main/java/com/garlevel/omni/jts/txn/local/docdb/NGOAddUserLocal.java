/*
 * Extends Transaction with an execute that works on a caller-supplied JDBC Connection, an XML
 * parser and an XML generator, returning a String.
 */
package com.garlevel.omni.jts.txn.local.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.txn.Transaction;

import java.sql.Connection;

public interface NGOAddUserLocal extends Transaction{
	public String execute(Connection con,XMLParser ngoXmlParser,XMLGenerator ngoXmlGenerator)throws JTSException;
}
