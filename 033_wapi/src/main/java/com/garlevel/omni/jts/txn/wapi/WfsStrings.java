/*
 * Looks up localized text in the "WfsString" resource bundle for the default locale, by a fixed
 * numeric code or by key.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class WfsStrings {

	/**
	 * Loaded once when the class initializes, so a missing bundle makes the class fail to load.
	 */
	public static ResourceBundle localrb = PropertyResourceBundle.getBundle("WfsString", Locale.getDefault());

	public static String getMessage(int key) {
		String msg = "";
		switch (key) {

		// Only code 1 is mapped; any other number yields an empty string.
		case 1:
			msg = localrb.getString("MyQueue");
			break;
		default:
			break;
		}
		return msg;
	}

	public static String getMessage(String key) {
		String msg = null;
		try {
			// Re-decode the ISO-8859-1 bundle text using the server's character set
			msg = new String(localrb.getString(key).getBytes("ISO8859_1"), ServerProperty.getReference().getCharacterSet());
		} catch (Exception e) {
			// A missing key or an unsupported character set is logged, and null is returned.
			WFSUtil.printErr("", e);
		}
		return msg;
	}
}
