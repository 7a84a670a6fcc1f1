/*
 * Groups twelve values in public fields. The constructor sets each field once from its arguments,
 * and the class has no other logic.
 */
package com.garlevel.omni.jts.txn.wapi;

class procInstInf {
	public int procdefid = 0;

	public int wokitemid = 0;

	public char assgnType = 0;

	public String procInstID = "";

	public String tableName = "";

	public int activityId = 0;

	public int userid = 0;

	public int queueid = 0;

	public String actName = "";

	public String username = "";

	public String entryDate = "";

	public int parentWID = 0;

	/**
	 * Arguments come in a different order from the field declarations, so callers must follow this
	 * parameter list, starting with procInstID, wokitemid and procdefid.
	 */
	public procInstInf(String procInstID, int wokitemid, int procdefid,
			char assgnType, String tableName, int activityId, String actName,
			int userid, int queueid, String username, String entryDate,
			int parentWID) {
		this.procdefid = procdefid;
		this.wokitemid = wokitemid;
		this.assgnType = assgnType;
		this.procInstID = procInstID;
		this.tableName = tableName;
		this.activityId = activityId;
		this.userid = userid;
		this.queueid = queueid;
		this.username = username;
		this.actName = actName;
		this.entryDate = entryDate;
		this.parentWID = parentWID;

	}
}
