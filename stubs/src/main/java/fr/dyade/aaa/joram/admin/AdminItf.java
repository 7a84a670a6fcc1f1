/*
 * Stand-in for the administration interface of the JORAM JMS provider (fr.dyade.aaa.joram.admin),
 * an old release no registry serves. Only the members JmsStarter calls.
 */
package fr.dyade.aaa.joram.admin;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

public interface AdminItf
{
	void connect(String host, int port, String name, String password, int timeout) throws Exception;
	Queue createQueue(int serverId) throws Exception;
	Topic createTopic(int serverId) throws Exception;
	ConnectionFactory createConnectionFactory(String host, int port) throws Exception;
	QueueConnectionFactory createQueueConnectionFactory(String host, int port) throws Exception;
	TopicConnectionFactory createTopicConnectionFactory(String host, int port) throws Exception;
	void createUser(String name, String password, int serverId) throws Exception;
	void setFreeReading(Destination destination) throws Exception;
	void setFreeWriting(Destination destination) throws Exception;
	void disconnect() throws Exception;
}
