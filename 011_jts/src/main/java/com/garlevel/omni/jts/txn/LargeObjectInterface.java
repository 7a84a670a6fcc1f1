/*
 * Declares how string data is written into and read back from database large objects, through an
 * OUT parameter of a callable statement or a column of a result set.
 */
package com.garlevel.omni.jts.txn;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface LargeObjectInterface {
	public void SetBinaryObject(CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error;

	/**
	 * The result is appended to the caller's buffer instead of being returned.
	 */
	public void GetBinaryObject(ResultSet rset, int columnIndex, StringBuffer strBinaryOutputData)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error;

	public void SetASCIIObject(CallableStatement callablestatement, int parameterIndex, String binobj)
			throws SQLException, NumberFormatException, NullPointerException, Exception, Error;

	public void SetASCIIObject(ResultSet rset, int columnIndex, String binobj) throws SQLException, NumberFormatException,
			NullPointerException, Exception, Error;
}
