package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;

public class WFCmdCommit extends WFCommand {
        public WFCmdCommit(PSRegInfo iRegInfo) {
		regInfo = iRegInfo;
	}
	
	// Stores the target activity name (or the previous stage) in the SaveStage attribute
	public void execute(WFWorkitem iWorkitem) {
		PSUtility.writeOut("WFCmdCommit.execute(): going to execute for wi " + iWorkitem.getProcessInstanceId(), regInfo);
		
		StringBuffer strQuery = new StringBuffer(100);

		String strAttributeValue ="";

		// Get actual target activity Id from WFWorkitem 
		int targetActId = iWorkitem.getTargetActivityId();

		// If none, then get value from PreviousStage attribute of WFWorkitm
		if(targetActId <=0)
		{
			strAttributeValue = iWorkitem.getValueOf("PreviousStage");
		}
		else
		{
			// Else take activity name from WFActivities object in the WFProcess
			WFActivity act = iWorkitem.getProcess().getActivities().get(targetActId);
			// An id with no matching activity falls back to PreviousStage, the same as no target.
			if(act != null)
				strAttributeValue = act.getActivityName();
			else 
				strAttributeValue = iWorkitem.getValueOf("PreviousStage");
		}

		// A null or blank value leaves SaveStage as it was; it is never cleared.
		if(strAttributeValue!=null && !strAttributeValue.trim().equals(""))
		{
			iWorkitem.setValueOf("SaveStage",strAttributeValue); 
		}	


		PSUtility.writeOut("WFCmdCommit.execute(): SUCCESS wi " + iWorkitem.getProcessInstanceId(), regInfo);

	}

	/**
	 * The string is not parsed, so malformed input is accepted silently.
	 */
	public void set(String iXML) {}  

	// The command takes no parameters
	public void set(XMLParser iXMLParser) {}
}
