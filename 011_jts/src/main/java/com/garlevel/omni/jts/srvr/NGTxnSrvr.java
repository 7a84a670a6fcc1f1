/*
 * Starts the transaction server. An optional first argument D sets the debug flag; the server is
 * then created, initialised, given its trial checker when it reports trial mode, and started.
 */
package com.garlevel.omni.jts.srvr;

public class NGTxnSrvr 
{

	public static boolean debug = false;
	
	private static DatabaseTransactionServer	dbTxnSrvr = null;
	
	public static DatabaseTransactionServer getServerObject() {
		return dbTxnSrvr;
	}

	public static void setServerObject(DatabaseTransactionServer dbTxnSrvr) {
		NGTxnSrvr.dbTxnSrvr	= dbTxnSrvr;
	}

	public static void main(String[] args) {
		try {
			System.out.println("OmniDocs Transaction Server is going to start...");	
			if(args.length > 0)
			{
				if(args[0].equalsIgnoreCase("D"))
					debug = true;
			}
		
			// The static field is set before init, so getServerObject returns this object even if
			// startup later fails.
			dbTxnSrvr = new DatabaseTransactionServer();		
			dbTxnSrvr.init();
		
			if(dbTxnSrvr.isTrial())		
			{
				System.out.print(".");
				dbTxnSrvr.startTrialChecker();
			}
			dbTxnSrvr.startServer(true);
							
			System.out.println("OmniDocs Transaction Server started.");
				
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("Some Problem Occured.Contact Database Administrator.");
		}
	}
}
