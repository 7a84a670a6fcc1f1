/*
 * Collects each DATAITEM element of a SAX-parsed reply into a list, one HashMap per item and in
 * document order. Within an item, the trimmed text of each child element is stored under its
 * upper-cased tag name, and getdataList returns the list once parsing ends.
 */
package com.garlevel.omni.jts.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OFMCCheckStatusParserUtil extends DefaultHandler {

    private HashMap fieldMap = null;
    private ArrayList dataList = new ArrayList();
    private String tempTagName = "";
    private StringBuffer tempTagValue = null;
    private boolean bDataItem = false;
    
    public ArrayList getdataList(){
    	return this.dataList;
    }

    public void endDocument() {
    }

    public void startDocument() {
    }

    /**
     * The DATAITEM test runs first, so the finished map is added and bDataItem cleared before the
     * text test; this keeps the item's own closing tag out of the map. Whitespace-only text is
     * dropped, the tag name matches in any case, and a tag repeated inside one item keeps its last
     * value.
     */
    public void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("DATAITEM")) {
            this.bDataItem = false;
            this.dataList.add(fieldMap);  
            this.fieldMap = null;
        }
    	    
        if ((this.tempTagValue.toString() != null) && (this.tempTagValue.toString().trim().length() > 0) && (bDataItem)) {
            this.fieldMap.put(this.tempTagName.toUpperCase().trim(), this.tempTagValue.toString().trim());
        }
    }

    public void characters(char[] ch, int start, int length) {
        this.tempTagValue.append(ch, start, length);
    }

    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
       
    	this.tempTagName = "";
        // Text buffered so far is thrown away here, so the value stored at an end tag is only the
        // text that followed the most recent start tag.
        this.tempTagValue = new StringBuffer();
        
        if (qName.equalsIgnoreCase("DATAITEM")) {
        	this.bDataItem = true;
            this.fieldMap = new HashMap();
        }
        
        else {
            tempTagName = qName;
        }
    }

}
