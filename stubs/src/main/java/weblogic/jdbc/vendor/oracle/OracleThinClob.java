// Stand-in for the WebLogic application server's vendor CLOB type (not on any public registry):
// a java.sql.Clob whose character output stream writes from the start of the value.
package weblogic.jdbc.vendor.oracle;

public interface OracleThinClob extends java.sql.Clob
{
	default java.io.Writer getCharacterOutputStream() throws java.sql.SQLException
	{
		return setCharacterStream(1);
	}
}
