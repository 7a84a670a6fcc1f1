package com.garlevel.omni.wf.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a SOAP request template: each {name} in the template becomes the text of element name of
 * the attribute XML (<Attributes><name ...>value</name>...</Attributes>), already escaped.
 */
public class WFXmlParseGen {
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)[^>]*>([^<]*)</\\1>");

	public static String makeDoc(String mappingXml, String attribXml) {
		String doc = mappingXml;
		for (Matcher m = ELEMENT.matcher(attribXml); m.find(); )
			doc = doc.replace("{" + m.group(1) + "}", m.group(2));
		return doc;
	}
}
