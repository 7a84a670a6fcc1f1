package com.garlevel.omni.wf.sap.type;

import com.garlevel.omni.wf.sap.data.WFWorkitem;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

/**
 * Class to invoke SAP system in Synchronous way.
 */
public class SynchronousSapInvoker{
	
	/** The reg info. */
	private RegistrationInfo regInfo = null;
	
	/** The workitem. */
	protected WFWorkitem workitem = null;
	
	/**
	 * Constructor for this class.
	 * 
	 * @param regInfo the reg info
	 */
	public SynchronousSapInvoker(RegistrationInfo regInfo) {
		// Private here, so subclasses hold their own reference.
		this.regInfo = regInfo;
	}
	
	/**
	 * Invoking the sap business method.
	 * 
	 * @param inputXML the input xml
	 * 
	 * @throws AppException the app exception
	 */
	public void invoke(String inputXML) throws AppException {
		String response = null;
		XMLParser parser = null;
		String mainCode = null;
	
		try {
			regInfo.getServiceLogger()
					.printOut("[inside invoke method]");
			// postInvoke runs on every response, whatever its MainCode; the override decides how
			// to handle failure codes.
			response = WFCallBroker.makeCall(regInfo, inputXML);
			regInfo.getServiceLogger().printOut("response from sapinvokation" + response);
			parser = new XMLParser(response);
			mainCode = parser.getValueOf("MainCode");
			// The string returned by postInvoke is discarded here.
			postInvoke(response); 
		} catch (Exception ex) {
			// Any failure, including an AppException from postInvoke, is rethrown as code -14022
			// carrying the original message.
			regInfo.getServiceLogger().printErr("", ex);
			throw new AppException(-14022, ex.getMessage());
		}
	}
	
    /**
     * Sets the workitem for each execution for SAP Invoker.
     * 
     * @param newWorkitem the workitem
     */
    public void setWorkitem(WFWorkitem newWorkitem) {
    	// Must be set before invoke, since the postInvoke override reads the workitem's ids.
    	this.workitem = newWorkitem;
    }

	/**
	 * This postinvoke method is used to createa setattributes.
	 * 
	 * @param xml the xml
	 * 
	 * @return the string
	 * @throws AppException the app exception
	 */
	public String postInvoke(String xml) throws AppException{
		// The base class does nothing after the call; subclasses override this to write back
		// results.
		return "";
	}
}
