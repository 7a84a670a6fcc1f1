/*
 * Builds the GetActivityProperty reply for an activity bound to an external method. execute
 * dispatches on Option. GetActivityProperty checks the session and finds the method index: from
 * WFWebServiceTable for type W, otherwise the lowest index mapped in ExtMethodParamMappingTable.
 * It reads the method definition, then appends the process's variable mappings, the method's
 * parameter definitions and this activity's parameter mappings. The codes gathered in mainCode
 * become an error reply at the end.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Answers GetActivityProperty for the SAP (ActivityType Z) and web-service (W) invokers: the external
 * method bound to the activity, its parameters and their mappings, and for W the web-service data.
 */
public class WFActivityProperty extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		String option = parser.getValueOf("Option", "", false);
		if (option.equals("GetActivityProperty"))
			return GetActivityProperty(con, parser, gen);
		// Any other option is answered with error 105 rather than an exception.
		return gen.writeError("WFActivityProperty", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
	}

	private String GetActivityProperty(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		// mainCode stays 0 on success. 11 marks an invalid session, 18 a missing method index or
		// definition row, and 15 a database failure.
		int mainCode = 0, subCode = 0;
		String subStr = null;
		StringBuffer out = new StringBuffer(500);
		try {
			int sessionId = parser.getIntOf("SessionId", 0, false);
			int processDefId = parser.getIntOf("ProcessDefId", 0, false);
			int activityId = parser.getIntOf("ActivityId", 0, false);
			// Only W selects the web-service path; any other value, including an empty one, takes
			// the mapping-table path.
			String activityType = parser.getValueOf("ActivityType", "", true);
			if (WFSUtil.WFCheckSession(con, sessionId) == null) {
				mainCode = 11;
			} else {
				int extMethodIndex = -1;
				// wsData is filled only for W and is appended after WSDLLocation, so other types
				// carry no web-service elements.
				StringBuffer wsData = new StringBuffer();
				if (activityType.equalsIgnoreCase("W")) {
					try (PreparedStatement ps = con.prepareStatement("SELECT ExtMethodIndex, ProxyEnabled, TimeOutInterval, InvocationType,"
							+ " InputBuffer, OutputBuffer FROM WFWebServiceTable WHERE ProcessDefId = ? AND ActivityId = ?")) {
						ps.setInt(1, processDefId);
						ps.setInt(2, activityId);
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								extMethodIndex = rs.getInt(1);
								wsData.append(gen.writeValueOf("ProxyEnabled", rs.getString(2)))
										.append(gen.writeValueOf("TimeOutInterval", String.valueOf(rs.getInt(3))))
										.append(gen.writeValueOf("InvocationType", rs.getString(4)))
										.append(gen.writeValueOf("InputBuffer", rs.getString(5)))
										.append(gen.writeValueOf("OutputBuffer", rs.getString(6)));
							}
						}
					}
				} else {
					try (PreparedStatement ps = con.prepareStatement("SELECT MIN(ExtMethodIndex) FROM ExtMethodParamMappingTable"
							+ " WHERE ProcessDefId = ? AND ActivityId = ?")) {
						ps.setInt(1, processDefId);
						ps.setInt(2, activityId);
						try (ResultSet rs = ps.executeQuery()) {
							// MIN over no rows still yields one row holding NULL. The null check,
							// not rs.next alone, is what keeps extMethodIndex at -1 when the
							// activity has no mappings.
							if (rs.next() && rs.getObject(1) != null)
								extMethodIndex = rs.getInt(1);
						}
					}
				}
				// -1 is the not-found marker from both paths; a W activity without a
				// WFWebServiceTable row also ends here.
				if (extMethodIndex < 0) {
					mainCode = 18;
				} else {
					// The outer join keeps the method row even when no WebserviceInfo row matches;
					// WSDLURL then comes back null.
					try (PreparedStatement ps = con.prepareStatement("SELECT ExtAppName, ExtMethodName, ReturnType, WSDLURL FROM ExtMethodDefTable A"
							+ " LEFT OUTER JOIN WFWebserviceInfoTable B ON A.ProcessDefId = B.ProcessDefId AND A.SearchCriteria = B.WSDLURLId"
							+ " WHERE A.ProcessDefId = ? AND ExtMethodIndex = ?")) {
						ps.setInt(1, processDefId);
						ps.setInt(2, extMethodIndex);
						try (ResultSet rs = ps.executeQuery()) {
							if (!rs.next()) {
								mainCode = 18;
							} else {
								// ReturnType is read through getInt, so a NULL column appears as
								// 0.
								out.append(gen.writeValueOf("ExtMethodIndex", String.valueOf(extMethodIndex)))
										.append(gen.writeValueOf("ExtAppName", rs.getString(1)))
										.append(gen.writeValueOf("ExtMethodName", rs.getString(2)))
										.append(gen.writeValueOf("ReturnType", String.valueOf(rs.getInt(3))))
										.append(gen.writeValueOf("WSDLLocation", rs.getString(4))).append(wsData);
							}
						}
					}
				}
				if (mainCode == 0) {
					out.append("<VariableMappings>");
					// The variable mappings are filtered only by process, so every activity of the
					// process gets the same list.
					try (PreparedStatement ps = con.prepareStatement("SELECT SystemDefinedName, UserDefinedName, VariableType, ExtObjId,"
							+ " VariableId, Unbounded FROM VarMappingTable WHERE ProcessDefId = ?")) {
						ps.setInt(1, processDefId);
						try (ResultSet rs = ps.executeQuery()) {
							while (rs.next())
								out.append("<VariableMapping>").append(gen.writeValueOf("SystemDefinedName", rs.getString(1)))
										.append(gen.writeValueOf("UserDefinedName", rs.getString(2)))
										.append(gen.writeValueOf("VariableType", String.valueOf(rs.getInt(3))))
										.append(gen.writeValueOf("ExtObjId", String.valueOf(rs.getInt(4))))
										.append(gen.writeValueOf("VariableId", String.valueOf(rs.getInt(5))))
										.append(gen.writeValueOf("Unbounded", rs.getString(6))).append("</VariableMapping>");
						}
					}
					out.append("</VariableMappings><ExtMethodParamDefs>");
					// ORDER BY ParameterOrder makes the definitions come out in their declared
					// parameter order.
					try (PreparedStatement ps = con.prepareStatement("SELECT ExtMethodParamIndex, ParameterName, ParameterType, ParameterOrder,"
							+ " DataStructureId, Unbounded, ParameterScope FROM ExtMethodParamDefTable WHERE ProcessDefId = ? AND ExtMethodIndex = ?"
							+ " ORDER BY ParameterOrder")) {
						ps.setInt(1, processDefId);
						ps.setInt(2, extMethodIndex);
						try (ResultSet rs = ps.executeQuery()) {
							while (rs.next())
								out.append("<ExtMethodParamDef>")
										.append(gen.writeValueOf("ExtMethodParamIndex", String.valueOf(rs.getInt(1))))
										.append(gen.writeValueOf("ParameterName", rs.getString(2)))
										.append(gen.writeValueOf("ParameterType", String.valueOf(rs.getInt(3))))
										.append(gen.writeValueOf("ParameterOrder", String.valueOf(rs.getInt(4))))
										.append(gen.writeValueOf("DataStructureId", String.valueOf(rs.getInt(5))))
										.append(gen.writeValueOf("Unbounded", rs.getString(6)))
										.append(gen.writeValueOf("ParameterScope", rs.getString(7)))
										.append("</ExtMethodParamDef>");
						}
					}
					out.append("</ExtMethodParamDefs><ExtMethodParamMappings>");
					// Unlike the definitions, the mappings are narrowed by activity as well, so
					// only this activity's mappings appear.
					try (PreparedStatement ps = con.prepareStatement("SELECT ExtMethodParamIndex, MapType, MappedField, MappedFieldType,"
							+ " DataStructureId, VariableId, VarFieldId FROM ExtMethodParamMappingTable"
							+ " WHERE ProcessDefId = ? AND ActivityId = ? AND ExtMethodIndex = ?")) {
						ps.setInt(1, processDefId);
						ps.setInt(2, activityId);
						ps.setInt(3, extMethodIndex);
						try (ResultSet rs = ps.executeQuery()) {
							while (rs.next())
								out.append("<ExtMethodParamMapping>")
										.append(gen.writeValueOf("ExtMethodParamIndex", String.valueOf(rs.getInt(1))))
										.append(gen.writeValueOf("MapType", rs.getString(2)))
										.append(gen.writeValueOf("MappedField", rs.getString(3)))
										.append(gen.writeValueOf("MappedFieldType", rs.getString(4)))
										.append(gen.writeValueOf("DataStructureId", String.valueOf(rs.getInt(5))))
										.append(gen.writeValueOf("VariableId", String.valueOf(rs.getInt(6))))
										.append(gen.writeValueOf("VarFieldId", String.valueOf(rs.getInt(7))))
										.append("</ExtMethodParamMapping>");
						}
					}
					out.append("</ExtMethodParamMappings>");
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; JTSException and WFSException from the parser or
			// the session check propagate to the caller.
			mainCode = 15;
			subCode = 801;
			subStr = e.getMessage();
		}
		// Code 15 is reported as FATAL and all others as TEMPORARY. The description is the SQL
		// message when there is one, otherwise the message for subCode, which is 0 for codes 11
		// and 18.
		if (mainCode != 0)
			return WFSUtil.generalError("GetActivityProperty", parser.getValueOf("EngineName", "", true), gen, mainCode, subCode,
					mainCode == 15 ? "FATAL" : "TEMPORARY", WFSErrorMsg.getMessage(mainCode), subStr != null ? subStr : WFSErrorMsg.getMessage(subCode));
		// On success the collected elements sit between the MainCode 0 block and the closing tag.
		return gen.createOutputFile("GetActivityProperty") + "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" + out
				+ gen.closeOutputFile("GetActivityProperty");
	}
}
