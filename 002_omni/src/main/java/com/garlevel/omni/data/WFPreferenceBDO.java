package com.garlevel.omni.data;

/**
 * A user preference carried with a work item.
 */
public class WFPreferenceBDO {
}
