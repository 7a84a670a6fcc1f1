package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSSQLError;

import java.sql.Connection;

import javax.naming.InitialContext;

/**
 * How a workflow transaction calls another one in process (through the server's pools, as
 * NGOFindClass does) and finds the EJB home of an external function.
 */
public class WFFindClass
{
	private static final WFFindClass reference = new WFFindClass();

	public static WFFindClass getReference() { return reference; }

	/**
	 * A transaction with no class for the cabinet's database type answers -1010, as the server
	 * answers such a call over its socket.
	 */
	public String execute(String transactionName, String engine, Connection con, XMLParser parser, XMLGenerator gen) throws Exception
	{
		if (ServicePoolProperty.getReference().getTransactionPool(transactionName + "#" + ServerProperty.getReference().getDatabaseType(engine)) == null)
			return gen.createOutputFile(transactionName) + gen.writeValueOf("Status", "-1010")
				+ gen.writeValueOf("Error", new JTSSQLError("-1010").getMessage()) + gen.closeOutputFile(transactionName);
		return NGOFindClass.getReference().execute(transactionName, engine, con, parser, gen);
	}

	/** The home object bound under the name in the naming service the environment configures. */
	public static Object getExtFunHomeObject(String lookupName) throws javax.naming.NamingException
	{
		return new InitialContext().lookup(lookupName);
	}
}
