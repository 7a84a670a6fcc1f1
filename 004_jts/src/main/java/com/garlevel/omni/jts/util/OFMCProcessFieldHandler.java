/*
 * Reads a process configuration document with SAX into five maps. Start tags turn on section flags
 * for QueueDataTableMapping, ExternalTableMapping and ProcessConfig, and end tags copy the trimmed
 * text of elements inside those sections into the matching map, under the upper-cased tag name.
 * Attribute-only elements fill maps directly: OmniFlow gives process settings, QDTField and
 * EXTField give column mappings, and check-field elements give duplicate-check columns once
 * OmniFlow has allowed them. endDocument logs all five maps and packs four of them into infoList.
 */
package com.garlevel.omni.jts.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OFMCProcessFieldHandler extends DefaultHandler {

    /**
     * Section flags are set at a section's start tag and cleared at its end tag; while one is set,
     * element text goes into that section's map.
     */
    private boolean QDT = false;
    private boolean EXT = false;
    private boolean uploadRep = false;
    /**
     * Turns on only when an OmniFlow element has ALLOWDUPLICACY "N", and nothing turns it off, so
     * check fields are recorded only if they come after that element.
     */
    private boolean checkDup = false;
    private boolean processConf = false;

    private HashMap QDTValues = new HashMap();
    private HashMap EXTTableValues = new HashMap();
    private HashMap OFValues = new HashMap();
    private HashMap CheckDupValues = new HashMap();
    private HashMap processConfigValues = new HashMap();

    private String TagName = "";
    private StringBuffer TagValue = null;
    private String tempTagName = "";
    private StringBuffer tempTagValue = null;

    /**
     * Filled only in endDocument, in fixed order: index 0 QDTValues, 1 EXTTableValues, 2 OFValues,
     * 3 CheckDupValues. processConfigValues is not in the list and is read through its own getter,
     * and parsing twice with one handler appends four more entries.
     */
    ArrayList infoList = new ArrayList();

    public ArrayList getInfoList() {
        return infoList;
    }

    public HashMap getCheckDupValues() {
        return CheckDupValues;
    }

    public HashMap getQDTValues() {
        return QDTValues;
    }

    public HashMap getEXTTableValues() {
        return EXTTableValues;
    }

    public HashMap getOFValues() {
        return OFValues;
    }

    public HashMap getProcessConfigValues() {
        return processConfigValues;
    }

    public void endDocument() throws SAXException {
        OFMCUtil
                .printOut("OFMCProcessFieldHandler QDTValues Hashmap : "
                        + this.QDTValues.toString());
        OFMCUtil.printOut("OFMCProcessFieldHandler EXTTableValues Hashmap : "
                + this.EXTTableValues.toString());
        OFMCUtil.printOut("OFMCProcessFieldHandler OFValues Hashmap : "
                + this.OFValues.toString());
        OFMCUtil.printOut("OFMCProcessFieldHandler CheckDupValues Hashmap : "
                + this.CheckDupValues.toString());
        OFMCUtil
                .printOut("OFMCProcessFieldHandler processConfigValues Hashmap : "
                        + this.processConfigValues.toString());

        infoList.add(QDTValues);
        infoList.add(EXTTableValues);
        infoList.add(OFValues);
        infoList.add(CheckDupValues);

    }

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // TagValue is reset at every start tag, so the text stored at an end tag is only what came
        // after the latest start tag. Section tags leave tempTagName empty.
        this.TagValue = new StringBuffer();
        this.tempTagName = "";
        String mapping = "";

        // QDT, EXT and processConf are cleared at their end tags.
        if (qName.equalsIgnoreCase("QueueDataTableMapping")) {
            this.QDT = true;
        } else if (qName.equalsIgnoreCase("ExternalTableMapping")) {
            this.EXT = true;
        } else if (qName.equalsIgnoreCase("ProcessConfig")) {
            this.processConf = true;
        } else {
            this.tempTagName = qName;
        }

        if (localName.equalsIgnoreCase("OmniFlow")) {
            String processDefId = attributes.getValue("PROCESSDEFID");
            String processName = attributes.getValue("PROCESSNAME");
            String processVersion = attributes.getValue("PROCESSVERSION");
            String initiateFromActivityId = attributes
                    .getValue("INITIATEFROMACTIVITYID");
            String initiateAlso = attributes.getValue("INITIATEALSO");
            String allowDuplicacy = attributes.getValue("ALLOWDUPLICACY");

            OFValues.put("PROCESSDEFID", processDefId);
            OFValues.put("PROCESSNAME", processName);
            OFValues.put("PROCESSVERSION", processVersion);
            OFValues.put("INITIATEFROMACTIVITYID", initiateFromActivityId);
            OFValues.put("INITIATEALSO", initiateAlso);
            OFValues.put("ALLOWDUPLICACY", allowDuplicacy);

            // A missing ALLOWDUPLICACY attribute makes equalsIgnoreCase run on null and throw
            // NullPointerException, ending the parse. Any value other than "N", in any case,
            // leaves duplicate checking off.
            if (allowDuplicacy.equalsIgnoreCase("N")) {
                this.checkDup = true;
            }

        }

        else if (localName.equalsIgnoreCase("QDTField")) {
            String columnName = attributes.getValue("ColumnName");
            String apkFieldName = attributes.getValue("APKFieldName");
            String type = attributes.getValue("type");
            // The mapping joins the APK field name and type with '#' and is keyed by column name,
            // so ColumnName "VAR_STR1", APKFieldName "CustName" and type "text" store VAR_STR1
            // mapped to "CustName#text". A repeated column name keeps its last mapping, and these
            // entries share QDTValues with the text entries keyed by upper-cased tag name.
            mapping = apkFieldName + "#" + type;
            QDTValues.put(columnName, mapping);
        }

        else if (localName.equalsIgnoreCase("EXTField")) {
            String columnName = attributes.getValue("ColumnName");
            String apkFieldName = attributes.getValue("APKFieldName");
            String type = attributes.getValue("type");
            mapping = apkFieldName + "#" + type;
            EXTTableValues.put(columnName, mapping);
        }

        else if (localName.equalsIgnoreCase("QDTCheckField")
                || localName.equalsIgnoreCase("EXTCheckField")) {

            if (this.checkDup) {
                String columnName = attributes.getValue("ColumnName");
                String fieldName = attributes.getValue("FieldName");
                CheckDupValues.put(columnName, fieldName);
            }
        }

    }

    public void startDocument() throws SAXException {

    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        this.TagValue.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Flags are cleared before the text test, so a section's own closing tag stores nothing in
        // its map. Text of an element inside nested sections goes into each map whose flag is
        // still set.
        if (qName.equalsIgnoreCase("QueueDataTableMapping")) {
            this.QDT = false;
        } else if (qName.equalsIgnoreCase("ExternalTableMapping")) {
            this.EXT = false;
        } else if (qName.equalsIgnoreCase("ProcessConfig")) {
            this.processConf = false;
        }

        if (this.TagValue.toString() != null
                && this.TagValue.toString().trim().length() > 0) {
            if (QDT) {
                this.QDTValues.put(this.tempTagName.toUpperCase().trim(),
                        this.TagValue.toString().trim());
            }
            if (EXT) {
                this.EXTTableValues.put(this.tempTagName.toUpperCase().trim(),
                        this.TagValue.toString().trim());
            }

            if (processConf) {
                this.processConfigValues.put(
                        this.tempTagName.toUpperCase().trim(),
                        this.TagValue.toString().trim());
            }

            if (uploadRep) {
                this.OFValues.put(this.tempTagName.toUpperCase().trim(),
                        this.TagValue.toString().trim());
            }
        }
    }

}
