package com.bridelin.security.api;

import com.bridelin.storageServer.api.webApplication.ContextConfigData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of a servlet request.
 */
public interface BridelinServletContext extends Context{

	public HttpServletRequest getHttpServletRequest();

	/**
	 * @return the servlet container's response itself
	 */
	public HttpServletResponse getHttpServletResponse();

	public ContextConfigData getContextConfigData();
}
