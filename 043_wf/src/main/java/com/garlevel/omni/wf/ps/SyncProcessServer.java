/*
 * Routes a caller-supplied work item through a caller-supplied process and then creates it, with
 * regInfo used only for logging. Status 0 or -1 returns 1, and status 11 throws. Any other status
 * returns 0 with no unlock, session update or sleep, unlike ProcessServer.executeAfter. The
 * workitem must already be filled, since nothing here sets it from a response.
 */
package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;

class SyncProcessServer {
	private RegistrationInfo regInfo = null;
	
	public SyncProcessServer(RegistrationInfo regInfo) {
		this.regInfo = regInfo;
	}

	int executeAfter(WFProcess wfProcess, WFWorkitem workitem) throws Exception {
		int iCreatedWorkitems = 0;
		PSUtility.writeOut("SyncProcessServer.executeAfter(): Got and set workitem " + workitem.getProcessInstanceId(), this.regInfo);
		wfProcess.route(workitem);
		PSUtility.writeOut("SyncProcessServer.executeAfter(): Routed successfully workitem " + workitem.getProcessInstanceId(), this.regInfo);
		int status = workitem.createWorkItem();
		PSUtility.writeOut("SyncProcessServer.executeAfter(): createWorkitem call executed workitem " + workitem.getProcessInstanceId(), this.regInfo);
		if (status == 0) { // successfull execution
			iCreatedWorkitems = 1;
			PSUtility.writeOut("SyncProcessServer.executeAfter(): RULE EXECUTION SUCCESSFULL FOR workitem " + workitem.getProcessInstanceId(), this.regInfo);
		}
		else {
			// Invalid Session
			if (status == 11) {
				PSUtility.writeOut("SyncProcessServer.executeAfter(): INVALID SESSION workitem >> " + workitem.getProcessInstanceId(), this.regInfo);
				throw new Exception("DISCONNECTED FROM WFS");
			}
			else if (status == -1) {
				iCreatedWorkitems = 1;
				PSUtility.writeOut("SyncProcessServer.executeAfter(): OPEARTION FAILED wi " + workitem.getProcessInstanceId() + " STATUS: " + status, this.regInfo);
			}
		}
		
		return iCreatedWorkitems;
	}
	
}
