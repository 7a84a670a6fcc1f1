/*
 * Opens and closes workflow sessions from parsed request XML. execute chooses the operation from
 * the Option value. WMConnect checks a user against PDBUser, or finds a registered participant in
 * PSRegisterationTable, and records a random session id. WMDisconnect removes that id from both
 * tables. Database failures become FATAL WFSException code 15 with sub-code 801, and lookup
 * failures become TEMPORARY code 11 with a JTSDBError sub-code. Successful replies carry MainCode
 * 0.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The session API of the workflow cabinet: WMConnect opens a session (a user by name and
 * password in PDBConnection; a registered server or utility, such as the process server 'P',
 * by its name in PSRegisterationTable) and WMDisConnect closes it. Both kinds are read back
 * through WFSessionView.
 */
public class WMSession extends NGOServerInterface
{
	/**
	 * One generator shared by every call on this class; session ids are drawn from it, not from
	 * the database.
	 */
	private static final SecureRandom random = new SecureRandom();

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		String option = parser.getValueOf("Option", "", false);
		try
		{
			// WMConnect is matched case-sensitively and WMDisconnect ignoring case; any other
			// Option falls through to error 105 below.
			if (option.equals("WMConnect"))
				return WMConnect(con, parser, gen);
			if (option.equalsIgnoreCase("WMDisconnect"))
				return WMDisconnect(con, parser, gen);
		}
		catch (WFSException e)
		{
			// Passed through unchanged so workflow errors keep their own codes instead of being
			// rewrapped as code 400.
			throw e;
		}
		catch (JTSException e)
		{
			// A missing or malformed field, answered in the workflow form as the other options do.
			throw new WFSException(400, e.getErrorCode(), "TEMPORARY", WFSErrorMsg.getMessage(400), e.getMessage());
		}
		// Reached only for an unrecognised Option; this error is returned as reply XML, not
		// thrown.
		return gen.writeError("WMSession", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
	}

	public String WMConnect(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		String name = parser.getValueOf("Name", "", false).trim();
		// Defaults to 'U'; any other character takes the PSRegisterationTable branch and is
		// matched against its Type column.
		char type = parser.getCharOf("ParticipantType", 'U', true);
		String scope = parser.getValueOf("Scope", "", true);
		String locale = parser.getValueOf("Locale", "", true);
		// nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives an id from 1 to
		// MAX_VALUE - 1 and never 0. id and sub stay 0 until a lookup sets them, and a non-zero
		// sub marks failure.
		int sessionId = random.nextInt(Integer.MAX_VALUE - 1) + 1, id = 0, sub = 0;
		try
		{
			if (type == 'U')
			{
				try (PreparedStatement ps = con.prepareStatement("Select UserIndex, Password from PDBUser where UserName = ?"))
				{
					ps.setString(1, name);
					try (ResultSet rs = ps.executeQuery())
					{
						// No row means an unknown user (-50007), and stored bytes that differ from
						// the encoded input mean a wrong password (-50127). Arrays.equals counts
						// two nulls as equal, so an empty password matches a NULL stored password.
						if (!rs.next())
							sub = -50007;
						else if (!Arrays.equals(rs.getBytes(2), encodePassword(con, parser.getValueOf("Password"))))
							sub = -50127;
						else
							id = rs.getInt(1);
					}
				}
				if (sub == 0)
				{
					// With UserExist 'N', the user's existing PDBConnection rows are deleted
					// before the new one is inserted. With the default 'Y', earlier rows remain,
					// so one user may hold several sessions.
					if (parser.getCharOf("UserExist", 'Y', true) == 'N')
						update(con, "Delete from PDBConnection where UserIndex = ?", id);
					try (PreparedStatement ps = con.prepareStatement("Insert into PDBConnection (RandomNumber, UserIndex, UserType, Scope, Locale) values (?, ?, 'U', ?, ?)"))
					{
						ps.setInt(1, sessionId);
						ps.setInt(2, id);
						ps.setString(3, scope);
						ps.setString(4, locale);
						ps.executeUpdate();
					}
				}
			}
			else
			{
				// One statement both stamps the session and returns PSID; the name match ignores
				// case. No returned row means no participant of that name and type.
				try (PreparedStatement ps = con.prepareStatement("Update PSRegisterationTable set SessionID = ?, Scope = ?, Locale = ?, AccessDateTime = CURRENT_TIMESTAMP"
					+ " where UPPER(PSName) = UPPER(?) and Type = ? returning PSID"))
				{
					ps.setInt(1, sessionId);
					ps.setString(2, scope);
					ps.setString(3, locale);
					ps.setString(4, name);
					ps.setString(5, String.valueOf(type));
					try (ResultSet rs = ps.executeQuery())
					{
						if (rs.next())
							id = rs.getInt(1);
						else
							sub = -50007;
					}
				}
			}
		}
		catch (SQLException e)
		{
			// Every SQL failure, including one raised while encoding the password, becomes FATAL
			// code 15 with sub-code 801 and the driver's message.
			throw new WFSException(15, 801, "FATAL", WFSErrorMsg.getMessage(15), e.getMessage());
		}
		// Checked outside the try so that lookup failures are reported as TEMPORARY code 11 rather
		// than through the FATAL path.
		if (sub != 0)
			throw new WFSException(11, sub, "TEMPORARY", WFSErrorMsg.getMessage(11), JTSDBError.getMessage(sub));
		// WMDisconnect later reads the same SessionId back from its request.
		StringBuilder out = new StringBuilder(gen.createOutputFile("WMConnect"));
		out.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n<Participant>\n");
		out.append(gen.writeValueOf("Name", name));
		out.append(gen.writeValueOf("ID", String.valueOf(id)));
		out.append(gen.writeValueOf("ParticipantType", String.valueOf(type)));
		out.append(gen.writeValueOf("Scope", scope));
		out.append(gen.writeValueOf("SessionId", String.valueOf(sessionId)));
		out.append("</Participant>\n");
		out.append(gen.closeOutputFile("WMConnect"));
		return out.toString();
	}

	public String WMDisconnect(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		// The reply is wrapped in the tag named by the request's Option, so it echoes the caller's
		// spelling.
		String option = parser.getValueOf("Option");
		int sessionId = parser.getIntOf("SessionId", 0, false);
		int changedRows;
		try
		{
			// The id may belong to a user or to a participant, so both tables are cleared and the
			// counts summed. For example, a user session deletes 1 row and updates 0, giving 1.
			changedRows = update(con, "Delete from PDBConnection where RandomNumber = ?", sessionId)
				+ update(con, "Update PSRegisterationTable set SessionID = NULL where SessionID = ?", sessionId);
		}
		catch (SQLException e)
		{
			throw new WFSException(15, 801, "FATAL", WFSErrorMsg.getMessage(15), e.getMessage());
		}
		// A sum of 0 means the id matched no session at all.
		if (changedRows == 0)
			throw new WFSException(11, 0, "TEMPORARY", WFSErrorMsg.getMessage(11), WFSErrorMsg.getMessage(0));
		return gen.createOutputFile(option) + "<Exception>\n<MainCode>0</MainCode>\n</Exception>\n" + gen.closeOutputFile(option);
	}

	/** The password as the cabinet stores it: trimmed, upper-cased unless PDBLicense makes it case sensitive, encoded; empty as NULL. */
	private static byte[] encodePassword(Connection con, String password) throws SQLException
	{
		// Returns null for empty input; WMConnect compares that null with the stored bytes.
		if (password.isEmpty())
			return null;
		String sensitivity = "N";
		try (PreparedStatement ps = con.prepareStatement("Select PwdSensitivity from PDBLicense"); ResultSet rs = ps.executeQuery())
		{
			// With no PDBLicense row or a NULL value, the default N stands and the password is
			// upper-cased.
			if (rs.next() && rs.getString(1) != null)
				sensitivity = rs.getString(1).trim();
		}
		// The server's character set turns the text into bytes; the same text in another charset
		// gives different bytes and fails the comparison.
		String charset = ServerProperty.getReference().getCharacterSet();
		try
		{
			return JTSSecurity.encode((sensitivity.equalsIgnoreCase("Y") ? password.trim() : password.trim().toUpperCase()).getBytes(charset));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Wrapped as SQLException so WMConnect's single handler reports it as a FATAL database
			// error.
			throw new SQLException(e);
		}
	}

	/**
	 * Binds value to the single placeholder and returns the affected row count, which WMDisconnect
	 * sums.
	 */
	private static int update(Connection con, String sql, int value) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setInt(1, value);
			return ps.executeUpdate();
		}
	}
}
