/*
 * Holds process-wide settings and logging for the image verification utility. A static initializer
 * loads conf/database.properties from the working directory and derives the worker limit, so the
 * first use of the class triggers the load. getLogDetails must run before pritntConsoleLog or
 * either logger is used, since both loggers stay null until then.
 */
package com.garlevel.omni.verifyimage.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class GetPropertyValue
{

	private static Properties props;
	public static Logger serviceLog = null;
	public static Logger serviceErrorLog = null;

	public static String strmaxActiveThreads = null;
	/**
	 * Upper bound on concurrently running volume workers, read by the poller: "8" gives 8, while
	 * "abc", an empty value or a missing key gives 5.
	 */
	public static int maxActiveThreads = 5;

	static
	{
		try
		{
			props = new Properties();

			String filePath = System.getProperty("user.dir") + File.separatorChar + "conf" + File.separatorChar + "database.properties";
			try (FileInputStream in = new FileInputStream(new File(filePath)))
			{
				props.load(in);
			}
		}
		catch(Exception e) 
		{
			System.out.println("Error while reading properties file :" + e);
			e.printStackTrace();
			// A missing or unreadable file ends the JVM here with status 0, before
			// maxActiveThreads is derived.
			System.exit(0);
		}
		
		strmaxActiveThreads = getProperty("maxactive");
		
		try {
			
			if(strmaxActiveThreads != null && !strmaxActiveThreads.equalsIgnoreCase(""))
			{
				maxActiveThreads = Integer.parseInt(strmaxActiveThreads);
			}
			else
			{
				System.out.println("MaxActive Not configure , initialized to default 5");
				maxActiveThreads = 5;
			}
			
		} catch (NumberFormatException e) {
			
			System.out.println("MaxActive Not configure , initialized to default 5");
			maxActiveThreads = 5;
		}
	}

	public static String getProperty(String key)
	{
		return props.getProperty(key);
	}

	public static synchronized void getLogDetails()
	{
		String filePath =System.getProperty("user.dir")+File.separatorChar+ "conf" + File.separatorChar + "log.properties";
		
		PropertyConfigurator.configure(filePath);
		serviceLog = Logger.getLogger("statusLog");
		serviceErrorLog = Logger.getLogger("errorLog");
		serviceLog.info("#########Logging Initialized For Image Verification Utility  ##########");
		serviceErrorLog.info("#########Logging Initialized For Image Verification Utility ##########");

	}

	/**
	 * Writes to both the status log and stdout, and throws NullPointerException if getLogDetails
	 * has not yet run.
	 */
	public static void pritntConsoleLog(String message)
	{
		serviceLog.info(message);
		System.out.println(message);
	}
	
	public static String readConsole() throws Exception 
	{
		String value = null;	
		try
		{
			// Wraps System.in afresh on each call and returns null at end of input or after an
			// IOException, which is only printed.
			BufferedReader bufferRead = new BufferedReader(new InputStreamReader(System.in));
			value = bufferRead.readLine();	
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}		
		return value;
	}
	
}
