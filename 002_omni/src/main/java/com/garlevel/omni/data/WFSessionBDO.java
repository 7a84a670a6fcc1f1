package com.garlevel.omni.data;

/**
 * A workflow session.
 */
public class WFSessionBDO {
}
