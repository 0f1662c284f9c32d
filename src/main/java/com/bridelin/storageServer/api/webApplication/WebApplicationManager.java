package com.bridelin.storageServer.api.webApplication;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Finds the web application of a request.
 */
public class WebApplicationManager{

	/**
	 * @param p_config the request's context data
	 * @return the servlet that served the request, so that links stay on it
	 */
	public static WebApplicationModule getWebApplicationModuleFromContextConfig(ContextConfigData p_config){
		return new WebApplicationModule(p_config.getServletOutPrefix());
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/webApplication/WebApplicationManager.java#1 $");
	}
}
