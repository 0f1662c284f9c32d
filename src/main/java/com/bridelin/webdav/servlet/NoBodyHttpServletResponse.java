package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wrapper for the response to a HEAD that the Bridelin-Method header makes of another method.
 * The request on the wire still expects a body, so the Content-Length of a HEAD answer, which
 * no body follows, is not passed on.
 */
public class NoBodyHttpServletResponse extends HttpServletResponseWrapper{

	public NoBodyHttpServletResponse(HttpServletResponse p_res){
		super(p_res);
	}

	@Override
	public void setContentLength(int p_len){
	}

	@Override
	public void setHeader(String p_name, String p_value){
		if(!p_name.equalsIgnoreCase("Content-Length")){
			super.setHeader(p_name, p_value);
		}
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/NoBodyHttpServletResponse.java#1 $");
	}
}
