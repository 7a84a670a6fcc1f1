/*
 * Stand-in for the JBoss connector's wrapped statement (org.jboss.resource.adapter.jdbc), which no
 * registry serves: only the member the project calls.
 */
package org.jboss.resource.adapter.jdbc;

public interface WrappedCallableStatement extends java.sql.CallableStatement
{
	java.sql.Statement getUnderlyingStatement() throws java.sql.SQLException;
}
