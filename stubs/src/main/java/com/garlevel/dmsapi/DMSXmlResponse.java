// Stand-in for the maker's DMS client library (dmsapi): reads values from a reply XML by tag name.
package com.garlevel.dmsapi;

public class DMSXmlResponse {
    final String xml;

    public DMSXmlResponse(String xml) {
        this.xml = xml == null ? "" : xml;
    }

    /** Text of the first element with this tag, or "" when there is none. */
    public String getVal(String tag) {
        return valueIn(xml, 0, xml.length(), tag);
    }

    static String valueIn(String xml, int from, int to, String tag) {
        int s = xml.indexOf("<" + tag + ">", from);
        if (s < 0 || s >= to) return "";
        s += tag.length() + 2;
        int e = xml.indexOf("</" + tag + ">", s);
        return e < 0 || e > to ? "" : xml.substring(s, e).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The child elements inside the first parent element. */
    public DMSXmlList createList(String parent, String child) {
        int s = xml.indexOf("<" + parent + ">");
        int e = s < 0 ? -1 : xml.indexOf("</" + parent + ">", s);
        return new DMSXmlList(xml, s < 0 ? 0 : s, e < 0 ? 0 : e, child);
    }
}
