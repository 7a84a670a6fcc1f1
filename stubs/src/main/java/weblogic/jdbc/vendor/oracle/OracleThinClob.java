/*
 * Stand-in for WebLogic's Oracle CLOB type (weblogic.jdbc.vendor.oracle), which no registry
 * serves: only the member the project calls.
 */
package weblogic.jdbc.vendor.oracle;

public interface OracleThinClob extends java.sql.Clob
{
	java.io.Writer getCharacterOutputStream() throws java.sql.SQLException;
}
