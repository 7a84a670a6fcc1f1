/*
 * Polls the imageverificationresume table and hands each pending volume to its own worker thread
 * in one thread group, capped by GetPropertyValue.maxActiveThreads. StartPolling alternates
 * between two modes. In launching mode it claims the lowest pending volume by setting status 1 and
 * starts a ServiceThread for it. It switches to sleeping mode when no volume is pending, the cap
 * is reached or an exception occurs. After each sleep it resumes launching while rows with status
 * 0 or 1 remain, and otherwise calls GetDataFromOD.processRecordsAgian and returns.
 */
package com.garlevel.omni.verifyimage.utility;

import com.garlevel.omni.verifyimage.main.ImageVerifyMain;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServicePollingMulti  extends Thread
{
	/**
	 * Sleep between polls, in milliseconds. The constructors only raise it, so 30000 leaves 60000
	 * while 120000 replaces it.
	 */
	long refreshDelay = 60 * 1000;

	public ServicePollingMulti()
	{

	}
	
	public ServicePollingMulti(String mythreadName,long refreshDelay)
	{
		super(mythreadName);
		if (refreshDelay > this.refreshDelay)
		{
			this.refreshDelay = refreshDelay;
			
		}
	}
	
	public ServicePollingMulti(long rDelay)
	{
		if (rDelay > refreshDelay)
		{
			refreshDelay = rDelay;
		}
	}

	public void StartPolling() 
	{
		// True while the loop should try to launch workers; clearing it sends the next pass into
		// the sleep branch.
		boolean isRequestComing=true;
		
		GetPropertyValue.pritntConsoleLog("#Image Verification Process Started#");

		ThreadGroup imageForwarderGroup = new ThreadGroup("imageForwarder");
		
		try
		{
			while (true)
			{
				ResultSet rsVol = null;
				ResultSet rsCheck=null;

				try
				{
					if(isRequestComing)
					{
										
						if(getActualThreadCount(imageForwarderGroup) < GetPropertyValue.maxActiveThreads)
						{
							
							//get the next volume id which is pending
							
							int volIdInProcess = 0;
							long currOffset =0;
							long maxOffSet  = 0;
							
							String getVolumeQuery = "select volumeid,offsetval,maxoffsetval from imageverificationresume where status=0 order by volumeid limit 1;";

							rsVol = VerifyImages.execQuery(ImageVerifyMain.conn, getVolumeQuery);

							if(rsVol!=null && rsVol.next())
							{
								volIdInProcess = rsVol.getInt(1);
								currOffset = rsVol.getLong(2);
								maxOffSet = rsVol.getLong(2);
								
								// update status as under processing
								String updateQuery="update imageverificationresume set status=1 where volumeid="+volIdInProcess+";";
								VerifyImages.execUpdateQuery(ImageVerifyMain.conn, updateQuery);
								
								GetPropertyValue.serviceLog.info("Starting  thread for Voume ID="+volIdInProcess+", currOffset="+currOffset);

								ServiceThread threadrunnable = new ServiceThread(volIdInProcess, currOffset,maxOffSet,imageForwarderGroup);
								
								Thread th=new Thread(imageForwarderGroup,threadrunnable);
								// getActualThreadCount matches this name prefix, so renaming it
								// would let workers escape the cap.
								th.setName("IVThread"+volIdInProcess);
								th.start();
							}
							else
							{
							
								GetPropertyValue.serviceLog.info("No Volume found for processing by more threads.");
								isRequestComing=false;
							}
						}
						else
						{
							
							GetPropertyValue.pritntConsoleLog("Thread Pool full ,waiting for threads to complete");
							isRequestComing=false;
						}
					}
					else
					{
						GetPropertyValue.pritntConsoleLog("Image Verification Utility Hibernating for Interval (in Seconds) : "+ (refreshDelay/1000));
						Thread.sleep(refreshDelay);
						
						Runtime.getRuntime().gc();
						
						// check pending records in db

						String sqlCheck = "SELECT volumeid FROM imageverificationresume where status in (0,1)";

						rsCheck = VerifyImages.execQuery(ImageVerifyMain.conn, sqlCheck);

						// Rows still at status 1 keep the loop alive, so polling continues while
						// workers run even when nothing is pending.
						if(rsCheck.next())
						{
							isRequestComing=true;
							rsCheck.close();
						}
						else
						{
							GetDataFromOD.processRecordsAgian(); 
							
							GetPropertyValue.pritntConsoleLog("No Records are available for further processing.");
							GetPropertyValue.pritntConsoleLog("Kindly run utility on Database Server to generate final report. Report Generation can only be done on Database Server.");
							// Returning from inside the loop skips the stopped message logged
							// after the outer handlers.
							return;
						}
					}
					

				}
				catch (InterruptedException e)
				{
					GetPropertyValue.pritntConsoleLog("InterruptedException Occured in Image Verification Utility." + e);
					GetPropertyValue.serviceLog.info("Error Occured !! Printing Stack Trace in Error Log" + e);
					GetPropertyValue.serviceErrorLog.info(e.getMessage());
					// Falling into sleep mode after a failure keeps the loop from retrying the
					// same step without delay.
					isRequestComing=false;
				}	
				catch (Exception e)
				{		
					GetPropertyValue.pritntConsoleLog("IException Occured in Archive Service." +e);
					GetPropertyValue.serviceLog.info("Error Occured !! Printing Stack Trace in Error Log"+ e);
					GetPropertyValue.serviceErrorLog.info(e.getMessage());
					isRequestComing=false;
				}
				finally
				{
					try
					{
						if (rsVol != null)
							rsVol.close();
						if (rsCheck!=null)
							rsCheck.close();
					}
					catch(SQLException e)
					{
						e.printStackTrace();
					}
				}
			}

		}
		catch (Exception e)
		{
			GetPropertyValue.pritntConsoleLog("Exception Occured in Image Verification Utility.");
			GetPropertyValue.serviceLog.info("Error Occured  !! Printing Stack Trace in Error Log");
			GetPropertyValue.serviceErrorLog.info("Error Occured!! ", e);
		}
		catch (Throwable e)
		{
			GetPropertyValue.pritntConsoleLog("Error Occured  !! Printing Stack Trace in Error Log");
			GetPropertyValue.serviceErrorLog.info("Error Occured!! ", e);
		}

	
		GetPropertyValue.serviceLog.info("Image Verification Utility Stopped#");
	}
	
	public int getActualThreadCount(ThreadGroup imageForwarderGroup)
	{
		int noThreads = imageForwarderGroup.activeCount();
		int otherThreads = 0;

		Thread lstThreads[] = new Thread[noThreads];

		// threads may end between activeCount and enumerate
		noThreads = imageForwarderGroup.enumerate(lstThreads);

		for (int i = 0; i < noThreads; i++)
		{
			if (lstThreads[i].getName().indexOf("IVThread") == -1)
			{
				otherThreads++;
			}
		}

		return noThreads - otherThreads;
	}
}
