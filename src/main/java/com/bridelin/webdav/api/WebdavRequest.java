package com.bridelin.webdav.api;

import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.ServletContext;

/**
 * What a WebDAV request names: the entry, the servlet it came through and that servlet's context.
 */
public class WebdavRequest{

	WebdavRequest(String p_entryName, String p_servletOutPrefix, ServletContext p_servletContext){
		m_entryName = p_entryName;
		m_servletOutPrefix = p_servletOutPrefix;
		m_servletContext = p_servletContext;
	}

	/**
	 * @return the entry's full name, "/" for the root
	 */
	public String getEntryName(){
		return m_entryName;
	}

	/**
	 * @return the request's context path and servlet path, such as "/dav"
	 */
	public String getServletOutPrefix(){
		return m_servletOutPrefix;
	}

	/**
	 * @return the servlet context, which knows the MIME types
	 */
	public ServletContext getServletContext(){
		return m_servletContext;
	}

	private String m_entryName;
	private String m_servletOutPrefix;
	private ServletContext m_servletContext;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/api/WebdavRequest.java#1 $");
	}
}
