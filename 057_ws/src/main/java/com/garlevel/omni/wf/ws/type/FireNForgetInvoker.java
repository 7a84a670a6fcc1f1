package com.garlevel.omni.wf.ws.type;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;

/**
 * The Class <code>FireNForgetInvoker.java</code> gets called when web service is of type FireNForget.
 */
public class FireNForgetInvoker extends SynchronousInvoker {

	/**
     * Constructor.
     * 
     * @param  regInfo The web service registration details.
     */
    public FireNForgetInvoker(RegistrationInfo regInfo) {
		super(regInfo);
	}
	
	/**
     * This method calls the web service through the synchronous invoker.     
     * 
     * @param  inputXML Input xml for the web service        
     * 
     * @exception AppException
     */
	@Override
	public void invoke(String inputXML) throws AppException {
		// There is no postInvoke override, so the base no-op runs and the server reply is
		// discarded after the call returns.
		super.invoke(inputXML);			
	}	
}
