/*
 * Plain record of one rule condition: two parallel operand groups (the fields suffixed 1 and 2),
 * the two operator strings, and the ids that order the condition within its rule.
 */
package com.garlevel.omni.jts.txn.wapi;

class RuleCondition
{
	public int iRuleId;
	public int iConditionOrderId;
	public String strParam1;
	public String strType1;
	public int iExtObjId1;
	public String strVariableId_1;
	public String strVarFieldId_1;
	public String strParam2;
	public String strType2;
	public int iExtObjId2;
	public String strVariableId_2;
	public String strVarFieldId_2;
	public String strOperator;
	public String strLogicalOp;
	public String strRuleType;
	public int iRuleOrderId;
}
