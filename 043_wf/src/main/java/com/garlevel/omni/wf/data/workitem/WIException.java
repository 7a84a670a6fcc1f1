package com.garlevel.omni.wf.data.workitem;

/**
 * The Class WIException.
 */
class WIException {

	/** The id. */
	String id;

	/** The str attribute. */
	String strAttribute;

	/** The str comments. */
	String strComments;

	/** The str exception name. */
	String strExceptionName;

	/**
	 * Instantiates a new wI exception.
	 */
	public WIException() {

	}

	/**
	 * Instantiates a new wI exception.
	 *
	 * @param ID the iD
	 * @param strName the str name
	 * @param attrib the attrib
	 * @param comments the comments
	 */
	public WIException(String ID, String strName, String attrib,
			String comments) {
		// The name argument is second but is stored in strExceptionName, not strAttribute, so
		// callers must keep this parameter order.
		this.id = ID;
		this.strAttribute = attrib;
		this.strComments = comments;
		this.strExceptionName = strName;
	}
}
