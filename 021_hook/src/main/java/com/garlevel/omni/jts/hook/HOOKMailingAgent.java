/*
 * Hook handler whose inbound and outbound calls each request the shared hook object's connection,
 * print a console line and return the given XML unchanged; a print failure sets status -78999 and
 * an error message on that object.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.srvr.HookHandler;

public class HOOKMailingAgent extends HookHandler {
	
	static {
        // Runs once, when the class is loaded.
        System.out.println("[HOOK] HOOKeferWorkItem loaded!");
    }

	@Override
	public String executeIn(String strInputXML) {
		hookObject.getConnection();
		boolean lbSuccess = false;
		try {
			System.out.println("maling agent testing Execute IN  ");
		} catch (Exception e) {
			hookObject.setStatus(-78999);
			hookObject.setMessage("Logging failed in executeIn: " + e.getMessage());
			e.printStackTrace();
		}

		return strInputXML;
	}

	@Override
	public String executeOut(String strOutputXML) {
		hookObject.getConnection();
		boolean lbSuccess = false;
		try {
			System.out.println("Mailing Agent Testing in Execute Out");
		} catch (Exception e) {
			hookObject.setStatus(-78999);
			hookObject.setMessage("Logging failed in executeOut: " + e.getMessage());
			e.printStackTrace();

		}
		return strOutputXML;
	}
}
