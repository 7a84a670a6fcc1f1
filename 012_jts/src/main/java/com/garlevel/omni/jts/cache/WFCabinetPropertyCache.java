package com.garlevel.omni.jts.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The index (as text) of the cabinet's folder named by the key (ProcessFolder, QueueFolder); null when there is none. */
public class WFCabinetPropertyCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("Select FolderIndex from PDBFolder where Name = ?"))
		{
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
