/*
 * Looks up localized strings from the WfsString property bundle, loaded once for the default
 * locale when the class is initialized. The numeric overload maps only code 1, to the MyQueue key,
 * and returns an empty string for any other code.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class WfsStrings {

    public static ResourceBundle localrb = PropertyResourceBundle.getBundle("WfsString", Locale.getDefault());

    public WfsStrings() {
	}

    public static String getMessage(int strCode) {
	String msg = "";
	switch (strCode) {
	    case 1 :
		msg = localrb.getString("MyQueue");
	  		break;
	}
	return (msg);
    }

    public static String getMessage(String strCode) {
	return getMessage(strCode, "");
    }

    public static String getMessage(String strCode, XMLParser parser) {
	String msg = null;
	try {
	    // The bundle text is turned back into bytes as ISO-8859-1 and decoded with the server
	    // character set; any failure, such as a missing key, is logged and null is returned.
	    msg =
		new String(localrb.getString(strCode).getBytes("ISO8859_1"),
		    ServerProperty.getReference().getCharacterSet());
	} catch (Exception e) {
	    WFSUtil.printErr("", "", e);
	}

	return msg;
    }

    public static String getMessage(String strCode, String engine) {
	String msg = null;
	try {
	    msg =
		new String(localrb.getString(strCode).getBytes("ISO8859_1"),
		    ServerProperty.getReference().getCharacterSet());
	} catch (Exception e) {
	    WFSUtil.printErr(engine, "", e);
	}

	return msg;
    }
}
