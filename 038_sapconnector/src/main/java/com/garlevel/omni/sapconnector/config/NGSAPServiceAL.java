/*
 * A service kind that adds a SAP document type and a map from business object name to its
 * BusinessObjStructure field mapping. Names are upper-cased both on insert and on lookup, so
 * entries added through addToBusinessObjMap are found regardless of case. toString places each
 * mapping's own XML inside a FieldMappings element.
 */
package com.garlevel.omni.sapconnector.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NGSAPServiceAL extends NGSAPService
{
	private HashMap businessObjMap;
	private String sapDocumentType;

	{
		businessObjMap = new HashMap();	
		sapDocumentType = null;
	}
	
	public NGSAPServiceAL(String serviceName, String serviceType, boolean enabled, String dmsDataClass, int dmsDataClassId,
			String sapContentRep, HashMap businessObjMap, String sapDocumentType,String sapDocIdFieldName,String hookName,String stateName,String Active)
	{
		this.serviceName = serviceName; 
		this.serviceType = serviceType;
		this.enabled = enabled;
		this.dmsDataClass = dmsDataClass;
		this.dmsDataClassId = dmsDataClassId;
		this.sapContentRep = sapContentRep;
		// Replaces the initializer's empty map with the caller's own map object, so additions show
		// up for every holder of it. Keys in that map must already be upper-case for
		// getMappingForBusinessObj to find them.
		this.businessObjMap = businessObjMap;
		this.sapDocumentType = sapDocumentType; 
		this.sapDocIdFieldName = sapDocIdFieldName;
		this.hookName = hookName;
		this.state = stateName;
		this.Active = Active;
	}

	public HashMap getBusinessObjMap() 
	{
		return businessObjMap;
	}
	
	public void setBusinessObjMap(HashMap businessObjMap)
	{
		this.businessObjMap = businessObjMap; 
	}
	
	public BusinessObjStructure getMappingForBusinessObj(String businessObjectName)
	{
		// For example, "invoice" and "Invoice" both look up the key "INVOICE". A name with no
		// entry returns null, and a null name throws NullPointerException.
		return (BusinessObjStructure) businessObjMap.get(businessObjectName.toUpperCase()); 
	}
	
	public void addToBusinessObjMap(String businessObjectName, BusinessObjStructure businessObject)
	{
		// Reusing a name in any case overwrites the earlier mapping for it.
		businessObjMap.put(businessObjectName.toUpperCase(), businessObject); 
	}
	
	public String getSapDocumentType() 
	{
		return sapDocumentType;
	}
	
	public void setSapDocumentType(String sapDocumentType) 
	{
		this.sapDocumentType = sapDocumentType; 
	}
	
	public String toString() {
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<ServiceInfo>\n");
		strBuff.append(super.toString());
		strBuff.append("<AR_OBJECT>"); strBuff.append(sapDocumentType); strBuff.append("</AR_OBJECT>\n");

		// HashMap iteration order is unspecified, so the mappings may come out in any order. Each
		// value is cast to BusinessObjStructure.
		Iterator itr = businessObjMap.entrySet().iterator();
		strBuff.append("<FieldMappings>\n");
		while (itr.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)itr.next();
			BusinessObjStructure objStruct = (BusinessObjStructure)entry.getValue();
			strBuff.append(objStruct.toString());
		}
		strBuff.append("</FieldMappings>\n");
		strBuff.append("</ServiceInfo>\n");
		return strBuff.toString();
	}
}
