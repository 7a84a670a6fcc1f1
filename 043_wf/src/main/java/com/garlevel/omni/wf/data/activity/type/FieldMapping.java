/*
 * Holds one export field's mapping settings, filled from a FieldMapping entry by WFExport.
 */
package com.garlevel.omni.wf.data.activity.type;

class FieldMapping
{
	public String	FieldName;
	public String	MappedFieldName;
	public int		VariableId;
	public int		VarFieldId;
	public String	DocTypeDefId;
	public int		ExtMethodIndex;
	public int		RuleID;
	public String	exprtAllDocs;
}
