/*
 * Base class that gives each service subclass the shared business delegate.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.bd.WFBusinessDelegate;

public abstract class WFService {
	protected WFBusinessDelegate businessDelegate = WFBusinessDelegate
	.getSharedInstance();
}
