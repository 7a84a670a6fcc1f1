/*
 * Parses an export activity's XML into a table name plus one field mapping per FieldMapping entry.
 * set rebuilds an ordered list of field names and a map from field name to its settings. The
 * per-field getters look those settings up by name. Callers are expected to walk getFieldNames and
 * pass each name back to these getters.
 */
package com.garlevel.omni.wf.data.activity.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.HashMap;
import java.util.Vector;

public class WFExport extends WFActivity
{
	/**
	 * Keyed by FieldName; a later entry with the same name replaces the earlier one in this map.
	 */
	private HashMap FieldMappingMap = null;

	/**
	 * Keeps field names in XML order and keeps duplicates, so it can list a name more than once
	 * while the map holds only the last entry for it.
	 */
	private Vector FieldNames = null;
    private String tableName;
	public WFExport(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	public void set(String xmlActivityRule) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xmlActivityRule);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException
	{
		super.set(parser);
		// Both collections are created anew on each call, so calling set again discards the
		// previous mappings instead of merging them.
		FieldNames = new Vector();
		FieldMappingMap = new HashMap();
        tableName=parser.getStringValueOf("TableName",0,Integer.MAX_VALUE,true,null);
		FieldMapping info;
		PSUtility.writeOut("[WFExport] set() tableName >> "+tableName,regInfo);
		// Builds a list over the FieldMapping entries of ExportData and resets it before the loop
		// walks it.
		WFXmlList infoList = parser.createList("ExportData","FieldMapping");
		infoList.reInitialize();
		for (; infoList.hasMoreElements(); infoList.skip())
		{
			// Re-points the shared parser at the current entry, so every tag below is read from
			// that entry alone; after the loop the parser no longer holds the whole activity XML.
			parser.setInput(infoList.getCurrentXml());
			info = new FieldMapping();
			String tempVal = parser.getStringValueOf("FieldName",0,Integer.MAX_VALUE,true,null);
			info.FieldName = tempVal;
			FieldNames.add(tempVal);
			tempVal = parser.getStringValueOf("MappedFieldName",0,Integer.MAX_VALUE,true,null);
			info.MappedFieldName = tempVal;
			// A non-numeric VariableId, VarFieldId, ExtMethodIndex or RuleID makes parseInt throw
			// NumberFormatException, which is not caught here and leaves set with only the entries
			// parsed so far.
			int tempId = Integer.parseInt(parser.getStringValueOf("VariableId",0,Integer.MAX_VALUE,true,"0"));
			info.VariableId = tempId;
			tempId = Integer.parseInt(parser.getStringValueOf("VarFieldId",0,Integer.MAX_VALUE,true,"0"));
			info.VarFieldId = tempId;
			tempVal = parser.getStringValueOf("DocTypeDefId",0,Integer.MAX_VALUE,false,null);
			info.DocTypeDefId = tempVal;
			tempId = Integer.parseInt(parser.getStringValueOf("ExtMethodIndex",0,Integer.MAX_VALUE,false,"0"));
			info.ExtMethodIndex = tempId;
			tempId = Integer.parseInt(parser.getStringValueOf("RuleID",0,Integer.MAX_VALUE,false,"0"));
			info.RuleID = tempId;
			tempVal = parser.getStringValueOf("ExportAllDocs",0,Integer.MAX_VALUE,false,"N");
			info.exprtAllDocs = tempVal;
			FieldMappingMap.put(info.FieldName, info);
			PSUtility.writeOut("[WFExport] set() info.FieldName >> "+info.FieldName+ " info >> "+ info,regInfo);
		}

	}

	public Vector getFieldNames()
	{
		return FieldNames;
	}

	/**
	 * The name must be a key of the map; for an unknown name get returns null and the field access
	 * throws NullPointerException. The same holds for every getter below that takes a field name.
	 */
	public String getMappedFieldName(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).MappedFieldName;
	}

	public String getDocTypeDefId(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).DocTypeDefId;
	}

	public int getVariableId(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).VariableId;
	}

	public int getVarFieldId(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).VarFieldId;
	}

	public int getExtMethodIndex(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).ExtMethodIndex;
	}

	public int getRuleID(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).RuleID;
	}

	public String getExportAllDocs(String fieldName)
	{
		return ((FieldMapping) FieldMappingMap.get(fieldName)).exprtAllDocs;
	}

	public boolean isExport()
	{
		return true;
	}

	public void execute(WFWorkitem wfWorkitem)
	{
	
	}

	protected void executeOnEnter(WFWorkitem wfWorkitem)
	{
	}

	protected void executeOnExit(WFWorkitem wfWorkitem)
	{
	}

	/**
	 * Returns the map object itself, so changes made by the caller change what the getters return.
	 */
	public HashMap getMapping()
	{
		return FieldMappingMap;
	}

	/**
	 * Replaces only the map; FieldNames stays as set built it, so the two can stop matching.
	 */
	public void setMapping(HashMap mapping)
	{
		FieldMappingMap = mapping;
	}

    public String getTableName() {
        return tableName;
    }
}
