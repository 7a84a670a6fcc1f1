package com.garlevel.omni.jms;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Sends workflow report messages to the queue JmsStarter binds in JNDI ("qcf" and "queue"). A
 * send that fails throws, and the caller keeps the message in its file for a later pass.
 */
public class NGWFJmsSender
{
	private static QueueConnectionFactory factory;
	private static Queue queue;

	/** Forgets the factory and queue, so the next send looks them up again (after a provider restart). */
	public static synchronized void reInitialize()
	{
		factory = null;
		queue = null;
	}

	public static synchronized void sendMessage(NGWFMessage message) throws Exception
	{
		if (factory == null || queue == null) {
			InitialContext ctx = new InitialContext();
			try {
				factory = (QueueConnectionFactory) ctx.lookup("qcf");
				queue = (Queue) ctx.lookup("queue");
			} finally {
				ctx.close();
			}
		}
		QueueConnection connection = factory.createQueueConnection();
		try {
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createSender(queue).send(session.createObjectMessage(message));
		} finally {
			connection.close();
		}
	}
}
