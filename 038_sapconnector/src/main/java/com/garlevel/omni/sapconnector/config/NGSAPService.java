/*
 * Abstract base for NGSAPServiceAL, NGSAPServiceBL and NGSAPServiceUD. It carries the fields they
 * share: service name and type, enabled flag, document data class name and id, SAP content
 * repository, document-id field name, state, hook name and an Active string. The subclass
 * constructors assign these protected fields directly rather than calling a base constructor.
 * toString writes the shared values as a run of XML elements with no enclosing element; each
 * subclass wraps that run in ServiceInfo together with its own fields.
 */
package com.garlevel.omni.sapconnector.config;

public abstract class NGSAPService
{
	protected String serviceName;
	protected String serviceType;
	protected boolean enabled;
	protected String dmsDataClass;
	protected int dmsDataClassId;
	protected String sapContentRep;
	protected String sapDocIdFieldName;
	protected String state;
	protected String hookName;
	protected String Active;
	
	{
		serviceName = null;
		serviceType = null;
		enabled = true;
		dmsDataClass = null;
		dmsDataClassId = 0;
		sapContentRep = null;
		sapDocIdFieldName = null;
	}

	public void setActive(String Active)
	{
		this.Active = Active;
	}

	public String getActive()
	{
		return Active;
	}
	
	public void setHookName(String hookName)
	{
		this.hookName = hookName;
	}
	
	public String getHookName()
	{
		return hookName;
	}
	
	public String getState()
	{
		return state; 
	}
	
	public void setState(String state)
	{
		this.state = state; 
	}

	public String getServiceName() 
	{
		return serviceName;
	}

	public void setServiceName(String serviceName) 
	{
		this.serviceName = serviceName;
	}
	
	public String getServiceType() 
	{
		return serviceType;
	}
	
	public void setServiceType(String serviceType) 
	{
		this.serviceType = serviceType;
	}
	
	public boolean isEnabled() 
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}
		
	public String getDMSDataClass() 
	{
		return dmsDataClass;
	}

	public void setDMSDataClass(String dmsDataClass) 
	{
		this.dmsDataClass = dmsDataClass;
	}
	
	public int getDMSDataClassId() 
	{
		return dmsDataClassId;
	}
	
	public void setDMSDataClassId(int dmsDataClassId) 
	{
		this.dmsDataClassId = dmsDataClassId;
	}
	
	public String getSAPContentRep() 
	{
		return sapContentRep;
	}

	public void setSAPContentRep(String sapContentRep) 
	{
		this.sapContentRep = sapContentRep;
	}
	
	public String getSapDocIdFieldName() 
	{
		return sapDocIdFieldName;
	}

	public void setSapDocIdFieldName(String sapDocIdFieldName) 
	{
		this.sapDocIdFieldName = sapDocIdFieldName;
	}
	
	/**
	 * The element names do not follow the field names: serviceName is written as BPMAPPING,
	 * serviceType as ServiceMode and sapContentRep as ARCHIV_ID. state and Active are not written,
	 * and enabled prints as true or false.
	 */
	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer(200);
		strBuff.append("<BPMAPPING>"); strBuff.append(serviceName); strBuff.append("</BPMAPPING>\n");
		strBuff.append("<ServiceMode>"); strBuff.append(serviceType); strBuff.append("</ServiceMode>\n");
		strBuff.append("<DCNAME>"); strBuff.append(dmsDataClass); strBuff.append("</DCNAME>\n");
		strBuff.append("<DCID>"); strBuff.append(dmsDataClassId); strBuff.append("</DCID>\n");
		strBuff.append("<Enabled>"); strBuff.append(enabled); strBuff.append("</Enabled>\n");
		strBuff.append("<ARCHIV_ID>"); strBuff.append(sapContentRep); strBuff.append("</ARCHIV_ID>\n");
		strBuff.append("<SAPDocIdFieldName>"); strBuff.append(sapDocIdFieldName); strBuff.append("</SAPDocIdFieldName>\n");
		strBuff.append("<HookName>"); strBuff.append(hookName); strBuff.append("</HookName>\n");
		return strBuff.toString();
	}
}
