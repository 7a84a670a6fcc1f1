package com.garlevel.omni.wf.sap.data.attribute;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * Represents attribute of decision or activity.
 */
public class WFAttribute {
    
    public String name;//attribute name
    public int type; //attribute type
    public int length; //max field length of the attribute
    public String value; // attribute value
    public int variableId; // attribute variable id
    public int varFieldId; // attribute field id
    public int wfType;
    
    /** attribute is array set to false as default  **/
    private boolean unbounded = false;
    
    /** if the attribute is complex type this list contains the field information  **/
    public ArrayList<String> childInfo = null;
    
    /** if the attribute is array type, this list contains the information of the other attributes of this array **/
    public ArrayList<WFAttribute> siblings = null;
    
    /** if the attribute is complex type this map contains all the child attributes of this complex attribute**/
    public LinkedHashMap<String, WFAttribute> childMap = null;
    
    /** parent complex attribute object **/
    public WFAttribute parentAttribute = null;
    
    /** represents if an attribute is a root attribute **/
    public boolean isRoot = false;

    // String Constants for conversion of String method
    private static final String AMP = "&amp;";
    private static final String QUOTE = "&quot;";
    private static final String LESS = "&lt;";
    private static final String GREATER = "&gt;";
    private static final String LF = "\n";
    private static final String CR = "\r";
    private static final String TAB = "\t";

    /** default constructor **/
    public WFAttribute() {
        // type and wfType both start at 10, so isComplex() is false until wfType is set to 11.
        // length starts at 255 here only; the int-only constructors leave it at 0.
        this.name = null;
        this.type = 10;
        this.length = 255;
        this.value = null;
        this.wfType = 10;
    }
    
    /**
     * The implicit constructor.
     *  
     * @param name specifies name of the attribute
     * @param type specifies type of the attribute
     * @param length specifies maximum length of the attribute
     * @param value specifies value of the attribute
     */
    public WFAttribute(String name, String type, String length, String value) {
        // wfType is not set here and stays 0, so an attribute built this way is never complex.
        setName(name);
        // Integer.parseInt throws NumberFormatException when type or length is null or not a plain
        // integer.
        setType(Integer.parseInt(type));
        setLength(Integer.parseInt(length));
        setValue(value);
    }

    /**
     * The implicit constructor. 
     * @param name specifies name of the attribute
     * @param variableId specifies unique id of the attribute in the system
     * @param varFieldId specifies field id of attribute  
     * @param type specifies type of the attribute
     * @param value specifies value of the attribute
     */
    public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value) {
        this.name = name;
        this.variableId = variableId;
        this.varFieldId = varFieldId;
        this.type = type;
        this.wfType = wfType;
        this.value = value;
        this.unbounded = false;
    }

    /**
     * The implicit constructor. 
     * @param name specifies name of the attribute
     * @param variableId specifies unique id of the attribute in the system
     * @param varFieldId specifies field id of attribute  
     * @param type specifies type of the attribute
     * @param value specifies value of the attribute
     * @param unbounded specifies if the attribute is an array of values or not
     */
    public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value, boolean unbounded) {
        this.name = name;
        this.variableId = variableId;
        this.varFieldId = varFieldId;
        this.type = type;
        this.wfType = wfType;
        this.value = value;
        this.unbounded = unbounded;
    }
    
    /**
     * The implicit constructor. 
     * @param name specifies name of the attribute
     * @param variableId specifies unique id of the attribute in the system
     * @param varFieldId specifies field id of attribute  
     * @param type specifies type of the attribute
     * @param unbounded specifies if the attribute is an array of values or not
     * @param isRoot represents if an attribute is a root attribute
     */
    public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, boolean unbounded, boolean isRoot) {
        this.name = name;
        this.type = type;
        this.wfType = wfType;
        this.variableId = variableId;
        this.varFieldId = varFieldId;
        this.unbounded = unbounded;
        this.isRoot = isRoot;
    }
    
    /**
     * The implicit constructor.
     *  
     * @param name specifies name of the attribute
     * @param variableId specifies unique id of the attribute in the system
     * @param varFieldId specifies field id of attribute  
     * @param type specifies type of the attribute
     * @param childMap specifies the child attributes of the complex attribute
     */
    public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String, WFAttribute> childMap) {
        this.name = name;
        this.type = type;
        this.wfType = wfType;
        this.childMap = childMap;
        this.variableId = variableId;
        this.varFieldId = varFieldId;
        this.unbounded = false;
    }
    
    /**
     * The implicit constructor.
     *  
     * @param name specifies name of the attribute
     * @param variableId specifies unique id of the attribute in the system
     * @param varFieldId specifies field id of attribute  
     * @param type specifies type of the attribute
     * @param childMap specifies the child attributes of this complex attribute
     * @param childKeys specifies the list of attributes that exist as child attributes of this complex attribute 
     */
    public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String, WFAttribute> childMap, Vector<String> childKeys) {
        this.name = name;
        this.type = type;
        this.wfType = wfType;
        this.childMap = childMap;
        // Keys are copied as given, without the variableId prefix that setChildInfo adds.
        this.childInfo = new ArrayList<String>(childKeys);
        this.variableId = variableId;
        this.varFieldId = varFieldId;    
        this.unbounded = false;
    }
    
    /**
     * Provides name of this attribute.
     * @return a String containing the name of this attribute.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name of this attribute.
     * @param name specifies the name of the attribute.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Provides the variable ID of this attribute.
     * @return an int containing the variable Id of this attribute.
     */
    public int getVariableId() {
        return variableId;
    }

    /**
     * Sets the variable id of this attribute
     * @param variableId specifies the id of the attribute. 
     */
    public void setVariableId(int variableId) {
        this.variableId = variableId;
    }
    
    /**
     * Provides the field id of this attribute.
     * @return an int containing the field Id of this attribute.
     */
    public int getVarFieldId() {
        return varFieldId;
    }

    /**
     * Sets the field id of this attribute
     * @param varFieldId specifies the field id of the attribute. 
     */
    public void setVarFieldId(int varFieldId) {
        this.varFieldId = varFieldId;
    }

    /**
     * Provides the value of this attribute.
     * @return a String containing the value of this attribute.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the attribute.
     * @param value specifies value of the attribute 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets the data type of the attribute.
     * @param type specifies type of the attribute.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Provides the type of this attribute.
     * @return a int containing the type of the attribute.
     */
    public int getType() {
        return type;
    }

    /**
     * Provides the allowed maximum length of this attribute.
     * @return a int containing maximum allowed length of the attribute.
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets length of this attribute.
     * @param length maximum allowed length of the attribute.
     */
    public void setLength(int length) {
        this.length = length;
    }
    
    /**
     * Keeps the given map itself, so later changes to that map show up here.
     */
    public void addChildMap(LinkedHashMap<String, WFAttribute> childMap){
    	this.childMap = childMap;
    }
    
    /**
     * Replaces the field information; each entry is prefixed with this attribute's variable id and '#'.
     * @param childInfo
     */
    public void setChildInfo(Vector<String> childInfo){
    	// Any previous entries are dropped. variableId must already be set, since it is read here;
    	// with variableId 7, "Name" becomes "7#Name".
    	this.childInfo = new ArrayList<String>();
    	Iterator iter = childInfo.iterator();
    	while(iter.hasNext()){
    		this.childInfo.add(this.variableId + "#" + (String)iter.next());
    	}
    	
    }

    /**
     * Appends the entry as given, with no variableId prefix.
     */
    public void addChildInfo(String child){
    	if(childInfo == null){
    		childInfo = new ArrayList<String>();
    	}
    	childInfo.add(child);
    }
    
    public LinkedHashMap<String, WFAttribute> getChildMap(){
    	return this.childMap;
    }
    
    public ArrayList<WFAttribute> getSiblings(){
    	return this.siblings;
    }

    public void addSibling(WFAttribute attribute){
    	if(this.siblings == null){
    		this.siblings = new ArrayList<WFAttribute>();
    	}
    	this.siblings.add(attribute);
    }

    /**
     * Builds an XML representation of this attribute, its children and (for arrays) its siblings, encoding simple values.
     */
    @Override
    public String toString () {
    	// A complex attribute must have a non-null childMap, or the iteration below throws
    	// NullPointerException. Children are written with their own names. Siblings are written
    	// only when unbounded is true, and each sibling also writes its own siblings.
    	StringBuffer xml = new StringBuffer();
    	if(this != null){
    		if(this.isComplex()){
                xml.append("<" + this.getName() + ">");		  
        		LinkedHashMap childMap = this.getChildMap();
        		Iterator itr = childMap.entrySet().iterator();
        		while (itr.hasNext()){
        			Map.Entry entry = (Map.Entry)itr.next();
        			WFAttribute childAttribute = (WFAttribute)entry.getValue();	  
        			xml.append(childAttribute.toString());
                }
        		xml.append("</" + this.getName() + ">");
        		if(this.isArray()){
        			 ArrayList sibList = getSiblings();
        	    	 if(sibList != null){
        	    		 ListIterator listItr = sibList.listIterator();
        	    		 while(listItr.hasNext()) {
        	    			 WFAttribute sibAttribute = (WFAttribute)listItr.next();
        	    			 xml.append(sibAttribute.toString());
        	    		  }
        	    	  }
        		 }   
        	}else{
            	xml.append("<" + this.getName() + ">");
            	// A null value gives an empty element such as <Qty></Qty>. No tag is written
            	// without its content.
            	if(this.getValue() != null){
            		xml.append(xmlEncodeString(this.getValue()));
            	}
            	xml.append("</" + this.getName() + ">");
            	if(this.isArray()){
           			 ArrayList sibList = getSiblings();
           	    	 if(sibList != null){
           	    		 ListIterator listItr = sibList.listIterator();
           	    		 while(listItr.hasNext()) {
           	    			 WFAttribute sibAttribute = (WFAttribute)listItr.next();
           	    			 xml.append(sibAttribute.toString());
           	    		  }
           	    	  }
           		}
        	}
        }
    	return xml.toString();
    }
    
	 public void setParentAttribute(WFAttribute pAttribute){
	    parentAttribute = pAttribute;
	 }
	 
	 public WFAttribute getParentAttribute(){
		return this.parentAttribute;
	 }

	 /**
	  * Walks up the parent chain and returns the top-most attribute.
	  */
	 public WFAttribute getRootAttribute(){
		if(this.getParentAttribute() != null){
			return parentAttribute.getRootAttribute();		
		}else{
			return this;
		}
	 }
	
	 public boolean isArray(){
		return this.unbounded;
	 }
	 
	 public boolean isComplex(){
		// Complexity is decided by wfType alone; type is not consulted.
		return this.wfType == 11;
	 }
	 
	 public String getXMLValue(boolean nameAlso, boolean mappedAttrib, RegistrationInfo regInfo) {
		 return getXMLValue(nameAlso, mappedAttrib, getName(), regInfo);
	 }

	 /**
	  * Builds the XML value of this attribute; values and siblings are left out for mapped attributes.
	  */
	 public String getXMLValue(boolean nameAlso, boolean mappedAttrib, String enclosingTag, RegistrationInfo regInfo) {
		StringBuffer strBuff = new StringBuffer();
	 	
	 	if(nameAlso) {
	 		strBuff.append("<" + enclosingTag);
	 		
	 		if(mappedAttrib) {
	 			// For a mapped attribute the tag name itself becomes the text. For "Amount" the
	 			// result is <Amount  isMapped="true">Amount</Amount>.
	 			strBuff.append("  isMapped=\"true\">" + enclosingTag);
	 		}
	 		else
	 			strBuff.append(">");
	 	}
	 	
	 	if(getChildMap() != null) {  // complex variable
		    Iterator citer = getChildMap().values().iterator();

		    while(citer.hasNext()) {
		    	strBuff.append(((WFAttribute)citer.next()).getXMLValue(true, mappedAttrib, regInfo));
		    }
	 	}
	 	else { // non complex variable
	 		if(!mappedAttrib && this.value != null)
	 			strBuff.append(xmlEncodeString(value));
	 	}

	 	if(nameAlso)
	 		strBuff.append("</" + enclosingTag + ">");
	 	
	 	// Siblings are omitted for mapped attributes, so a mapped array yields one element only.
	 	if(!mappedAttrib && getSiblings() != null) {
	 		Iterator iter = getSiblings().iterator();
	 		int i = 0;
	 		while(iter.hasNext()) {
	 			strBuff.append(((WFAttribute)iter.next()).getXMLValue(true, mappedAttrib, enclosingTag, regInfo));
	 		}
	 	}			
		return strBuff.toString();
	 }
	
	/**
	 * Returns the part of aXmlString before pos as a new buffer.
	 * @param aXmlString
	 * @param pos
	 * @return
	 */
	private StringBuffer getInitialBuffer(String aXmlString, int pos) {
		
		// pos must be within 0..length of aXmlString, or substring throws.
		return new StringBuffer(aXmlString.substring(0, pos));
	
	}
	
	/**
	 * Replaces characters that are not allowed in xml by their corresponding substitution:
	 *              <  by &lt;
	 *              >  by &gt;
	 *              &  by &amp;
	 *              "  by &quot;
	 *  Other control characters below 0x20 (except tab, LF and CR) throw IllegalArgumentException.
	 */
	public String xmlEncodeString(String xmlString) {
		if(xmlString == null) {
			return "";
		}

		final char[] characters = xmlString.toCharArray();
		StringBuffer out = null;
		for (int i = 0; i < characters.length; i++) {
			char character = characters[i];
			switch (character) {
			case '&':
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(AMP);
				break;
	
			case '\"':
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(QUOTE);
				break;			
	
			case '<':
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(LESS);
				break;
	
			case '>':
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(GREATER);
				break;
	
			case '\n':
				// new line in XML
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				// Tab, LF and CR are copied unchanged. They only force the buffer to exist, so
				// they are not rejected by the control-character check.
				out.append(LF);
				break;
	
			case '\r':
				// new line in XML
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(CR);
				break;
	
			case '\t':
				// new TAB in XML
				if (out == null) {
					out = getInitialBuffer(xmlString, i);
				}
				out.append(TAB);
				break;
	
			default:

				// Characters from 0x20 upward, including non-ASCII, pass through unchanged. The
				// exception message contains the hex code and the whole input string.
				if (character < 0x20) {
					String message = "invalidXmlCharacter" + Integer.toHexString(character) + xmlString; 
					throw new IllegalArgumentException(message);
				}
	
				if (out != null)
					out.append(character);
				break;
			}
		}
		if (out == null)
			return xmlString;
		else
			return out.toString();
	}

	/**
	 * Builds an XML representation using the given tag name, encoding simple values.
	 */
	public String getXml(String name) {
		StringBuffer xml = new StringBuffer();
		if(this != null){
			if(this.isComplex()){
				xml.append("<" + name + ">");		  
				LinkedHashMap childMap = this.getChildMap();
				Iterator itr = childMap.entrySet().iterator();
				while (itr.hasNext()){
					Map.Entry entry = (Map.Entry)itr.next();
					WFAttribute childAttribute = (WFAttribute)entry.getValue();	  
					xml.append(childAttribute.getXml(childAttribute.getName()));
				}
				xml.append("</" + name + ">");
				if(this.isArray()){
					 ArrayList sibList = getSiblings();
			    	 if(sibList != null){
			    		 ListIterator listItr = sibList.listIterator();
			    		 while(listItr.hasNext()) {
			    			 WFAttribute sibAttribute = (WFAttribute)listItr.next();
			    			 xml.append(sibAttribute.getXml(name));
			    		  }
			    	  }
				 }   
			}else{
				xml.append("<" + name + ">");
		    	if(this.getValue() != null){
		    		xml.append(xmlEncodeString(this.getValue()));
		    	}
		    	xml.append("</" + name + ">");
		    	if(this.isArray()){
		   			 ArrayList sibList = getSiblings();
		   	    	 if(sibList != null){
		   	    		 ListIterator listItr = sibList.listIterator();
		   	    		 while(listItr.hasNext()) {
		   	    			 WFAttribute sibAttribute = (WFAttribute)listItr.next();
		   	    			 xml.append(sibAttribute.getXml(name));
		   	    		  }
		   	    	  }
		   		}
			}
		}
		return xml.toString();
	}

}
