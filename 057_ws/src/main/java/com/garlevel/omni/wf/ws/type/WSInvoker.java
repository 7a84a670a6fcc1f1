package com.garlevel.omni.wf.ws.type;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.ws.data.WFWorkitem;

/**
 * The abstract class <code>WSInvoker.java</code> is inherited by all Invoker classes.
 * When registered web services are called from an activity of process, following classes
 * are picked up based on web service type : <p>
 * 
 * <ul>
 * <li> SyncWithServerInvoker ... For SyncWithServer type, this class gets called. </li>
 *  
 * <li> FireNForgetInvoker ...  For FireNForget type services, this class gets called.  </li>
 * <li> AsynchronousInvoker ...  For asynchronous type services, this class gets called.  </li>
 * </ul>
 */
public abstract class WSInvoker {
	
	/**
	 * This stays null until setWorkitem is called. SyncWithServerInvoker.postInvoke reads it, so
	 * it must be set before invoke.
	 */
	protected WFWorkitem workitem = null;
	protected RegistrationInfo regInfo = null;	
	
	/**
     * Constructor.
     * 
     * @param  regInfo The web service registration details.
     */
	protected WSInvoker(RegistrationInfo regInfo) {
		// AsynchronousInvoker and SyncWithServerInvoker cast this to WebServiceRegInfo, so any
		// other type fails there with a ClassCastException.
		this.regInfo = regInfo;
	}
	
	/**
     * Abstract method implemented by all its child classes to trigger web service.	  
     * 
     */
	public abstract void invoke(String inputXML) throws AppException;	
	
	/**
     * This method sets the current workitem details i.e. workItemId, ProcessInstanceId, ActivityId etc.
     * 	       
     * @param newWorkitem The current Workitem.	  
     * 
     */
	public void setWorkitem(WFWorkitem newWorkitem) {
		// This replaces the previous workitem, so one invoker can serve only one workitem at a
		// time.
		workitem = newWorkitem;
	}	
}
