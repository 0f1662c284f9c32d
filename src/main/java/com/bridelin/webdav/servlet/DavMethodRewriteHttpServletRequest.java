package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wrapper for the http servlet request that only changes the method to the contents of the 
 * Bridelin-Method header.  Objects are only created if this header is present.
 */
public class DavMethodRewriteHttpServletRequest extends HttpServletRequestWrapper{

	/**
	 * Returns p_req unchanged when the Bridelin-Method header is absent. Otherwise getMethod reports
	 * the header value verbatim.
	 */
	public static HttpServletRequest getDavMethodRewriteHttpServletRequest(HttpServletRequest p_req){
		String l_method = p_req.getHeader(BRIDELIN_METHOD);
		if(l_method != null){
			return new DavMethodRewriteHttpServletRequest(p_req, l_method);
		}else{
			return p_req;
		}
	}
	
	@Override
	public String getMethod(){
		return m_method;
	}

	private DavMethodRewriteHttpServletRequest(HttpServletRequest request, String p_method){
		super(request);
		m_method = p_method;
	}
	
	private String m_method;

	private static final String BRIDELIN_METHOD = "Bridelin-Method";
	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/DavMethodRewriteHttpServletRequest.java#1 $");
	}
}
