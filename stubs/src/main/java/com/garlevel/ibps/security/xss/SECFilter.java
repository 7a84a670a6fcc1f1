/*
 * Stand-in for the maker's request-security library (com.garlevel.ibps.security.xss), which no
 * registry serves: the servlet filter that runs a module's SECCustomValidator on each request.
 * Init parameters: ModuleName, WhiteListingMode (default "C"), Logger (true/false) and
 * CustomValidator (the validator's class name). A request whose answer is not "200" is refused
 * with that status.
 */
package com.garlevel.ibps.security.xss;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SECFilter implements Filter
{
	private SECApplication application;
	private SECCustomValidator validator;

	public void init(FilterConfig config) throws ServletException
	{
		String mode = config.getInitParameter("WhiteListingMode");
		application = new SECApplication(config.getInitParameter("ModuleName"), mode == null ? "C" : mode,
				Boolean.parseBoolean(config.getInitParameter("Logger")));
		config.getServletContext().setAttribute("sECApplication", application);
		try {
			validator = (SECCustomValidator) Class.forName(config.getInitParameter("CustomValidator")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
	{
		HashMap<String, String> status = validator.validateRequest((HttpServletRequest) req, (HttpServletResponse) resp, application);
		int code = Integer.parseInt(status.get("status"));
		if (code != 200)
			((HttpServletResponse) resp).sendError(code);
		else
			chain.doFilter(req, resp);
	}

	public void destroy()
	{
	}
}
