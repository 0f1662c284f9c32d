package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the context of a request.
 */
public class ContextFactory{

	/**
	 * @param p_req the request
	 * @param p_res the response
	 * @param p_properties what the request brings, such as the client's address
	 * @param p_virtualServer the virtual server, or null for the request's
	 * @param p_user the user, or null for the anonymous user in the request's locale
	 * @return the context
	 */
	public static HTTPContext create(HttpServletRequest p_req, HttpServletResponse p_res, Properties p_properties, VirtualServer p_virtualServer, UserBase p_user) throws BridelinException{
		if(p_virtualServer == null){
			p_virtualServer = NetworkAddress.findVirtualServer(p_req);
		}
		if(p_user == null){
			p_user = new UserBase(p_req.getLocale());
		}
		return new ContextImpl(p_req, p_res, p_properties, p_virtualServer, p_user);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/ContextFactory.java#1 $");
	}
}
