package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The purpose of this wrapper class for requests is to allow for the encoding
 * client at times sends a NON UTF8  encoding to the server.  The paths are read
 * as ISO-8859-1 bytes and re-decoded with the locale specific encoding.
 * Note the identification and the actual encoding need to be set manually.
 */
public class NonUTF8WebFoldersHttpServletRequest extends HttpServletRequestWrapper{

	/**
	 * This method will retun an object whenhaving detected what is believed to be
	 * an IIS request to server only in utf-8 and your lcoale uses something elese
	 * such as sjis.  If this does not apply then this will return the given
	 * request.
	 * @param p_req
	 * @return a HttpServletRequest in which the paths can be specified in UTF8
	 */
	public static HttpServletRequest getNonUTF8WebFoldersHttpServletRequest(HttpServletRequest p_req){
		HttpServletRequest l_req = null;
		String l_userAgent = p_req.getHeader("User-Agent");
		// Only this User-Agent prefix is considered. Other clients get p_req back unchanged.
		if(l_userAgent != null && l_userAgent.startsWith("Microsoft Data Access Internet Publishing Provider DAV 1.1")){
			// Looks up the full Locale.toString(), so "ja" matches but "ja_JP" does not. A locale
			// without an entry leaves the request unwrapped.
			String l_encoding = LOCALE_MAP.get(p_req.getLocale().toString());
			if(l_encoding != null){
				l_req = new NonUTF8WebFoldersHttpServletRequest(p_req, l_encoding);
			}
		}
		return l_req != null ? l_req : p_req;
	}
	
	@Override
	public String getContextPath(){
		// Each path value is converted once and then cached in its field.
		if(m_contextPath == null){
			String l_orig = super.getContextPath();
			m_contextPath = fix(l_orig);
		}
		return m_contextPath;
	}
	
	@Override
	public String getHeader(String p_name){
		String l_orig = super.getHeader(p_name);
		// Only Destination carries a URL path that needs re-decoding. Other headers pass through.
		if(p_name.equalsIgnoreCase("Destination")){
			return fixURL(l_orig);
		}else{
			return l_orig;
		}
	}
	
	/**
	 * Derived from the converted URI minus the converted context and servlet paths, so all three
	 * share one encoding. For example, URI "/ctx/dav/a" with context "/ctx" and servlet "/dav"
	 * gives "/a".
	 */
	public String getPathInfo(){
		if(m_pathInfo == null){
			String l_requestURI = getRequestURI();
			String l_contextPath = getContextPath();
			String l_servletPath = getServletPath();
			int l_startOfPathInfo = 0;
			if(l_contextPath != null){
				l_startOfPathInfo+=l_contextPath.length();
			}
			if(l_servletPath != null){
				l_startOfPathInfo+=l_servletPath.length();
			}
			if(l_startOfPathInfo == 0){
				m_pathInfo = l_requestURI;
			}else{
				m_pathInfo = l_requestURI.substring(l_startOfPathInfo);
			}
		}
		return m_pathInfo;
	}
	
	public String getPathTranslated(){
		throw new IllegalStateException();
	}
	
	public String getRequestURI(){
		if(m_requestURI == null){
			String l_orig = super.getRequestURI();
			m_requestURI = fix(l_orig);
		}
		return m_requestURI;		
	}
	
	public  StringBuffer getRequestURL(){
		if(m_requestURL == null){
			StringBuffer l_orig = super.getRequestURL();
			m_requestURL = new StringBuffer(fixURL(l_orig.toString()));
		}
		return m_requestURL;
	}
	
	public String getServletPath(){
		if(m_servletPath == null){
			String l_orig = super.getServletPath();
			m_servletPath = fix(l_orig);
		}
		return m_servletPath;
	}
	
	private NonUTF8WebFoldersHttpServletRequest(HttpServletRequest request, String p_encoding) {
		super(request);
		m_encoding = p_encoding;
	}
	
	private String fix(String p_string){
		if(p_string == null){
			return p_string;
		}else{
			return getHttpSafeUTF8FromNonUTF8(p_string, super.getContentType());
		}
	}
	
	private String fixURL(String p_string){
		String l_return = p_string;
		if(p_string != null){
			int l_hostOffset = p_string.indexOf("//");
			if(l_hostOffset < 0){
				l_return = fix(p_string);
			}else{
				int l_pathOffset = p_string.indexOf('/', l_hostOffset +2);
				if(l_pathOffset < 0){
					l_return = fix(p_string);
				}else{
					String l_protocolAndHost = p_string.substring(0, l_pathOffset);
					String l_path = p_string.substring(l_pathOffset);
					String l_fixedPath = fix(l_path);
					l_return = l_protocolAndHost + l_fixedPath;
				}
			}
		}
		return l_return;
	}
	
	/**
	 * Unescapes the string, takes each char as one ISO-8859-1 byte, decodes those bytes with
	 * m_encoding, and re-escapes the result. Returns null when m_encoding is not supported.
	 */
	private String getHttpSafeUTF8FromNonUTF8(String p_string, String p_contentType){
		String l_result = null;
		try{
			String l_unescapedString = ServletUtil.httpFormSafe2String(p_string, p_contentType);
			byte[] l_bytes = l_unescapedString.getBytes("ISO-8859-1");
			String l_string = new String(l_bytes, m_encoding);
			l_result = ServletUtil.string2HttpSafe(l_string);
		}catch(UnsupportedEncodingException l_uee){
		}
		return l_result;
	}
	
	private String m_contextPath = null;
	private String m_pathInfo = null;
	private String m_requestURI = null;
	private StringBuffer m_requestURL = null;
	private String m_servletPath = null;
	private String m_encoding = null;
	
	private static Map<String, String> loadLocales(){
		Map<String, String> l_return = new HashMap<String, String>();
		// Maps a locale string to the charset name used for re-decoding.
		l_return.put("ja", "SJIS");
		return l_return;
	}
	
	private static Map<String, String> LOCALE_MAP = loadLocales();
	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/NonUTF8WebFoldersHttpServletRequest.java#1 $");
	}
}
