package com.garlevel.omni.wf.util.xml;

/**
 * A walk over the repeated elements of one list in an XML string, as made by
 * XMLParser.createList: startPos/endPos bound the list's content, tags match in any case.
 */
public class WFXmlList {

	private final String xml;
	private final String tag;
	private final int startPos;
	private final int endPos;
	private int elementStart;
	private int elementEnd;

	public WFXmlList(String xml, String tag, int startPos, int endPos) {
		this(xml, tag, startPos, endPos, true);
	}

	public WFXmlList(String xml, String tag, int startPos, int endPos, boolean hasSameLength) {
		this.xml = xml;
		this.tag = tag;
		this.startPos = startPos;
		this.endPos = endPos < 0 ? xml.length() : endPos;
		reInitialize();
	}

	private static int indexOf(String s, String needle, int from) {
		for (int i = Math.max(from, 0); i + needle.length() <= s.length(); i++)
			if (s.regionMatches(true, i, needle, 0, needle.length()))
				return i;
		return -1;
	}

	private void find(int from) {
		elementStart = indexOf(xml, "<" + tag + ">", from);
		elementEnd = elementStart == -1 ? -1 : indexOf(xml, "</" + tag + ">", elementStart);
		if (elementEnd == -1 || elementEnd >= endPos) {
			elementStart = -1;
			elementEnd = -1;
		} else
			elementEnd += tag.length() + 3;
	}

	public void reInitialize() {
		find(startPos);
	}

	public boolean hasMoreElements() {
		return elementStart != -1;
	}

	public void skip() {
		if (elementEnd != -1)
			find(elementEnd);
	}

	/** The value of the first strTag inside the current element, "" when absent. */
	public String getVal(String strTag) {
		if (elementStart == -1)
			return "";
		int s = indexOf(xml, "<" + strTag + ">", elementStart);
		if (s == -1 || s >= elementEnd)
			return "";
		s += strTag.length() + 2;
		int e = indexOf(xml, "</" + strTag + ">", s);
		if (e == -1 || e > elementEnd)
			return "";
		return xml.substring(s, e);
	}

	/** The current element with its own tags. */
	public String getCurrentXml() {
		return elementStart == -1 ? "" : xml.substring(elementStart, elementEnd);
	}
}
