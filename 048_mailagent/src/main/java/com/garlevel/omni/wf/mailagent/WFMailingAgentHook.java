package com.garlevel.omni.wf.mailagent;

/**
 * For adding any user-specific code Please extend this class.
 */

public class WFMailingAgentHook
{
     /**
      * Returns an empty subject by default; subclasses override it to supply one.
      */
     public String updateMailSubject(MailAgentRegInfo regInfo)
     {
		 return "";
	 }
}
