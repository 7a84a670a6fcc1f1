/*
 * Starts a transaction server on a free port, logs on, and checks GetActivityProperty three ways:
 * an unknown session answers 11; activity 3 of process 9301, seeded here with one external method,
 * two parameters and one field mapping, answers 0 with the method name, index, both parameter
 * names and the mapped field; and activity 4, which has no mapping, answers 18. The seeded rows
 * are removed in an inner finally, then the session is disconnected and the server killed in an
 * outer one, so the cabinet is left as it was found.
 */
package com.garlevel.omni.jts.txn.wapi.activity;

import com.garlevel.omni.jts.srvr.ServerFolder;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.omni.wf.util.xml.api.CreateXML;

/**
 * GetActivityProperty, as the SAP and web-service invokers ask it, from a server started on a copy
 * of 011_jts/server over the workflow cabinet omnicab.
 */
class ActivityPropertyTest
{
	@TempDir
	Path work;
	/**
	 * Set at the start of the test; the disconnect in the outer finally reads it to reach the same
	 * server.
	 */
	int port;

	@Test
	void answersTheMethodAndParametersOfTheActivity() throws Exception
	{
		Path folder = work.resolve("server");
		port = ServerFolder.freePort();
		// Started before the try so that the outer finally can always kill the process, even when
		// the database connection or the log-on fails.
		Process server = ServerFolder.startServer(folder, port, ServerFolder.freePort());
		// Stays null until logOn returns, so the cleanup sends WMDisConnect only for a session
		// that was actually opened.
		String session = null;
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/omnicab", "omni", "omni");
				Statement st = con.createStatement()) {
			session = ServerFolder.logOn(port, folder);
			// Session id -7 is never issued, so the server answers 11 before it reads any activity
			// data.
			String invalid = ServerFolder.call(port, CreateXML.GetActivityProperty("omnicab", "-7", "3", "9301", "Z", "Y", true).toString());
			assertEquals("11", value(invalid, "MainCode"), invalid);

			// The mapping table the server reads is not yet in db/postgres: made here and dropped after.
			java.sql.ResultSet t = st.executeQuery("SELECT to_regclass('extmethodparammappingtable') IS NULL");
			t.next();
			// to_regclass gives null for an absent table, so made is true exactly when the next
			// statement creates the table, and the cleanup then drops it instead of only deleting
			// rows.
			boolean made = t.getBoolean(1);
			st.execute("CREATE TABLE IF NOT EXISTS ExtMethodParamMappingTable (ProcessDefId int, ActivityId int, RuleId int,"
					+ " RuleOperationOrderId int, MapType char(1), ExtMethodIndex int, ExtMethodParamIndex int, MappedField varchar(255),"
					+ " MappedFieldType char(1), DataStructureId int, VariableId int, VarFieldId int)");
			try {
				// ExtAppType 'Z' matches the "Z" passed to GetActivityProperty, and ExtMethodIndex
				// 5 links this row to both parameter rows and to the mapping row.
				st.execute("INSERT INTO ExtMethodDefTable (ProcessDefId, ExtMethodIndex, ExtAppName, ExtAppType, ExtMethodName, ReturnType) VALUES (9301, 5, 'ZSAPAPP', 'Z', 'BAPI_GET', 10)");
				st.execute("INSERT INTO ExtMethodParamDefTable (ProcessDefId, ExtMethodIndex, ExtMethodParamIndex,"
						+ " ParameterName, ParameterType, ParameterOrder, DataStructureId) VALUES (9301, 5, 1, 'Customer', 10, 1, 0), (9301, 5, 2, 'Fault', 10, 2, 0)");
				// Only activity 3 gets a mapping row (method 5, parameter 1 to field CustName),
				// which is why activity 4 below has nothing to answer.
				st.execute("INSERT INTO ExtMethodParamMappingTable (ProcessDefId, ActivityId, MapType, ExtMethodIndex,"
						+ " ExtMethodParamIndex, MappedField, MappedFieldType, DataStructureId, VariableId, VarFieldId) VALUES (9301, 3, 'F', 5, 1, 'CustName', 'Q', 0, 0, 0)");
				String r = ServerFolder.call(port, CreateXML.GetActivityProperty("omnicab", session, "3", "9301", "Z", "Y", true).toString());
				assertEquals("0", value(r, "MainCode"), r);
				assertEquals("BAPI_GET", value(r, "ExtMethodName"), r);
				assertEquals("5", value(r, "ExtMethodIndex"), r);
				assertTrue(r.contains("<ParameterName>Customer</ParameterName>") && r.contains("<ParameterName>Fault</ParameterName>")
						&& r.contains("<MappedField>CustName</MappedField>"), r);
				String none = ServerFolder.call(port, CreateXML.GetActivityProperty("omnicab", session, "4", "9301", "Z", "Y", true).toString());
				assertEquals("18", value(none, "MainCode"), none);
			} finally {
				// Child rows go first: the mapping table, then the parameter definitions, then the
				// method definition, all limited to process 9301.
				st.execute(made ? "DROP TABLE ExtMethodParamMappingTable" : "DELETE FROM ExtMethodParamMappingTable WHERE ProcessDefId = 9301");
				st.execute("DELETE FROM ExtMethodParamDefTable WHERE ProcessDefId = 9301");
				st.execute("DELETE FROM ExtMethodDefTable WHERE ProcessDefId = 9301");
			}
		} finally {
			// The nested try makes sure the server is killed even when the disconnect call throws.
			try {
				if (session != null)
					ServerFolder.call(port, "<WMDisConnect_Input><Option>WMDisConnect</Option><SessionId>" + session + "</SessionId><EngineName>omnicab</EngineName></WMDisConnect_Input>");
			} finally {
				server.destroyForcibly();
			}
		}
	}

	static String value(String xml, String tag)
	{
		// Returns the text of the first element with that tag, or null when none is found; because
		// [^<]* stops at '<', an element that holds child elements never matches. For example,
		// value("<MainCode>0</MainCode>", "MainCode") gives "0".
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
