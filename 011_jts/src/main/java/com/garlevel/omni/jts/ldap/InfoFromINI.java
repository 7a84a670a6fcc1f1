/*
 * Loads Hook.ini once, in a static initializer, from the directory LdapConfigLocator reports, or
 * from the working directory when that locator's status is false, then configures log4j from the
 * properties file the ini names. The loaded Properties are static, so every instance reads and
 * writes the same set, and getProperty and setProperty uppercase each key first. A separate static
 * map links uppercased cabinet names to domain controller and port strings.
 */
package com.garlevel.omni.jts.ldap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

// This Class is used for accessing the INI Entries
public class InfoFromINI 
{
    // Cabinet Specific Properties
    static Properties m_CabProp;
    static Object m_critsect = new Object(); // Synchronisation Object
	static String ini_path;
	static HashMap dcinfolist = new HashMap();  //storing DC information
    
	static
	{
		String userdir="";
		FileInputStream oIniFile = null;
		try
		{
			LdapConfigLocator configInstance = LdapConfigLocator.getInstance();
			if(!configInstance.getStatus())
			{
				ini_path= System.getProperty("user.dir");
				System.out.println("configInstance is null & Ini path is : " +ini_path);
			}
			else
			{
				ini_path=configInstance.getiniLocation();
				System.out.println("configInstance is not null & Ini path is : " +ini_path);
			}
			System.out.println(" hook path is : " +ini_path);
			// If Hook.ini is missing, the catch below only prints the error: m_CabProp stays null,
			// log4j is not configured and dcinfolist keeps its initial empty map.
			oIniFile = new FileInputStream(ini_path+File.separator+"Hook.ini");

			userdir = System.getProperty("user.dir");
			m_CabProp = new Properties();

			m_CabProp.load(oIniFile);
			String log4jPropFile = "";
			// This key is read exactly as written, unlike getProperty, which would look up its
			// uppercase form.
			log4jPropFile = (String) m_CabProp.get("Log4j_properties_file");
			String propFilePath = ini_path+File.separator+log4jPropFile;
			System.out.println("prop file path : " + propFilePath );
			PropertyConfigurator.configure( propFilePath );

			// From here ini_path names the ini file itself rather than its directory.
			ini_path=ini_path+File.separator+"Hook.ini";
	
			oIniFile.close();

			dcinfolist = new HashMap();
			dcinfolist.put("test","127.0.0.1:389");
		}
		catch(FileNotFoundException ex)
		{
			System.out.println("INI file is not found : " + ex + " : " + ex.getMessage());
		}
		catch(IOException ex)
		{
			System.out.println("INI file is not loaded : " + ex + " : " + ex.getMessage());
		}
		catch(Exception e)
		{
			System.out.println(" exception while reading ini : " + e + " : " + e.getMessage());
		}
		finally
		{
			if(oIniFile != null)
			{
				try
				{
					oIniFile.close();
				}
				catch(IOException ex)
				{
					System.out.println("INI file is not closed : " + ex + " : " + ex.getMessage());
				}
			}
		}
	}	
	public static void setDCInfoList(String strCabinetName,String strDCandPort)
	{	
		dcinfolist.put(strCabinetName.toUpperCase(), strDCandPort);
	}

	public static String getDCInfoList(String strCabinetName)
	{
		// A name with no entry makes get return null, so toString throws NullPointerException to
		// the caller.
		return dcinfolist.get(strCabinetName.toUpperCase()).toString();
	}

	public InfoFromINI(String inputxml)
	{
		XMLParse m_XMLParse = null;
		XMLResponse m_XMLResponse = null;
		m_XMLParse = new XMLParse();
		m_XMLResponse = new XMLResponse();
    }

    // Get the Specified Key Property
    public String getProperty(String strKey)
    {
	   // Stays empty when the lookup throws, for example when m_CabProp is null after a failed
	   // load; a missing key instead yields null from Properties.
	   String strValue = "";
	   try
	   {
			strValue = m_CabProp.getProperty(strKey.toUpperCase());
	   }
	   catch(Exception exp)
	   {
			System.err.println("INI Entry not found : " + exp + " : " + exp.getMessage());
	   }
	   return strValue;
    }  
    
    // Set the Specified Key Property With the Supplied Value
    public void setProperty(String strKey, String strValue)
    {
	   try
	   {
			m_CabProp.setProperty(strKey.toUpperCase(), strValue);
	   }
	   catch(Exception exp)
	   {
			System.err.println("INI Entry not found : " + exp + " : " + exp.getMessage());
	   }
    }
    
    // Sets the Property Object
   public void setPropertyObject(Properties oNewProp)
    {
		// Replaces the static set, so all instances see the new properties.
		m_CabProp = oNewProp;
    }

    public Enumeration propertyNames()
    {
		return m_CabProp.propertyNames();
    }
   
}
