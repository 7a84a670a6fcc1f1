/*
 * Describes how one method parameter maps to a workflow source: map type, mapped field name and
 * category, data structure id, and variable and variable-field ids. Mappings can be chained
 * through a sibling list. serializeMe renders a single mapping as tag-shaped text for display.
 */
package com.garlevel.omni.wf.ws.data;

import java.util.ArrayList;

public class WFMethodParamMapping 
{
  //------------------------------------------------------------------------
  // Member Variables
  
  private int parameterIndex = 0 ;
  private String mapType = null;
  
  private String mappedFieldName = null;
  private String mappedFieldCategory = null;
  private int dataStructureId = 0;
  private int variableId  =0;
  private int varFieldId = 0;
  
  /**
   * This field is public and stays null until the first addSibling call, so callers that read it
   * directly or through getSiblings must handle null.
   */
  public ArrayList<WFMethodParamMapping> siblings = null;
  
  //------------------------------------------------------------------------
  // Constructors

  public WFMethodParamMapping(
          int inParameterIndex, 
          String inMapType, 
          String inMappedFieldName, 
          String inMappedFieldCategory,
          int inDataStructureId,
          int variableId, 
          int varFieldId )
  {
    parameterIndex = inParameterIndex ;    
    mapType = inMapType ;
    mappedFieldName = inMappedFieldName ;
    mappedFieldCategory = inMappedFieldCategory ;
    dataStructureId = inDataStructureId ;
    this.variableId = variableId;
    this.varFieldId = varFieldId;
  }
    //------------------------------------------------------------------------
    // Class Methods 
    
    /**
     * @return Returns the parameterIndex.
     */
    public int getParameterIndex() 
    {
      return parameterIndex;
    }
    /**
     * @return Returns the mapType.
     */
    public String getMapType() 
    {
      return mapType;
    }
    /**
     * @return Returns the mappedFieldName.
     */
    public String getMappedFieldName() 
    {
      return mappedFieldName;
    }
    /**
     * @return Returns the mappedFieldCategory.
     */
    public String getMappedFieldCategory() 
    {
      return mappedFieldCategory;
    }
          
    /**
     * @return Returns the dataStructureId.
     */
    public int getDataStructureId() 
    {
      return dataStructureId;
    }

    /**
     * @return Returns the variableId.
     */
    public int getVariableId() 
    {
      return variableId;
    }

    /**
     * @return Returns the varFieldId.
     */
    public int getVarFieldId() 
    {
      return varFieldId;
    }
    
    
    public ArrayList<WFMethodParamMapping> getSiblings()
    {
      return siblings;
    }
    
    /**
     * Creates the list on the first call. Siblings are kept in insertion order, and duplicates are
     * not checked.
     */
    public void addSibling( WFMethodParamMapping attribute )
    {
      if( siblings == null )
      {
        siblings = new ArrayList<WFMethodParamMapping>();
      }
      
      siblings.add( attribute );
    }
    

    /**
     * Example: name "Amount", variableId 3, varFieldId 0 and category "Q" give "\n<Amount,
     * variableId=3 ,varFieldId= 0 , mappedFieldCategory= Q>\n\n</Amount>\n". Siblings are not
     * included, and a null field name prints as "null".
     */
    public StringBuffer serializeMe()
    {
      StringBuffer strBuff = new StringBuffer( 50 ) ;
      
      strBuff.append( "\n<" ).append( 
                      this.getMappedFieldName() + ", variableId=" + this.getVariableId() 
                      + " ,varFieldId= " + this.getVarFieldId()
                      + " , mappedFieldCategory= " + this.getMappedFieldCategory()
                    ).append( ">\n" );
      
      strBuff.append( "\n</" ).append( getMappedFieldName() ).append( ">\n" );
      
      return strBuff ;
    }
}
