/*
 * Contract for a token string: one method returns a boolean, another a string-to-string map.
 */
package com.garlevel.omni.jts.ws.util;

import java.util.HashMap;

public interface AuthTokenParser {
	
	
	public boolean isTokenValid(final String inAuthToken);

	public HashMap<String, String> fetchUserPropfromToken(final String authToken);
}
