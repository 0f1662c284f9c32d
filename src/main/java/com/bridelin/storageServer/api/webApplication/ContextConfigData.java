package com.bridelin.storageServer.api.webApplication;

import com.bridelin.common.api.ClassVersionCache;

/**
 * What a request's context knows of the web application that serves it.
 */
public class ContextConfigData{

	/**
	 * @param p_servletOutPrefix the request's context path and servlet path
	 */
	public ContextConfigData(String p_servletOutPrefix){
		m_servletOutPrefix = p_servletOutPrefix;
	}

	public String getServletOutPrefix(){
		return m_servletOutPrefix;
	}

	private String m_servletOutPrefix;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/webApplication/ContextConfigData.java#1 $");
	}
}
