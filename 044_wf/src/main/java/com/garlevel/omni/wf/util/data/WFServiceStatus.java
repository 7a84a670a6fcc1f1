package com.garlevel.omni.wf.util.data;

/** One service's status as kept by WFServiceStatusCache: a count and its status XML. */
public class WFServiceStatus {
	private final int statusCount;
	private final String statusXML;

	public WFServiceStatus(int statusCount, String statusXML) {
		this.statusCount = statusCount;
		this.statusXML = statusXML;
	}
}
