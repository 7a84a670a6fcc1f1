package com.garlevel.omni.wf.template14;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.omni.wf.util.log.WFServiceLogger;
import com.garlevel.omni.wf.util.misc.WFGenerateResponse;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.poi.hwpf.HWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 044's WFGenerateResponse with the "Apache" tool (POI) on the shipped Word template 044_wf/templates/letter.doc. */
class TemplateFillTest
{
	@TempDir
	Path work;

	/** Callers reach it through a subclass that hands it their service logger. */
	static WFGenerateResponse generator()
	{
		return new WFGenerateResponse() { { logger = new WFServiceLogger("omnicab", "1"); } };
	}

	@Test
	void apacheToolFillsTheTagsInPlace() throws Exception
	{
		Path doc = Files.copy(Paths.get("044_wf/templates/letter.doc"), work.resolve("letter.doc"));
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", work.toString()); // the service logger writes Log/ there
		try {
			int r = generator().generateResponse(doc.toString(), "&<Name>&Alice Moreau@10&<Amount>&  250.00 @6", false, null, "Apache", "");
			assertEquals(0, r);
			try (FileInputStream in = new FileInputStream(doc.toFile())) {
				String text = new HWPFDocument(in).getRange().text();
				assertTrue(text.contains("Dear Alice Moreau,") && text.contains("your claim of 250.00 is approved."), text);
			}
			assertEquals(-1, generator().generateResponse(doc.toString(), "", false, null, null, ""));
		} finally {
			System.setProperty("user.dir", dir);
		}
	}
}
