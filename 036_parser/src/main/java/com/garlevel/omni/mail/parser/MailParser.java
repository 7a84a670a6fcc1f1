/*
 * Scans a folder for files ending in .eml (any letter case), and for each one builds an XML
 * summary with Mail and XMLGenerator, then writes it as a .xml file in the same folder. The
 * summary covers the attachment flag and count, subject, date, sender, To and Cc addresses,
 * content type and size. A separate copy step moves .eml files into another folder.
 * runScheduledJob and main read SourceFolder and DestinationFolder from mailparser.ini in the
 * working directory and then run the parse step. Nothing is held between calls except the logger.
 */
package com.garlevel.omni.mail.parser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class MailParser {
    Logger logger = Logger.getLogger("MailParserLog");

    /**
     * Copies each .eml file in strSourceFolder into strDestinationFolder under the same name, in
     * 1024-byte chunks, and deletes the source only after its copy has finished. If reading or
     * writing throws, the exception propagates before the delete, so that source file stays in
     * place.
     */
    public void movefile(String strSourceFolder, String strDestinationFolder) throws FileNotFoundException, IOException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File fSource = new File(strSourceFolder);
        // listFiles returns null when the path is not a directory, so fList is only used inside
        // the isDirectory check below.
        File[] fList = fSource.listFiles();
        String text = "";
        String destinationPath = "";
        File destinationFolder = new File(strDestinationFolder);
        if (fSource.isDirectory()) {
            int fCount = fList.length;
            for (int i = 0; i < fCount; i++) {
                String strFileName = fList[i].getAbsolutePath();
                // The extension is the text after the last dot, compared case-insensitively; for
                // C:\in\a.EML it is "EML", which matches.
                if ((fList[i].isFile()) && (strFileName.substring(strFileName.lastIndexOf(".") + 1).equalsIgnoreCase("eml"))) {
                    File sourcesFile = new File(fList[i].getPath());

                    fis = new FileInputStream(sourcesFile);
                    fos = null;
                    try {
                        bis = new BufferedInputStream(fis);

                        String fileName = sourcesFile.getName();

                        destinationPath = destinationFolder + File.separator + fileName;

                        // replaces an existing file of the same name in the destination
                        fos = new FileOutputStream(destinationPath, false);
                        bos = new BufferedOutputStream(fos);
                        int bytesRead;
                        byte[] buffer = new byte[1024];
                        while ((bytesRead = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } finally {
                        fis.close();
                        if (fos != null) {
                            fos.close();
                        }
                    }
                    sourcesFile.delete();
                }
            }
        }
    }

    /**
     * For each .eml file, the XML is built in a fixed order: the MailXml opening tag, then
     * HasAttachments, Subject, Date, From, the ToAddress and CcAddress groups, AttachmentCount,
     * ContentType and EmlFileSize, then the closing tag. Every Mail call receives the message
     * object that setEmlFile returned for that file.
     */
    public void parseEml(String strSourceFolder, String strDestinationFolder) throws IOException, MessagingException {
        File fSrc = new File(strSourceFolder);
        File[] fList = fSrc.listFiles();
        String size = "";
        String subject = "";
        String bodyContent = "";
        if (fSrc.isDirectory()) {
            int fCount = fList.length;
            for (int i = 0; i < fCount; i++) {
                String strFileName = fList[i].getAbsolutePath();
                if ((fList[i].isFile()) && (strFileName.substring(strFileName.lastIndexOf(".") + 1).equalsIgnoreCase("eml"))) {

                    File fSourcesFile = new File(fList[i].getPath());
                    Mail mail = new Mail();
                    String strBody = "";
                    ArrayList arrToList = new ArrayList();
                    ArrayList arrList = new ArrayList();
                    Object messageEml = new Object();
                    // XMLGenerator keeps its text in a static buffer that its constructor resets,
                    // so a fresh generator is needed for each file, created before any tag is
                    // added.
                    XMLGenerator xmlGenerator = new XMLGenerator();
                    messageEml = mail.setEmlFile(fSourcesFile.getPath());
                    xmlGenerator.addTag("MailXml", 's');

                    mail.getEmlBody(messageEml);
                    int attachCount = 0;

                    attachCount = mail.getAttachmentCount(messageEml);
                    logger.debug("attachCount : " + attachCount);

                    if (attachCount > 0) {
                        xmlGenerator.addValue("HasAttachments", "True");
                        try {
                            mail.getAttachments(messageEml);
                        } catch (Exception e) {

                            System.out.println(" exception : " + e + " : " + e.getMessage());
                        }
                    } else {
                        xmlGenerator.addValue("HasAttachments", "False");
                    }

                    arrToList = mail.getToRecipients(messageEml);
                    String mailXml = "";
                    subject = mail.getSubject(messageEml);
                    size = mail.getSize(messageEml);
                    ArrayList arrCcList = mail.getCcRecipients(messageEml);
                    bodyContent = mail.getEmlBodyContentType(messageEml);

                    // addValue(String, String) trims its value, so a null subject would throw
                    // there; when the subject is null, the element is left out.
                    if (subject != null) {
                        xmlGenerator.addValue("Subject", subject);
                    }
                    xmlGenerator.addValue("Date", mail.getDate(messageEml));
                    xmlGenerator.addValue("From", mail.getFromSender(messageEml));
                    xmlGenerator.addTag("ToAddress", 's');
                    xmlGenerator.addValue("To", arrToList);
                    xmlGenerator.addTag("ToAddress", 'e');

                    xmlGenerator.addTag("CcAddress", 's');
                    // The Cc element is written only if the list's text contains an @; an empty
                    // list prints as [], which leaves an empty CcAddress group.
                    if (arrCcList.toString().contains("@")) {
                        xmlGenerator.addValue("Cc", arrCcList);
                    }
                    xmlGenerator.addTag("CcAddress", 'e');

                    xmlGenerator.addValue("AttachmentCount", mail.getAttachmentCount(messageEml));
                    xmlGenerator.addValue("ContentType", bodyContent);
                    xmlGenerator.addValue("EmlFileSize", size);
                    xmlGenerator.addTag("MailXml", 'e');

                    mailXml = xmlGenerator.getXml();
                    // the XML is written next to the .eml file, with the extension replaced by "xml"
                    String strFileLocation = strFileName.substring(0, strFileName.lastIndexOf(File.separator)) + File.separator + strFileName.substring(strFileName.lastIndexOf(File.separator), strFileName.lastIndexOf(".") + 1) + "xml";
                    xmlGenerator.writeToFile(strFileLocation, mailXml);
                }
            }
        }
    }

    /**
     * Reads the two folder names from mailparser.ini, relative to the working directory, and runs
     * parseEml on a new MailParser. Any exception is printed rather than thrown, so a scheduler
     * calling this never sees a failure. A property missing from the file comes back as null and
     * is passed on as it is.
     */
    public void runScheduledJob() {
        MailParser mailParserObj = new MailParser();
        String strSourceFolder = "";
        String strDestinationFolder = "";
        FileInputStream fis = null;
        try {
            Properties properties = new Properties();
            fis = new FileInputStream("mailparser.ini");
            properties.load(fis);
            strSourceFolder = properties.getProperty("SourceFolder");
            System.out.println(" source folder : " + strSourceFolder);
            strDestinationFolder = properties.getProperty("DestinationFolder");
            System.out.println(" destination folder : " + strDestinationFolder);
            mailParserObj.parseEml(strSourceFolder, strDestinationFolder);
        } catch (Exception e) {
            System.out.println("exception : " + e + " : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The properties stream is closed whether loading or parsing succeeded; a failure to
            // close is logged through java.util.logging instead of log4j.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(MailParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Does the same as runScheduledJob when the program is started from the command line; the
     * arguments are not read.
     */
    public static void main(String args[]) {

        MailParser mailParserObj = new MailParser();
        String strSourceFolder = "";
        String strDestinationFolder = "";
        FileInputStream fis = null;
        try {
            Properties properties = new Properties();
            fis = new FileInputStream("mailparser.ini");
            properties.load(fis);
            strSourceFolder = properties.getProperty("SourceFolder");
            System.out.println(" source folder : " + strSourceFolder);
            strDestinationFolder = properties.getProperty("DestinationFolder");
            System.out.println(" destination folder : " + strDestinationFolder);
            mailParserObj.parseEml(strSourceFolder, strDestinationFolder);
        } catch (Exception e) {
            System.out.println("exception : " + e + " : " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(MailParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
