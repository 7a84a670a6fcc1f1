package com.garlevel.omni.wf.mailagent;

/**
 * it is used to wrap mapi method
 */

public class MapiWrapper 
{
	/**
	 * Read by load(); the first getSharedInstance call sets it from its caller before loading.
	 */
	private static MailAgentRegInfo regInfo=null;
    private static MapiWrapper sharedInstance = null;

    private MapiWrapper() 
	{
    }

    /**
     * The instance is created and the native library loaded on the first call only; later calls
     * return the same instance.
     */
    public static MapiWrapper getSharedInstance(MailAgentRegInfo regInfo) throws UnsatisfiedLinkError {
        if (sharedInstance == null)
		{
            MapiWrapper.regInfo = regInfo;
            sharedInstance = new MapiWrapper();
            load();
        }
        return sharedInstance;
    }

    private static void load() throws UnsatisfiedLinkError {
        regInfo.getServiceLogger().printOut("load");
        // The name "MapiWrapper" is mapped to the platform's library file name and searched on
        // java.library.path.
        System.loadLibrary("MapiWrapper");
        regInfo.getServiceLogger().printOut("MapiWrapper loaded");
    }

    public native int MapiMail(String strFrom, String strTo, String strCC, String strBcc, String strSubject,String strMessage, String strAttachments, String strAttachmentsName, String ZipFileName);
}
