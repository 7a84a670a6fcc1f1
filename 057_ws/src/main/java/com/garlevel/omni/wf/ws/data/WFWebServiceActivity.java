/*
 * Builds, from one parsed XML definition, the in-memory description of an external web-service
 * call: its connection settings, a tree of method parameters tied to their variable mappings, and
 * a tree of field info for the process variables. The constructor does all the work in a fixed
 * order: it loads the data-structure map and the variable, UDT and type mappings, builds the
 * field-info map, reads the scalar settings, then reads parameter definitions and mappings and
 * joins them into trees through data-structure ids. The shared map keyed "paramIndex#dsId" links
 * the parsing, the tree building and the mapping getters. Parameters are split into input and
 * output maps lazily, on the first call to an in/out getter.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.data.variable.WFFieldInfo;
import com.garlevel.omni.wf.data.variable.WFTypeInfo;
import com.garlevel.omni.wf.data.variable.WFTypeInfoMappings;
import com.garlevel.omni.wf.data.variable.WFUDTVarMappingInfo;
import com.garlevel.omni.wf.data.variable.WFUDTVarMappings;
import com.garlevel.omni.wf.data.variable.WFVariableMapping;
import com.garlevel.omni.wf.ws.data.variable.WFVariableMappings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class WFWebServiceActivity 
{
	/**
	 * Also forms part of the data-structure lookups, together with pid and aid, while the
	 * parameter trees are built.
	 */
	private int extMethodIndex=0;
	/**
	 * True only when the ProxyEnabled text equals "T", ignoring case; any other text gives false.
	 */
	private boolean proxyEnabled=false;
	private int timeOutInterval=0;
	private String invocationType=null;
	private String serviceName=null;
	private String methodName=null;
	private String wSDLLocation=null;
	private int returnType=0;
	/**
	 * Chooses the split in initializeParameters: "Y" in any case splits parameters by scope, and
	 * any other value splits them by map type.
	 */
	private String mappingFileFlag="N";

	
	//fault related parameters

	private int faultParamIndex=0;
	/**
	 * Set while parsing to the index of the parameter named Fault or FaultDesc, ignoring case; it
	 * stays 0 when no such parameter exists.
	 */
	private int faultDescParamIndex=0;
	
	
	private int auto_dataStructureId=1; //next id to assign to a datastructure
	/**
	 * Keyed by the parameter index as a string, in document order; a later definition with the
	 * same index replaces the earlier one.
	 */
	private LinkedHashMap<String,WFMethodParameter> parameters=new LinkedHashMap<String,WFMethodParameter>();	
	private LinkedHashMap inParameters=null;
	private LinkedHashMap outParameters=null;
	/**
	 * For example, parameter 3 with no data structure is stored under "3#0"; further mappings with
	 * the same key are chained to the first one as siblings rather than stored separately.
	 */
	private LinkedHashMap<String,WFMethodParamMapping> parameterMappings=new LinkedHashMap<String,WFMethodParamMapping>(); //Key:paramIndex#dsId   Value:WFMethodParamMapping object
	private WFVariableMappings variableMappings=null;
	private WFUDTVarMappings UDTVarMappings=null;
	private WFTypeInfoMappings TypeInfoMappings=null;
	/**
	 * Keyed by the upper-cased user-defined name, so two variables whose names differ only in case
	 * share one entry and the later one wins.
	 */
	private LinkedHashMap <String,WFFieldInfo> fieldInfoMap=null;
	
	/**
	 * Stays null until initializeParameters runs; its being non-null is what stops that method
	 * from splitting the parameters a second time.
	 */
	private LinkedHashMap<String,WFMethodParameter> inWSMappingInfo=null;
	private LinkedHashMap<String,WFMethodParameter> outWSMappingInfo=null;

	/**
	 * Raw text of the InputBuffer and OutputBuffer elements, kept as read.
	 */
	private String inputMappingXML=null;
	private String outputMappingXML=null;
	private WFDataStructureMap dataStructureMap=null;  //DataStructureMap
	private RegistrationInfo regInfo=null;

	//Basic Authentication Header Info
	private String userId=null;
	private String password=null;



	//intiate the webservice activity object through XMLParser object	
	public WFWebServiceActivity(XMLParser parser,int pid,int aid,RegistrationInfo regInfo) throws XMLParseException
	{
		// regInfo and dataStructureMap must be set before uploadWSMappingInfoMaps runs, because it
		// fills and then reads the data-structure map.
		this.regInfo=regInfo;
		dataStructureMap = new WFDataStructureMap(regInfo);
		variableMappings=new WFVariableMappings(parser);
		UDTVarMappings=new WFUDTVarMappings(parser);
		TypeInfoMappings=new WFTypeInfoMappings(parser);
		// Must follow the three mapping constructions above, since building the field-info map
		// reads the variable, UDT and type mappings.
		uploadFieldInfoMap();
		// Integer.parseInt throws NumberFormatException for any non-numeric text, including the
		// empty string, so ExtMethodIndex, TimeOutInterval and ReturnType must hold numbers.
		extMethodIndex=Integer.parseInt(parser.getStringValueOf("ExtMethodIndex",0,Integer.MAX_VALUE,true,""));
		proxyEnabled=(parser.getStringValueOf("ProxyEnabled",0,Integer.MAX_VALUE,true,"").equalsIgnoreCase("T"));
		timeOutInterval=Integer.parseInt(parser.getStringValueOf("TimeOutInterval",0,Integer.MAX_VALUE,true,""));
		invocationType=parser.getStringValueOf("InvocationType",0,Integer.MAX_VALUE,true,"");
		serviceName=parser.getStringValueOf("ExtAppName",0,Integer.MAX_VALUE,true,"");
		methodName=parser.getStringValueOf("ExtMethodName",0,Integer.MAX_VALUE,true,"");
		wSDLLocation=parser.getStringValueOf("WSDLLocation",0,Integer.MAX_VALUE,true,"");
		returnType=Integer.parseInt(parser.getStringValueOf("ReturnType",0,Integer.MAX_VALUE,true,""));
		mappingFileFlag=parser.getStringValueOf("MappingFileFlag",0,Integer.MAX_VALUE,false,"N");
		inputMappingXML = parser.getStringValueOf("InputBuffer",0,Integer.MAX_VALUE,false,null);
		outputMappingXML = parser.getStringValueOf("OutputBuffer",0,Integer.MAX_VALUE,false,null);
		// Runs after extMethodIndex is parsed, because the index is passed on to select this
		// method's data structures.
		uploadWSMappingInfoMaps(parser,pid,aid,extMethodIndex);
		userId = parser.getStringValueOf("BasicAuthUser",0,Integer.MAX_VALUE,false,"");
		password = parser.getStringValueOf("BasicAuthPassword",0,Integer.MAX_VALUE,false,"");
	}
	
	
	/**
	 * @return the inputMappingXML
	 */
	public String getInputMappingXML() {
		return inputMappingXML;
	}
	/**
	 * @return the outputMappingXML
	 */
	public String getOutputMappingXML() {
		return outputMappingXML;
	}
	
	public LinkedHashMap<String,WFFieldInfo> getFieldInfoMap(){
		return fieldInfoMap;
	}
	
	
	/**
	 * Works in two scans of the XML followed by tree building: first every ExtMethodParamDef
	 * becomes a parameter, then every ExtMethodParamMapping is grouped by "index#dsId" and its map
	 * type is copied onto its parameter, and finally each parameter is given its mapping and its
	 * child structures.
	 */
	private void uploadWSMappingInfoMaps(XMLParser parser,int pid,int aid,int extMethodIndex) throws XMLParseException
	{
		int start=0;
		int end=0;
		WFMethodParameter mappingInfo;
		// The data-structure map must be filled before populateStructureInfoInMap, which reads it
		// to find structures, their parents and their children.
		dataStructureMap.populateMap(parser,pid,aid,extMethodIndex);
		int count=parser.getNoOfFields("ExtMethodParamDef",0,Integer.MAX_VALUE);
		for(int i=0;i<count;i++)
		{
			// Each search starts at the end of the previous element, so the loop walks successive
			// elements in order rather than finding the first one again.
			start=parser.getStartIndexOf("ExtMethodParamDef",end,Integer.MAX_VALUE);
			end=parser.getEndIndexOf("ExtMethodParamDef",start,Integer.MAX_VALUE);
			int parameterIndex=Integer.parseInt(parser.getStringValueOf("ExtMethodParamIndex",start,end,true,""));
			String parameterName=parser.getStringValueOf("ParameterName",start,end,true,"");
			int parameterType=Integer.parseInt(parser.getStringValueOf("ParameterType",start,end,true,""));
			int parameterOrder=Integer.parseInt(parser.getStringValueOf("ParameterOrder",start,end,true,""));
			// A data-structure id of 0 marks a parameter with no structure; populateChildInfo then
			// attaches only a direct mapping and no children.
			int dataStructureId = Integer.parseInt(parser.getStringValueOf("DataStructureId",start,end,true,"0"));
			String parameterScope=parser.getStringValueOf("ParameterScope",start,end,true,"I");
			// The array flag is true only when Unbounded is "Y", ignoring case.
			boolean isArray=(parser.getStringValueOf("Unbounded",start,end,true,"N").equalsIgnoreCase("Y"));
			mappingInfo= new WFMethodParameter(parameterIndex,parameterName,parameterType,parameterOrder,dataStructureId,null,isArray,regInfo); 
			mappingInfo.setParameterScope(parameterScope);
			
			if(parameterName.equalsIgnoreCase("Fault"))
			{
				faultParamIndex= parameterIndex;
			}
			if(parameterName.equalsIgnoreCase("FaultDesc"))
			{
				faultDescParamIndex= parameterIndex;
			}
			if(parameters==null)
				parameters= new LinkedHashMap<String,WFMethodParameter>();
			parameters.put(String.valueOf(parameterIndex), mappingInfo);
			
		}
		// Resetting both positions makes the mapping scan start again from the top of the
		// document.
		start=0;
		end=0;
		count=parser.getNoOfFields("ExtMethodParamMapping",0,Integer.MAX_VALUE); 
		int parameterIndex=0;
		String mapType=null;
		String mappedField=null;
		String mappedFieldType=null;
		int variableId=0;
		int varFieldId=0;
		int dataStructureId=0;
		WFMethodParamMapping wfMethodParamMapping;
		for(int i=0;i<count;i++)
		{
			start=parser.getStartIndexOf("ExtMethodParamMapping",end,Integer.MAX_VALUE);
			end=parser.getEndIndexOf("ExtMethodParamMapping",start,Integer.MAX_VALUE);
			parameterIndex=Integer.parseInt(parser.getStringValueOf("ExtMethodParamIndex",start,end,true,""));
			mapType=parser.getStringValueOf("MapType",start,end,true,"");
			mappedField=parser.getStringValueOf("MappedField",start,end,true,"");
			mappedFieldType=parser.getStringValueOf("MappedFieldType",start,end,true,"");
			dataStructureId=Integer.parseInt(parser.getStringValueOf("DataStructureId",start,end,true,"0"));
			variableId=Integer.parseInt(parser.getStringValueOf("VariableId",start,end,true,"0"));
			varFieldId=Integer.parseInt(parser.getStringValueOf("VarFieldId",start,end,true,"0"));
			wfMethodParamMapping = new WFMethodParamMapping(parameterIndex,mapType,mappedField,mappedFieldType,dataStructureId,variableId,varFieldId); 
			// For example, two mappings for parameter 2 on structure 5 both build the key "2#5":
			// the first is stored and the second is added as its sibling.
			if(parameterMappings.containsKey(parameterIndex+"#"+dataStructureId))
			{
				parameterMappings.get(parameterIndex+"#"+dataStructureId).addSibling(wfMethodParamMapping);
			} 
			else 
			{
				parameterMappings.put(parameterIndex+"#"+dataStructureId,wfMethodParamMapping);
			}
			
			// Each mapping overwrites the parameter's map type, so when several mappings share an
			// index the last one read decides it.
			if(parameters.get(String.valueOf(parameterIndex))!=null)
			{
				parameters.get(String.valueOf(parameterIndex)).setMapType(mapType);
			}
			else
			{
				// The mapping is still kept in parameterMappings even when no parameter with its
				// index was defined.
				WSInterface.writeOut("this shoudnt get printed",regInfo);
			}
		}
		// Needs both maps filled above, since children and mappings are found by parameter index
		// and data-structure id.
		populateStructureInfoInMap(parameters,pid,aid,extMethodIndex);
	}
	
	/**
	 * 
	 * Iterates through Map to iterate through whole list of datastructureIds mapped to each parameter 
	 * 
	 */
	private void populateStructureInfoInMap(LinkedHashMap<String,WFMethodParameter> map,int pid,int aid,int extMethodIndex)
	{
		// Parameters are visited in definition order, and each one's tree is built independently.
		Iterator<WFMethodParameter> iter = map.values().iterator();
		while(iter.hasNext())
		{
			WFMethodParameter mappingInfo = iter.next();
			populateChildInfo(mappingInfo,pid,aid,extMethodIndex); 
		}
		
	}
	
	/**
	 * Function to iterate the tree structure of each parameter
	 * @param inParam
	 */	
	private void populateChildInfo(WFMethodParameter inParam,int pid,int aid,int extMethodIndex)
	{
		// A top-level parameter uses its own parameter name as its field name; child nodes take
		// their names from their data structures.
		inParam.setFieldName(inParam.getParameterName());
		if(inParam.getDataStructureId()==0)
		{
			WFMethodParamMapping paramMapping = parameterMappings.get(inParam.getParameterIndex()+"#"+0);
			if(paramMapping!=null)
			{
				inParam.setParamMapping(paramMapping);
			}
		}
		else
		{
			// Returns null when no mapping names this parameter index, in which case the parameter
			// gets neither a mapping nor children.
			ArrayList mappedDSIds=getDataStructureIdsOfMappedFields(inParam.getParameterIndex());   //gives out the list of all datastructures mapped
			if(mappedDSIds!=null)
			{
				WFMethodParamMapping paramMapping = parameterMappings.get(inParam.getParameterIndex()+"#"+inParam.getDataStructureId());
				if(paramMapping!=null)
				{
					inParam.setParamMapping(paramMapping);
				}
				// Adds every ancestor of each mapped structure, so intermediate structures stay in
				// the tree even when only a deeper descendant is mapped.
				ArrayList augumentedDSIds= augumentDSIdsWithParentDSIds(mappedDSIds,pid,aid,extMethodIndex);
				ArrayList listOfChildrenObjects = returnListOfChildrenObjects(inParam,augumentedDSIds,pid,aid,extMethodIndex);
				if(listOfChildrenObjects!=null)
				{
					Iterator<WFMethodParameter> iter =listOfChildrenObjects.iterator();
					while (iter.hasNext()) {
						WFMethodParameter childParameter = iter.next();
						inParam.addChild(childParameter);
					}
				}
				
			}
		}
		
	}

	/**
	 * To return the children of any parameter or datastructure object with corresponding dsId mapped to corresponding param with all datatype attributes filled.
	 * 
	 * @param parentMappingInfo
	 * @param dsIdList
	 * @return
	 */
	public ArrayList<WFMethodParameter> returnListOfChildrenObjects(WFMethodParameter parentMappingInfo,ArrayList<String> dsIdList,int pid,int aid,int extMethodIndex)
	{
		
		// Builds the subtree depth-first: each child structure of the parent that appears in
		// dsIdList becomes a new parameter node, gets its mapping if one exists, and has its own
		// children attached by recursion.
		ArrayList<WFMethodParameter> childObjects=null;
		int dsIndex = parentMappingInfo.getDataStructureId(); 
		ArrayList<String> childrenIds= getChildrenDataStructureIds(dsIndex,pid,aid,extMethodIndex);
		if(childrenIds!=null)
		{
			Iterator<String> iter = childrenIds.iterator();
			while(iter.hasNext())
			{
				String childId=iter.next();
				// Children not in the list, meaning neither mapped nor an ancestor of a mapped
				// structure, are pruned together with their whole subtree.
				if(dsIdList.contains(childId))
				{
					WFDataStructure childDS=dataStructureMap.getDataStructure(Integer.parseInt(childId),pid,aid,extMethodIndex);
					// The child keeps the parent's parameter index, order and map type, and takes
					// its name, type and array flag from its data structure.
					WFMethodParameter childObj= new WFMethodParameter(parentMappingInfo.getParameterIndex(),childDS.getFieldName(),childDS.getFieldType(),parentMappingInfo.getParameterOrder(),Integer.parseInt(childId),parentMappingInfo.getMapType(),childDS.isArray(), regInfo);
					childObj.setFieldName(childDS.getFieldName());
					// Looks up the mapping under the same "index#dsId" key format used when the
					// mappings were parsed.
					String key = childObj.getParameterIndex()+"#"+childId;
					if(parameterMappings.containsKey(key))
					{
						childObj.setParamMapping(parameterMappings.get(key));
					}
					ArrayList<WFMethodParameter> childrenOfChild=returnListOfChildrenObjects(childObj,dsIdList,pid,aid,extMethodIndex);
					if(childrenOfChild!=null)
					{
						Iterator<WFMethodParameter> childObjIter = childrenOfChild.iterator();
						while(childObjIter.hasNext())
						{
							childObj.addChild(childObjIter.next());
						}
					}
					if(childObjects==null)
					{
						childObjects=new ArrayList<WFMethodParameter>();
					}
					childObjects.add(childObj);
				}
			}
			
		}
		
		// Returns null rather than an empty list when no child passes the filter; callers check
		// for null.
		return childObjects;
	}

	/**
	 * 
	 * Look through allthe datastructures of a particular pid,aid,parameterindex and adds all the list of all paarentds from complex type to tht pid,aid,paramIndex
	 * 
	 * 	
	 */
	private ArrayList<String> augumentDSIdsWithParentDSIds(ArrayList<String> dsIdList,int pid,int aid,int extMethodIndex)
	{
		// Each mapped id is added and then its parent chain is followed. For example, mapped id 7
		// with parent 4, whose parent is 0, gives ["7","4"].
		ArrayList<String> arrList=new ArrayList<String>();
		Iterator<String> iter = dsIdList.iterator();
		while(iter.hasNext())
		{
			int dataStructureId=Integer.parseInt(iter.next());
			arrList.add(dataStructureId+"");
			WFDataStructure dataStructure = dataStructureMap.getDataStructure(dataStructureId,pid,aid,extMethodIndex);
			String parentDataStructureId=dataStructure.getParentIndex()+"";
			// The walk stops at parent 0, which means no parent, or at an id already listed, since
			// that id's ancestors were walked when it was added.
			while((!parentDataStructureId.equals("0")) && (!arrList.contains(parentDataStructureId)))
			{
				arrList.add(parentDataStructureId);
				parentDataStructureId=dataStructureMap.getDataStructure(Integer.parseInt(parentDataStructureId),pid,aid,extMethodIndex).getParentIndex()+"";
							
			}
		}
		return arrList;
	}
	
	/**
	 * iterates through all datastructureIds mapped to each parameter and returns list of mappedfields
	 * 
	 * @param extMethodParamIndex
	 * @return
	 */
	private  ArrayList<String> getDataStructureIdsOfMappedFields(int extMethodParamIndex)
	{
		// Scans every mapping head; siblings share one key, so each distinct data-structure id of
		// the parameter appears once. Returns null when nothing matches.
		ArrayList<String> dataStructureIds=null;
		Iterator<WFMethodParamMapping> iter =parameterMappings.values().iterator();
		while(iter.hasNext())
		{
			WFMethodParamMapping paramInfo=iter.next();
			int paramId=paramInfo.getParameterIndex();
			if(paramId==extMethodParamIndex)
			{
				if(dataStructureIds==null)
				{
					dataStructureIds=new ArrayList<String>();
				}
				dataStructureIds.add(String.valueOf(paramInfo.getDataStructureId()));
			}
		}
		return dataStructureIds;
	}
	
	/**
	 * 
	 * Given ds id and pid, aid it returns the ds id's of children of that ds.
	 * 
	 */
	private  ArrayList<String> getChildrenDataStructureIds(int parentDataStructureId,int pid,int aid,int extMethodIndex)
	{
		// Returns the ids of structures whose parent index equals the given id, restricted to this
		// pid, aid and method index; returns null when there are none.
		ArrayList<String> childIds=null;
		Map.Entry<String,WFDataStructure> entry=null;
		WFDataStructure dataStructure;
		Iterator iter=dataStructureMap.getDataStructureMap().entrySet().iterator();
		String key;
		int startpos=0;
		while(iter.hasNext())
		{
			entry=(Map.Entry<String,WFDataStructure>)iter.next();
			dataStructure=entry.getValue();
			key=entry.getKey();
			// The key text after its first '#' must equal "pid#aid#extMethodIndex". For example,
			// the key "12#5#3#1" matches pid 5, aid 3 and method index 1.
			if(key.substring(key.indexOf("#")+1).equals(String.valueOf(pid)+"#"+aid+"#"+extMethodIndex) && dataStructure.getParentIndex()==parentDataStructureId)
			{
				if(childIds==null)
				{
					childIds=new ArrayList<String>();
				}
				childIds.add(String.valueOf(dataStructure.getDataStructureId()));
			}
		}
		return childIds;
	}
	
/***********************Related to Complex types*****************************************************/


private void uploadFieldInfoMap()
{
	
	// Builds one entry per process variable; complex variables get a nested child map, while
	// simple variables get no children and zero type ids.
	fieldInfoMap = new LinkedHashMap<String,WFFieldInfo>();
	Iterator iter = variableMappings.getVariablesTable().values().iterator();
	WFVariableMapping variableMapping=null;
	while(iter.hasNext())
	{
		variableMapping = (WFVariableMapping)iter.next();
		String uname = variableMapping.getUserDefinedName();
		String sname = variableMapping.getSystemDefinedName();
		int variableId = variableMapping.getVariableId();
		int variableType = variableMapping.getVariableType();
		boolean isArray = variableMapping.isArray();
		boolean isComplex = variableMapping.isComplexType();
		int varFieldId=0;
		if(isComplex||isArray)
		{
			// Complex and array variables need at least one UDT mapping with parent var field 0;
			// the first such mapping found gives the variable's own var field id.
			varFieldId = Integer.parseInt((getVarFieldIdOfVariable(variableId,0).get(0)));
		}
		if(isComplex)	
		{
			// The child map is built recursively from the UDT mappings, and the type and
			// type-field ids are read from the mapping stored under "variableId#varFieldId".
			LinkedHashMap<String,WFFieldInfo> childMap = getChildInfo(variableId,varFieldId);
			int typeId  = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeId();
			int typeFieldId = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeFieldId();
			fieldInfoMap.put(uname.toUpperCase(),new WFFieldInfo(variableId,varFieldId,uname,sname,isArray,variableType,null,childMap,typeId,typeFieldId,variableType));
		} 
		else
		{
			fieldInfoMap.put(uname.toUpperCase(),new WFFieldInfo(variableId,varFieldId,uname,sname,isArray,variableType,null,null,0,0,variableType));
		}
		
	} 
	
}


public void printFieldInfoMap()
{
	// Concatenates the tag skeleton of every field and writes it out in a single call.
	StringBuffer fieldInfoXml= new StringBuffer();
	Iterator iter= fieldInfoMap.values().iterator();
	WFFieldInfo fieldInfo = null;
	while(iter.hasNext())
	{
		fieldInfo = (WFFieldInfo) iter.next();
		fieldInfoXml.append(getXmlForFieldValue(fieldInfo));
	}
	WSInterface.writeOut(fieldInfoXml,regInfo);
}

/**
 * Emits only tags, with no values, and descends only into fields whose WF type is 11. For example,
 * a complex field Order holding a field Id gives "<Order><Id></Id></Order>".
 */
public static String getXmlForFieldValue(WFFieldInfo fieldInfo)
{
	StringBuffer strBuff = new StringBuffer();
	
	strBuff.append("<"+fieldInfo.getUserDefinedName()+">");
	if(fieldInfo.getWFType()==11) //complex type
	{
		
		Iterator iter = fieldInfo.getChildInfoMap().values().iterator();
		while(iter.hasNext())
		{
			WFFieldInfo fValue =(WFFieldInfo) iter.next();	
			strBuff.append(getXmlForFieldValue(fValue));
		}
	}
	strBuff.append("</"+fieldInfo.getUserDefinedName()+">");
	
		
	return strBuff.toString();
}

/**
 * Collects, in the UDT map's iteration order, the var field ids of the variable's mappings whose
 * parent var field matches; returns null when none match.
 */
public Vector<String> getVarFieldIdOfVariable(int inVariableId,int parentVarFieldId) 
{
	Vector<String> varFieldIdArray=null;
	
	Iterator<WFUDTVarMappingInfo> iter = UDTVarMappings.getUDTVarMap().values().iterator();
	WFUDTVarMappingInfo udtMapping=null;
	while(iter.hasNext())
	{
		udtMapping = iter.next();
		int variableId = udtMapping.getVariableId();
		int varFieldId = udtMapping.getVarFieldId();
		int pVarFieldId = udtMapping.getParentVarFieldId();
		if (variableId == inVariableId && pVarFieldId == parentVarFieldId) 
		{
			if(varFieldIdArray==null)
			{
				varFieldIdArray= new Vector<String>();
			}
			varFieldIdArray.add(String.valueOf(varFieldId));
		}
		
	} 
	
	return varFieldIdArray;
}

/**
 * Recursive: each child var field is resolved through its UDT mapping to a type entry keyed
 * "typeId#typeFieldId", which supplies the name, array flag and WF type, and its own children come
 * from a further call with that var field as parent.
 */
public LinkedHashMap<String,WFFieldInfo> getChildInfo(int variableId,int parentVarFieldId)
{
	LinkedHashMap<String,WFFieldInfo> map = null;
	Vector<String> listOfChildrenVarFields = getVarFieldIdOfVariable(variableId,parentVarFieldId); 
	if(listOfChildrenVarFields!=null)
	{
	Iterator<String> iter = listOfChildrenVarFields.iterator();
	
	
	while(iter.hasNext())
	{ 
		if(map==null)
		{
			map=new LinkedHashMap<String,WFFieldInfo>();
		}
		String varFieldId = iter.next();
		int typeId = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeId(); //typeId
		int typeFieldId = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeFieldId();//typeField
		String typeKey = typeId+"#"+typeFieldId;
		WFTypeInfo typeInfo = TypeInfoMappings.get(typeKey);
		int cVarFieldId = Integer.parseInt(varFieldId); 
		String cname = typeInfo.getFieldName(); 
		boolean isArray = typeInfo.isArray();
		int WFType =typeInfo.getWFType();
		// Recursion ends at a var field with no children, where the nested call returns null.
		// Children are keyed by their upper-cased field name and use it as both user and system
		// name.
		map.put(cname.toUpperCase(),new WFFieldInfo(variableId,cVarFieldId,cname,cname,isArray,0,null,getChildInfo(variableId,cVarFieldId),typeId,typeFieldId,WFType));
		
	}
	}
	return map;
}
/***********************Related to Complex types********************************************************/
	
	private int getNextDataStructureId()
	{
		return this.auto_dataStructureId++;
	}
	
	public WFMethodParamMapping getFaultParamMapping()
    {
          // Looks up the mapping of the Fault parameter with no data structure; when no Fault
          // parameter was defined the index is 0, so the key "0#0" is used.
          WFMethodParamMapping wfFaultParamMapping=getWFMethodParameterMapping(faultParamIndex,0);
          return wfFaultParamMapping;
    }
    
    public WFMethodParamMapping getFaultDescParamMapping()
    {
          WFMethodParamMapping wfFaultParamMapping=getWFMethodParameterMapping(faultDescParamIndex,0);
          return wfFaultParamMapping;
    }
	
	public int getExtMethodIndex()
	{
		return this.extMethodIndex;
	}

	public boolean isProxyEnabled()
	{
		return this.proxyEnabled;
	}

	public int getTimeOutInterval()
	{
		return this.timeOutInterval;
	}

	public String getInvocationType()
	{
		return this.invocationType;
	}


	public String getServiceName()
	{
		return this.serviceName;
	}


	public String getMethodName()
	{
		return this.methodName;
	}

	public String getWSDLLocation()
	{
		return this.wSDLLocation;
	}

	public int getReturnType()
	{
		return this.returnType;
	}

	public String getMappingFileFlag()
	{
		return this.mappingFileFlag;
	}

	/**
	 * Returns only the first mapping stored for the key, with any further mappings reachable as
	 * its siblings, or null if none exists.
	 */
	public WFMethodParamMapping getWFMethodParameterMapping(int parameterIndex,int dataStructureId)
	{
		WFMethodParamMapping wfMethodParamMapping=null;
		String key= parameterIndex+"#"+dataStructureId;
		wfMethodParamMapping=parameterMappings.get(key);
		return wfMethodParamMapping;
	}

	/**
	 * Runs the split only once. With the mapping-file flag "Y", scope "I" goes to input and "O" to
	 * output; otherwise map type "F" goes to input and "R" to output. Parameters with other or
	 * null values are logged and left out of both maps.
	 */
	private void initializeParameters()
	{
		if(inWSMappingInfo ==null)
		{
			inWSMappingInfo = new LinkedHashMap<String, WFMethodParameter>();
			outWSMappingInfo = new LinkedHashMap<String, WFMethodParameter>();
			Map.Entry<String,WFMethodParameter> entry=null;
			Iterator itr=parameters.entrySet().iterator();
			while(itr.hasNext()) 
			{ 
				entry = (Map.Entry<String,WFMethodParameter>)itr.next();
				
				if(getMappingFileFlag().equalsIgnoreCase("Y")) //Mapping file is attached with the webservice def
				{
					// Only scope is checked in this branch, so the map type collected from the
					// mappings plays no part here.
					if ( entry.getValue().getParameterScope() != null)
					{
						if (entry.getValue().getParameterScope().equalsIgnoreCase("I")) 
						{
							inWSMappingInfo.put(entry.getKey(),entry.getValue());
						} else if (entry.getValue().getParameterScope().equalsIgnoreCase("O")) 
						{
							outWSMappingInfo.put(entry.getKey(),entry.getValue());
							WSInterface.writeOut(" mapping file is present, key in outWSMappingInfo"+entry.getKey(), regInfo);
							WSInterface.writeOut(" mapping file is present, value in outWSMappingInfo"+entry.getValue(), regInfo);
						}else 
						{
							WSInterface.writeErr("[WFWebServiceActivity] initializeParameters() mapping file is present ,CHECK CHECK CHECK mapType neither F nor R.  >> "+entry.getValue().getFieldName(), regInfo);
						}	
					
					}else
					{
						WSInterface.writeOut("[WFWebServiceActivity] initializeParameters() mapType is NULL, parameter not mapped to any variable. >> "+ entry.getValue().getFieldName(), regInfo);
					}
				
				}else	//Mapping file is not attached with the webservice def
				{
					// The map type is set only on parameters named by at least one mapping, so
					// unmapped parameters reach the null branch below.
					if (entry.getValue().getMapType()!= null)
					{
						if (entry.getValue().getMapType().equalsIgnoreCase("F")) 
						{
							inWSMappingInfo.put(entry.getKey(),entry.getValue());
						} else if (entry.getValue().getMapType().equalsIgnoreCase("R")) 
						{
							outWSMappingInfo.put(entry.getKey(),entry.getValue());
							WSInterface.writeOut("key in outWSMappingInfo"+entry.getKey(), regInfo);
							WSInterface.writeOut("value in outWSMappingInfo"+entry.getValue(), regInfo);
						}else 
						{
							WSInterface.writeErr("[WFWebServiceActivity] initializeParameters() CHECK CHECK CHECK mapType neither F nor R.  >> "+entry.getValue().getFieldName(), regInfo);
						}	
					
					}else
					{
						WSInterface.writeOut("[WFWebServiceActivity] initializeParameters() mapType is NULL, parameter not mapped to any variable. >> "+ entry.getValue().getFieldName(), regInfo);
					}
				
				}
			}
		}
	}

	public void printParametersMap()
	{
		Map.Entry<String,WFMethodParameter> entry=null;
		// Logs every key with its serialized parameter, in definition order.
		Iterator iter = parameters.entrySet().iterator();
		while(iter.hasNext())
		{
			entry=(Map.Entry<String,WFMethodParameter>)iter.next();
			WSInterface.writeOut("Key>>\n"+entry.getKey(), regInfo);
			WSInterface.writeOut("Value>>\n"+entry.getValue().serializeMe()+"\n", regInfo);
		}
	}
	
	public LinkedHashMap getInParameters() {
		
		// Triggers the one-time split and returns the same map object that getInWSMappingInfo
		// returns.
		initializeParameters();
		return inWSMappingInfo;
	}

	public LinkedHashMap getOutParameters() {
		// Returns the live output map, so changes a caller makes are seen by every later caller.
		initializeParameters();
		return outWSMappingInfo;
	}

	
	/**
	 * @return the UDT variable mappings
	 */
	public WFUDTVarMappings getWFUDTVarMappings() {
		return UDTVarMappings;
	}


	
	public LinkedHashMap<String, WFMethodParameter> getInWSMappingInfo() {
		// Calling this before or after getInParameters has the same effect, since the split
		// happens only on the first call.
		initializeParameters();
		return inWSMappingInfo;
	}

	public LinkedHashMap<String, WFMethodParameter> getOutWSMappingInfo()  {
		initializeParameters();
		return outWSMappingInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
	
}
