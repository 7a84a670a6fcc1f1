package com.garlevel.omni.app;

import com.garlevel.omni.data.WFUploadWorkitemRequest;
import com.garlevel.omni.data.WFUploadWorkitemResponse;
import com.garlevel.omni.excp.WFException;

/**
 * Contract for uploading a workitem built from the request data to the server.
 */
public interface WFUploadService 
{
	/**
	 This method is used to upload workitem to server
     */
	public WFUploadWorkitemResponse wfUploadWorkitemGeneric(WFUploadWorkitemRequest wfUploadWorkitemRequest) throws WFException;
}
