/*
 * Runs a named transaction. It borrows a Transaction object from a pool keyed by transaction name
 * and database type, executes it on the caller's connection, parser and generator, and returns it
 * to that pool.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.txn.Transaction;

import java.sql.Connection;

public class NGOFindClass 
{
	ServerProperty svrProp = null;
	private static NGOFindClass findClass = new NGOFindClass();
	
	private NGOFindClass() {}
	
	public static NGOFindClass getReference() 
	{
		return findClass;
	}
	
	public String execute(String transactionName, String callFrom, Connection connection, XMLParser parser, XMLGenerator gen) throws Exception
	{
		svrProp = ServerProperty.getReference();
		Transaction transaction = null;
		String response = null;
		try
		{
			// The key is name#type, where type is what ServerProperty reports for callFrom; the
			// same key is rebuilt at check-in so the object returns to its own pool.
			transaction = (Transaction)ServicePoolProperty.getReference().getTransactionPool(new StringBuffer().append(transactionName).append("#").append(svrProp.getDatabaseType(callFrom)).toString()).checkOut();
			response = transaction.execute(connection, parser, gen);			
			ServicePoolProperty.getReference().getTransactionPool(new StringBuffer().append(transactionName).append("#").append(svrProp.getDatabaseType(callFrom)).toString()).checkIn(transaction);
			return response;
		}
		catch (Exception exception)
		{			
			// If checkOut itself failed, transaction is still null, so nothing is checked in
			// before the exception is rethrown.
			if(transaction != null)
				ServicePoolProperty.getReference().getTransactionPool(new StringBuffer().append(transactionName).append("#").append(svrProp.getDatabaseType(callFrom)).toString()).checkIn(transaction);
			throw exception;
		}
	}
}
