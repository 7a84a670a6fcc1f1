package com.garlevel.omni.jts.dataObject;

/** A report's grouping interval (SQL expression) and its from and to dates. */
public class WFReportInfo
{
	private final String interval, fromDate, toDate;
	public WFReportInfo(String interval, String fromDate, String toDate) { this.interval = interval; this.fromDate = fromDate; this.toDate = toDate; }
	public String getInterval() { return interval; }
	public String getFromDate() { return fromDate; }
	public String getToDate() { return toDate; }
}
