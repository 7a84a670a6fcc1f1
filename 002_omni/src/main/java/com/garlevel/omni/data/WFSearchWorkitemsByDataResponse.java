/*
 * Returns matched work items with two counts, a total and a retrieved number, beside the inherited
 * transaction status.
 */
package com.garlevel.omni.data;

public class WFSearchWorkitemsByDataResponse extends WFResponse {

	   private WFWorkitemBDO[] workitems;
	    /**
	     * Both counts are set independently of the array, so nothing here keeps either of them
	     * equal to workitems.length.
	     */
	    private int totalWorkitemCount;
	    private int retrievedCount;
		public WFWorkitemBDO[] getWorkitems() {
			return workitems;
		}
		public void setWorkitems(WFWorkitemBDO[] workitems) {
			this.workitems = workitems;
		}
		public int getTotalWorkitemCount() {
			return totalWorkitemCount;
		}
		public void setTotalWorkitemCount(int totalWorkitemCount) {
			this.totalWorkitemCount = totalWorkitemCount;
		}
		public int getRetrievedCount() {
			return retrievedCount;
		}
		public void setRetrievedCount(int retrievedCount) {
			this.retrievedCount = retrievedCount;
		}
}
