/*
 * Turns work-item XML into header fields plus a case-insensitive tree of named attributes, then
 * answers lookups by name and fills text templates from those answers. The set methods read the
 * header values, and the populateAttributeMap methods reparse the same XML with DOM into
 * attributeMap (names with child maps and siblings) and varIdAttributeMap (keyed by
 * variableId#varFieldId). Both maps are instance state that later lookups read, so the usual order
 * is set, populateAttributeMap, an optional setDynamicConstantMap, then getValueOf-style calls or
 * searchAndReplaceTags. Repeating attributes requested with "[]" come back as escaped HTML table
 * rows.
 */
package com.garlevel.omni.wf.util.workitem;

import com.garlevel.omni.wf.data.dynamicconstant.WFDynamicConstantList;
import com.garlevel.omni.wf.util.misc.WFUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WFWorkitem {
	/**
	 * The three attribute lists below are read only by the private string getters further down;
	 * lookups in this class go through the two maps that follow.
	 */
	private WFAttributeList attributes = new WFAttributeList();
	private WFAttributeList usedAttributes = new WFAttributeList();
	private WFAttributeList parentAttributes = new WFAttributeList();

	/**
	 * Top-level attributes keyed by upper-cased element or attribute name; each value carries its
	 * own child map and siblings, so dotted paths are resolved by walking these maps.
	 */
	private LinkedHashMap<String,WFAttribute> attributeMap = new LinkedHashMap<String,WFAttribute>();
	/**
	 * Flat copies of the elements that carry both variableId and varFieldId, keyed as variableId +
	 * "#" + varFieldId, so values can be fetched by id pair without walking the tree.
	 */
	private LinkedHashMap<String,WFAttribute> varIdAttributeMap = new LinkedHashMap<String,WFAttribute>();
	
	/**
	 * When set, a name found in this list wins over attributeMap in every name-based lookup.
	 */
	private WFDynamicConstantList dynamicConstantList = null;
	
	private int processDefId;
	private String workitemName;
	private String workitemId;
	private String activityInstanceId;
	private String activityId;
	private String processInstanceId;
	private String priorityLevel;
	private String processName;
	private String lastModifiedTime;
	private String urn;
	private String activityType;
	private XMLParser parser = new XMLParser();
	private ArrayList<String> documentList=new ArrayList<String>();
	/**
	 * Pattern read from configuration on the first dated populateAttributeMap call and kept for
	 * later calls; empty means not yet read.
	 */
	private String dateFormat="";
	public WFWorkitem()
	{		
	}

	/**
	 * Reads only the header fields; populateAttributeMap must still be called to fill the
	 * attribute maps.
	 */
	public WFWorkitem(String xml) throws XMLParseException
	{
		set(xml);
	}

	public WFWorkitem(XMLParser xmlparser) throws XMLParseException
	{
		set(xmlparser);
	}

	/**
	 * Loads the text into the existing parser instance and then reads the header fields from it.
	 */
	public void set(String xml) throws XMLParseException
	{
		parser.setInput(xml);
		set(parser);
	}

	public void set(XMLParser xmlparser) throws XMLParseException
	{
		// The given parser replaces the instance one, so a later populateAttributeMap call can be
		// handed this same parser.
		parser = xmlparser;
		
		// ProcessInstanceId and WorkitemId are read with the flag true and no default, unlike the
		// optional fields below, which pass false and a default.
		setProcessInstanceId(parser.getStringValueOf("ProcessInstanceId", 0,
				Integer.MAX_VALUE, true, null));
		
		setWorkitemId(parser.getStringValueOf("WorkitemId", 0,
				Integer.MAX_VALUE, true, null));
		// RouteId falls back to "0", so a missing tag gives 0, while non-numeric text throws
		// NumberFormatException.
		setProcessDefId(Integer.parseInt(parser.getStringValueOf("RouteId", 0,
				Integer.MAX_VALUE, false, "0")));
		// When the WorkStageId lookup throws XMLParseException, ActivityId is read instead, with
		// "0" as its default.
		try
		{
			setActivityId(parser.getStringValueOf("WorkStageId", 0, Integer.MAX_VALUE, true, "0"));
		}catch(XMLParseException excp)
		{
			setActivityId(parser.getStringValueOf("ActivityId", 0, Integer.MAX_VALUE, false, "0"));
		}
		
		setProcessName(parser.getStringValueOf("RouteName", 0,
				Integer.MAX_VALUE, false, "0"));
		setLastModifiedTime(parser.getStringValueOf("CacheTime", 0,
				Integer.MAX_VALUE, false, "0"));

		setWorkitemName(parser.getStringValueOf("WorkitemName", 0,
				Integer.MAX_VALUE, false, null));
		setActivityInstanceId(parser.getStringValueOf("ActivityInstanceId", 0,
				Integer.MAX_VALUE, false, null));
		setPriorityLevel(parser.getStringValueOf("PriorityLevel", 0,
				Integer.MAX_VALUE, false, "2"));
		// ProcessName is also stored as a plain attribute of type "10" and length "255", so name
		// lookups for ProcessName resolve through attributeMap; this must follow setProcessName so
		// the value is already set.
		addAttribute("ProcessName", getProcessName(), "10", "255");
		setURN(parser.getStringValueOf("URN", 0,
				Integer.MAX_VALUE, false, null));
		setActivityType(parser.getStringValueOf("ActivityType", 0, Integer.MAX_VALUE, false, null));
	}

	/**
	 * Builds the attribute tree from the children of the first Attributes element; entries are
	 * added to the existing maps, so clearAttributeMap is needed before loading another work item
	 * into the same object.
	 */
	public void populateAttributeMap(XMLParser parser) throws SAXException, IOException, ParserConfigurationException{	
		// The parser's text is parsed a second time as a DOM, because processNodes needs element
		// attributes, children and text nodes.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		Document document = docBuilder.parse(new InputSource(new StringReader(parser
				.toString())));
		// Only item(0) is used, so any later Attributes elements in the document are ignored.
		NodeList nodeList = document.getElementsByTagName("Attributes");
		if (nodeList != null && nodeList.item(0) != null && nodeList.item(0).getChildNodes() != null) {
			NodeList nList = nodeList.item(0).getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {
				if (nList.item(i) != null && nList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// Each direct child element starts at level 1, which makes it a top-level key
					// in attributeMap.
					attributeMap = processNodes(nList.item(i), null, 1, attributeMap);
				}
			}
		}
	}

	/**
	 * Same tree-building as the one-argument version, but first rewrites date values into the
	 * configured local pattern and registers each element's Name and Value through addAttribute.
	 */
	public void populateAttributeMap(XMLParser parser, String source) throws ParseException, SAXException, IOException, ParserConfigurationException{
		// The configuration is read only while the cached pattern is empty, so one read serves
		// every later call on this object.
		if(dateFormat.equals(""))
		{
			dateFormat=WFUtility.readConfig("DATEFORMAT");
		}
		// A null or empty configuration value falls back to the database pattern, so localFormat
		// then leaves dates unchanged.
		if(dateFormat==null ||dateFormat.equals(""))
			dateFormat = "yyyy-MM-dd HH:mm:ss";				
		// localFormat turns parsed database dates into the configured pattern; dbFormat parses
		// values stored as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat localFormat = new SimpleDateFormat(dateFormat);		
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date parsedDate=null;
		String name="";
		String value="";
		String type="";
		// Every attribute registered here gets length 255.
		String length=String.valueOf(255);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		Document document = docBuilder.parse(new InputSource(new StringReader(parser.toString())));
		NodeList nodeList = document.getElementsByTagName("Attributes");
		if (nodeList != null && nodeList.item(0) != null && nodeList.item(0).getChildNodes() != null) {
			NodeList nList = nodeList.item(0).getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {
				if (nList.item(i) != null && nList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					name=((Element)nList.item(i)).getElementsByTagName("Name").item(0).getTextContent();
					if(((Element)nList.item(i)).getElementsByTagName("Value").item(0)!=null)
						value=((Element)nList.item(i)).getElementsByTagName("Value").item(0).getTextContent();
					if(((Element)nList.item(i)).getElementsByTagName("Type").item(0)!=null){
						type=((Element)nList.item(i)).getElementsByTagName("Type").item(0).getTextContent();
						if( ((Element)nList.item(i)).getElementsByTagName("Type").item(0)!=null && ((Element)nList.item(i)).getElementsByTagName("Value").item(0)!=null){
							int typeLength=((Element)nList.item(i)).getElementsByTagName("Type").item(0).getTextContent().length();
							// A Type whose text ends in the character 8 marks a date; for example
							// a Value in the yyyy-MM-dd HH:mm:ss form becomes dd/MM/yyyy text when
							// DATEFORMAT is dd/MM/yyyy.
							if((((Element)nList.item(i)).getElementsByTagName("Type").item(0).getTextContent().substring(typeLength-1)).equals("8")){
								if(!value.equals("")){
									// A Value that does not match the database pattern throws
									// ParseException, which ends the whole call.
									parsedDate=dbFormat.parse(value);
									((Element)nList.item(i)).getElementsByTagName("Value").item(0).setTextContent(localFormat.format(parsedDate));
									value=((Element)nList.item(i)).getElementsByTagName("Value").item(0).getTextContent();
									
								}
							}
						}
					}					
					// Stored under the upper-cased Name text; a later entry with the same key
					// replaces the earlier one.
					addAttribute(name,value,type,length);
					// If an element's tag name equals a key already in the map, processNodes adds
					// the new node as a sibling of the existing entry.
					attributeMap = processNodes(nList.item(i), null, 1, attributeMap);			
				}
			}
		}		
	}


	/**
	 * Recursively converts one DOM node into a WFAttribute: element nodes become attributes
	 * attached to their parent (or to attribMap at level 1), and text nodes set their parent's
	 * value. Returns the map, possibly newly created, so callers must keep the returned reference.
	 */
	private LinkedHashMap<String,WFAttribute> processNodes(Node node, WFAttribute parentAttribute, int level, LinkedHashMap<String,WFAttribute> attribMap)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			String variableId = null;
			String varFieldId = null;
			int type = 10;
			// Defaults are type 10 and length 255 when the element has no Type or Length
			// attribute; attribute names are matched ignoring case.
			WFAttribute attrib = new WFAttribute(node.getNodeName());
			int length = 255;	//Default length
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0 ; i < attrs.getLength() ; i++) 
			{
				Attr attribute = (Attr)attrs.item(i);
				if(attribute.getName().equalsIgnoreCase("variableId"))
				{
					variableId = attribute.getValue();
				}
				if(attribute.getName().equalsIgnoreCase("varFieldId"))
				{
					varFieldId = attribute.getValue();
				}
				if(attribute.getName().equalsIgnoreCase("Type"))
				{
					// The first two characters of the Type attribute are dropped and the rest must
					// parse as an int, otherwise NumberFormatException is thrown.
					type = Integer.parseInt(attribute.getValue().substring(2));
				}
				if(attribute.getName().equalsIgnoreCase("Length"))
				{
					length = Integer.parseInt(attribute.getValue());
				}
			}
			//only nodes carrying both variableId and varFieldId are indexed by id
			if(variableId != null && varFieldId != null)
			{
				attrib.setVariableId(variableId);
				attrib.setVarFieldId(varFieldId);
				attrib.setType(type);
				attrib.setLength(length);
				// A separate WFAttribute with no value is stored here; its value is filled only
				// when a child text node of this element is processed.
				WFAttribute varIdAttrib = new WFAttribute(node.getNodeName(), variableId, varFieldId, length, type, null);
				varIdAttributeMap.put(variableId + "#" + varFieldId, varIdAttrib);
			}
			// Children are processed before this node is attached, so by the time a parent links
			// it, its child map and value are already complete.
			NodeList nList = node.getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {
				attribMap = processNodes(nList.item(i), attrib, level + 1, attribMap);
			}
			
			//if level==1 that means node is at root level in tree. In that case, make it a root node.
			if(parentAttribute != null)
			{
				// Child keys are upper-cased tag names; a repeated tag under one parent becomes a
				// sibling of the first occurrence, so two Item elements give one ITEM child with
				// one sibling.
				if(parentAttribute.getChildMap() != null && parentAttribute.getChildMap().containsKey(attrib.getName().toUpperCase()) )
				{
					//siblings handling
					parentAttribute.getChildMap().get(attrib.getName().toUpperCase()).addSibling(attrib);
				}
				else
				{
					parentAttribute.addChild(attrib.getName().toUpperCase(), attrib);
				}
			}
			// Only top-level elements go into attribMap itself; deeper elements are reachable only
			// through their parents' child maps.
			if(level == 1)
			{
				if(attribMap == null)
				{
					attribMap = new LinkedHashMap<String,WFAttribute>();
				}
				// The first occurrence of a top-level name holds the map entry, and later ones
				// hang off it as siblings, keeping document order.
				if (!attribMap.containsKey(node.getNodeName().toUpperCase()))
				{
					attribMap.put(node.getNodeName().toUpperCase(), attrib);
				}
				else
				{
					//handle the siblings
					attribMap.get(node.getNodeName().toUpperCase()).addSibling(attrib);
				}				
			}
		}else if(node.getNodeType() == Node.TEXT_NODE)
		{
			// Every text child, including whitespace between child elements, calls setValue, so
			// the last text node under an element decides its value.
			parentAttribute.setValue(node.getNodeValue());
			String pVariableId = parentAttribute.getVariableId();
			String pVarFieldId = parentAttribute.getVarFieldId();
			// The value is mirrored into the id-keyed copy only when the parent carries both ids;
			// otherwise the looked-up key contains "null" and nothing is found.
			if(varIdAttributeMap.containsKey(pVariableId + "#"+ pVarFieldId))
			{
				varIdAttributeMap.get(pVariableId + "#" + pVarFieldId).setValue(node.getNodeValue());
			}
		}
		return attribMap;
	}

	private String getAttributeString()
	{
		return attributes.toString();
	}
	private String getUsedAttributeString()
	{
		return usedAttributes.toString();
	}

	private String getParentAttributeString()
	{
		return parentAttributes.toString("ParentAttributes");
	}

	/**
	 * Resolves a name to a string: "[]" asks for an HTML row rendering of a repeating attribute,
	 * dots walk nested child maps, and text after "#" selects columns. Unknown names and complex
	 * attributes without "[]" yield "".
	 */
	public String getValueOf(String attributeName)
	{
		String retValue = "";
		boolean isArray = false;
		// replace removes every "[]" in the name, not only a trailing one.
		if(attributeName.indexOf("[]") != -1)
		{
			isArray = true;	
			attributeName = attributeName.replace("[]", "");
		}
		
		// Dynamic constants are checked first, keyed by the upper-cased name after "[]" removal.
		if(dynamicConstantList != null && dynamicConstantList.get(attributeName.toUpperCase())!= null) 
		{
			retValue = dynamicConstantList.get(attributeName.toUpperCase()).getValue();
		}
		else
		{
		int  indexOfHash = attributeName.indexOf("#");
		int lastIndexOfDot = attributeName.lastIndexOf(".");
			
		// For "Order.Items#Qty#Price" this keeps "Items#Qty#Price", which the table renderer
		// splits into the column names QTY and PRICE.
		String attributeNameToSend = attributeName.substring(lastIndexOfDot + 1) ;
		
		// The path is cut at the first "#", so "Order.Items#Qty" walks only ORDER then ITEMS.
		if(indexOfHash != -1)
		{
			//when attribute is complex and want particular member from it.
			attributeName = attributeName.substring(0, indexOfHash);
		}
		WFAttribute attribute = null;
		
		if(attributeName.indexOf(".") >= 0 )
		{
			StringTokenizer strTokenizer = new StringTokenizer(attributeName, ".");
			LinkedHashMap<String, WFAttribute> map = attributeMap;
			
			while(strTokenizer.hasMoreTokens())
			{
				String fieldName = strTokenizer.nextToken();
				// Each path segment is matched in upper case; a missing segment stops the walk and
				// leaves attribute null, giving "".
				attribute = map.get(fieldName.toUpperCase());
				if(attribute == null)
				{
					break;	
				}
				// The next segment is looked up in this attribute's child map.
				map = attribute.getChildMap();
			}
		}else
		{
			attribute  = attributeMap.get(attributeName.toUpperCase());
		}
		if(attribute != null)
		{
			// A plain value is returned only for a simple attribute without "[]"; a complex one
			// needs "[]" to produce output.
			if(!isArray && !attribute.isComplex() )
			{
				retValue = attribute.getValue();
			}else if(isArray)
			{
				retValue = getValueInHTMLTableFormat( attribute, attributeNameToSend);	
				//returning html.
			}else if(!isArray && attribute.isComplex())
			{
				//str. complex attribute but isArray does not flag is as Array
			}
		} 
		}
		return retValue;
	}

	
	/**
	 * Like getValueOf, but URN and ACTIVITYTYPE are answered from the header fields, and simple
	 * attributes whose type ends in digit 8 are parsed and reformatted as yyyy-MM-dd HH:mm:ss.
	 * Placeholders in searchAndReplaceTags are resolved through this method.
	 */
	public String getAttributeValueOf(String attributeName, String dateFormat)
	{
		// URN falls back to processInstanceId when it is null or empty.
		if("URN".equals(attributeName.toUpperCase()))
		{
			if(getURN()!=null && !getURN().equalsIgnoreCase(""))
				return getURN();
			else
				return getProcessInstanceId();
		}
		else if("ACTIVITYTYPE".equals(attributeName.toUpperCase()))
		{
			return getActivityType();
		}
	
		String retValue = "";
		boolean isArray = false;
		if(attributeName.indexOf("[]") != -1)
		{
			isArray = true;	
			attributeName = attributeName.replace("[]", "");
		}
		
		if(dynamicConstantList != null && dynamicConstantList.get(attributeName.toUpperCase())!= null) 
		{
			retValue = dynamicConstantList.get(attributeName.toUpperCase()).getValue();
		}
		else
		{
		int  indexOfHash = attributeName.indexOf("#");
		int lastIndexOfDot = attributeName.lastIndexOf(".");
			
		String attributeNameToSend = attributeName.substring(lastIndexOfDot + 1) ;
		
		if(indexOfHash != -1)
		{
			//when attribute is complex and want particular member from it.
			attributeName = attributeName.substring(0, indexOfHash);
		}
		WFAttribute attribute = null;
		if(attributeName.indexOf(".") >= 0 )
		{
			StringTokenizer strTokenizer = new StringTokenizer(attributeName, ".");
			LinkedHashMap<String, WFAttribute> map = attributeMap;
			
			while(strTokenizer.hasMoreTokens())
			{
				String fieldName = strTokenizer.nextToken();
				attribute = map.get(fieldName.toUpperCase());
				if(attribute == null)
				{
					break;	
				}
				map = attribute.getChildMap();
			}
		}else
		{
			attribute  = attributeMap.get(attributeName.toUpperCase());
		}
		if(attribute != null)
		{
			if(!isArray && !attribute.isComplex() )
			{
				String type = String.valueOf(attribute.getType());
				// The check uses the last decimal digit of the type, so both 8 and 18 take the
				// date branch.
				if((type.substring(type.length()-1)).equals("8"))
				{
					// Text that cannot be parsed in the database pattern becomes "" instead of
					// being returned as it is.
					try{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ; 
						Date parsedDate = formatter.parse(attribute.getValue()) ;
						SimpleDateFormat formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ; 
						retValue = formatted.format(parsedDate);
						
					}catch(Exception ex){
						retValue = "";
					}
				}
				else
				{
					retValue = attribute.getValue();
				}
			}else if(isArray)
			{
				retValue = getValueInHTMLTableFormat( attribute, attributeNameToSend);	
				//returning html.
			}else if(!isArray && attribute.isComplex())
			{
				//str. complex attribute but isArray does not flag is as Array
			}
		} 
		}
		return retValue;
	}
	
	
	/**
	 * Like getValueOf, but a simple attribute whose type is exactly 8 is passed through
	 * dateDBtoLocal with the given slash-separated pattern and "/" as separator.
	 */
	public String getFormattedValueOf(String attributeName, String dateFormat)
	{
		String retValue = "";
		boolean isArray = false;
		if(attributeName.indexOf("[]") != -1)
		{
			isArray = true;	
			attributeName = attributeName.replace("[]", "");
		}
		
		if(dynamicConstantList != null && dynamicConstantList.get(attributeName.toUpperCase())!= null) 
		{
			retValue = dynamicConstantList.get(attributeName.toUpperCase()).getValue();
		}
		else
		{
		int  indexOfHash = attributeName.indexOf("#");
		int lastIndexOfDot = attributeName.lastIndexOf(".");
			
		String attributeNameToSend = attributeName.substring(lastIndexOfDot + 1) ;
		
		if(indexOfHash != -1)
		{
			//when attribute is complex and want particular member from it.
			attributeName = attributeName.substring(0, indexOfHash);
		}
		WFAttribute attribute = null;
		if(attributeName.indexOf(".") >= 0 )
		{
			StringTokenizer strTokenizer = new StringTokenizer(attributeName, ".");
			LinkedHashMap<String, WFAttribute> map = attributeMap;
			
			while(strTokenizer.hasMoreTokens())
			{
				String fieldName = strTokenizer.nextToken();
				attribute = map.get(fieldName.toUpperCase());
				if(attribute == null)
				{
					break;	
				}
				map = attribute.getChildMap();
			}
		}else
		{
			attribute  = attributeMap.get(attributeName.toUpperCase());
		}
		if(attribute != null)
		{
			if(!isArray && !attribute.isComplex() )
			{
				// Only type 8 itself is formatted here; unlike getAttributeValueOf, 18 is returned
				// unchanged.
				if(attribute.getType() == 8)
				{
					retValue = dateDBtoLocal(attribute.getValue(), dateFormat,"/");
				}
				else
				{
					retValue = attribute.getValue();
				}
			}else if(isArray)
			{
				retValue = getValueInHTMLTableFormat( attribute, attributeNameToSend);	
				//returning html.
			}else if(!isArray && attribute.isComplex())
			{
				//str. complex attribute but isArray does not flag is as Array
			}
		} 
		}
		return retValue;
	}

	/**
	 * Same lookup as the two-argument version, except that a null result is turned into "" at the
	 * end.
	 */
	public String getFormattedValueOf(String attributeName, String dateFormat,String contentType)
	{
		String retValue = "";
		boolean isArray = false;
		if(attributeName.indexOf("[]") != -1)
		{
			isArray = true;	
			attributeName = attributeName.replace("[]", "");
		}
		
		if(dynamicConstantList != null && dynamicConstantList.get(attributeName.toUpperCase())!= null) 
		{
			retValue = dynamicConstantList.get(attributeName.toUpperCase()).getValue();
		}
		else
		{
		int  indexOfHash = attributeName.indexOf("#");
		int lastIndexOfDot = attributeName.lastIndexOf(".");
			
		String attributeNameToSend = attributeName.substring(lastIndexOfDot + 1) ;
		
		if(indexOfHash != -1)
		{
			//when attribute is complex and want particular member from it.
			attributeName = attributeName.substring(0, indexOfHash);
		}
		WFAttribute attribute = null;
		if(attributeName.indexOf(".") >= 0 )
		{
			StringTokenizer strTokenizer = new StringTokenizer(attributeName, ".");
			LinkedHashMap<String, WFAttribute> map = attributeMap;
			
			while(strTokenizer.hasMoreTokens())
			{
				String fieldName = strTokenizer.nextToken();
				attribute = map.get(fieldName.toUpperCase());
				if(attribute == null)
				{
					break;	
				}
				map = attribute.getChildMap();
			}
		}else
		{
			attribute  = attributeMap.get(attributeName.toUpperCase());
		}
		if(attribute != null)
		{
			if(!isArray && !attribute.isComplex() )
			{
				if(attribute.getType() == 8)
				{
					retValue = dateDBtoLocal(attribute.getValue(), dateFormat,"/");
				}
				else
				{
					retValue = attribute.getValue();
				}
			}else if(isArray)
			{
				retValue = getValueInHTMLTableFormat( attribute, attributeNameToSend);	
				//returning html.
			}else if(!isArray && attribute.isComplex())
			{
				//str. complex attribute but isArray does not flag is as Array
			}
		} 
		}
		// A simple attribute with no text has a null value; this maps it to "".
		if(retValue==null)
			retValue="";
		return retValue;
	}
	
	/**
	 * Builds the column list from the "#" names, then renders one HTML row per occurrence of the
	 * attribute.
	 */
	public String getValueInHTMLTableFormat(WFAttribute attribute, String attributeName)
	{
		String retValue = "";
		int hashIndex = attributeName.indexOf("#");
		
		ArrayList<String> childrenNames = null;
		//complex and with Hash index: the names after '#' select the children
		if(hashIndex > 0 && attribute.isComplex())
		{
			// The "#" names count only when "#" is not the first character and the attribute is
			// complex; otherwise childrenNames stays null and all children are used.
			String childNamesPart = attributeName.substring(hashIndex + 1);
			StringTokenizer strTokenizer = new StringTokenizer(childNamesPart, "#");
			while(strTokenizer.hasMoreTokens())
			{
				String childName = strTokenizer.nextToken();
				if(childrenNames == null)
				{
					childrenNames = new ArrayList<String>();
				}
				childrenNames.add(childName);
			}
		}
		
		// Column names are upper-cased inside getChildrenValuesOfArray before they are matched
		// against child keys.
		ArrayList<ArrayList<String>> values = getChildrenValuesOfArray(attribute, childrenNames);
		
		retValue = prepareHTMLTableContent(values);
		return retValue;
	}
	
	/**
	 * Emits TR and TD elements only, with no enclosing TABLE; for [["a<b","2"]] the output is
	 * <TR><TD>a&lt;b</TD><TD>2</TD></TR>.
	 */
	public String prepareHTMLTableContent(ArrayList<ArrayList<String>> values)
	{
		StringBuffer retHTMLPart = new StringBuffer(500);

		Iterator<ArrayList<String>> iter = values.iterator();
		while(iter.hasNext())
		{
			retHTMLPart.append("<TR>");
			ArrayList<String> rowValues = iter.next();
			// A null row still produces an empty <TR></TR>, and a null value gives an empty cell,
			// so row and column counts are kept.
			if(rowValues != null)
			{
				Iterator<String> inIter = rowValues.iterator();
				while(inIter.hasNext())
				{
					retHTMLPart.append("<TD>");
					String value = inIter.next();
					if(value != null)
					{
						retHTMLPart.append(escapeHTML(value));
					}
					retHTMLPart.append("</TD>");
				}
			}
			retHTMLPart.append("</TR>");
		}
		return retHTMLPart.toString();
	}

	/**
	 * Replaces the five HTML-significant characters &, <, >, " and ' with entities and copies
	 * everything else, so attribute text cannot add markup to the rows.
	 */
	private static String escapeHTML(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns one row per occurrence (the attribute first, then its siblings in order); a simple
	 * attribute gives one single-value row each, and a complex one gives one value per requested
	 * child name.
	 */
	public ArrayList<ArrayList<String>> getChildrenValuesOfArray(WFAttribute attribute, ArrayList<String> childrenNames)
	{
		//in this function need to use attribute and childNames to get appropriate
		//array list for data.
		ArrayList<ArrayList<String>> retArr = new ArrayList<ArrayList<String>>();
		//if children names are null, get all the names of children and use them.
		if(childrenNames == null && attribute.isComplex())
		{
			// With no names requested, the columns are the children of the first occurrence only,
			// in insertion order.
			LinkedHashMap<String,WFAttribute> childMap = attribute.getChildMap();
			Iterator<WFAttribute> iter = childMap.values().iterator();
			while(iter.hasNext())
			{
				if(childrenNames == null)
				{
					childrenNames = new ArrayList<String>();
				}
				String childName = iter.next().getName();
				childrenNames.add(childName.toUpperCase());
			}
		}
		
		// The attribute and its siblings are treated as the elements of one array, the first
		// occurrence leading.
		ArrayList<WFAttribute> attribList = new ArrayList<WFAttribute>();
		attribList.add(attribute);
		
		if (attribute.getSiblings() != null && attribute.getSiblings().size() > 0)
		{
			Iterator<WFAttribute> iter  = attribute.getSiblings().iterator();
			while(iter.hasNext())
			{
				attribList.add(iter.next());
			}
		}
		
		// Whether the rows are single values or multi-column is decided by the first occurrence
		// alone.
		if(!attribute.isComplex())
		{
			Iterator<WFAttribute> listIter = attribList.iterator();
			while(listIter.hasNext())
			{
				ArrayList<String> arrList = new ArrayList<String>();
				arrList.add(listIter.next().getValue());
				retArr.add(arrList);
			}
		}else
		{
			Iterator<WFAttribute> listIter = attribList.iterator();
			while(listIter.hasNext())
			{
				LinkedHashMap<String,WFAttribute> childMap = listIter.next().getChildMap();
				// Each row follows the childrenNames order, so the columns line up across all
				// occurrences.
				if(childrenNames != null)
				{
					Iterator<String> iter = childrenNames.iterator();
					ArrayList<String> arrList = new ArrayList<String>();
					while(iter.hasNext())
					{
						String childName = iter.next().toUpperCase();
						WFAttribute childAttrib = childMap.get(childName);
						arrList.add(childAttrib.getValue());
					}
					retArr.add(arrList);
				}
			}
		}
		return retArr;
	}
	

	/**
	 * Looks up the flat id-keyed copy built by processNodes and returns "" when that pair was
	 * never seen.
	 */
	public String getValueOf(String variableId, String varFieldId)
	{
		String retVal = "";
		WFAttribute attrib = varIdAttributeMap.get(variableId + "#" + varFieldId);
		if(attrib != null)
		{
			retVal = attrib.getValue();
		}
		return retVal;
	}

	/**
	 * Replaces any entry already stored under the upper-cased name; the new attribute has no
	 * children or siblings.
	 */
	public void addAttribute(String attributeName, String value,String type,String length)
	{
		attributeMap.put(attributeName.toUpperCase(), new WFAttribute(attributeName, type, length, value));
	}
	
	/**
	 * Never encodes, so the swallowed UnsupportedEncodingException cannot come from URLEncoder
	 * here.
	 */
	public String searchAndReplaceTags(String str, String tokenToAdd, String characterSet)
	{
		String out = null;
		try
		{
			out = searchAndReplaceTags(str, tokenToAdd, false, characterSet, "");
		}catch(UnsupportedEncodingException ex)
		{
		}
		
		return out;
	}
	
	/**
	 * If encoding is on and the character set is rejected, the exception is swallowed and null is
	 * returned instead of a string.
	 */
	public String searchAndReplaceTags(String str, String tokenToAdd, boolean encodeURL, String characterSet)
	{
		String out = null;
		try
		{
			out = searchAndReplaceTags(str, tokenToAdd, encodeURL, characterSet, "");
		}catch(UnsupportedEncodingException ex)
		{
		}
		
		return out;
	}
	
	/**
	 * This method is used to search tags of the form &<>&
	 * attributename is the name of attribute 
	 * @param str - input string which will contain tags
	 * @param tokenToAdd - string appended after each inserted value.
	 * @param characterSet - if encodeURL is true, then what character set to be used during encoding.
	 * @return the string having relevant tags replaced and relvant values inserted.
	 * @throws UnsupportedEncodingException 
	 */
	public String searchAndReplaceTags(String str, String tokenToAdd, boolean encodeURL, String characterSet, String dateFormat) throws UnsupportedEncodingException
	{
		// A null template gives "", and a null tokenToAdd is treated as "".
		if(str == null)
		{	
			return "";
		}
		if(tokenToAdd == null)
		{
			tokenToAdd = "";
		}
		int begIndex = 0;
		int endIndex = 0;
		begIndex = str.indexOf("&<",begIndex);
		StringBuffer string  = new StringBuffer(str);
		String attribute = null;
		String attributeValue = null;
		// Stops when no "&<" remains or when it sits in the last two characters, where no name can
		// follow.
		while((begIndex >= 0) && (begIndex+2 < string.length()))
		{
			// The close is searched from just after the opener; an opener with no later ">&" ends
			// the loop and leaves the rest of the text unchanged.
			endIndex = string.toString().indexOf(">&",begIndex+2);
			if (endIndex > 0)
			{
				attribute = string.substring(begIndex+2,endIndex);
				// The text between the markers is the full name, so "&<Order.Items[]>&" inserts
				// HTML rows and "&<URN>&" inserts the URN or the process instance id.
				attributeValue = getAttributeValueOf(attribute, dateFormat);
				if (attributeValue == null)
					attributeValue = "";
				if(encodeURL)
				{
					attributeValue = URLEncoder.encode(attributeValue, characterSet);
				}
				// Replaces the whole tag with the value plus tokenToAdd; for "Id: &<URN>&" with
				// URN U1 and token ";" the result is "Id: U1;".
				string.replace(begIndex,endIndex+2,attributeValue+tokenToAdd);
				// The search resumes after the inserted text, so a value that itself contains
				// "&<...>&" is not expanded again.
				endIndex = begIndex + attributeValue.length()+tokenToAdd.length();
			}
			else
			{
				break;
			}
			begIndex = string.toString().indexOf("&<",endIndex);
		}
		return string.toString();
	}
	
	

	public String getWorkitemId()
	{
		return workitemId;
	}
	public void setWorkitemId(String workitemId) {
		this.workitemId = workitemId;
	}
	public String getWorkitemName() {
		return workitemName;
	}
	public void setWorkitemName(String workitemName) {
		this.workitemName = workitemName;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	public String getPriorityLevel() {
		return priorityLevel;
	}
	public void setPriorityLevel(String priorityLevel) {
		this.priorityLevel = priorityLevel;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityInstanceId() {
		return activityInstanceId;
	}
	public void setActivityInstanceId(String activityInstanceId) {
		this.activityInstanceId = activityInstanceId;
	}
	public int getProcessDefId() {
		return processDefId;
	}
	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Returns the live map, so changes made through it affect every later lookup.
	 */
	public HashMap getAttributeMap() {
		return attributeMap;
	}
	
	/**
	 * Empties both maps so the object can be filled again; header fields and dynamic constants are
	 * kept.
	 */
	public void clearAttributeMap(){
		attributeMap.clear();
		varIdAttributeMap.clear();
	}
	
	public void setDynamicConstantMap(WFDynamicConstantList dynamicConstantList)
	{
		this.dynamicConstantList = dynamicConstantList;
	}
	
	/**
	 * Rearranges a yyyy-MM-dd[ HH:mm[:ss]] string into the three slash-separated parts of
	 * strDateFor, joined by strDateSep and followed by a space and the time. Null or empty input
	 * gives "", and a part whose token is not recognised stays empty.
	 */
	public String dateDBtoLocal(String strDbDate, String strDateFor,
			String strDateSep) {
		if (strDbDate != null && !strDbDate.equals("")) {

			// Year is the text before the first "-", month lies between the first and last "-",
			// and day follows the last "-".
			int nBegIndex = strDbDate.indexOf("-");
			String strYear = strDbDate
					.substring(0, strDbDate.indexOf("-"));
			String strMonth = strDbDate.substring(nBegIndex + 1, strDbDate
					.lastIndexOf("-"));

			String strDay ;
			String strTime = "";
			// With a space, "14:30:00" yields "14:30", "14:30" is kept as it is, and "00:00:00"
			// yields "", so midnight leaves only a trailing space.
			if (strDbDate.indexOf(" ") != -1) {
				strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1,
						strDbDate.indexOf(" "));
				String strFullTime = strDbDate.substring(strDbDate.indexOf(" ") + 1,
						strDbDate.length());
				int index,lastIndex;
				index = strFullTime.indexOf(":");
				lastIndex = strFullTime.lastIndexOf(":");
				if (index == lastIndex)
					strTime = strFullTime;
				else
					strTime = strDbDate.substring(strDbDate.indexOf(" ") + 1,
						strDbDate.lastIndexOf(":"));
				if (strTime.equals("00:00"))
					strTime = "";
			} 
			else
			{
				strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1,
						strDbDate.length());
			}
			String strFirstPart = "";
			String strSecondPart = "";
			String strThirdPart = "";
			String strResult = "";

			// strDateFor must contain at least two "/"; "DD/MMM/YYYY" splits into DD, MMM and
			// YYYY.
			String strChar1 = strDateFor.substring(0, strDateFor.indexOf("/"));
			String strChar2 = strDateFor.substring(strDateFor.indexOf("/") + 1,
					strDateFor.lastIndexOf("/"));
			String strChar3 = strDateFor.substring(strDateFor.lastIndexOf("/")
					+ 1, strDateFor.length());

			strChar1 = strChar1.toUpperCase();
			strChar2 = strChar2.toUpperCase();
			strChar3 = strChar3.toUpperCase();

			// The first part may be day, month or year; the single-letter D or M drops the leading
			// zero, so day "05" becomes "5".
			if (strChar1.equalsIgnoreCase("D")
					|| strChar1.equalsIgnoreCase("DD")) {
				int tempDay = Integer.parseInt(strDay);
				if (strChar1.equalsIgnoreCase("D") && tempDay < 10)
					strFirstPart = strDay.substring(1, 2);
				else
					strFirstPart = strDay;
			} else if (strChar1.equalsIgnoreCase("M")
					|| strChar1.equalsIgnoreCase("MM")) {
				int tempMon = Integer.parseInt(strMonth);
				if (strChar1.equalsIgnoreCase("M") && tempMon < 10)
					strFirstPart = strMonth.substring(1, 2);
				else
					strFirstPart = strMonth;
			} else if (strChar1.equalsIgnoreCase("YY")
					|| strChar1.equalsIgnoreCase("YYYY")) {
				if (strChar1.equalsIgnoreCase("YY"))
					strFirstPart = strYear.substring(2, strYear.length());
				else
					strFirstPart = strYear;
			}

			// The second part accepts day, MM or MMM but not M, so a pattern like "D/M/YY" leaves
			// the middle empty.
			if (strChar2.equalsIgnoreCase("D")
					|| strChar2.equalsIgnoreCase("DD")) {
				int tempDay = Integer.parseInt(strDay);
				if (strChar2.equalsIgnoreCase("D") && tempDay < 10)
					strSecondPart = strDay.substring(1, 2);
				else
					strSecondPart = strDay;
			} else if (strChar2.equalsIgnoreCase("MM")
					|| strChar2.equalsIgnoreCase("MMM")) {
				// MMM maps month numbers 1 to 12 to three-letter English names; any other number
				// leaves the part empty.
				if (strChar2.equalsIgnoreCase("MMM")) {
					switch (Integer.parseInt(strMonth)) {
					case 1:
						strSecondPart = "Jan";
						break;//end case 1:
					case 2:
						strSecondPart = "Feb";
						break;//end case 2:
					case 3:
						strSecondPart = "Mar";
						break;//end case 3:
					case 4:
						strSecondPart = "Apr";
						break;//end case 4:
					case 5:
						strSecondPart = "May";
						break;//end case 5:
					case 6:
						strSecondPart = "Jun";
						break;//end case 6:

					case 7:
						strSecondPart = "Jul";
						break;//end case 7:
					case 8:
						strSecondPart = "Aug";
						break;//end case 8:

					case 9:
						strSecondPart = "Sep";
						break;//end case 9:

					case 10:
						strSecondPart = "Oct";
						break;//end case 10:

					case 11:
						strSecondPart = "Nov";
						break;//end case 11:

					case 12:
						strSecondPart = "Dec";
						break;//end case 12:

					}//end switch
				} else
					strSecondPart = strMonth;
			} 

			// The third part accepts day or year only; YY keeps the characters after the first
			// two, so "2024" would give "24".
			if (strChar3.equalsIgnoreCase("D")
					|| strChar3.equalsIgnoreCase("DD")) {
				int tempDay = Integer.parseInt(strDay);
				if (strChar3.equalsIgnoreCase("D") && tempDay < 10)
					strThirdPart = strDay.substring(1, 2);
				else
					strThirdPart = strDay;
			} else if (strChar3.equalsIgnoreCase("YY")
					|| strChar3.equalsIgnoreCase("YYYY")) {
				if (strChar3.equalsIgnoreCase("YY"))
					strThirdPart = strYear.substring(2, strYear.length());
				else
					strThirdPart = strYear;
			}
			
			// For "DD/MMM/YYYY", separator "/" and time "14:30", the result has the form
			// day/Mon/year followed by " 14:30".
			strResult = strFirstPart + strDateSep + strSecondPart + strDateSep
					+ strThirdPart + " " + strTime;
			return strResult;
		}//end if
		return "";
	}//end function
	
	public ArrayList<String> getDocumentList() {
		return documentList;
	}

	public void setDocumentList(ArrayList<String> documentList) {
		this.documentList = documentList;
	}

	public void setURN(String urn) {

		this.urn = urn;
	}
	
	public String getURN() {
		return urn;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	
	
}
