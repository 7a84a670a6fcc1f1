/*
 * Stand-in for the maker's request-security library (com.garlevel.ibps.security.xss), which no
 * registry serves: the plug-in a web module supplies to check a request. The answer's "status" is
 * "200" for a request that may pass; any other value is the HTTP status it is refused with.
 */
package com.garlevel.ibps.security.xss;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SECCustomValidator
{
	HashMap<String, String> validateRequest(HttpServletRequest req, HttpServletResponse resp, SECApplication secApplication);
}
