/*
 * Exercises MailParser two ways: the first test launches its main class as a separate JVM in a
 * temporary working folder holding copied settings and a mails folder, then reads the XML, body
 * and attachment files left beside each .eml; the other tests call parseEml directly with one
 * folder as both source and target. The eml helper builds every message, so all cases share one
 * sender, three recipients and one date, and differ only in subject, attachment and the edits a
 * test applies to the text.
 */
package com.garlevel.omni.mail.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs MailParser.main in a copy of its working folder on .eml files made here. */
class MailParserTest {
    /**
     * JUnit gives each test its own empty folder, so output from one test never reaches another;
     * the second-run test relies on starting with no earlier output.
     */
    @TempDir
    Path work;

    /**
     * Builds a CRLF-terminated message: a null attachment gives a single-part text/plain mail, and
     * any other name gives multipart/mixed with an HTML body part and one base64 part carrying
     * that name as both its Content-Type name and its Content-Disposition filename.
     */
    static String eml(String subject, String attachment) {
        // Addresses spread over To and Cc let the assertions check that every recipient reaches
        // the XML, not only the first.
        String head = "From: Ann <ann@example.org>\r\nTo: bob@example.org, carl@example.org\r\nCc: dora@example.org\r\n"
                + "Subject: " + subject + "\r\nDate: Mon, 7 Dec 2026 10:00:00 +0000\r\nMIME-Version: 1.0\r\n";
        // The plain body ends in CRLF, which plainMailGetsItsBodyFile expects to be kept byte for
        // byte in body.html.
        if (attachment == null) return head + "Content-Type: text/plain; charset=us-ascii\r\n\r\nPlain body\r\n";
        return head + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\nContent-Type: text/html; charset=us-ascii\r\n\r\n"
                + "<p>See attached</p>\r\n--b1\r\nContent-Type: text/plain; name=\"" + attachment + "\"\r\n"
                + "Content-Disposition: attachment; filename=\"" + attachment + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + "cm93MSxyb3cy\r\n--b1--\r\n";
    }

    @Test
    void parsesEachMailIntoXmlBodyAndAttachments() throws Exception {
        // main reads its .ini and log4j settings from the working directory, so both are copied
        // from the shipped folder before the child starts.
        for (String n : new String[] {"mailparser.ini", "mailparser_log4j.properties"})
            Files.copy(Paths.get("036_parser/mailparser", n), work.resolve(n));
        Path mails = Files.createDirectories(work.resolve("mails"));
        Files.writeString(mails.resolve("one.eml"), eml("First", "list.csv"));
        Files.writeString(mails.resolve("two.eml"), eml("Second", "notes.txt"));
        Files.writeString(mails.resolve("three.eml"), eml("Third", null));
        // The .bak name checks that only files ending in .eml are picked up; the last assertion
        // accepts neither naming of its output.
        Files.writeString(mails.resolve("skip.eml.bak"), eml("Skipped", null));
        // The child runs on the same JVM and classpath as the test, with stderr merged into
        // console.txt so a failing assertion can show what main printed.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.garlevel.omni.mail.parser.MailParser")
                .directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("console.txt").toFile()).start();
        // waitFor returns false on timeout, which fails here instead of hanging; the exit code is
        // not checked, only the files left behind.
        assertTrue(p.waitFor(1, TimeUnit.MINUTES));
        String console = Files.readString(work.resolve("console.txt"));

        // Output is named after the .eml without its extension: one.eml gives one.xml and a folder
        // one holding body.html and the attachment under its own filename.
        String one = Files.readString(mails.resolve("one.xml"));
        assertTrue(one.contains("<HasAttachments>True</HasAttachments>") && one.contains("<Subject>First</Subject>")
                && one.contains("<AttachmentCount>1</AttachmentCount>") && one.contains("bob@example.org")
                && one.contains("carl@example.org") && one.contains("dora@example.org"), one + console);
        // Exact equality means the decoded attachment is written with nothing of the line ending
        // before the closing boundary.
        assertEquals("row1,row2", Files.readString(mails.resolve("one/list.csv")));
        assertTrue(Files.readString(mails.resolve("one/body.html")).contains("See attached"));
        assertTrue(Files.exists(mails.resolve("two/notes.txt")));
        String three = Files.readString(mails.resolve("three.xml"));
        assertTrue(three.contains("<HasAttachments>False</HasAttachments>") && three.contains("<AttachmentCount>0</AttachmentCount>"), three);
        assertFalse(Files.exists(mails.resolve("skip.eml.xml")) || Files.exists(mails.resolve("skip.xml")));
    }

    @Test
    void plainMailGetsItsBodyFile() throws Exception {
        // The .eml sits directly in work, and parseEml gets work as both source and target, so
        // three.xml and the three folder land beside it.
        Files.writeString(work.resolve("three.eml"), eml("Third", null));
        new MailParser().parseEml(work.toString(), work.toString());
        // Unlike the HTML body of a multipart mail, the CRLF after the plain body stays in the
        // file.
        assertEquals("Plain body\r\n", Files.readString(work.resolve("three/body.html")));
    }

    @Test
    void secondRunReplacesBodyAndAttachmentFiles() throws Exception {
        Files.writeString(work.resolve("one.eml"), eml("First", "list.csv"));
        new MailParser().parseEml(work.toString(), work.toString());
        // Parsing the same folder again must overwrite list.csv and body.html rather than append
        // to them or fail because they exist; exact equality after the second run catches both.
        new MailParser().parseEml(work.toString(), work.toString());
        assertEquals("row1,row2", Files.readString(work.resolve("one/list.csv")));
        assertEquals("<p>See attached</p>", Files.readString(work.resolve("one/body.html")));
    }

    @Test
    void nestedAlternativeBodyIsWrittenAsItsHtmlPart() throws Exception {
        // Swaps the HTML part for a multipart/alternative with a text child and an HTML child; the
        // HTML child is expected as body.html and its content type in the XML.
        Files.writeString(work.resolve("alt.eml"), eml("Alt", "list.csv").replace("Content-Type: text/html; charset=us-ascii\r\n\r\n<p>See attached</p>\r\n",
                "Content-Type: multipart/alternative; boundary=\"b2\"\r\n\r\n--b2\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\nSee attached\r\n"
                + "--b2\r\nContent-Type: text/html; charset=us-ascii\r\n\r\n<p>See attached</p>\r\n--b2--\r\n"));
        new MailParser().parseEml(work.toString(), work.toString());
        assertEquals("<p>See attached</p>", Files.readString(work.resolve("alt/body.html")));
        String xml = Files.readString(work.resolve("alt.xml"));
        assertTrue(xml.contains("<ContentType>text/html; charset=us-ascii</ContentType>"), xml);
    }

    @Test
    void toNameInAnUnknownCharsetKeepsEveryAddress() throws Exception {
        // Bob's display name becomes an RFC 2047 encoded word in a charset Java does not know;
        // decoding it must not drop bob or the following address.
        Files.writeString(work.resolve("four.eml"), eml("Fourth", null).replace("To: bob@example.org", "To: =?x-unknown?Q?Bob?= <bob@example.org>"));
        new MailParser().parseEml(work.toString(), work.toString());
        String xml = Files.readString(work.resolve("four.xml"));
        assertTrue(xml.contains("bob@example.org") && xml.contains("carl@example.org"), xml);
    }
}
