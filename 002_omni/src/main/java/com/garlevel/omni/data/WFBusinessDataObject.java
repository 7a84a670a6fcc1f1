package com.garlevel.omni.data;

/**
 * Common base type of all BDO (Business Data Objects) 
 */

public abstract class WFBusinessDataObject {
	
	
}
