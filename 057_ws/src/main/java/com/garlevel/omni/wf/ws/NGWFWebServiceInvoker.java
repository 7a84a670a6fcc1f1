/*
 * Entry point that builds a WSInvokerUtility from command-line arguments, starts it, and stops it
 * on shutdown.
 */
package com.garlevel.omni.wf.ws;

public class NGWFWebServiceInvoker {
	
	static WSInvokerUtility invoker = null;

    public static void main(String[] args) {
        invoker = new WSInvokerUtility(args);
        invoker.startme();
    }
    
    public static void shutdown() {
    	if(invoker != null)
    		invoker.stopme();
    }
}
