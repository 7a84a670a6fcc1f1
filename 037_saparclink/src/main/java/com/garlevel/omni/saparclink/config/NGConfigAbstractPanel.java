/*
 * Base type for the wizard pages shown by the main dialog. The dialog calls loadPanel on refresh
 * and callEveryTime when a page is entered going forward. Before moving forward it calls
 * setDataInStructure and then validateData.
 */
package com.garlevel.omni.saparclink.config;

import com.garlevel.omni.saparclink.data.NGValidationResponse;
import com.garlevel.omni.saparclink.util.NGArcLinkSingleton;

import javax.swing.JPanel;

public abstract class NGConfigAbstractPanel extends JPanel {

	protected static NGArcLinkSingleton singleton = NGArcLinkSingleton.getSharedInstance();

	NGConfigAbstractPanel() {
	}

	protected abstract void loadPanel();

	protected abstract void callEveryTime();

	protected abstract void setDataInStructure();

	protected abstract NGValidationResponse validateData();

}
