/*
 * Runs the insert work on its own thread in batches. It calls ReadCSV repeatedly, then sleeps for
 * refreshDelay, requests garbage collection and starts again, until the thread is interrupted or a
 * Throwable escapes. The delay never drops below its 5000 ms default.
 */
package com.garlevel.omni;

import java.io.IOException;

public class InsertServicePolling extends Thread
{
	//Time to sleep between each searching.
	long refreshDelay = 5000;
	public InsertServicePolling() { }

	public InsertServicePolling(String threadName, long refreshDelay) 
	{
		super(threadName);
		// Only a larger value replaces the 5000 ms default.
		if (refreshDelay > this.refreshDelay)
			this.refreshDelay = refreshDelay;
	}

	public InsertServicePolling(long refreshDelay) 
	{
		if (refreshDelay > this.refreshDelay)
			this.refreshDelay = refreshDelay;
	}
	
	@Override
	public void run() 
	{
		boolean isRequestComing = true;
		//Creating Object of the required classes.
		InsertInEWServices insertInEWServices = new InsertInEWServices();
		
		try
		{
			while (!interrupted()) 
			{
				try
				{
					// ReadCSV is called again at once after each normal return. Only a thrown
					// exception clears isRequestComing, which ends the batch and starts the sleep.
					while (isRequestComing) 
					{
						try
						{
							insertInEWServices.ReadCSV();
						}
						catch (IOException e)
						{
							UtilityMethods.pritntConsoleLog("IO Exception Occured in Insert Service.");
							LogMessages.statusLog.info("Error Occured for!! Printing Stack Trace in Error Log");
							LogMessages.errorLog.info("Error Occured!! ", e);
							isRequestComing = false;
						}
						catch (NGException e) 
						{
							UtilityMethods.pritntConsoleLog("Exception Occured in Command Servicing.");
							LogMessages.statusLog.info("Error Occured for!! Printing Stack Trace in Error Log");
							LogMessages.errorLog.info("Error Occured!! ", e);
							isRequestComing = false;
						}
						catch (Exception e) 
						{
							UtilityMethods.pritntConsoleLog("Exception Occured in Command Servicing.");
							LogMessages.statusLog.info("Error Occured for!! Printing Stack Trace in Error Log");
							LogMessages.errorLog.info("Error Occured!! ", e);
							isRequestComing = false;
						}
					}
					
					// Integer division: 300000 ms logs 5, while the 5000 ms floor logs 0.
					UtilityMethods.pritntConsoleLog("Insert Service Hibernating for Interval (in Mins) : "+refreshDelay / 60/ 1000);
					Thread.sleep(refreshDelay);
					Runtime.getRuntime().gc();
					
					isRequestComing = true;
					LogMessages.statusLog.info("Insert Service Back from Hibernation");
				} 
				catch (InterruptedException e) 
				{
					UtilityMethods.pritntConsoleLog("InterruptedException Occured in Insert Service.");
					LogMessages.statusLog.info("Error Occured !! Printing Stack Trace in Error Log");
					// Restoring the interrupt flag makes the static interrupted() check in the
					// outer loop return true, which ends the thread with the final status line.
					Thread.currentThread().interrupt();
				}
			}
		}
		catch (Exception ex)
		{
			UtilityMethods.pritntConsoleLog("InterruptedException Occured in Insert Service.");
			LogMessages.statusLog.info("Error Occured  !! Printing Stack Trace in Error Log");
			LogMessages.errorLog.info("Error Occured!! ", ex);
		}
		catch (Throwable e)
		{
			UtilityMethods.pritntConsoleLog("Error Occured  !! Printing Stack Trace in Error Log");
			LogMessages.errorLog.info("Error Occured!! ", e);
		}
		
		LogMessages.statusLog.info("#Insert Service Stopped Polling#");
	}
}
