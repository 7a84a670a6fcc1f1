/*
 * Builds, from one XML parser, an in-memory model of an external method call for a workflow
 * activity: the method's parameters, how each parameter or nested field maps to workflow
 * variables, and a field-info tree of the process variables. The constructor works in a fixed
 * order: variable, UDT and type-info mappings come first because uploadFieldInfoMap walks them,
 * and the data structure map is filled before parameters are read because child building resolves
 * structure ids through it. Parameters are keyed by index string, and mappings by
 * "index#dataStructureId". Nested fields become child WFMethodParameter trees. The in/out split by
 * map type "F" or "R" is computed on the first call to any of the four parameter getters and then
 * kept.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.data.variable.WFTypeInfo;
import com.garlevel.omni.wf.sap.data.variable.WFTypeInfoMappings;
import com.garlevel.omni.wf.sap.data.variable.WFUDTVarMappingInfo;
import com.garlevel.omni.wf.sap.data.variable.WFUDTVarMappings;
import com.garlevel.omni.wf.sap.data.variable.WFVariableMapping;
import com.garlevel.omni.wf.sap.data.variable.WFVariableMappings;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/** 
  * This class parses the given information from the XMLParser and creates maps with key as parameterIndexAsString
  * and values has WFMethodParameter objects for populating IN and Out parameters. The maps are used to return available
  * input/output parameter information to calling module. 
  */

public class WFSAPActivity {
	
	/**
	 * Parsed from "ExtMethodIndex" in the constructor and passed into every data structure lookup
	 * made while building child parameters.
	 */
	private int extMethodIndex					=0;
	private boolean proxyEnabled				=false;
	private int timeOutInterval					=0;
	private String invocationType				=null;
	private String serviceName					=null;
	private String methodName 					=null;
	private String wSDLLocation 				=null;
	private int returnType						=0;
	private String mappingFileFlag				="N";
	private String mappingBuffer				=null;
	/**
	 * Index of the parameter named "Fault" in any case; stays 0 if none exists, so
	 * getFaultParamMapping then looks up key "0#0".
	 */
	private int faultParamIndex					=0;
	private int faultDescParamIndex				=0;
	private int auto_dataStructureId			=1; //It is used for generating dynamic ids.
	/**
	 * Every method parameter keyed by its index as a decimal string, in XML order; entries gain a
	 * map type and child trees only after all mappings are read.
	 */
	private LinkedHashMap <String,WFMethodParameter>parameters=new LinkedHashMap<>();
	/**
	 * Once initializeParameters has run this is the same map object as inWSMappingInfo, as
	 * outParameters is for outWSMappingInfo.
	 */
	private LinkedHashMap inParameters					=null;
	private LinkedHashMap outParameters					=null;
	/**
	 * Keyed "parameterIndex#dataStructureId"; when several mappings share a key, the first is
	 * stored and later ones are chained to it with addSibling.
	 */
	private LinkedHashMap <String,WFMethodParamMapping>parameterMappings = new LinkedHashMap<>();
	private WFVariableMappings variableMappings			=null;
	private WFUDTVarMappings UDTVarMappings 			=null;
	private WFTypeInfoMappings  TypeInfoMappings 		=null;
	/**
	 * Keyed by the upper-cased user-defined name, so variables whose names differ only in case
	 * keep just the last one read.
	 */
	private LinkedHashMap <String,WFFieldInfo> fieldInfoMap				=null;
	private LinkedHashMap <String,WFMethodParameter> inWSMappingInfo	=null;
	private LinkedHashMap <String,WFMethodParameter> outWSMappingInfo	=null;
	/**
	 * Created on the first entry read by uploadSapParameterDetails and stays null until then.
	 */
	private LinkedHashMap sapParamDetailMap = null;
	private WFDynamicConstantList dynamicConstantList =null;
	private WFDataStructureMap wfdatastructuremap			=null;
	private RegistrationInfo regInfo 					=null;
	
	/**
	 * If the parser returns the empty default for ExtMethodIndex or ReturnType, Integer.parseInt
	 * throws NumberFormatException and no object is built.
	 */
	public WFSAPActivity(XMLParser parser, int processDefId, int activityId, String dynamicConstInfo, RegistrationInfo regInfo) throws XMLParseException{
		this.regInfo = regInfo;
		wfdatastructuremap = new WFDataStructureMap(regInfo);
		variableMappings	= new WFVariableMappings(parser);
		UDTVarMappings		= new WFUDTVarMappings(parser);
		TypeInfoMappings		= new WFTypeInfoMappings(parser);
		uploadDynamicConstantList(dynamicConstInfo);// String containing dynamic constants is being passed
		// Must follow the three mapping constructors above, since it reads variableMappings,
		// UDTVarMappings and TypeInfoMappings.
		uploadFieldInfoMap();
		extMethodIndex	  =Integer.parseInt(parser.getStringValueOf("ExtMethodIndex",0,Integer.MAX_VALUE, true, ""));
		serviceName		  =parser.getStringValueOf("ExtAppName", 0,Integer.MAX_VALUE, true, "");
		methodName		  =parser.getStringValueOf("ExtMethodName", 0,Integer.MAX_VALUE, true, "");
		returnType		  =Integer.parseInt(parser.getStringValueOf("ReturnType",0,Integer.MAX_VALUE, true, ""));
		// Runs last because it needs extMethodIndex parsed just above.
		uploadWSMappingInfoMaps(parser, processDefId, activityId, extMethodIndex);// Populates parameterMappings along with child parameters and parents info
	}

	public LinkedHashMap<String, WFFieldInfo> getFieldInfoMap() {
		return fieldInfoMap;
	}

	/**
	 * Three passes in fixed order: parameter definitions, then mappings, which also stamp a map
	 * type on matching definitions, then child trees, which need both maps complete.
	 */
	private void uploadWSMappingInfoMaps(XMLParser parser, int processDefId, int activityId, int extMethodIndex) throws XMLParseException {
		int start = 0;
		int end = 0;
		wfdatastructuremap.populateMap(parser, processDefId, activityId, extMethodIndex);
		// Populating the parameters map
		int count=parser.getNoOfFields("ExtMethodParamDef", 0,Integer.MAX_VALUE);
		for(int i=0;i<count;i++){
			// Each search starts at the previous block's end, so blocks are read in document order
			// and none twice; the first search starts at 0.
			start=parser.getStartIndexOf("ExtMethodParamDef", end, Integer.MAX_VALUE);
			end=parser.getEndIndexOf("ExtMethodParamDef", start,Integer.MAX_VALUE);
			int parameterIndex			=Integer.parseInt(parser.getStringValueOf("ExtMethodParamIndex", start,end, true, ""));
			String parameterName		=parser.getStringValueOf("ParameterName", start,end, true, "");
			int parameterType			=Integer.parseInt(parser.getStringValueOf("ParameterType", start,end, true, ""));
			int parameterOrder			=Integer.parseInt(parser.getStringValueOf("ParameterOrder", start,end, true, ""));
			// Defaults to "0", which marks a parameter of simple type with no structure tree.
			int dataStructureId			=Integer.parseInt(parser.getStringValueOf("DataStructureId", start,end, true, "0"));
			String parameterScope		=parser.getStringValueOf("ParameterScope", start,end, true, "");
			// Unbounded "Y" in any case makes the parameter an array; a missing value counts as
			// "N".
			boolean isArray				=parser.getStringValueOf("Unbounded",start,end,true, "N").equalsIgnoreCase("Y")?true:false;//getting whether the param is an array or not
			WFMethodParameter mappingInfo = new WFMethodParameter(parameterIndex, parameterName, parameterType, parameterOrder,
					dataStructureId, parameterScope, null,isArray);
			// Name matched case-insensitively; if several parameters share the name, the last one
			// read wins.
			if(parameterName.equalsIgnoreCase("Fault"))
				faultParamIndex=parameterIndex;
			if(parameterName.equalsIgnoreCase("FaultDesc"))
				faultDescParamIndex=parameterIndex;
			if(parameters==null)
				parameters=new LinkedHashMap<>();
			// A repeated index replaces the earlier definition but keeps its original position in
			// the map's order.
			parameters.put(parameterIndex+"", mappingInfo);
		}

		// Reset so the search for mapping blocks starts again from the top of the document.
		start				=0;
		end					=0;
		//Creating parameter mappings map
		count=parser.getNoOfFields("ExtMethodParamMapping", 0,Integer.MAX_VALUE);
		int parameterIndex = 0;
		String mapType = null;
		String mappedField = null;
		String mappedFieldType = null;
		int variableId = 0;
		int varFieldId = 0;
		int dataStructureId = 0;
		for(int i=0;i<count;i++){
			start						=parser.getStartIndexOf("ExtMethodParamMapping", end,Integer.MAX_VALUE);
			end							=parser.getEndIndexOf("ExtMethodParamMapping", start,Integer.MAX_VALUE);
			parameterIndex				=Integer.parseInt(parser.getStringValueOf("ExtMethodParamIndex", start,end, true, ""));
			mapType						=parser.getStringValueOf("MapType", start,end, true, "");
			mappedField					=parser.getStringValueOf("MappedField", start,end, true, "");
			mappedFieldType				=parser.getStringValueOf("MappedFieldType", start,end, true, "");
			dataStructureId				=Integer.parseInt(parser.getStringValueOf("DataStructureId", start,end, true, "0"));
			variableId					=Integer.parseInt(parser.getStringValueOf("VariableId", start,end, true, "0"));
			varFieldId					=Integer.parseInt(parser.getStringValueOf("VarFieldId", start,end, true, "0"));
			WFMethodParamMapping wfMethodParamMapping=new WFMethodParamMapping(parameterIndex, mapType, mappedField, mappedFieldType, dataStructureId, variableId, varFieldId);
			// Example: two mappings with index 3 and structure id 7 both yield key "3#7"; the
			// second becomes a sibling of the first rather than replacing it.
			if(parameterMappings.containsKey(parameterIndex+"#"+dataStructureId))
				parameterMappings.get(parameterIndex+"#"+dataStructureId).addSibling(wfMethodParamMapping);
			else
				parameterMappings.put(parameterIndex+"#"+dataStructureId,wfMethodParamMapping);
			// Each mapping for an index overwrites the map type, so the last one read decides
			// whether initializeParameters treats the parameter as input or output.
			if(parameters.get(parameterIndex+"")!=null)
				parameters.get(parameterIndex+"").setMapType(mapType);
			else
				regInfo.getServiceLogger().printOut("this shoudnt get printed");
		}
		// Only now are both maps complete, which child building needs because it looks up a
		// mapping for every structure id it creates.
		populateStructureInfoInMap(parameters, processDefId, activityId, extMethodIndex);
	}

	/**
	 * Mutates each parameter in place, in insertion order; the map itself is not changed.
	 */
	private void populateStructureInfoInMap(LinkedHashMap <String,WFMethodParameter> map, int processDefId, int activityId, int extMethodIndex) {
		WFMethodParameter mappingInfo				=null;
		Iterator<WFMethodParameter> iter	=map.values().iterator();
		while(iter.hasNext()){
			mappingInfo							=iter.next();
			populateChildInfo(mappingInfo, processDefId, activityId, extMethodIndex);
		}
	}

	private void populateChildInfo(WFMethodParameter inParam, int processDefId, int activityId, int extMethodIndex) {
		WFMethodParamMapping paramMapping	=null;
		inParam.setFieldName(inParam.getParameterName());
		//If the parameter is of simple data type the data structure id will be 0.
		if(inParam.getDataStructureId()==0){
			paramMapping					=parameterMappings.get(inParam.getParameterIndex()+"#"+0);
			if(paramMapping!=null)
				inParam.setParamMapping(paramMapping);
		}else{
			// Structure ids of every mapping for this parameter index; null means it has no
			// mapping at all, so it gets neither a mapping nor children.
			ArrayList mappedDSIds			=getDataStructureIdsOfMappedFields(inParam.getParameterIndex());		
			if(mappedDSIds!=null){	//Is the parameter children fully/partially/not mapped
				// The mapping on the parameter's own top-level structure id, if there is one.
				paramMapping				     =parameterMappings.get(inParam.getParameterIndex()+"#"+ inParam.getDataStructureId());
				if(paramMapping!=null)
					inParam.setParamMapping(paramMapping);
				//Since mappedDSIds contains only DSId of the mappedFields, DSIds of parents of mapped fields must be included
				ArrayList augumentedDSIds		=augumentDSIdsWithParentDSIds(mappedDSIds, processDefId, activityId, extMethodIndex);
				//Creating WFMethodParameter objects corresponding to children data structures
				ArrayList listOfChildrenObjects =returnListOfChildrenObjects(inParam,augumentedDSIds, processDefId, activityId, extMethodIndex);
				if(listOfChildrenObjects!=null){
					Iterator<WFMethodParameter> iter= listOfChildrenObjects.iterator();
					while(iter.hasNext()){
						WFMethodParameter childParameter=iter.next();
						inParam.addChild(childParameter);
					}
				}
			}
		}
	}

	/** 
	 * This method takes the parent parameter, the list of data structure ids
	 * and the process, activity and method identifiers as parameters.
	 * This method return an list of child WFMethodParameter for the referenced mapingInfo which has mapping .
	 */
	public ArrayList<WFMethodParameter> returnListOfChildrenObjects		(WFMethodParameter parentMappingInfo, ArrayList<String> dsIdList, int processDefId, int activityId, int extMethodIndex){
		ArrayList<WFMethodParameter> childObjects		         =null;
		int dsIndex						                     =parentMappingInfo.getDataStructureId();
		// Scans the whole data structure map on each call, including every recursive one.
		ArrayList<String> childrenIds=getChildrenDataStructureIds(dsIndex);//Getting children datastructures of current dsobject
		if(childrenIds!=null){
			Iterator<String> iter		=childrenIds.iterator();
			while(iter.hasNext()){
				String childId=iter.next();
				// Ids are compared as text; both sides are produced by integer-to-string
				// conversion, so formats agree.
				if(dsIdList.contains(childId)){
					WFDataStructure childDS=wfdatastructuremap.getDataStructure(Integer.parseInt(childId),processDefId,activityId,extMethodIndex);
					WFMethodParameter childObj = new WFMethodParameter(parentMappingInfo.getParameterIndex(),childDS.getFieldName(),
							childDS.getFieldType(),parentMappingInfo.getParameterOrder(),Integer.parseInt(childId),
							parentMappingInfo.getParameterScope(),parentMappingInfo.getMapType(),childDS.isArray());
					//The below line of code important since getChildrenDataStructureIds returns only
					//datastructure ids and not names of fields to which they refer to.
					childObj.setFieldName(childDS.getFieldName());
					// Example: a child with structure id 12 under parameter 4 looks for a mapping
					// under key "4#12".
					String key=childObj.getParameterIndex()+"#"+childId;
					if(parameterMappings.containsKey(key))
						childObj.setParamMapping(parameterMappings.get(key));
					//Recursively calling this fn. for child to calculate its own children and thereby its own child datastructures
					ArrayList<WFMethodParameter> childrenOfChild=returnListOfChildrenObjects(childObj,dsIdList,processDefId, activityId, extMethodIndex);
					if(childrenOfChild!=null){
						Iterator<WFMethodParameter> childObjIter =childrenOfChild.iterator(); 
						while(childObjIter.hasNext()){				
							childObj.addChild(childObjIter.next());
						}
					}
					if(childObjects==null)
						childObjects=new ArrayList<>();
					childObjects.add(childObj);
				}
			} 
		}
		return childObjects;
	}

	/**
	 * For each mapped id, adds it and climbs parent indexes until it reaches 0 or an id already in
	 * the list, so shared ancestors are added once. Example: ["9"] where 9's parent is 5 and 5's
	 * parent is 0 gives ["9","5"].
	 */
	private ArrayList<String> augumentDSIdsWithParentDSIds(ArrayList<String> dsIdList, int processDefId, int activityId, int extMethodIndex) {
		ArrayList<String> arrList			=new ArrayList<>();
		Iterator<String> iter=dsIdList.iterator();
		String dataStructureId = null;
		String parentDataStructureId = null;
		while(iter.hasNext()){
			// Round-tripping through Integer.parseInt turns text like "07" into "7", matching the
			// String.valueOf ids used by getChildrenDataStructureIds.
			dataStructureId					=Integer.parseInt(iter.next())+"";
			arrList.add(dataStructureId);
			WFDataStructure dataStructure = wfdatastructuremap.getDataStructure(Integer.parseInt(dataStructureId),processDefId,activityId,extMethodIndex);
			parentDataStructureId			=dataStructure.getParentIndex()+"";
			// The contains check also ends the climb when the path joins a chain already added.
			while(	!parentDataStructureId.equals("0")&&
					!arrList.contains(parentDataStructureId)){
				arrList.add(parentDataStructureId);
				dataStructure							=wfdatastructuremap.getDataStructure(Integer.parseInt(parentDataStructureId),processDefId,activityId,extMethodIndex);
				parentDataStructureId		=dataStructure.getParentIndex()+"";
			} 
		}
		return arrList;
	}

	/** 
	 * This method takes parameter index as parameter.
	 * This method return an array list of dataStructure mapped to each Ag parameter.
	 * if dataStructure does not contain any field
	 * It returns null.
	 */
	private ArrayList<String> getDataStructureIdsOfMappedFields(int extMethodParamIndex) {
		ArrayList<String> dataStructureIds			              =null;
		WFMethodParamMapping paramInfo		              =null;
		Iterator<WFMethodParamMapping> iter =parameterMappings.values().iterator();
		while(iter.hasNext()){
			paramInfo					=iter.next();
			int paramId					=paramInfo.getParameterIndex();
			if(paramId == extMethodParamIndex){
				if(dataStructureIds==null)
					dataStructureIds=new ArrayList<>();
				dataStructureIds.add(paramInfo.getDataStructureId()+"");
			}
		}
		return dataStructureIds;
	}

	/** 
	 * This method takes a parent dataStructureId as parameter.
	 * This method return an array list of child dataStructureIds of that data structure.
	 * if it does not contain any dataStructure
	 * It returns null.
	 */
	private ArrayList<String> getChildrenDataStructureIds(int parentDataStructureId) {
		ArrayList<String> childIds			=null;
		WFDataStructure dataStructure		=null;
		Iterator iter = wfdatastructuremap.getDataStructureMap().values().iterator();
		while(iter.hasNext()){
			dataStructure					=(WFDataStructure)iter.next();
			if(dataStructure.getParentIndex()==parentDataStructureId){
				if(childIds==null)
					childIds					=new ArrayList<>();
				childIds.add(String.valueOf(dataStructure.getDataStructureId()));
			}
		}
		return childIds;
	}

	/**
	 * Builds one WFFieldInfo per process variable; complex variables also get a recursively built
	 * map of their nested fields.
	 */
	private void uploadFieldInfoMap() {
		//It stores the fields Information ie. FieldInfo objects with Uname in Uppercase as key and corresponding FieldInfo object as the value
		fieldInfoMap = new LinkedHashMap<>();

		Iterator<WFVariableMapping> iter = variableMappings.getVariablesTable().values().iterator();
		while(iter.hasNext()){
			WFVariableMapping variableMapping = iter.next();
			String uname	 = variableMapping.getUserDefinedName();
			String sname	 = variableMapping.getSystemDefinedName();
			int variableId   = variableMapping.getVariableId();
			int variableType = variableMapping.getVariableType();
			boolean isArray = variableMapping.isArray();
			boolean isComplex = variableMapping.isComplexType();

			int varFieldId = 0;
			// The top-level var field id is the first one whose parent var field id is 0; simple
			// scalar variables keep 0.
			if(isComplex || isArray)
			{
				//can assume below that the vector would contain only one element and that is that varfid of the var id passed
				varFieldId = Integer.parseInt(getVarFieldIdOfVariable(variableId, 0).get(0)); 
			}
			if(isComplex){
				LinkedHashMap<String,WFFieldInfo> childMap = getChildInfo(variableId, varFieldId);
				// UDT mappings are keyed "variableId#varFieldId", the same form getChildInfo uses.
				int typeId = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeId();
				int typeFieldId = UDTVarMappings.get(variableId+"#"+varFieldId).getTypeFieldId();
				fieldInfoMap.put(uname.toUpperCase(), new WFFieldInfo(variableId, varFieldId, uname, sname, isArray, variableType, null, childMap, typeId, typeFieldId,variableType));
			}else{	// kept variabletype in place of datastructureid for a simple variable because in that case datastructure id is irelevant - as it is used only for a complex variable
				fieldInfoMap.put(uname.toUpperCase(), new WFFieldInfo(variableId, varFieldId, uname, sname, isArray, variableType, null, null, 0, 0,variableType));
			}
		}
	}
	//This function takes a variableId and a varFieldId and returns VarfieldIds for its children
	public Vector<String> getVarFieldIdOfVariable(int inVariableId, int parentVarFieldId){
		Vector<String> varFieldIdArray					=null;
		WFUDTVarMappingInfo udtMapping						=null;
		Iterator<WFUDTVarMappingInfo> iter =UDTVarMappings.getUDTVarMap().values().iterator();
		while(iter.hasNext()){
			udtMapping = iter.next();
			int variableId   = udtMapping.getVariableId();
			int varFieldId   = udtMapping.getVarFieldId();
			int pVarFieldId   = udtMapping.getParentVarFieldId();
			if(variableId == inVariableId && pVarFieldId == parentVarFieldId){
				if(varFieldIdArray == null)
					varFieldIdArray =new Vector<>();
				varFieldIdArray.add(String.valueOf(varFieldId));
			}
		}
		return varFieldIdArray;
	}

	/**
	 * Returns fields under parentVarFieldId keyed by upper-cased field name, each with its own
	 * nested map built by recursion. The recursion ends at a field with no children, whose map is
	 * null.
	 */
	public LinkedHashMap<String, WFFieldInfo> getChildInfo(int variableId, int parentVarFieldId){
		LinkedHashMap<String, WFFieldInfo> map = null;
		Vector<String> listOfChildrenVarFields =getVarFieldIdOfVariable(variableId, parentVarFieldId);
		if(listOfChildrenVarFields!=null){
			Iterator<String> iter = listOfChildrenVarFields.iterator();
			while(iter.hasNext()){	
				if(map == null) 
					map = new LinkedHashMap<>();
				String varFieldId 	= iter.next();
				// Each field's type id and type field id are joined as "typeId#typeFieldId" to
				// find its name, array flag and type in TypeInfoMappings.
				int typeId 			= UDTVarMappings.getTypeId(variableId+"#"+varFieldId);
				int typeFieldId 	= UDTVarMappings.getTypeFieldId(variableId+"#"+varFieldId);
				String typeKey 		= typeId+"#"+typeFieldId;
				WFTypeInfo typeInfo = TypeInfoMappings.get(typeKey);
				int cVarFieldId 	= Integer.parseInt(varFieldId);
				String cname 		= typeInfo.getFieldName();
				boolean isArray		= typeInfo.isArray();
				int WFType			= typeInfo.getWFType();
				// A nested field has no separate system name, so the field name fills both name
				// slots and the variable type is 0.
				map.put(cname.toUpperCase(),new WFFieldInfo(variableId, cVarFieldId, cname, cname, isArray, 0, null, getChildInfo(variableId, cVarFieldId), typeId, typeFieldId,WFType));
			}
		}
		return map;
	}

	/**
	 * Post-increment returns the current value then advances it, so the first call yields 1, the
	 * next 2.
	 */
	private int getNextDataStructureId() {
		return auto_dataStructureId++;
	}

	/**
	 * Reads each Parameter entry under ParameterDetails into a WFSAPFieldInfo keyed by its Name; a
	 * repeated name replaces the earlier entry. Returns null if there are no entries and no
	 * earlier call filled the map.
	 */
	public LinkedHashMap uploadSapParameterDetails(XMLParser parser) throws XMLParseException
	{
		WFXmlList parList = parser.createList(parser.getValueOf("ParameterDetails"),"Parameter");
		String parName = "",parWFtype = "",parType = "",parUnbounded = "",parOptional = "";
		// Positions the list at its first entry before the loop reads it.
		parList.reInitialize();
		while(parList.hasMoreElements())
		{
			parName = parList.getVal("Name");
			parWFtype = parList.getVal("Type");			
			parType = parList.getVal("ParameterType");			
			parUnbounded = parList.getVal("Unbounded");			
			parOptional = parList.getVal("Optional");	

			// Optional "Y", Type "11" and ParameterType "T", all compared ignoring case, become
			// the three boolean flags; any other value gives false.
			WFSAPFieldInfo sapFieldInfo = new WFSAPFieldInfo(parName,parWFtype,parType,parOptional.equalsIgnoreCase("Y")?true:false,parWFtype.equalsIgnoreCase("11")?true:false,parType.equalsIgnoreCase("T")?true:false);
			if(sapParamDetailMap==null)
				sapParamDetailMap=new LinkedHashMap();
			sapParamDetailMap.put(parName, sapFieldInfo);
			// Moves to the next Parameter entry after this one's fields are read, which is what
			// lets hasMoreElements eventually end the loop.
			parList.skip();
		}
		return sapParamDetailMap;
	}

	/**
	 * Looks up only the simple-type key for the fault index, structure id 0.
	 */
	public WFMethodParamMapping getFaultParamMapping(){
		WFMethodParamMapping wfFaultParamMapping = getWFMethodParameterMapping(faultParamIndex, 0);
		return wfFaultParamMapping;
	}
	public WFMethodParamMapping getFaultDescParamMapping(){
		WFMethodParamMapping wfFaultDescParamMapping = getWFMethodParameterMapping(faultDescParamIndex, 0);
		return wfFaultDescParamMapping;
	}

	public int getExtMethodIndex() {
		return extMethodIndex;
	}

	public boolean isProxyEnabled(){
		return proxyEnabled;
	}

	public int getTimeOutInterval(){
		return timeOutInterval;
	}

	public String getInvocationType(){
		return invocationType;
	}

	public String getServiceName(){
		return serviceName;
	}

	public String getMethodName(){
		return methodName;
	}

	public String getWSDLLocation(){
		return wSDLLocation;
	}

	public int getReturnType(){
		return returnType;
	}

	public String getMappingFileFlag(){
		return mappingFileFlag;
	}



	/**
	 * Returns the head of any sibling chain for the key, or null if the pair has no mapping.
	 */
	public WFMethodParamMapping getWFMethodParameterMapping(int parameterIndex, int dataStructureId){
		WFMethodParamMapping wfMethodParamMapping=null;
		String key = parameterIndex+"#"+dataStructureId;
		wfMethodParamMapping=parameterMappings.get(key);
		return wfMethodParamMapping;
	}

	/**
	 * Runs its body once, guarded by the null check, so later changes to parameters are not
	 * reflected. A parameter whose map type is neither "F" nor "R", or null, goes into neither
	 * map.
	 */
	private void initializeParameters(){
		if(inWSMappingInfo==null){
			inWSMappingInfo			= new LinkedHashMap<>();
			outWSMappingInfo		= new LinkedHashMap<>();
			inParameters			= inWSMappingInfo;
			outParameters			= outWSMappingInfo;
			Map.Entry<String,WFMethodParameter> entry =null;
			Iterator itr			=parameters.entrySet().iterator();
			while(itr.hasNext()){
				entry =(Map.Entry) itr.next();
				if(entry.getValue().getMapType()!=null){
					if(entry.getValue().getMapType().equalsIgnoreCase("F")){
						inWSMappingInfo.put(entry.getKey(), entry.getValue());
					}else if(entry.getValue().getMapType().equalsIgnoreCase("R")){
						outWSMappingInfo.put(entry.getKey(), entry.getValue());
						regInfo.getServiceLogger().printOut("key in outWSMappingInfo"+entry.getKey()+"");
						regInfo.getServiceLogger().printOut("value in outWSMappingInfo"+entry.getValue()+"");
					}else
						regInfo.getServiceLogger().printErr("[WFWebServiceActivity] initializeParameters() CHECK CHECK CHECK mapType neither F nor R.  >> " +entry.getValue().getFieldName());
				}else
					regInfo.getServiceLogger().printOut("[WFWebServiceActivity] initializeParameters() mapType is NULL, parameter not mapped to any variable. >> "+entry.getValue().getFieldName());
			}
		}
	}

	/**
	 * Logs each parameter key and its serialized form through the registration's service logger.
	 */
	public void printParametersMap(){
		Map.Entry<String,WFMethodParameter> entry =null;
		Iterator iter=parameters.entrySet().iterator();
		while(iter.hasNext()){
			entry =(Map.Entry) iter.next();
			regInfo.getServiceLogger().printOut("Key>>\n"+entry.getKey());
			regInfo.getServiceLogger().printOut("Value>>\n"+entry.getValue().serializeMe()+"\n");
		}
	}

	/**
	 * Returns the same map object as getInWSMappingInfo, untyped.
	 */
	public LinkedHashMap getInParameters() {
		initializeParameters();
		return inParameters;
	}

	public LinkedHashMap getOutParameters() {
		initializeParameters();
		return outParameters;
	}

	public WFUDTVarMappings getWFUDTVarMappings() {
		return UDTVarMappings;
	}

	public LinkedHashMap<String, WFMethodParameter> getInWSMappingInfo(){
		initializeParameters();
		return inWSMappingInfo;
	}

	public LinkedHashMap<String, WFMethodParameter> getOutWSMappingInfo(){
		initializeParameters();
		return outWSMappingInfo;
	}

	public WFDynamicConstantList getDynamicConstantList() {
		return dynamicConstantList;
	}

	public void setDynamicConstantList(WFDynamicConstantList dynamicConstantList) {
		this.dynamicConstantList = dynamicConstantList;
	}

	/**
	 * Replaces any existing list; the constructor calls it before field info is built.
	 */
	public void uploadDynamicConstantList(String xml){
		dynamicConstantList=new WFDynamicConstantList(xml,regInfo);
	}
}
