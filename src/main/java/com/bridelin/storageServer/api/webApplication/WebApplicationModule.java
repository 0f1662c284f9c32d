package com.bridelin.storageServer.api.webApplication;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The web application that serves a request.
 */
public class WebApplicationModule{

	WebApplicationModule(String p_webdavServletOutPrefix){
		m_webdavServletOutPrefix = p_webdavServletOutPrefix;
	}

	/**
	 * @return the path that the entries' names are served under, such as "/dav"
	 */
	public String getWebdavServletOutPrefix(){
		return m_webdavServletOutPrefix;
	}

	private String m_webdavServletOutPrefix;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/webApplication/WebApplicationModule.java#1 $");
	}
}
