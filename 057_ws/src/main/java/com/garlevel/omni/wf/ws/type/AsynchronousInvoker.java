/*
 * Publishes the web service input XML as a JMS text message on the queue "WFWSReqQueue" instead of
 * calling the service directly. invoke gets the shared NGEjbClient and resolves the application
 * server details. It looks up the queue connection factory and the queue only on the first call
 * and keeps them in instance fields. Each call opens its own connection and session, sends one
 * message, and closes both in the finally block. Any failure is reported to the caller as
 * AppException -14015.
 */
package com.garlevel.omni.wf.ws.type;

import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.data.AppServerInfo;
import com.garlevel.omni.wf.util.excp.NGException;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * The Class <code>AsynchronousInvoker.java</code> gets called when web service is of type Asynchronous.
 * The input xml required to execute the web service is published in WFWSReqQueue.
 */
public class AsynchronousInvoker extends WSInvoker {
	
	/**
	 * Stays null until the first invoke looks it up; later calls on the same instance reuse it.
	 */
	private Queue queue = null;
	/**
	 * Cached in the same way as the queue, so the JNDI lookup happens only once per invoker
	 * instance.
	 */
	private QueueConnectionFactory queueConnectionFactory = null;
	
	/**
     * Constructor.
     * 
     * @param  regInfo The web service registration details.
     */
    public AsynchronousInvoker(RegistrationInfo regInfo) {
		super(regInfo);
	}
		
	/**
     * This method publishes the input xml in WFWSReqQueue.
     * 
     * @param  inputXML Input xml for the web service        
     * 
     * @exception AppException
     */
	@Override
	public void invoke(String inputXML) throws AppException {
		WSInterface.writeOut(" [AsynchronousInvoker] invoke ........ ", regInfo);
		NGEjbClient ngEjbCallBroker = null;

		try {
			ngEjbCallBroker = NGEjbClient.getSharedInstance();
		} catch (NGException e) {			
			WSInterface.writeErr(" [AsynchronousInvoker] invoke .. Ignoring exception ... " + e, regInfo);
			throw new AppException(-14015, e.getMessage());
		}

		// The registration holds only the server name, so the full AppServerInfo is fetched from
		// the broker by that name.
		AppServerInfo appServerInfo = ngEjbCallBroker.getAppServerInfo(regInfo.getAppServerInfo().getAppServerName());

		QueueConnection connection = null;
		QueueSession session = null;

		try {			
			if(queueConnectionFactory == null) {
				queueConnectionFactory = ngEjbCallBroker.getJMSQueueConnectionFactory(new Object[] {
						appServerInfo, ((WebServiceRegInfo)regInfo).getJNDIServerName(), ((WebServiceRegInfo)regInfo).getJNDIServerPort()});
			}
		    
		    // A new connection is opened on every call and closed in the finally block; only the
		    // factory and the queue are reused.
		    connection = queueConnectionFactory.createQueueConnection();		    		    
		    // Non-transacted, so the send takes effect without a commit call.
		    session = connection.createQueueSession (false, Session.AUTO_ACKNOWLEDGE);
		    if(queue == null) {		    	
		    	// The factory and the queue are resolved from the same server, host and port, so
		    	// both point at one JMS provider.
		    	queue  = NGEjbClient.getSharedInstance().
							getJMSQueue (new Object[] {appServerInfo, ((WebServiceRegInfo)regInfo).getJNDIServerName(), ((WebServiceRegInfo)regInfo).getJNDIServerPort()}, 
								"WFWSReqQueue");	    	
		    }
		    
			QueueSender queueSender = session.createSender(queue);
			TextMessage message = session.createTextMessage();
							
			WSInterface.writeOut(" [AsynchronousInvoker] invoke ... published inputXML >> " +  inputXML, regInfo);
			
			message.setText(inputXML);
			queueSender.send(message);
			
			WSInterface.writeOut(" [AsynchronousInvoker] invoke .. Message successfully send to WFWSReqQueue ... ", regInfo);
		} catch (Exception e) {
			// Lookup, connection and send failures all end here and keep only the original message
			// text.
			WSInterface.writeErr(" [AsynchronousInvoker] invoke .. Ignoring exception ... " + e, regInfo);
			throw new AppException(-14015, e.getMessage());
		} finally {
			// The session is closed before its connection, and each close has its own try, so a
			// failure closing the session still lets the connection close.
			try{				
				if(session != null){
					session.close();
					session = null;
				}
			} catch (Exception e) {
				WSInterface.writeErr(" [AsynchronousInvoker] exception while closing session.. ignoring >> " + e, regInfo);
			}
			
			try{
				if(connection != null){
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				WSInterface.writeErr(" [AsynchronousInvoker] exception while closing connection.. ignoring >> " + e, regInfo);
			}
		}
	}
}
