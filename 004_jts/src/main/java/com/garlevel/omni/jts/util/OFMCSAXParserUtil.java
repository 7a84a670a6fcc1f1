package com.garlevel.omni.jts.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the tag values found inside the DOCUMENTS,
 * DATAFIELDS and CONFIGURABLEDATACLASSFIELDS sections of an XML.
 * 
 * 
 */

public class OFMCSAXParserUtil extends DefaultHandler {
    // Declare class global variables
    private HashMap docMap = new HashMap();
    private HashMap fieldMap = new HashMap();
    /**
     * Filled by endDocument with fieldMap at index 0 and docMap at index 1. Each parse run through
     * this handler appends two more entries.
     */
    private ArrayList infoList = new ArrayList(2);
    private String tempTagName = "";
    private StringBuffer tempTagValue = null;
    private boolean bDocument = false;
    private boolean bFieldInfo = false;
    int counter = 0;

    private boolean configDataClassFields = false;

    private HashMap configDCFieldsMap = new HashMap();

    public HashMap getConfigDCFieldMap() {
	return configDCFieldsMap;
    }

    /**
     * The ArrayList of <code>HashMap</code> will be returned<BR>
     * Note: The list is filled only once the document has been parsed; before
     * that it is empty<BR>
     * 
     * @return ArrayList of <code>HashMap</code>. If DataField or Document
     *         contains more than one entries.The HashMap wiil contain more than
     *         one key and values
     */
    public ArrayList getInfoList() {
	return infoList;
    }

    public HashMap getFieldMap() {
	return fieldMap;
    }

    public OFMCSAXParserUtil() {

    }

    // //// SAX CALLBACKS //// //
    // Called whenever it finishes parsing the XML document.
    public void endDocument() {
	OFMCUtil.printOut("OFMCSAXParserUtil Document Map : "
		+ docMap.toString());
	OFMCUtil.printOut("OFMCSAXParserUtil Field Map : "
		+ fieldMap.toString());
	infoList.add(fieldMap);
	infoList.add(docMap);
    }

    /**
     * Receive notification of the start of an element.
     * 
     * @param uri
     *            - Namespace URI
     * @param localName
     *            - Local Name
     * @param qName
     *            - Tag Name
     * @param attributes
     *            - Attributes in that element
     */

    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) {
	// Every start tag resets both the name and the buffer, so a stored value is only the text of
	// the most recently opened element. A section tag leaves the name empty.
	this.tempTagName = "";
	// initialize the StringBuffer
	this.tempTagValue = new StringBuffer();

	if (qName.equalsIgnoreCase("DOCUMENTS")) {
	    this.bDocument = true;
	} else if (qName.equalsIgnoreCase("DATAFIELDS")) {
	    this.bFieldInfo = true;
	} else if (qName.equalsIgnoreCase("CONFIGURABLEDATACLASSFIELDS")) {
	    configDataClassFields = true;
	} else {
	    this.tempTagName = qName;
	}
    }

    // Called whenever it starts parsing the XML document.
    public void startDocument() {
    }

    /**
     * Receive notification of the end of an element.<BR>
     * Stores the key <B>(upper case)</B> and values in field Map or Document
     * 
     * @param uri
     *            - Namespace URI
     * @param localName
     *            - Local Name
     * @param qName
     *            - Tag Name
     */
    public void endElement(String uri, String localName, String qName) {
	// The section flag is cleared before the store step. A closing DOCUMENTS or DATAFIELDS tag,
	// whose buffer still holds the last child's text, therefore writes nothing more into its map.
	if (qName.equalsIgnoreCase("DOCUMENTS")) {
	    this.bDocument = false;
	} else if (qName.equalsIgnoreCase("DATAFIELDS")) {
	    this.bFieldInfo = false;
	} else if (qName.equalsIgnoreCase("CONFIGURABLEDATACLASSFIELDS")) {
	    configDataClassFields = false;
	}

	// Whitespace-only text is skipped. Keys are upper-cased and trimmed, so tags that differ only
	// in case share one entry, and a repeated tag keeps its last value. An element inside several
	// open sections goes into each of their maps.
	if (tempTagValue.toString() != null
		&& tempTagValue.toString().trim().length() > 0) {
	    if (this.bDocument) {

		docMap.put(this.tempTagName.toUpperCase().trim(),
			this.tempTagValue.toString().trim());
	    }
	    if (this.bFieldInfo) {
		fieldMap.put(this.tempTagName.toUpperCase().trim(),
			this.tempTagValue.toString().trim());
	    }
	    if (configDataClassFields) {
		configDCFieldsMap.put(this.tempTagName.toUpperCase().trim(),
			this.tempTagValue.toString().trim());
	    }
	}
    }

    /**
     * Receive notification of the character data.<BR>
     * any tagValue will be fetched from here... *
     * 
     * @param ch
     *            - char Array
     * @param start
     *            - int
     * @param length
     *            - lenth of tagValue
     */
    public void characters(char ch[], int start, int length) {
	// SAX may deliver one text node in several calls, so the pieces are appended rather than
	// assigned.
	this.tempTagValue.append(ch, start, length);
    }
}
