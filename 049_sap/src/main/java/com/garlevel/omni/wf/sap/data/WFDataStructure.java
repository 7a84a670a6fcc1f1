/*
 * Holds one data-structure entry of a method signature: its id, field name, numeric type code,
 * parent index and array flag. A field counts as complex only when its type code equals
 * SAPConstant.TYPE_COMPLEX.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.constt.SAPConstant;

public class WFDataStructure {
	private int dataStructureId= 0;
	private String fieldName = null;
	private int fieldType = 0;
	private int parentIndex = 0;
	private boolean isArray=false;
	public WFDataStructure(int inDataStructureId,String inFieldName, int inFieldType, int inParentIndex,boolean isArray)
	{
		this.dataStructureId = inDataStructureId;
		this.fieldName = inFieldName;
		this.fieldType = inFieldType;
		this.parentIndex = inParentIndex;
		this.isArray = isArray;
	}
	public int getDataStructureId()
	{
		return dataStructureId;
	}
	public String getFieldName() {
		return fieldName;
	}
	public int getFieldType() {
		return fieldType;
	}
	public int getParentIndex() {
		return parentIndex;
	}
	public boolean isComplex()
	{
		return fieldType == SAPConstant.TYPE_COMPLEX; 
	}
	public boolean isArray() {
		return isArray;
	}
}
