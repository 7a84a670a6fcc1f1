/*
 * Plain stand-in for the JORAM administration client: no JORAM server can be had, so connect
 * always fails as it does when no provider listens, and nothing else can be done unconnected.
 */
package fr.dyade.aaa.joram.admin;

import java.net.ConnectException;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

public class AdminImpl implements AdminItf
{
	public void connect(String host, int port, String name, String password, int timeout) throws Exception
	{
		throw new ConnectException("No JORAM server at " + host + ":" + port);
	}

	private static IllegalStateException notConnected()
	{
		return new IllegalStateException("Not connected to a JORAM server");
	}

	public Queue createQueue(int serverId) { throw notConnected(); }
	public Topic createTopic(int serverId) { throw notConnected(); }
	public ConnectionFactory createConnectionFactory(String host, int port) { throw notConnected(); }
	public QueueConnectionFactory createQueueConnectionFactory(String host, int port) { throw notConnected(); }
	public TopicConnectionFactory createTopicConnectionFactory(String host, int port) { throw notConnected(); }
	public void createUser(String name, String password, int serverId) { throw notConnected(); }
	public void setFreeReading(Destination destination) { throw notConnected(); }
	public void setFreeWriting(Destination destination) { throw notConnected(); }
	public void disconnect() { throw notConnected(); }
}
