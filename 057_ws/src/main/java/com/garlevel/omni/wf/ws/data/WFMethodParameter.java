/*
 * Models one parameter of an external method: its type, order, data structure id and array flag,
 * plus a tree of child parameters for complex types. Child parameters are held in a map keyed by
 * data structure id, while separate lists hold child mappings and child data structure ids. The
 * parameter's own mapping is attached through setParamMapping. serializeMe walks the child tree
 * recursively, and isFaultParam classifies the parameter by its name. fieldName, mapType and
 * parameterScope are not set by the constructor and stay null until their setters are called.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.constt.WSConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WFMethodParameter
{
    // ------------------------------------------------------------------------
    // Member Variables

    private int parameterIndex = 0;
    private String parameterName = null;
    private String fieldName;
    private int parameterType = 0;
    private int parameterOrder = 0;
    private int dataStructureId = 0;
    private String mapType = null;
    private String className = null;
    private boolean isArray;
    /**
     * Raw list of WFMethodParamMapping entries; addChildMapping creates it, and it is null until
     * then.
     */
    private ArrayList childMappingList = null;

    /**
     * Child parameters are keyed by the decimal string of their dataStructureId and kept in
     * insertion order; the map is null until addChild is first called.
     */
    private LinkedHashMap<String, WFMethodParameter> childMap = null;

    private ArrayList<String> childDSIds = null;
    private WFMethodParamMapping paramMapping = null;
    private String parameterScope = null;
    private RegistrationInfo regInfo = null;

    // ------------------------------------------------------------------------
    // Constructors

    public WFMethodParameter(
            int inParameterIndex, 
            String inParameterName, 
            int inParameterType, 
            int inParameterOrder, 
            int inDataStructureId, 
            String inClassName, 
            boolean inIsArray,
            RegistrationInfo regInfo )
    {
        this.parameterIndex = inParameterIndex;
        this.parameterName = inParameterName;
        this.parameterType = inParameterType;
        this.parameterOrder = inParameterOrder;
        this.dataStructureId = inDataStructureId;
        this.className = inClassName;
        this.isArray = inIsArray;
        this.regInfo = regInfo;
    }

    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // Class Methods

    /**
     * @return Returns the parameterIndex.
     */
    public int getParameterIndex()
    {
        return parameterIndex;
    }

    /**
     * @return Returns the parameterName.
     */
    public String getParameterName()
    {
        return parameterName;
    }

    /**
     * @return Returns the parameterType.
     */
    public int getParameterType()
    {
        return parameterType;
    }

    /**
     * @return Returns the parameterOrder.
     */
    public int getParameterOrder()
    {
        return parameterOrder;
    }

    /**
     * @return Returns the dataStructureId.
     */
    public int getDataStructureId()
    {
        return dataStructureId;
    }

    /**
     * @return Returns the mapType.
     */
    public String getMapType()
    {
        return mapType;
    }

    /**
     * @param mapType The mapType to set.
     */
    public void setMapType(String mapType)
    {
        this.mapType = mapType;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName()
    {
        return className;
    }

    public void addChildMapping(WFMethodParamMapping wfMethodParamMapping)
    {
        // Because the list is created lazily, getChildMappingList returns null for a parameter
        // that never received a child mapping.
        if (childMappingList == null)
        {
            childMappingList = new ArrayList();
        }

        childMappingList.add(wfMethodParamMapping);
    }

    public WFMethodParamMapping getChildByDataStructureId(int dataStructureId)
    {
        WFMethodParamMapping wfMethodParamMapping = null;
        boolean found = false;

        // Calling this before any addChildMapping throws NullPointerException, because the list is
        // still null.
        Iterator itr = childMappingList.iterator();
        while (itr.hasNext())
        {
            wfMethodParamMapping = (WFMethodParamMapping) itr.next();
            if (wfMethodParamMapping.getDataStructureId() == dataStructureId)
            {
                found = true;
                break;
            }
        }

        // The found flag is needed because after a loop with no match the variable still holds the
        // last element checked. Only the first mapping whose id matches is returned.
        if (!found)
        {
            return null;
        }
        return wfMethodParamMapping;
    }

    public ArrayList getChildMappingList()
    {
        return this.childMappingList;
    }

    public void setParamMapping(WFMethodParamMapping paramMapping)
    {
        this.paramMapping = paramMapping;
    }

    public WFMethodParamMapping getParamMapping()
    {
        return this.paramMapping;
    }

    public void addChildDSId(String childDSId)
    {
        if (childDSIds == null)
        {
            childDSIds = new ArrayList<String>();
        }

        childDSIds.add(childDSId);
    }

    public ArrayList<String> getChildDSIds()
    {
        // Returns null until addChildDSId has been called at least once, and the live list after
        // that.
        if (childDSIds == null)
        {
            return null;
        } else
        {
            return childDSIds;
        }
    }

    /**
     * @return Returns the fieldName.
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * @param fieldName The fieldName to set.
     */
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * @return Returns the childMap.
     */
    public LinkedHashMap<String, WFMethodParameter> getChildMap()
    {
        return childMap;
    }

    /**
     * @return Returns whether the parameter is of complex type.
     */
    public boolean isComplex()
    {
        return (this.parameterType == WSConstant.TYPE_COMPLEX);
    }

    /**
     * @return Returns isArray.
     */
    public boolean isArray()
    {
        return isArray;
    }

    public void addChild(WFMethodParameter childInfo)
    {
        if (childMap == null)
        {
            childMap = new LinkedHashMap<String, WFMethodParameter>();
        }

        // The key is the child's dataStructureId as a string, so 42 becomes "42". Adding another
        // child with the same id replaces the earlier one but keeps its position in the map.
        childMap.put(String.valueOf(childInfo.getDataStructureId()), childInfo);
    }

    // ------------------------------------------------------------------------
    // Public Methods

    public StringBuffer serializeMe()
    {
        StringBuffer strBuff = new StringBuffer(50);

        // The opening text uses fieldName and mapType, not parameterName, so both print as "null"
        // if their setters were never called.
        strBuff.append("\n<").append(
                getFieldName() + " , MapType=" + getMapType())
                .append(">\n");

        if (this.getParamMapping() != null)
        {
            strBuff.append("\n<").append("MappingInfo").append(">\n");
            strBuff.append(this.getParamMapping().serializeMe());
            strBuff.append("\n</").append("MappingInfo").append(">\n");
        }

        // Children are rendered recursively in insertion order, each nested between this
        // parameter's opening and closing text. The recursion ends at parameters that have no
        // child map.
        if (this.getChildMap() != null)
        {
            Iterator iter = getChildMap().values().iterator();
            while (iter.hasNext())
            {
                WFMethodParameter wfmp = (WFMethodParameter) iter.next();
                strBuff.append(wfmp.serializeMe());
            }
        }

        strBuff.append("\n</").append(getFieldName()).append(">\n");

        return strBuff;
    }

    /**
     * @return Returns the parameterScope.
     */
    public String getParameterScope()
    {
        return parameterScope;
    }

    /**
     * @param parameterScope The parameterScope to set.
     */
    public void setParameterScope(String parameterScope)
    {
        this.parameterScope = parameterScope;
    }
    
    public boolean isFaultParam()
    {
      WSInterface.writeOut( " [WFMethodParameter] isFaultParam() Parameter Name : " + this.parameterName, regInfo );
      boolean bIsFaultParam = false ;
      
      // The match ignores case, so "fault" or "FAULTDESC" also count as fault parameters. A null
      // parameterName throws NullPointerException here.
      bIsFaultParam = this.parameterName.equalsIgnoreCase( "Fault" ) 
      || this.parameterName.equalsIgnoreCase( "FaultDesc" ) ;
      
      WSInterface.writeOut( " [WFMethodParameter] isFaultParam() Returning : " + bIsFaultParam, regInfo );
      
      return bIsFaultParam ;
    }

} // end class
