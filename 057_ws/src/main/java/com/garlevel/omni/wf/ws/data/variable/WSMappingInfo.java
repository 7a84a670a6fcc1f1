/*
 * Carries the mapping of one web-service method parameter: its index, name, type, order,
 * data-structure id, map type and array flag. Complex parameters can also hold nested mappings.
 * Children are kept in insertion order, keyed by data-structure id. childMap, childDSIds,
 * fieldName and paramMapping stay null until their add or set methods run, so callers must check
 * for null.
 */
package com.garlevel.omni.wf.ws.data.variable;

import com.garlevel.omni.wf.ws.constt.WSConstant;
import com.garlevel.omni.wf.ws.data.WFMethodParamMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@Deprecated
public class WSMappingInfo {

	private int extMethodParamIndex;
	private String ParameterName;
	private int parameterType;
	private int parameterOrder;
	private int dataStructureId;
	private String fieldName;
	private String mapType;
	private boolean isArray;
	private LinkedHashMap<String,WSMappingInfo> childMap = null;
	private ArrayList<String> childDSIds = null;
	private WFMethodParamMapping paramMapping  = null;

	public WSMappingInfo(int parameterIndex,String parameterName,int parameterType, int parameterOrder, 
			int dataStructureId, String mapType, boolean isArray){
		this.extMethodParamIndex = parameterIndex;
		this.ParameterName = parameterName;
		this.parameterType = parameterType;
		this.parameterOrder = parameterOrder;
		this.dataStructureId = dataStructureId;
		this.mapType = mapType;
		this.isArray = isArray;
	}
	
	public String getParameterName(){
		return ParameterName;
	}
	
	public int getDataStructureId(){
		return dataStructureId;
	}
	public int getParameterIndex(){
		return extMethodParamIndex;
	}
	public String getFieldName(){
		return fieldName;
	}
	
	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	}
	
	public String getMapType(){
		return mapType;
	}
	
	public int getParameterOrder(){
		return parameterOrder;
	}

	/**
	 * The key is the child's data-structure id as a string. A second child with the same id
	 * replaces the first but keeps its original position in the order.
	 */
	public void addChild(WSMappingInfo childInfo){
		if(childMap == null) {
			childMap = new LinkedHashMap<String,WSMappingInfo>();
		}
		childMap.put(String.valueOf(childInfo.getDataStructureId()), childInfo);
	}

	public LinkedHashMap<String,WSMappingInfo> getChildMap() {
		return childMap;
	}

	/**
	 * Depends only on parameterType; the array flag is tracked separately.
	 */
	public boolean isComplex() {
		return (parameterType == WSConstant.TYPE_COMPLEX);
	}

	public boolean isArray() {
		return isArray;
	}
	
	/**
	 * Keeps ids in the order added and does not drop duplicates.
	 */
	public void addChildDSId(String childDSId) {
		if(childDSIds == null) {
			childDSIds = new ArrayList<String>();
		}
		childDSIds.add(childDSId);
	}
	
	public ArrayList<String> getChildDSIds() {
		return childDSIds;
	}
	
	public void setParamMapping(WFMethodParamMapping paramMapping) {
		this.paramMapping = paramMapping;
	}
	
	public WFMethodParamMapping getParamMapping() {
		return paramMapping;
	}
	
	public void setMapType(String mapType){
		this.mapType = mapType;
	}
}
