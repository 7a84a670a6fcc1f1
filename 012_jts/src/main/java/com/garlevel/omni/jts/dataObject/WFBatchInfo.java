package com.garlevel.omni.jts.dataObject;

/** One sort key of a batched list: the column, its order and the last value already sent. */
public class WFBatchInfo
{
	public String columnName, lastValue;
	public char orderBy;
	public WFBatchInfo(String columnName, char orderBy, String lastValue) { this.columnName = columnName; this.orderBy = orderBy; this.lastValue = lastValue; }
}
