/*
 * Flattens the children of all DataItem elements in a SAX-parsed document into a single HashMap,
 * which getFieldMap returns once parsing ends. Each child's trimmed text is put under its tag
 * name, upper-cased and trimmed, and each put is logged through OFMCUtil.printOut.
 */
package com.garlevel.omni.jts.util;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OFMCFetchListHandler extends DefaultHandler {

    private HashMap fieldMap = new HashMap();
    private String tempTagName = "";
    private StringBuffer tempTagValue = null;
    private boolean bFieldInfo = false;

    public HashMap getFieldMap() {
        return this.fieldMap;
    }

    public void endDocument() {
    }

    public void startDocument() {

    }

    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("DataItem")) {
            this.bFieldInfo = false;
        }
        if (this.tempTagValue.toString() != null
                && this.tempTagValue.toString().trim().length() > 0 && bFieldInfo) {
            this.fieldMap.put(this.tempTagName.toUpperCase().trim(), this.tempTagValue.toString()
                    .trim());
            OFMCUtil.printOut("OFMCFetchDataHandler tempTagName" + this.tempTagName);
            OFMCUtil.printOut("OFMCFetchDataHandler tempTagValue" + this.tempTagValue);
        }

    }

    public void characters(char[] ch, int start, int length) {
        this.tempTagValue.append(ch, start, length);
    }

    /**
     * Text buffered so far is discarded here, so the value stored at an end tag is only the text
     * after the most recent start tag; <DataItem><Id> 7 </Id></DataItem> leaves ID mapped to "7".
     * The DataItem tag itself leaves tempTagName empty and only switches collection on.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        tempTagName = "";
        tempTagValue = new StringBuffer();

        if (qName.equalsIgnoreCase("DataItem")) {
            this.bFieldInfo = true;
        } else {
            tempTagName = qName;
        }
    }
}
