package com.garlevel.omni.wf.ws.type;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.ws.WSInterface;

/**
 * The Class <code>SynchronousInvoker.java</code> gets called when web service is of type Synchronous.
 */
public class SynchronousInvoker extends WSInvoker {
	
	public SynchronousInvoker(RegistrationInfo regInfo) {
		super(regInfo);
	}
	
	/**
     * This method posts the input xml to the server and passes the parsed response to <TT>postInvoke()</TT>.     
     * 
     * @param  inputXML Input xml for the web service    
     * 
     * @exception AppException
     */
	@Override
	public void invoke(String inputXML) throws AppException {
				
		String response = null;
		XMLParser parser = null;
		
		try {
			response = WFCallBroker.makeCall(regInfo, inputXML);
			parser = new XMLParser(response); 			
			
			// The value is read and ignored. postInvoke runs whatever the MainCode is, so
			// overrides must check it themselves.
			parser.getValueOf("MainCode");
				postInvoke(parser);
				return;
		} catch (Exception ex) {			
			WSInterface.writeErr("", ex, regInfo);
			// Every failure, including an AppException from postInvoke, is rethrown as -14022 with
			// only the original message.
			throw new AppException(-14022, ex.getMessage());
		}	
	}
	
	/**
     * Hook called with the parsed server response; does nothing by default.
     *      
     * @param  parser Parsed output xml returned by the server.
     *              
     * @exception AppException
     */
	protected void postInvoke(XMLParser parser) throws AppException {		
	}
}
