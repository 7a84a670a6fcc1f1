package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

/**
 * Base of the transaction classes that ObjectPool.xml names: the server checks each one out of its
 * TransactionPool and calls execute through the Transaction interface. The EJB session beans
 * extend it too and take the whole request as a string; each class overrides the entry it serves.
 */
public abstract class NGOServerInterface implements Transaction
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException
	{
		throw new JTSException(-1028, "This service is not Supported.");
	}

	public String execute(String input) throws JTSException
	{
		throw new JTSException(-1028, "This service is not Supported.");
	}
}
