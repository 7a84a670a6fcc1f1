/*
 * Indexes the data-structure entries of an external method by a composite key of structure id,
 * process definition, activity and method id. populateMap reads every DataStructureEntry from a
 * parser response in document order and stores each one through putDataStructure. getDataStructure
 * rebuilds the same key to find an entry.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.LinkedHashMap;

public class WFDataStructureMap {
	/**
	 * Insertion order is kept, so iteration follows the order in which the entries were parsed.
	 */
	private LinkedHashMap dataStructures = new LinkedHashMap();
	RegistrationInfo regInfo =null;
	public WFDataStructureMap(RegistrationInfo regInfo)
	{
		this.regInfo = regInfo;
	}
	/**
	 * @param parser	parser holding the DataStructureEntry list (DataStructureId, FieldName, FieldType, ParentIndex, Unbounded) of the attached method.
	 * @throws XMLParseException 
	 */
	public void populateMap(XMLParser parser,int processDefId, int activityId, int extMethodId) throws XMLParseException
	{
			int start=0,end=0;
		int count =parser.getNoOfFields("DataStructureEntry", 0, Integer.MAX_VALUE);
		for(int i=0;i<count;i++)
		{
			// Each search starts at the previous entry's end, so the loop moves forward through
			// the response and reads each entry once.
			start = parser.getStartIndexOf("DataStructureEntry", end, Integer.MAX_VALUE);
			end = parser.getEndIndexOf("DataStructureEntry", start, Integer.MAX_VALUE);
			// Text that is not a number makes Integer.parseInt throw NumberFormatException, which
			// ends the loop but keeps the entries already stored.
			int dataStructureId=Integer.parseInt(parser.getStringValueOf("DataStructureId", start, end, true, ""));
			String fieldName=parser.getStringValueOf("FieldName", start, end, true, "");
			int fieldType=Integer.parseInt(parser.getStringValueOf("FieldType",start, end, true, ""));
			int parentIndex=Integer.parseInt(parser.getStringValueOf("ParentIndex",start, end, true, ""));
			// Only "Y" in any case marks an array; a missing element defaults to "N".
			boolean isArray=parser.getStringValueOf("Unbounded",start, end, true,"N").equalsIgnoreCase("Y");
				WFDataStructure wfDataStructure = new WFDataStructure(dataStructureId,fieldName,fieldType,parentIndex,isArray);
				putDataStructure(wfDataStructure.getDataStructureId(),processDefId,activityId,extMethodId,wfDataStructure);
		}
	}
	public WFDataStructure getDataStructure(int dataStructureId, int processDefId, int activityId, int extMethodId)
	{
		// Id 5, process 2, activity 7 and method 1 give the key "5#2#7#1". An entry added with the
		// same four ids replaces the earlier one.
		String key = String.valueOf(dataStructureId)+"#"+String.valueOf(processDefId)+"#"+String.valueOf(activityId)+"#"+String.valueOf(extMethodId);
		return (WFDataStructure)dataStructures.get(key.toUpperCase());
	}
	
	public void putDataStructure(int dataStructureId, int processDefId, int activityId, int extMethodId,WFDataStructure wFDataStructure)
	{
		String key = String.valueOf(dataStructureId)+"#"+String.valueOf(processDefId)+"#"+String.valueOf(activityId)+"#"+String.valueOf(extMethodId);
		dataStructures.put(key.toUpperCase(),wFDataStructure);
	}
	
	public LinkedHashMap getDataStructureMap()
	{
		// The stored map itself is returned, so changes made by callers affect later lookups.
		return dataStructures;
	}
}
