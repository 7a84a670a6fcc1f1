package com.garlevel.omni.jts.ldap;

/**
 * One domain controller of a domain's DCINFO.XML: host, LDAP port and priority.
 */
public class NG_LDAPDCInfo
{
	private final String dcName;
	private final String ldapPort;
	private final int priority;

	public NG_LDAPDCInfo(String dcName, String ldapPort, int priority)
	{
		this.dcName = dcName;
		this.ldapPort = ldapPort;
		this.priority = priority;
	}

	public String getDCName()
	{
		return dcName;
	}

	public String getLDAPPort()
	{
		return ldapPort;
	}
}
