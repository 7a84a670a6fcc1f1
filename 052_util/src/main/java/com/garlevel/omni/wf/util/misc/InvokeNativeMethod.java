package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

import java.io.File;

public class InvokeNativeMethod {
	private static InvokeNativeMethod sharedInstance = null;

	private InvokeNativeMethod() {
		super();
	}

	/**
	 * The library is loaded before the instance is first created. regInfo is used only until a
	 * load succeeds.
	 */
	public static synchronized InvokeNativeMethod getSharedInstance(RegistrationInfo regInfo)
			throws UnsatisfiedLinkError {
		if (sharedInstance == null) {
			load(regInfo);
			sharedInstance = new InvokeNativeMethod();
		}
		return sharedInstance;
	}

	private static void load(RegistrationInfo regInfo) 
			throws UnsatisfiedLinkError
	{
		// The fallback runs for Exceptions and for an UnsatisfiedLinkError from System.load.
		if (regInfo.isRunAsTimerService()) 
		{
			try 
			{
				WFConfigLocator wfConfigurationLocator = new WFConfigLocator(
						regInfo);
				String strHomeDir = wfConfigurationLocator
						.getPath("Omniflow_Logs_Config_Location");
				// For example, "C:\cfg\" gives "C:\cfg\wfsconfig\WDGC.dll".
				System.load(strHomeDir + "wfsconfig" + File.separatorChar
						+ "WDGC.dll");
			} 
			catch (Exception | UnsatisfiedLinkError e) 
			{
				System.loadLibrary("WDGC");
			}
		}
		else 
		{
			System.loadLibrary("WDGC");
		}
	}

	public native int fetchAndReplaceTemplate(String docFileName,
			String argString);

	public int invokeGenerateResponce(String docFileName, String argString) {
		return fetchAndReplaceTemplate(docFileName, argString);

	}
}
