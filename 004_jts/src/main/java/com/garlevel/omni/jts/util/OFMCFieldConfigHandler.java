/*
 * Builds a map of indexing-field settings from the IndexingField elements of a SAX-parsed
 * document. Each element's attributes become a DataFieldInfo holding the upper-cased APKFieldName,
 * the type and the ParamType, keyed by its order attribute. getDataFieldConfigMap returns the
 * result after parsing.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.data.DataFieldInfo;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OFMCFieldConfigHandler extends DefaultHandler {

    private HashMap dataFieldConfigMap = new HashMap();

    public HashMap getDataFieldConfigMap() {
        return dataFieldConfigMap;
    }

    public void endDocument() throws SAXException {

    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        if (localName.equalsIgnoreCase("IndexingField")) {

            // order is parsed to an int and turned back into a String, so order="03" is stored
            // under "3". A missing or non-numeric order throws NumberFormatException out of the
            // parse, and a later element with the same order replaces the earlier one.
            int order = Integer.parseInt(attributes.getValue("order"));
            String apkFieldName = attributes.getValue("APKFieldName").toUpperCase();
            String type = attributes.getValue("type");
            String paramType = attributes.getValue("ParamType");

            DataFieldInfo info = new DataFieldInfo();
            info.setApkFieldName(apkFieldName);
            info.setType(type);
            info.setParamType(paramType);

            dataFieldConfigMap.put(String.valueOf(order), info);

        }

    }

    public void startDocument() throws SAXException {

    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        String inputValue = (new String(ch, start, length)).trim();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

}
