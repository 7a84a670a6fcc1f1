package com.garlevel.omni.jts.dataObject;

/** A user's names as the user cache holds them. */
public class WFUserInfo
{
	private final String personalName, familyName;
	public WFUserInfo(String personalName, String familyName) { this.personalName = personalName; this.familyName = familyName; }
	public String getPersonalName() { return personalName; }
	public String getFamilyName() { return familyName; }
}
