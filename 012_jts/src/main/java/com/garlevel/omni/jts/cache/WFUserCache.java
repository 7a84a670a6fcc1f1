/*
 * Looks up a user's personal and family names in WFUserView by a key "userId#id" or
 * "userName#name". It returns a WFUserInfo, or null when no row matches.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFUserInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** A user's names by "userName#name" or "userId#id", from WFUserView. */
public class WFUserCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		int at = key.indexOf('#');
		// Any prefix other than "userId" (any case) searches by UserName. A key without '#' makes
		// substring(0, -1) throw.
		boolean byId = key.substring(0, at).equalsIgnoreCase("userId");
		try (PreparedStatement ps = con.prepareStatement("Select PersonalName, FamilyName from WFUserView where " + (byId ? "UserIndex" : "UserName") + " = ?"))
		{
			if (byId)
				ps.setInt(1, Integer.parseInt(key.substring(at + 1)));
			else
				ps.setString(1, key.substring(at + 1));
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new WFUserInfo(rs.getString(1), rs.getString(2)) : null;
			}
		}
	}
}
