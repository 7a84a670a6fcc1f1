package com.garlevel.omni.data;

/**
 * BDO (Business Data Object) for document
 */


public class WFDocumentBDO extends WFBusinessDataObject {
	/**
	 * documentIndex and versionNumber are explicitly 0. The other int fields also default to 0,
	 * and the String fields to null. Instances are listed in WFInitiateRequest.documentList.
	 */
	private int documentIndex=0;
	private int versionNumber=0;
	private String name;
	private String ownerIndex;
	/**
	 * creationDateTime is kept as a String, and no date format is parsed or checked here.
	 */
	private String creationDateTime;
	private String createdByAppName;
	private String comment;
	private String documentType;
	/**
	 * checkoutStatus and checkoutBy are independent fields, so setting one never updates the
	 * other.
	 */
	private String checkoutStatus;
	private String checkoutBy;
	private int imageIndex;
	private int volumnIndex;
	private int noOfPages;
	/**
	 * documentSize is an int, so it cannot hold a value above 2147483647.
	 */
	private int documentSize;
	/**
	 * appType is a free String, and its values are not checked.
	 */
	private String appType;
	
	/**
	 * @return the appType
	 */
	public String getAppType() {
		return appType;
	}
	/**
	 * @param appType the appType to set
	 */
	public void setAppType(String appType) {
		this.appType = appType;
	}
		
	/**
	 * @return the documentIndex
	 */
	public int getDocumentIndex() {
		return documentIndex;
	}

	/**
	 * @param documentIndex the documentIndex to set
	 */
	public void setDocumentIndex(int documentIndex) {
		this.documentIndex = documentIndex;
	}

	/**
	 * @return the versionNumber
	 */
	public int getVersionNumber() {
		return versionNumber;
	}

	/**
	 * @param versionNumber the versionNumber to set
	 */
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * @return the creationDateTime
	 */
	public String getCreationDateTime() {
		return creationDateTime;
	}

	/**
	 * @param creationDateTime the creationDateTime to set
	 */
	public void setCreationDateTime(String creationDateTime) {
		this.creationDateTime = creationDateTime;
	}
	
	/**
	 * @return the createdByAppName
	 */
	public String getCreatedByAppName() {
		return createdByAppName;
	}

	/**
	 * @param createdByAppName the createdByAppName to set
	 */
	public void setCreatedByAppName(String createdByAppName) {
		this.createdByAppName = createdByAppName;
	}

	/**
	 * @return the documentType
	 */
	public String getDocumentType() {
		return documentType;
	}

	/**
	 * @param documentType the documentType to set
	 */
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	/**
	 * @return the checkoutStatus
	 */
	public String getCheckoutStatus() {
		return checkoutStatus;
	}

	/**
	 * @param checkoutStatus the checkoutStatus to set
	 */
	public void setCheckoutStatus(String checkoutStatus) {
		this.checkoutStatus = checkoutStatus;
	}

	/**
	 * @return the checkoutBy
	 */
	public String getCheckoutBy() {
		return checkoutBy;
	}

	/**
	 * @param checkoutBy the checkoutBy to set
	 */
	public void setCheckoutBy(String checkoutBy) {
		this.checkoutBy = checkoutBy;
	}
	
	/**
	 * @return the noOfPages
	 */
	public int getNoOfPages() {
		return noOfPages;
	}

	/**
	 * @param noOfPages the noOfPages to set
	 */
	public void setNoOfPages(int noOfPages) {
		this.noOfPages = noOfPages;
	}

	/**
	 * @return the documentSize
	 */
	public int getDocumentSize() {
		return documentSize;
	}

	/**
	 * @param documentSize the documentSize to set
	 */
	public void setDocumentSize(int documentSize) {
		this.documentSize = documentSize;
	}

	/**
	 * @return the ownerIndex
	 */
	public String getOwnerIndex() {
		return ownerIndex;
	}

	/**
	 * @param ownerIndex the ownerIndex to set
	 */
	public void setOwnerIndex(String ownerIndex) {
		this.ownerIndex = ownerIndex;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the imageIndex
	 */
	public int getImageIndex() {
		return imageIndex;
	}

	/**
	 * @param imageIndex the imageIndex to set
	 */
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the volumnIndex
	 */
	public int getVolumnIndex() {
		return volumnIndex;
	}

	/**
	 * @param volumnIndex the volumnIndex to set
	 */
	public void setVolumnIndex(int volumnIndex) {
		this.volumnIndex = volumnIndex;
	}

	
}
