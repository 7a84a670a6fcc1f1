package com.garlevel.omni.util.sapconnector;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers shared by the SAP broker, the SAP invoker and the workflow transactions. Child
 * lookups look at direct element children only.
 */
public class WFXMLUtil {

	public static Document createDocument(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	public static Document createDocumentWithRoot(String rootName) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	/** The first child element of that name, or null (also for a null node). */
	public static Node getChildNodeByName(Node node, String name) {
		if (node == null)
			return null;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return child;
		return null;
	}

	/** Every child element of that name, in document order. */
	public static NodeList getChildListByName(Node node, String name) {
		final java.util.List<Node> list = new java.util.ArrayList<Node>();
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				list.add(child);
		return new NodeList() {
			public Node item(int index) {
				return index < list.size() ? list.get(index) : null;
			}

			public int getLength() {
				return list.size();
			}
		};
	}

	/** The text of the named child element, or null when there is no such child. */
	public static String getValueOfChild(Node node, String name) {
		Node child = getChildNodeByName(node, name);
		return child == null ? null : child.getTextContent();
	}

	/**
	 * The path below the node to its value: the names of the first child elements down to the
	 * innermost one, joined by ".", then "=" and that element's text. &lt;A&gt;&lt;B&gt;&lt;C&gt;v&lt;/C&gt;&lt;/B&gt;&lt;/A&gt;
	 * gives "B.C=v"; a node holding only text gives "=" and the text.
	 */
	public static String getHierarchialValueOf(Node node) {
		StringBuffer path = new StringBuffer();
		Node leaf = node;
		for (Element child = firstElement(leaf); child != null; child = firstElement(leaf)) {
			path.append(path.length() == 0 ? "" : ".").append(child.getNodeName());
			leaf = child;
		}
		return path.append('=').append(leaf == null ? "" : leaf.getTextContent()).toString();
	}

	/** Puts the value as the text of the innermost first child element and returns the node. */
	public static Node setValueOf(Document doc, Node node, String value) {
		Node leaf = node;
		while (firstElement(leaf) != null)
			leaf = firstElement(leaf);
		while (leaf.getFirstChild() != null)
			leaf.removeChild(leaf.getFirstChild());
		leaf.appendChild(doc.createTextNode(value == null ? "" : value));
		return node;
	}

	private static Element firstElement(Node node) {
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		return null;
	}

	public static String nodeToString(Node node, boolean omitXMLDeclaration) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/** The child elements of the root (each attribute of &lt;Attributes&gt;), as DOM elements. */
	public static java.util.ArrayList convertXMLToObject(String xml, String engineName) throws Exception {
		java.util.ArrayList list = new java.util.ArrayList();
		for (Node child = createDocument(xml).getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				list.add(child);
		return list;
	}

	public static String documentToString(Document doc, String engineName) {
		return nodeToString(doc, false);
	}

	public static String removeXMLHeader(Document doc, String engineName) {
		return nodeToString(doc.getDocumentElement(), true);
	}
}
