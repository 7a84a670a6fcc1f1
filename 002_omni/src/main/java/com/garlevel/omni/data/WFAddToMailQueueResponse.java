/*
 * An empty subclass whose only content is what WFResponse already defines.
 */
package com.garlevel.omni.data;

public class WFAddToMailQueueResponse extends WFResponse {
}
