/*
 * Sends one queued mail item through a MAPI wrapper or an SMTP mail client, chosen by the protocol
 * in the registration info, and reports the outcome to the workflow server. mail() calls
 * getAttachments() to download each attachment into a per-task folder under
 * user.dir/MailingAgentWorkspace and records the local paths in vectDocFileNames. On the SMTP
 * path, recipients that lack an address shape are resolved through getMailIdFromName(), and
 * attachments are added one by one or as a zip built by attachAsZip(). Downloaded files, zips and
 * the task folder are deleted after sending or after a send failure. reportSuccess() and
 * reportFailure() are separate server calls the caller makes with the result, and siteId is looked
 * up once and then reused across items.
 */
package com.garlevel.omni.wf.mailagent;

import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.email.EMail;
import com.garlevel.omni.wf.util.email.EMailException;
import com.garlevel.omni.wf.util.email.MailClient;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.api.WFDms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/** This class is responsible for mailing of a message using SMTP/MAPI protocol. */
public class Mailer
{	
	/**
	 * Source of the mail settings, resource bundle, logger, session ids and server addresses for
	 * every call this class makes; set once by the constructor.
	 */
	private MailAgentRegInfo regInfo = null;
	/**
	 * Local paths of the attachments downloaded for the current item; getAttachments() clears and
	 * refills it, and mail() and attachAsZip() read it for attaching and deleting.
	 */
	private Vector vectDocFileNames = new Vector();
	/**
	 * Paths of zips built by attachAsZip(); entries are only ever appended, so the delete loops in
	 * mail() go over every zip this instance has made.
	 */
	private Vector vectZipFileNames = new Vector();
	
	
	/**
	 * Parser shared by reportSuccess, reportFailure and getMailIdFromName; each server reply
	 * resets its input, so values must be read before the next call on it.
	 */
	private XMLParser parser = new XMLParser();

	/**
	 * Buffer size in bytes for the input stream wrapped around each file that goes into a zip.
	 */
	static final int BUFFER = 2048;

	/**
	 * Values passed to EMail.setMailPriority; mail() maps item priority 1 to 5, 2 to 3, and 3 or
	 * more to 1, so a higher item priority gives a smaller mail priority value.
	 */
	private static final int PRIORITY_HIGH = 1;
	private static final int PRIORITY_LOW = 5;
	private static final int PRIORITY_MEDIUM = 3;
	
	/**
	 * Cached site id for document fetches; it is looked up only while null and stays null when
	 * that lookup fails, so the next document tries again.
	 */
	private String siteId = null;

	/**
	 * Instantiates a new Mailer class.
	 * 
	 * @param regInfo
	 * Registration Information.
	 */
 	
	public Mailer(MailAgentRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	/**
	 * To perform actual mailing.
	 * 
	 * @param mailItem
	 * Mail Item object containing mail details.
	 * @param client
	 * Email Client object.
	 * @param mapiWrapper
	 * MapiCLient object used when mail protocol is MAPI.
	 * @return
	 * Process Status code.
	 * @throws EMailException
	 * If Error occurred in E-Mail communication. Propagated from called methods.
	 * @throws ConnectException
	 * If Mail Server cannot be connected. Propagated from called methods.
	 * @throws MessagingException
	 * If Error occurred in E-Mail communication. Propagated from called methods.
	 */
	public int mail(MailItem mailItem, MailClient client, MapiWrapper mapiWrapper) throws EMailException,
			ConnectException, MessagingException
	{
		// status stays 0 on success; each failure branch overwrites it with a negative code that
		// is returned to the caller.
		EMail mail = null;
		int status = 0;
		
		// Only the text MAPI, in any letter case, selects the MAPI branch; any other value goes to
		// SMTP.
		String protocol = regInfo.getMailInfo().getMailProtocol();
		
		String token = "";
			
		if(regInfo.getResourceBundle().containsKey("TOKEN")){
			token = regInfo.getResourceBundle().getString("TOKEN");
			regInfo.getServiceLogger().printOut("[Mailer] [mail] tokenkey exist value >> "+token);
		}else{
			token = ",;";
			regInfo.getServiceLogger().printOut("[Mailer] [mail] tokenkey default value >> "+token);
		}
			
		if (protocol.equalsIgnoreCase("MAPI"))
		{
			String fname = "";
			StringBuffer fnameArray = new StringBuffer();
			// fnameArray joins the attachment paths with commas for the MAPI call, and cnt
			// suppresses the comma before the first one: /w/1/a.pdf and /w/1/b.txt become
			// '/w/1/a.pdf,/w/1/b.txt'.
			int cnt = 0,cnt2=0;
			
			try{
				// Any failure while fetching attachments becomes -1501, and the mail is not
				// attempted.
				getAttachments(mailItem);
			}
			catch (ISPack.ISUtil.JPISException ex1)
			{
			    status = -1501;
			    regInfo.getServiceLogger().printErr("Mailer.mail(): error "+ex1);
			} 
			catch (Exception ex)
			{
			    status = -1501;
			    regInfo.getServiceLogger().printErr("Mailer.mail(): error"+ex);
			}
			
			// When the failure came from fetching a document, getAttachments() has already removed
			// the task folder before this return.
			if (status != 0)
			    return status;

			Iterator it = vectDocFileNames.iterator();
			
			regInfo.getServiceLogger().printOut("Adding Attachments");
			
			while (it.hasNext())
			{
			    fname = (String) it.next();
			    regInfo.getServiceLogger().printErr("Mailer.mail(): Attachment adding..." + fname);
			    if (cnt != 0)
				fnameArray.append(",");
			    fnameArray.append(fname);
			    cnt++;
			}
	
			try
			{
			    // The configured mail name is passed as the first three arguments, and the To and
			    // CC strings go through unsplit, so the TOKEN delimiter plays no part here. A
			    // thrown exception becomes -1509; otherwise the wrapper's return value is the
			    // status.
			    status = mapiWrapper.MapiMail(regInfo.getMailInfo().getName(), regInfo.getMailInfo().getName(),
				    regInfo.getMailInfo().getName(), mailItem.getStrSubject(), mailItem.getStrContentType(),
				    mailItem.getStrMessage(), mailItem.getStrTo(), mailItem.getStrCC(),
				    fnameArray.toString());
				
			    regInfo.getServiceLogger().printErr( "returnVal from MAPI>>>>>>" + status);
			}
			catch (Exception ex)
			{
			    status = -1509;
			    regInfo.getServiceLogger().printErr( "Error in MapiMail : " + ex);
			}
			
			//Get iterator over vector, then iterate and delete each file
			Iterator itr = vectDocFileNames.iterator();
			// Downloaded files are removed whatever the MAPI result; this branch leaves the task
			// folder itself in place.
			while (itr.hasNext())
		    {	
				String fileName = (String) itr.next();
				regInfo.getServiceLogger().printErr("Deleting file >> " + fileName);
				boolean result = new File(fileName).delete();
				if(!result)
				{
					regInfo.getServiceLogger().printOut( "File Deletion Failed");
				}									
		    }
	
			return status;
		}
		else // DEFAULT SMTP
		{
			try
			{
				
			    // The sender comes from the mail item here, while the MAPI branch uses the
			    // configured mail name.
			    client.setUserEMail(mailItem.getStrFrom());
				mail = client.newMail();
			    
				StringTokenizer stTO = new StringTokenizer(mailItem.getStrTo(), token);
				java.util.ArrayList mailIdList = new java.util.ArrayList();
				while (stTO.hasMoreTokens())
				{
					String toEmailId =""; 
				    String to = stTO.nextToken();
				    if (to == null || to.trim().equals("") || to.trim().equalsIgnoreCase("null"))
				    {
				    	continue;
				    }
				    if (to.indexOf("@") <= 0 || to.indexOf(".", to.indexOf("@")) <= 0)
				    {			   

						try
						{
						    // A lookup failure aborts the whole mail with -1511; no attachments
						    // have been downloaded yet at this point, so nothing is left to
						    // delete.
						    mailIdList = getMailIdFromName(to);
						}
						catch (Exception ex)
						{
								regInfo.getServiceLogger().printErr(ex);
							   return -1511; 
						} 
						
						Iterator iter = mailIdList.iterator();
						String mailId;
						while (iter.hasNext())
						{
							mailId = (String) iter.next();
							// Resolved ids get the same shape test, so blank or malformed
							// directory entries are dropped without error.
							if (mailId.indexOf("@") > 0 && mailId.indexOf(".", mailId.indexOf("@")) > 0)
							{
								mail.setTo(mailId);
							}
						}
				    }
				    else
				    {
				    	mail.setTo(to.trim());
				    	// Only a literal address is kept for the read-receipt call below; for a
				    	// name resolved through the directory, toEmailId stays empty.
				    	toEmailId =to.trim();
				    }
				    // When read receipts are enabled, the receipt property is set once for each
				    // non-blank To token.
				    if(regInfo.getReadReceipt()){
				    	mail.setReceiptProperty(toEmailId);
				    }
				}//end of while
	
			    // CC follows the To rules, except that no read receipt is requested and literal
			    // addresses are trimmed before use.
			    StringTokenizer stCC = new StringTokenizer(mailItem.getStrCC(),token);
			    while (stCC.hasMoreTokens())
			    {
				String cc = stCC.nextToken();
				if (cc == null || cc.trim().equals("") || cc.trim().equalsIgnoreCase("null"))
				{
				    continue;
				}
				if (cc.indexOf("@") <= 0 || cc.indexOf(".", cc.indexOf("@")) <= 0)
				{
				    // cc is actually username
				    try
				    {
					mailIdList = getMailIdFromName(cc);
				    }
				    catch (Exception ex)
				    {regInfo.getServiceLogger().printErr(ex);
					return -1511; 
				    } 
				    
				    Iterator iter = mailIdList.iterator();
				    String mailId;
				    while (iter.hasNext())
				    {
					mailId = (String) iter.next();
					if (mailId.indexOf("@") > 0 && mailId.indexOf(".", mailId.indexOf("@")) > 0)
					{
					    mail.setCC(mailId.trim());
					}
				    }
				}
				else
				    mail.setCC(cc.trim());
			    }
			    		    
			    // BCC repeats the CC handling, calling setBCC instead of setCC.
			    StringTokenizer stBCC = new StringTokenizer(mailItem.getStrBCC(),token);
				while(stBCC.hasMoreTokens())
				{
					String bcc = stBCC.nextToken();
					if(bcc == null || bcc.trim().equals("") || bcc.trim().equalsIgnoreCase("null"))
					{
						continue;
					}
					if(bcc.indexOf("@") <= 0 || bcc.indexOf(".",bcc.indexOf("@")) <= 0)
					{
						try
						{
							mailIdList = getMailIdFromName(bcc);
						}
						catch(Exception ex)
						{regInfo.getServiceLogger().printErr(ex);
							return -1511;
						}
						
						Iterator iter = mailIdList.iterator();
						String mailId;
						while (iter.hasNext()) 
						{
						    mailId = (String) iter.next();
						    if (mailId.indexOf("@") > 0 && mailId.indexOf(".", mailId.indexOf("@")) > 0) 
						    {
						    	mail.setBCC(mailId.trim());
						    }
						}
					}
					else
						mail.setBCC(bcc.trim());					
				}// end of while
					
			    // Checked only after all three lists are processed. With no recipient left, the
			    // RuntimeException escapes mail(), because the handler below catches only
			    // EMailException.
			    if ((mail.getTo() == null || mail.getTo().length == 0) &&
				    (mail.getCC() == null || mail.getCC().length == 0) &&
				    	(mail.getBCC() == null || mail.getBCC().length == 0))
			    {
			    	throw new RuntimeException("SMTPAddressFailedException (No valid recipient in the mail)");
			    }			   
			    
			    String subject = mailItem.getStrSubject();
			    
			    // The hook text is prefixed with no separator, so hook '[EXT] ' and subject
			    // 'Invoice' give '[EXT] Invoice'; a null or empty hook result leaves the subject
			    // unchanged.
			    String strToAppend = executeUpdateMailSubject();				
				
				if(strToAppend != null && !strToAppend.equals( "" ) )
				{
					subject = strToAppend + subject;
				}
			    
			    mail.setSubject(subject);
			    
			    // Attachments are fetched only after recipients and subject are settled, so a
			    // recipient lookup failure never leaves downloaded files behind.
			    try{
					getAttachments(mailItem);
			    }
			    catch (ISPack.ISUtil.JPISException ex1)
				{
				    status = -1501;
				    regInfo.getServiceLogger().printErr(ex1);
				} 
				catch (Exception ex)
				{
				    status = -1501;
				    regInfo.getServiceLogger().printErr(ex);
				}			    
				
				if (status != 0)
				    return status;
			     Iterator it=vectDocFileNames.iterator();
			     while(it.hasNext())
			     {
			   	 regInfo.getServiceLogger().printOut("************** "+(String)it.next());  
			     }  
			   // A fresh iterator is needed because the logging loop above has used up the
			   // previous one.
			   it = vectDocFileNames.iterator(); 
			    // Without the zip flag, each downloaded file is attached on its own; with it,
			    // attachAsZip() sets the body itself and may replace it with the alternate
			    // message.
			    if(!mailItem.getZipFlag())
			    {
				String content = mailItem.getStrContentType();
				// Any content type that contains HTML in any case, such as text/html, sends the
				// body as HTML; null or any other type sends plain text.
				if( content != null && content.toUpperCase().indexOf( "HTML" ) >= 0)
				    mail.setHTMLContent(mailItem.getStrMessage());
				else
				    mail.setTextContent(mailItem.getStrMessage());
				
				while (it.hasNext())
				{
				    String fname = (String) it.next();
				    regInfo.getServiceLogger().printOut("Mailer.mail(): Attachment adding..." + fname);
				    mail.setAttachment(fname);
				}
			    }
			    else
			    {
			    	attachAsZip(mailItem, mail);
			    }
			    
			    int iPriority = mailItem.getIPriority();
			    regInfo.getServiceLogger().printOut("MAIL[iPriority]----> " + iPriority );
				
				// An item priority of 0 or less sets no priority, leaving the mail's default.
				if( iPriority==2 )
					mail.setMailPriority(PRIORITY_MEDIUM);
			    else if( iPriority==1 )
			        mail.setMailPriority(PRIORITY_LOW);
			    else if( iPriority>=3 )
			    	mail.setMailPriority(PRIORITY_HIGH);
			
			    // The cleanup below and the copy in the EMailException handler are the only places
			    // in this branch where the downloaded files and zips are removed.
			    client.send(mail);
				regInfo.getServiceLogger().printOut("Mailer.mail(): SUCCESS " );
			    
				String fileName = "";
							
				Iterator itr = vectDocFileNames.iterator();
				while (itr.hasNext())
			    {	
					fileName = (String) itr.next();
					regInfo.getServiceLogger().printOut("Deleting file >> " + fileName);
					boolean result = new File(fileName).delete();
					if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed1");
					}
					
					// With DMSId 1, each document sits in its own index subfolder, so that parent
					// is removed too; File.delete on a folder that is not empty just returns
					// false.
					if( MailAgent.DMSId == 1 )
					{
						result = new File(fileName).getParentFile().delete();
						if(!result)
						{
							regInfo.getServiceLogger().printOut( "File Deletion Failed2");
						}	
					}
					
			    }			

				Iterator zipItr = vectZipFileNames.iterator();
				while (zipItr.hasNext())
				{
					fileName = (String) zipItr.next();
				    regInfo.getServiceLogger().printOut("Deleting zip file >> " + fileName);
				    boolean result = new File(fileName).delete();
				    if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed3");
					}
				}
				
				// The task folder goes last, after its files and subfolders, since it cannot be
				// deleted while anything is still inside.
				boolean result = new File(System.getProperty("user.dir")+File.separator+"MailingAgentWorkspace"+File.separator+mailItem.getITaskId()).delete();
					if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed4");
					}
			}
			catch (EMailException ex)
			{
			    // The cause chain inspected below starts from the exception nested in the
			    // EMailException.
			    Exception sendException = ex.getNextException();
			    regInfo.getServiceLogger().printErr(sendException);
				
				String fileName = "";
			    Iterator itr = vectDocFileNames.iterator();
				while (itr.hasNext())
			    {	
					fileName = (String) itr.next();
					regInfo.getServiceLogger().printOut("Deleting file >> " + fileName);
					boolean result = new File(fileName).delete();
					if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed5");
					}
									
					if( MailAgent.DMSId == 1 )
					{
						result = new File(fileName).getParentFile().delete();
						if(!result)
						{
							regInfo.getServiceLogger().printOut( "File Deletion Failed6");
						}	
					}	
			    }	
				
				Iterator zipItr = vectZipFileNames.iterator();
				while (zipItr.hasNext())
			    {	
					fileName = (String) zipItr.next();
					regInfo.getServiceLogger().printOut("Deleting zip file >> " + fileName);
					boolean result = new File(fileName).delete();
					if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed7");
					}							
			    }
				
				boolean result = new File(System.getProperty("user.dir")+File.separator+"MailingAgentWorkspace"+File.separator+mailItem.getITaskId()).delete();
					if(!result)
					{
						regInfo.getServiceLogger().printOut( "File Deletion Failed8");
					}
											
			    
			    // Walks the nested exceptions: an AddressException anywhere returns -1503, a
			    // ConnectException is rethrown to the caller, and a link that is not a
			    // MessagingException ends the walk through the ClassCastException caught below.
			    while (sendException != null)
			    {
					if(sendException instanceof AddressException)
					{
						status = -1503;
						return status;
					    
					}
					if (sendException instanceof ConnectException)
					{
					    throw (ConnectException) sendException;
					}
					else
					{
						try
						{
							sendException = ((MessagingException) sendException).getNextException();
						}
						catch (Exception excep)
						{
							sendException = null;
						}
					}
			    }
			    // status is still 0 here, so the original EMailException is rethrown when no
			    // AddressException or ConnectException was found.
			    if (status != -1505)
				throw ex;
			}

			// Reached only after a successful send, so this returns 0.
			return status;
		}
	}

	/**
	 * To gather attachments for the Mail Item being mailed.
	 * 
	 * @param mailItem
	 * Mail Item object containing mail details.
	 * @throws JPISException
	 * If error occurred in communication with DMS. Propagated from called methods.
	 * @throws AppGenericException
	 * If error occurred while fetching a document.
	 */

	private void getAttachments(MailItem mailItem) throws ISPack.ISUtil.JPISException,
			com.garlevel.omni.wf.util.app.exception.AppGenericException
	{
		// Names, extensions and document indexes are parallel lists matched by position; the loop
		// stops at the shorter of the index and name lists, and a missing extension is taken from
		// the name.
		StringTokenizer stDocs = new StringTokenizer(mailItem.getStrAttachmentNames(), ";");
		StringTokenizer stExt = new StringTokenizer(mailItem.getStrAttachmentExts(), ";");
		StringTokenizer stIS = null;
		String directory = "";
		
		// Clearing first makes the vector hold only this item's files, so the delete loops in
		// mail() never touch files of earlier items.
		vectDocFileNames.clear();
		
		// The index separator depends on DMSId: a semicolon for 1 and a comma for 2.
		if(MailAgent.DMSId == 1)
		{
			stIS = new StringTokenizer(mailItem.getStrAttachmentISIndex(), ";");
		}
		else if(MailAgent.DMSId == 2)
		{
			/* Document indexes are comma separated */
			stIS = new StringTokenizer(mailItem.getStrAttachmentISIndex(), ",");
		}
		
		// Every download goes under user.dir/MailingAgentWorkspace/<task id>, normalized and
		// created if absent; mail() and attachAsZip() rebuild the same path.
		directory = System.getProperty("user.dir")+File.separator+"MailingAgentWorkspace"+File.separator+mailItem.getITaskId();
		directory = FilenameUtils.normalize(directory);
		File dir = new File(directory);
		if ( !dir.isDirectory())
		{
			dir.mkdirs();
		}

		while( stIS.hasMoreTokens() && stDocs.hasMoreTokens() )
		{
		    try
		    {
				String strISX = stIS.nextToken();
				String strDocNameX = stDocs.nextToken();
				String strExtX = null;
				
				if(stExt.hasMoreElements())
				{	
					strExtX = stExt.nextToken();
				}
					
			    /* No extension given: take it from the document name */
				if(strExtX==null || strExtX.trim().equals(""))
				{
				 // The split is at the last dot, so 'report.final.pdf' with no extension becomes
				 // name 'report.final' and extension 'pdf'; a name with no dot keeps its null or
				 // blank extension.
				 if(strDocNameX!=null && strDocNameX.indexOf('.')!=-1)
				 {
				     strExtX =strDocNameX.substring(strDocNameX.lastIndexOf('.')+1);
				     strDocNameX = strDocNameX.substring(0,strDocNameX.lastIndexOf('.'));
				 }
				}
				String fname = "";
				if (MailAgent.DMSId == 1)
				{
					// Each index gets its own subfolder named after the index with every #
					// replaced by 0, so documents with the same name from different indexes do not
					// collide; isInsideDirectory rejects an index that resolves outside the task
					// folder.
					String indexDirectory = directory + File.separator + strISX.replace('#', '0');
					File indexDir = new File(indexDirectory);
					if (!isInsideDirectory(dir, indexDir))
					{
						throw new IOException("Invalid document index: " + strISX);
					}
					
					// An existing subfolder is emptied first, so only this fetch's file is left in
					// it.
					if ( !indexDir.isDirectory() )
					{
						indexDir.mkdirs();
					}
					else
					{
						File[] indexFiles = indexDir.listFiles();
						for (File f : indexFiles) {
							
							boolean result = f.delete();
							if(!result)
							{
								regInfo.getServiceLogger().printOut( "File Deletion Failed8");
							}
						}
					}
					
				    // With a null extension the path ends in a bare dot, such as 'memo.'.
				    fname = indexDirectory+File.separator+strDocNameX+"."+(strExtX==null?"":strExtX);
				    if (!isInsideDirectory(indexDir, new File(fname)))
				    {
				    	throw new IOException("Invalid document name: " + strDocNameX);
				    }
				    // The index is split on #: the text before the first # is passed as one
				    // argument, and the text up to the next # or the end is the volume index, also
				    // used for the site lookup. For '12#3#x', these are '12' and '3'.
				    int indx = strISX.indexOf("#",0);
		    	    // The site id comes from the first document's volume and is reused for all
		    	    // later documents, whatever volume they are on.
		    	    if(siteId == null)
		    	    	getSiteId(strISX.substring(indx+1, strISX.indexOf("#",indx+1) > indx ? strISX.indexOf("#",indx+1) : strISX.length()));
		    	    WFDms.getDocument(regInfo, "", (short) 0, regInfo.getEngineName(), regInfo.getSessionId(),
		    	    		strISX.substring(indx+1, strISX.indexOf("#",indx+1) > indx ? strISX.indexOf("#",indx+1) : strISX.length()),
		    				strISX.substring(0,indx), siteId, strExtX, null, null, fname);
				    regInfo.getServiceLogger().printOut("fName >>> " + fname);
					vectDocFileNames.add(fname);
					continue;
				}
				else if(MailAgent.DMSId == 2)
				{
					// This case has no per-index subfolder, so two documents with the same name
					// and extension map to the same path.
					fname = directory + File.separator + strDocNameX + "." + ( strExtX == null ? "" : strExtX );
					if (!isInsideDirectory(dir, new File(fname)))
					{
						throw new IOException("Invalid document name: " + strDocNameX);
					}
					vectDocFileNames.add(fname);
					
					// The stream handed to getDocument_MT discards every byte written to it.
					java.io.OutputStream outStream = new java.io.OutputStream(){
						public void write(int b) throws java.io.IOException{
						}
					};
					// A process definition id that is not numeric throws NumberFormatException,
					// which the catch below wraps in AppGenericException.
					com.garlevel.omni.wf.util.SPISDocumentTxn.getDocument_MT(regInfo.wfsIP,
							regInfo.wfsPort, regInfo.appServerType, regInfo.getEngineName(), regInfo.getSessionId(),
							Integer.parseInt(mailItem.getStrProcessDefId()), 0/* version no */, strISX, fname, MailAgent.username,
							MailAgent.strpass_word, outStream);
				}
			
				
			}
			catch (ISPack.ISUtil.JPISException ex)
			{
			    // On any failure, the whole task folder, including documents already fetched, is
			    // removed before the exception propagates, so mail() never sends a partial set of
			    // attachments.
			    deleteDir( dir );
			    regInfo.getServiceLogger().printErr("Error in getdocument JPISException : " + ex.m_strMsg + " Error code : " + ex.m_nError);
			    throw ex;
			}
			catch (Exception ex)
			{
				deleteDir( dir );
				regInfo.getServiceLogger().printErr("Error in getdocument Exception :" + ex);
			    throw new com.garlevel.omni.wf.util.app.exception.AppGenericException(ex);
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The added trailing
	 * separator keeps /w/12/a from counting as inside /w/1, and the base folder itself does not
	 * count as inside.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Removes depth first, files and subfolders before the folder itself, because File.delete
	 * fails on a non-empty directory; each failure is logged and the walk goes on.
	 */
	private void deleteDir( File dir )
	{
		File[] listFiles = dir.listFiles(); 
		for (File file : listFiles) {
			if( file.isDirectory() )
				deleteDir(file);
			else
			{	    			
    			boolean result = file.delete();
    			if(!result)
    			{
    				regInfo.getServiceLogger().printOut( "File Deletion Failed9");
    			}
			}
		} 
		boolean result = dir.delete();
		if(!result)
		{
			regInfo.getServiceLogger().printOut( "File Deletion Failed10");
		}
		
	}
	
	/**
	 * Method to report Successful Mailing of Mail Item in Database by executing a WFMailQueueItemSuccess call
	 * 
	 * @param mailItem
	 * MailItem object containing mail item details.
	 * @param error
	 * 	Error string to be stored in the MailQueueElement.
	 * @param mailStatus
	 * 	Mailing Status to be stored in the MailQueueElement.
	 * @return
	 * Process Status code.
	 * @throws NGException
	 * If the server call fails. Propagated from called methods.
	 */
	public int reportSuccess(MailItem mailItem, String error, String mailStatus)
			throws com.garlevel.omni.wf.util.excp.NGException
	{
		
		int status = 0;
		
		// Sends the task id, agent name, error text, status and work item identifiers in one
		// request and returns the MainCode of the reply; a missing or non-numeric MainCode gives
		// -1504 instead of an exception.
		StringBuffer buff = CreateXML.WFMailQueueItemSuccess(regInfo.cabName, regInfo.getSessionId(),
				String.valueOf(mailItem.getITaskId()), regInfo.getStrAgentName(), error, mailStatus, 
				mailItem.getStrProcessInstanceId(), mailItem.getStrWorkitemId(), mailItem.getStrProcessDefId(),
				mailItem.getStrActivityId(), mailItem.getStrMailActionType() );
		
		String output = WFCallBroker.makeCall(regInfo, buff.toString());
		parser.setInput(output);
		
		try
		{
		    status = Integer.parseInt(parser.getValueOf("MainCode"));
		}
		catch (Exception ex)
		{
			regInfo.getServiceLogger().printErr(ex);
		    status = -1504;
		}
		
		return status;
	}
	
	/**
	 * Method to report Failed Mailing of Mail Item in Database by executing a WFMailQueueItemFail call
	 * 
	 * @param mailItem
	 * MailItem object containing mail item details.
	 * @param error
	 * 	Error string to be stored in the MailQueueElement.
	 * @param mailStatus
	 * 	Mailing Status to be stored in the MailQueueElement.
	 * @return
	 * Process Status code.
	 * @throws NGException
	 * If the server call fails. Propagated from called methods.
	 */
	public int reportFailure(MailItem mailItem, String error, String mailStatus)
			throws com.garlevel.omni.wf.util.excp.NGException
	{
	   // Delegates with resetNoOfTrials set to false.
	   return reportFailure(mailItem, error, mailStatus, false);
	}

	/**
	 * Method to report Failed Mailing of Mail Item in Database by executing a WFMailQueueItemFail call
	 * 
	 * @param mailItem
	 * MailItem object containing mail item details.
	 * @param error
	 * 	Error string to be stored in the MailQueueElement.
	 * @param mailStatus
	 * 	Mailing Status to be stored in the MailQueueElement.
	 * @return
	 * Process Status code.
	 * @throws NGException
	 * If the server call fails. Propagated from called methods.
	 */
	
	public int reportFailure(MailItem mailItem, String error, String mailStatus, boolean resetNoOfTrials)
	throws com.garlevel.omni.wf.util.excp.NGException
	{
		
		int status = 0;
		
		// Unlike reportSuccess, this request carries only the task id, agent name, error text and
		// status; the MainCode handling is the same, with -1504 on a bad reply.
		StringBuffer buff = CreateXML.WFMailQueueItemFail(regInfo.cabName,
				regInfo.getSessionId(), String.valueOf(mailItem.getITaskId()),
				regInfo.getStrAgentName(), error, mailStatus);
		
		String output = WFCallBroker.makeCall(regInfo, buff.toString());
		parser.setInput(output);
		try
		{
		    status = Integer.parseInt(parser.getValueOf("MainCode"));
		}
		catch (Exception ex)
		{
			regInfo.getServiceLogger().printErr(ex);
		    status = -1504;
		}
		
		return status;
	}

	/**
	 * Method to get the Mail id corresponding to the User/Group name passed, by executing a NGOGetIDFromName call
	 * 
	 * @param name
	 *            name of user/group whose mail id is required.
	 * @return
	 * ArrayList of Mail Ids (one mail id in case of user, and more in case of group).
	 * @throws AppGenericException
	 * If Error occurred in communication with DMS. Propagated from called methods.
	 * @throws XMLParseException
	 * If Error occurred in Parsing DMS call (NGOGetIDFromName) Output. Propagated from called methods.
	 * @throws NGException
	 * If Error occurred in communication with DMS. Propagated from called methods.
	 */
	private java.util.ArrayList getMailIdFromName(String name)
			throws com.garlevel.omni.wf.util.app.exception.AppGenericException,
			com.garlevel.omni.wf.util.excp.NGException,
			com.garlevel.omni.wf.util.xml.exception.XMLParseException
	{
	    String outputXML = null;
	    int nStatus = 0;
	    int objIndex = 0;
	    String mailId = "";
	    String userName = "";
	    boolean bGetUsers = true;

	    StringBuffer strBuff = new StringBuffer(100);
	    java.util.ArrayList mailList = new java.util.ArrayList();
		// First looks the name up as a user; with status 0, a second call fetches that user's
		// properties to read the mail id.
		strBuff = CreateXML.NGOGetIDFromName(regInfo.cabName, regInfo.getDmsSessionId(), name,"U");
		// U for user find for name
		outputXML = WFCallBroker.execUpdateOperation(regInfo, strBuff.toString(), "OmniDocs", true);
		parser.setInput(outputXML);
		// A missing or non-numeric Status throws NumberFormatException, which mail() turns into
		// -1511.
		nStatus = Integer.parseInt(parser.getValueOf("Status"));
		if (nStatus == 0)
		{
			objIndex = Integer.parseInt(parser.getValueOf("ObjectIndex"));
			// get user property to get mail id
			strBuff = CreateXML.NGOGetUserProperty(regInfo.cabName, regInfo.getDmsSessionId(),
					objIndex);
			outputXML = WFCallBroker.execUpdateOperation(regInfo, strBuff.toString(), "OmniDocs", true);
			parser.setInput(outputXML);
			nStatus = Integer.parseInt(parser.getValueOf("Status"));
			if (nStatus == 0)
			{
				
				// Only a user whose UserAlive is Y contributes an address, so an inactive user
				// gives an empty list and is dropped from the mail without error.
				if(parser.getValueOf("UserAlive").equalsIgnoreCase("Y"))
				{
					mailId = parser.getStringValueOf("MailId", 0, Integer.MAX_VALUE, false, "");
									
					if(!mailId.equals(""))
					{
						mailList.add(mailId);
					}
				}
			}
			else
			{
				throw new AppGenericException( "NGOGetUserProperty call Failed");
			}
		}
		else if (nStatus == -50003)
		{
			// User name not found try to find group
			// if group search is enabled mail to all members of the group
			
			if (regInfo.getResourceBundle() == null)
			{
				regInfo.getServiceLogger().printOut(" No property file loaded with name NGWFMailingAgent");
				regInfo.getServiceLogger().printErr(new Exception( "No property file loaded with name NGWFMailingAgent" ));
			}
			else
			{
				try
				{
					bGetUsers = regInfo.getResourceBundle().getString("GET_USERS")
							.equalsIgnoreCase("Y");
				}
				catch (Exception ex)
				{regInfo.getServiceLogger().printErr(ex);
				}
			}
	
			// Group search runs unless GET_USERS is present and not Y; a null bundle or a missing
			// key leaves bGetUsers true. With it off, the name itself is returned, and mail() then
			// drops it because it already failed the address shape test.
			if (bGetUsers)
			{
				strBuff = CreateXML.NGOGetIDFromName(regInfo.cabName, regInfo.getDmsSessionId(), name,"G");
				// G for group search
				outputXML = WFCallBroker.execUpdateOperation(regInfo, strBuff.toString(), "OmniDocs", true);
				parser.setInput(outputXML);
				nStatus = Integer.parseInt(parser.getValueOf("Status"));
				if (nStatus == 0)
				{
					//group Found
					objIndex = Integer.parseInt(parser.getValueOf("ObjectIndex"));
					// get UserList to fetch all user(s) in a gruop
					strBuff = CreateXML.NGOGetUserListExt(regInfo.cabName, regInfo.getDmsSessionId(),
							objIndex, 50);
	
					// The member list is requested once, with 50 as the last argument, and only
					// this one reply is parsed.
					outputXML = WFCallBroker.execUpdateOperation(regInfo, strBuff.toString(), "OmniDocs", true);
					parser.setInput(outputXML);
					nStatus = Integer.parseInt(parser.getValueOf("Status"));
	
					if (nStatus == 0)
					{
						int noOfRecordsFetched = Integer.parseInt(parser
								.getValueOf("NoOfRecordsFetched"));
	
					    int start = 0;
					    int end = Integer.MAX_VALUE;
					    
						if (noOfRecordsFetched > 0)
						{
							for (int i = 0; i < noOfRecordsFetched; i++)
							{
							    // Each pass finds the next User element after the previous
							    // element's end and reads UserAlive and Mail within those bounds;
							    // resetting end to Integer.MAX_VALUE lets the next search scan the
							    // rest of the reply.
							    start = parser.getStartIndexOf("User", start, end);
							    end = parser.getEndIndexOf("User", start, end);
							    
								if (parser
										.getStringValueOf("UserAlive", start, end, false, "N").equalsIgnoreCase("Y"))
								{
								    mailId = parser.getStringValueOf("Mail", start, end, false, "");
									if (!mailId.equals(""))
									{
									    mailList.add(mailId);
									}
								}
								
								start = end;
								end = Integer.MAX_VALUE;
							}
						}
					}
					else
					{
						throw new AppGenericException( "NGOGetUserListExt call Failed");
					}
				}
				else if (nStatus == -50013)
					// neither group not username matched with criteria
					// return entered string
					mailList.add(name);
				else
					throw new AppGenericException( "NGOGetIDFromName call Failed");
			}
			else
			{
				mailList.add(name);
			}
		}
		else
		{
			// Any user lookup status other than 0 or -50003 aborts with AppGenericException.
			throw new AppGenericException( "NGOGetIDFromName call Failed");
		}
	
		return mailList;
	}

	/**
	 * Method to compress(zip) attachments and attach it as a zip file to the mail.
	 * 
	 * @param mailItem
	 *            MailItem element containing name of the zip, content type and
	 *            the message.
	 * @param mail
	 *            EMail object to attach the zip to.
	 * @throws EMailException
	 * If the zip cannot be built or attached, so that the mail is not sent without it.
	 */
	private void attachAsZip(MailItem mailItem, EMail mail) throws EMailException
	{
	    try
	    {	
	    	// Entry names already used in this zip, used to spot two attachments with the same
	    	// file name.
	    	ArrayList<String> zipFiles = new ArrayList<String>();
	    	BufferedInputStream origin = null;
		    String tempDir = System.getProperty("user.dir")+File.separatorChar+"MailingAgentWorkspace"+File.separator+mailItem.getITaskId();
		    tempDir = FilenameUtils.normalize(tempDir);
		    File tempDirObj = new File(tempDir);
		    if(!tempDirObj.exists()) tempDirObj.mkdirs();          
			String fileName = tempDir + File.separatorChar + mailItem.getZipName() + ".zip";
			File zipFile = new File(fileName);
			// Rejects a zip name that would resolve outside the task folder.
			if (!isInsideDirectory(tempDirObj, zipFile))
			{
				throw new IOException("Invalid zip name: " + mailItem.getZipName());
			}
			// createNewFile returns false when the file already exists; the FileOutputStream below
			// truncates it in either case.
			boolean result = zipFile.createNewFile();
			if(!result)
			{
				regInfo.getServiceLogger().printOut( "File Creation Failed");
			}
			FileOutputStream dest = new FileOutputStream(fileName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				    dest));
			byte data[] = new byte[BUFFER];
			Iterator it = vectDocFileNames.iterator();
			while (it.hasNext())
			{
				String nextFile=(String) it.next();
				String nextFileName = nextFile;
				// The entry name is the part after the last separator, so /w/7/3/a.pdf becomes
				// a.pdf.
				if(nextFile.contains(String.valueOf(File.separatorChar)))
				{
					nextFileName=nextFile.substring(nextFile.lastIndexOf(String.valueOf(File.separatorChar))+1);
				}
			    regInfo.getServiceLogger().printOut("Adding file to Zip : "+nextFile);
			    FileInputStream fi = new FileInputStream(nextFile);
			    origin = new BufferedInputStream(fi, BUFFER);
			    // duplicate entry names get a timestamp before the extension
			    if(!zipFiles.contains(nextFileName))
			    {
			    	zipFiles.add(nextFileName);
			    }
			    else
			    {
			    	// A repeated name gets the current milliseconds inserted before its last dot,
			    	// or appended when it has no dot, so a second a.pdf becomes a<millis>.pdf.
			    	int index = nextFileName.lastIndexOf('.');
			    	if(index != -1)
			    	{
			    		nextFileName = nextFileName.substring(0, index) + System.currentTimeMillis() + nextFileName.substring(index);
			    	}
			    	else
			    	{
			    		nextFileName += System.currentTimeMillis();
			    	}
			    	zipFiles.add(nextFileName);
			    }
			    ZipEntry entry = new ZipEntry(nextFileName);
			    out.putNextEntry(entry);
			    IOUtils.copyLarge(origin, out);
			    origin.close();
			}
			// Closing finishes the archive and flushes it to disk, so zipFile.length() below sees
			// the final size.
			out.close();
			
			String content = mailItem.getStrContentType();
			
			// MaxZipSize is in kilobytes, and 0 means no limit. With 500, a zip over 512000 bytes
			// is not attached, and the alternate message becomes the body instead. A non-numeric
			// value throws and ends up as EMailException.
			if( Integer.parseInt( mailItem.getMaxZipSize() ) != 0 && zipFile.length()>Integer.parseInt( mailItem.getMaxZipSize() ) * 1024 )
			{
				regInfo.getServiceLogger().printOut("Zip size limit exceeded.");
				if( content != null && content.toUpperCase().indexOf( "HTML" ) >= 0)
					mail.setHTMLContent(mailItem.getAlternateMessage());
				else
					mail.setTextContent(mailItem.getAlternateMessage());
				
			}
			else
			{
				if( content != null && content.toUpperCase().indexOf( "HTML" ) >= 0)
					mail.setHTMLContent(mailItem.getStrMessage());
				else
					mail.setTextContent(mailItem.getStrMessage());
				mail.setAttachment(fileName);
			}
			// Recorded whether or not the zip was attached, so mail() deletes it in both cases.
			vectZipFileNames.add(fileName);
	    }
	    catch (Exception e)
	    {			
			regInfo.getServiceLogger().printErr(e);
			// Wrapping it as EMailException sends control to the EMailException handler in mail(),
			// which deletes the files and inspects the cause chain like a send failure.
			throw new EMailException(e.toString(), e);
	    }
	}
	
	/**
	 * Requests the volume attributes and stores PreferredSiteId in siteId when Status is 0; a
	 * non-zero status or an exception is only logged and leaves siteId unchanged. It uses a local
	 * XMLParser rather than the shared field.
	 */
	private void getSiteId(String volumeIndex)
	{
		String outputXML = null;
	    String input = null;
	    input = CreateXML.NGOISGetVolumeAttributes(regInfo.getEngineName(), volumeIndex).toString();
	    XMLParser xmlParser = new XMLParser();
		
		try
		{
			outputXML = WFCallBroker.makeCall(regInfo, input);
	    	xmlParser.setInput(outputXML);
	    	
    	    int status = Integer.parseInt(xmlParser.getStringValueOf("Status",0,Integer.MAX_VALUE,true,null));
    	    if(status == 0)
    	    {
    	    	siteId = xmlParser.getStringValueOf("PreferredSiteId",0,Integer.MAX_VALUE,true,"");
    	    }
    	    else
    	    	regInfo.getServiceLogger().printOut(" return status of NGOISGetVolumeAttributes is not zero  , Status: " + status);
		}
		catch(Exception exp)
		{
			regInfo.getServiceLogger().printErr(exp);
			regInfo.getServiceLogger().printOut("Error in makecall for [NGOISGetVolumeAttributes] in getSiteId()");
		}
	}
	
/**
	 * This method is used for executing "updateMailSubject" hook
	 * @return String to prepend to the mail subject
	 */
	private String executeUpdateMailSubject()
	{
		String subjectHeaderStr = "";
		try
		{
			// Loads the hook class by name, creates it with its no-argument constructor and calls
			// updateMailSubject(regInfo) reflectively on every mail; Class.forName throws rather
			// than returning null, so a missing class ends up in the catch.
			Class clazz = Class.forName( "com.garlevel.omni.wf.mailagent.WFMailingAgentHook" );
    		if ( clazz != null )
    		{
				java.lang.reflect.Method method = clazz.getMethod ( "updateMailSubject", new Class[]{ MailAgentRegInfo.class } );
				Object instance = clazz.newInstance();
				subjectHeaderStr = ( java.lang.String ) method.invoke( instance, new Object[] { regInfo } );
    		}
		}
		catch(Exception ex)
		{
			regInfo.getServiceLogger().printErr( "Error in executing updateMailSubject hook" );
			regInfo.getServiceLogger().printErr( ex );
			// On failure this returns a single space, which is not empty, so mail() still puts it
			// in front of the subject.
			subjectHeaderStr = " ";
		}
		
		return subjectHeaderStr;
	}
}
