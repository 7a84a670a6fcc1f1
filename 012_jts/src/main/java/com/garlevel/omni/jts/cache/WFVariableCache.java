/*
 * Builds a WFVariabledef for one process from VarMappingTable in VariableId order. Each variable
 * goes into two maps: under its upper-cased name, and under "variableId#0" among all fields.
 */
package com.garlevel.omni.jts.cache;

import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.dataObject.WFVariabledef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** A process's variables from VarMappingTable; key is the activity id ("0": every variable, read-write). */
public class WFVariableCache extends CachedObject
{
	protected Object create(Connection con, String engine, int processDefId, String key) throws Exception
	{
		WFVariabledef def = new WFVariabledef();
		try (PreparedStatement ps = con.prepareStatement("Select VariableId, UserDefinedName, SystemDefinedName, ExtObjId, VariableType, VariableLength, Unbounded, VariableScope"
			+ " from VarMappingTable where ProcessDefId = ? order by VariableId"))
		{
			ps.setInt(1, processDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(2);
					// A null or empty user-defined name falls back to the system-defined column
					// name.
					if (name == null || name.isEmpty())
						name = rs.getString(3);
					int ext = rs.getInt(4);
					// scope 'U' and 'I' (user and external) are writable, system variables read only
					String scope = rs.getString(8);
					// The scope test is case-sensitive. Exactly "U" or "I" gives "4", and anything
					// else, null included, gives "1".
					String rights = scope != null && (scope.equals("U") || scope.equals("I")) ? "4" : "1";
					// Only a variable with an external object id above 0 gets WFInstrumentTable as
					// its mapped table; the rest get null. An Unbounded value of "Y" in any case
					// marks an array.
					WFFieldInfo field = new WFFieldInfo(rs.getInt(1), name, ext > 0 ? "WFInstrumentTable" : null, rs.getString(3),
						ext, rs.getInt(5), rs.getInt(6), "Y".equalsIgnoreCase(rs.getString(7)), rights);
					def.getAttribMap().put(name.toUpperCase(), field);
					// The "#0" suffix marks a top-level field, so variable 3 is stored under
					// "3#0".
					def.getAllFieldInfoMap().put(rs.getInt(1) + "#0", field);
				}
			}
		}
		return def;
	}
}
