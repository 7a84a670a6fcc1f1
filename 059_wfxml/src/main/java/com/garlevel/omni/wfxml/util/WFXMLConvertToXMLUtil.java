package com.garlevel.omni.wfxml.util;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the SOAP conversion: parse a string, find an element by its name (with prefix,
 * as written in the message).
 */
public class WFXMLConvertToXMLUtil {
    /** Namespace aware, so nodes know their prefix (the SOAP replies close their tags with it). */
    public static Document createDocument(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The first element named name below node, searched depth first; null when none. */
    public static Node getChildNodeByName(Node node, String name) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            if (child.getNodeName().equals(name)) return child;
            Node found = getChildNodeByName(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
