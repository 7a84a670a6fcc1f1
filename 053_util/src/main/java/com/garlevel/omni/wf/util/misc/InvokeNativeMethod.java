/*
 * Loads a native library once per JVM and exposes one native call for template replacement through
 * a lazily created shared instance. getSharedInstance is synchronized, so concurrent first calls
 * trigger a single load. load picks a file location from the timer-service flag and, if that load
 * fails, retries by library name on the system library path. If both attempts fail, load throws
 * UnsatisfiedLinkError and no instance is created. The private constructor makes getSharedInstance
 * the only way to reach the native method, so the library is loaded before any call.
 */
package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

import java.io.File;

public class InvokeNativeMethod {

	private static InvokeNativeMethod sharedInstance = null;

	

	private InvokeNativeMethod() 
	{

	}

	public static synchronized InvokeNativeMethod getSharedInstance(RegistrationInfo regInfo)throws UnsatisfiedLinkError 
	
	{

		if (sharedInstance == null) 
		{
			// regInfo is used only until a load succeeds. With no library, load throws
			// UnsatisfiedLinkError and no instance is kept.
			load(regInfo);
			sharedInstance = new InvokeNativeMethod();
		}

		return sharedInstance;
	}

	// Loads the native library from the configured location, falling back to the system library path
	private static void load(RegistrationInfo regInfo) throws UnsatisfiedLinkError 
	{
		if (regInfo.isRunAsTimerService())
		{
			try 
			{
				System.out.println("Inside Load before Loading WDGC_PFE.dll from WFSConfig");
				WFConfigLocator wfConfigurationLocator =null;
				// The configured path is joined directly with "WFSConfig", so it must end with a
				// separator.
				wfConfigurationLocator = new WFConfigLocator(regInfo);
				String strHomeDir =  wfConfigurationLocator.getPath("Omniflow_Logs_Config_Location");
				System.load(strHomeDir+"WFSConfig"+File.separatorChar+"WDGC_PFE.dll");
				System.out.println("Inside Load After Loading WDGC_PFE.dll from WFSConfig");
			} 
			catch (Throwable e) 
			{
				try
				{
					e.printStackTrace();
					System.out.println("Inside Load before Loading WDGC_PFE.dll from system 32/SysWow64");
					System.loadLibrary("WDGC_PFE");
					System.out.println("Inside Load After Loading WDGC_PFE.dll from system 32/SysWow64");

				}
				catch(Throwable ex)
				{
					System.out.println("Some Error Occurred while Loading WDGC_PFE.dll :: "+ex);				
					// Only the cause's text is kept in the message; the original exception is not
					// chained.
					throw new UnsatisfiedLinkError("Some Error Occurred while Loading WDGC_PFE.dll :: "+ex);
				}
			}
		}
		else
		{
			try 
			{
				String dllFileName = "WDGC_PFE.dll";
				System.out.println("Inside Load before Loading WDGC_PFE.dll from Utility folder");
				// user.dir is the JVM's working directory, so this branch depends on where the
				// process was started.
				String strHomeDir = System.getProperty("user.dir")+ File.separatorChar+dllFileName;
				System.load(strHomeDir);
				System.out.println("Inside Load before Loading WDGC_PFE.dll from Utility folder");
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
				try
				{
					System.out.println("Inside Load before Loading WDGC_PFE.dll from system 32/SysWow64 through CS");
					System.loadLibrary("WDGC_PFE");
					System.out.println("Inside Load before Loading WDGC_PFE.dll from system 32/SysWow64 through CS");
				}
				catch(Throwable ex)
				{
					System.out.println("Some Error Occurred while Loading WDGC_PFE.dll :: "+ex);		
					throw new UnsatisfiedLinkError("Some Error Occurred while Loading WDGC_PFE.dll :: "+ex);
				}
			}
		}
	}
	
	public native int fetchAndReplaceTemplate(String p_docFileName,String argString);
	
	public int invokeGenerateResponce(String p_docFileName,String argString)
	{
		// The initial 1 is always overwritten; the native return code is passed back unchanged.
		int nErrCode = 1;
		nErrCode = fetchAndReplaceTemplate(p_docFileName, argString);	
		return nErrCode;
	}
	
}
