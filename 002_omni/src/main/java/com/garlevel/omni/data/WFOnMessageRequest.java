/*
 * Adds nothing to WFBaseRequest; this subclass only gives the call its own request type.
 */
package com.garlevel.omni.data;

public class WFOnMessageRequest extends WFBaseRequest {
	
}
