package com.garlevel.omni.data;

/**
 * Holds one variable's description. Unlike most types in this package, it does not extend
 * WFBusinessDataObject.
 */
public class WFAttributeExtBDO {
	private String varName;
	private int wfType;
	/**
	 * No constructor sets wfUserDefType, so it stays null until setWfUserDefType is called.
	 */
	private WFUserDefTypeBDO wfUserDefType;
	private int varId;
	private String systemDefinedName;
	private String scope;
	private int extObjId;
	private String defaultValue;
	private int variableLength;
	private int precision;
	/**
	 * unbounded is held as a String, not a boolean, and its value is not checked here.
	 */
	private String unbounded;
	
	/**
	 * Leaves the int fields at 0 and the references at null.
	 */
	public WFAttributeExtBDO() {
		
	}
	/**
	 * Copies every field except wfUserDefType. Adjacent parameters share types (wfType and varId,
	 * systemDefinedName and scope, variableLength and precision), so swapping a pair still
	 * compiles.
	 */
	public WFAttributeExtBDO(String varName, int wfType, int varId, String systemDefinedName, String scope,
			int extObjId, String defaultValue, int variableLength, int precision, String unbounded) {
		this.varName = varName;
		this.wfType = wfType;
		this.varId = varId;
		this.systemDefinedName = systemDefinedName;
		this.scope = scope;
		this.extObjId = extObjId;
		this.defaultValue = defaultValue;			
		this.variableLength = variableLength;
		this.precision = precision;
		this.unbounded = unbounded;
	}
	/**
	 * @return the varName
	 */
	public String getVarName() {
		return varName;
	}
	/**
	 * @param varName the varName to set
	 */
	public void setVarName(String varName) {
		this.varName = varName;
	}
	/**
	 * @return the wfType
	 */
	public int getWfType() {
		return wfType;
	}
	/**
	 * @param wfType the wfType to set
	 */
	public void setWfType(int wfType) {
		this.wfType = wfType;
	}
	/**
	 * @return the wfUserDefType
	 */
	public WFUserDefTypeBDO getWfUserDefType() {
		return wfUserDefType;
	}
	/**
	 * @param wfUserDefType the wfUserDefType to set
	 */
	public void setWfUserDefType(WFUserDefTypeBDO wfUserDefType) {
		this.wfUserDefType = wfUserDefType;
	}
	/**
	 * @return the varId
	 */
	public int getVarId() {
		return varId;
	}
	/**
	 * @param varId the varId to set
	 */
	public void setVarId(int varId) {
		this.varId = varId;
	}
	/**
	 * @return the systemDefinedName
	 */
	public String getSystemDefinedName() {
		return systemDefinedName;
	}
	/**
	 * @param systemDefinedName the systemDefinedName to set
	 */
	public void setSystemDefinedName(String systemDefinedName) {
		this.systemDefinedName = systemDefinedName;
	}
	/**
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}
	/**
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}
	/**
	 * @return the extObjId
	 */
	public int getExtObjId() {
		return extObjId;
	}
	/**
	 * @param extObjId the extObjId to set
	 */
	public void setExtObjId(int extObjId) {
		this.extObjId = extObjId;
	}
	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	/**
	 * @return the variableLength
	 */
	public int getVariableLength() {
		return variableLength;
	}
	/**
	 * @param variableLength the variableLength to set
	 */
	public void setVariableLength(int variableLength) {
		this.variableLength = variableLength;
	}
	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}
	/**
	 * @param precision the precision to set
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	/**
	 * @return the unbounded
	 */
	public String getUnbounded() {
		return unbounded;
	}
	/**
	 * @param unbounded the unbounded to set
	 */
	public void setUnbounded(String unbounded) {
		this.unbounded = unbounded;
	}
	
}
