/*
 * Describes one field by its name, type strings, class name and three flags: optional, structure
 * and table. It can also hold child field descriptors of the same class in a map. That map is
 * created lazily by the first addChildFieldInfo call, keeps children in insertion order and keys
 * them by upper-cased name. Every property can be changed after construction, and nothing here
 * checks that the flags agree with each other.
 */
package com.garlevel.omni.util.data;

import java.util.LinkedHashMap;

public class WFSAPFieldInfo{
	
	private String			fieldName	= "";
	
	private String			fieldType	= "";
	
	private String			fieldClassName = "";
			
	private String			fieldTypeName="";
	
	private boolean 		isOptional	= false;
	
	private boolean 		isStructure = false;
	
	private boolean 		isTable		= false;
	
	/**
	 * Null until the first child is added or a map is set; a raw type whose keys are upper-cased
	 * field names and whose values are WFSAPFieldInfo.
	 */
	private LinkedHashMap	childFieldInfoMap;
	
	/**
	 * Delegates with fieldTypeName set to ""; note that the seven-argument form takes the type
	 * name between fieldType and fieldClassName, so the argument positions differ.
	 */
	public WFSAPFieldInfo(String fieldName, String fieldType, String fieldClassName,
					boolean isOption, boolean isStructure, boolean isTable) {
		this(fieldName, fieldType, "", fieldClassName,isOption, isStructure, isTable);		 	
	}

	public WFSAPFieldInfo(String fieldName, String fieldType,String fieldTypeName,String fieldClassName,
				boolean isOption, boolean isStructure, boolean isTable) {
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.fieldTypeName = fieldTypeName;
			this.fieldClassName = fieldClassName;			 	
			this.isOptional = isOption;
			this.isStructure = isStructure;
			this.isTable = isTable;
		}

	/**
	 * @return Returns the fieldName.
	 */
	public String getFieldName()
	{
		return fieldName;
	}

	/**
	 * @param fieldName
	 *            The fieldName to set.
	 */
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	/**
	 * @return Returns the fieldType.
	 */
	public String getFieldType()
	{
		return fieldType;
	}

	/**
	 * @param fieldType
	 *            The fieldType to set.
	 */
	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}
	
	/**
	 * @return Returns the isOptional.
	 */
	public boolean isIsOptional()
	{
		return isOptional;
	}

	/**
	 * @param isOptional
	 *            The isOptional to set.
	 */
	public void setIsOptional(boolean isOptional)
	{
		this.isOptional = isOptional;
	}

	/**
	 * @return Returns the fieldClassName.
	 */
	public String getFieldClassName()
	{
		return fieldClassName;
	}

	/**
	 * @param fieldClassName
	 *            The fieldClassName to set.
	 */
	public void setFieldClassName(String fieldClassName)
	{
		this.fieldClassName = fieldClassName;
	}

	/**
	 * @return Returns the isStructure.
	 */
	public boolean isIsStructure()
	{
		return isStructure;
	}

	/**
	 * @param isStructure
	 *            The isStructure to set.
	 */
	public void setIsStructure(boolean isStructure)
	{
		this.isStructure = isStructure;
	}

	/**
	 * @return Returns the isTable.
	 */
	public boolean isIsTable()
	{
		return isTable;
	}

	/**
	 * @param isTable
	 *            The isTable to set.
	 */
	public void setIsTable(boolean isTable)
	{
		this.isTable = isTable;
	}
		
	public LinkedHashMap getChildFieldInfoMap()
	{
		return childFieldInfoMap;
	}
	
	/**
	 * Creates the map on first use and stores it back through setChildFieldInfoMap. A child whose
	 * upper-cased name matches an existing key replaces it but keeps the original position, as
	 * LinkedHashMap does. fieldInfo and its name must be non-null, else toUpperCase throws
	 * NullPointerException.
	 */
	public void addChildFieldInfo(WFSAPFieldInfo fieldInfo)
	{
		LinkedHashMap childInfoMap = getChildFieldInfoMap();
		if(childInfoMap == null){
			childInfoMap = new LinkedHashMap();
		}
		childInfoMap.put(fieldInfo.getFieldName().toUpperCase(),fieldInfo);
		this.setChildFieldInfoMap(childInfoMap);		
	}
	
	/**
	 * Joins the three labelled values with no separator, e.g. name "A", type "B" and type name ""
	 * give "NAME >> AOFTYPE >> BTYPE NAME>> ".
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("NAME >> "+this.getFieldName());		
		str.append("OFTYPE >> "+this.getFieldType());
		str.append("TYPE NAME>> "+this.getFieldTypeName());
		return str.toString();
	}

	/**
	 * Replaces the whole child map; passing null makes the next addChildFieldInfo start a fresh
	 * empty map.
	 */
	public void setChildFieldInfoMap(LinkedHashMap childFieldInfoMap) {
		this.childFieldInfoMap = childFieldInfoMap;
	}

	public String getFieldTypeName() {
		return fieldTypeName;
	}

	public void setFieldTypeName(String fieldTypeName) {
		this.fieldTypeName = fieldTypeName;
	}
}
