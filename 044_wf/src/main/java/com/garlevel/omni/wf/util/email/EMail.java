package com.garlevel.omni.wf.util.email;

import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * This class provides API to develop basic Email Client to
 * send Emails(includes attachments too). The emails can sent
 * to various recipients. Mails can replied or forwarded.
 * This class can be either used to receive mails from Inbox
 * also (which are from imap or pop protocol).
 */
public class EMail implements Serializable {

	/**
	 * Sender of the mail
	 */
	private String			From;

	/**
	 * To the mail recipent
	 */
	private String			To;

	/**
	 * Reply Mail Address
	 */
	private String			replyTo;

	/**
	 * CC to the Mail Recipent.
	 */
	private String			CC;

	/**
	 * BCC to the Mail Recipent
	 */
	private String			BCC;

	/**
	 * Subject of the mail
	 */
	private String			Subject;

	/**
	 * Actual content of the mail
	 */
	private String			Content;

	/**
	 * MailServer
	 */
	private String			Host;

	/**
	 * MimeMessage supports all the JavaMail methods defined for Email.
	 */
	private MimeMessage	mssg;

	/**
	 * Properties hold the environment required for mail.
	 */
	private Properties		properties;

	/**
	 * Session has the properties and connects with the MailServer
	 */
	private Session			session;

	/**
	 * Holds the content of the mail, both content and their related content
	 */
	private Multipart		mpMessage;
	/**
	 *  Calling utility class for logs
	 */
	private WFServiceLogger logger;

	/**
	 * Priority of the mail
	 */
	private int				mailPriority;

	/**
	 * Creates empty Email object
	 */
	public EMail() {
		session = null;
		mssg = null;
		// No message exists yet, so every method that touches mssg needs setMessage first. Unlike
		// the other constructors, this multipart is "related".
		mpMessage = new MimeMultipart("related");
		logger=null;
	}

	/**
	 * Initialized Emial Object, sets sent date as current date.
	 */
	public EMail(Session session) throws EMailException {
		this(session, null);
	}

	/**
	 * 
	 * @param session javamail Session
	 * @param logger WFServiceLogger stream
	 * @throws EMailException
	 */
	public EMail(Session session,WFServiceLogger logger) throws EMailException {
		this.session = session;
		mssg = new MimeMessage(this.session);
		try {
			// The sent date is stamped when the object is built, not when the mail is sent. A
			// failure to set it is ignored.
			mssg.setSentDate(new Date());
		}
		catch (MessagingException me) {//do nothing
		}
		mpMessage = new MimeMultipart("mixed");
		this.logger=logger;
	}

	/**
	 * This gets an zombie message object which is a pop3 or imap
	 * mail message. This object acts as representation of all the mail
	 * contents.
	 */
	public EMail(Message mssg) throws EMailException {
		this(mssg, null);
	}

	/**
	 * This gets an zombie message object which is a pop3 or imap
	 * mail message. This object acts as representation of all the mail
	 * contents.
	 */
	public EMail(Message mssg,WFServiceLogger logger) throws EMailException {
		try {
			// The message must be a MimeMessage; any other type throws ClassCastException, which
			// is not wrapped.
			this.mssg = (MimeMessage) mssg;
			// This empty multipart is replaced by the content read below.
			mpMessage = new MimeMultipart("mixed");
			// validates the content type of the message
			new ContentType(mssg.getContentType());
			// The content must be multipart; a single-part body fails this cast.
			mpMessage = (MimeMultipart) mssg.getContent();
			this.logger=logger;
		}
		catch (MessagingException me) {
			throw new EMailException(me.toString(), me);
		}
		catch (IOException e) {
			// logs through the parameter, because on this path this.logger has not been assigned.
			Utility.printOut(logger,e.toString());
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Returns BCC addresses of the mail
	 */
	public synchronized Address[] getBCC() {
		Address[] BCCList;
		try {
			if (Message.RecipientType.BCC == null) {
				return null;
			}
			BCCList = mssg.getRecipients(Message.RecipientType.BCC);
			return BCCList;
		}
		catch (MessagingException e) {
			return null;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the actual content of the mail
	 */
	public synchronized String getContent() {
		try {
			return mssg.getContent().toString();
		}
		catch (IOException e) {
			return null;
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Returns CC addresses of the mail
	 */
	public synchronized Address[] getCC() {
		Address[] CCList;
		try {
			CCList = mssg.getRecipients(Message.RecipientType.CC);
			return CCList;
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Returns the person sending the mail
	 */
	public synchronized String getFrom() {
		try {
			return mssg.getFrom()[0].toString();
		}
		catch (MessagingException me) {
			return null;
		}
	}

	/**
	 * Returns the mailserver address
	 */
	public synchronized String getHost() {
		return Host;
	}

	/**
	 * Returns the subject of the mail
	 */
	public synchronized String getSubject() {
		try {
			return mssg.getSubject();
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Returns the To address of the mail
	 */
	public synchronized Address[] getTo() {
		Address[] ToList;
		try {
			ToList = mssg.getRecipients(Message.RecipientType.TO);
			return ToList;
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Returns all the Recipents of the mail
	 */
	public synchronized Address[] getAllRecipients() {
		Address[] AllRep;
		try {
			AllRep = mssg.getAllRecipients();
			return AllRep;
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Sets the To field of the mail
	 */
	public synchronized void setTo(String To) throws EMailException {
		this.To = To;
		try {
			// addRecipients appends, so repeated calls add up on the message while the To field
			// keeps only the last string. parse(..., false) accepts a comma-separated list without
			// strict checking.
			mssg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(this.To,
					false));
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the subject of the mail
	 */
	public synchronized void setSubject(String Subject) throws EMailException {

		this.Subject = Subject;
		try {
			// The subject is encoded as UTF-8, so non-ASCII subjects keep their characters.
			mssg.setSubject(this.Subject, "UTF-8");
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the host
	 */
	public synchronized void setHost(String Host) {
		this.Host = Host;
	}

	/**
	 * Sets the sender of the mail
	 */
	public synchronized void setFrom(String From) throws EMailException {
		this.From = From;
		try {
			mssg.setFrom(new InternetAddress(this.From));
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
		catch (Exception e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the sender of the mail
	 */
	public synchronized void setFrom(String email, String name) throws EMailException {
		From = email;
		try {
			mssg.setFrom(new InternetAddress(From, name));
		}
		catch (UnsupportedEncodingException e) {
			throw new EMailException(e.toString(), e);
		}
		catch (MessagingException me) {
			throw new EMailException(me.toString(), me);
		}
	}

	/**
	 * Sets the content of the mail
	 */
	public synchronized void setTextContent(String Content) throws EMailException {
		this.Content = Content;
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		try {
			messageBodyPart.setContent(Content, "text/plain;charset=UTF-8");
			// The text part goes to index 0, so it stays the first part ahead of any attachments.
			// Each call adds one more part.
			mpMessage.addBodyPart(messageBodyPart, 0);
			// Reassigning the content after every change keeps the message in step with mpMessage.
			setContent(mpMessage);
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}
	
	public synchronized void setHTMLContent(String Content) throws EMailException{
		this.Content = Content;
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		try {
			messageBodyPart.setContent(Content, "text/html;charset=UTF-8");
			// Unlike plain text, the HTML part is appended after any parts already added.
			mpMessage.addBodyPart(messageBodyPart);
			setContent(mpMessage);
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the the NewContent represented by the mpMessage
	 */
	public synchronized void setContent(Multipart multipart) throws EMailException {
		try {
			// Later attachments are added into this multipart, so it replaces the current one.
			mpMessage = multipart;
			mssg.setContent(multipart);
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the mail to be sent to the CC address
	 */
	public synchronized void setCC(String CC) throws EMailException {
		this.CC = CC;
		try {
			mssg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(this.CC,
					false));
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the mail to be sent to the BCC address
	 */
	public synchronized void setBCC(String BCC) throws EMailException {
		this.BCC = BCC;
		try {
			mssg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(this.BCC,
					false));
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Requests a read receipt to be sent to the given address
	 */
	public synchronized void setReceiptProperty(String receiver) throws MessagingException {
		// setHeader replaces any earlier receipt address rather than adding a second one.
		mssg.setHeader("Disposition-Notification-To", receiver);
	}

	/**
	 * Returns the mimemessage
	 */
	public synchronized MimeMessage getMessage() {
		return mssg;
	}

	/**
	 * Sets the mimmessage with the mail message
	 */
	public synchronized void setMessage(MimeMessage mssg) {
		this.mssg = mssg;
	}

	/**
	 * Return the replyto address
	 */
	public synchronized String getReplyTo() {
		return replyTo;
	}

	/**
	 * Sets the reply address
	 */
	public synchronized void setReplyTo(String replyTo) throws EMailException {
		this.replyTo = replyTo;
		try {
			mssg.setReplyTo(new InternetAddress[] { new InternetAddress(
					this.replyTo) });
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Sets the reply address
	 */
	public synchronized void setReplyTo(String email, String name) throws EMailException {
		replyTo = email;
		try {
			mssg.setReplyTo(new InternetAddress[] { new InternetAddress(
					replyTo, name) });
		}
		catch (UnsupportedEncodingException e) {
			throw new EMailException(e.toString(), e);
		}
		catch (MessagingException me) {
			throw new EMailException(me.toString(), me);
		}
	}

	/**
	 * Returns the Session
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Set the new Session
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Sets the attachment with the mail
	 */
	public void setAttachment(String filename) throws EMailException {
		String encodedFileName = null;
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		DataSource source = new FileDataSource(filename);
		try {
			messageBodyPart.setDataHandler(new DataHandler(source));
			// The Content-ID is the bare file name, so two files with the same name get the same
			// ID.
			messageBodyPart.setHeader("Content-ID", source.getName());
			try {
				// Encodes non-ASCII file names. If encoding fails, encodedFileName stays null and
				// is passed on as null.
				encodedFileName = MimeUtility.encodeWord(source.getName());
			}
			catch (UnsupportedEncodingException e) {
				Utility.printErr(logger,e);
			}
			messageBodyPart.setFileName(encodedFileName);
			Utility.printOut(logger,"Attaching file : " + source.getName());
			mpMessage.addBodyPart(messageBodyPart);
		}
		catch (MessagingException me) {
			throw new EMailException(me.toString(), me);
		}
		// This runs after the try, so the content is reset only when the part was added.
		setContent(mpMessage);
	}

	/**
	 * Returns all the attachments with the mail, and stored in
	 * the current working directory.
	 * The file names will be the mail file name, in case of
	 * similar names, _1,_2,... will be added to the file names
	 */
	public void getAttachment() throws EMailException {
		try {
			Multipart mp = (Multipart) mssg.getContent();
			int n = mp.getCount();
			for (int i = 0; i < n; i++) {
				Part part = (Part) mp.getBodyPart(i);
				String disposition = part.getDisposition();
				// Only parts marked attachment or inline that carry a file name are saved; other
				// parts are skipped.
				if (disposition != null
					&& part.getFileName() != null
					&& (disposition.equals("attachment") || disposition
							.equals("inline"))) {
					InputStream in = part.getInputStream();
					try {
						saveFile(part.getFileName(), in);
					}
					finally {
						in.close();
					}
				}
			}
		}
		catch (IOException e) {
			Utility.printOut(logger,e.toString());
			throw new EMailException(e.toString(), e);
		}
		catch (MessagingException me) {
			throw new EMailException(me.toString(), me);
		}
	}

	/**
	 * saves the attchment file in the direcotyr
	 */
	private void saveFile(String filename, InputStream is) throws IOException {
		try {
			// keep only the name part so the attachment cannot be written outside the directory
			filename = new File(filename).getName();
			File file = new File(filename);
			int i = 1;
			// The dot index is taken once from the stripped name. For example, "report.pdf"
			// becomes "report_1.pdf", then "report_2.pdf", and "README" becomes "README_1". Files
			// go to the current working directory.
			int dot = filename.lastIndexOf(".");
			while (file.exists()) { // File already exist.
				Utility.printOut(logger,"File " + file.getName() + " already exist");
				if (dot >= 0) {
					file = new File(filename.substring(0, dot) + "_" + i
							+ filename.substring(dot));
				}
				else {
					file = new File(filename + "_" + i);
				}
				Utility.printOut(logger," Saving file as " + file.getName());
				i++;
			}

			FileOutputStream attachment = new FileOutputStream(file);

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			Utility.printOut(logger,file.getName());
			try {
				int byteRead;
				// Bytes are copied from the raw stream, so binary attachments are written
				// unchanged.
				while ((byteRead = is.read()) != -1) {
					attachment.write(byteRead);
				}
			}
			finally {
				// Closes the output file even if reading fails part way.
				attachment.close();
			}
		}
		catch (IOException ioe) {
			Utility.printOut(logger,ioe);
			throw ioe;
		}
	}

	/**
	 * Replyes to the Mail
	 */
	public EMail reply() {

		try {
			// reply(false) addresses the sender only, not all recipients. Returns null if building
			// the reply fails.
			MimeMessage msg = (MimeMessage) mssg.reply(false);
			return new EMail(msg);
		}
		catch (MessagingException e) {

		}
		return null;
	}

	/**
	 * Creates a new mail forwarding this mail.
	 */
	public EMail forward() throws EMailException {

		// The forward uses this object's session and gets no recipients; the caller must set them.
		EMail forward = new EMail(session);
		Multipart multipart = null;
		try {
			forward.setSubject("Fwd: " + mssg.getSubject());
			multipart = new MimeMultipart();
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			// The whole original content is wrapped as one part of the new mail.
			messageBodyPart.setDataHandler(mssg.getDataHandler());
			multipart.addBodyPart(messageBodyPart);
			forward.setContent(multipart);
			return forward;
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 *	Displays the message of zomibe mail
	 */
	public void Message() throws EMailException {
		try {
			// Writes the full raw MIME text to standard output. Write errors are ignored.
			mssg.writeTo(System.out);
		}
		catch (IOException ex) {
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}

	/**
	 * Returns the mailpriority
	 */
	public int getMailPriority() {
		return mailPriority;
	}

	/**
	 * Sets the mailpriority
	 */
	public void setMailPriority(int mailPriority) throws EMailException {
		this.mailPriority = mailPriority;
		try {
			// addHeader adds a new X-Priority header on each call; only the field keeps the last
			// value. For example, 1 is written as "1".
			mssg.addHeader("X-Priority", String.valueOf(mailPriority));
		}
		catch (MessagingException e) {
			throw new EMailException(e.toString(), e);
		}
	}
}
