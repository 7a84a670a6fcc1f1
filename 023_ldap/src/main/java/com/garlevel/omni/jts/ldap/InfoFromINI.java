/*
 * Loads Hook.ini once, when the class is first used, into a Properties object that all instances
 * share, and configures log4j from the file that Hook.ini names. The directory comes from
 * LdapConfigLocator when its status is true, and from the working directory otherwise. Instances
 * read and write the shared Properties with keys upper-cased, so only entries stored under
 * upper-case keys are found. A separate static map holds domain-controller-and-port strings keyed
 * by cabinet name, or by cabinet and domain.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

//========================================================
//	Purpose		: 	To load and give access to the INI parameters
//========================================================

public class InfoFromINI
{
    /**
     * Shared by all instances; it stays null if Hook.ini could not be loaded, and
     * setPropertyObject can replace it for everyone.
     */
    static Properties m_CabProp = null;
    static Object m_critsect = new Object();

    static  String ini_path;
    static HashMap dcinfolist;
   
    static{     	
    	dcinfolist = new HashMap();
        String userDir= "";        
        try
        {        	
              LdapConfigLocator configInstance = LdapConfigLocator.getInstance();
          	  
          	  if(configInstance.getStatus()==false)
          	  {
          		 ini_path =  System.getProperty("user.dir");  
          	  }
          	  else
          	  {      		 
          		 ini_path = configInstance.getiniLocation();        		 
          	  }
          	  
            	FileInputStream oIniFile = new FileInputStream(ini_path + File.separator + "Hook.ini");

                userDir = System.getProperty("user.dir");

                m_CabProp = new Properties();
                m_CabProp.load(oIniFile);
                String log4jPropFile = "";               
                log4jPropFile = (String) m_CabProp.get("Log4j_properties_file");
                // The log4j file name is resolved against the same directory as Hook.ini, and it
                // is read under its mixed-case key directly rather than through getProperty, which
                // upper-cases keys.
                String propFilePath = ini_path + File.separator + log4jPropFile;
                PropertyConfigurator.configure(propFilePath);
                // From here on ini_path holds the full path to Hook.ini rather than its directory.
                ini_path = ini_path+File.separator + "Hook.ini";   
                oIniFile.close();  
                // Replaces the map created at the top of the block, so the seeded entry exists
                // only when loading succeeded; on any failure the map stays empty.
                dcinfolist = new HashMap() ;
                dcinfolist.put("test","127.0.0.1:389");
        }
        catch (FileNotFoundException ex)
        {
            DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
        }
        catch (IOException ex)
        {
            DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
        }
        catch (Exception e)
        {
        	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        }
    }
    
    public static void setDCInfoList(String strCabinetName,String strDCandPort)
    {
    	dcinfolist.put(strCabinetName.toUpperCase(),strDCandPort);
    }

    public static String getDCInfoList(String strCabinetName)
    {
    	return (String) dcinfolist.get(strCabinetName.toUpperCase());
    }

    public static void setDCInfoList(String strCabinetName,String strDCandPort, String domainName)
    {
    	// Example: cabinet "cab1" and domain "corp" give the key "CAB1_CORP"; the two-argument
    	// getter builds the same key to find it.
    	dcinfolist.put(strCabinetName.toUpperCase()+"_"+domainName.toUpperCase(),strDCandPort);
    }
    
    public static String getDCInfoList(String strCabinetName,String domainName)
    {
    	return (String) dcinfolist.get(strCabinetName.toUpperCase()+"_"+domainName.toUpperCase());    	
    }

    public InfoFromINI(String inputxml)
    {

        XMLParse m_XMLParse = null;
        XMLResponse m_XMLResponse = null;
        m_XMLParse = new XMLParse();
        m_XMLResponse = new XMLResponse();
    }

    // function to return property values of the keys given as parameters
    // returns blank in case of any error encountered, null if key not found.

    public String getProperty(String strKey)
    {
        String strValue = "";
        try
        {
            // If m_CabProp is null, the exception is logged and the initial empty string is
            // returned; a key that is not present yields null.
            strValue = sanitizeProperty(m_CabProp.getProperty(strKey.toUpperCase()));

        }
        catch (Exception exp)
        {
            DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
        }
        return strValue;


    }


    /**
     * Returns null for null so that getProperty can still report a missing key.
     */
    private String sanitizeProperty(String property) {
        if (property != null) {
            String sanitizedValue = property.replaceAll("'", "''");
            return sanitizedValue.replaceAll("''", "'");
        }
        return null;
    }

    // function to set property values of the keys given as parameters
    // errors are logged.

    public void setProperty(String strKey, String strValue)
    {
        try
        {

            m_CabProp.setProperty(strKey.toUpperCase(), strValue);
        }
        catch (Exception exp)
        {
            DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
        }


    }


    public void setPropertyObject(Properties oNewProp)
    {
        m_CabProp = oNewProp;
    }

    // function to return the property names

    public Enumeration propertyNames()
    {
        return m_CabProp.propertyNames();
    }

}
