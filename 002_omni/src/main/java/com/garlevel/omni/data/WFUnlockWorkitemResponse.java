/*
 * A subclass with no fields of its own; callers read only the inherited transaction status.
 */
package com.garlevel.omni.data;

public class WFUnlockWorkitemResponse extends WFResponse {
}
