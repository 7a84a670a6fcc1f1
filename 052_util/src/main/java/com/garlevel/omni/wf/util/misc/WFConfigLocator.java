/*
 * Builds a name-to-directory map from the classpath resource Omniflow_Configurations.xml and
 * answers lookups on it. Each constructor runs loadProperty, which reads the resource into one
 * string and hands every Location element to populateHTable. populateHTable stores a normalised
 * path under the upper-cased, trimmed name in the static hTable. Because the table is static and
 * rebuilt on each construction, every instance sees the most recent load. getPath then returns the
 * stored path, or an empty string; getClassLocation separately turns a class or jar URL into its
 * directory path.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Hashtable;

public final class WFConfigLocator
{
	private static final String configFileName = "Omniflow_Configurations.xml";
	/**
	 * Static and shared by all instances; it stays null until a load finds the resource.
	 */
	private static Hashtable hTable;
	private static String filePath;
	private RegistrationInfo regInfo;
	
	public WFConfigLocator(RegistrationInfo regInfo)
	{
		try
		{
			this.regInfo = regInfo;
			// Failures are only printed, so a locator whose load failed still works but returns
			// empty paths.
			loadProperty();
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
		}		
	}
	
	public WFConfigLocator()
	{
		try
		{
			loadProperty();
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
		}		
	}

	private void loadProperty()
	{
		InputStream input = WFConfigLocator.class.getClassLoader().getResourceAsStream(configFileName);
		BufferedReader bReader = null;
		String line = "";
		StringBuffer propPathXML = new StringBuffer();
		XMLParser parser = null;
		try
		{			
			if (input != null)
			{
				bReader = new BufferedReader(new InputStreamReader(input));
				line = bReader.readLine();	
				// Lines are joined without their line breaks, which the XML parse below does not
				// need.
				while(line != null){
					propPathXML.append(line);
					line = bReader.readLine();												
				}				
				hTable = new Hashtable();
				parser = new XMLParser(propPathXML.toString());
				int noofpaths = parser.getNoOfFields("Location");
				String strpath = parser.getFirstValueOf("Location");
				populateHTable(strpath);
				// The first Location is read before the loop, so the loop runs noofpaths - 1 more
				// times; with 3 entries it reads two more.
				while (noofpaths > 1)
				{
					strpath = parser.getNextValueOf("Location");
					populateHTable(strpath);
					noofpaths--;
				}
			}
			else
			{
				System.out.println(configFileName+" File does not exist");											
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
		finally
		{
			try
			{
				// Closing the reader also closes the stream it wraps, so input is closed directly
				// only when no reader was made.
				if (bReader != null)
					bReader.close();
				else if (input != null)
					input.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public String getPath(String propName)
	{
		String key = "";
		String str = "";
		if(propName != null)
		{
			// Lookup is case- and whitespace-insensitive, matching how populateHTable stores keys.
			key = propName.trim().toUpperCase();
			if (hTable != null && hTable.containsKey(key))
			{
				str = (String) hTable.get(key);			
			}
		}
		System.out.println("returning ket=" + propName + " value=" + str);
		return str;
	}

	private void populateHTable(String strprop)
	{
		XMLParser tparser = new XMLParser(strprop);
		String propName = tparser.getValueOf("Name");
		String propPath = tparser.getValueOf("Path");		
		String CustompropValue = "";
		try
		{
			String CustompropName = tparser.getValueOf("CustomProperty");
			// If the CustomProperty name is empty, System.getProperty throws
			// IllegalArgumentException; the catch keeps CustompropValue at "".
			CustompropValue = System.getProperty(CustompropName);
			System.out.println("CustompropName="+CustompropName);
			System.out.println("Value read from propery="+CustompropValue);
		}
		catch(Exception exc)
		{
			System.out.println("Exception while reading custom property "+exc);
		}
		// Entries with an empty Name are skipped.
		if(!propName.equals(""))
		{
			if (!propPath.equals(""))
			{
				if (!propPath.endsWith("" + File.separatorChar))
					propPath = propPath + File.separatorChar;
			}
			if(CustompropValue != null && !CustompropValue.equals(""))
				propPath = propPath + CustompropValue + File.separatorChar;
			propPath = setFileSeprator(propPath);			
			System.out.println("Setting value n haspmap property "+propPath);
			hTable.put(new String(propName.trim().toUpperCase()), new String(propPath.trim()));
		}
	}

	// Replaces every '/' and '\' in the path with the platform separator
	public String setFileSeprator(String filePath)
	{
		String replacementStr;
		if(File.separatorChar == '/')
			replacementStr = "" + File.separatorChar;
		else replacementStr = "\\" + File.separatorChar;
		// "//" is collapsed first, so on Windows "C:/wf//logs" becomes "C:\wf\logs", and on Unix
		// "a\b" becomes "a/b".
		return filePath.replaceAll("//", replacementStr).replaceAll("/", replacementStr).replaceAll("\\\\", replacementStr);
	}
	

	private static String readFile(File file) 
	{
		StringBuffer fileBuffer = new StringBuffer(1024);
		FileInputStream fIn = null;
		byte[] buffer = null;
		int read = 0;
		try 
		{			
			fIn = new FileInputStream(file);
			buffer = new byte[1024];
			read = fIn.read(buffer);
			while (read > 0) 
			{
				// Bytes are decoded with the platform default charset, one 1024-byte chunk at a
				// time.
				fileBuffer.append(new String(buffer, 0, read));
				read = fIn.read(buffer);
			}
		} 
		catch (Exception ex) 
		{
			System.err
					.println("\n\nreadFile() Exception while reading file "
							+ ex.getMessage());
		}
		finally
		{
			try 
			{
				if(fIn != null)
				{
					fIn.close();
					fIn = null;
				}
			} 
			catch (Exception ignored) 
			{
			}		
		}
		// If a read fails, whatever was read before the failure is returned.
		return fileBuffer.toString();
	}

	public String getClassLocation(URL url)
	{
		String location = "";
		try
		{
			location = url.toString();
			if (location.startsWith("jar"))
				url = ((JarURLConnection) url.openConnection()).getJarFileURL();
			if(File.separatorChar == '/')
			location = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
			else
			location = url.getPath().substring(1, url.getPath().lastIndexOf('/') + 1);	
		}
		catch (Exception exp)
		{
			System.out.println("[WFConfigurationLocator] getClassLocation()... Exception in getting location of url ->"+ url);
			if (regInfo != null)
				Utility.printErr(regInfo.getServiceLogger(), exp);
			exp.printStackTrace();			
		}
		// If anything fails after the first step, location still holds url.toString(), and that
		// string is returned.
		return location;
	}
}
