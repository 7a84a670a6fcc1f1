package com.garlevel.omni.wf.ps;

/**
 * The Class NGWFProcessServer.
 */
public class NGWFProcessServer {
	
	/** The application. */
	static ProcessServer application = null;
    
    /**
     * Instantiates a new nGWF process server.
     */
    public NGWFProcessServer() {
    }
    
    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main( String args[] ) {
    	// The instance is kept in a static field so shutdown() can stop it; calling shutdown()
    	// before main() does nothing.
    	application = new ProcessServer( args );
    	// Stopping the process (Ctrl-C, SIGTERM) calls shutdown(), which closes the session.
    	Runtime.getRuntime().addShutdownHook(new Thread(NGWFProcessServer::shutdown));
    	application.startme();   	
    }
    
    /**
     * Shutdown.
     */
    public static void shutdown() {
    	if ( application != null ) {
    		application.stopme();
    	}
    }
   
}
