package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;

public class InvokeNativeMethod {
	private static InvokeNativeMethod sharedInstance = null;
	private InvokeNativeMethod() {
	}
    /**
     * The library load runs once, on the first call that creates the instance.
     */
    public static InvokeNativeMethod getSharedInstance() throws UnsatisfiedLinkError {
        if (sharedInstance == null) {
            sharedInstance = new InvokeNativeMethod();
            load();
        }
        return sharedInstance;
    }
	private static void load() throws UnsatisfiedLinkError {
		try {
			String strWDGCSocketIp = NGResourceBundle.getInternationalizedString("WDGCWrapperIP", "ngutilityconfig");
			String strWDGCSocketPort = NGResourceBundle.getInternationalizedString("WDGCWrapperPort", "ngutilityconfig");
			// The native library is loaded only when the wrapper IP or port setting is empty.
			if(strWDGCSocketIp.isEmpty() || strWDGCSocketPort.isEmpty()){
				System.loadLibrary("WDGC");
			}
		} catch (Throwable ex) {
			// Load failures, including UnsatisfiedLinkError, are logged here and not rethrown.
			WFSUtil.printErr("", ex);
		}
	}
	//native method
	public native int fetchAndReplaceTemplate(String docFileName, String argString);
	public native int fetchAndReplaceTemplate(String docFileName, String argString, boolean big);
	
	public int invokeGenerateResponce(String docFileName, String argString) {
		return fetchAndReplaceTemplate(docFileName, argString);
	}
}
