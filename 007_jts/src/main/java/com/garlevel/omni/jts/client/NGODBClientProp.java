/*
 * Loads the client's naming and connection settings from ngdbini/NGOClientData.xml, found under
 * the configured location or else the working directory. Values are read once, in the constructor,
 * and then served through simple getters. The static field creates an instance as soon as the
 * class initializes, so a missing or unreadable file makes the IllegalStateException fail class
 * initialization. changeClientProp rewrites the same file, holding only the eleven known settings,
 * without changing the values already loaded in memory.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class NGODBClientProp {
    /**
     * Created eagerly; the constructor is public, so other code can also build separate instances,
     * each of which reads the file again.
     */
    private static NGODBClientProp clientProp=new NGODBClientProp();
    private String sjndiServerPort;
    private String sjndiServerName;
    private String sProviderUrl;
    private String sJndiContextFactory;
    private String sClientLookUpName;
    private String sAdminLookUpName;
    /**
     * Base directory kept so that changeClientProp writes to the same file the constructor read.
     */
    private String PropPath;
    private String sUrlPackagePrefix;
    private String sPartitionName;
    private String sEjbContextProperty;
    private String sApplicationUser;
    private String sApplicationUserPwd;
    public NGODBClientProp() {
    	StringBuilder sbXml = new StringBuilder();
    	BufferedReader br = null;
    	try {
        OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
        // loadProperty is called before getStatus, so the status reflects a fresh load of the
        // locator's properties.
        OmniConfigLocator.loadProperty();
       
        if(!configInstance.getStatus()) {
               PropPath = System.getProperty("user.dir");
        }
        else{
        PropPath=configInstance.getLocation("Omni_Config_Location");// location of configuration 
        }
              br = new BufferedReader(new FileReader(PropPath+File.separator+"ngdbini/NGOClientData.xml"));
        int ch=0;  
        String line;  
        do//READ LINE BY LINE TO GENERATE A STRING  
        {  
            line=br.readLine();  
            // Lines are concatenated without line breaks, and the parser receives the whole file
            // as a single string.
            if(line!=null)  
            sbXml.append(line);  
        }while(line!=null);  
        br.close();
        // Set to null after a normal close, so the finally block does not close the reader a
        // second time.
        br = null;

    }
    catch(FileNotFoundException e) {
    	// A missing or unreadable file fails the load, rather than leaving every setting empty.
    	DatabaseTransactionServer.clientExceptionLog.debug("", e);
    	throw new IllegalStateException("NGOClientData.xml could not be read", e);
        
    } catch(IOException ioe){
    	DatabaseTransactionServer.clientExceptionLog.debug("", ioe);
    	throw new IllegalStateException("NGOClientData.xml could not be read", ioe);
    } finally {
    	try {
    		if (br != null)
    			br.close();
    	} catch (IOException e) {
    		DatabaseTransactionServer.clientExceptionLog.debug("", e);
    	}
    }
        
        // Reached only after a successful read, because both catches throw.
        XMLParser toParse=new XMLParser(sbXml.toString());
        sjndiServerName=toParse.getValueOf("jndiServerName");
        sjndiServerPort=toParse.getValueOf("jndiServerPort");
        sClientLookUpName=toParse.getValueOf("ClientLookUpName");
        sAdminLookUpName=toParse.getValueOf("AdminLookUpName");
        sProviderUrl=toParse.getValueOf("ProviderUrl");
        sJndiContextFactory=toParse.getValueOf("JndiContextFactory");
        sUrlPackagePrefix=toParse.getValueOf("UrlPackagePrefix");
        sPartitionName=toParse.getValueOf("PartitionName");
        sEjbContextProperty=toParse.getValueOf("EjbContextProperty");
        sApplicationUser=toParse.getValueOf("ApplicationUser");
        sApplicationUserPwd=toParse.getValueOf("ApplicationUserPwd");
  
        sbXml=null;
        toParse=null;
    }
    public static NGODBClientProp getReference(){
        return clientProp;
    }
    public String getJndiServerName(){
        return sjndiServerName;
    }
    public String getJndiServerPort(){
        return sjndiServerPort;
    }
    public String getClientLookUpName(){
        return sClientLookUpName;
    }
    public String getAdminLookUpName(){
        return sAdminLookUpName;
    }
    /**
     * NGOAdminClient prepends this to "host:port" to form the provider URL.
     */
    public String getProviderUrl(){
        return sProviderUrl;
    }
    public String getJndiContextFactory(){
        return sJndiContextFactory;
    }
    public String getUrlPackagePrefix(){
        return sUrlPackagePrefix;
    }
    public String getPartitionName(){
        return sPartitionName;
    }
    /**
     * NGOAdminClient tests only whether this is empty.
     */
    public String getEjbContextProperty(){
        return sEjbContextProperty;
    }
    public String getApplicationUser(){
        return sApplicationUser;
    }
    public String getApplicationUserPwd(){
        return sApplicationUserPwd;
    }
    /**
     * The file is rebuilt with the ClientInfo root holding exactly these eleven settings, in a
     * fixed order, and copying the values currently in the file. Any other elements in the file
     * are dropped. The fields of this object are not updated.
     */
    public void changeClientProp() {
    	StringBuilder sbXml = new StringBuilder();
    	BufferedReader br=null;
    	BufferedWriter bw = null;
    	try {
    		String line;  
    		br = new BufferedReader(new FileReader(PropPath+File.separator+"ngdbini/NGOClientData.xml"));
    		int ch=0;  
    		do//READ LINE BY LINE TO GENERATE A STRING  
    		{  
    			line=br.readLine();  
    			if(line!=null)  
    				sbXml.append(line);  
    		}while(line!=null);  
    		// The reader is closed before the writer below opens the same file for overwriting.
    		br.close();

    		XMLParser toParse=new XMLParser(sbXml.toString());
    		sbXml = new StringBuilder();
    		XMLGenerator generator = new XMLGenerator();

    		sbXml.append("<?xml version=\"1.0\"?>"+ "<ClientInfo>");

    		sbXml.append(generator.writeValueOf("jndiServerName", toParse.getValueOf("jndiServerName")));
    		sbXml.append(generator.writeValueOf("jndiServerPort", toParse.getValueOf("jndiServerPort")));
    		sbXml.append(generator.writeValueOf("ClientLookUpName", toParse.getValueOf("ClientLookUpName")));
    		sbXml.append(generator.writeValueOf("AdminLookUpName", toParse.getValueOf("AdminLookUpName")));
    		sbXml.append(generator.writeValueOf("ProviderUrl", toParse.getValueOf("ProviderUrl")));
    		sbXml.append(generator.writeValueOf("JndiContextFactory", toParse.getValueOf("JndiContextFactory")));
    		sbXml.append(generator.writeValueOf("UrlPackagePrefix", toParse.getValueOf("UrlPackagePrefix")));
    		sbXml.append(generator.writeValueOf("PartitionName", toParse.getValueOf("PartitionName")));
    		sbXml.append(generator.writeValueOf("EjbContextProperty", toParse.getValueOf("EjbContextProperty")));
    		sbXml.append(generator.writeValueOf("ApplicationUser", toParse.getValueOf("ApplicationUser")));
    		sbXml.append(generator.writeValueOf("ApplicationUserPwd", toParse.getValueOf("ApplicationUserPwd")));
    		sbXml.append("</ClientInfo>");

    		// false means the file is truncated and replaced, not appended to.
    		bw = new BufferedWriter(new FileWriter(PropPath+File.separator+"ngdbini/NGOClientData.xml",false));
    		
    		bw.write(sbXml.toString());
    		bw.flush();
    		
    		sbXml = null;
    		toParse = null;
    		generator = null;
    		
    	}catch(FileNotFoundException e) {
    		DatabaseTransactionServer.clientExceptionLog.debug("", e);
    		throw new IllegalStateException("NGOClientData.xml could not be rewritten", e);
    	} catch(IOException ioe){
    		DatabaseTransactionServer.clientExceptionLog.debug("", ioe);
    		throw new IllegalStateException("NGOClientData.xml could not be rewritten", ioe);
    	}finally {
			try {
				// A failure while closing the writer skips closing the reader; both are only
				// logged.
				if (bw != null)
					bw.close();
				if (br != null)
					br.close();
			} catch (Exception e) {
				DatabaseTransactionServer.clientExceptionLog.debug("", e);
			}
		}
    }
}
