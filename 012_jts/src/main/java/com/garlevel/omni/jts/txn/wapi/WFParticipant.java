package com.garlevel.omni.jts.txn.wapi;

/** Who makes a workflow call: id, name, type ('U' user, 'P' process/server), scope and locale. */
public class WFParticipant implements java.io.Serializable
{
	private final int id;
	private final String name, scope, locale;
	private final char type;

	public WFParticipant(int id, String name, char type, String scope, String locale)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.scope = scope;
		this.locale = locale;
	}

	public WFParticipant(int id, String name, char type, String scope) { this(id, name, type, scope, java.util.Locale.getDefault().toString()); }

	public int getid() { return id; }
	public String getname() { return name; }
	public char gettype() { return type; }
	/** The participant's type as a number (85 for a user, 'U'), as WMInstrument's session check compares it. */
	public int hashCode() { return type; }
	public String getscope() { return scope; }
	public String getlocale() { return locale; }
}
