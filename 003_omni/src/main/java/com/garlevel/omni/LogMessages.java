package com.garlevel.omni;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/*
 * The class initializes the Log Files and provide interface
 * to the Calling methods for Writing his Logs.
 * The Log file uses log4j package to write their Logs
 * 
 */

public final class LogMessages
{

	//Error Log Class Member
	public static Logger errorLog = null;
	//Status Log Class Member
	public static Logger statusLog = null;
	
	/**
	 * This Method is used to setup the Log Member Variables.The Property File is sourced
	 * and the error and status loggers are initialized. The Log file uses log4j package
	 * to write their Logs
	 * 
	 * The property file is initialized.The log4j package is used to initialize the 
	 * specified Loggers.
	 * 
	 * The property file log4j.properties should be present in the conf folder of the working directory.
	 * 
	 */
	public static synchronized void setLogFiles() 
	{
		// Reads conf/log4j.properties under user.dir. Shutting down before configuring lets a
		// repeated call replace the appenders. If loading fails, the loggers stay null or keep
		// their earlier values.
		InputStream is = null;
		
		try 
		{
//			sourcepath for looking the property file.
			String filePath = System.getProperty("user.dir")
														+ File.separatorChar + "conf"
														+ File.separatorChar
														+ "log4j.properties";
					  
			is = new BufferedInputStream(new FileInputStream(filePath));

			Properties ps = new Properties();
			ps.load(is);
			is.close();

			// in case reconfiguring
			LogManager.shutdown();
			
			// Loading the Log4j.properties File.
			PropertyConfigurator.configure(ps);
			
			//Intializing the Loggers
			errorLog = Logger.getLogger("InsertEServicesError");
			statusLog = Logger.getLogger("InsertEServicesStatus");	
			
			// Must run after both loggers are assigned, because dumpinitialLog writes to them.
			dumpinitialLog();
					
		} 
		catch (Exception e) 
		{
			 try{
					if(is != null){
						is.close();
					}
				}catch(IOException te){
					errorLog.info("Error in setting Logger : "+te);
				}
		    e.printStackTrace();
		}
		
		 
	}
	
	/**
	 * This Method is used to resets the Log Member Variables.The Keys are looked for append
	 * and all the values for the Keys containing Append are set to True for nextTime Usage. After
	 * it the Log4j Logger are Shutdown and the Loggers are Reconfigured.It the Keys are not set
	 * to reset will remain unchanged here.
	 * 
	 */
	public static void resetLogFiles() 
	{
		// Reads config/log4j.properties, which is a different folder from the conf folder used by
		// setLogFiles.
		InputStream is = null;
		try
		{
			// The closing banner is written before shutdown so that it reaches the current
			// appenders.
			dumpfinalLog();
			
//			sourcepath for looking the property file.
			String filePath = System.getProperty("user.dir")
														+ File.separatorChar + "config"
														+ File.separatorChar
														+ "log4j.properties";
					  
			is = new BufferedInputStream(new FileInputStream(filePath));

			Properties ps = new Properties();
			ps.load(is);
			is.close();
			
			is = new BufferedInputStream(new FileInputStream(filePath));
			
			// Keys come from a second, separate load so that ps can be changed while they are
			// iterated.
			Properties tempProp = new Properties();
			tempProp.load(is);
			is.close();
			
			Iterator itr = tempProp.keySet().iterator();
			
			while(itr.hasNext())
			{
				String key = (String) itr.next();
				
				if(key.indexOf("Append")!= -1)
				{
					ps.setProperty(key, "True");
				}
			}
			
			//	in case reconfiguring
			LogManager.shutdown();
			
			PropertyConfigurator.configure(ps);
		}
		catch (Exception e)
		{
			errorLog.info(e.getMessage());
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException ie)
			{
				errorLog.info(ie.getMessage());
			}
		}
	}
	
	/**
	 * This Method is used inside the setLogFiles() for dumping the Start of Logging into 
	 * the error and status log files.
	 * 
	 */
	public static void dumpinitialLog()
	{
		errorLog.info("==============================================");
		errorLog.info("Error Log Initialized for EServices Operations");
		errorLog.info("==============================================");

		
		statusLog.info("=============================================");
		statusLog.info("Status Log Initialized for EServices Operations");
		statusLog.info("==============================================");
		
	}
	
	/**
	 * This Method is used inside the resetLogFiles() for dumping the End Logging into 
	 * the error and status log files.
	 * 
	 */
	public static void dumpfinalLog()
	{
		errorLog.info("==============================================");
		errorLog.info("Error Log Completed for EServices Operations");
		errorLog.info("==============================================");

		
		statusLog.info("=============================================");
		statusLog.info("Status Log Completed for EServices Operations");
		statusLog.info("==============================================");

	}

}
