/*
 * Holds one comparison from a rule condition, built either from XML fields (ConditionOrderId,
 * Param1/Type1, Param2/Type2, variable ids, Operator, LogicalOp) or from explicit values, and
 * evaluates it against a workitem. execute returns true for ALWAYS and OTHERWISE conditions, sends
 * operators 7 and 8 to a string pattern match, and otherwise calls doCompare. doCompare compares
 * flat values when either operand is a constant. Otherwise it hands both resolved attributes to
 * compareObjects, which walks complex children and array siblings recursively and stops at the
 * first pair that fails. Conditions sort by condOrderId through compareTo.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.misc.WFPatternMatch;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instances are mutable: public fields and setters let callers change operands and operators after
 * parsing, and regInfo is passed to every log call made here.
 */
public class WFCondition implements Comparable {

	/**
	 * Sort key used by compareTo. In set(XMLParser) it becomes 0 when ConditionOrderId is absent,
	 * and keeps its previous value (0 for a new object) when the text is not numeric.
	 */
	public int condOrderId;

	public WFOperand operand1;

	public WFOperand operand2;

	public int operator;

	/**
	 * Parsed from LogicalOp. Within this class it is read only by doCompare, where the value 3
	 * together with operator 4 turns the comparison into a negated operator-3 comparison.
	 */
	public int logicalOperator;

	/**
	 * Constructors assign this before calling set, so the log calls made while parsing already use
	 * it.
	 */
	PSRegInfo regInfo = null;

	public WFCondition(String xml, PSRegInfo regInfo)
			throws XMLParseException {
		this.regInfo = regInfo;
		set(xml);
	}

	public WFCondition(XMLParser parser, PSRegInfo regInfo)
			throws XMLParseException {
		this.regInfo = regInfo;
		set(parser);
	}

	/**
	 * Numeric fields arrive as strings. Integer.parseInt throws NumberFormatException for a
	 * non-numeric condOrderId, operator or logicalOperator, whereas set(XMLParser) tolerates a bad
	 * order id.
	 */
	public WFCondition(String condOrderId, String operand1, String operandType1,
			int variableId1, int varFieldId1, String operand2,
			String operandType2, int variableId2, int varFieldId2,
			String operator, String logicalOperator, PSRegInfo regInfo) {
		this.regInfo = regInfo;
		this.condOrderId = Integer.parseInt(condOrderId);
		this.operand1 = new WFOperand(operand1, operandType1, variableId1,
				varFieldId1);
		this.operand2 = new WFOperand(operand2, operandType2, variableId2,
				varFieldId2);
		this.operator = Integer.parseInt(operator);
		this.logicalOperator = Integer.parseInt(logicalOperator);
	}

	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	/**
	 * Replaces both operands with fresh WFOperand objects. Only ConditionOrderId parse errors are
	 * caught. Operator and LogicalOp have no numeric default, so a bad value throws after both
	 * operands have already been replaced.
	 */
	public void set(XMLParser parser) throws XMLParseException {

		try {
			this.condOrderId = Integer.parseInt(parser.getStringValueOf(
					"ConditionOrderId", 0, Integer.MAX_VALUE, false, "0"));
		} catch (NumberFormatException ex) {

		}

		this.operand1 = new WFOperand();
		this.operand1
				.setName(parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE,
						true, null));
		this.operand1.setType(parser.getStringValueOf("Type1", 0,
				Integer.MAX_VALUE, false, null));
		// Variable and field ids default to "0" when their elements are absent; non-numeric text
		// throws NumberFormatException.
		this.operand1.setVariableId(Integer.parseInt(parser.getStringValueOf(
				"VariableId_1", 0, Integer.MAX_VALUE, false, "0")));
		this.operand1.setVarFieldId(Integer.parseInt(parser.getStringValueOf(
				"VarFieldId_1", 0, Integer.MAX_VALUE, false, "0")));
		PSUtility.writeOut(" set of condition operand1 is " + operand1,
				this.regInfo);

		this.operand2 = new WFOperand();
		this.operand2.setName(parser.getStringValueOf("Param2", 0,
				Integer.MAX_VALUE, false, null));
		this.operand2.setType(parser.getStringValueOf("Type2", 0,
				Integer.MAX_VALUE, false, null));
		this.operand2.setVariableId(Integer.parseInt(parser.getStringValueOf(
				"VariableId_2", 0, Integer.MAX_VALUE, false, "0")));
		this.operand2.setVarFieldId(Integer.parseInt(parser.getStringValueOf(
				"VarFieldId_2", 0, Integer.MAX_VALUE, false, "0")));
		PSUtility.writeOut(" set of condition operand2 is " + operand2,
				this.regInfo);

		this.operator = Integer.parseInt(parser.getStringValueOf("Operator", 0,
				Integer.MAX_VALUE, false, null));
		this.logicalOperator = Integer.parseInt(parser.getStringValueOf(
				"LogicalOp", 0, Integer.MAX_VALUE, false, null));
		PSUtility.writeOut(" set of condition operator is" + this.operator,
				this.regInfo);
		PSUtility.writeOut(" set of condition logicaloeprator is"
				+ this.logicalOperator, this.regInfo);

	}

	/**
	 * Returns true without comparing when operand1 is named ALWAYS or OTHERWISE. A comparison that
	 * throws, or an operand1 whose data type is negative, marks the workitem suspended with cause
	 * -15001 and yields false. The caller sees only the boolean, so the workitem's suspension flag
	 * is the only sign of the failure.
	 */
	public boolean execute(WFWorkitem workitem) {
		boolean result = false;

		if (!isAlways() && !isOtherwise()) {
			// Operators 7 and 8 are matched on the string values of both operands, skipping the
			// data-type check below.
			if (this.operator == 7 || this.operator == 8) {
				// here we have to do the comparison based on String
				result = WFPatternMatch.compareLikeObject(this.operand1
						.getStringValue(workitem),
						this.operand2.getStringValue(workitem), this.operator);

			} else {

				if (this.operand1 == null) {
					PSUtility
							.writeOut(" operand1 is null , how is this possible?", this.regInfo);
				}
				int type = this.operand1.getDataType(workitem);
				// A negative data type for operand1 is rejected as a dynamic constant on the left
				// side, before any comparison runs.
				if (type >= 0) {
					PSUtility.writeOut("[WFCondition] operand1 and operand 2"
							+ this.operand1 + " and " + this.operand2, this.regInfo);
					// doCompare throws when attribute structures do not line up. The catch leaves
					// result false, suspends the workitem, then falls through to the logging and
					// return below.
					try {
						result = doCompare(this.operand1, this.operand2,
								workitem, this.operator);
					} catch (Exception exp) {
						PSUtility
								.writeOut("[WFCondition]  execute ,.... CHECK CHECK CHECK condition is not evaluated correctly "
										+ "other following rules can get wrong result if its result is used there !!!!", this.regInfo);
						PSUtility.writeErr("", exp, this.regInfo);
						PSUtility
								.writeOut("[WFCondition] Suspending workitem. "
										+ workitem.getProcessInstanceId(), this.regInfo);
						workitem.setSuspensionFlag("Y");
						workitem
								.setSuspensionCause(-15001);
					}
				} else {
					PSUtility
							.writeOut("[WFCondition] Dynamic constants not allowed in L value", this.regInfo);
					PSUtility
							.writeOut("[WFCondition] Suspending workitem. "
									+ workitem.getProcessInstanceId(), this.regInfo);
					workitem.setSuspensionFlag("Y");
					workitem
							.setSuspensionCause(-15001);
					return false;
				}

				PSUtility.writeOut("[WFCondition] operand1 and operand 2"
						+ this.operand1.getName() + " and "
						+ this.operand2.getName() + " result = " + result, this.regInfo);
			}
			PSUtility
					.writeOut("[WFCondition] ... returning result as" + result, this.regInfo);

			return result;
		} else {
			return true;
		}
	}

	/**
	 * Uses the operator argument together with the logicalOperator field of this condition.
	 */
	public boolean doCompare(WFOperand operand1, WFOperand operand2,
			WFWorkitem workitem, int operator) throws Exception {

		PSUtility.writeOut("[WFCondition] ...", this.regInfo);

		PSUtility.writeOut("[WFCondition] executing condition for "
				+ this.operand1.getName() + " and " + this.operand2.getName(), this.regInfo);

		// Both sides resolve to workitem attributes, so compareObjects can walk nested and array
		// structure. The seed true means a pair of structures with nothing to compare yields true.
		if (!operand1.isConstant() && !operand2.isConstant()) {
			boolean ret = false;
			// Operator 4 with logicalOperator 3 is evaluated as the negation of an operator-3
			// comparison. For example, if compareObjects returns true for operator 3, this returns
			// false.
			if (operator == 4 && logicalOperator == 3) {
				ret = compareObjects(operand1.getAttribute(workitem), operand2
						.getAttribute(workitem), workitem,
						3, true);
				ret = !ret;
			} else {
				ret = compareObjects(operand1.getAttribute(workitem), operand2
					.getAttribute(workitem), workitem, operator, true);
			}

			return ret;
		}

		else {

			// At least one side is a constant, so only flat values are compared, typed by
			// operand1's WFType.
			Object operand1Value = null;
			Object operand2Value = null;

			if (operand1.isConstant()) {
				operand1Value = operand1.getValue(workitem);
			} else {
				operand1Value = operand1.getAttribute(workitem)
						.getValueObject();
			}

			if (operand2.isConstant()) {
				operand2Value = operand2.getValue(workitem);
			} else {
				operand2Value = operand2.getAttribute(workitem)
						.getValueObject();
			}
			return Utility.compareObject(operand1Value, operand2Value, operand1
					.getWFType(workitem), operator);
		}
	}

	/**
	 * Returns true only if every compared leaf pair satisfies the operator. bool seeds the running
	 * result and is passed down, so a complex pair with zero children returns whatever the caller
	 * passed in. Throws when the two sides differ in shape: one array and one not, one complex and
	 * one simple, or child maps that are null or of different sizes.
	 */
	public boolean compareObjects(WFAttribute operand1, WFAttribute operand2,
			WFWorkitem workitem, int operator, boolean bool) throws Exception {

		PSUtility.writeOut("[WFCondition] compareObjects() ..", this.regInfo);
		// With a missing attribute, operator 9 returns true when operand1 holds no non-null value
		// anywhere, and operator 10 returns the opposite. Any other case goes to
		// Utility.compareObject with type -1.
		if (operand1 == null || operand2 == null) {
			PSUtility
					.writeOut(" [WFCondition] .. at least one of operands is null ", this.regInfo);
			boolean ret = false;
			if (operator == 9 && operand2 == null && operand1 != null) {
				PSUtility.writeOut(" [WFCondition] .. going to check for isnull "
								+ " for " + operand1.getName(), this.regInfo);
				ret = checkForNotNull(operand1);
				ret = !ret;
				PSUtility.writeOut(" [WFCondition] .. NULL returing ret for "
						+ operand1.getName() + " ret = " + ret, this.regInfo);
			} else if (operator == 10 && operand2 == null && operand1 != null) {
				PSUtility.writeOut(" [WFCondition] .. going to check for is not null for " + operand1.getName(), this.regInfo);
				ret = checkForNotNull(operand1);
				PSUtility.writeOut(" [WFCondition] .. NOTNULL returing ret for "
						+ operand1.getName() + " ret = " + ret, this.regInfo);
			} else {
				PSUtility
						.writeOut(" [WFCondition] .. is else calling utility.compareOject", this.regInfo);
				return Utility.compareObject(operand1, operand2, -1, operator);
			}
			PSUtility.writeOut(" [WFCondition] .. returning  " + ret
					+ " operator = " + operator, this.regInfo);
			return ret;
		} else {
			PSUtility.writeOut("[WFCondition] operands are "
					+ operand1.getName() + " and " + operand2.getName(), this.regInfo);
			boolean ret = bool;
			// For a non-array pair, complex attributes are compared child by child and simple ones
			// by value, using operand1's WFType.
			if (!operand1.isArray() && !operand2.isArray()) {
				if (operand1.isComplex() && operand2.isComplex()) {
					if (operand1.getChildMap() != null
							&& operand2.getChildMap() != null
							&& operand1.getChildMap().size() == operand2
									.getChildMap().size()) {

					} else {
						PSUtility
								.writeOut(" [WFCondition] .. returning false here 3", this.regInfo);

						throw new Exception(
								"Objects to compare are not compatible 1");
					}
					// Children are paired by position in map iteration order, not by key, so the
					// result depends on both maps listing matching children in the same order.
					Iterator iter1 = operand1.getChildMap().values().iterator();
					Iterator iter2 = operand2.getChildMap().values().iterator();
					while (iter1.hasNext() && iter2.hasNext()) {
						ret = compareObjects((WFAttribute) iter1.next(),
								(WFAttribute) iter2.next(), workitem, operator,
								ret);
						if (!ret) {
							PSUtility
									.writeOut(" [WFCondition] .. returning false here 2", this.regInfo);
							return ret;
						}
					}
				} else if (!operand1.isComplex() && !operand2.isComplex()) {
					ret = Utility.compareObject(operand1.getValueObject(),
							operand2.getValueObject(), operand1.getWFType(),
							operator);
					if (!ret) {
						PSUtility
								.writeOut(" [WFCondition] .. returning false here 4", this.regInfo);

						return ret;
					}
				} else {
					throw new Exception(
							"Objects to compare are not compatible 7");
				}
			} else {
				// For arrays, both sides must be arrays. operand1 and operand2 themselves serve as
				// the first elements, and their siblings hold the rest.
				if (!operand1.isArray() || !operand2.isArray()) {
					PSUtility
							.writeOut(" [WFCondition] .. returning false here 12", this.regInfo);
					throw new Exception(
							"Objects to compare are not compatible 6");
				}
				if (operand1.isComplex() && operand2.isComplex()) {
					if (operand1.getChildMap() != null
							&& operand2.getChildMap() != null
							&& operand1.getChildMap().size() == operand2
									.getChildMap().size()) {

					} else {
						throw new Exception(
								"Objects to compare are not compatible 2");
					}
					Iterator iter1 = operand1.getChildMap().values().iterator();
					Iterator iter2 = operand2.getChildMap().values().iterator();
					while (iter1.hasNext() && iter2.hasNext()) {
						ret = compareObjects((WFAttribute) iter1.next(),
								(WFAttribute) iter2.next(), workitem, operator,
								ret);
						if (!ret) {
							PSUtility
									.writeOut(" [WFCondition] .. returning false here 5", this.regInfo);
							return ret;
						}
					}
				} else if (operand1.isComplex() || operand2.isComplex()) {
					PSUtility
							.writeOut(" [WFCondition] .. returning false here 61", this.regInfo);
					throw new Exception(
							"Objects to compare are not compatible 3 ");
				} else {
					ret = Utility.compareObject(operand1.getValueObject(),
							operand2.getValueObject(), operand1.getWFType(),
							operator);
					if (!ret) {
						PSUtility
								.writeOut(" [WFCondition] .. returning false here 6", this.regInfo);
						return ret;
					}
				}
				// The first elements were compared above. The remaining elements are compared
				// pairwise when both sibling lists exist and have equal length. Arrays of different
				// length (a missing list counting as empty) are unequal: only <> (operator 4) holds.
				ArrayList<WFAttribute> slist1 = operand1.getSiblings();
				ArrayList<WFAttribute> slist2 = operand2.getSiblings();

				if ((slist1 == null ? 0 : slist1.size()) != (slist2 == null ? 0 : slist2.size())) {
					return operator == 4;
				} else if (slist1 != null && slist2 != null
						&& slist1.size() == slist2.size()) {
					for (int i = 0; i < slist1.size(); i++) {
						// Each sibling pair follows the same shape rules as the first elements.
						// Complex pairs need child maps of equal size, a complex-simple mix
						// throws, and simple pairs compare by value using the first list's WFType.
						if (slist1.get(i).isComplex()
								&& slist2.get(i).isComplex()) {
							if (slist1.get(i).getChildMap() != null
									&& slist2.get(i).getChildMap() != null
									&& slist1.get(i).getChildMap().size() == slist2
											.get(i).getChildMap().size()) {

							} else {
								PSUtility
										.writeOut(" [WFCondition] .. returning false here 8", this.regInfo);

								throw new Exception(
										"Objects to compare are not compatible 4");
							}
							Iterator iter1 = slist1.get(i).getChildMap()
									.values().iterator();
							Iterator iter2 = slist2.get(i).getChildMap()
									.values().iterator();
							while (iter1.hasNext() && iter2.hasNext()) {
								ret = compareObjects((WFAttribute) iter1.next(),
										(WFAttribute) iter2.next(), workitem,
										operator, ret);
								if (!ret) {
									PSUtility
											.writeOut(" [WFCondition] .. returning false here 7", this.regInfo);
									return ret;
								}
							}
						} else if (slist1.get(i).isComplex()
								|| slist2.get(i).isComplex()) {
							PSUtility
									.writeOut(" [WFCondition] .. returning false here 10", this.regInfo);
							throw new Exception(
									"Objects to compare are not compatible 5");
						} else {
							ret = Utility.compareObject(slist1.get(i)
									.getValueObject(), slist2.get(i)
									.getValueObject(), slist1.get(i)
									.getWFType(), operator);
							if (!ret) {
								PSUtility
										.writeOut(" [WFCondition] .. returning false here 9", this.regInfo);
								return ret;
							}

						}
					}
				}
			}
			// Reaching here means no pair failed, so ret is the last pair's result or, when
			// nothing was compared, the seed bool.
			PSUtility.writeOut(" [WFCondition] .. returning ret here " + ret, this.regInfo);
			return ret;
		}
	}

	/**
	 * Depth-first search for any non-null leaf value, returning true at the first one found. It
	 * returns false for a null attribute, an empty complex attribute, or a structure whose leaves
	 * are all null. A complex array checks its own children first, then each sibling; a simple
	 * array checks its own value first, then each sibling.
	 */
	public boolean checkForNotNull(WFAttribute attrib) {
		boolean ret = false;
		if (attrib == null) {
			ret = false;
		} else if (attrib.isComplex()) {
			if (attrib.getChildMap() != null && attrib.getChildMap().size() > 0) {
				Iterator iter1 = attrib.getChildMap().values().iterator();
				while (iter1.hasNext()) {
					ret = checkForNotNull((WFAttribute) iter1.next());
					if (ret) {
						return ret;
					}
				}
			}
			if (attrib.isArray()) {
				if (attrib.getSiblings() != null
						&& attrib.getSiblings().size() > 0) {
					ArrayList<WFAttribute> slist = attrib.getSiblings();
					if (slist != null && slist.size() > 0) {
						for (int i = 0; i < slist.size(); i++) {
							ret = checkForNotNull(slist.get(i));
							if (ret) {
								return ret;
							}
						}
					}
				}
			}
		} else {
			PSUtility.writeOut(" checkForNotNULL().. value is"
					+ attrib.getValue() + "for  " + attrib.getName(), this.regInfo);
			if (attrib.getValue() != null) {
				ret = true;
				return ret;
			} else if (attrib.isArray()) {
				ArrayList<WFAttribute> slist = attrib.getSiblings();
				if (slist != null && slist.size() > 0) {
					for (int i = 0; i < slist.size(); i++) {
						ret = checkForNotNull(slist.get(i));
						if (ret) {
							return ret;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Case-insensitive match on operand1's name, so "always" also counts.
	 */
	public boolean isAlways() {
		return this.operand1.getName().equalsIgnoreCase(
				"ALWAYS");
	}

	public boolean isOtherwise() {
		return this.operand1.getName().equalsIgnoreCase(
				"OTHERWISE");
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public WFOperand getOperand2() {
		return operand2;
	}

	public void setOperand2(WFOperand operand2) {
		this.operand2 = operand2;
	}

	public WFOperand getOperand1() {
		return operand1;
	}

	public void setOperand1(WFOperand operand1) {
		this.operand1 = operand1;
	}

	public int getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(int logicalOperator) {
		this.logicalOperator = logicalOperator;
	}

	public int getCondOrderId() {
		return condOrderId;
	}

	public void setCondOrderId(int condOrderId) {
		this.condOrderId = condOrderId;
	}

	/**
	 * Orders conditions by ascending condOrderId; for example, 2 against 5 gives -1. Equal ids, or
	 * an argument that is not a WFCondition, give 0.
	 */
	public int compareTo(Object object) {
		if (!(object instanceof WFCondition)) {
			return 0;
		}
		if (this.getCondOrderId() == ((WFCondition) object).getCondOrderId())
			return 0;
		else if (this.getCondOrderId() > ((WFCondition) object).getCondOrderId())
			return 1;
		else
			return -1;

	}

}
