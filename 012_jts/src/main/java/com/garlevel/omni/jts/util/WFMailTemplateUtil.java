/*
 * Reads one process's mail template as text from the Omniflow_Config_Location folder.
 */
package com.garlevel.omni.jts.util;

import java.io.File;

/** Mail templates of the processes: WFSConfig/MailTemplates/&lt;processDefId&gt;.txt in the configuration folder ("" when none). */
public class WFMailTemplateUtil
{
	private static final WFMailTemplateUtil instance = new WFMailTemplateUtil();

	public static WFMailTemplateUtil getSharedInstance() { return instance; }

	public String getTemplate(int processDefId) throws java.io.IOException
	{
		// For process 7 the file is WFSConfig/MailTemplates/7.txt under that folder. An unknown
		// location gives "", which leaves the path relative to the working directory.
		File f = new File(WFConfigurationLocator.getSharedInstance().getPath("Omniflow_Config_Location"),
			"WFSConfig" + File.separator + "MailTemplates" + File.separator + processDefId + ".txt");
		// A missing file, or a directory in its place, gives "" rather than an exception.
		return f.isFile() ? WFSUtil.readFile(f) : "";
	}
}
