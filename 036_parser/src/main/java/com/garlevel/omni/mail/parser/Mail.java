/*
 * Parses one .eml file into a JavaMail MimeMessage and extracts its subject, id, date, addresses,
 * body and attachments. setEmlFile must run first on the same instance: it returns the message
 * that every other method takes as Object, and sets mailName and mailWorkDir. Those two locate the
 * output folder mailWorkDir/mailName that getEmlBody and getAttachments write into. Body parts are
 * top-level parts whose Content-Type text lacks "name", reduced by getInnerBodyPart to the part
 * holding text. Attachments are top-level parts with a file name. The Session is static, replaced
 * by each constructor and shared by all instances.
 */
package com.garlevel.omni.mail.parser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Mail {
	/**
	 * Base name of the .eml file without its extension, set by setEmlFile; it names the output
	 * folder under mailWorkDir.
	 */
	String mailName = "";

	/**
	 * Shared by every instance: each new Mail replaces it, and setEmlFile parses with whichever
	 * session was built last.
	 */
	private static Session session;
	Properties prop = new Properties();
	/**
	 * Directory that holds the per-mail output folder; it stays empty until setEmlFile runs.
	 */
	String mailWorkDir = "";

	/**
	 * Re-fetched in the constructor; log4j returns the same logger for the same name, so the
	 * reassignment leaves it unchanged.
	 */
	private static Logger logger = Logger.getLogger("MailParserLog");
	static int countAtt = 0;
	static Properties logProperties = new Properties();
	static String logFile = "";
	static {    
		try
		{    
			// Reads the log4j settings from a file in the working directory. If that file is
			// missing or unreadable, the failure is logged as fatal and the class still loads.
			FileInputStream fpr=new FileInputStream("mailparser_log4j.properties");  
			 logProperties.load(fpr);
			 PropertyConfigurator.configure(logProperties);
	        
			fpr.close();
		}    
		catch(FileNotFoundException e){    
			logger.fatal(e.getMessage());
		}  
		catch(IOException e)
		{    
			logger.fatal(e.getMessage());
		}     
	}    
	
	public Mail() {
		// With ignoreerrors false, malformed base64 content raises an error when it is decoded
		// instead of being cut short. With strict false, address headers that break the strict
		// syntax are still parsed.
		prop.put("mail.mime.base64.ignoreerrors", "false");
		prop.put("mail.mime.address.strict", "false");
		// getInstance builds a new session rather than the shared default one, so these properties
		// apply only to messages parsed through it.
		session = Session.getInstance(prop);
		logger = Logger.getLogger("MailParserLog");
	}
	
	public Object setEmlFile(String fileName) throws IOException,
			MessagingException {
		File myFile = new File(fileName);

		logger.info("Setting eml file as object");
		// fileName must contain File.separator with a dot after it. For /data/in/note.eml,
		// mailName is note and mailWorkDir becomes /data/in. Without a separator the substring(0,
		// -1) on the next path line throws.
		this.mailName = fileName.substring(fileName.lastIndexOf(File.separator)+1,fileName.lastIndexOf("."));
		
		logger.debug("mailName : " + mailName);
		
		this.mailWorkDir = fileName.substring(0,fileName.lastIndexOf(File.separator));
		logger.debug("mailWorkDir : " + mailWorkDir);
		
		File mailFolder = new File(mailWorkDir+File.separator+mailName);
		// mkdirs returns false when the folder already exists, and that result is only logged. The
		// folder must exist before getEmlBody or getAttachments create files in it.
		boolean mailFolderCreated = mailFolder.mkdirs();
		logger.debug("mailFolderCreated : " + mailFolderCreated);
		
		
		DataSource src = new FileDataSource(myFile);
		InputStream in = src.getInputStream();

		// This constructor reads the whole file stream into the message, so the stream can be
		// closed right after.
		MimeMessage mail = new MimeMessage(session, in);
		in.close();
		return mail;
	}

	public Object setEmlFile(String fileName, boolean setMailWorkDir, String workDir) throws IOException,
	MessagingException {
		File myFile = new File(fileName);
		
		logger.info("Setting eml file as object");
		// Only the file's own name is used, so fileName need not sit under workDir; in/a.b.eml
		// gives mailName a.b. A name without a dot makes substring(0, -1) throw.
		this.mailName =new File(fileName).getName().substring(0,new File(fileName).getName().lastIndexOf("."));
		
		this.mailWorkDir = workDir;
		
		File mailFolder = new File(mailWorkDir+File.separator+mailName);
		// With setMailWorkDir false the folder is not created here, so the caller must provide it
		// before the writers run.
		if(setMailWorkDir)
			mailFolder.mkdirs();
			
		DataSource src = new FileDataSource(myFile);
		InputStream in = src.getInputStream();
		
		MimeMessage mail = new MimeMessage(session, in);
		in.close();
		return mail;
	}
	
	public String getSubject(Object mail) throws MessagingException {
		logger.info("Getting subject from mail");
		MimeMessage mMsg = (MimeMessage) mail;
		// getSubject decodes encoded words in the Subject header and returns null when that header
		// is absent.
		return mMsg.getSubject();
	}

	public String getMailUID(Object mail) throws MessagingException {
		MimeMessage mMsg = null;

		String uid = "";
		logger.info("Getting subject from mail");
		int start = 0;
		int end = 0;

		mMsg = (MimeMessage) mail;

		// getMessageID returns the Message-ID header value, or null when that header is absent.
		uid = mMsg.getMessageID();
		if (uid != null) {
			return uid;
		} else {
			// No Message-ID header: fall back to the id added by the Qmail scanner
			Enumeration enHeader = mMsg.getAllHeaderLines();
			while (enHeader.hasMoreElements()) {
				String line = String.valueOf(enHeader.nextElement());

				// The id is cut from the first < to the last > of the header line, brackets
				// included: "X-Qmail-Scanner-Message-ID: <id@host>" gives "<id@host>". If no line
				// matches, the empty string is returned.
				if (line.indexOf("X-Qmail-Scanner-Message-ID:") > -1) {
					uid = line.substring(line.indexOf("<"), line
							.lastIndexOf(">") + 1);

					break;
				}

			}

			return uid;
		}
	}

	public String getSize(Object mail) throws MessagingException {
		MimeMessage mMsg = null;

		logger.info("getting size");
			// getSize gives the size of the content in bytes, headers not counted, or -1 when it
			// cannot be determined.
			return String.valueOf((mMsg = (MimeMessage) mail).getSize());
	}

	public String getDate(Object mail) throws MessagingException, IOException {
		MimeMessage mMsg = null;

		logger.info("getting date");
			mMsg = (MimeMessage) mail;
			// The result is discarded; reading the content first makes a malformed body fail here,
			// before the date is returned.
			mMsg.getContent();
			// A missing Date header makes getSentDate return null, which String.valueOf turns into
			// the text "null"; otherwise the result is in Date.toString form.
			return String.valueOf(mMsg.getSentDate());
	}

	public String getDate(Object mail, String pattern) throws MessagingException, IOException {
		MimeMessage mMsg = null;
		Date curdate = new Date();

		logger.info("getting date");
			mMsg=(javax.mail.internet.MimeMessage) mail;

			mMsg.getContent();

			// Without a Date header, the current time is formatted instead.
			if (mMsg.getSentDate() != null)
				curdate = mMsg.getSentDate();

		// Fields are read in the default time zone; MONTH counts from 0, hence the increment
		// below.
		Calendar cal = Calendar.getInstance();
		cal.setTime(curdate);
		int date = cal.get(Calendar.DATE);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		month++;
		// 24-hour field, 0 to 23.
		int HOUR = cal.get(Calendar.HOUR_OF_DAY);
		int MINUTE = cal.get(Calendar.MINUTE);
		int SECOND = cal.get(Calendar.SECOND);
		// Tokens are replaced in this order and without zero padding: day 5, month index 2 and
		// 14:07:09 turn "dd/mm hr:min:sec" into "5/3 14:7:9". Literal text in the pattern that
		// contains a token is replaced too.
		pattern = pattern.replaceAll("dd", String.valueOf(date));
		pattern = pattern.replaceAll("mm", String.valueOf(month));
		pattern = pattern.replaceAll("yyyy", String.valueOf(year));
		pattern = pattern.replaceAll("hr", String.valueOf(HOUR));
		pattern = pattern.replaceAll("min", String.valueOf(MINUTE));
		pattern = pattern.replaceAll("sec", String.valueOf(SECOND));

		return pattern;
	}

	public ArrayList getToRecipients(Object mail)
			throws MessagingException, UnsupportedEncodingException {
		MimeMessage mMsg = null;
		logger.info("getting to recipients");
			mMsg = (MimeMessage) mail;
		String toAddr = "";
		ArrayList arrayAddresses = new ArrayList();
		try {
			Address[] toAddresses;
			// getRecipients returns null when there is no To header, which leaves the list empty.
			if ((toAddresses = mMsg.getRecipients(Message.RecipientType.TO)) != null)
				for (int index = 0; index < toAddresses.length; index++) {
					
					// decodeText turns encoded words in display names into plain text. An address
					// whose display name can't be decoded is kept as it stands, so the list stays
					// complete.
					String toAddress = toAddresses[index].toString();
					try {
						toAddress = MimeUtility.decodeText(toAddress);
					} catch (UnsupportedEncodingException ex) {
						System.out.println(" exception : " + ex +" : "+ex.getMessage());
					}
					arrayAddresses.add(toAddress);
				}
		} catch (Exception ex) {
			// Any other failure is printed and then passed to the caller.
			System.out.println(" exception : " + ex +" : "+ex.getMessage());
			// Inside the try, MessagingException is the only checked type that can escape, so
			// anything else reaching here is a runtime exception.
			if (ex instanceof MessagingException)
				throw (MessagingException) ex;
			throw (RuntimeException) ex;
		}
		return arrayAddresses;
	}

	public ArrayList getCcRecipients(Object mail)
			throws MessagingException, UnsupportedEncodingException {
		MimeMessage mMsg = null;

		logger.info("getting CC recipients");
			mMsg = (MimeMessage) mail;
		String ccAddr = "";
		ArrayList arrayAddresses = new ArrayList();
		Address[] ccAddresses;
		// No Cc header gives null and an empty list. Unlike getToRecipients, a display name that
		// can't be decoded makes decodeText throw UnsupportedEncodingException out of this method.
		if ((ccAddresses = mMsg.getRecipients(Message.RecipientType.CC)) != null)
			for (int index = 0; index < ccAddresses.length; index++) {
				
				arrayAddresses.add(MimeUtility.decodeText(ccAddresses[index]
						.toString()));
			}
		return arrayAddresses;
	}

	public ArrayList getFromSender(Object mail)
			throws MessagingException, UnsupportedEncodingException {
		MimeMessage mMsg = null;
		logger.info("getting sender's Address");
			mMsg = (MimeMessage) mail;
		String fromAddr = "";
		ArrayList arrayAddresses = new ArrayList();
		// getFrom falls back to the Sender header when From is absent.
		Address[] fromAddresses = mMsg.getFrom();
		for (int index = 0; index < fromAddresses.length; index++) {
			
			arrayAddresses.add(MimeUtility.decodeText(fromAddresses[index]
					.toString()));
		}
		return arrayAddresses;
	}

	/**
	 * Writes body parts into body.html inside the mail folder. Every exception is logged and
	 * then passed to the caller.
	 */
	public void getEmlBody(Object mail) throws IOException,
			MessagingException {
		MimePart mPart = null;
		MimeMessage mMsg = null;
		Multipart multiPart = null;
		MimeBodyPart mimePart = null;
		String contentType = "";
		String contentDisposition = "";
		String multipartName = "";
		int multipartCount = 0;
		int multipartCounter = 0;
		InputStream noninput = null;
		OutputStream noutput = null;
		int noffset = 0;

		logger.info("function : getEmlBody");
		try {
			// A rerun on the same mail starts body.html afresh.
			new File(mailWorkDir + File.separator + mailName + File.separator + "body.html").delete();
			mMsg = (MimeMessage) mail;
			mPart = mMsg;
			logger.info("mMsg : "+mMsg);
			logger.info("mimePart : "+mPart);
			mPart = (MimePart) mMsg;
			// For a multipart message, getContent returns the Multipart whose top-level parts are
			// walked below; nested parts are reached only through getInnerBodyPart.
			Object content = mPart.getContent();
			logger.info("mPart : "+content);
			if (content instanceof Multipart) {
				multiPart = (Multipart) content;
				logger.info("multiPart : "+multiPart);
				multipartCount = multiPart.getCount();
				logger.info("multipartCount : "+multipartCount);
				for (multipartCounter = 0; multipartCounter < multipartCount; multipartCounter++) {
					logger.info("multipartCounter : "+multipartCounter);
					mimePart = (javax.mail.internet.MimeBodyPart) multiPart
							.getBodyPart(multipartCounter);
					logger.info("mimeBodyPart : "+mimePart);
					contentType = mimePart.getContentType();
					logger.info("contentType : "+contentType);
					contentDisposition = mimePart.getDisposition();
					logger.info("contentDisposition: "+contentDisposition);

					// getFileName reads the filename parameter of Content-Disposition, or failing
					// that the name parameter of Content-Type; here it is only logged.
					multipartName = mimePart.getFileName();
					logger.info("multipartName : "+multipartName);

					// Parts without a name parameter are treated as the mail body
					if (!contentType.contains("name")) {
						// The test is a case-sensitive substring match on the whole header text:
						// "text/plain; charset=utf-8" is written, "application/pdf; name=a.pdf" is
						// not.
						logger.info("attachment folder name : "+mailName);
						String folderPath = mailWorkDir + File.separator + mailName;
						logger.info(" folder name : "+folderPath);
						String filename = folderPath + File.separator + "body.html";
						logger.info("file name : "+filename);
						File file = new File(filename);
						// createNewFile returns false when an earlier part already created
						// body.html. It throws IOException when the mail folder is missing.
						boolean isCreated = file.createNewFile();
						logger.info(" created file : "+isCreated);

						// Opened in append mode, so several body parts of the mail accumulate in
						// one body.html.
						FileOutputStream fstream = new FileOutputStream(
								file, true);
						BufferedOutputStream boutput = new BufferedOutputStream(
								fstream);
						InputStream input = null;
						try {
						DataHandler dHandler = null;
						// For a nested multipart, the inner part that holds the text is written
						// instead of the container. The data handler stream undoes the transfer
						// encoding, so base64 text comes out as plain bytes.
						dHandler = getInnerBodyPart(mimePart).getDataHandler();
						input = dHandler.getInputStream();
						byte[] data = new byte[1024];
						int offset = 0;
						int noBytes = 0;

						while (true) {
							// Copies in 1024-byte chunks and writes only noBytes of each read, so
							// a short last read of 300 bytes writes exactly 300.
							noBytes = input.read(data, 0, data.length);
							if (noBytes != -1) {
								offset += data.length;
								boutput.write(data, 0, noBytes);
							} else {
								break;
							}
						}
						if (input != null)
							input.close();
						// Nulling each reference after closing keeps the finally block from
						// closing it again. On an exception, the finally block closes whatever is
						// still open.
						input = null;
						boutput.flush();
						if (boutput != null)
							boutput.close();
						boutput = null;
						} finally {
							if (input != null)
								input.close();
							if (boutput != null)
								boutput.close();
						}
					}
				}
			} else {
				
				// A single-part message is written only when it carries no file name.
				if(mPart.getFileName()==null){
					logger.info("attachment folder name : "+mailName);
					
					String folderPath = mailWorkDir + File.separator + mailName;
					logger.info(" folder name : "+folderPath);
					
					String filename = folderPath + File.separator + "body.html";
					logger.info("file name : "+filename);
					
					File file = new File(filename);
					boolean isCreated = file.createNewFile();
					logger.info(" created file : "+isCreated);
					
					FileOutputStream fstream = new FileOutputStream(
							file, true);
					BufferedOutputStream boutput = new BufferedOutputStream(
							fstream);
					InputStream input = null;
					try {
					DataHandler dHandler = null;
					// Here the message itself is the body, so its own data handler is written
					// without descent.
					dHandler = mPart.getDataHandler();
					input = dHandler.getInputStream();
					
					byte[] data = new byte[1024];
					int offset = 0;
					int noBytes = 0;

					while (true) {
						noBytes = input.read(data, 0, data.length);
						if (noBytes != -1) {
							offset += data.length;
							boutput.write(data, 0, noBytes);
						} else {
							break;
						}
					}
					
					if (input != null)
						input.close();
					
					input = null;
					boutput.flush();
					
					if (boutput != null)
						boutput.close();
					
					boutput = null;
					} finally {
						if (input != null)
							input.close();
						if (boutput != null)
							boutput.close();
					}
				}				
				
			}
		} catch (Exception e) {
			// A body.html that was partly written stays on disk when a part fails.
			logger.error("exception : "+e+" : "+e.getMessage());
			e.printStackTrace();
			rethrow(e);
		}
	}

	/**
	 * Like the writers, this method lets exceptions reach the caller.
	 */
	public String getEmlBodyContentType(Object mail) throws IOException,
			MessagingException {
		String mailWorkDir=this.mailWorkDir;
		MimePart mPart = null;
		MimeMessage mMsg = null;
		Multipart multiPart = null;
		MimeBodyPart mimePart = null;
		String bodyContentType = "";
		int multipartCount = 0;
		int multipartCounter = 0;
			mMsg = (MimeMessage) mail;
			mPart = mMsg;
			mPart = (MimePart) mMsg;
			// Parses the same structure as getEmlBody but writes nothing, so it needs no mail
			// folder.
			Object content = mPart.getContent();
			if (content instanceof Multipart) {
				multiPart = (Multipart) content;
				multipartCount = multiPart.getCount();

				// Example: a message of multipart/alternative (text/plain, text/html) plus a named
				// PDF gives the text/html type together with its parameters.
				for (multipartCounter = 0; multipartCounter < multipartCount; multipartCounter++) {
					mimePart = (javax.mail.internet.MimeBodyPart) multiPart
							.getBodyPart(multipartCounter);
					// Later matches overwrite earlier ones, so the last part without "name" wins;
					// a single-part message gives "". A nested multipart gives the type of the
					// part that getEmlBody writes.
					if (!mimePart.getContentType().contains("name")) {
						bodyContentType = getInnerBodyPart(mimePart).getContentType();
					}
				}

			}
			return bodyContentType;
	}

	public void getAttachments(Object mail) throws IOException,
			MessagingException {
		MimePart mPart = null;
		MimeMessage mMsg = null;
		Multipart multiPart = null;
		MimeBodyPart mimePart = null;
		String contentType = "";
		String contentDisposition = "";
		String attachmentName = "";
		int attachmentCount = 0;
		int attachCounter = 0;
		InputStream noninput = null;
		OutputStream noutput = null;
		int noffset = 0;

		logger.info("function : getAttachments");
		try {
			mMsg = (MimeMessage) mail;
			mPart = mMsg;
			logger.info("mMsg : "+mMsg);
			logger.info("mimePart : "+mPart);
			mPart = (MimePart) mMsg;
			
			Object content = mPart.getContent();
			logger.info("mPart : "+content);
			if (content instanceof Multipart) {
				multiPart = (Multipart) content;
				logger.info("multiPart : "+multiPart);
				attachmentCount = multiPart.getCount();
				logger.info("attachmentCount : "+attachmentCount);
				for (attachCounter = 0; attachCounter < attachmentCount; attachCounter++) {
					logger.info("attachCounter : "+attachCounter);
					mimePart = (javax.mail.internet.MimeBodyPart) multiPart
							.getBodyPart(attachCounter);
					logger.info("mimeBodyPart : "+mimePart);
					contentType = mimePart.getContentType();
					logger.info("contentType) : "+contentType);
					contentDisposition = mimePart.getDisposition();
					logger.info("contentDisposition: "+contentDisposition);

					attachmentName = mimePart.getFileName();
					logger.info("attachmentName : "+attachmentName);
					logger.info("mailName : "+mailName);

					// Only top-level parts with a file name are saved; parts inside a nested
					// multipart are not examined here.
					if (attachmentName != null && mailName != null) {
						String folderPath = mailWorkDir + File.separator + mailName;
						logger.info(" folder name : "+folderPath);
						// Keep only the last path segment so the attachment stays inside the mail folder
						String filename = folderPath + File.separator + new File(attachmentName).getName();
						logger.info("fileName : "+filename);
						File file = new File(filename);
						boolean isCreated = file.createNewFile();
						logger.info(" created file : "+isCreated);
						boolean isExists = file.exists();
						logger.info(" isExists : "+isExists);

						// The file is truncated first, so a rerun or a second part with the same
						// file name replaces the earlier content.
						FileOutputStream fstream = new FileOutputStream(
								file, false);
						BufferedOutputStream boutput = new BufferedOutputStream(
								fstream);
						InputStream input = null;
						try {
						DataHandler dHandler = null;
						// The saved bytes are the decoded content, so a base64 PDF part is written
						// as the binary PDF.
						dHandler = mimePart.getDataHandler();
						input = dHandler.getInputStream();
						byte[] data = new byte[1024];
						int offset = 0;
						int noBytes = 0;

						while (true) {
							noBytes = input.read(data, 0, data.length);
							if (noBytes != -1) {
								offset += data.length;
								boutput.write(data, 0, noBytes);
							} else {
								break;
							}
						}
						if (input != null)
							input.close();
						input = null;
						boutput.flush();
						if (boutput != null)
							boutput.close();
						boutput = null;
						} finally {
							if (input != null)
								input.close();
							if (boutput != null)
								boutput.close();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("exception : "+e+" : "+e.getMessage());
			e.printStackTrace();
			// Rethrown after logging, so a failure on one part stops the remaining parts from
			// being saved; files already written stay.
			rethrow(e);
		}
	}

	// Passes a caught exception on; the writers only raise these checked types.
	private static void rethrow(Exception e) throws IOException, MessagingException {
		if (e instanceof IOException)
			throw (IOException) e;
		if (e instanceof MessagingException)
			throw (MessagingException) e;
		throw (RuntimeException) e;
	}

	// Follows nested multiparts down to the part holding the text: the last alternative, or the
	// first part of any other multipart.
	private static MimeBodyPart getInnerBodyPart(MimeBodyPart part) throws MessagingException, IOException {
		// For multipart/mixed holding multipart/alternative (text/plain, text/html): mixed gives
		// index 0, alternative gives index 1, and text/html is returned. An empty multipart ends
		// the loop and is itself returned; a part that is not multipart comes back unchanged.
		while (part.isMimeType("multipart/*")) {
			Multipart inner = (Multipart) part.getContent();
			if (inner.getCount() == 0)
				break;
			int index = part.isMimeType("multipart/alternative") ? inner.getCount() - 1 : 0;
			part = (MimeBodyPart) inner.getBodyPart(index);
		}
		return part;
	}
	/**
	 * Counts top-level parts with a non-empty file name, reading the same names getAttachments
	 * uses, without writing anything.
	 */
	public int getAttachmentCount(Object mail) throws IOException,
	MessagingException {
		MimePart mPart = null;
		MimeMessage mMsg = null;
		Multipart multiPart = null;
		MimeBodyPart mimePart = null;
		String contentType = "";
		String contentDisposition = "";
		String attachmentName = "";
		int attachmentCount = 0;
		int attachCounter = 0;

			logger.info("function : getAttachmentCount");
			try {
				mMsg = (MimeMessage) mail;
				mPart = mMsg;
				logger.info("mMsg : "+mMsg);
				logger.info("mimePart : "+mPart);
				mPart = (MimePart) mMsg;
				
				Object content = mPart.getContent();
				logger.info("mPart : "+content);
				if (content instanceof Multipart) {
					multiPart = (Multipart) content;
					logger.info("multiPart : "+multiPart);
					int partCount = multiPart.getCount();
					logger.info("attachmentCount : "+partCount);
					for (attachCounter = 0; attachCounter < partCount; attachCounter++) {
						logger.info("attachCounter : "+attachCounter);
						mimePart = (javax.mail.internet.MimeBodyPart) multiPart
								.getBodyPart(attachCounter);
						logger.info("mimeBodyPart : "+mimePart);
						contentType = mimePart.getContentType();
						logger.info("contentType : "+contentType);
						contentDisposition = mimePart.getDisposition();
						logger.info("contentDisposition: "+contentDisposition);
	
						attachmentName = mimePart.getFileName();
						logger.info("attachmentName : "+attachmentName);
						if(attachmentName!=null && attachmentName.length()>0)
						{
							attachmentCount++; 
						}
						logger.info("attachmentCount : "+attachmentCount);
				}
					
				}
			}
			catch (Exception e) {
				// Exceptions are logged and swallowed, and the count reached so far is returned:
				// if the third part fails after two named parts, the result is 2.
				logger.error("exception : "+e+" : "+e.getMessage());
				e.printStackTrace();
			}
			logger.info("attachmentCount in getAttachmentCount: "+attachmentCount);
			return attachmentCount;
		
	}
	/**
	 * Collects in memory the same body bytes getEmlBody writes; no file or mail folder is touched,
	 * and exceptions reach the caller unchanged.
	 */
	public ByteArrayOutputStream getEmlBodyStream(Object mail)
	throws IOException, MessagingException {
		ByteArrayOutputStream bAOut = new ByteArrayOutputStream();
		String contentType = "";
		MimePart mPart = null;
		MimeMessage mMsg = null;

		mMsg = (MimeMessage) mail;

		mPart = (MimePart) mMsg;

		Object content = mPart.getContent();
		int attachCounter = 0;

		// Single-part message: writes the data handler stream.
		if (!(content instanceof Multipart)) {

			// Unlike getEmlBody, a single-part message is returned here even when it carries a
			// file name.
			int noBytes = 0;
			InputStream input = mPart.getDataHandler().getInputStream();
			byte[] data = new byte[1024];

			while ((noBytes = input.read(data, 0, data.length)) != -1) {
				bAOut.write(data, 0, noBytes);

			}

			return bAOut;
		}

		Multipart multiPart = (Multipart) content;
		MimeBodyPart mimeBodyPart = null;
		int attachmentCount = multiPart.getCount();
		for (attachCounter = 0; attachCounter < attachmentCount; attachCounter++) {
			mimeBodyPart = (javax.mail.internet.MimeBodyPart) multiPart
					.getBodyPart(attachCounter);
			contentType = mimeBodyPart.getContentType();
			// Same selection as getEmlBody: each top-level part whose Content-Type lacks "name" is
			// appended in order, after descent through getInnerBodyPart.
			if (!contentType.contains("name")) {
				InputStream input = getInnerBodyPart(mimeBodyPart).getDataHandler()
						.getInputStream();
				byte[] data = new byte[1024];
				int offset = 0;
				int noBytes = 0;

				while ((noBytes = input.read(data, 0, data.length)) != -1) {
					bAOut.write(data, 0, noBytes);
				}
			}
		}
		return bAOut;
	}
	
	public static void main(String args[]) {
		try {
			// Processes every .eml file in a fixed folder, with a fresh parser for each. An
			// exception from any file ends the whole run, including a missing folder, where
			// listFiles returns null.
			File folder = new File("c:\\maila");
			File[] files = folder.listFiles();
			String noteName = "";
			String mInFilePath = "";
			for (int j = 0, noOfFiles = files.length; j < noOfFiles; j++) {
				noteName = files[j].getAbsolutePath();
				System.out.println("eml file being considered "+ noteName);
				if (files[j].isFile()) {
					mInFilePath = noteName;
					System.out.println(" eml file path being considered : "+mInFilePath);
					String mInFileExt = mInFilePath.substring(mInFilePath
							.lastIndexOf(".") + 1);
					System.out.println(" extension of file : "+ mInFileExt);
					if (mInFileExt.equalsIgnoreCase("eml")) {
						Mail parser = new Mail();

						// setEmlFile runs first, so the output folder exists before attachments
						// and body.html are written.
						Object mail = parser.setEmlFile(mInFilePath);
						parser.getAttachments(mail);
						parser.getEmlBodyContentType(mail);
						parser.getToRecipients(mail);
						parser.getCcRecipients(mail);
						parser.getEmlBody(mail);
						int attachmentCount = parser.getAttachmentCount(mail);
						System.out.println("attatchmentcount : "+attachmentCount);
						parser.getFromSender(mail);
					}
				}
			}
		}
		catch (Exception e) {
			System.out.print(e);
		}
	}
}
