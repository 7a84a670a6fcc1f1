package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

import javax.ejb.EJBLocalObject;

/**
 * Local view of a workflow transaction bean: runs one request on the caller's connection.
 */
public interface WFTransaction extends EJBLocalObject
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException;
}
