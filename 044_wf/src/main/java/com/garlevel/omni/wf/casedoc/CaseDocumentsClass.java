/*
 * Carries the descriptive fields of one document attached to a case (its name, who added it, its
 * type, its creation timestamp and where it was added) as plain strings with public getters and
 * setters.
 */
package com.garlevel.omni.wf.casedoc;

class CaseDocumentsClass {

	private String documentAddedBy, documentType, createdDateTime,
			documentName, documentAddedAt;

	/**
	 * The parameter order differs from the field order: name comes first, then added-by, type,
	 * creation time and added-at, so positional callers must follow this sequence.
	 */
	public CaseDocumentsClass(String documentName, String documentAddedBy,
			String docType, String createdDateTime,
			String documentAddedAt) {
		this.documentName = documentName;
		this.documentAddedBy = documentAddedBy;
		this.documentType = docType;
		this.createdDateTime = createdDateTime;
		this.documentAddedAt = documentAddedAt;
	}

	public String getDocumentAddedAt() {
		return documentAddedAt;
	}

	public void setDocumentAddedAt(String documentAddedAt) {
		this.documentAddedAt = documentAddedAt;
	}

	public String getDocumentAddedBy() {
		return documentAddedBy;
	}

	public void setDocumentAddedBy(String documentAddedBy) {
		this.documentAddedBy = documentAddedBy;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String docType) {
		this.documentType = docType;
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(String createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
}
