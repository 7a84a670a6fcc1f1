/*
 * A service kind that adds a barcode field name to the shared settings. It writes that name as
 * BarcodeFieldName after the base fields, inside a ServiceInfo element.
 */
package com.garlevel.omni.sapconnector.config;

public class NGSAPServiceBL extends NGSAPService
{
	private String barCodeFieldName;

	{
	barCodeFieldName = null;
	}
	
	/**
	 * In this argument list stateName comes before hookName, which is the reverse of the order in
	 * NGSAPServiceAL's constructor.
	 */
	public NGSAPServiceBL(String serviceName, String serviceType, boolean enabled, String dmsDataClass, int dmsDataClassId,
			String sapContentRep, String sapDocIdFieldName, String barCodeFieldName, String stateName, String hookName,String Active)
	{
		this.serviceName = serviceName; 
		this.serviceType = serviceType;
		this.enabled = enabled;
		this.dmsDataClass = dmsDataClass;
		this.dmsDataClassId = dmsDataClassId;
		this.sapContentRep = sapContentRep;
		this.sapDocIdFieldName = sapDocIdFieldName;
		this.barCodeFieldName = barCodeFieldName;
		this.hookName = hookName;
		this.state = stateName;
		this.Active = Active;
	}
	
	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<ServiceInfo>\n");
		strBuff.append(super.toString());
		strBuff.append("<BarcodeFieldName>"); strBuff.append(barCodeFieldName); strBuff.append("</BarcodeFieldName>\n");
		strBuff.append("</ServiceInfo>\n");
		return strBuff.toString();
	}

	public String getBarCodeFieldName()
	{
		return barCodeFieldName;
	}

	public void setBarCodeFieldName(String barCodeFieldName)
	{
		this.barCodeFieldName = barCodeFieldName;
	}	
}
