// Stand-in for the WebLogic application server's pooled result-set wrapper (not on any public
// registry): the vendor's own result set is the one JDBC unwraps.
package weblogic.jdbc.wrapper;

public interface ResultSet extends java.sql.ResultSet
{
	default Object getVendorObj() throws java.sql.SQLException
	{
		return unwrap(java.sql.ResultSet.class);
	}
}
