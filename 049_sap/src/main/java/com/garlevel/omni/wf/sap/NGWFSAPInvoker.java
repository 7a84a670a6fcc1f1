/*
 * Starts one shared SAPInvokerUtility from the command-line arguments, and shutdown stops it if it
 * was ever started.
 */
package com.garlevel.omni.wf.sap;

public class NGWFSAPInvoker {
    static SAPInvokerUtility invoker = null;

    public static void main(String[] args) {
        invoker = new SAPInvokerUtility(args);
        invoker.startme();        
    }

    public static void shutdown() {
        if (invoker != null)
            invoker.stopme();
    }
}
