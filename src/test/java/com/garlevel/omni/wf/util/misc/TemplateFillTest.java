/*
 * Checks that WFGenerateResponse fills the tags of the shipped Word template, working on a copy in
 * a fresh temporary folder for each test. The WDGC tool runs in a child JVM through main. The test
 * writes the wrapper's address into ngutilityconfig.properties in that folder, which is the
 * child's working directory and first classpath entry. The child's console goes to out.txt, whose
 * "result N" line carries the return code. The Apache tool runs in process. Each result is checked
 * by reading the filled .doc back with HWPF.
 */
package com.garlevel.omni.wf.util.misc;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.wf.util.app.res.NGResourceBundle;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.apache.poi.hwpf.HWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.wdgc.WDGCWrapperStandIn;

/** 044's WFGenerateResponse, called plainly (no service logger set), on the shipped Word template 044_wf/templates/letter.doc. */
class TemplateFillTest
{
	@TempDir
	Path work;

	/** README example: java -cp .:... TemplateFillTest <template> <argList> <pdf> <tool>, run from a folder holding ngutilityconfig.properties. */
	public static void main(String[] args)
	{
		// Loads ngutilityconfig, where the tests put WDGCWrapperIP and WDGCWrapperPort, before
		// generateResponse runs.
		NGResourceBundle.loadResources(new String[]{"ngutilityconfig"}, "UTF-8"); // as AbstractApplication does
		// The arguments are the template, the tag list, the PDF flag and the tool, with a null
		// logger. The tests search the printed "result " line for 0 or -1.
		System.out.println("result " + new WFGenerateResponse().generateResponse(args[0], args[1], Boolean.parseBoolean(args[2]), null, args[3], ""));
	}

	@Test
	void defaultToolSendsTheTemplateToTheWdgcWrapper() throws Exception
	{
		Path doc = Files.copy(Paths.get("044_wf/templates/letter.doc"), work.resolve("letter.doc"));
		// Port 0 lets the system pick a free port. The wrapper socket closes when this block ends,
		// after the child has finished.
		try (ServerSocket wdgc = WDGCWrapperStandIn.start(0)) {
			Files.writeString(work.resolve("ngutilityconfig.properties"), "WDGCWrapperIP=127.0.0.1\nWDGCWrapperPort=" + wdgc.getLocalPort() + "\n");
			// Each tag entry has the form &<tag>&value@n. This child asks for a PDF ("true")
			// through the WDGC tool.
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					work + File.pathSeparator + System.getProperty("java.class.path"), TemplateFillTest.class.getName(),
					doc.toString(), "&<Name>&Alice Moreau@10&<Amount>&250.00@6", "true", "WDGC")
					.directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("out.txt").toFile()).start();
			// waitFor returns false on timeout, so a hung child fails the test instead of blocking
			// it.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			// The child's whole console is the failure message, so a failed run shows why.
			assertTrue(Files.readString(work.resolve("out.txt")).contains("result 0"), Files.readString(work.resolve("out.txt")));
		}
		try (FileInputStream in = new FileInputStream(doc.toFile())) {
			// The template is filled in place, so the copied letter.doc itself now holds the name.
			assertTrue(new HWPFDocument(in).getRange().text().contains("Dear Alice Moreau,"));
		}
		// Files.size throws if letter.pdf is missing, so this also checks that the PDF was written
		// beside the template.
		assertTrue(Files.size(work.resolve("letter.pdf")) > 0);
	}

	@Test
	void apacheToolFillsTheTagsInPlace() throws Exception
	{
		Path doc = Files.copy(Paths.get("044_wf/templates/letter.doc"), work.resolve("letter.doc"));
		// The amount is padded with spaces, and the assertion below expects "of 250.00 is", so the
		// padding must be trimmed.
		int r = new WFGenerateResponse().generateResponse(doc.toString(), "&<Name>&Alice Moreau@10&<Amount>&  250.00 @6", false, null, "Apache", "");
		assertEquals(0, r);
		try (FileInputStream in = new FileInputStream(doc.toFile())) {
			String text = new HWPFDocument(in).getRange().text();
			assertTrue(text.contains("Dear Alice Moreau,") && text.contains("your claim of 250.00 is approved."), text);
		}
		// An empty tag list with a null tool is expected to return -1.
		assertEquals(-1, new WFGenerateResponse().generateResponse(doc.toString(), "", false, null, null, ""));
	}

	@Test
	void defaultToolReportsAWdgcWrapperThatCannotBeReached() throws Exception
	{
		Path doc = Files.copy(Paths.get("044_wf/templates/letter.doc"), work.resolve("letter.doc"));
		int port;
		// The socket is bound only to learn a free port and is closed at once, so connecting to
		// that port is expected to be refused.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		Files.writeString(work.resolve("ngutilityconfig.properties"), "WDGCWrapperIP=127.0.0.1\nWDGCWrapperPort=" + port + "\n");
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				work + File.pathSeparator + System.getProperty("java.class.path"), TemplateFillTest.class.getName(),
				doc.toString(), "&<Name>&Alice Moreau@10", "false", "WDGC")
				.directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("out.txt").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// An unreachable wrapper must make generateResponse return -1.
		assertTrue(Files.readString(work.resolve("out.txt")).contains("result -1"), Files.readString(work.resolve("out.txt")));
	}
}
