package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.ws.constt.WSConstant;

/**
 * One entry of a data structure definition, fixed once built. When WFDataStructureMap builds it,
 * isArray is true only for an Unbounded value of Y.
 */
public class WFDataStructure 
{

	//------------------------------------------------------------------------
	// Member Variables
	
	private int dataStructureId = 0 ;
	private String fieldName = null;
	private int fieldType = 0;
	private int parentIndex = 0;
	private boolean isArray = false ;
	
	//------------------------------------------------------------------------
	// Constructors

	public WFDataStructure(int inDataStructureId, String inFieldName, int inFieldType, int inParentIndex, boolean isArray)
  {
		dataStructureId = inDataStructureId ;
		fieldName = inFieldName ;
		fieldType = inFieldType ;
		parentIndex = inParentIndex ;
    this.isArray = isArray ;    
	}
	
	//------------------------------------------------------------------------
	
	//------------------------------------------------------------------------
	// Class Methods 

	/**
	 * @return Returns the dataStructureId.
	 */
	public int getDataStructureId() 
	{
		return dataStructureId;
	}

	/**
	 * @return Returns the fieldName.
	 */
	public String getFieldName() 
	{
		return fieldName;
	}
	
	/**
	 * @return Returns the fieldType.
	 */
	public int getFieldType() 
	{
		return fieldType;
	}
	
	/**
	 * @return Returns the parentIndex.
	 */
	public int getParentIndex() 
	{
		return parentIndex;
	}
	
	/**
	 * @return Returns whether the field is of complex type.
	 */
	public boolean isComplex() 
	{
		// Only TYPE_COMPLEX counts as complex; every other code, known or not, is treated as
		// simple.
		return (fieldType == WSConstant.TYPE_COMPLEX );
	}
  
  /**
   * @return Returns isArray.
   */
  public boolean isArray() 
  {
    return isArray;
  }
}
