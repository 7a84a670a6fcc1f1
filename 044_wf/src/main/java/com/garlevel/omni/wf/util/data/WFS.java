package com.garlevel.omni.wf.util.data;

import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.app.Singleton;
import com.garlevel.omni.wf.util.log.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Holds the address of one wfs server and passes command XML to it through NGEjbClient.
 */
public class WFS
{
    private String wfsIP;
    private int wfsPort;
    /**
     * Only stored and returned here; execute does not read it.
     */
    private boolean debug = false;
    private String 	charSet = "ISO8859_1";

    /**
     * Constructor for WFS object. It used 127.0.0.1 as the default IP and
     * 9001 as default port
     *
     * @throws	UnknownHostException
     * @throws	IOException
     */

    public WFS() throws UnknownHostException, IOException
    {
	// Defaults are the loopback address, port 9001 and ISO8859_1.
	this("127.0.0.1", 9001, false, "ISO8859_1");
    }

    /**
     * Constructor for WFS object.
     *
     * @param	wfsIp		IP of the wfs server
     * @param	wfsPort		port number of the wfs
     * @throws	UnknownHostException
     * @throws	IOException
     */

    public WFS(String wfsIp, int wfsPort)
    throws UnknownHostException, IOException
    {
	this(wfsIp, wfsPort, false, "ISO8859_1");
    }

    /**
     * Constructor for WFS object.
     *
     * @param	wfsIp		IP of the wfs server
     * @param	wfsPort		port number of the wfs
     * @param	debug		whether debug statements will be printed
     * @throws	UnknownHostException
     * @throws	IOException
     */

    public WFS(String wfsIp, int wfsPort, boolean debug)
    throws UnknownHostException, IOException
    {
	this(wfsIp, wfsPort, debug, "ISO8859_1");
    }

    /**
     * Constructor for WFS object.
     *
     * @param	wfsIp		IP of the wfs server
     * @param	wfsPort		port number of the wfs
     * @param	debug		whether debug statements will be printed
     * @param	charSet		character set to use for parsing/writing XML
     * 				string
     * @throws	UnknownHostException
     * @throws	IOException
     */

    public WFS(	String wfsIp, int wfsPort, boolean debug, String charSet )
    throws UnknownHostException, IOException
    {
	// Only stores the values; nothing is opened here, so the declared exceptions are never thrown
	// by this constructor itself.
	wfsIP 		= wfsIp;
	this.wfsPort 	= wfsPort;
	this.debug 		= debug;
	this.charSet 	= charSet;
    }//end of method WFS(...)

    /**
     * Call a wfs command. The WFS object can be reused once
     * the execute function returns.
     *
     * @param	inputXMLString	the wfs command
     * @throws	Exception
     * @return	output of the wfs command
     */

    public synchronized String execute( String inputXMLString )
    throws Exception
    {
        // Calls on one instance run one at a time because the method is synchronized; separate
        // instances do not share this lock.
        String outputXMLString = "";
        

        long start = System.currentTimeMillis();
        
        // The transport is chosen from registration info at each call, so a change to httpMode
        // applies from the next call. In both branches the port goes as a string. This object's
        // charSet is not passed; the HTTP branch takes its character set from registration info.
        if  (Singleton.getReference().getRegInfo().httpMode==true){
            outputXMLString = NGEjbClient.getSharedInstance()
                .makeCall(wfsIP, String.valueOf(wfsPort), Singleton.getReference().getAppServerInfo().getAppServerName(), inputXMLString, "Client",Singleton.getReference().getRegInfo().httpServerIP, String.valueOf(Singleton.getReference().getRegInfo().httpServerPort),Singleton.getReference().getRegInfo().httpProtocol,Singleton.getReference().getRegInfo().characterSet);	
}
        else
        {       
        	outputXMLString = NGEjbClient.getSharedInstance()
                .makeCall( new Object[]{Singleton.getReference().getAppServerInfo(), wfsIP, String.valueOf(wfsPort)}, "OmniDocs", "Client", inputXMLString);
        }


	// The measured time covers only the remote call, not the logging below.
	long end = System.currentTimeMillis();

	// Runs only when makeCall returns; if it throws, nothing is logged and the exception reaches
	// the caller. Input and output XML are logged whole, so entries grow with message size.
	Logger.logXML( "Duration : " + String.valueOf((end-start)) +"ms", true);
	Logger.logXML( inputXMLString, true);
	Logger.logXML( outputXMLString, true);

        return outputXMLString;
    }

    /**
     * Function to receive the character set
     *
     * @return	Character Set String
     */

    public String getCharSet()
    {
	return charSet;
    }

    /**
     * Function to receive debug status
     *
     * @return	debug status
     */

    public boolean isDebug()
    {
	return debug;
    }

    /**
     * IP of the wfs server
     *
     * @return	IP of the wfs server
     */

    public String getWfsIP()
    {
	return wfsIP;
    }

    /**
     * Port number of the wfs server
     *
     * @return	Port number of the wfs server
     */

    public int getWfsPort()
    {
	return wfsPort;
    }

    /**
     * Set the character set for the object
     *
     * @param	charSet	character set to be used
     */

    public void setCharSet( String charSet )
    {
	this.charSet = charSet;
    }

    /**
     * Function used to set the debug status
     *
     * @param	debug	debug status
     */

    public void setDebug( boolean debug )
    {
	this.debug = debug;
    }

    /**
     * Set WFS server IP
     *
     * @param	wfsIP	WFS server IP
     */

    public void setWfsIP( String wfsIP )
    {
	this.wfsIP = wfsIP;
    }

    /**
     * Set WFS server Port
     *
     * @param	wfsPort	WFS server Port
     */

    public void setWfsPort( int wfsPort )
    {
	this.wfsPort = wfsPort;
    }
    
    }
