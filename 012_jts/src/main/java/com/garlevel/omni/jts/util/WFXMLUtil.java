/*
 * Static DOM helpers for the workflow transactions. They parse text into a Document or build one
 * with a single root, serialize a document without the XML declaration, find element children by
 * name ignoring case, and read a node either as its text or as the XML of its children.
 */
package com.garlevel.omni.jts.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** DOM helpers of the workflow transactions. */
public class WFXMLUtil
{
	public static Document createDocument(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static Document createDocumentWithRoot(String rootName) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	/** The document as text without the XML declaration. */
	public static String removeXMLHeader(Document doc, String engine) throws Exception
	{
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	public static Node getChildNodeByName(Node node, String name)
	{
		// Only element children are compared, ignoring case; the first match wins and null means
		// there is none.
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase(name))
				return c;
		return null;
	}

	public static NodeList getChildListByName(Node node, String name)
	{
		final ArrayList<Node> list = new ArrayList<>();
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase(name))
				list.add(c);
		// The matches are wrapped in an anonymous NodeList over a list captured now, so later
		// changes to the tree do not show up in it. item past the end answers null.
		return new NodeList()
		{
			public Node item(int index) { return index < list.size() ? list.get(index) : null; }
			public int getLength() { return list.size(); }
		};
	}

	/** The text of a leaf node, or the node with its children as XML. */
	public static String getHierarchialValueOf(Node node) throws Exception
	{
		// A node counts as a leaf when none of its children is an element; text and comment
		// children do not count. A node with no children is therefore a leaf and yields its text
		// content.
		boolean leaf = true;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			leaf &= c.getNodeType() != Node.ELEMENT_NODE;
		if (leaf)
			return node.getTextContent();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		// The children are serialized one after another into one writer, so the node's own tag is
		// left out: for <a><b>1</b></a> the result is <b>1</b>.
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			t.transform(new DOMSource(c), new StreamResult(w));
		return w.toString();
	}
}
