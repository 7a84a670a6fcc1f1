/*
 * Stand-in for the JBoss connector's wrapped result set (org.jboss.resource.adapter.jdbc), which
 * no registry serves: only the member the project calls.
 */
package org.jboss.resource.adapter.jdbc;

public interface WrappedResultSet extends java.sql.ResultSet
{
	java.sql.ResultSet getUnderlyingResultSet() throws java.sql.SQLException;
}
