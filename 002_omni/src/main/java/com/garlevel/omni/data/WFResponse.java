/*
 * Abstract base that gives its response subclasses one shared transaction status field.
 */
package com.garlevel.omni.data;

public abstract class WFResponse {
	private WFStatus txnStatus;

	public WFStatus getTxnStatus() {
		return txnStatus;
	}

	public void setTxnStatus(WFStatus txnStatus) {
		this.txnStatus = txnStatus;
	}
}
