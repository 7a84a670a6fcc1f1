package com.garlevel.omni.jts.ldap;

import java.util.Map;

/**
 * Plain stand-in for the Azure AD sign-in service (a cloud host this build cannot reach): every
 * log-on is refused with the directory-unreachable status 300 and no context.
 */
public class AzureAuthentication implements Authenticable
{
	@Override
	public ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI)
	{
		ConnectDS o_connect = new ConnectDS();
		o_connect.setStatus(300);
		o_connect.setMessage("Azure AD sign-in service is not available");
		return o_connect;
	}
}
