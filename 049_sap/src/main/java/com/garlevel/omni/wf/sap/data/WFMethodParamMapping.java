package com.garlevel.omni.wf.sap.data;

import java.util.ArrayList;

/**
This class and its sub classes are used to hold the mapping information of method parameter.
*/
public class WFMethodParamMapping {
	
	/** The parameter index. */
	private int parameterIndex = 0;

	/** The map type. */
	private String mapType = null;

	/** The mapped field name. */
	private String mappedFieldName = null;
	
	/** The mapped field category. */
	private String mappedFieldCategory = null;

	/** The data structure id. */
	private int dataStructureId = 0;

	/** The variable id. */
	private int variableId = 0;

	/** The var field id. */
	private int varFieldId = 0;
	
	/** The siblings. */
	public ArrayList<WFMethodParamMapping> siblings = null;
	
	
	/**
	 * The Constructor.
	 *
	 * @param inParameterIndex the in parameter index
	 * @param inMapType the in map type
	 * @param inMappedFieldName the in mapped field name
	 * @param inMappedFieldCategory the in mapped field category
	 * @param inDataStructureId the in data structure id
	 * @param variableId the variable id
	 * @param varFieldId the var field id
	 */
	public WFMethodParamMapping(int inParameterIndex, String inMapType, 
			String inMappedFieldName, String inMappedFieldCategory, 
			int inDataStructureId, int variableId, int varFieldId){
		
		parameterIndex = inParameterIndex;
		mapType = inMapType;
		mappedFieldName = inMappedFieldName;
		mappedFieldCategory = inMappedFieldCategory;
		dataStructureId = inDataStructureId;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
	}
	
	/**
	 * Gets the parameter index.
	 *
	 * @return the parameter index
	 */
	public int getParameterIndex(){
		return parameterIndex;
	}

	 /**
 	* Gets the map type.
 	*
 	* @return the map type
 	*/
 	public String getMapType(){
		 return mapType;
	 }

	 /**
 	* Gets the mapped field name.
 	*
 	* @return the mapped field name
 	*/
 	public String getMappedFieldName(){
			return mappedFieldName;
		}
	 
	 /**
 	 * Gets the map field category.
 	 *
 	 * @return the map field category
 	 */
 	public String getMappedFieldCategory() {
		 return mappedFieldCategory;
	 }		
		
	 /**
 	 * Gets the data structure id.
 	 *
 	 * @return the data structure id
 	 */
 	public int getDataStructureId(){
			return dataStructureId;
		}

	 /**
 	* Gets the variable id.
 	*
 	* @return the variable id
 	*/
 	public int getVariableId(){
		 return variableId;
	 }

	 /**
 	* Gets the var field id.
 	*
 	* @return the var field id
 	*/
 	public int getVarFieldId(){
			return varFieldId;
		}

	 /**
 	 * Gets the siblings.
 	 *
 	 * @return the siblings
 	 */
 	public ArrayList<WFMethodParamMapping> getSiblings(){
		 return siblings;
	 }
	
	 /**
 	 * Adds the sibling.
 	 *
 	 * @param attribute the attribute
 	 */
 	public void addSibling(WFMethodParamMapping attribute){
		 // siblings stays null until the first addSibling, so getSiblings returns null rather than
		 // an empty list for a mapping without siblings.
		 if(siblings == null){
			 siblings = new ArrayList<WFMethodParamMapping>();
		 }
		 siblings.add(attribute);
	 }
	
	 /**
 	 * Serialize me.
 	 *
 	 * @return the string buffer
 	 */
 	public StringBuffer serializeMe(){
		StringBuffer strBuff = new StringBuffer(50);
		// The opening tag holds the field name plus the id text, while the closing tag holds only
		// the name. For example, name "Amount", variableId 3, varFieldId 0 and category "V" give
		// "<Amount, variableId=3 ,varFieldId= 0 , mappedFieldCategory= V>" followed by
		// "</Amount>". A null name or category prints as "null".
		strBuff.append("\n<").append(getMappedFieldName()+ ", variableId=" + getVariableId() 
				+" ,varFieldId= " + getVarFieldId() + " , mappedFieldCategory= " + getMappedFieldCategory()).append(">\n");
		strBuff.append("\n</").append(getMappedFieldName()).append(">\n");
		return strBuff;
	 }

}
