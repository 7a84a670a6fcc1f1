package com.garlevel.omni.wf.data.extmethod;

/**
 * One parameter mapping of an external method: which process field feeds the parameter (map type
 * F) or takes its returned value (map type R).
 */
public class WFExtMethodParam {
	private final char mapType;
	private final int extMethodParamIndex;
	private final String mappedField;
	private final char mappedFieldType;
	private final int parameterType;
	private final int variableId;
	private final int varFieldId;

	public WFExtMethodParam(char mapType, int extMethodParamIndex, String mappedField, char mappedFieldType,
			int parameterType, int variableId, int varFieldId) {
		this.mapType = mapType;
		this.extMethodParamIndex = extMethodParamIndex;
		this.mappedField = mappedField;
		this.mappedFieldType = mappedFieldType;
		this.parameterType = parameterType;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
	}

	public char getMapType() {
		return mapType;
	}

	public int getExtMethodParamIndex() {
		return extMethodParamIndex;
	}

	public String getMappedField() {
		return mappedField;
	}

	public char getMappedFieldType() {
		return mappedFieldType;
	}

	public int getParameterType() {
		return parameterType;
	}

	public int getVariableId() {
		return variableId;
	}

	public int getVarFieldId() {
		return varFieldId;
	}

	/** The mapping in the tags the process definition gives it. */
	@Override
	public String toString() {
		return "<ExtMethodParamMapping><MapType>" + mapType + "</MapType><ExtMethodParamIndex>" + extMethodParamIndex
				+ "</ExtMethodParamIndex><MappedField>" + mappedField + "</MappedField><mappedFieldType>" + mappedFieldType
				+ "</mappedFieldType><ParameterType>" + parameterType + "</ParameterType><VariableId>" + variableId
				+ "</VariableId><VarFieldId>" + varFieldId + "</VarFieldId></ExtMethodParamMapping>";
	}
}
