/*
 * Holds one sub-process mapping read from two replies. uploadSubProcessInfo fills the process and
 * activity ids, the target-to-source variable keys and two parallel document type lists.
 * uploadSubProcessVariables parses the variables reply with DOM into a WFFieldInfo tree for each
 * variable. Repeated uploads append to the lists and overwrite map entries with equal keys.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The mapping of one sub-process activity (target activity and direction) to the process it
 * starts, as WFProcess caches it per "activityId#direction".
 * The WFGetProcessMapping reply gives <ProcessDefId> and <ActivityId> of the mapped process, a list
 * <VariableMappings><VariableMapping><TargetVariableId/><TargetVarFieldId/><SourceVariableId/>
 * <SourceVarFieldId/></VariableMapping>...</VariableMappings> and a list <DocTypeMappings>
 * <DocTypeMapping><OriginalDocType/><MappedDocType/></DocTypeMapping>...</DocTypeMappings>.
 * The GetProcessVariablesExt reply holds <Attributes> with one element per variable, named after
 * it and carrying variableId and varFieldId attributes, complex ones nesting their fields.
 */
public class WFSubProcessInfo {
	private final RegistrationInfo regInfo;
	private String processDefId;
	private String activityId;
	/**
	 * A repeated target keeps its latest source but its first position in the order.
	 */
	private final LinkedHashMap<String, String> variableMapping = new LinkedHashMap<String, String>();
	/**
	 * Index i here pairs with index i of mappedDocTypeList.
	 */
	private final ArrayList<String> originalDocTypeList = new ArrayList<String>();
	private final ArrayList<String> mappedDocTypeList = new ArrayList<String>();
	/**
	 * Stays null until uploadSubProcessVariables finds an Attributes element, whereas an empty
	 * list means the element had no children.
	 */
	private ArrayList<WFFieldInfo> fieldInfoRetList = null;

	public WFSubProcessInfo(RegistrationInfo regInfo) {
		this.regInfo = regInfo;
	}

	public void uploadSubProcessInfo(String xml) {
		XMLParser parser = new XMLParser(xml);
		processDefId = parser.getValueOf("ProcessDefId");
		activityId = parser.getValueOf("ActivityId");
		WFXmlList list = parser.createList("VariableMappings", "VariableMapping");
		// Ids are trimmed before joining, so target 5, 2 with source 3, 0 becomes "5#2" mapped to
		// "3#0".
		for (list.reInitialize(); list.hasMoreElements(); list.skip())
			variableMapping.put(list.getVal("TargetVariableId").trim() + "#" + list.getVal("TargetVarFieldId").trim(),
					list.getVal("SourceVariableId").trim() + "#" + list.getVal("SourceVarFieldId").trim());
		list = parser.createList("DocTypeMappings", "DocTypeMapping");
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			originalDocTypeList.add(list.getVal("OriginalDocType"));
			mappedDocTypeList.add(list.getVal("MappedDocType"));
		}
	}

	public void uploadSubProcessVariables(String xml) throws Exception {
		NodeList roots = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("Attributes");
		// Without an Attributes element the method returns and leaves fieldInfoRetList as it was.
		if (roots.getLength() == 0)
			return;
		fieldInfoRetList = new ArrayList<WFFieldInfo>();
		// Uses the first Attributes element in document order, and only its element children
		// become variables.
		for (Node n = roots.item(0).getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				fieldInfoRetList.add(fieldInfo((Element) n));
	}

	/**
	 * Builds the field tree recursively, keying children by upper-cased tag name. A later child
	 * with the same name replaces an earlier one, and a leaf gets a null child map.
	 */
	private static WFFieldInfo fieldInfo(Element e) {
		LinkedHashMap<String, WFFieldInfo> children = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (children == null)
					children = new LinkedHashMap<String, WFFieldInfo>();
				children.put(n.getNodeName().toUpperCase(), fieldInfo((Element) n));
			}
		// A missing variableId or varFieldId attribute reads as "" and becomes 0.
		return new WFFieldInfo(toInt(e.getAttribute("variableId")), toInt(e.getAttribute("varFieldId")), e.getNodeName(), children);
	}

	private static int toInt(String s) {
		return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public String getActivityId() {
		return activityId;
	}

	/** Target "variableId#varFieldId" to source "variableId#varFieldId". */
	public LinkedHashMap<String, String> getVariableMapping() {
		return variableMapping;
	}

	public ArrayList<String> getOriginalDocTypeList() {
		return originalDocTypeList;
	}

	public ArrayList<String> getMappedDocTypeList() {
		return mappedDocTypeList;
	}

	public ArrayList<WFFieldInfo> getFieldInfoRetList() {
		return fieldInfoRetList;
	}
}
