package com.garlevel.omni.data;

/**
 * Batch settings held by WFFetchActivityListRequest, WFFetchWorkItemListRequest and
 * WFFetchQueueListRequest. Nothing here validates the values.
 */
public class WFBatchInfo extends WFBusinessDataObject {
	
	/**
	 * When never set, orderBy and fetchCount default to 0, and sortOrder and the lastSortedValue
	 * fields default to null.
	 */
	private int orderBy;
	private String sortOrder;
	private int fetchCount;
	/**
	 * The three lastSortedValue fields are independent, so setting one leaves the others
	 * unchanged.
	 */
	private String lastSortedValue1;
	private String lastSortedValue2;
	private String lastSortedValue3;
	
	/**
	 * @return the fetchCount
	 */
	public int getFetchCount() {
		return fetchCount;
	}
	/**
	 * @param fetchCount the fetchCount to set
	 */
	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}
	/**
	 * @return the lastSortedValue1
	 */
	public String getLastSortedValue1() {
		return lastSortedValue1;
	}
	/**
	 * @param lastSortedValue1 the lastSortedValue1 to set
	 */
	public void setLastSortedValue1(String lastSortedValue1) {
		this.lastSortedValue1 = lastSortedValue1;
	}
	/**
	 * @return the lastSortedValue2
	 */
	public String getLastSortedValue2() {
		return lastSortedValue2;
	}
	/**
	 * @param lastSortedValue2 the lastSortedValue2 to set
	 */
	public void setLastSortedValue2(String lastSortedValue2) {
		this.lastSortedValue2 = lastSortedValue2;
	}
	/**
	 * @return the lastSortedValue3
	 */
	public String getLastSortedValue3() {
		return lastSortedValue3;
	}
	/**
	 * @param lastSortedValue3 the lastSortedValue3 to set
	 */
	public void setLastSortedValue3(String lastSortedValue3) {
		this.lastSortedValue3 = lastSortedValue3;
	}
	/**
	 * @return the orderBy
	 */
	public int getOrderBy() {
		return orderBy;
	}
	/**
	 * @param orderBy the orderBy to set
	 */
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}
	/**
	 * @param sortOrder the sortOrder to set
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	} 
}
