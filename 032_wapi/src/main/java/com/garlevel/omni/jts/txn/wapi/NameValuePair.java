/*
 * Holds one name and value tagged with an action id, all three set together by the constructor and
 * left public for direct access.
 */
package com.garlevel.omni.jts.txn.wapi;

class NameValuePair
{
	public String name;
	public String value;
	public int actionId;

	public NameValuePair( int aActionId, String aName, String aValue )
	{
		actionId = aActionId;
		name = aName;
		value = aValue;
	}
}
