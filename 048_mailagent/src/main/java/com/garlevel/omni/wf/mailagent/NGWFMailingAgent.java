/*
 * Starts the mailing agent from the command-line arguments and keeps it in a static field so that
 * shutdown can stop it.
 */
package com.garlevel.omni.wf.mailagent;

/**
 * Launches the mailing agent application.
 */

public class NGWFMailingAgent
{
    static MailAgent application = null;

    public static void main( String args[] )
    {
        application = new MailAgent(args);
        application.startme();
    }

    public static void shutdown()
    {
        // Does nothing when main has not yet created the agent.
        if( application != null )
            application.stopme();
    }
}
