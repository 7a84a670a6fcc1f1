/*
 * Stand-in for WebLogic's Oracle BLOB type (weblogic.jdbc.vendor.oracle), which no registry
 * serves: only the member the project calls.
 */
package weblogic.jdbc.vendor.oracle;

public interface OracleThinBlob extends java.sql.Blob
{
	java.io.OutputStream getBinaryOutputStream() throws java.sql.SQLException;
}
