/*
 * Builds an XML document as text in a single static buffer shared by every instance, so
 * constructing a new generator discards whatever was being built. Callers open and close elements
 * with addTag and write leaf elements with the addValue overloads, keeping the tags balanced
 * themselves. String values are trimmed and escaped. getXml returns the text and writeToFile saves
 * it.
 */
package com.garlevel.omni.mail.parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class XMLGenerator implements Constants {

    /**
     * Static, so all instances append to and read the same buffer.
     */
    static StringBuffer sbXmlFile;

    public XMLGenerator() {
        sbXmlFile = new StringBuffer();
        sbXmlFile.append("<?xml version=\"1.0\"?>\n");
        sbXmlFile.append(strLineSep);
    }

    /**
     * 's' or 'S' writes an opening tag and 'e' or 'E' a closing one; any other character writes
     * only strLineSep.
     */
    public void addTag(String strTagName, char cTagType) {
        if (cTagType == 's' || cTagType == 'S') {
            sbXmlFile.append("<" + strTagName + ">");
        } else if (cTagType == 'e' || cTagType == 'E') {
            sbXmlFile.append("</" + strTagName + ">");
        }
        sbXmlFile.append(strLineSep);
    }

    public void addValue(String strTag, String strValue) {
        sbXmlFile.append("<");
        sbXmlFile.append(strTag);
        sbXmlFile.append(">");
        sbXmlFile.append(escapeXml(strValue.trim()));
        sbXmlFile.append("</");
        sbXmlFile.append(strTag);
        sbXmlFile.append(">");
        sbXmlFile.append(strLineSep);
    }

    /**
     * Replaces the five characters XML predefines entities for, e.g. a<b & "c" becomes a&lt;b
     * &amp; &quot;c&quot;.
     */
    private static String escapeXml(String strValue) {
        StringBuilder sb = new StringBuilder(strValue.length());
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void addValue(String strTag, ArrayList arrList) {
        int len = arrList.size();
        String strValue = "";

        for (int i = 0; i < len; i++) {
            strValue = arrList.get(i).toString().replace('<', '#');
            strValue = strValue.replace('>', '#');
            sbXmlFile.append("<");
            sbXmlFile.append(strTag);
            sbXmlFile.append(">");
            sbXmlFile.append(escapeXml(strValue.trim()));
            sbXmlFile.append("</");
            sbXmlFile.append(strTag);
            sbXmlFile.append(">");
            sbXmlFile.append(strLineSep);
        }
    }

    public String getXml() {
        return sbXmlFile.toString();
    }

    /**
     * An int's text is only digits and an optional minus sign, so it is appended without escaping.
     */
    public void addValue(String strTag, int iValue) {
        sbXmlFile.append("<");
        sbXmlFile.append(strTag);
        sbXmlFile.append(">");
        sbXmlFile.append(iValue);
        sbXmlFile.append("</");
        sbXmlFile.append(strTag);
        sbXmlFile.append(">");
        sbXmlFile.append(strLineSep);
    }

    /**
     * Creates or overwrites the file and writes the string in the platform's default charset; the
     * stream is closed even if the write fails.
     */
    public void writeToFile(String strFilePath,String strBuff) throws FileNotFoundException, IOException {
        File file = new File(strFilePath);
        FileOutputStream fos = new FileOutputStream(file);

        try {
            fos.write(strBuff.getBytes());
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
