package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Like LoadProcedure, but takes the script list from a folder instead of Procedure.xml: every
 * file in the folder, in name order (the misc scripts run after cabinet creation).
 */
class FileLoader
{
	private String[] files;

	FileLoader(String folder)
	{
	}

	/** Lists the files of the folder; false when it does not exist or holds none. */
	boolean loadFiles(String folder)
	{
		files = new File(folder).list((dir, name) -> new File(dir, name).isFile());
		if (files == null || files.length == 0)
			return false;
		Arrays.sort(files);
		return true;
	}

	int getMaxProcedureId()
	{
		return files == null ? 0 : files.length;
	}

	/**
	 * The text of the id-th script of folder, decoded as LoadProcedure decodes the scripts of
	 * Procedure.xml when decrypt is set; "" when it cannot be read.
	 */
	String getProcedure(int id, String folder, boolean decrypt)
	{
		try {
			byte[] content = Files.readAllBytes(new File(folder, files[id]).toPath());
			String text = decrypt ? JTSSecurity.decode(content, "8859_1") : new String(content);
			return text.replace('\r', ' ');
		} catch (Exception e) {
			return "";
		}
	}
}
