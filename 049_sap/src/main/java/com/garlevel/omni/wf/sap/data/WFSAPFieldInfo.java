/*
 * Describes one field of an SAP interface: its name, two type strings, and flags for optional,
 * structure and unbounded. Nested structures form a tree, because each instance can hold an
 * ordered map of child WFSAPFieldInfo objects keyed by upper-cased field name. addChildFieldInfo
 * creates that map on first use.
 */
package com.garlevel.omni.wf.sap.data;

import java.util.LinkedHashMap;

public class WFSAPFieldInfo
{
	private String fieldName		=	"";
	private String fieldType		=	""; //datatype
	private String fieldSapType		=	""; //datatype
	private boolean isOptional		=	false;
	private boolean isStructure		=	false;
	private boolean isUnbounded		=	false;
	/**
	 * Stays null until the first addChildFieldInfo call or an explicit setChildFieldInfoMap. Keys
	 * are upper-cased child names and values are WFSAPFieldInfo, kept in insertion order.
	 */
	private LinkedHashMap childFieldInfoMap = null;

	public WFSAPFieldInfo(String fieldName, String fieldType, String fieldSapType, boolean isOptional, boolean isStructure, boolean isUnbounded)
	{
		this.fieldName 		= 	fieldName;
		this.fieldType 		= 	fieldType;
		this.fieldSapType	=	fieldSapType;
		this.isOptional 	= 	isOptional;
		this.isStructure  	= 	isStructure;
		this.isUnbounded	=	isUnbounded;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getFieldType()
	{
		return fieldType;
	}

	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}

	public boolean isIsOptional()
	{
		return isOptional;
	}

	public void setIsOptional(boolean isOptional)
	{
		this.isOptional = isOptional;
	}

	public String getFieldSapType() {
		return fieldSapType;
	}

	public void setFieldSapType(String fieldSapType) {
		this.fieldSapType = fieldSapType;
	}

	public boolean isIsStructure()
	{
		return isStructure;
	}

	public void setIsStructure(boolean isStructure)
	{
		this.isStructure = isStructure;
	}

	public LinkedHashMap getChildFieldInfoMap()
	{
		return childFieldInfoMap;
	}

	public void addChildFieldInfo(WFSAPFieldInfo fieldInfo)
	{
		LinkedHashMap childInfoMap			=	getChildFieldInfoMap();
		if(childInfoMap==null)
		{
			childInfoMap	=	new LinkedHashMap();
		}
		// Names that differ only in case collide, so a later child replaces the earlier one but
		// keeps the original insertion position. A child whose name is null throws
		// NullPointerException here.
		childInfoMap.put(fieldInfo.getFieldName().toUpperCase(),fieldInfo);
		setChildFieldInfoMap(childInfoMap);
	}

	@Override
	public String toString()
	{
		StringBuffer str	=	new StringBuffer();
		// Printing the child map calls toString on every child, so a nested structure prints
		// recursively.
		str.append(getFieldName()+" << >> "+getFieldType()+" << >> "+getChildFieldInfoMap());
		return str.toString();
	}
	
	public void setChildFieldInfoMap(LinkedHashMap childFieldInfoMap)
	{
		this.childFieldInfoMap = childFieldInfoMap;
	}
	
	public boolean isIsUnbounded() {
		return isUnbounded;
	}

	public void setIsUnbounded(boolean isUnbounded) {
		this.isUnbounded = isUnbounded;
	}

}
