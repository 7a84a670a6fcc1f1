/*
 * Carries one business object name with the data class field name and field id mapped to it;
 * NGArcLinkData builds one per NGArcLinkMapping row and files it in an NGServiceInfo.
 */
package com.garlevel.omni.saparclink.data;

/**
 * Business Object mapping definition of ArcLink.
 */
public class NGBusinessObjMapping {
	private String strBusObject = null;
	private String strMappedField = null;
	private String strMappedFieldId = null;

	public void setStrBusObject(String strBusObject) {
		this.strBusObject = strBusObject;
	}

	public String getStrBusObject() {
		return this.strBusObject;
	}

	public void setStrMappedField(String strMappedField) {
		this.strMappedField = strMappedField;
	}

	public String getStrMappedField() {
		return strMappedField;
	}

	public void setStrMappedFieldId(String strMappedFieldId) {
		this.strMappedFieldId = strMappedFieldId;
	}

	public String getStrMappedFieldId() {
		return strMappedFieldId;
	}
}
