// Stand-in for the maker's DMS client library (dmsapi): walks repeated child elements of a reply.
package com.garlevel.dmsapi;

public class DMSXmlList {
    private final String xml, child;
    private final int start, end;
    private int cur, curEnd;

    DMSXmlList(String xml, int start, int end, String child) {
        this.xml = xml;
        this.start = start;
        this.end = end;
        this.child = child;
        reInitialize();
    }

    private void find(int from) {
        cur = xml.indexOf("<" + child + ">", from);
        if (cur < 0 || cur >= end) {
            cur = -1;
            return;
        }
        curEnd = xml.indexOf("</" + child + ">", cur);
        if (curEnd < 0 || curEnd > end) cur = -1;
    }

    public void reInitialize() {
        find(start);
    }

    public boolean hasMoreElements() {
        return cur >= 0;
    }

    public void skip() {
        if (cur >= 0) find(curEnd);
    }

    public String getVal(String tag) {
        return cur < 0 ? "" : DMSXmlResponse.valueIn(xml, cur, curEnd, tag);
    }
}
