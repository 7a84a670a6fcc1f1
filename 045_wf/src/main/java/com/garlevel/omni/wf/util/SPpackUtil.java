package com.garlevel.omni.wf.util;

import com.garlevel.omni.jts.security.EncodeImage;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Helpers of the SharePoint document calls: document content as text, replies made readable. */
public class SPpackUtil {
	/** The file's bytes as EncodeImage text, as the DocumentContent of an AddDocument request. */
	public static String encodedData(String docPath) throws Exception {
		return EncodeImage.encodeImageData(Files.readAllBytes(Paths.get(docPath))).toString();
	}

	/** Unescapes the escaped result XML inside a SOAP reply. */
	public static String handleSpecialCharInXml(String xml) {
		return InvokeSharePointWS.handleSpecialCharInXmlOut(xml);
	}
}
