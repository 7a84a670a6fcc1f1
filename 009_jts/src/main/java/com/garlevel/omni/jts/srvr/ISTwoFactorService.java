/*
 * Sets the contract for two-factor tokens: create one, or check one, from connection and request
 * data.
 */
package com.garlevel.omni.jts.srvr;

import java.sql.Connection;

public interface ISTwoFactorService {

	public String generateToken(Connection connection, StringBuilder sBInputData2) throws Exception ;
	
	public String ValidateToken(Connection connection, StringBuilder sBInputData2) throws Exception ;
	
}
