package com.garlevel.omni.data;

/**
 * All four fields are free Strings that default to null. The type and comparison values are not
 * checked here.
 */
public class WFFilter extends WFBusinessDataObject {
	
	private String type;
	private String attributeName;
	private String comparison;
	private String filterString;

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}
	/**
	 * @param attributeName the attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	/**
	 * @return the comparison
	 */
	public String getComparison() {
		return comparison;
	}
	/**
	 * @param comparison the comparison to set
	 */
	public void setComparison(String comparison) {
		this.comparison = comparison;
	}
	/**
	 * @return the filterString
	 */
	public String getFilterString() {
		return filterString;
	}
	/**
	 * @param filterString the filterString to set
	 */
	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

}
