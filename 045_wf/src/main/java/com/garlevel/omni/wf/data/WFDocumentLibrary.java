/*
 * Immutable holder of a document library's URL, name, site and domain, each stored exactly as the
 * constructor receives it.
 */
package com.garlevel.omni.wf.data;

/** A SharePoint document library as the workflow server describes it (WFGetDocLibraryInfo). */
public class WFDocumentLibrary {
	private final String url, documentLibraryName, site, domainName;

	public WFDocumentLibrary(String url, String documentLibraryName, String site, String domainName) {
		this.url = url;
		this.documentLibraryName = documentLibraryName;
		this.site = site;
		this.domainName = domainName;
	}

	public String getUrl() {
		return url;
	}

	public String getDocumentLibraryName() {
		return documentLibraryName;
	}

	public String getSite() {
		return site;
	}

	public String getDomainName() {
		return domainName;
	}
}
