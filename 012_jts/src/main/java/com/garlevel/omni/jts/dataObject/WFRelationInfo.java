/*
 * Holds the four names of one join between a complex variable's table and its parent's, fixed once
 * constructed.
 */
package com.garlevel.omni.jts.dataObject;

/** How a complex variable's table joins its parent: parentObject.foreignKey = childObject.refKey. */
public class WFRelationInfo
{
	private final String parentObject, foreignKey, childObject, refKey;

	/**
	 * Values are stored as given, without null checks, in the order parent object, foreign key,
	 * child object, ref key.
	 */
	public WFRelationInfo(String parentObject, String foreignKey, String childObject, String refKey)
	{
		this.parentObject = parentObject; this.foreignKey = foreignKey; this.childObject = childObject; this.refKey = refKey;
	}
	public String getParentObject() { return parentObject; }
	public String getForeignKey() { return foreignKey; }
	public String getChildObject() { return childObject; }
	public String getRefKey() { return refKey; }
}
