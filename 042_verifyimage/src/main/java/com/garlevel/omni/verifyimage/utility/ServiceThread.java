/*
 * Processes one volume on a worker thread: it runs GetDataFromOD.getDocumentDetails for the stored
 * volume id and offset, logs the threads in its group and records the outcome in
 * imageverificationresume. Status 2 is set after success and status 3 after any throwable, both
 * only when currOffset is at least maxOffSet; otherwise the row is left unchanged here.
 */
package com.garlevel.omni.verifyimage.utility;

import com.garlevel.omni.verifyimage.main.ImageVerifyMain;

public class ServiceThread implements Runnable
{

	int volId = 0;
	long currOffset = 0;
	long maxOffSet = 0;
	ThreadGroup imageForwarderGroup;

	public ServiceThread(int volId,long currOffset,long maxOffSet,ThreadGroup imageForwarderGroup)
	{
		this.volId = volId;
		this.currOffset  = currOffset;
		this.maxOffSet = maxOffSet;
		this.imageForwarderGroup = imageForwarderGroup;
	}

	public void run()
	{
		GetPropertyValue.pritntConsoleLog("Start processing for Volume : "+volId);
		String updateQuery=null;

		try
		{
			GetDataFromOD dataFromOD = new GetDataFromOD();
						
			GetPropertyValue.pritntConsoleLog("Before getDocumentDetails : activecount=" + imageForwarderGroup.activeCount());
			
			dataFromOD.getDocumentDetails(volId,currOffset);
			
			GetPropertyValue.pritntConsoleLog("After getDocumentDetails : activecount=" + imageForwarderGroup.activeCount());

			
			// The listing includes this worker itself, and threads that end between the two calls
			// shrink the count enumerate returns.
			int noThreads = imageForwarderGroup.activeCount();

			Thread lstThreads[] = new Thread[noThreads];

			// threads may end between activeCount and enumerate
			noThreads = imageForwarderGroup.enumerate(lstThreads);

			for(int i=0;i<noThreads;i++)
			{
				GetPropertyValue.pritntConsoleLog("Thread No:"+i+" = "+lstThreads[i].getName());
			}
		
			// Neither offset is changed in this class, so this test depends only on the values
			// passed to the constructor.
			if(currOffset>=maxOffSet)
			{
				// set status=2, successfully done
				updateQuery="update imageverificationresume set status=2 where volumeid="+volId+";";
				VerifyImages.execUpdateQuery(ImageVerifyMain.conn, updateQuery);
			}
					
			
		}
		catch (Throwable e)
		{
			GetPropertyValue.pritntConsoleLog("Error Occured While Processing .  "+e.getMessage());
			GetPropertyValue.serviceErrorLog.info("Error Occured for Volume : "+volId+"  Printing Stack Trace " );
			GetPropertyValue.serviceErrorLog.info("Error Occured!! ", e);
			
			if(currOffset>=maxOffSet)
			{
				// set status=3, Not successfully done
				updateQuery="update imageverificationresume set status=3 where volumeid="+volId+";";
				VerifyImages.execUpdateQuery(ImageVerifyMain.conn, updateQuery);
			}			
		}
		finally
		{
			GetPropertyValue.pritntConsoleLog("Completed processing for  Volume : "+volId);

			if (volId != 0)
			{
				volId = 0;
			}
		}

	}

	
}
