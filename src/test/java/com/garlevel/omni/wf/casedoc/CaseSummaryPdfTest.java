package com.garlevel.omni.wf.casedoc;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 044's case-summary PDF from the shipped sample (044_wf/casedoc), its logo read from user.dir. */
class CaseSummaryPdfTest
{
	@TempDir
	Path out;

	/** The PDF's text for the sample, its first case document given the extra tags. */
	String render(String documentTags) throws Exception
	{
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", Paths.get("044_wf/casedoc").toAbsolutePath().toString());
		try {
			XMLParser xml = new XMLParser(Files.readString(Paths.get("044_wf/casedoc/casesummary.xml")).replace("<Document>", "<Document>" + documentTags));
			new CaseSummaryDocument(xml, "xx_XX").createCaseSummaryPDF(out.resolve("r").toString(), "case.pdf");
		} finally {
			System.setProperty("user.dir", dir);
		}
		PdfReader pdf = new PdfReader(out.resolve("r/case.pdf").toString());
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= pdf.getNumberOfPages(); i++) text.append(PdfTextExtractor.getTextFromPage(pdf, i));
		return text.toString();
	}

	@Test
	void rendersTheCaseSummaryChapters() throws Exception
	{
		String t = render("");
		assertTrue(t.contains("Case Summary Report for 'Claims'") && t.contains("Claims-0001"), t);
		assertTrue(t.contains("1. Case Details") && t.contains("2. Case Members") && t.contains("3. Case Documents"), t);
		assertTrue(t.contains("Claim form"), t);
		assertTrue(t.contains("alice"), t);            // the member's name
		assertTrue(t.contains("2026-12-04 16:30"), t); // the completed task's completion date
	}

	/** The Document Type column shows the document's type, not its name again. */
	@Test
	void showsTheTypeOfACaseDocument() throws Exception
	{
		String t = render("<DocumentType>Invoice</DocumentType>");
		assertTrue(t.contains("Invoice") && t.indexOf("Claim form") == t.lastIndexOf("Claim form"), t);
	}
}
