/*
 * Contract for a server-side transaction, which is given a JDBC connection, the request's XML
 * parser and an XML generator, and returns its result as a string.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

public interface Transaction
{
	public String execute(Connection con,
						   XMLParser	parser,
						   XMLGenerator gen) throws JTSException;
}
