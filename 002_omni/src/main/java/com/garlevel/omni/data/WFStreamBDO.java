package com.garlevel.omni.data;

/**
 * The stream a work item is routed on.
 */
public class WFStreamBDO {
}
