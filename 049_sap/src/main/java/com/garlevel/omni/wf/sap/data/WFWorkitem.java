/*
 * Builds a work item from an XML response read through XMLParser. It holds the numeric ids, a flat
 * map of named attributes, and a tree of WFAttribute objects keyed by "variableId#varFieldId",
 * built by matching the XML Attributes element against the SAP activity's field definitions. Both
 * constructors call set first and uploadVarIdAttributeMap afterwards, because the upload looks up
 * the SAP activity through processdefId and activityId. processNodes walks the field definitions
 * depth first, and getAttributes builds each node. For records, getAttributes uses
 * getWFAttributeChildMap and getVarFieldIdOfVariable to fill in the children.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.data.attribute.WFAttribute;
import com.garlevel.omni.wf.sap.data.variable.WFUDTVarMappingInfo;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WFWorkitem {

	private String processInstanceId;
	private int workItemId;
	private int processdefId;
	private int activityId;
	private String introducedAt = null;
	// key - attribute name in upper case
	private HashMap attributeMap = new HashMap<>();

	/**
	 * Keys look like "5#2" for variableId 5 and varFieldId 2. Both top-level and nested fields are
	 * stored here, and repeated XML elements for one key are chained onto the first attribute as
	 * siblings.
	 */
	private LinkedHashMap<String, WFAttribute> varIdAttributeMap = new LinkedHashMap<String, WFAttribute>();

	private RegistrationInfo regInfo = null;

	/**
	 * set must run before the upload, since the upload reads processdefId and activityId.
	 */
	public WFWorkitem(XMLParser parser, RegistrationInfo regInfo)
			throws XMLParseException {
		this.regInfo = regInfo;
		set(parser);
		uploadVarIdAttributeMap(parser);

	}

	public void set(XMLParser parser) throws XMLParseException {
		// Cleared so that calling set again does not keep attributes from earlier XML.
		attributeMap.clear();
		processInstanceId = parser.getStringValueOf("ProcessInstanceId", 0,
				Integer.MAX_VALUE, true, "");
		// When WorkItemId is absent, the default "-1" triggers a second lookup under WorkItemID. A
		// non-numeric value makes parseInt throw NumberFormatException out of set.
		workItemId = Integer.parseInt(parser.getStringValueOf("WorkItemId", 0,
				Integer.MAX_VALUE, false, "-1"));
		if (workItemId == -1) {
			workItemId = Integer.parseInt(parser.getStringValueOf("WorkItemID",
					0, Integer.MAX_VALUE, true, ""));
		}
		// Uses the same fallback pattern: RouteId first, then ProcessDefinitionId.
		processdefId = Integer.parseInt(parser.getStringValueOf("RouteId", 0,
				Integer.MAX_VALUE, false, "-1"));
		if (processdefId == -1) {
			processdefId = Integer.parseInt(parser.getStringValueOf(
					"ProcessDefinitionId", 0, Integer.MAX_VALUE, true, ""));
		}
		// Uses the same fallback pattern: WorkStageId first, then ActivityId.
		activityId = Integer.parseInt(parser.getStringValueOf("WorkStageId", 0,
				Integer.MAX_VALUE, false, "-1"));
		if (activityId == -1) {
			activityId = Integer.parseInt(parser.getStringValueOf("ActivityId",
					0, Integer.MAX_VALUE, true, ""));
		}
		// "0" marks a missing RouteName, which sends the lookup on to ProcessName. If that is also
		// absent, routeName stays "0".
		String routeName = parser.getStringValueOf("RouteName", 0,
				Integer.MAX_VALUE, false, "0");
		if (routeName.equals("0")) {
			routeName = parser.getStringValueOf("ProcessName", 0,
					Integer.MAX_VALUE, true, "0");
		}
		// Added before populateAttributeMap, so an Attribute element named ProcessName in the XML
		// replaces this entry.
		addAttribute("ProcessName", routeName, String.valueOf(10), "255");
		populateAttributeMap(parser);
	}

	public WFWorkitem(XMLParser parser, int activityId, RegistrationInfo regInfo)
			throws XMLParseException {
		this.regInfo = regInfo;
		set(parser);
		// The override happens after set but before the upload, so the SAP activity lookup uses
		// the activity id passed in rather than the one read from the XML.
		setActivityId(activityId);
		uploadVarIdAttributeMap(parser);
	}

	/**
	 * Uploads varIdAttributeMap from the Attributes node of the parser's XML
	 * @param parser
	 */
	public void uploadVarIdAttributeMap(XMLParser parser) {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// External general and parameter entities are turned off for this DOM parse.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Reparses the text that parser.toString() returns as a DOM document, because the node
			// walk below needs element trees.
			Document document = docBuilder.parse(new InputSource(
					new StringReader(parser.toString())));
			NodeList nodeList = document
					.getElementsByTagName("Attributes");

			// Only the first Attributes element is read. Without one, the method returns and
			// varIdAttributeMap stays empty.
			if ((nodeList == null) || (nodeList.item(0) == null)
					|| (nodeList.item(0).getChildNodes() == null))
				return;

			/*** Get the Introduced At Node for @Introduced attribute ****/

			NodeList nList = nodeList.item(0).getChildNodes();

			NodeList valueChildren = null;

			// Only the first IntroducedAt element is used. If it has several text children, the
			// last one becomes introducedAt.
			for (int k = 0; k < nList.getLength(); k++) {

				if (nList.item(k) != null
						&& nList.item(k).getNodeType() == Node.ELEMENT_NODE
						&& (nList.item(k).getNodeName()
								.equalsIgnoreCase("IntroducedAt"))) {
					Node node = nList.item(k);
					if (node != null) {
						valueChildren = node.getChildNodes();
						for (int i = 0; i < valueChildren.getLength(); i++) {
							Node valueChild = valueChildren.item(i);

							if (valueChild.getNodeType() == Node.TEXT_NODE
									&& valueChild.getNodeValue() != null)
								introducedAt = valueChild.getNodeValue();
						}
					}
					break;
				}

			}
			/*** End ****/

			// Get the varible field Info corresponding to UserDefinedName as
			// UDTs can have 1 or more Nodes corresponding to the nodes in the
			// XML

			LinkedHashMap<String, WFFieldInfo> fMap = ((SAPInvokerRegInfo) regInfo)
					.getSAPActivity(getProcessdefId(), getActivityId())
					.getFieldInfoMap();

			// level is for varIdAttributeMap hierarchy
			int level = 0;
			// The loop below handles each top-level field definition of the SAP activity, found by
			// processdefId and activityId, in the map's order.
			WFFieldInfo fInfo;
			String fieldName;
			boolean tagFound;
			Node node;
			// for each field
			Iterator iter = fMap.values().iterator();
			while (iter.hasNext()) {
				fInfo = (WFFieldInfo) iter.next();
				fieldName = fInfo.getUserDefinedName();

				// Check for existence of tag at first level then come into this
				// function to handle the structure
				node = null;
				tagFound = false;

				if (nList != null) {
					// Every child element whose name matches, ignoring case, is processed, so
					// repeated tags add siblings under one key.
					for (int i = 0; i < nList.getLength(); i++) {
						if ((nList.item(i) != null)
								&& (nList.item(i).getNodeType() == Node.ELEMENT_NODE)
								&& (nList.item(i).getNodeName()
										.equalsIgnoreCase(fieldName))) {
							node = nList.item(i);
							tagFound = true;
							processNodes(node, fInfo, level, 0, 0);

						}

					}
					// With no matching element, processNodes still runs with a null node, so the
					// field gets an attribute with no value.
					if (!tagFound) {
						processNodes(node, fInfo, level, 0, 0);

					}
				} else {
					processNodes(node, fInfo, level, 0, 0);
				}
			}

		} catch (Exception exp) {
			// Any failure, such as a missing SAP activity or a parse error, is logged. The map is
			// left holding whatever was built up to that point.
			regInfo.getServiceLogger().printErr("", exp);
		}
	}

	/**
	 * Top-level calls pass parent ids 0 and 0. Unless "0#0" is itself a key, they take the first
	 * branch below: they either store a new attribute or add a sibling to the existing one.
	 */
	void processNodes(Node node, WFFieldInfo fInfo, int level,
			int parentVariableId, int parentVarFieldId) {
		// processes the node and puts corresponding attribute in varIdAttributeMap
		WFAttribute parentAttrib = null;

		// A top-level call enters with level 0 and continues at 1, which getAttributes treats as
		// first level. Children receive 2 and continue at 3, so only top-level fields ever reach
		// getAttributes with 1.
		level++;
		/*
		 * This is for parent tag
		 */
		if (!varIdAttributeMap.containsKey(parentVariableId + "#"
				+ parentVarFieldId)) {
			if (varIdAttributeMap.containsKey(fInfo.getVariableId() + "#"
					+ fInfo.getVarFieldId())) {
				varIdAttributeMap.get(fInfo.getVariableId() + "#"
						+ fInfo.getVarFieldId()).addSibling(
						getAttributes(node, fInfo, level));
			} else {
				varIdAttributeMap.put(fInfo.getVariableId() + "#"
						+ fInfo.getVarFieldId(), getAttributes(node, fInfo,
						level));
			}
		} else {
			// Once the parent exists, a field seen for the first time is not built from the node.
			// It is registered on the parent through addChildInfo, and the attribute the parent
			// then holds under that key is linked back to the parent and stored in the map.
			if (varIdAttributeMap.containsKey(fInfo.getVariableId() + "#"
					+ fInfo.getVarFieldId())) {
				varIdAttributeMap.get(fInfo.getVariableId() + "#"
						+ fInfo.getVarFieldId()).addSibling(
						getAttributes(node, fInfo, level));
			} else {

				parentAttrib = varIdAttributeMap.get(parentVariableId + "#"
						+ parentVarFieldId);
				parentAttrib.addChildInfo(fInfo.getVariableId() + "#"
						+ fInfo.getVarFieldId());

				WFAttribute a = parentAttrib.getChildMap().get(
						fInfo.getVariableId() + "#" + fInfo.getVarFieldId());
				a.setParentAttribute(parentAttrib);
				varIdAttributeMap.put(fInfo.getVariableId() + "#"
						+ fInfo.getVarFieldId(), a);
			}

		}
		level++;
		// A complex field recurses for each child definition, once per matching child element, or
		// once with a null node when none matches.
		if (fInfo.isComplex()) {
			// each child field info corresponds to an XML element; check if
			// the node has a child with that field name

			WFFieldInfo childFieldInfo;
			String childFieldName;
			Node childNode;
			// for each field
			Iterator<WFFieldInfo> iter = fInfo.getChildInfoMap().values()
					.iterator();
			while (iter.hasNext()) {
				childFieldInfo = iter.next();
				childFieldName = childFieldInfo.getUserDefinedName();

				childNode = null;
				NodeList nList = null;

				// Check for existence of tag first corresponding to its user
				// defined name and then goes into getAttributes function
				if (node != null) {
					nList = node.getChildNodes();
					if (nList != null) {
						boolean tagFound = false;
						for (int i = 0; i < nList.getLength(); i++) {
							if ((nList.item(i) != null)
									&& (nList.item(i).getNodeType() == Node.ELEMENT_NODE)
									&& (nList.item(i).getNodeName()
											.equalsIgnoreCase(childFieldName))) {
								childNode = nList.item(i);
								tagFound = true;
								processNodes(childNode, childFieldInfo, level,
										fInfo.getVariableId(),
										fInfo.getVarFieldId());

							}
						}
						if (!tagFound) {
							processNodes(childNode, childFieldInfo, level,
									fInfo.getVariableId(), fInfo.getVarFieldId());

						}
					} else {
						processNodes(childNode, childFieldInfo, level,
								fInfo.getVariableId(), fInfo.getVarFieldId());
					}
				} else {
					processNodes(childNode, childFieldInfo, level,
							fInfo.getVariableId(), fInfo.getVarFieldId());
				}

			}

		}

	}

	/**
	 * This returns WFAttribute of node with additional settings
	 * @param node
	 * @param fInfo
	 * @param level
	 * @return
	 */
	public WFAttribute getAttributes(Node node, WFFieldInfo fInfo,
			int level) {

		WFAttribute attribute = null;
		int variableId, varFieldId;
		boolean unbounded;

		variableId = fInfo.getVariableId();
		varFieldId = fInfo.getVarFieldId();
		unbounded = fInfo.isArray();
		// Only level 1 passes true as the last constructor argument.
		if (level == 1) {
			attribute = new WFAttribute(fInfo.getUserDefinedName(), variableId,
					varFieldId, fInfo.getVariableType(), fInfo.getFieldType(),
					unbounded, true);
		} else {
			attribute = new WFAttribute(fInfo.getUserDefinedName(), variableId,
					varFieldId, fInfo.getVariableType(), fInfo.getFieldType(),
					unbounded, false);
		}

		// A simple field takes its value from the node's text children, and the last one wins.
		// With a null node, no value is set.
		if (!fInfo.isComplex()) {

			if (node != null) {
				NodeList valueChildren = node.getChildNodes();

				for (int i = 0; i < valueChildren.getLength(); i++) {
					Node valueChild = valueChildren.item(i);

					if (valueChild.getNodeType() == Node.TEXT_NODE
							&& valueChild.getNodeValue() != null)
						attribute.setValue(valueChild.getNodeValue());
				}
			}
		} else {
			// ignore unbounded field for now
			// This should bring the WFFieldInfo of that child elements of
			// variableId where parentVarFieldId=varFieldId
			// isArray should be set on fInfo of child only
			level++;
			// A complex field gets its child attributes from the XML and the list of child
			// varFieldIds from the UDT mappings.
			attribute.addChildMap(getWFAttributeChildMap(node, fInfo, level));
			attribute.setChildInfo(getVarFieldIdOfVariable(variableId,
					varFieldId));
		}
		if (attribute == null)
			regInfo.getServiceLogger().printOut(
					" in getAttribute , attribute returning is null");
		return attribute;
	}

	/**
	 * This is used to find out all children of a variable
	 * @param inVariableId
	 * @param parentVarFieldId
	 * @return
	 */
	public Vector<String> getVarFieldIdOfVariable(int inVariableId,
			int parentVarFieldId) {
		// Stays null when nothing matches, so callers receive null rather than an empty Vector.
		Vector<String> varFieldIdArray = null;
		try {
			LinkedHashMap<String, WFUDTVarMappingInfo> udtMappingMap = ((SAPInvokerRegInfo) regInfo)
					.getSAPActivity(getProcessdefId(), getActivityId())
					.getWFUDTVarMappings().getUDTVarMap();

			Set entrySet = udtMappingMap.entrySet();
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iter.next();

				int variableId = ((WFUDTVarMappingInfo) mapEntry.getValue())
						.getVariableId();
				int varFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue())
						.getVarFieldId();
				int pVarFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue())
						.getParentVarFieldId();
				String key = (String) mapEntry.getKey();

				// For example, mappings (5,1,parent 0), (5,2,parent 0) and (5,3,parent 1) with
				// inVariableId 5 and parentVarFieldId 0 give ["1","2"]. The mapping key is not
				// used in the match.
				if (variableId == inVariableId
						&& pVarFieldId == parentVarFieldId) {
					if (varFieldIdArray == null)
						varFieldIdArray = new Vector<>();
					varFieldIdArray.add(String.valueOf(varFieldId));
				}
			}
			if (varFieldIdArray == null)
				regInfo.getServiceLogger().printOut(
						"returnnin1g null nothing is found");
		} catch (Exception exp) {
			regInfo.getServiceLogger().printErr("", exp);
		}
		return varFieldIdArray;
	}

	/**
	 * This is used to set Children Information of a Variable
	 * @param node
	 * @param fInfo
	 * @param level
	 * @return
	 */
	public LinkedHashMap<String, WFAttribute> getWFAttributeChildMap(Node node,
			WFFieldInfo fInfo, int level) {
		int variableId;
		int varFieldId;
		String fieldName;
		LinkedHashMap<String, WFAttribute> map = null;
		try {
			LinkedHashMap<String, WFFieldInfo> childInfoMap = fInfo
					.getChildInfoMap();
			if (childInfoMap == null)
				regInfo.getServiceLogger().printOut(
						" in getWFAttributeChildMap childInfoMap is null");
			int varType = fInfo.getFieldType();
			boolean unbounded;
			// Any other field type leaves map null, so a complex field of that kind gets a null
			// child map.
			if (varType == 11) // if it is Record i.e made up of child records
								// then
			{
				// Child Info
				if (fInfo.getChildInfoMap() != null) {

					level++;
					map = new LinkedHashMap<>();

					Iterator<WFFieldInfo> iter = fInfo.getChildInfoMap()
							.values().iterator();
					WFFieldInfo cInfo;
					while (iter.hasNext()) {
						cInfo = iter.next();
						variableId = cInfo.getVariableId();
						varFieldId = cInfo.getVarFieldId();
						unbounded = cInfo.isArray();
						fieldName = cInfo.getUserDefinedName();
						Node childNode = null;
						// Check For Child Node in Corresponding XMLParser and
						// put information if found in the attribute

						if (node != null) {
							NodeList childList = node.getChildNodes();
							if (childList != null) {
								// Only the first matching child element is used here, whereas
								// processNodes handles every match.
								for (int i = 0; i < childList.getLength(); i++) {
									if ((childList.item(i) != null)
											&& (childList.item(i).getNodeType() == Node.ELEMENT_NODE)
											&& (childList.item(i).getNodeName()
													.equalsIgnoreCase(fieldName))) {
										childNode = childList.item(i);
										break;
									}
								}
							}
						}
						WFAttribute attrib = getAttributes(childNode, cInfo,
								level);

						// Two child definitions with the same id pair are chained as siblings
						// rather than overwritten.
						if (map.containsKey(variableId + "#" + varFieldId)) {
							map.get(variableId + "#" + varFieldId).addSibling(
									attrib);
						} else {
							map.put(variableId + "#" + varFieldId, attrib);
						}

					}
				}
			}
		} catch (Exception exp) {
			regInfo.getServiceLogger().printErr("", exp);
		}
		return map;
	}

	/**
	 * Reads each Attribute element in turn. Each search starts at the previous element's end index
	 * so that the next element is found.
	 */
	private void populateAttributeMap(XMLParser parser) throws XMLParseException {

		int start = 0;
		int end = 0;
		int noOfAttrbs = parser.getNoOfFields(
				"Attribute", 0, Integer.MAX_VALUE);
		String type = null;

		for (int i = 0; i < noOfAttrbs; i++) {
			start = parser.getStartIndexOf("Attribute",
					end, Integer.MAX_VALUE);
			end = parser.getEndIndexOf("Attribute",
					start, Integer.MAX_VALUE);
			type = parser.getStringValueOf("Type",
					start, end, false, null);
			try {
				// Drops the first two characters, so "ab12" becomes "12". A missing Type (null) or
				// one shorter than two characters throws, and the type falls back to "10".
				type = type.substring(2);
			} // Ignoring exception if specified type field, is not of XX%XX
				// format
			catch (Exception ignored) {
				type = String.valueOf(10);
				regInfo.getServiceLogger()
						.printErr(
								"[WFWorkitem] populateAttributeMap .. Ignoring exception "
										+ ignored + " setting type as 10");
			}
			// Name is passed true where Value and Length are passed false. Value and Length fall
			// back to null.
			addAttribute(parser.getStringValueOf(
					"Name", start, end, true, null),
					parser.getStringValueOf("Value",
							start, end, false, null), type,
					parser.getStringValueOf("Length",
							start, end, false, null));
		}
	}

	/**
	 *
	 * @return ActivityId
	 */
	public int getActivityId() {
		return this.activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	/**
	 *
	 * @return ProcessDefinitionId
	 */
	public int getProcessdefId() {
		return this.processdefId;
	}

	/**
	 *
	 * @return ProcessInstanceId
	 */
	public String getProcessInstanceId() {
		return this.processInstanceId;
	}

	/**
	 *
	 * @return WorkItemId
	 */
	public int getWorkItemId() {
		return workItemId;
	}

	public void addAttribute(String attributeName, String value, String type,
			String length) {
		// A second attribute whose name matches ignoring case replaces the first. A null name
		// throws NullPointerException.
		attributeMap.put(attributeName.toUpperCase(), new WFAttribute(
				attributeName, type, length, value));
	}

	/**
	 *
	 * @param attributeName
	 * @return String value of attribute, empty string if attribute not found
	 */
	public String getValueOf(String attributeName) {
		// The lookup ignores case because keys are upper-cased on insert.
		WFAttribute attribute = (WFAttribute) attributeMap.get(attributeName
				.toUpperCase());
		if (attribute == null) {
			return "";
		}
		return attribute.getValue();
	}

	/**
	 *
	 * @param attributeName
	 * @return type of attribute,returns "0" if attribute not found
	 */
	public String getTypeOf(String attributeName) {
		WFAttribute attribute = (WFAttribute) attributeMap.get(attributeName
				.toUpperCase());
		if (attribute == null) {
			return "0";
		}
		// Converts the attribute's type to its decimal string.
		return String.valueOf(attribute.getType());
	}

	/**
	 *
	 * @return HashMap contains attributes key is attribute name in upper case
	 */
	public HashMap getAttributeMap() {
		// Returns the live map, so changes made by callers affect this work item.
		return attributeMap;
	}

	/**
	 * Returns the live tree built by uploadVarIdAttributeMap. It is empty if the upload stopped
	 * early or found no Attributes element.
	 */
	public LinkedHashMap<String, WFAttribute> getVarIdAttributeMap() {
		return varIdAttributeMap;
	}
}
