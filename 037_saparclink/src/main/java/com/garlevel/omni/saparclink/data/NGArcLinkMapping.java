package com.garlevel.omni.saparclink.data;

/**
 * Represents one record of ArcLink definition.
 */
public class NGArcLinkMapping {
	/**
	 * All fields start null. NGArcLinkData builds its service key from zAR_OBJECT and dataClassId
	 * and upper-cases zSAP_OBJECT, so zSAP_OBJECT must be set before the mapping reaches
	 * setMappings.
	 */
	private String zSAP_OBJECT = null;
	private String zAR_OBJECT = null;
	private String oBJECTTEXT = null;
	private String zDOC_TYPE = null;
	private String dataClassId = null;
	private String dataClassName = null;
	/**
	 * Held as a String here but as an int in DataClassFieldInfo, so values must be converted when
	 * copying between them.
	 */
	private String dataClassFieldId = null;
	private String dataClassFieldName = null;

	/**
	 * @return the zSAP_OBJECT
	 */
	public String getZSAP_OBJECT() {
		return zSAP_OBJECT;
	}
	/**
	 * @param zsapObject the zSAP_OBJECT to set
	 */
	public void setZSAP_OBJECT(String zsapObject) {
		zSAP_OBJECT = zsapObject;
	}
	/**
	 * @return the zAR_OBJECT
	 */
	public String getZAR_OBJECT() {
		return zAR_OBJECT;
	}
	/**
	 * @param zarObject the zAR_OBJECT to set
	 */
	public void setZAR_OBJECT(String zarObject) {
		zAR_OBJECT = zarObject;
	}
	/**
	 * @return the oBJECTTEXT
	 */
	public String getOBJECTTEXT() {
		return oBJECTTEXT;
	}
	/**
	 * @param objecttext the oBJECTTEXT to set
	 */
	public void setOBJECTTEXT(String objecttext) {
		oBJECTTEXT = objecttext;
	}
	/**
	 * @return the zDOC_TYPE
	 */
	public String getZDOC_TYPE() {
		return zDOC_TYPE;
	}
	/**
	 * @param zdocType the zDOC_TYPE to set
	 */
	public void setZDOC_TYPE(String zdocType) {
		zDOC_TYPE = zdocType;
	}
	/**
	 * @return the dataClassId
	 */
	public String getDataClassId() {
		return dataClassId;
	}
	/**
	 * @param dataClassId the dataClassId to set
	 */
	public void setDataClassId(String dataClassId) {
		this.dataClassId = dataClassId;
	}
	/**
	 * @return the dataClassName
	 */
	public String getDataClassName() {
		return dataClassName;
	}
	/**
	 * @param dataClassName the dataClassName to set
	 */
	public void setDataClassName(String dataClassName) {
		this.dataClassName = dataClassName;
	}
	/**
	 * @return the dataClassFieldId
	 */
	public String getDataClassFieldId() {
		return dataClassFieldId;
	}
	/**
	 * @param dataClassFieldId the dataClassFieldId to set
	 */
	public void setDataClassFieldId(String dataClassFieldId) {
		this.dataClassFieldId = dataClassFieldId;
	}
	/**
	 * @return the dataClassFieldName
	 */
	public String getDataClassFieldName() {
		return dataClassFieldName;
	}
	/**
	 * @param dataClassFieldName the dataClassFieldName to set
	 */
	public void setDataClassFieldName(String dataClassFieldName) {
		this.dataClassFieldName = dataClassFieldName;
	}
	
}
