package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.constt.SAPConstant;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The Class WFMethodParameter holds parameter information for method.
 */
public class WFMethodParameter {

	/** The parameter index. */
	private int parameterIndex = 0;

	/** The parameter name. */
	private String parameterName = null;

	/** The parameter type. */
	private int parameterType = 0;

	/** The parameter order. */
	private int parameterOrder = 0;

	/** The data structure id. */
	private int dataStructureId = 0;

	/** The map type. */
	private String mapType = null;

	/** The parameter scope. */
	private String parameterScope = null;

	/** The class name. */
	private String className = null;

	
	/** The is array. */
	private boolean isArray;

	/** The child mapping list. */
	private ArrayList childMappingList = null;

	/** The child map. */
	private LinkedHashMap<String, WFMethodParameter> childMap = null;

	/** The child DS ids. */
	private ArrayList<String> childDSIds = null;

	/** The param mapping. */
	private WFMethodParamMapping paramMapping = null;

	/** The field name. */
	private String fieldName;
	
	
	/**
	 * The Constructor.
	 * 
	 * @param inParameterIndex
	 *            the in parameter index
	 * @param inParameterName
	 *            the in parameter name
	 * @param inParameterType
	 *            the in parameter type
	 * @param inParameterOrder
	 *            the in parameter order
	 * @param inDataStructureId
	 *            the in data structure id
	 * @param inParameterScope
	 *            the in parameter scope
	 * @param inClassName
	 *            the in class name
	 * @param inIsArray
	 *            the in is array
	 */
	public WFMethodParameter(int inParameterIndex, String inParameterName,
			int inParameterType, int inParameterOrder, int inDataStructureId,
			String inParameterScope, String inClassName, boolean inIsArray) {
		
		parameterIndex = inParameterIndex;
		parameterName = inParameterName;
		parameterType = inParameterType;
		parameterOrder = inParameterOrder;
		dataStructureId = inDataStructureId;
		parameterScope = inParameterScope;
		className = inClassName;
		isArray = inIsArray;
	}

	/**
	 * Gets the parameter index.
	 * 
	 * @return the parameter index
	 */
	public int getParameterIndex() {
		return parameterIndex;
	}

	/**
	 * Gets the parameter name.
	 * 
	 * @return the parameter name
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Gets the parameter type.
	 * 
	 * @return the parameter type
	 */
	public int getParameterType() {
		return parameterType;
	}

	/**
	 * Gets the parameter order.
	 * 
	 * @return the parameter order
	 */
	public int getParameterOrder() {
		return parameterOrder;
	}

	/**
	 * Gets the data structure id.
	 * 
	 * @return the data structure id
	 */
	public int getDataStructureId() {
		return dataStructureId;
	}

	/**
	 * Gets the map type.
	 * 
	 * @return the map type
	 */
	public String getMapType() {
		return mapType;
	}

	/**
	 * Sets the map type.
	 * 
	 * @param mapType
	 *            the new map type
	 */
	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	/**
	 * Gets the class name.
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Gets the parameter scope.
	 * 
	 * @return the parameter scope
	 */
	public String getParameterScope() {
		return parameterScope;
	}

	/**
	 * Sets the parameter scope.
	 * 
	 * @param parameterScope
	 *            the new parameter scope
	 */
	public void setParameterScope(String parameterScope) {
		this.parameterScope = parameterScope;
	}

	/**
	 * Adds the child mapping.
	 * 
	 * @param wfMethodParamMapping
	 *            the wf method param mapping
	 * @param regInfo
	 *            the reg info
	 */
	public void addChildMapping(WFMethodParamMapping wfMethodParamMapping,
			RegistrationInfo regInfo) {
		// The list is created on the first call, so getChildMappingList returns null until a
		// mapping has been added.
		if (childMappingList == null)
			childMappingList = new ArrayList();
		childMappingList.add(wfMethodParamMapping);
	}

	/**
	 * Gets the child by data structure id.
	 * 
	 * @param dataStructureId
	 *            the data structure id
	 * @return the child by data structure id
	 */
	public WFMethodParamMapping getChildByDataStructureId(int dataStructureId) {
		WFMethodParamMapping wfMethodParamMapping = null;
		boolean found = false;
		// childMappingList is null until addChildMapping has been called, so calling this earlier
		// throws a NullPointerException. When several mappings share a data structure id, the
		// first one added is returned.
		Iterator itr = childMappingList.iterator();
		while (itr.hasNext()) {
			wfMethodParamMapping = (WFMethodParamMapping) itr.next();
			if (wfMethodParamMapping.getDataStructureId() == dataStructureId) {
				found = true;
				break;
			}
		}
		// The flag is needed because after a full loop without a match, the variable still holds
		// the last element, which must not be returned.
		if (!found)
			return null;
		return wfMethodParamMapping;
	}

	/**
	 * Gets the child mapping list.
	 * 
	 * @return the child mapping list
	 */
	public ArrayList getChildMappingList() {
		return childMappingList;
	}

	/**
	 * Sets the param mapping.
	 * 
	 * @param paramMapping
	 *            the new param mapping
	 */
	public void setParamMapping(WFMethodParamMapping paramMapping) {
		this.paramMapping = paramMapping;
	}

	/**
	 * Gets the param mapping.
	 * 
	 * @return the param mapping
	 */
	public WFMethodParamMapping getParamMapping() {
		return paramMapping;
	}

	/**
	 * Adds the child DS id.
	 * 
	 * @param childDSId
	 *            the child DS id
	 */
	public void addChildDSId(String childDSId) {
		// getChildDSIds returns null until the first id is added.
		if (childDSIds == null)
			childDSIds = new ArrayList();
		childDSIds.add(childDSId);
	}

	/**
	 * Gets the child DS ids.
	 * 
	 * @return the child DS ids
	 */
	public ArrayList<String> getChildDSIds() {
		return childDSIds;
	}

	/**
	 * Gets the field name.
	 * 
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Sets the field name.
	 * 
	 * @param fieldName
	 *            the new field name
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Gets the child map.
	 * 
	 * @return the child map
	 */
	public LinkedHashMap<String, WFMethodParameter> getChildMap() {
		return childMap;
	}

	/**
	 * Checks if is complex.
	 * 
	 * @return true, if is complex
	 */
	public boolean isComplex() {
		// Complexity depends only on parameterType; isArray is set independently, so a parameter
		// can be both complex and an array.
		return (this.parameterType == SAPConstant.TYPE_COMPLEX);
	}

	/**
	 * Checks if is array.
	 * 
	 * @return true, if is array
	 */
	public boolean isArray() {
		return isArray;
	}

	/**
	 * Adds the child.
	 * 
	 * @param childInfo
	 *            the child info
	 */
	public void addChild(WFMethodParameter childInfo) {
		if (childMap == null)
			childMap = new LinkedHashMap();

		// Children are keyed by their data structure id as a string. Adding a second child with
		// the same id replaces the first but keeps its position in the LinkedHashMap order.
		childMap.put(String.valueOf(childInfo.getDataStructureId()), childInfo);
	}

	/**
	 * Serialize me.
	 * 
	 * @return the string buffer
	 */
	public StringBuffer serializeMe() {
		StringBuffer strBuff = new StringBuffer(50);
		// mapType and fieldName are not set by the constructor, so they print as "null" until
		// setMapType and setFieldName are called. For example, field "Order" with map type "M"
		// opens with "<Order , MapType=M>".
		strBuff.append("\n<").append(
				getFieldName() + " , MapType=" + getMapType()).append(">\n");

		// The mapping, when present, is wrapped in MappingInfo and always written before any
		// children.
		if (getParamMapping() != null) {
			strBuff.append("\n<MappingInfo>\n");
			strBuff.append(getParamMapping().serializeMe());
			strBuff.append("\n</MappingInfo>\n");
		}
		// Children are serialized recursively in insertion order. A parameter must not be among
		// its own descendants, because nothing stops the recursion.
		if (getChildMap() != null) {
			Iterator iter = getChildMap().values().iterator();
			while (iter.hasNext()) {
				strBuff.append(((WFMethodParameter) iter.next()).serializeMe());
			}
		}
		strBuff.append("\n</").append(getFieldName()).append(">\n");
		return strBuff;
	}
}
