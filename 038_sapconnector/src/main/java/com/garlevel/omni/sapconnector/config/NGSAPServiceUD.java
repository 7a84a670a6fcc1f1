/*
 * A service kind with no settings beyond the shared base fields. Its constructor fills those
 * fields, and toString only wraps the base output in a ServiceInfo element.
 */
package com.garlevel.omni.sapconnector.config;

public class NGSAPServiceUD extends NGSAPService
{
	/**
	 * state comes before hookName here, as in NGSAPServiceBL.
	 */
	public NGSAPServiceUD(String serviceName, String serviceType, boolean enabled, String dmsDataClass, int dmsDataClassId,
			String sapContentRep, String sapDocIdFieldName, String state, String hookName,String Active)
	{
		this.serviceName = serviceName; 
		this.serviceType = serviceType;
		this.enabled = enabled;
		this.dmsDataClass = dmsDataClass;
		this.dmsDataClassId = dmsDataClassId;
		this.sapContentRep = sapContentRep;
		this.sapDocIdFieldName = sapDocIdFieldName;
		this.state = state;
		this.hookName = hookName;
		this.Active = Active;
	}

	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<ServiceInfo>\n");
		strBuff.append(super.toString());
		strBuff.append("</ServiceInfo>\n");
		return strBuff.toString();
	}
}
