/*
 * Reads each VarMappingTable row of one process into a WFAttributedef, keyed by upper-cased name.
 * Each row becomes a WMAttribute carrying its system-defined column name, external object id,
 * type, one-letter scope, length and precision.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WMAttribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** A process's attributes from VarMappingTable by user-defined name: column (SystemDefinedName), external object, type, scope, length and precision. */
public class WFAttributeCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		WFAttributedef def = new WFAttributedef();
		try (PreparedStatement ps = con.prepareStatement("Select UserDefinedName, SystemDefinedName, ExtObjId, VariableType, VariableScope, VariableLength, VarPrecision"
			+ " from VarMappingTable where ProcessDefId = ?"))
		{
			ps.setInt(1, processDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// The user-defined name is preferred. When it is null or empty, the
					// system-defined column name becomes the key instead.
					String name = rs.getString(1) == null || rs.getString(1).isEmpty() ? rs.getString(2) : rs.getString(1);
					String scope = rs.getString(5);
					// A null or empty VariableScope defaults to 'U'. Otherwise only its first
					// character is kept.
					WMAttribute att = new WMAttribute(rs.getString(2), rs.getInt(3), rs.getInt(4), scope == null || scope.isEmpty() ? 'U' : scope.charAt(0));
					att.length = rs.getInt(6);
					att.precision = rs.getInt(7);
					// Upper-casing the key makes lookups ignore case. A later row whose name
					// differs only in case replaces the earlier entry.
					def.getAttribMap().put(name.toUpperCase(), att);
				}
			}
		}
		return def;
	}
}
