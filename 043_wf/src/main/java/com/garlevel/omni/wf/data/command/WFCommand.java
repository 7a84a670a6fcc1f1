/*
 * Declares the steps each command goes through: the factory builds an instance, configures it
 * through set, and execute then applies it to a workitem. Each command carries an id, a name and
 * the registration info used for error logging.
 */
package com.garlevel.omni.wf.data.command;

import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

//
// Base class of the commands that are executed on a workitem.
//
public abstract class WFCommand implements Cloneable {

	private String id = null;
	private String name = null;
	protected PSRegInfo regInfo = null;

	public WFCommand() {
		// do nothing
	}

	public WFCommand(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	abstract public void set(XMLParser parser) throws XMLParseException;

	abstract public void set(String xmlIndex) throws XMLParseException;

	abstract public void execute(WFWorkitem workitem);

	/**
	 * Object.clone copies fields shallowly unless a subclass overrides clone, so the copy shares
	 * regInfo and any referenced objects. On failure the error is logged and null is returned.
	 */
	public WFCommand newInstance() {
		WFCommand cmd = null;

		try {
			cmd = (WFCommand) this.clone();
		} catch (CloneNotSupportedException ex) {
			PSUtility.writeErr(ex,regInfo);

		} catch (Exception ex) {
			PSUtility.writeErr(ex,regInfo);

		}
		return cmd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
