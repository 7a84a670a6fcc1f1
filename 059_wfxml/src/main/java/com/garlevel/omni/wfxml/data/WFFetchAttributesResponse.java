/*
 * A plain holder for one fetch result: an attribute array and a transaction status, stored and
 * returned as the same references.
 */
package com.garlevel.omni.wfxml.data;

public class WFFetchAttributesResponse 
{
	private WFAttributeBDO []attributes;
	private WFStatus txnStatus;
		
	public WFStatus getTxnStatus() {
		return txnStatus;
	}
	public void setTxnStatus(WFStatus txnStatus) {
		this.txnStatus = txnStatus;
	}
	public WFAttributeBDO[] getAttributes() {
		return attributes;
	}
	public void setAttributes(WFAttributeBDO[] attributes) {
		this.attributes = attributes;
	}
}
