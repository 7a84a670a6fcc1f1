/*
 * Wraps an XML response string and reads and extends it with plain substring searches rather than
 * a parser. getVal pulls one element's text, createList hands the span inside a list element to
 * WFXmlList, and insertValue appends a child element before the last closing tag. A second string
 * field is the one searched and is kept equal to xmlString after every assignment; searches are
 * case-sensitive exact text matches.
 */
package com.garlevel.omni.wf.util.xml.api.dms;

import com.garlevel.omni.wf.util.xml.WFXmlList;

public class WFXmlResponse
{

    public WFXmlResponse()
    {
        // The search copy stays null here, so getVal, createList and insertValue throw
        // NullPointerException until setXmlString supplies text.
        xmlString = null;
    }

    public WFXmlResponse(String responseXml)
    {
        xmlString = responseXml;
        if(xmlString != null)
            strUpperCaseXmlString = xmlString;
    }

    public String getXmlString()
    {
        return xmlString;
    }

    public void setXmlString(String mxmlString)
    {
        xmlString = mxmlString;
        if(xmlString != null)
            strUpperCaseXmlString = xmlString;
    }

    /**
     * Returns "" when "<tag>" is absent; for "<A><B>x</B></A>" and tag "B" the text runs from
     * 3+1+2=6 to the first "</B>" at 7, giving "x".
     */
    public String getVal(String tag)
    {
        int idTag = strUpperCaseXmlString.indexOf((new StringBuffer()).append("<").append(tag).append(">").toString(), 0);
        if(idTag == -1)
            return "";
        else
            return xmlString.substring(idTag + tag.length() + 2, strUpperCaseXmlString.indexOf((new StringBuffer()).append("</").append(tag).append(">").toString(), 0));
    }

    public WFXmlList createList(String listStartTag, String tagName)
    {
        int startPos = strUpperCaseXmlString.indexOf((new StringBuffer()).append("<").append(listStartTag).append(">").toString());
        if(startPos == -1)
            return new WFXmlList("", tagName, 0, 0);
        // Skips '<', the tag and '>' so the list span begins inside the element.
        startPos += 2 + listStartTag.length();
        int endPos = strUpperCaseXmlString.indexOf((new StringBuffer()).append("</").append(listStartTag).append(">").toString(), startPos);
        return new WFXmlList(xmlString, tagName, startPos, endPos);
    }

    public String toString()
    {
        return xmlString;
    }

    /**
     * Adds the element as the last child of the root: "<R><A>1</A></R>" with ("B","2") becomes
     * "<R><A>1</A><B>2</B></R>".
     */
    public void insertValue(String strTagName, String strTagValue)
    {
        int nPos = strUpperCaseXmlString.lastIndexOf("</");
        String strPart1 = xmlString.substring(0, nPos);
        String strPart2 = xmlString.substring(nPos, strUpperCaseXmlString.length());
        String strTempTagXml = (new StringBuffer()).append("<").append(strTagName).append(">").append(strTagValue).append("</").append(strTagName).append(">").toString();
        xmlString = (new StringBuffer()).append(strPart1).append(strTempTagXml).append(strPart2).toString();
        strUpperCaseXmlString = xmlString;
    }

    private String strUpperCaseXmlString;
    public String xmlString;
}
