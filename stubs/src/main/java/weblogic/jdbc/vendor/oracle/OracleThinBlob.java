// Stand-in for the WebLogic application server's vendor BLOB type (not on any public registry):
// a java.sql.Blob whose binary output stream writes from the start of the value.
package weblogic.jdbc.vendor.oracle;

public interface OracleThinBlob extends java.sql.Blob
{
	default java.io.OutputStream getBinaryOutputStream() throws java.sql.SQLException
	{
		return setBinaryStream(1);
	}
}
