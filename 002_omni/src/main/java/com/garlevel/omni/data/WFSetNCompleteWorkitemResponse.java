/*
 * Carries only the transaction status inherited from WFResponse.
 */
package com.garlevel.omni.data;

public class WFSetNCompleteWorkitemResponse extends WFResponse {

}
