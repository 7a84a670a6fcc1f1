package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A dynamic constant of a process: name, value and when it was last modified
 * ("yyyy-MM-dd HH:mm:ss", as WFGetDynamicConstants returns it).
 */
public class WFDynamicConstant {
	private String name = null;
	private String value = null;
	private Date lastModified = null;

	public WFDynamicConstant(String name, String value, String lastModified, RegistrationInfo regInfo) {
		this.name = name;
		this.value = value;
		try {
			this.lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lastModified);
		} catch (ParseException ex) {
			// An unreadable date leaves lastModified null; the constant is still built.
			regInfo.getServiceLogger().printOut("lastModified not parseable for dynamic constant " + name + " " + lastModified);
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public String toString() {
		return name + " = " + value + " (" + lastModified + ")";
	}
}
