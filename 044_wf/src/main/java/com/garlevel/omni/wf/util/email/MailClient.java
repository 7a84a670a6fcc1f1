/*
 * Sends, replies to and forwards mail over SMTP through one reusable Transport, and lists an inbox
 * over POP3. Every constructor except the empty one ends in the thirteen-argument one. That
 * constructor splits a port off the host string, copies the system properties, adds SMTP settings
 * and builds the Session that connect and the mails made here share. connect must run before send
 * or any reply or forward that sends, since send writes through the transport connect opens.
 * receive uses neither that session nor that transport: it opens and closes its own POP3 store on
 * each call.
 */
package com.garlevel.omni.wf.util.email;

import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.Serializable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MailClient implements Serializable {
	/**
	 * authFlag starts as "true" only for the empty constructor; every other constructor overwrites
	 * it with its argument.
	 */
	private String Userid, userEMail, strPass_word, Host, authFlag = "true";
	private int Port;
	private Properties properties;
	private Session session;
	private WFServiceLogger logger = null;
	private String UserMailId = null;
	/**
	 * Stays null until connect runs, so isConnected and send fail on a client that was never
	 * connected.
	 */
	private Transport trans;

	public MailClient() {
	}

	/**
	 * No logger, no return path, and STARTTLS and SSL both off; userEMail is passed on as the
	 * return-path address, but it goes unused while bSetReturnPath is false.
	 */
	public MailClient(String userEMail, String Userid, String Password, String Host,
			String authFlag) {
		this(userEMail, Userid, Password, Host, authFlag, null, userEMail, false, false,
				false);
	}

	public MailClient(String userEMail, String Userid, String Password, String Host,
			String authFlag, String UserMailId, Boolean bStartTLS,
			Boolean bEnableSSL, Boolean bSetReturnPath) {
		this(userEMail, Userid, Password, Host, authFlag, null, UserMailId, bStartTLS,
				bEnableSSL, bSetReturnPath);
	}

	/**
	 * Authentication is on by default here.
	 */
	public MailClient(String userEMail, String Userid, String Password, String Host) {
		this(userEMail, Userid, Password, Host, "true");
	}

	/**
	 * Passes empty strings for both timeouts and leaves TLSv1.2 off.
	 */
	public MailClient(String userEMail, String Userid, String Password, String Host,
			String authFlag, WFServiceLogger logger, String UserMailId,
			Boolean bStartTLS, Boolean bEnableSSL, Boolean bSetReturnPath) {

		this(userEMail, Userid, Password, Host, authFlag, logger, UserMailId,
				bStartTLS, bEnableSSL, bSetReturnPath, "", "", false);
	}

	public MailClient(String userEMail, String Userid, String Password, String Host,
			String authFlag, WFServiceLogger logger, String UserMailId,
			Boolean bStartTLS, Boolean bEnableSSL, Boolean bSetReturnPath,
			String connectionTimeOut, String noResposneTimeOut, boolean bTLSv1_2) {
		this.userEMail = userEMail;
		this.Userid = Userid;
		strPass_word = Password;
		this.UserMailId = UserMailId;

		// the host may carry the port after a (char) 252 separator
		if (Host.indexOf((char) 252) > 0) {
			this.Host = Host.substring(0, Host.indexOf((char) 252));
			this.Port = Integer.parseInt(Host.substring(Host
					.indexOf((char) 252) + 1));
		} else {
			this.Host = Host;
			// -1 lets the transport use its default port
			this.Port = -1;
		}

		this.authFlag = authFlag;
		this.logger = logger;
		// Get system properties
		properties = new java.util.Properties();
		// The SMTP keys below go into this copy, so they never alter the JVM-wide system
		// properties.
		properties.putAll(System.getProperties());

		Utility.printOut(logger, "User logged in with username : " + Userid);
		Utility.printOut(logger, "User logged in with email    : " + userEMail);
		Utility.printOut(logger, "User logged in with email    : " + UserMailId);
		Utility.printOut(logger, "[MailClient], Constructor , authFlag "
				+ authFlag);
		Utility.printOut(logger, "[MailClient], Constructor , SetReturnPath "
				+ bSetReturnPath);
		Utility.printOut(logger, "[MailClient], Constructor , bStartTLS "
				+ bStartTLS);
		Utility.printOut(logger, "[MailClient], Constructor , ssl "
				+ bEnableSSL);
		Utility.printOut(logger, "[MailClient], Constructor , Port " + Port);
		// Logs the raw argument, which still holds the separator and port.
		Utility.printOut(logger, "[MailClient], Constructor , Host " + Host);
		Utility.printOut(logger,
				"[MailClient], Constructor , connectionTimeOut :"
						+ connectionTimeOut);
		Utility.printOut(logger,
				"[MailClient], Constructor , noResposneTimeOut :"
						+ noResposneTimeOut);

		properties.put("mail.smtp.host", this.Host);
		// Holds -1 when the host string carried no port.
		properties.put("mail.smtp.port", Port);
		// mail.smtp.from sets the envelope sender (return path), so bounces go to UserMailId
		// rather than to the From header.
		if (bSetReturnPath)
			properties.put("mail.smtp.from", UserMailId);
		properties.put("mail.smtp.auth", authFlag);

		properties.put("mail.transport.protocol", "smtp");

		// With sendpartial the message still goes to the valid recipients when the server rejects
		// some of the addresses.
		properties.put("mail.smtp.sendpartial", "true");

		properties.put("mail.smtp.connectiontimeout", connectionTimeOut);

		properties.put("mail.smtp.timeout", noResposneTimeOut);

		// Asking for TLSv1.2 also turns STARTTLS on, and the protocol list is pinned to TLSv1.2
		// further down.
		if (bStartTLS || bTLSv1_2)
			properties.put("mail.smtp.starttls.enable", "true");
		else
			properties.put("mail.smtp.starttls.enable", "false");

		if (bEnableSSL)
			properties.put("mail.smtp.ssl.enable", "true");
		else
			properties.put("mail.smtp.ssl.enable", "false");

		if (bTLSv1_2)
			properties.put("mail.smtp.ssl.protocols", "TLSv1.2");

		// get the session object
		session = Session.getInstance(properties);
	}

	/**
	 * Closes any open transport before opening a new one, so calling connect again reconnects
	 * instead of leaking a connection; errors from that close are ignored.
	 * AuthenticationFailedException is rethrown as it is so callers can tell bad credentials
	 * apart, and every other failure is wrapped in AppGenericException.
	 */
	public void connect() throws AppGenericException,
			javax.mail.AuthenticationFailedException {
		try {
			if (trans != null && trans.isConnected()) {
				try {
					trans.close();
				} catch (MessagingException closeEx) {
				}
			}
			trans = session.getTransport("smtp");
			// Any authFlag other than "true", compared without case, connects without credentials;
			// a null authFlag throws here and comes back wrapped in AppGenericException.
			if (authFlag.equalsIgnoreCase("true"))
				trans.connect(this.Host, Port, this.Userid, this.strPass_word);
			else
				trans.connect(this.Host, Port, null, null);
		} catch (javax.mail.AuthenticationFailedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new AppGenericException(ex);
		}

	}

	public boolean isConnected() {
		return trans.isConnected();
	}

	public void send(EMail email) throws EMailException {
		try {

			String recipientList = "";
			Address[] recipients = null;

			recipients = email.getAllRecipients();
			// The joined list is only logged; recipients a and b give "a, b".
			for (int i = 0; recipients != null && i < recipients.length; i++) {
				recipientList = (recipientList + ((i == 0) ? recipients[0].toString() : (", "
						+ recipients[i].toString())));
			}

			Utility.printOut(logger, "MailCleint.sent() : Sending email to    : " + recipientList + " at : "
							+ email.getMessage().getSentDate());
			Utility.printOut(logger,
					" MailCleint.sent() :saving the changes");

			// saveChanges refreshes the message headers before the transport reads them.
			email.getMessage().saveChanges();

			Utility.printOut(logger,
					"MailCleint.sent() : changes Saved successfully");

			// When the recipient array is null nothing is sent, yet the method still logs and
			// returns normally.
			if (email.getAllRecipients() != null
					&& !email.getAllRecipients().equals("")) {
				Utility.printOut(logger,
						"MailCleint.sent() : Mail Recipient is not null : So sending the mail");
				trans.sendMessage(email.getMessage(),
						email.getAllRecipients());

			}

			Utility.printOut(logger, "Mail Sent at "
					+ email.getMessage().getSentDate());
		} catch (javax.mail.MessagingException ex) {
			throw new EMailException(ex.toString(), ex);
		} catch (Exception ex) {
			throw new EMailException(ex.toString(), ex);
		}
	}

	/**
	 * Builds the reply through EMail.reply, sets From to this user and the text body, then sends
	 * it on the connected transport.
	 */
	synchronized public void reply(EMail email, String content)
			throws EMailException {
		try {
			EMail reply = email.reply();
			reply.setFrom(getUserEMail());
			reply.setTextContent(content);
			Utility.printOut(logger, "Replying to  : " + reply.getTo());
			send(reply);
		} catch (javax.mail.MessagingException ex) {
			throw new EMailException(ex.toString(), ex);
		}
	}

	synchronized public EMail reply(EMail email) throws EMailException {
		EMail reply = email.reply();
		reply.setFrom(getUserEMail());
		return reply;
	}

	synchronized public void reply2(EMail email, String content)
			throws EMailException {
		EMail reply = null;
		try {
			// reply(false) addresses the reply only to the original sender, not to all recipients.
			Message message = email.getMessage().reply(false);
			message.setFrom(new javax.mail.internet.InternetAddress(
					getUserEMail()));
			message.setText(content);
			reply = new EMail(message);
			send(reply);
		} catch (javax.mail.MessagingException ex) {
			throw new EMailException(ex.toString(), ex);
		}
	}

	public void forward(EMail email, String To, String Content)
			throws EMailException {
		EMail forward = email.forward();
		forward.setHost(getHost());
		forward.setFrom(getUserEMail());
		forward.setTo(To);
		forward.setTextContent(Content);
		Utility.printOut(logger, "Mail forwarded to     : " + To);
		Utility.printOut(logger, "Mail forwarded by     : " + userEMail);
		send(forward);
	}

	/**
	 * Returns null instead of throwing when EMail.forward fails, so callers must check for null.
	 */
	public EMail forward(EMail email) {
		EMail forward;
		try {
			forward = email.forward();
			forward.setHost(getHost());
			forward.setFrom(getUserEMail());
			return forward;
		} catch (com.garlevel.omni.wf.util.email.EMailException e) {
			return null;
		}
	}

	/**
	 * Builds a new mail on this client's session instead of calling EMail.forward. Its subject
	 * gets a "Fwd: " prefix, and its body has two parts: Content first, then the original message
	 * carried through its DataHandler.
	 */
	public void forward2(EMail email, String To,
			String Content) throws EMailException {
		EMail forward = new EMail(session);
		try {
			forward.setHost(getHost());
			try {
				forward.setSubject("Fwd: " + email.getMessage().getSubject());
			} catch (javax.mail.MessagingException e) {
				throw new EMailException(e.toString(), e);
			}
			forward.setFrom(getUserEMail());
			forward.setTo(To);
		} catch (EMailException ex) {
			throw ex;
		}

		Multipart multipart = null;
		try {
			// create the message part
			BodyPart messageBodyPart = new MimeBodyPart();
			// fill message
			messageBodyPart.setText(Content);

			multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			// Part two is the original message
			messageBodyPart = new MimeBodyPart();
			messageBodyPart.setDataHandler(email.getMessage().getDataHandler());

			multipart.addBodyPart(messageBodyPart);
		} catch (javax.mail.MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
		try {
			// Put parts in message
			forward.setContent(multipart);
			Utility.printOut(logger, "Mail forwarded to     : " + To);
			Utility.printOut(logger, "Mail forwarded by     : " + userEMail);
			send(forward);
		} catch (com.garlevel.omni.wf.util.email.EMailException e) {
			throw e;
		}
	}

	/**
	 * Signs in to Host over POP3 with the same user id and password, leaving the port to the
	 * store's default.
	 */
	public EMail[] receive() throws EMailException {
		Utility.printOut(logger, "User logged in        : " + Userid);
		Utility.printOut(logger, "Receiving mail for    : " + userEMail);
		EMail[] email = null;
		Properties props = new Properties();
		// getDefaultInstance hands back the JVM-wide default session, so properties given on an
		// earlier call anywhere in the process stay in force.
		Session session = Session.getDefaultInstance(props, null);
		Store store = null;
		Folder folder = null;
		try {
			store = session.getStore("pop3");
			store.connect(Host, Userid, strPass_word);
			folder = store.getFolder("INBOX");
			// Opened READ_ONLY, so reading never changes or deletes messages on the server.
			folder.open(Folder.READ_ONLY);
			Message[] message = folder.getMessages();
			email = new EMail[message.length];
			for (int mailCount = 0; mailCount < message.length; mailCount++)
				email[mailCount] = new EMail(message[mailCount]);
			// log the received mails
			int n = message.length;
			for (int i = 0; i < n; i++)
				Utility.printOut(logger,
						(i + 1) + ": " + email[i].getFrom() + "\t"
								+ email[i].getSubject() + "\t"
								+ email[i].getMessage().getSentDate());
			// On the normal path everything is closed here, and the finally block then finds
			// nothing open; after a failure that block releases the folder and store and ignores
			// errors from closing them.
			folder.close(false);
			store.close();
			return email;
		} catch (javax.mail.MessagingException ex) {
			throw new EMailException(ex.toString(), ex);
		} finally {
			try {
				if (folder != null && folder.isOpen())
					folder.close(false);
				if (store != null && store.isConnected())
					store.close();
			} catch (MessagingException closeEx) {
			}
		}
	}

	public String getHost() {
		return Host;
	}

	public String getPassword() {
		return strPass_word;
	}

	public void setUserid(String Userid) {
		this.Userid = Userid;
	}

	public void setPassword(String Password) {
		this.strPass_word = Password;
	}

	/**
	 * connect and receive read this field directly, so a new host applies there, but the session
	 * keeps the mail.smtp.host it was built with.
	 */
	public void setHost(String Host) {
		this.Host = Host;
	}

	/**
	 * The new mail is tied to this client's session and logger, with From set to the current
	 * userEMail.
	 */
	public EMail newMail() throws EMailException {
		EMail newmail = new EMail(session, logger);
		newmail.setHost(Host);
		newmail.setFrom(getUserEMail());
		return newmail;
	}

	/**
	 * Changes the From address of mails made after this call; the return path set at construction
	 * stays as it was.
	 */
	public void setUserEMail(String userEMail) {
		this.userEMail = userEMail;
	}

	public String getUserEMail() {
		return userEMail;
	}

	public String getUserid() {
		return Userid;
	}

	/**
	 * @return the authFlag
	 */
	public String getAuthFlag() {
		return authFlag;
	}

	/**
	 * @param authFlag
	 *            the authFlag to set
	 */
	public void setAuthFlag(String authFlag) {
		this.authFlag = authFlag;
	}
}
