package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFReportInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the workflow transactions: SQL text for each database type (1 MSSQL, 2 Oracle,
 * 3 PostgreSQL, 4 DB2), the session check, logging, error replies and JDBC wrappers.
 */
public class WFSUtil
{
	public static final int MSSQL = 1, ORACLE = 2, POSTGRES = 3, DB2 = 4;
	/** Workflow attribute types. */
	public static final int WF_INT = 3, WF_LONG = 4, WF_FLT = 6, WF_DAT = 8, WF_STR = 10, WF_BOOLEAN = 12, WF_SHORTDAT = 15;
	private static final SecureRandom random = new SecureRandom();

	// ---- logging ----
	public static void printOut(String msg) { System.out.println(msg); }
	public static void printOut(String engine, String msg) { System.out.println("[" + engine + "] " + msg); }
	public static void printOut(Throwable t) { t.printStackTrace(System.out); }
	public static void printOut(String engine, Throwable t) { System.out.println("[" + engine + "] " + t); t.printStackTrace(System.out); }
	public static void printErr(String msg) { System.err.println(msg); }
	public static void printErr(String engine, String msg) { System.err.println("[" + engine + "] " + msg); }
	public static void printErr(String msg, Throwable t) { System.err.println(msg + " " + t); t.printStackTrace(); }
	public static void printErr(String engine, String msg, Throwable t) { System.err.println("[" + engine + "] " + msg + " " + t); t.printStackTrace(); }
	public static void printErr(XMLParser parser, String msg) { printErr(parser.getValueOf("EngineName"), msg); }
	public static void printErr(XMLParser parser, String msg, Throwable t) { printErr(parser.getValueOf("EngineName"), msg, t); }

	public static void writeLog(String source, String msg) { System.out.println(source + ": " + msg); }
	/** A SharePoint call and its answer, to the server's web-service log. */
	public static void writeSPLog(String request, String response) { com.garlevel.omni.jts.srvr.DatabaseTransactionServer.webserviceLog.debug(request + response); }
	public static void writeLog(String source, String option, long startTime, long endTime, int status, String input, String output)
	{
		System.out.println(source + " " + option + " took " + (endTime - startTime) + " ms, status " + status);
	}
	public static void writeLog(String source, String option, long startTime, long endTime, int status) { writeLog(source, option, startTime, endTime, status, null, null); }
	public static void writeLog(String source, String option, long startTime, long endTime, int status, String output) { writeLog(source, option, startTime, endTime, status, null, output); }
	/** A transaction on a cabinet: also names the cabinet, the session and user, and the time spent getting the connection. */
	public static void writeLog(String source, String option, long startTime, long endTime, int status, String output, String engine, boolean xmlLog, long connectTime, int sessionId, int userId)
	{
		writeLog(source + " [" + engine + "] session " + sessionId + " user " + userId + " connect " + connectTime + " ms", option, startTime, endTime, status, null, output);
	}
	public static void writeLog(String input, String output, String engine, boolean xmlLog) { writeLog(engine, input + "\n" + output); }

	// ---- session ----
	/** The participant of a live session, or null when the session is unknown. */
	public static WFParticipant WFCheckSession(Connection con, int sessionId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Select UserID, UserName, ParticipantType, Scope, Locale from WFSessionView where SessionID = ?"))
		{
			ps.setInt(1, sessionId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				String type = rs.getString(3);
				return new WFParticipant(rs.getInt(1), rs.getString(2), type == null || type.isEmpty() ? 'U' : type.charAt(0), rs.getString(4), rs.getString(5));
			}
		}
	}

	/**
	 * With OmniService Y a workflow option acts as the internal routing server and checks no session. A client's
	 * request (the socket server, the client bean) may carry that flag only with a live SessionId; otherwise it is
	 * refused with main code 11 before it runs. The server's own in-process requests don't pass through here.
	 */
	public static void checkOmniServiceSession(Connection con, XMLParser parser) throws SQLException, com.garlevel.omni.jts.excp.JTSException
	{
		if (parser.getCharOf("OmniService", 'N', true) != 'Y')
			return;
		int sessionId;
		try { sessionId = Integer.parseInt(parser.getValueOf("SessionId").trim()); } catch (NumberFormatException e) { sessionId = 0; }
		if (WFCheckSession(con, sessionId) == null)
			throw new com.garlevel.omni.jts.excp.WFSException(11, 0, "TEMPORARY", com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(11),
				com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(11));
	}

	/** The nested error reply: Exception with main and sub code, type, subject and description. */
	public static String generalError(String option, String engine, XMLGenerator gen, int mainCode, int subCode, String errType, String subject, String descr)
	{
		StringBuffer out = new StringBuffer();
		out.append(gen.createOutputFile(option));
		out.append("<Exception>\n");
		out.append(gen.writeValueOf("MainCode", String.valueOf(mainCode)));
		out.append(gen.writeValueOf("SubErrorCode", String.valueOf(subCode)));
		out.append(gen.writeValueOf("TypeOfError", errType));
		out.append(gen.writeValueOf("Subject", subject));
		out.append(gen.writeValueOf("Description", descr));
		out.append("</Exception>\n");
		out.append(gen.closeOutputFile(option));
		return out.toString();
	}

	// ---- SQL text per database type ----
	public static String TO_STRING(String val, boolean quoted, int dbType)
	{
		if (!quoted)
			return dbType == POSTGRES ? "UPPER(" + val + ")" : val;
		if (val == null)
			return "NULL";
		String q = "'" + val.replace("'", "''") + "'";
		return dbType == MSSQL ? "N" + q : q;
	}

	/** Doubles single quotes; in query mode (isQueryParamString) the text stays as it is. */
	public static String TO_SANITIZE_STRING(String in, boolean isQueryParamString)
	{
		if (in == null)
			return null;
		return isQueryParamString ? in : in.replace("'", "''");
	}

	/**
	 * Whether the client's filter is a condition on the columns of the rows read and no more:
	 * column names, numbers and quoted strings compared with =, <>, !=, <, <=, >, >=, [NOT] LIKE,
	 * IS [NOT] NULL, [NOT] IN (...) and [NOT] BETWEEN ... AND ..., joined with AND, OR and NOT and
	 * grouped in parentheses. An empty filter passes. The filter goes into the query as it stands,
	 * so anything else (a function, a subquery, a second statement, a comment, an open quote) fails.
	 */
	public static boolean isValidFilter(String filter)
	{
		String text = (filter == null) ? "" : filter.trim();
		String keywords = " AND OR NOT IS NULL LIKE IN BETWEEN ";
		java.util.List<String> tokens = new java.util.ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*([Nn]?'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)?|<>|!=|<=|>=|[=<>(),])").matcher(text);
		for(int at = 0; at < text.length(); at = m.end())
		{
			if(!m.region(at, text.length()).lookingAt())
				return false;
			String token = m.group(1).toUpperCase(java.util.Locale.ROOT);
			// A column, number or string stands as "?", a keyword or sign as itself.
			tokens.add(keywords.contains(" " + token + " ") || "=<>!(),".indexOf(token.charAt(0)) >= 0 ? token : "?");
		}
		if(tokens.isEmpty())
			return true;
		tokens.add("");
		int i = 0;
		int depth = 0;
		while(true)
		{
			while(tokens.get(i).equals("NOT") || tokens.get(i).equals("("))
			{
				if(tokens.get(i++).equals("("))
					depth++;
			}
			if(!tokens.get(i++).equals("?"))
				return false;
			boolean not = tokens.get(i).equals("NOT");
			if(not)
				i++;
			String test = tokens.get(i++);
			if(test.equals("IS") && !not)
			{
				if(tokens.get(i).equals("NOT"))
					i++;
				if(!tokens.get(i++).equals("NULL"))
					return false;
			}
			else if(test.equals("IN"))
			{
				if(!tokens.get(i++).equals("("))
					return false;
				do
				{
					if(!tokens.get(i++).equals("?"))
						return false;
				} while(tokens.get(i++).equals(","));
				if(!tokens.get(i - 1).equals(")"))
					return false;
			}
			else if(test.equals("BETWEEN"))
			{
				if(!tokens.get(i++).equals("?") || !tokens.get(i++).equals("AND") || !tokens.get(i++).equals("?"))
					return false;
			}
			else if(!(test.equals("LIKE") || (!not && " = <> != < <= > >= ".contains(" " + test + " "))) || !tokens.get(i++).equals("?"))
				return false;
			while(depth > 0 && tokens.get(i).equals(")"))
			{
				i++;
				depth--;
			}
			String next = tokens.get(i++);
			if(next.equals(""))
				return depth == 0;
			if(!next.equals("AND") && !next.equals("OR"))
				return false;
		}
	}

	public static String TO_STRING(String val, boolean quoted, int dbType, String caller) { return TO_STRING(val, quoted, dbType); }

	/** A date-time ("yyyy-MM-dd[ HH:mm:ss[.fff]]") as SQL: a quoted value, or an expression such as "?". */
	public static String TO_DATE(String val, boolean quoted, int dbType)
	{
		if (val == null)
			return "NULL";
		String v = quoted ? "'" + val.replace("'", "''").trim() + "'" : val;
		switch (dbType)
		{
		case MSSQL: return "CONVERT(DATETIME," + v + ",121)";
		case ORACLE: return "TO_DATE(SUBSTR(" + v + ",1,19),'YYYY-MM-DD HH24:MI:SS')";
		case POSTGRES: return "CAST(" + v + " AS TIMESTAMP)";
		default: return "TIMESTAMP(" + v + ")";
		}
	}

	public static String TO_SHORT_DATE(String val, boolean quoted, int dbType)
	{
		if (val == null)
			return "NULL";
		String v = quoted ? "'" + val.replace("'", "''").trim() + "'" : val;
		switch (dbType)
		{
		case MSSQL: return "CONVERT(DATETIME,CONVERT(VARCHAR(10)," + v + ",20),20)";
		case ORACLE: return quoted ? "TO_DATE(SUBSTR(" + v + ",1,10),'YYYY-MM-DD')" : "TRUNC(" + v + ")";
		case POSTGRES: return "CAST(" + v + " AS DATE)";
		default: return "DATE(" + v + ")";
		}
	}

	public static String TO_NUMBER(String val, boolean quoted, int dbType)
	{
		if (quoted)
			return String.valueOf(new java.math.BigDecimal(val.trim()));
		return dbType == MSSQL ? "CONVERT(FLOAT," + val + ")" : dbType == ORACLE ? "TO_NUMBER(" + val + ")" : "CAST(" + val + " AS NUMERIC)";
	}

	public static String TO_CHAR(String expr, int length, int dbType)
	{
		return dbType == MSSQL ? "CONVERT(NVARCHAR(" + length + ")," + expr + ")" : dbType == ORACLE ? "TO_CHAR(" + expr + ")" : "CAST(" + expr + " AS VARCHAR(" + length + "))";
	}

	/** A value of a workflow attribute type as SQL text. */
	public static String TO_SQL(String value, int wfType, int dbType, boolean quoted)
	{
		if (value == null || (value.trim().isEmpty() && wfType != WF_STR))
			return "NULL";
		switch (wfType)
		{
		case WF_INT: case WF_LONG: case WF_FLT: case WF_BOOLEAN:
			return quoted ? TO_NUMBER(value, true, dbType) : value;
		case WF_DAT: return TO_DATE(value, quoted, dbType);
		case WF_SHORTDAT: return TO_SHORT_DATE(value, quoted, dbType);
		default: return TO_STRING(value, quoted, dbType);
		}
	}

	public static String TO_SQL(String value, int wfType, int dbType, boolean quoted, String caller) { return TO_SQL(value, wfType, dbType, quoted); }

	public static int JDBCTYPE_TO_WFSTYPE(int jdbcType)
	{
		switch (jdbcType)
		{
		case Types.SMALLINT: case Types.INTEGER: case Types.TINYINT: return WF_INT;
		case Types.BIGINT: return WF_LONG;
		case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.DOUBLE: case Types.REAL: return WF_FLT;
		case Types.DATE: case Types.TIMESTAMP: case Types.TIME: return WF_DAT;
		case Types.BIT: case Types.BOOLEAN: return WF_BOOLEAN;
		default: return WF_STR;
		}
	}

	public static void DB_SetString(int index, String val, PreparedStatement ps, int dbType) throws SQLException
	{
		if (val == null)
			ps.setNull(index, Types.VARCHAR);
		else
			ps.setString(index, val);
	}

	public static String DB_LEN(String expr, int dbType) { return (dbType == MSSQL ? "LEN(" : "LENGTH(") + expr + ")"; }
	public static String length(int dbType) { return dbType == MSSQL ? "LEN" : "LENGTH"; }
	public static String substring(int dbType) { return dbType == MSSQL ? "SUBSTRING" : "SUBSTR"; }
	public static String concat(int dbType) { return dbType == MSSQL ? " + " : " || "; }
	public static String isnull(int dbType) { return dbType == MSSQL ? "ISNULL" : dbType == ORACLE ? "NVL" : "COALESCE"; }
	public static String isnull(String expr, String dflt, int dbType) { return isnull(dbType) + "(" + expr + "," + dflt + ")"; }
	public static String charIndex(int dbType, String find, String in)
	{
		return dbType == MSSQL ? "CHARINDEX(" + find + "," + in + ")" : dbType == ORACLE ? "INSTR(" + in + "," + find + ")" : "POSITION(" + find + " IN " + in + ")";
	}
	public static String getDate(int dbType) { return dbType == MSSQL ? "getDate()" : dbType == ORACLE ? "SYSDATE" : "CURRENT_TIMESTAMP"; }
	public static String getDATEType(int dbType) { return dbType == ORACLE ? "DATE" : dbType == POSTGRES ? "TIMESTAMP" : "DATETIME"; }
	public static String getNVARCHARType(int dbType) { return dbType == ORACLE ? "NVARCHAR2" : dbType == POSTGRES ? "VARCHAR" : "NVARCHAR"; }
	public static String getDummyTableName(int dbType) { return dbType == ORACLE ? " FROM DUAL " : dbType == DB2 ? " FROM SYSIBM.SYSDUMMY1 " : ""; }
	public static String getTableLockHintStr(int dbType) { return dbType == MSSQL ? " WITH (NOLOCK) " : ""; }
	public static String getQueryLockHintStr(int dbType) { return ""; }
	public static String getLockPrefixStr(int dbType) { return dbType == MSSQL ? " WITH (UPDLOCK) " : ""; }
	public static String getLockSuffixStr(int dbType) { return dbType == MSSQL ? "" : " FOR UPDATE "; }
	public static String getRowLockPrefixStr(int dbType) { return dbType == MSSQL ? " WITH (ROWLOCK, UPDLOCK) " : ""; }
	public static String getFetchPrefixStr(int dbType, int count) { return dbType == MSSQL ? " TOP " + count + " " : ""; }

	/** Limits a query to count rows; where is " Where " or " and " as the query needs for Oracle's ROWNUM. */
	public static String getFetchSuffixStr(int dbType, int count, String where)
	{
		switch (dbType)
		{
		case ORACLE: return where + " ROWNUM <= " + count;
		case POSTGRES: return " LIMIT " + count;
		case DB2: return " FETCH FIRST " + count + " ROWS ONLY";
		default: return "";
		}
	}

	public static String DATEADD(int part, String amount, String expr, int dbType)
	{
		String[] ms = {"", "year", "month", "", "day", "", "day", "hour", "minute", "second"};
		String unit = part >= 0 && part < ms.length && !ms[part].isEmpty() ? ms[part] : "day";
		if (dbType == MSSQL)
			return "DATEADD(" + unit + "," + amount + "," + expr + ")";
		if (dbType == ORACLE)
			return "(" + expr + " + " + (unit.equals("year") || unit.equals("month") ? "NUMTOYMINTERVAL(" : "NUMTODSINTERVAL(") + amount + ",'" + unit.toUpperCase() + "'))";
		return "(" + expr + " + (" + amount + ") * INTERVAL '1 " + unit + "')";
	}

	public static String DATEDIFF(int part, String from, String to, int dbType)
	{
		String[] ms = {"", "year", "month", "", "day", "", "day", "hour", "minute", "second"};
		String unit = part >= 0 && part < ms.length && !ms[part].isEmpty() ? ms[part] : "day";
		long secs = unit.equals("day") ? 86400 : unit.equals("hour") ? 3600 : unit.equals("minute") ? 60 : 1;
		String mon = !unit.equals("year") && !unit.equals("month") ? null : dbType == POSTGRES
			? "(EXTRACT(YEAR FROM AGE(" + to + ", " + from + ")) * 12 + EXTRACT(MONTH FROM AGE(" + to + ", " + from + ")))"
			: "MONTHS_BETWEEN(" + to + ", " + from + ")";
		if (dbType == MSSQL)
			return "DATEDIFF(" + unit + "," + from + "," + to + ")";
		if (mon != null)
			return "FLOOR(" + mon + (unit.equals("year") ? " / 12" : "") + ")";
		if (dbType == ORACLE)
			return "FLOOR((" + to + " - " + from + ") * " + (86400 / secs) + ")";
		return "FLOOR(EXTRACT(EPOCH FROM (" + to + " - " + from + ")) / " + secs + ")";
	}

	/** Quoted text for a VALUES list, or NULL. */
	public static String appendDBString(String val) { return val == null ? "NULL" : "'" + val.replace("'", "''") + "'"; }

	public static String convertToPostgresLikeSQLString(String val) { return val == null ? null : val.replace('*', '%').replace('?', '_'); }

	public static String join(int dbType, String query) { return query; }

	public static String casesql(String expr, String v1, String r1, String v2, String r2, String v3, String r3, String dflt, int dbType)
	{
		return "CASE " + expr + " WHEN " + v1 + " THEN " + r1 + " WHEN " + v2 + " THEN " + r2 + " WHEN " + v3 + " THEN " + r3 + " ELSE " + dflt + " END";
	}

	public static String getOperator(int op)
	{
		switch (op)
		{
		case 1: return " < ";
		case 2: return " <= ";
		case 3: return " = ";
		case 4: return " != ";
		case 5: return " > ";
		case 6: return " >= ";
		case 7: return " LIKE ";
		case 8: return " NOT LIKE ";
		default: return " = ";
		}
	}

	/** "column LIKE 'prefix%'", case-insensitive where asked, '*' standing for any text. */
	public static String getLikeFilterStr(XMLParser parser, String column, String prefix, int dbType, boolean upper)
	{
		String pat = prefix.replace("*", "%");
		if (!pat.endsWith("%"))
			pat += "%";
		String col = upper ? "UPPER(" + column + ")" : column;
		return col + " LIKE " + TO_STRING(upper ? pat.toUpperCase() : pat, true, dbType);
	}

	public static String getLikeFilterStr(XMLParser parser, String column, String prefix, int dbType, boolean upper, int varType)
	{
		return varType == WF_STR || varType == 0 ? getLikeFilterStr(parser, column, prefix, dbType, upper) : column + " = " + TO_SQL(prefix, varType, dbType, true);
	}

	public static String getTempTableName(Connection con, String name, int dbType) { return dbType == MSSQL ? "#" + name : name; }

	public static void createTempTable(Statement stmt, String name, String columns, int dbType) throws SQLException
	{
		stmt.execute((dbType == MSSQL ? "CREATE TABLE " : dbType == ORACLE ? "CREATE GLOBAL TEMPORARY TABLE " : "CREATE TEMPORARY TABLE ") + name + " (" + columns + ")"
			+ (dbType == ORACLE ? " ON COMMIT PRESERVE ROWS" : ""));
	}

	public static void createTempTable(Statement stmt, String name, String columns, String index, String indexColumns, int dbType) throws SQLException
	{
		createTempTable(stmt, name, columns, dbType);
		if (index != null && !index.isEmpty())
			stmt.execute("CREATE INDEX " + index + " ON " + name + " (" + indexColumns + ")");
	}

	public static void dropTempTable(Statement stmt, String name, int dbType) throws SQLException
	{
		stmt.execute("DROP TABLE " + name);
	}

	/** The next value of a sequence. */
	public static String nextVal(Connection con, String sequence, int dbType) throws SQLException
	{
		String sql = dbType == ORACLE ? "SELECT " + sequence + ".NEXTVAL FROM DUAL" : dbType == POSTGRES ? "SELECT NEXTVAL('" + sequence + "')" : "SELECT NEXT VALUE FOR " + sequence;
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			rs.next();
			return rs.getString(1);
		}
	}

	public static boolean compareRights(String have, String need)
	{
		if (have == null || need == null)
			return false;
		for (int i = 0; i < need.length(); i++)
			if (need.charAt(i) == '1' && (i >= have.length() || have.charAt(i) != '1'))
				return false;
		return true;
	}

	public static String handleSpecialCharInXml(String val)
	{
		if (val == null)
			return null;
		return val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String replace(String in, String from, String to)
	{
		return in == null || from == null || from.isEmpty() ? in : in.replace(from, to == null ? "" : to);
	}

	public static String replaceIgnoreCase(String in, String from, String to)
	{
		return in == null ? null : in.replaceAll("(?i)" + java.util.regex.Pattern.quote(from), java.util.regex.Matcher.quoteReplacement(to));
	}

	public static String readFile(String path) throws java.io.IOException { return readFile(new File(path)); }
	public static String readFile(File f) throws java.io.IOException
	{
		try (InputStream in = new FileInputStream(f))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A random digit string in the radix, of the length of the percentage (at least 1). */
	public static String generateRandomPattern(int percentage, int radix)
	{
		int r = radix < Character.MIN_RADIX || radix > Character.MAX_RADIX ? 10 : radix;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.max(1, percentage); i++)
			sb.append(Character.forDigit(random.nextInt(r), r));
		return sb.toString();
	}

	/** Minutes between two "yyyy-MM-dd HH:mm:ss" times. */
	public static int getTimeDiff(String from, String to) throws java.text.ParseException
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (int) ((f.parse(to).getTime() - f.parse(from).getTime()) / 60000);
	}

	public static int getTimeDiff(String from, String to, String engine) throws java.text.ParseException { return getTimeDiff(from, to); }

	public static String getDateTimeFormat() { return "yyyy-MM-dd HH:mm:ss"; }

	/**
	 * From and to dates ("yyyy-MM-dd") of the period that ends today: duration 'W'eek, 'M'onth,
	 * 'Q'uarter, 'Y'ear, else one day.
	 */
	public static String[] dateCalculator(char duration, char reportType, int dbType)
	{
		Calendar to = Calendar.getInstance();
		Calendar from = (Calendar) to.clone();
		switch (duration)
		{
		case 'W': from.add(Calendar.DATE, -7); break;
		case 'M': from.add(Calendar.MONTH, -1); break;
		case 'Q': from.add(Calendar.MONTH, -3); break;
		case 'Y': from.add(Calendar.YEAR, -1); break;
		default: from.add(Calendar.DATE, -1);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return new String[] {f.format(from.getTime()), f.format(to.getTime())};
	}

	public static String[] dateCalculator(char duration, char reportType, int dbType, XMLParser parser) { return dateCalculator(duration, reportType, dbType); }

	/**
	 * How a report groups the rows of the column: the interval number within the period (week,
	 * quarter, month, day of year or year, by report type 'W', 'Q', 'M', 'D', 'Y') and SQL for the
	 * start and end of each interval.
	 */
	public static WFReportInfo getReportGroupBy(char reportType, int dbType, String column)
	{
		String[] pg = {"week", "quarter", "month", "day", "year"};
		String[] ms = {"wk", "qq", "mm", "dy", "yy"};
		String[] ora = {"IW", "Q", "MM", "DDD", "YYYY"};
		String[] oraTrunc = {"IW", "Q", "MM", "DD", "YYYY"};
		String[] oraNext = {"+ 7", "ADD_MONTHS(#,3)", "ADD_MONTHS(#,1)", "+ 1", "ADD_MONTHS(#,12)"};
		int u = Math.max(0, "WQMDY".indexOf(reportType));
		switch (dbType)
		{
		case MSSQL:
		{
			String start = "DATEADD(" + ms[u] + ",DATEDIFF(" + ms[u] + ",0," + column + "),0)";
			return new WFReportInfo("DATEPART(" + ms[u] + "," + column + ")", start, "DATEADD(" + ms[u] + ",DATEDIFF(" + ms[u] + ",0," + column + ")+1,0)");
		}
		case ORACLE:
		{
			String start = "TRUNC(" + column + ",'" + oraTrunc[u] + "')";
			String end = oraNext[u].contains("#") ? oraNext[u].replace("#", start) : start + " " + oraNext[u];
			return new WFReportInfo("TO_NUMBER(TO_CHAR(" + column + ",'" + ora[u] + "'))", start, end);
		}
		default:
		{
			String start = "DATE_TRUNC('" + pg[u] + "'," + column + ")";
			String step = u == 1 ? "3 month" : "1 " + pg[u];
			return new WFReportInfo("EXTRACT(" + (u == 3 ? "doy" : pg[u]) + " FROM " + column + ")", start, "(" + start + " + INTERVAL '" + step + "')");
		}
		}
	}

	public static boolean isSyncRoutingMode() { return Boolean.getBoolean("wf.syncRouting"); }

	public static int getQueryTimeOut()
	{
		return Integer.getInteger("wf.queryTimeOut", 0);
	}

	public static String getMailFromEmailId() { return System.getProperty("wf.mailFrom", ""); }

	/** A licence check: passes only when the licence says so, and no licence ships. */
	public static boolean checkSAPLicense(XMLParser parser) { return false; }

	/**
	 * Large text column: {text, its length in characters (0 when null)}, as the callers read it. The text is read as a character stream.
	 */
	public static Object[] getBIGData(Connection con, ResultSet rs, String column, int dbType, String charset) throws SQLException, java.io.IOException
	{
		String text;
		try (Reader r = rs.getCharacterStream(column))
		{
			if (r == null)
				text = null;
			else
			{
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				for (int n; (n = r.read(buf)) > 0;)
					sb.append(buf, 0, n);
				text = sb.toString();
			}
		}
		return new Object[] {text, Integer.valueOf(text == null ? 0 : text.length())};
	}

	public static Object[] getBIGData(Connection con, ResultSet rs, String column, String engine, String charset) throws SQLException, java.io.IOException
	{
		return getBIGData(con, rs, column, ServerProperty.getReference().getDBType(engine), charset);
	}

	// ---- JDBC wrappers: run the statement, log the query when debug is on ----
	private static void debug(boolean debugFlag, String engine, String procInst, int sessionId, int userId, String query, List<?> params)
	{
		if (debugFlag)
			printOut(engine, "[" + procInst + "/" + sessionId + "/" + userId + "] " + query + (params == null ? "" : " " + params));
	}

	public static ResultSet jdbcExecuteQuery(String procInst, int sessionId, int userId, String query, Statement stmt, List<?> params, Boolean debugFlag, String engine) throws SQLException
	{
		debug(Boolean.TRUE.equals(debugFlag), engine, procInst, sessionId, userId, query, params);
		return stmt instanceof PreparedStatement ? ((PreparedStatement) stmt).executeQuery() : stmt.executeQuery(query);
	}

	public static int jdbcExecuteUpdate(String procInst, int sessionId, int userId, String query, Statement stmt, List<?> params, Boolean debugFlag, String engine) throws SQLException
	{
		debug(Boolean.TRUE.equals(debugFlag), engine, procInst, sessionId, userId, query, params);
		return stmt instanceof PreparedStatement ? ((PreparedStatement) stmt).executeUpdate() : stmt.executeUpdate(query);
	}

	public static boolean jdbcExecute(String procInst, int sessionId, int userId, String query, Statement stmt, List<?> params, Boolean debugFlag, String engine) throws SQLException
	{
		debug(Boolean.TRUE.equals(debugFlag), engine, procInst, sessionId, userId, query, params);
		return stmt instanceof PreparedStatement ? ((PreparedStatement) stmt).execute() : stmt.execute(query);
	}

	public static int[] jdbcExecuteBatch(String procInst, int sessionId, int userId, List<?> queries, Statement stmt, List<?> params, Boolean debugFlag, String engine) throws SQLException
	{
		debug(Boolean.TRUE.equals(debugFlag), engine, procInst, sessionId, userId, String.valueOf(queries), params);
		return stmt.executeBatch();
	}

	public static boolean jdbcCallableExecute(CallableStatement cstmt, String engine, String query) throws SQLException
	{
		return cstmt.execute();
	}
	// ---- audit trail ----
	/**
	 * One row of the work item's route log: what was done (actionId) by whom, where, when
	 * (actionDateTime, else now) and on which field.
	 */
	public static void generateLog(String engine, Connection con, int actionId, String processInstanceId, int workItemId, int processDefId, int activityId,
		String activityName, int queueId, int userId, String userName, int fieldId, String fieldName, String actionDateTime, String entryDateTime,
		String lockedTime, String expectedDelay) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		String table = com.garlevel.omni.jts.cache.CachedObjectCollection.getReference().isHistoryNew(con, engine) ? "WFCurrentRouteLogTable" : "CurrentRouteLogTable";
		try (PreparedStatement ps = con.prepareStatement("Insert into " + table + " (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, UserId, ActionId,"
			+ " ActionDateTime, AssociatedFieldId, AssociatedFieldName, ActivityName, UserName, QueueId) values (?, ?, ?, ?, ?, ?, "
			+ (actionDateTime == null || actionDateTime.isEmpty() ? getDate(dbType) : TO_DATE("?", false, dbType)) + ", ?, ?, ?, ?, ?)"))
		{
			int i = 1;
			ps.setInt(i++, processDefId);
			ps.setInt(i++, activityId);
			DB_SetString(i++, processInstanceId, ps, dbType);
			ps.setInt(i++, workItemId);
			ps.setInt(i++, userId);
			ps.setInt(i++, actionId);
			if (actionDateTime != null && !actionDateTime.isEmpty())
				DB_SetString(i++, actionDateTime, ps, dbType);
			ps.setInt(i++, fieldId);
			DB_SetString(i++, fieldName, ps, dbType);
			DB_SetString(i++, activityName, ps, dbType);
			DB_SetString(i++, userName, ps, dbType);
			ps.setInt(i++, queueId);
			ps.executeUpdate();
		}
	}

	public static void generateLog(String engine, Connection con, int actionId, String processInstanceId, int workItemId, int processDefId, int activityId,
		String activityName, int queueId, int userId, String userName, int fieldId, String fieldName, String actionDateTime, String entryDateTime,
		String lockedTime, String expectedDelay, Object extra) throws SQLException
	{
		generateLog(engine, con, actionId, processInstanceId, workItemId, processDefId, activityId, activityName, queueId, userId, userName, fieldId, fieldName,
			actionDateTime, entryDateTime, lockedTime, expectedDelay);
	}

	/** One row of the administration log: a change to a process definition, queue or user setting. */
	public static void genAdminLog(String engine, Connection con, int actionId, int processDefId, int activityId, String activityName, int userId,
		String userName, int fieldId, String fieldName, String oldValue, String newValue) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		try (PreparedStatement ps = con.prepareStatement("Insert into WFAdminLogTable (ActionId, ActionDateTime, ProcessDefId, ActivityId, ActivityName,"
			+ " UserId, UserName, FieldId, FieldName, OldValue, NewValue) values (?, " + getDate(dbType) + ", ?, ?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			ps.setInt(1, actionId);
			ps.setInt(2, processDefId);
			ps.setInt(3, activityId);
			DB_SetString(4, activityName, ps, dbType);
			ps.setInt(5, userId);
			DB_SetString(6, userName, ps, dbType);
			ps.setInt(7, fieldId);
			DB_SetString(8, fieldName, ps, dbType);
			DB_SetString(9, oldValue, ps, dbType);
			DB_SetString(10, newValue, ps, dbType);
			ps.executeUpdate();
		}
	}

	// ---- work-item attributes, filters and routing helpers of the work-item transactions ----
	/** The client's Filter: its FilterString as a SQL condition (one that isValidFilter passes), or AttributeName Comparison FilterValue. */
	public static String getFilter(XMLParser parser, Connection con) throws com.garlevel.omni.jts.excp.JTSException { return getFilter(parser, con, MSSQL); }

	public static String getFilter(XMLParser parser, Connection con, int dbType) throws com.garlevel.omni.jts.excp.JTSException
	{
		String filter = parser.getValueOf("Filter", "", true);
		if (filter.isEmpty())
			return "";
		XMLParser f = new XMLParser(filter);
		String filterString = f.getValueOf("FilterString", "", true).trim();
		if (!isValidFilter(filterString))
			throw new com.garlevel.omni.jts.excp.WFSException(400, 800, "TEMPORARY", com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(400), com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(800) + " FilterString");
		if (!filterString.isEmpty())
			return " AND (" + filterString + ")";
		String name = f.getValueOf("AttributeName", "", true).trim();
		if (name.isEmpty() || !name.matches("[A-Za-z_][A-Za-z0-9_.]*"))
			return "";
		return " AND " + name + getOperator(f.getIntOf("Comparison", 3, true)) + TO_STRING(f.getValueOf("FilterValue", "", true), true, dbType);
	}

	/** The batch condition after LastValue (when given) and its order on column. */
	public static String getBatch(XMLParser parser, String prefix, int lastIndex, String column, int wfType) throws com.garlevel.omni.jts.excp.JTSException
	{
		String last = parser.getValueOf("LastValue", "", true);
		String desc = parser.getValueOf("SortOrder", "A", true).startsWith("D") ? " DESC" : "";
		// prefix: a column sorted first (of type lastIndex), when given; column: the key the batch goes on from
		return (last.isEmpty() ? "" : " AND " + column + (desc.isEmpty() ? " > " : " < ")
			+ TO_SQL(last, wfType, ServerProperty.getReference().getDBType(parser.getValueOf("EngineName")), true)) + " ORDER BY "
			+ (prefix.isEmpty() ? "" : prefix + desc + ", ") + column + desc;
	}

	/** A value read from a JDBC column of jdbcType, as a SQL literal. */
	public static String TO_SQL_EXT(String value, int jdbcType, int dbType) { return TO_SQL(value, JDBCTYPE_TO_WFSTYPE(jdbcType), dbType, true); }

	/** A stored value as the workflow shows it: dates without fractions, booleans as true/false. */
	public static String to_OmniFlow_Value(String value, int wfType, String engine)
	{
		if (value == null)
			return "";
		if ((wfType == WF_DAT || wfType == WF_SHORTDAT) && value.indexOf('.') > 0)
			return value.substring(0, value.indexOf('.'));
		if (wfType == WF_BOOLEAN)
			return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y") ? "true" : "false";
		return value;
	}

	/** The queue's filter for the user (QueueUserTable.QueryFilter, else the queue's) with its user tags filled, and the order ("" when none). */
	public static String[] getQueryFilter(Connection con, int queueId, int dbType, WFParticipant user, String queueFilter, String engine) throws SQLException
	{
		String filter = null;
		try (PreparedStatement ps = con.prepareStatement("Select QueryFilter from QueueUserTable where QueueId = ? and UserId = ?"))
		{
			ps.setInt(1, queueId);
			ps.setInt(2, user.getid());
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					filter = rs.getString(1);
			}
		}
		if (filter == null || filter.trim().isEmpty())
			filter = queueFilter == null ? "" : queueFilter;
		filter = replaceFilterTemplate(con, filter, user);
		return new String[] { filter.trim(), "" };
	}

	/** Fills the user tags &lt;UserIndex&gt; and &lt;UserName&gt; of a queue filter. */
	public static String replaceFilterTemplate(Connection con, String filter, WFParticipant user)
	{
		return replaceIgnoreCase(replaceIgnoreCase(filter, "&<UserIndex>&", String.valueOf(user.getid())), "&<UserName>&", appendDBString(user.getname()));
	}

	/** Whether the work item's validity (ValidTill) has passed. */
	public static boolean isWorkItemExpired(Connection con, int dbType, String procInstId, int workitemId, int sessionId, int userId, boolean debug, String engine) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Select 1 from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ? and ValidTill < " + getDate(dbType)))
		{
			DB_SetString(1, procInstId, ps, dbType);
			ps.setInt(2, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	/** "Y" when a reminder of the user is due (WFReminderTable), else "N". */
	public static String getReminderDetails(Connection con, String engine, int userId) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		try (PreparedStatement ps = con.prepareStatement("Select 1 from WFReminderTable where ToIndex = ? and ReminderDateTime <= " + getDate(dbType)))
		{
			ps.setInt(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? "Y" : "N";
			}
		}
	}

	/** The user a user's work goes to while diverted (UserDiversionTable), else the user. */
	public static int getDivert(Connection con, int userId, int dbType) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Select AssignedUserIndex from UserDiversionTable where DivertedUserIndex = ? and FromDate <= "
			+ getDate(dbType) + " and ToDate >= " + getDate(dbType)))
		{
			ps.setInt(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : userId;
			}
		}
	}

	/** Removes the escalations still pending for the work item. */
	public static void deleteEscalation(String engine, Connection con, String procInstId, int workitemId, int procDefId, int activityId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Delete from WFEscalationTable where ProcessInstanceId = ? and WorkitemId = ? and ProcessDefId = ? and ActivityId = ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			ps.setInt(3, procDefId);
			ps.setInt(4, activityId);
			ps.executeUpdate();
		}
	}

	/** The archive (target) cabinet named in Server.xml (TargetCabinetName), "" when none. */
	public static String getTargetCabinetName(Connection con) { return ServerProperty.getReference().getIniValue("TargetCabinetName"); }

	/** Whether the route log is kept on the target cabinet (Server.xml TargetHistoryLogging Y). */
	public static Boolean checkIfHistoryLoggingOnTarget(String cabinet)
	{
		return cabinet != null && !cabinet.isEmpty() && ServerProperty.getReference().getIniValue("TargetHistoryLogging").equalsIgnoreCase("Y");
	}

	/** A connection to another cabinet of this server, from its Server.xml entry. */
	public static Connection createConnectionToTargetCabinet(String cabinet, String option) throws Exception
	{
		ServerProperty p = ServerProperty.getReference();
		Class.forName(p.getDriverName(cabinet));
		return java.sql.DriverManager.getConnection(p.getDriverURL(cabinet), p.getUserId(cabinet), p.getUserPwd(cabinet));
	}

	/** The activity whose search variables the user sees: the first of the process (admin), else the first on the user's queues. */
	public static int getSearchActivityForUser(Connection con, int procDefId, int userId, int dbType, boolean admin) throws SQLException
	{
		String sql = admin ? "Select Min(ActivityId) from WFSearchVariableTable where ProcessDefId = ?"
			: "Select Min(s.ActivityId) from WFSearchVariableTable s, QueueStreamTable q, QUserGroupView u where s.ProcessDefId = ? and q.ProcessDefId = s.ProcessDefId"
				+ " and q.ActivityId = s.ActivityId and u.QueueId = q.QueueId and u.UserId = ?";
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setInt(1, procDefId);
			if (!admin)
				ps.setInt(2, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/** The calendar of the activity (or the named one) of the process, else the process's default. */
	public static com.garlevel.omni.jts.dataObject.WFCalAssocData getWICalendarInfo(Connection con, String engine, int procDefId, String activityId, String calendarName) throws SQLException
	{
		String sql = calendarName != null && !calendarName.isEmpty()
			? "Select ProcessDefId, CalId from WFCalDefTable where CalName = ? and ProcessDefId in (0, ?) order by ProcessDefId desc"
			: "Select ProcessDefId, CalId from WFCalendarAssocTable where ProcessDefId = ? and ActivityId in (0, ?) order by ActivityId desc";
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			if (calendarName != null && !calendarName.isEmpty())
			{
				ps.setString(1, calendarName);
				ps.setInt(2, procDefId);
			}
			else
			{
				ps.setInt(1, procDefId);
				ps.setInt(2, Integer.parseInt(activityId));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new com.garlevel.omni.jts.dataObject.WFCalAssocData(rs.getInt(1), rs.getInt(2)) : null;
			}
		}
	}

	/** Whether name is a table (not a view) of the cabinet. */
	public static boolean isObjectTable(Connection con, String name, int dbType) throws SQLException
	{
		try (ResultSet rs = con.getMetaData().getTables(null, null, null, new String[] { "TABLE" }))
		{
			while (rs.next())
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(name))
					return true;
		}
		return false;
	}

	/**
	 * Whether the session's user holds the rights (a "010100"-style string) on the queue or process
	 * objName: the owner of its document in PDBDocument holds all of them, others from its ACL (entries U&lt;user&gt;#rights and
	 * G&lt;group&gt;#rights of the user's groups in PDBGroupMember). No session, no object or no matching entry refuses.
	 * The document's index is appended to docIndexList when that is a StringBuffer (WFDeleteQueue deletes the document).
	 */
	public static boolean checkRights(Connection con, char objType, String objName, XMLParser parser, XMLGenerator gen, Object docIndexList, String rights) throws SQLException, com.garlevel.omni.jts.excp.JTSException
	{
		WFParticipant user = WFCheckSession(con, parser.getIntOf("SessionId", 0, true));
		if (user == null)
			return false;
		String acl = null;
		int owner = 0;
		// a queue stands as a document of the queue folder under the queue's own name (WMQueue.WMAddQueue)
		try (PreparedStatement ps = con.prepareStatement("Select ACL, Owner, DocumentIndex from PDBDocument where Name = ?"))
		{
			ps.setString(1, objName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					acl = rs.getString(1);
					owner = rs.getInt(2);
					if (docIndexList instanceof StringBuffer)
						((StringBuffer) docIndexList).append(rs.getInt(3));
				}
			}
		}
		if (owner == user.getid())
			return true;
		if (acl == null)
			return false;
		java.util.Set<String> holders = new java.util.HashSet<>();
		holders.add("U" + user.getid());
		try (PreparedStatement ps = con.prepareStatement("Select GroupIndex from PDBGroupMember where UserIndex = ?"))
		{
			ps.setInt(1, user.getid());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					holders.add("G" + rs.getInt(1));
			}
		}
		for (String entry : acl.split(","))
		{
			int at = entry.indexOf('#');
			if (at > 0 && holders.contains(entry.substring(0, at).trim()) && compareRights(entry.substring(at + 1).trim(), rights))
				return true;
		}
		return false;
	}

	/** The work item's process and activity (WFInstrumentTable), null when there is no such work item. */
	private static int[] workitemProcess(Connection con, String procInstId, int workitemId, int dbType) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Select ProcessDefID, ActivityID from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			DB_SetString(1, procInstId, ps, dbType);
			ps.setInt(2, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new int[] { rs.getInt(1), rs.getInt(2) } : null;
			}
		}
	}

	/** The process's variables kept in WFInstrumentTable columns: upper user name to {user name, column, type, length, scope}. */
	private static java.util.LinkedHashMap<String, String[]> workitemVariables(Connection con, int procDefId) throws SQLException
	{
		java.util.LinkedHashMap<String, String[]> vars = new java.util.LinkedHashMap<>();
		try (PreparedStatement ps = con.prepareStatement("Select UserDefinedName, SystemDefinedName, VariableType, VariableLength, VariableScope from VarMappingTable"
			+ " where ProcessDefId = ? and COALESCE(ExtObjId, 0) = 0 order by VariableId"))
		{
			ps.setInt(1, procDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String col = rs.getString(2), name = rs.getString(1);
					if (col == null || !col.matches("[A-Za-z_][A-Za-z0-9_]*"))
						continue;
					if (name == null || name.isEmpty())
						name = col;
					vars.put(name.toUpperCase(), new String[] { name, col, String.valueOf(rs.getInt(3)), String.valueOf(rs.getInt(4)), rs.getString(5) });
				}
			}
		}
		return vars;
	}

	/**
	 * The work item's variables (all, or the one named) with their values as stored (the XML text they were set with), as
	 * &lt;Attributes&gt;&lt;Attribute&gt;Name Type Length Value&lt;/Attribute&gt;…&lt;/Attributes&gt;.
	 */
	public static Object fetchAttributes(Connection con, int procDefId, int activityId, String procInstId, int workitemId, String filter, String engine, int dbType,
		XMLGenerator gen, String name, boolean a, boolean b) throws SQLException
	{
		return fetchAttributes(con, procDefId, procInstId, workitemId, engine, dbType, name, false);
	}

	/** ext: each variable as an element of its own name holding its value (&lt;CustomerName&gt;Ann&lt;/CustomerName&gt;). */
	private static Object fetchAttributes(Connection con, int procDefId, String procInstId, int workitemId, String engine, int dbType, String name,
		boolean ext) throws SQLException
	{
		if (procDefId == 0)
		{
			int[] processActivity = workitemProcess(con, procInstId, workitemId, dbType);
			if (processActivity == null)
				return "<Attributes></Attributes>\n";
			procDefId = processActivity[0];
		}
		java.util.LinkedHashMap<String, String[]> vars = workitemVariables(con, procDefId);
		if (name != null && !name.trim().isEmpty())
			vars.keySet().retainAll(java.util.Collections.singleton(name.trim().toUpperCase()));
		StringBuilder xml = new StringBuilder("<Attributes>\n");
		if (!vars.isEmpty())
		{
			StringBuilder cols = new StringBuilder();
			for (String[] v : vars.values())
				cols.append(cols.length() == 0 ? "" : ", ").append(v[1]);
			try (PreparedStatement ps = con.prepareStatement("Select " + cols + " from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
			{
				DB_SetString(1, procInstId, ps, dbType);
				ps.setInt(2, workitemId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						int i = 1;
						for (String[] v : vars.values())
						{
							String val = to_OmniFlow_Value(rs.getString(i++), Integer.parseInt(v[2]), engine);
							if (ext)
								xml.append('<').append(v[0]).append('>').append(val).append("</").append(v[0]).append(">\n");
							else
								xml.append("<Attribute><Name>").append(handleSpecialCharInXml(v[0])).append("</Name><Type>").append(v[2]).append("</Type><Length>")
									.append(v[3]).append("</Length><Value>").append(val).append("</Value></Attribute>\n");
						}
					}
				}
			}
		}
		return xml.append("</Attributes>\n").toString();
	}

	public static Object fetchAttributes(Connection con, int procDefId, int activityId, String procInstId, int workitemId, String filter, String engine, int dbType,
		XMLGenerator gen, String name, boolean a, boolean b, boolean c, int sessionId, int userId, boolean debug) throws SQLException
	{
		return fetchAttributes(con, procDefId, activityId, procInstId, workitemId, filter, engine, dbType, gen, name, a, b);
	}

	public static Object fetchAttributes(Connection con, String procInstId, int workitemId, String filter, String engine, int dbType, XMLGenerator gen,
		String name, boolean a, boolean b) throws SQLException
	{
		return fetchAttributes(con, 0, 0, procInstId, workitemId, filter, engine, dbType, gen, name, a, b);
	}

	/** The user-defined-variable form of fetchAttributes (UserDefVarFlag Y): the same variables, each as an element of its name. */
	public static Object fetchAttributesExt(Connection con, int procDefId, int activityId, String procInstId, int workitemId, String filter, String engine, int dbType,
		XMLGenerator gen, String name, boolean a, boolean b) throws SQLException
	{
		return fetchAttributes(con, procDefId, procInstId, workitemId, engine, dbType, name, true);
	}

	public static Object fetchAttributesExt(Connection con, int procDefId, int activityId, String procInstId, int workitemId, String filter, String engine, int dbType,
		XMLGenerator gen, String name, boolean a, boolean b, boolean c, int sessionId, int userId, boolean debug) throws SQLException
	{
		return fetchAttributes(con, procDefId, procInstId, workitemId, engine, dbType, name, true);
	}

	public static Object fetchAttributesExt(Connection con, String procInstId, int workitemId, String filter, String engine, int dbType, XMLGenerator gen,
		String name, boolean a, boolean b) throws SQLException
	{
		return fetchAttributes(con, 0, procInstId, workitemId, engine, dbType, name, true);
	}

	/**
	 * Writes the attributes (upper-case name to WMAttribute) into the work item's WFInstrumentTable
	 * columns and takes them out of the map. Only user variables (scope U or I) are written: any
	 * other name stays in the map, which the caller reports as failed.
	 */
	public static void setAttributes(Connection con, WFParticipant user, java.util.HashMap attributes, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName, boolean internal, int sessionId, boolean debug) throws SQLException, com.garlevel.omni.jts.excp.WFSException
	{
		if (attributes == null || attributes.isEmpty())
			return;
		int dbType = ServerProperty.getReference().getDBType(engine);
		int[] processActivity = workitemProcess(con, procInstId, workitemId, dbType);
		if (processActivity == null)
			throw new com.garlevel.omni.jts.excp.WFSException(400, 800, "TEMPORARY", com.garlevel.omni.jts.excp.WFSErrorMsg.getMessage(400), "No work item " + procInstId + "/" + workitemId);
		java.util.LinkedHashMap<String, String[]> vars = workitemVariables(con, processActivity[0]);
		StringBuilder set = new StringBuilder();
		List<String[]> values = new ArrayList<>();
		for (Object key : new ArrayList<Object>(attributes.keySet()))
		{
			com.garlevel.omni.jts.dataObject.WMAttribute att = (com.garlevel.omni.jts.dataObject.WMAttribute) attributes.get(key);
			String[] v = vars.get(att.name.trim().toUpperCase());
			if (v == null || !("U".equals(v[4]) || "I".equals(v[4])))
				continue;
			attributes.remove(key);
			set.append(set.length() == 0 ? "" : ", ").append(v[1]).append(" = ?");
			values.add(new String[] { att.value, v[2] });
		}
		if (values.isEmpty())
			return;
		try (PreparedStatement ps = con.prepareStatement("Update WFInstrumentTable set " + set + " where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			int i = 1;
			for (String[] v : values)
			{
				int type = Integer.parseInt(v[1]);
				String val = v[0] == null || (v[0].trim().isEmpty() && type != WF_STR) ? null : v[0].trim();
				if (val == null)
					ps.setObject(i++, null);
				else if (type == WF_INT || type == WF_LONG)
					ps.setLong(i++, Long.parseLong(val));
				else if (type == WF_FLT)
					ps.setBigDecimal(i++, new java.math.BigDecimal(val));
				else if (type == WF_DAT || type == WF_SHORTDAT)
					ps.setTimestamp(i++, java.sql.Timestamp.valueOf(val.length() == 10 ? val + " 00:00:00" : val));
				else if (type == WF_BOOLEAN)
					ps.setBoolean(i++, val.equalsIgnoreCase("true") || val.equals("1") || val.equalsIgnoreCase("Y"));
				else
					DB_SetString(i++, v[0], ps, dbType);
			}
			DB_SetString(i++, procInstId, ps, dbType);
			ps.setInt(i, workitemId);
			ps.executeUpdate();
		}
	}

	public static void setAttributes(Connection con, WFParticipant user, java.util.HashMap attributes, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName) throws SQLException, com.garlevel.omni.jts.excp.WFSException
	{
		setAttributes(con, user, attributes, engine, procInstId, workitemId, gen, activityName, false, 0, false);
	}

	public static void setAttributes(Connection con, WFParticipant user, java.util.HashMap attributes, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName, boolean internal) throws SQLException, com.garlevel.omni.jts.excp.WFSException
	{
		setAttributes(con, user, attributes, engine, procInstId, workitemId, gen, activityName, internal, 0, false);
	}

	/** The user-defined-variable form: the Attributes XML (&lt;Name&gt;value&lt;/Name&gt; elements) written as setAttributes does. */
	public static void setAttributesExt(Connection con, WFParticipant user, String attributesXml, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName, boolean internal, boolean debug, boolean c) throws Exception
	{
		java.util.HashMap<String, com.garlevel.omni.jts.dataObject.WMAttribute> map = new java.util.HashMap<>();
		if (attributesXml != null && !attributesXml.trim().isEmpty())
		{
			org.w3c.dom.Document doc = WFXMLUtil.createDocument("<Attributes>" + attributesXml + "</Attributes>");
			for (org.w3c.dom.Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
					map.put(n.getNodeName().toUpperCase(), new com.garlevel.omni.jts.dataObject.WMAttribute(n.getNodeName(), n.getTextContent(), WF_STR));
		}
		setAttributes(con, user, map, engine, procInstId, workitemId, gen, activityName, internal, 0, debug);
	}

	public static void setAttributesExt(Connection con, WFParticipant user, String attributesXml, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName, boolean internal, boolean debug, boolean c, int sessionId) throws Exception
	{
		setAttributesExt(con, user, attributesXml, engine, procInstId, workitemId, gen, activityName, internal, debug, c);
	}

	public static void setAttributesExt(Connection con, WFParticipant user, String attributesXml, String engine, String procInstId, int workitemId,
		XMLGenerator gen, String activityName, boolean internal, boolean debug, boolean c, int sessionId, java.util.HashMap extra, boolean d) throws Exception
	{
		setAttributesExt(con, user, attributesXml, engine, procInstId, workitemId, gen, activityName, internal, debug, c);
	}

	/**
	 * A child work item of the parent at the activity: a copy of the parent's WFInstrumentTable row
	 * (the parent's process, priority, state and dates that the caller lists in parentProps) with the
	 * next work-item id, the parent's id as ParentWorkItemID, the activity, unlocked; then its
	 * attributes. Returns the new work-item id.
	 */
	public static int createChildWorkitem(Connection con, String engine, String procInstId, int parentId, String activityName, String activityId, int procDefId,
		int dbType, String parentProps, String attributeXml, WFParticipant user, boolean debug, int sessionId) throws Exception
	{
		int actId = activityId == null || activityId.trim().isEmpty() ? 0 : Integer.parseInt(activityId.trim());
		if (actId == 0)
			try (PreparedStatement ps = con.prepareStatement("Select ActivityId from ActivityTable where ProcessDefId = ? and ActivityName = ?"))
			{
				ps.setInt(1, procDefId);
				ps.setString(2, activityName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
						actId = rs.getInt(1);
				}
			}
		int newId;
		try (PreparedStatement ps = con.prepareStatement("Select Max(WorkItemID) from WFInstrumentTable where ProcessInstanceID = ?"))
		{
			DB_SetString(1, procInstId, ps, dbType);
			try (ResultSet rs = ps.executeQuery())
			{
				newId = (rs.next() ? rs.getInt(1) : 0) + 1;
			}
		}
		java.util.Map<String, String> set = new java.util.HashMap<>();
		set.put("WORKITEMID", "?");
		set.put("PARENTWORKITEMID", "?");
		set.put("ACTIVITYNAME", "?");
		set.put("ACTIVITYID", "?");
		set.put("LOCKSTATUS", "'N'");
		set.put("LOCKEDBYNAME", "NULL");
		set.put("Q_USERID", "0");
		StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
		List<String> order = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("Select * from WFInstrumentTable where 1 = 0"))
		{
			java.sql.ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String c = md.getColumnName(i), u = c.toUpperCase();
				cols.append(cols.length() == 0 ? "" : ", ").append(c);
				vals.append(vals.length() == 0 ? "" : ", ").append(set.containsKey(u) ? set.get(u) : c);
				if ("?".equals(set.get(u)))
					order.add(u);
			}
		}
		try (PreparedStatement ps = con.prepareStatement("Insert into WFInstrumentTable (" + cols + ") Select " + vals
			+ " from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			int i = 1;
			for (String u : order)
			{
				if (u.equals("ACTIVITYNAME"))
					ps.setString(i++, activityName);
				else
					ps.setInt(i++, u.equals("WORKITEMID") ? newId : u.equals("PARENTWORKITEMID") ? parentId : actId);
			}
			DB_SetString(i++, procInstId, ps, dbType);
			ps.setInt(i, parentId);
			ps.executeUpdate();
		}
		if (attributeXml != null && !attributeXml.trim().isEmpty())
			setAttributesExt(con, user, attributeXml, engine, procInstId, newId, null, activityName, true, debug, false);
		return newId;
	}

	public static int createChildWorkitem(Connection con, String engine, String procInstId, int parentId, String activityName, int procDefId, int dbType,
		String parentProps, String attributeXml, WFParticipant user) throws Exception
	{
		return createChildWorkitem(con, engine, procInstId, parentId, activityName, "", procDefId, dbType, parentProps, attributeXml, user, false, 0);
	}

	// ---- process instances, authorisation, external interfaces and calendars ----
	/**
	 * A new process instance: its id (process name and the next SEQ_ProcessInstanceId value) and
	 * its first work item at the introduction activity (activityId holds its id, activityName its
	 * name) in the user's introduction queue. Returns the process instance id.
	 */
	public static String createProcessInstance(Connection con, int procDefId, int userId, String userName, int streamId, int queueId, String queueName,
		int dbType, StringBuffer activityId, StringBuffer activityName, boolean system, XMLParser parser) throws SQLException
	{
		String processName;
		int version;
		try (PreparedStatement ps = con.prepareStatement("Select ProcessName, VersionNo from ProcessDefTable where ProcessDefId = ?"))
		{
			ps.setInt(1, procDefId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					throw new SQLException("No process " + procDefId);
				processName = rs.getString(1);
				version = rs.getInt(2);
			}
		}
		String id = processName + "-" + String.format("%010d", Long.parseLong(nextVal(con, "SEQ_ProcessInstanceId", dbType))) + "-process";
		try (PreparedStatement ps = con.prepareStatement("Insert into WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefID,"
			+ " ActivityName, ActivityId, Q_StreamId, Q_QueueId, Queuename, Queuetype, Q_UserId, AssignedUser, AssignmentType, LockStatus, RoutingStatus,"
			+ " WorkItemState, StateName, ProcessInstanceState, PriorityLevel, CreatedDateTime, EntryDateTime, IntroductionDateTime, CreatedBy, CreatedByName,"
			+ " ProcessedBy, LastProcessedBy) values (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, 'I', ?, ?, 'S', 'N', 'N', 1, 'NotStarted', 1, 1, " + getDate(dbType)
			+ ", " + getDate(dbType) + ", " + getDate(dbType) + ", ?, ?, ?, ?)"))
		{
			int i = 1;
			ps.setString(i++, id);
			ps.setString(i++, processName);
			ps.setInt(i++, version);
			ps.setInt(i++, procDefId);
			ps.setString(i++, activityName.toString());
			ps.setInt(i++, Integer.parseInt(activityId.toString().trim()));
			ps.setInt(i++, streamId);
			ps.setInt(i++, queueId);
			ps.setString(i++, queueName);
			ps.setInt(i++, system ? 0 : userId);
			ps.setString(i++, system ? null : userName);
			ps.setInt(i++, userId);
			ps.setString(i++, userName);
			ps.setString(i++, userName);
			ps.setInt(i++, userId);
			ps.executeUpdate();
		}
		return id;
	}

	/** A maker-checker request for a change of a process ('P') or other entity: its row in WFAuthorizationTable; returns its id. */
	public static int generateAuthorizationID(char entityType, int entityId, String entityName, String userName, Connection con, int dbType, String engine) throws SQLException
	{
		int id = Integer.parseInt(nextVal(con, "SEQ_AuthorizationID", dbType));
		try (PreparedStatement ps = con.prepareStatement("Insert into WFAuthorizationTable (AuthorizationID, EntityType, EntityID, EntityName, ActionDateTime, MakerUserName)"
			+ " values (?, ?, ?, ?, " + getDate(dbType) + ", ?)"))
		{
			ps.setInt(1, id);
			ps.setString(2, String.valueOf(entityType));
			ps.setInt(3, entityId);
			ps.setString(4, entityName);
			ps.setString(5, userName);
			ps.executeUpdate();
		}
		return id;
	}

	/** The external interfaces of a rule, each "type#elementId", as ExtInterface elements. */
	public static String CreateXMLExtInterface(ArrayList list, XMLGenerator gen)
	{
		StringBuilder xml = new StringBuilder();
		if (list != null)
			for (Object o : list)
			{
				String key = String.valueOf(o);
				int at = key.indexOf('#');
				xml.append("<ExtInterface><InterfaceType>").append(at < 0 ? key : key.substring(0, at)).append("</InterfaceType><InterfaceElementId>")
					.append(at < 0 ? "" : key.substring(at + 1)).append("</InterfaceElementId></ExtInterface>\n");
			}
		return xml.toString();
	}

	/** A WSDL location as given, or (a relative path) under the configuration folder's WFSConfig/WSDL. */
	public static String resolveWSDLPath(String wsdl, String engine)
	{
		if (wsdl == null || wsdl.contains("://") || new File(wsdl).isAbsolute())
			return wsdl;
		return new File(new File(WFConfigurationLocator.getSharedInstance().getPath("Omniflow_Config_Location"), "WFSConfig" + File.separator + "WSDL"), wsdl).getPath();
	}

	/**
	 * One calendar as XML, in the form WFAddCalendar takes and the process server reads: its
	 * WFCalDefTable row, its rules (WFCalRuleDefTable), the default hour ranges (rule 0) and the
	 * rules' own (WFCalHourDefTable) and, with associationFlag Y, its associations; "" when there is none.
	 */
	public static String getCalendarData(Connection con, String associationFlag, XMLGenerator gen, int procDefId, int calId) throws SQLException
	{
		StringBuilder xml = new StringBuilder();
		if (rowsAsXml(con, "Select CalId as CalendarId, CalName as CalendarName, GMTDiff, LastModifiedOn, Comments from WFCalDefTable where ProcessDefId = ? and CalId = ?", procDefId, calId, null, xml) == 0)
			return "";
		xml.append("<CalRuleDefinition>\n");
		rowsAsXml(con, "Select CalRuleId, Def as CalRuleName, CalDate, Occurrence, WorkingMode, DayOfWeek, WEF from WFCalRuleDefTable where ProcessDefId = ? and CalId = ? order by CalRuleId", procDefId, calId, "CalRule", xml);
		xml.append("</CalRuleDefinition>\n<DefaultHourRange>\n");
		rowsAsXml(con, "Select CalRuleId, RangeId as HourRangeId, StartTime, EndTime from WFCalHourDefTable where ProcessDefId = ? and CalId = ? and CalRuleId = 0 order by RangeId", procDefId, calId, "HourRange", xml);
		xml.append("</DefaultHourRange>\n<CalHourDefinition>\n");
		rowsAsXml(con, "Select CalRuleId, RangeId as HourRangeId, StartTime, EndTime from WFCalHourDefTable where ProcessDefId = ? and CalId = ? and CalRuleId <> 0 order by CalRuleId, RangeId", procDefId, calId, "HourRange", xml);
		xml.append("</CalHourDefinition>\n");
		if ("Y".equalsIgnoreCase(associationFlag))
		{
			xml.append("<Associations>\n");
			rowsAsXml(con, "Select * from WFCalendarAssocTable where ProcessDefId = ? and CalId = ?", procDefId, calId, "Association", xml);
			xml.append("</Associations>\n");
		}
		return xml.toString();
	}

	/** Each row as an element (or bare, tag null) with one child per column; returns the row count. */
	private static int rowsAsXml(Connection con, String sql, int procDefId, int calId, String tag, StringBuilder xml) throws SQLException
	{
		int n = 0;
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setInt(1, procDefId);
			ps.setInt(2, calId);
			try (ResultSet rs = ps.executeQuery())
			{
				java.sql.ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					n++;
					if (tag != null)
						xml.append('<').append(tag).append('>');
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						String c = md.getColumnLabel(i), v = rs.getString(i);
						xml.append('<').append(c).append('>').append(v == null ? "" : handleSpecialCharInXml(v)).append("</").append(c).append('>');
					}
					xml.append(tag != null ? "</" + tag + ">\n" : "\n");
				}
			}
		}
		return n;
	}

	// ---- child work items, locks and mails of the routing core ----
	/** Deletes the work item's child work items (ParentWorkItemID), their children first. */
	public static void deleteAllChildrenWIs(Connection con, String engine, int procDefId, String procInstId, int workitemId) throws SQLException
	{
		List<Integer> children = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement("Select WorkItemID from WFInstrumentTable where ProcessInstanceID = ? and ParentWorkItemID = ? and WorkItemID <> ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			ps.setInt(3, workitemId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					children.add(rs.getInt(1));
			}
		}
		for (int child : children)
		{
			deleteAllChildrenWIs(con, engine, procDefId, procInstId, child);
			try (PreparedStatement ps = con.prepareStatement("Delete from WFInstrumentTable where ProcessInstanceID = ? and WorkItemID = ?"))
			{
				ps.setString(1, procInstId);
				ps.setInt(2, child);
				ps.executeUpdate();
			}
		}
	}

	public static void deleteAllChildrenWIs(Connection con, String engine, int procDefId, String procInstId, int workitemId, int sessionId, int userId, boolean debug) throws SQLException
	{
		deleteAllChildrenWIs(con, engine, procDefId, procInstId, workitemId);
	}

	/** Locks the work item for the routing (LockStatus Y, now); returns the table that holds it. */
	public static String searchAndLockWorkitem(Connection con, String engine, String procInstId, int workitemId, int sessionId, int userId, boolean debug) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		try (PreparedStatement ps = con.prepareStatement("Update WFInstrumentTable set LockStatus = 'Y', LockedTime = " + getDate(dbType) + " where ProcessInstanceID = ? and WorkItemID = ?"))
		{
			ps.setString(1, procInstId);
			ps.setInt(2, workitemId);
			ps.executeUpdate();
		}
		return "WFInstrumentTable";
	}

	public static String searchAndLockWorkitem(Connection con, String engine, String procInstId, int workitemId) throws SQLException
	{
		return searchAndLockWorkitem(con, engine, procInstId, workitemId, 0, 0, false);
	}

	/** Fills the tags &amp;&lt;Name&gt;&amp; of a mail text with the request's values of those names (dates in dateFormat's form as sent). */
	public static String searchAndReplaceTags(String text, String logs, String dateFormat, XMLParser parser) throws com.garlevel.omni.jts.excp.JTSException
	{
		if (text == null)
			return null;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&<([A-Za-z0-9_]+)>&").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String tag = m.group(1);
			String value = tag.equalsIgnoreCase("Logs") ? logs : tag.equalsIgnoreCase("WorkItemName") ? parser.getValueOf("ProcessInstanceID", "", true) : parser.getValueOf(tag, "", true);
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Puts a mail in the mail queue through the WFAddToMailQueue transaction. */
	public static String addToMailQueue(String userName, Connection con, XMLParser parser, XMLGenerator gen) throws Exception
	{
		return com.garlevel.omni.jts.srvr.WFFindClass.getReference().execute("WFAddToMailQueue", parser.getValueOf("EngineName", "", true), con, parser, gen);
	}

	/** Writes a text into an Oracle CLOB column of the row the condition selects. */
	public static void writeOracleCLOB(Connection con, Statement stmt, String table, String column, String condition, String value) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Update " + table + " set " + column + " = ? where " + condition))
		{
			ps.setString(1, value);
			ps.executeUpdate();
		}
	}

	/** The WFAddToMailQueue request of a mail the server itself sends (OmniService Y: no session). */
	public static String getAddToMailQueueXML(String engine, String from, String to, String cc, String subject, String message, String contentType,
		String procDefId, String procInstId, String workitemId, String activityId)
	{
		return "<?xml version=\"1.0\"?><WFAddToMailQueue_Input><Option>WFAddToMailQueue</Option><EngineName>" + engine + "</EngineName><SessionId>0</SessionId>"
			+ "<OmniService>Y</OmniService><MailFrom>" + handleSpecialCharInXml(from) + "</MailFrom><MailTo>" + handleSpecialCharInXml(to) + "</MailTo><MailCC>"
			+ handleSpecialCharInXml(cc) + "</MailCC><MailSubject>" + handleSpecialCharInXml(subject) + "</MailSubject><MailMessage>" + handleSpecialCharInXml(message)
			+ "</MailMessage><ContentType>" + contentType + "</ContentType><ProcessDefId>" + procDefId + "</ProcessDefId><ProcessInstanceId>" + procInstId
			+ "</ProcessInstanceId><WorkitemId>" + workitemId + "</WorkitemId><ActivityId>" + activityId + "</ActivityId></WFAddToMailQueue_Input>";
	}

	/** A search filter with its date functions (&amp;&lt;CurrentDate&gt;&amp;, &amp;&lt;CurrentDateTime&gt;&amp;) as the database's. */
	public static String getFunctionFilter(Connection con, String filter, int dbType)
	{
		return replaceIgnoreCase(replaceIgnoreCase(filter, "&<CurrentDateTime>&", getDate(dbType)), "&<CurrentDate>&", TO_SHORT_DATE(getDate(dbType), false, dbType));
	}

	/**
	 * The objects of a type (3: roles) a profile is associated with, in WFProfileObjAssocTable: object
	 * id to "assigned-till date" and "default association" joined by the character 21.
	 */
	public static java.util.HashMap<Integer, String> getRoleList(Statement stmt, int profileId, int objectType) throws SQLException
	{
		java.util.HashMap<Integer, String> map = new java.util.HashMap<>();
		try (PreparedStatement ps = stmt.getConnection().prepareStatement("Select ObjectId, AssignedTillDateTime, DefaultAssociation from WFProfileObjAssocTable"
			+ " where ProfileId = ? and ObjectType = ?"))
		{
			ps.setInt(1, profileId);
			ps.setInt(2, objectType);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					map.put(rs.getInt(1), rs.getString(2) + (char) 21 + rs.getString(3));
			}
		}
		return map;
	}

	/** The file-upload utility's table of uploaded files of its process and activity (WFImportFileData_&lt;process&gt;_&lt;activity&gt;), made when missing. */
	public static void createTableForFileUpload(Connection con, XMLParser parser, int dbType) throws SQLException, com.garlevel.omni.jts.excp.JTSException
	{
		int procDefId = parser.getIntOf("ProcessDefId", 0, true), activityId = parser.getIntOf("ActivityId", 0, true);
		if (procDefId <= 0 || activityId <= 0)
			return;
		String table = "WFImportFileData_" + procDefId + "_" + activityId;
		if (isObjectTable(con, table, dbType))
			return;
		try (Statement st = con.createStatement())
		{
			st.execute("Create Table " + table + " (FileIndex INT, FileName " + getNVARCHARType(dbType) + "(255), UploadTime " + getDATEType(dbType) + ")");
		}
	}

	/** The older argument order of generateLog: one route-log row of the action on the work item's field. */
	public static void genLog(String engine, Connection con, int procDefId, String procInstId, int activityId, String activityName, int actionId, int userId,
		int queueId, String fieldName, int workitemId, String userName) throws SQLException
	{
		generateLog(engine, con, actionId, procInstId, workitemId, procDefId, activityId, activityName, queueId, userId, userName, 0, fieldName, null, null, null, null);
	}

	/**
	 * One row of the reporting summary (SummaryTable) for a completed action: one work item, its time in
	 * the activity (entryDiff) and being worked on (lockedDiff), and its delay past the expected time.
	 */
	public static void genLogsummary(Connection con, String engine, int procDefId, int activityId, String activityName, int actionId, int userId, int queueId,
		String userName, int entryDiff, int expectedDelay, String createdDateTime, int lockedDiff, int fieldId, String fieldName, String procInstId, int workitemId) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		try (PreparedStatement ps = con.prepareStatement("Insert into SummaryTable (ProcessDefId, ActivityId, ActivityName, QueueId, UserId, UserName, ActionId,"
			+ " ActionDateTime, TotalWICount, TotalDuration, TotalProcessingTime, DelayTime) values (?, ?, ?, ?, ?, ?, ?, " + getDate(dbType) + ", 1, ?, ?, ?)"))
		{
			ps.setInt(1, procDefId);
			ps.setInt(2, activityId);
			ps.setString(3, activityName);
			ps.setInt(4, queueId);
			ps.setInt(5, userId);
			ps.setString(6, userName);
			ps.setInt(7, actionId);
			ps.setInt(8, entryDiff);
			ps.setInt(9, lockedDiff);
			ps.setInt(10, expectedDelay > 0 && entryDiff > expectedDelay ? entryDiff - expectedDelay : 0);
			ps.executeUpdate();
		}
	}

	/** The activity's queue: {QueueId, QueueName, QueueType, QueueFilter, StreamId} from QueueStreamTable and QueueDefTable (zeros and "" when none). */
	public static String[] getQueueForActivity(Connection con, int dbType, int procDefId, int activityId, int streamId, String engine) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("Select q.QueueId, q.QueueName, q.QueueType, q.QueueFilter, s.StreamId from QueueStreamTable s, QueueDefTable q"
			+ " where s.QueueId = q.QueueId and s.ProcessDefId = ? and s.ActivityId = ? order by s.StreamId"))
		{
			ps.setInt(1, procDefId);
			ps.setInt(2, activityId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) == null ? "" : rs.getString(4), rs.getString(5) }
					: new String[] { "0", "", "", "", "0" };
			}
		}
	}

	/** Marks the cabinet's cached definitions changed (ProcessDefTable.LastModifiedOn) so that they are read again, and drops the cached actions. */
	public static void updateLastModifiedTime(Connection con, String engine) throws SQLException
	{
		int dbType = ServerProperty.getReference().getDBType(engine);
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("Update ProcessDefTable set LastModifiedOn = " + getDate(dbType));
		}
		com.garlevel.omni.jts.cache.CachedActionObject.getReference().setCacheObject(con, engine, 0);
	}
}
