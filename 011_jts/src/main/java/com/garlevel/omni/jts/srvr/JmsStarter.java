/*
 * Starts a local JMS provider through OS commands, registers its destinations and connection
 * factories in JNDI, and forwards workflow messages that were saved to disk. Messages that could
 * not be sent are appended to CurrentMessages.log under user.dir/JMS/JMSMessages, which is renamed
 * to a timestamped file once past 1 MB. messageFileLock guards the shared RandomAccessFile. After
 * StartProvider, a JMSSender thread reads each file in that directory, cuts it at each </Message>
 * end tag, rebuilds an NGWFMessage from the XML and sends it. When a send fails, it writes the
 * rest back to the log and may restart the provider.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jms.NGWFJmsSender;
import com.garlevel.omni.jms.NGWFMessage;
import com.garlevel.omni.jts.cmgr.XMLParser;

import fr.dyade.aaa.joram.admin.AdminImpl;
import fr.dyade.aaa.joram.admin.AdminItf;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.net.BindException;
import java.net.ConnectException;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JmsStarter {
	/**
	 * count tracks provider start-up: 1 on entry to StartProvider, 2 once it falls through to the
	 * sender, 0 after a BindException. messageCounter counts announced log writes that have not
	 * finished yet.
	 */
	private static int count = 0, messageCounter = 0;
	private static RandomAccessFile messageFile = null;
	private static final Object messageFileLock = new Object();
	/**
	 * Directory path with a trailing separator, so file names can be appended directly.
	 */
	private static StringBuffer strFilePath = new StringBuffer(25);
	static {
		strFilePath.append(System.getProperty("user.dir"));
		File messageDir = new File(strFilePath.toString(), "JMS" + File.separatorChar + "JMSMessages");
		if (!messageDir.exists()) {
			messageDir.mkdirs();
		}
		strFilePath.append(File.separatorChar);
		strFilePath.append("JMS");
		strFilePath.append(File.separatorChar);
		strFilePath.append("JMSMessages");
		strFilePath.append(File.separatorChar);
		try {
			File file = new File(strFilePath.toString() + "CurrentMessages.log");
			messageFile = new RandomAccessFile(file, "rw");
			// A log above 1 MB is renamed to <millis>.log and a new, empty CurrentMessages.log is
			// opened. Any failure is only printed.
			if (messageFile.length() > 1024 * 1024) {
				messageFile.close();
				file.renameTo(new File(strFilePath.toString() + System.currentTimeMillis() + ".log"));
				file = new File(strFilePath.toString() + "CurrentMessages.log");
				messageFile = new RandomAccessFile(file, "rw");
			}
		} catch (Exception e) {
			System.err.println("Message File is not created \r\n "+e.getMessage());
			e.printStackTrace();
		} finally {
			messageDir = null;
		}		
	}
	
	/**
	 * Callers increment before writeMessagetoFile, which decrements when done, so a sender can
	 * wait for pending writes before stopping the server.
	 */
	public static synchronized void incMessageCounter() {
		messageCounter++;
	}
	public static synchronized void decMessageCounter() {
		messageCounter--;
	}
	public static synchronized int getMessageCounter(){
		return messageCounter;
	}
	public static int getMessageCount(){
		return count;
	}

	public static void setMessageCount(int messageCount){
		count = messageCount;
	}
	/**
	 * Returns -1 for an unsupported OS, a non-zero exit from the start command, or five failed
	 * setup attempts. In those cases count stays 1 and no sender starts.
	 */
	public int StartProvider() throws Exception {
		setMessageCount(1);
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = null;
			String osName = System.getProperty("os.name");
			
			String[] command = new String[3];
			// The command is chosen by exact os.name match; any other name returns -1.
			if (osName.equals("Windows NT") || osName.equals("Windows 2000")) {
				command[0] = "cmd.exe";
				command[1] = "/C";
				command[2] = "net start jprovider";
			} else if (osName.equals("Windows 95")) {
				command[0] = "command.com";
				command[1] = "/C";
				command[2] = "start JMSServer.bat";
			} else {
				System.err.println(osName + " Operating System does not support JMS.");
				return -1;
			}
			proc = rt.exec(command);
			// waitFor blocks until the start command exits; its exit code alone decides whether to
			// go on.
			int exitCode = proc.waitFor();
			proc = null;
			rt = null;
			if (exitCode != 0) {
				System.err.println("Error in starting JMS Provider");
				return -1;
			}
			// On attempts one to four, any failure retries at once with no pause, repeating the
			// whole setup from the admin connection onward.
			for (int counter = 0; counter < 5; counter++) {
				try {
					Queue queue = null;
					Topic topic = null;
					AdminItf admin = new AdminImpl();
					// The provider's administrator: Server.xml JMSAdminUser and JMSAdminPassword, root/root when absent
					String adminUser = ServerProperty.getReference().getIniValue("JMSAdminUser"), adminPassword = ServerProperty.getReference().getIniValue("JMSAdminPassword");
					admin.connect("localhost", 16010, adminUser.isEmpty() ? "root" : adminUser, adminPassword.isEmpty() ? "root" : adminPassword, 60);
					// Creates a queue and a topic on server 0 and factories for localhost:16010.
					// It opens them to the anonymous user for reading and writing, then binds them
					// in JNDI as cf, qcf, tcf, queue and topic.
					queue = admin.createQueue(0);
					topic = admin.createTopic(0);
					ConnectionFactory cf = admin.createConnectionFactory("localhost", 16010);		
					QueueConnectionFactory qcf = admin.createQueueConnectionFactory("localhost", 16010);
					TopicConnectionFactory tcf = admin.createTopicConnectionFactory("localhost", 16010);
					admin.createUser("anonymous", "anonymous", 0);
					admin.setFreeReading(queue);
					admin.setFreeReading(topic);
					admin.setFreeWriting(queue);
					admin.setFreeWriting(topic);
					Context ctx = new InitialContext();
					ctx.rebind("cf", cf);
					ctx.rebind("qcf", qcf);
					ctx.rebind("tcf", tcf);
					ctx.rebind("queue", queue);
					ctx.rebind("topic", topic);
					ctx.close();
					admin.disconnect();
					// The receiver starts only after the bindings exist. A failure here is only
					// logged, and the loop still ends as a success.
					try {
						Runtime rt1 = Runtime.getRuntime();
						if (osName.equals("Windows NT") || osName.equals("Windows 2000")) {
							command[0] = "cmd.exe";
							command[1] = "/C";
							command[2] = "net start jreceiver";
						} else if (osName.equals("Windows 95")) {
							command[0] = "command.com";
							command[1] = "/C";
							command[2] = "start runjms.bat";
						} else {
							System.err.println(osName + " Operating System does not support JMS.");
							return -1;
						}
						proc = rt1.exec(command);
						exitCode = proc.waitFor();
					} catch (Throwable th) {
						System.err.println("Error in starting reciever"+ th.getMessage() );
					}
					break;
				} catch (ConnectException ce) {
					if (counter + 1 < 5) {
						continue;
					} else {
						System.err.println("Error in JMS Provider");
						return -1;
					}
				} catch (Exception e) {
					if (counter + 1 < 5) {
						continue;
					} else {
						System.err.println("Error in JMS Provider");
						return -1;
					}
				} catch (Throwable t) {
					if (counter + 1 < 5) {
						continue;
					} else {
						System.err.println("Error in JMS Provider");
						return -1;
					}
				}
			}
		} catch (BindException be) {
			// A BindException returns 0 with count 0 and starts no sender. Other throwables are
			// logged and fall through, so count still becomes 2 and saved messages are still sent.
			setMessageCount(0);
			return 0;
		} catch (UTFDataFormatException utfd) {
			System.err.println("UTF DATA FORMAT EXCPETION");
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Marks the provider started, reinitializes NGWFJmsSender and starts a thread to resend
		// saved messages.
		setMessageCount(2);
		NGWFJmsSender.reInitialize();
		sendMessagefromFile();
		return 0;
	}

	/**
	 * Appends one message at the end of the log under messageFileLock, rolling the file over first
	 * if it is above 1 MB. Errors are printed and swallowed.
	 */
	public static void writeMessagetoFile(String message) {
		synchronized (messageFileLock) {
			try {
				if (messageFile.length() > 1024 * 1024) {
					messageFile.close();
					File file = new File(strFilePath.toString() + "CurrentMessages.log");
					file.renameTo(new File(strFilePath.toString() + System.currentTimeMillis() + ".log"));
					file = new File(strFilePath.toString() + "CurrentMessages.log");
					messageFile = new RandomAccessFile(file, "rw");
				}
				messageFile.seek(messageFile.length());

				// Encoded in the platform default charset, which the sender thread also decodes with.
				messageFile.write(message.getBytes());
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}		
		// Runs outside the lock, even after a failed write, to balance the caller's
		// incMessageCounter.
		decMessageCounter();				
	}

	/**
	 * Each call starts a new JMSSender thread.
	 */
	public void sendMessagefromFile() {
		JMSSender jmsSend = new JMSSender(this);
		jmsSend.start();
	}

	/**
	 * Builds an NGWFMessage from one message block, reading each field by tag name. Any failure is
	 * printed and null is returned.
	 */
	public NGWFMessage createMessage(String message) {
		XMLParser parser = new XMLParser();
		NGWFMessage ngwfMessage = null;
		try {
			parser.setInputXML(message);
			ngwfMessage = new NGWFMessage(parser.getIntOf("ActionId", 0, true),
					parser.getIntOf("UserId", 0, true),
					parser.getIntOf("ProcessDefId", 0, true),
					parser.getIntOf("ActivityId", 0, true),
					parser.getIntOf("QueueId", 0, true),
					parser.getValueOf("UserName", "", true),
					parser.getValueOf("ActivityName", "", true),
					parser.getIntOf("TotalWiCount", 0, true),
					parser.getIntOf("TotalDuration", 0, true),
					parser.getValueOf("ActionDateTime", "", true),
					parser.getValueOf("EngineName", "", true),
					parser.getValueOf("ProcessInstance", "", true),
					parser.getIntOf("FiledId", 0, true), parser
							.getValueOf("FieldName", "", true),
					parser.getIntOf("WorkitemId", 0, true),
					parser.getIntOf("TotalPrTime", 0, true),
					parser.getIntOf("DelayTime", 0, true),
					parser.getIntOf("WKInDelay", 0, true), parser
							.getCharOf("ReportType", 'D', true), parser.getIntOf("Flag", 0, true));
			if (parser != null) {
				parser.setInputXML(null);
				parser = null;
			}
		} catch (Throwable th) {
			System.err.println("####################################"+th.getMessage());
			th.printStackTrace();
		}
		return ngwfMessage;
	} 

	static class JMSSender extends Thread {
		private final JmsStarter outer;
		JMSSender(JmsStarter jmstart) {
			this.outer = jmstart;
		} 
		public void run(){
			try {
				File messageDir = new File(System.getProperty("user.dir"), "JMS" + File.separatorChar + "JMSMessages");
				String sPath = System.getProperty("user.dir") + File.separatorChar + "JMS" + File.separatorChar + "JMSMessages" + File.separatorChar;
				String fileNames[] = messageDir.list();
				// An empty directory ends the thread at once.
				if (fileNames.length == 0) {
					System.out.println("No Message to Send");
					return;
				}
				StringBuffer sbMsg = null;
				NGWFMessage ngwfMessage = null;
				RandomAccessFile raf = null;
				for (int loopCnt = 0; loopCnt < fileNames.length; loopCnt++) {
					if (fileNames[loopCnt].equalsIgnoreCase("CurrentMessages.log")) {
						// The lock keeps writers out while the live log is read and truncated.
						// writeMessagetoFile takes the same lock, and Java monitors are reentrant,
						// so the failure path below can call it from inside this block.
						synchronized (messageFileLock) {
							try {
								raf = messageFile;
								sbMsg = new StringBuffer((int) raf.length());
								int intBuf = -1;
								char chBuf[] = null;
								raf.seek(0);
								do {
									byte bytBuf[] = new byte[1024];
									if ((intBuf = raf.read(bytBuf)) == -1)
										break;
									sbMsg.append(new String(bytBuf, 0, intBuf));
								} while (true);
								// The log is emptied before anything is sent; messages that then
								// fail are written back through writeMessagetoFile.
								raf.setLength(0l);
								int pos = 0;
								do {
									if (sbMsg.length() <= 0 && pos != -1)
										break;
									// pos becomes the index just past the end tag, which is 10
									// chars long. For example, a tag at 40 gives pos 50, the block
									// is chars 0 to 49, and the buffer restarts at 51, dropping
									// one char after the tag.
									pos = sbMsg.toString().indexOf("</Message>");
									if (pos != -1)
										pos += 10;
									if (pos != -1) {
										String strSend = sbMsg.substring(0, pos);
										ngwfMessage = outer.createMessage(strSend);
										try {
											NGWFJmsSender.sendMessage(ngwfMessage);
										} catch (Throwable th) {
											// On a failed send, the whole remaining buffer, this
											// message included, goes back to the log. If count is
											// 0 the provider is restarted. If that fails, the
											// thread waits up to five 100 ms sleeps for pending
											// writes, then stops the server.
											JmsStarter jmsStart = new JmsStarter();
											JmsStarter.incMessageCounter();
											JmsStarter.writeMessagetoFile(sbMsg.toString());
											if (JmsStarter.getMessageCount() == 0) {
												if (jmsStart.StartProvider() != 0) {
													System.err.println("JMS Provider could not be started while sending message.");
													int attempt = 0;
													while(JmsStarter.getMessageCounter() != 0 && attempt < 5){
														attempt++;
														Thread.sleep(100);
													}
													DatabaseTransactionServer server = NGTxnSrvr.getServerObject();
													if(server != null)
														server.stopServer();
												}
											}
											// Stops this file, since its remainder is already back
											// in the log.
											break;
										}
										ngwfMessage = null;
									} else {
										break;
									}
									// Keeps searching while text remains after the cut; otherwise
									// the file is done.
									if (pos < sbMsg.length()) {
										sbMsg = new StringBuffer(sbMsg.substring(pos + 1));
										continue;
									} else if (pos >= sbMsg.length())
										break;
								} while (true);
								intBuf = -1;
								chBuf = null;
								sbMsg = null;
							} catch (Throwable th) {
								th.printStackTrace();
							}
						}
					} else {
						// A rolled-over log is read whole and closed, then sent the same way
						// without the lock, since writers only use CurrentMessages.log.
						RandomAccessFile masterDoc = null;
						try {
							masterDoc = new RandomAccessFile(sPath + fileNames[loopCnt], "rw");
							sbMsg = new StringBuffer((int) masterDoc.length());
							int intBuf = -1;
							char chBuf[] = null;
							do {
								byte bytBuf[] = new byte[1024];
								if ((intBuf = masterDoc.read(bytBuf)) == -1)
									break;
								sbMsg.append(new String(bytBuf, 0, intBuf));
							} while (true);
							masterDoc.close();
							int pos = 0;
							do {
								if (sbMsg.length() <= 0 && pos != -1)
									break;
								pos = sbMsg.toString().indexOf("</Message>");
								if (pos != -1)
									pos += 10;
								if (pos != -1) {
									String strSend = sbMsg.substring(0, pos);
									ngwfMessage = outer.createMessage(strSend);
									try {
										NGWFJmsSender.sendMessage(ngwfMessage);
									} catch (Throwable th) {
										JmsStarter jmsStart = new JmsStarter();
										JmsStarter.incMessageCounter();
										JmsStarter.writeMessagetoFile(sbMsg.toString());
										if (JmsStarter.getMessageCount() == 0) {
											if (jmsStart.StartProvider() != 0) {
												System.err.println("JMS Provider could not be started while sending message.");
												int attempt = 0;
												while(JmsStarter.getMessageCounter() != 0 && attempt < 5){
													attempt++;
													Thread.sleep(100);
												}
												DatabaseTransactionServer server = NGTxnSrvr.getServerObject();
												if(server != null)
													server.stopServer();
											}
										}
										break;
									}
									ngwfMessage = null;
								} else {
									break;
								}
								if (pos < sbMsg.length()) {
									sbMsg = new StringBuffer(sbMsg.substring(pos + 1));
									continue;
								} else if (pos >= sbMsg.length())
									break;
							} while (true);
							// The file is deleted even when a failed send ended the loop early,
							// because its unsent remainder was already appended to
							// CurrentMessages.log.
							File sentFile = new File(sPath + fileNames[loopCnt]);

							if (sentFile.exists())
								sentFile.delete();
							chBuf = null;
							sbMsg = null;
							masterDoc = null;
							sentFile = null;
						} catch (Throwable th) {
							th.printStackTrace();
						} finally {
							// masterDoc is nulled after a normal close, so this only closes a file
							// left open by an exception.
							if (masterDoc != null) {
								try {
									masterDoc.close();
								} catch (Throwable t) {
								}
							}
						}
					}
				}
			} catch (Throwable th) {
			}
		} 
	}
	
}
