/*
 * Carries only the inherited transaction status, with no extra result fields.
 */
package com.garlevel.omni.data;

public class WFReassignWorkitemResponse extends WFResponse {
	
}
