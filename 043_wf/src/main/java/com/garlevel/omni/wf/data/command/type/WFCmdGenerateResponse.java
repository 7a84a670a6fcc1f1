/*
 * A command whose constructor only stores the registration info; execute and both set overloads do
 * nothing, so running it leaves the work item unchanged.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdGenerateResponse extends WFCommand {

    public WFCmdGenerateResponse(PSRegInfo regInfo) {
        this.regInfo = regInfo;
    }

    public void execute(WFWorkitem workitem) {
    }

    public void set(XMLParser parser) {
    }

    public void set(String xml) {
    }

}
