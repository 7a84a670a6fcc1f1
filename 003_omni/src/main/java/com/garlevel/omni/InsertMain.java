/*
 * Starts the service: it sets up logging and properties, then launches the polling thread.
 */
package com.garlevel.omni;

public class InsertMain 
{
	public static void main(String[] args) 
	{
		try 
		{
			/*Initialize Log File*/
			LogMessages.setLogFiles();
			/*Initialize the Service Property*/
			ConfProperty.initServiceProperties();
			
			String sleepTimeText = ConfProperty.getProperty("servicesleeptime");
			long sleepMinutes = Long.parseLong(sleepTimeText) ;
			// 5 minutes becomes 300000 ms. The thread raises anything below 5000 ms to 5000.
			Thread servicePolling = new InsertServicePolling(sleepMinutes*1000*60);

			servicePolling.start();

			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			/*Logger*/
			LogMessages.statusLog.info("",ex);
			LogMessages.errorLog.debug("",ex);
			System.exit(1);
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			/*Logger*/
			LogMessages.statusLog.info("",e);
			LogMessages.errorLog.debug("",e);
		}
	}
}
