package com.garlevel.omni.jts.srvr;

import java.sql.Connection;

/**
 * Base of the optional per-transaction hooks (com.garlevel.omni.jts.hook.HOOK&lt;name&gt;).
 * executePre runs the hook's executeIn on the request before the transaction, executePost its
 * executeOut on the reply after it. A hook reports a failure through hookObject's status and
 * message, and reaches the transaction's connection through hookObject.getConnection().
 */
public abstract class HookHandler
{
	public HookObject hookObject = new HookObject();

	public abstract String executeIn(String inputXML);

	public abstract String executeOut(String outputXML);

	public String executePre(String inputXML, Connection con)
	{
		hookObject.setConnection(con);
		hookObject.setStatus(0);
		hookObject.setMessage("");
		return executeIn(inputXML);
	}

	public String executePost(String outputXML)
	{
		return executeOut(outputXML);
	}

	/**
	 * Status (0 for success), message and connection shared between the server and a hook.
	 */
	public static class HookObject
	{
		private int status;
		private String message;
		private Connection connection;

		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
		public String getMessage() { return message; }
		public void setMessage(String message) { this.message = message; }
		public Connection getConnection() { return connection; }
		public void setConnection(Connection connection) { this.connection = connection; }
	}
}
