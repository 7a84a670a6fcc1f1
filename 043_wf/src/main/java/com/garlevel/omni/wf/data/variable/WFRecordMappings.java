package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.util.xml.XMLParser;

/** The process's record mapping: the names of its record fields Rec1 to Rec5. */
public class WFRecordMappings {
	private final String[] records = new String[5];

	public WFRecordMappings(XMLParser parser) {
		for (int i = 0; i < records.length; i++)
			records[i] = parser.getValueOf("Rec" + (i + 1));
	}

	/** RecN elements holding the work item's values of the variables the record fields name. */
	public String toString(WFWorkitem workitem) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < records.length; i++)
			if (records[i] != null && !records[i].trim().equals(""))
				buff.append("<Rec").append(i + 1).append(">").append(workitem.getValueOf(records[i].trim()))
						.append("</Rec").append(i + 1).append(">");
		return buff.toString();
	}
}
