/*
 * Holds one ArcLink configuration: a content repository, a list of NGArcLinkMapping rows, a
 * default-document-type flag, and NGServiceInfo objects grouped from the rows. setMappings stores
 * the list and at once groups it into serviceInfoMap. Set the repository first, because each new
 * NGServiceInfo copies the repository value when it is created.
 */
package com.garlevel.omni.saparclink.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ArcLink data object of complete definition i.e.
 * Content Repository
 * Mappings
 * ServiceInfo map
 *
 */
public class NGArcLinkData {
	private String contentRepository = null;
	private ArrayList mappings = new ArrayList();
	private HashMap serviceInfoMap = new HashMap();
	private boolean useDefaultDocumentTypeForService = false;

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
	 * @return the mappings
	 */
	public ArrayList getMappings() {
		// Returns the stored list itself; editing it does not update serviceInfoMap.
		return mappings;
	}
	
	public HashMap getServiceInfo() {
		return serviceInfoMap;
	}
	
	/**
	 * @param mappings the mappings to set
	 */
	public void setMappings(ArrayList mappings) {
		this.mappings = mappings;
		populateServiceInfoMap();
	}
	
	/**
	 * serviceInfoMap is not cleared here, so a later setMappings call adds to the groups already
	 * present.
	 */
	private void populateServiceInfoMap() {
		NGArcLinkMapping mapping = null;
		String key = null;
		NGServiceInfo ngServiceInfo = null;
		NGBusinessObjMapping ngBusinessObjMapping = null;
		for (Iterator itr = this.mappings.iterator(); itr.hasNext();) {
			mapping = (NGArcLinkMapping) itr.next();
			// Groups rows by ZAR_OBJECT followed by dataClassId, upper-cased. Example: "invoice"
			// and "12" give "INVOICE12"; a null part becomes the text "null".
			key = String.valueOf(mapping.getZAR_OBJECT() + mapping.getDataClassId()).toUpperCase();
			ngServiceInfo = (NGServiceInfo) this.serviceInfoMap.get(key);

			ngBusinessObjMapping = new NGBusinessObjMapping();
			ngBusinessObjMapping.setStrBusObject(mapping.getZSAP_OBJECT());
			ngBusinessObjMapping.setStrMappedField(mapping.getDataClassFieldName());
			ngBusinessObjMapping.setStrMappedFieldId(mapping.getDataClassFieldId());
			// Only the first row of a group sets its data class and ZDOC_TYPE; later rows with the
			// same key add business objects only.
			if (ngServiceInfo == null) {
				ngServiceInfo = new NGServiceInfo();
				ngServiceInfo.setContentRepository(this.getContentRepository());
				ngServiceInfo.setDataClassId(mapping.getDataClassId());
				ngServiceInfo.setDataClassName(mapping.getDataClassName());
				ngServiceInfo.setZAR_OBJECT(mapping.getZAR_OBJECT());
				ngServiceInfo.setZDOC_TYPE(mapping.getZDOC_TYPE());
				this.serviceInfoMap.put(key, ngServiceInfo);
			}
			// A null ZSAP_OBJECT throws here; a repeated business object name within a group
			// replaces the earlier mapping.
			ngServiceInfo.addToBusinessObjMap(mapping.getZSAP_OBJECT().toUpperCase(), ngBusinessObjMapping);
		}
	}
	/**
	 * @return the useDefaultDocumentTypeForService
	 */
	public boolean isUseDefaultDocumentTypeForService() {
		return useDefaultDocumentTypeForService;
	}
	/**
	 * @param useDefaultDocumentTypeForService the useDefaultDocumentTypeForService to set
	 */
	public void setUseDefaultDocumentTypeForService(boolean useDefaultDocumentTypeForService) {
		this.useDefaultDocumentTypeForService = useDefaultDocumentTypeForService;
	}
	
}
