/*
 * Parses the mapping template and the fetched attribute XML into DOM trees. It then replaces every
 * placeholder text node in the template with the value found by walking the attribute tree, and
 * serialises the result. The static helpers share no state; only regInfo, set once in the
 * constructor, is kept between calls.
 */
package com.garlevel.omni.wf.ws.util;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.WebServiceRegInfo;
import com.garlevel.omni.wf.ws.data.attribute.WFAttribute;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a web service's input XML from a mapping template: each text "?Var?" or "?Var.Field?"
 * (the placeholders WFParseOutXML reads on the way back; "[]" marks an array level) is replaced by
 * the value of that workitem attribute in the fetched &lt;Attributes&gt; XML.
 */
public class WFXmlParseGen {
	private RegistrationInfo regInfo = null;

	public WFXmlParseGen(RegistrationInfo regInfo) {
		this.regInfo = regInfo;
	}

	/**
	 * Steps: parse both inputs, fill the template in place, serialise it without an XML
	 * declaration, then encrypt it when the registration asks for that. Any exception at any step
	 * is logged, and "" is returned in place of a partial result.
	 */
	public String generateWSInputXML(String inputMappingXML, String fetchAttribXML,
			LinkedHashMap<String, WFAttribute> attribMap) {
		try {
			Document template = parse(inputMappingXML);
			Element attributes = parse(fetchAttribXML).getDocumentElement();
			fill(template.getDocumentElement(), attributes);
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(template), new StreamResult(out));
			String xml = out.toString();
			// Encryption applies only when regInfo is a WebServiceRegInfo whose
			// isEncryptionRequired is true. Otherwise the plain XML is returned.
			if (regInfo instanceof WebServiceRegInfo && ((WebServiceRegInfo) regInfo).isEncryptionRequired())
				xml = ((WebServiceRegInfo) regInfo).encrypt(xml);
			return xml;
		} catch (Exception e) {
			WSInterface.writeErr("[WFXmlParseGen] generateWSInputXML", e, regInfo);
			// An empty string signals failure, so callers must check for it before sending the
			// request.
			return "";
		}
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser rejects any DOCTYPE. Input that contains one fails to parse and ends in the
		// "" result.
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static void fill(Node node, Element attributes) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				String text = child.getNodeValue().trim();
				// The whole trimmed text must be the placeholder, so "?Order.Amount?" gives the
				// path "Order.Amount" while "x ?A?" is left alone. A lone "?" is also skipped,
				// because the length must exceed 1. The new value replaces the whole node text,
				// including surrounding whitespace.
				if (text.length() > 1 && text.startsWith("?") && text.endsWith("?"))
					child.setNodeValue(valueOf(attributes, text.substring(1, text.length() - 1)));
			} else {
				// Recurses into every non-text child node. Element attributes are not child nodes,
				// so placeholders in attribute values are never filled.
				fill(child, attributes);
			}
		}
	}

	/** Follows the dotted path from &lt;Attributes&gt;, names compared ignoring case; "" when absent. */
	private static String valueOf(Element attributes, String path) {
		Node current = attributes;
		// Array markers are dropped, so "Items[].Code" is walked as "Items", then "Code". Because
		// the first matching child is taken at each level, only the first array element is ever
		// read.
		for (String name : path.replace("[]", "").split("\\.")) {
			Node found = null;
			for (Node c = current.getFirstChild(); c != null && found == null; c = c.getNextSibling())
				if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase(name))
					found = c;
			if (found == null)
				return "";
			current = found;
		}
		// getTextContent joins the text of all descendants. A path that stops at a complex element
		// therefore yields its children's text run together.
		return current.getTextContent();
	}
}
