package com.garlevel.omni.wf.util.misc;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.res.NGResourceBundle;

public class InvokeNativeMethod {
	private static InvokeNativeMethod sharedInstance = null;
	private InvokeNativeMethod() {
	}
    /**
     * The library load runs on the first call, and again on a later call if it failed.
     */
    public static synchronized InvokeNativeMethod getSharedInstance() throws UnsatisfiedLinkError {
        if (sharedInstance == null) {
            load();
            sharedInstance = new InvokeNativeMethod();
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
			// Load failures, including UnsatisfiedLinkError, are logged here and rethrown as UnsatisfiedLinkError.
			WFSUtil.printErr("", ex);
			UnsatisfiedLinkError err = new UnsatisfiedLinkError(ex.getMessage());
			err.initCause(ex);
			throw err;
		}
	}
	//native method
	public native int fetchAndReplaceTemplate(String docFileName, String argString);
	public native int fetchAndReplaceTemplate(String docFileName, String argString, boolean big);
	
	public int invokeGenerateResponce(String docFileName, String argString) {
		return fetchAndReplaceTemplate(docFileName, argString);
	}
}
