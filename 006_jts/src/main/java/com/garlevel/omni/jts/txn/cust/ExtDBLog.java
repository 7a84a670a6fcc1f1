package com.garlevel.omni.jts.txn.cust;

import org.apache.log4j.Logger;

/** The custom bean's log: each message goes to the "ExtDBLog" log4j logger of the server. */
public class ExtDBLog
{
	private static final Logger log = Logger.getLogger("ExtDBLog");

	public static void writeLog(String message)
	{
		log.info(message);
	}
}
