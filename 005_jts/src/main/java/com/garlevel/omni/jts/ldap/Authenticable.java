package com.garlevel.omni.jts.ldap;

import java.util.Map;

/**
 * A directory that checks a domain user's log-on. userInfo holds Username, Password, DomainName,
 * DistinguishedName, CabinetName and the domain's DCINFO.XML as XmlContent; the returned ConnectDS
 * carries the open directory context on success, or a status and message on failure.
 */
public interface Authenticable
{
	ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI);
}
