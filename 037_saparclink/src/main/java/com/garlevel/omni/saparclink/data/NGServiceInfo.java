package com.garlevel.omni.saparclink.data;

import java.util.HashMap;

/**
 * Each Service Information.
 */
public class NGServiceInfo {
	private String contentRepository = null;
	private String zAR_OBJECT = null;
	private String zDOC_TYPE = null;
	private String dataClassId = null;
	private String dataClassName = null;
	/**
	 * Keys are upper-cased business object names, and lookups upper-case too, so "bus1" and "BUS1"
	 * share one entry.
	 */
	private HashMap businessObjMap = new HashMap();
	
	/**
	 * @return the contentRepository
	 */
	public String getContentRepository() {
		return contentRepository;
	}
	/**
	 * @param contentRepository the contentRepository to set
	 */
	public void setContentRepository(String contentRepository) {
		this.contentRepository = contentRepository;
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
	 * @return the businessObjMap
	 */
	public HashMap getBusinessObjMap() {
		return businessObjMap;
	}
	/**
	 * @param businessObjMap the businessObjMap to set
	 */
	public void setBusinessObjMap(HashMap businessObjMap) {
		// Replaces the map as given. Keys put into it directly are not upper-cased, so a
		// mixed-case key cannot be found by getMappingForBusinessObj.
		this.businessObjMap = businessObjMap;
	}
	/**
	 * A null name throws NullPointerException. Returns null when no mapping exists for the name.
	 */
	public NGBusinessObjMapping getMappingForBusinessObj(String businessObjectName) {
		return (NGBusinessObjMapping) businessObjMap.get(businessObjectName.toUpperCase());
	}
	public void addToBusinessObjMap(String businessObjectName, NGBusinessObjMapping businessObject) {
		businessObjMap.put(businessObjectName.toUpperCase(), businessObject);
	}
}
