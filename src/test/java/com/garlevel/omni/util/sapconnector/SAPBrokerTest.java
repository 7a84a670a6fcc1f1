/*
 * Tests CyteRia.invokeSAPFunction, which takes logon data, a JCo version string, a function name
 * and a Parameters XML document, and returns a CyteRia_Output XML string. Each function's metadata
 * is an XML file named after the function in the folder that the jco.repository system property
 * names, so tests write those files and set the property before calling. That property is
 * process-wide, so a test that does not set it sees whatever an earlier test left. One test runs
 * cyteria.Main as a child JVM against the shipped repository folder.
 */
package com.garlevel.omni.util.sapconnector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SAP broker turns an XML request into a call on the JCo stand-in and its result into XML. */
class SAPBrokerTest {

	/**
	 * Import parameters hold a scalar and a structure whose NAME contains an escaped ampersand,
	 * and the ITEMS table has two rows; the round-trip test expects all of them back with the
	 * ampersand escaped again.
	 */
	static final String INPUT = "<Parameters><ImportParameters><I_DOC>42</I_DOC>"
			+ "<I_HEAD><NAME>A&amp;B</NAME><CITY>Pune</CITY></I_HEAD></ImportParameters>"
			+ "<TableParameters><ITEMS><POS>1</POS><TEXT>x</TEXT></ITEMS><ITEMS><POS>2</POS><TEXT>y</TEXT></ITEMS>"
			+ "</TableParameters></Parameters>";

	@Test
	void invokesFunctionThroughBothJCoVersions(@TempDir Path repository) throws Exception {
		// Export mirrors Import field for field, so the expected exported values are exactly the
		// imported ones; ITEMS is declared under Tables and comes back under TableParameters.
		Files.writeString(repository.resolve("Z_ROUNDTRIP.xml"), "<Function>"
				+ "<Import><Field Name=\"I_DOC\" Type=\"NUM\"/><Structure Name=\"I_HEAD\"><Field Name=\"NAME\"/>"
				+ "<Field Name=\"CITY\"/></Structure></Import>"
				+ "<Export><Field Name=\"I_DOC\" Type=\"NUM\"/><Structure Name=\"I_HEAD\"><Field Name=\"NAME\"/>"
				+ "<Field Name=\"CITY\"/></Structure></Export>"
				+ "<Tables><Table Name=\"ITEMS\"><Field Name=\"POS\" Type=\"NUM\"/><Field Name=\"TEXT\"/></Table></Tables>"
				+ "</Function>");
		System.setProperty("jco.repository", repository.toString());
		// Both version strings must give the same XML, so one loop holds the assertions for each.
		for (String version : new String[] { "2.1", "3.0" }) {
			String out = CyteRia.invokeSAPFunction("100", "user", "pwd", "EN", "127.0.0.1", "00", version,
					"Z_ROUNDTRIP", INPUT, 0);
			assertTrue(out.contains("<ExportParameters><I_DOC>42</I_DOC><I_HEAD><NAME>A&amp;B</NAME>"
					+ "<CITY>Pune</CITY></I_HEAD></ExportParameters>"), version + ": " + out);
			assertTrue(out.contains("<TableParameters><ITEMS><POS>1</POS><TEXT>x</TEXT></ITEMS>"
					+ "<ITEMS><POS>2</POS><TEXT>y</TEXT></ITEMS></TableParameters>"), version + ": " + out);
			// MainCode 0 in the closing Exception element marks success; the failure tests look
			// for 400 instead.
			assertTrue(out.endsWith("<Exception><MainCode>0</MainCode></Exception></CyteRia_Output>"), out);
		}
	}

	@Test
	void cyteriaMainCallsTheStandIn(@TempDir Path folder) throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The -D option before the class name sets jco.repository in the child; the path is made
		// absolute because the child's working directory is the temporary folder.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Djco.repository="
				+ Path.of("060_cyteria", "sap-repository").toAbsolutePath(), "cyteria.Main").directory(folder.toFile())
				.redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot stall on a full pipe
		// buffer.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor() == 0 && out.contains("[JCo stand-in] 127.0.0.1 executes Z_INVOICE_DUPLICATION_CHECK"
				+ " IMPORT {I_BUKRS=NSTL, I_LIFNR=ACME TRD,"), out);
	}

	@Test
	void reportsUnreachableHostAsError() {
		// The host is expected not to answer; the call must report MainCode 400 with a Subject and
		// the not-reached text rather than throw.
		String out = CyteRia.invokeSAPFunction("100", "user", "pwd", "EN", "192.0.2.1", "00", "2.1",
				"Z_ROUNDTRIP", INPUT, 0);
		assertTrue(out.contains("<MainCode>400</MainCode><Subject>") && out.contains("not reached"), out);
	}

	/** A user's stored logon serves no call with another password: an empty one is refused, through both JCo versions. */
	@Test
	void refusesAnotherPasswordOfAStoredUser(@TempDir Path repository) throws Exception {
		Files.writeString(repository.resolve("Z_ROUNDTRIP.xml"), "<Function><Import><Field Name=\"I_DOC\"/></Import>"
				+ "<Export><Field Name=\"I_DOC\"/></Export></Function>");
		System.setProperty("jco.repository", repository.toString());
		String input = "<Parameters><ImportParameters><I_DOC>7</I_DOC></ImportParameters></Parameters>";
		for (String version : new String[] { "2.1", "3.0" }) {
			// The first call with a password stores the clerk's logon; the second, same user with
			// an empty password, must get MainCode 400 and the incorrect-password text rather than
			// reuse that logon.
			String first = CyteRia.invokeSAPFunction("100", "clerk", "pwd", "EN", "127.0.0.1", "00", version, "Z_ROUNDTRIP", input, 0);
			String out = CyteRia.invokeSAPFunction("100", "clerk", "", "EN", "127.0.0.1", "00", version, "Z_ROUNDTRIP", input, 0);
			assertTrue(first.contains("<MainCode>0</MainCode>") && out.contains("<MainCode>400</MainCode>")
					&& out.contains("password is incorrect"), version + ": " + first + out);
		}
	}

	/** The commit's RETURN structure stays inside the Parameters element, through both JCo versions. */
	@Test
	void keepsCommitResultInsideParameters(@TempDir Path repository) throws Exception {
		Files.writeString(repository.resolve("Z_ROUNDTRIP.xml"), "<Function><Import><Field Name=\"I_DOC\"/></Import>"
				+ "<Export><Field Name=\"I_DOC\"/></Export></Function>");
		// BAPI_TRANSACTION_COMMIT's metadata is supplied too; the expected output places its
		// RETURN structure after the function's exports but still before the closing Parameters
		// tag.
		Files.writeString(repository.resolve("BAPI_TRANSACTION_COMMIT.xml"), "<Function><Import><Field Name=\"WAIT\"/>"
				+ "</Import><Export><Structure Name=\"RETURN\"><Field Name=\"TYPE\"/></Structure></Export></Function>");
		System.setProperty("jco.repository", repository.toString());
		for (String version : new String[] { "2.1", "3.0" }) {
			String out = CyteRia.invokeSAPFunction("100", "user", "pwd", "EN", "127.0.0.1", "00", version,
					"Z_ROUNDTRIP", "<Parameters><ImportParameters><I_DOC>7</I_DOC></ImportParameters></Parameters>", 0);
			assertTrue(out.startsWith("<CyteRia_Output><Parameters><ExportParameters><I_DOC>7</I_DOC></ExportParameters>")
					&& out.contains("</RETURN></Parameters><Exception>"), version + ": " + out);
		}
	}
}
