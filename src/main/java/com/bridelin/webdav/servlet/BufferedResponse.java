/*
 * Collects the status, headers, cookies and body of an HTTP response in memory and passes them to
 * the wrapped response only when send() is called. The setters write into fields and a header
 * table. The body goes into one in-memory stream, created by the first call to getOutputStream or
 * getWriter. send() replays cookies, status and headers onto the wrapped response, fixes the
 * Content-Length and copies the body. Nothing reaches the wrapped response before send(), so it
 * must be called last.
 */
package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The purpose of this class is to buffer a http response so that the transfer of 
 * data to the client can be done in one atomic call.  This is done by setting
 * the required information which is cached locally.  Once sent then it is sent
 * to the real HttpSerlvetResponse to be transmitted to the client.  Data is
 * written to anOutputStream which is only transferred to the response object
 * at transmit time.
 */
public class BufferedResponse implements HttpServletResponse{

	/**
	 * The wrapped response. Only send() and the two lowercase encode methods touch it.
	 */
	private HttpServletResponse m_res;

	/**
	 * Created on the first addCookie, so it stays null when no cookie is added and send() skips
	 * the cookie step.
	 */
	private Vector<Cookie> m_cookies;
	
	/**
	 * Values are String, Long or Integer, depending on which setter stored them, and send() picks
	 * the matching setter from the value's type. Content-Length set through setHeader or
	 * setIntHeader is kept in m_contentLength instead.
	 */
	private Hashtable<String, Object> m_headers;
	
	private int m_statusCode;
	
	/**
	 * Null until the first getOutputStream or getWriter. A later call to either throws
	 * IOException, so at most one body stream exists.
	 */
	private WebdavServletOutputStream m_bytes;

	/**
	 * The writer that getWriter handed out, if any; send() flushes it.
	 */
	private PrintWriter m_writer;
	
	/**
	 * Set by setContentLength. Without it send() reports the size of the buffered body, or 0.
	 */
	private int m_contentLength;

	// These are needed because of the overrides that allow reading the 
	// values ysed to set
	private boolean m_contentLengthSet;
	private boolean m_contentTypeSet;
	
	public BufferedResponse(HttpServletResponse p_res){
		m_res = p_res;
		m_headers = new Hashtable<String, Object>(15);
		m_contentLength = 0;
		this.setContentType("text/plain");
		m_statusCode = HttpServletResponse.SC_OK;
		m_contentLengthSet = false;
		// Runs after the setContentType call above, which set this flag to true. Clearing it makes
		// containsHeader("Content-Type") report false for the default text/plain until a caller
		// sets a type.
		m_contentTypeSet = false;
    }
    
    public String getCharacterEncoding(){
        return m_encoding;
    }
    
    public void setCharacterEncoding(String p_encoding){
        m_encoding = p_encoding;
    }
	
	public ServletOutputStream getOutputStream() throws IOException
    {
		if (m_bytes == null){
			m_bytes = new WebdavServletOutputStream();
			return m_bytes;
		}else{
			throw new IOException();
		}
    }

    public PrintWriter getWriter() throws IOException {
		if (m_bytes == null){
			m_bytes = new WebdavServletOutputStream();
			// Autoflush acts only on println, so text written with print may still sit in the
			// writer. The encoding is read here, so setCharacterEncoding has no effect once the
			// writer exists.
			m_writer = new PrintWriter(new OutputStreamWriter(m_bytes, m_encoding), true);
			return m_writer;
		}else{
			throw new IOException();
		}
    }
    
    public void setContentLength(int p_len){
    	m_contentLength = p_len;
    	m_contentLengthSet = true;
    }

    public void setContentType(String p_type){
    	m_headers.put("Content-Type", p_type);
    	m_contentTypeSet = true;
    }
    
    public String getContentType(){
    	return (String)m_headers.get("Content-Type");
    }
    
    public void setBufferSize(int p_size){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }
    
    public int getBufferSize(){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }
    
    public void flushBuffer() throws IOException{
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }
    
    public boolean isCommitted(){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }

    public void reset(){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }

    public void resetBuffer(){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }

    public void setLocale(Locale p_locale){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }

    public Locale getLocale(){
    	throw new RuntimeException("Need to reimplement your version of BufferedResponse");
    }

    public void addCookie(Cookie p_cookie){
    	if (m_cookies == null){
    		m_cookies = new Vector<Cookie>(5);
    	}
    	m_cookies.addElement(p_cookie);
    }
    
    /**
     * The two content headers are answered from the flags rather than the table, so the
     * constructor's default type does not count as set.
     */
    public boolean containsHeader(String p_name){
    	if (p_name.equals("Content-Length")){
    		return m_contentLengthSet;
    	}else if (p_name.equals("Content-Type")){
    		return m_contentTypeSet;
    	}else{ 
    		return m_headers.containsKey(p_name);
    	}
    }

    public String encodeRedirectUrl(String p_url){
        return m_res.encodeRedirectURL(p_url);
    }

    public String encodeUrl(String p_url)
    {
        return m_res.encodeURL(p_url);
    }

    public void sendError(int p_sc) throws IOException
    {
    	m_statusCode = p_sc;
    }

    public void sendError(int p_sc, String p_msg) throws IOException
    {
    	m_statusCode = p_sc;
    }

    public void sendRedirect(String p_location) throws IOException
    {
    }

    public void setDateHeader(String p_name, long p_date)
    {
    	m_headers.put(p_name, new Long(p_date));
    }

    public void setHeader(String p_name, String p_value)
    {
    	if (p_name.equals("Content-Length")){
    		// A value that is not a decimal integer makes Integer parsing throw
    		// NumberFormatException.
    		this.setContentLength(new Integer(p_value).intValue());
    		
    	}else if (p_name.equals("Content-Type")){
    		this.setContentType(p_value);
    		
    	}else{
    		m_headers.put(p_name, p_value);
    	}
    }

    public void setIntHeader(String p_name, int p_value){
    	if (p_name.equals("Content-Length")){
    		setContentLength(p_value);
    	}else{
    		m_headers.put(p_name, new Integer(p_value));
    	}
    }

    public void setStatus(int p_sc)
    {
    	m_statusCode = p_sc;
    }

    public void setStatus(int p_sc, String p_msg){
    	m_statusCode = p_sc;
    }    

    public String encodeURL(String p_url){
    	throw new RuntimeException("Need to reemplement your version of BufferedResponse");
    }					

    public String encodeRedirectURL(String p_url)
    {
    	throw new RuntimeException("Need to reemplement your version of BufferedResponse");
    }

    public void addDateHeader(String p_name, long p_date)
    {
    	throw new RuntimeException("Need to reemplement your version of BufferedResponse");
    }					

    public void addHeader(String p_name, String p_value)
    {
    	throw new RuntimeException("Need to reemplement your version of BufferedResponse");
    }					

    public void addIntHeader(String p_name, int p_value)
    {
    	throw new RuntimeException("Need to reemplement your version of BufferedResponse");
    }			
    
    /**
     * Send the information to the internal res object.
     * @throws IOException
     */
    public void send() throws IOException{
    	// Cookies, status and headers go out before any body bytes, since the wrapped response
    	// ignores header changes once it is committed.
    	if (m_cookies != null){
    		for (Enumeration l_e = m_cookies.elements(); l_e.hasMoreElements(); ){
    			m_res.addCookie((Cookie)l_e.nextElement());
    		}
    	}

		m_res.setStatus(m_statusCode);
    	
		String l_key;
		Object l_value;
		for (Enumeration l_e = m_headers.keys(); l_e.hasMoreElements(); ){
			l_key = (String) l_e.nextElement();
			l_value = m_headers.get(l_key);
			// For example, a value stored by setDateHeader is a Long and goes out through
			// setDateHeader. A value of any other type is skipped.
			if (l_value instanceof String){
				m_res.setHeader(l_key, (String) l_value);
			}else if (l_value instanceof Long){
				m_res.setDateHeader(l_key, ((Long) l_value).longValue());
			}else if (l_value instanceof Integer){
				m_res.setIntHeader(l_key, ((Integer) l_value).intValue());				
			}
		}
		
		// Moves characters still held by the writer into m_bytes so the size taken below counts
		// them. Without this, print("abc") would give Content-Length 0 instead of 3.
		if (m_writer != null){
			m_writer.flush();
		}
		// An explicit setContentLength wins over the buffered size. With no length set and no body
		// stream requested, Content-Length is sent as 0.
		if (m_contentLengthSet || m_bytes == null){
			m_res.setContentLength(m_contentLength);
		}else{
			m_res.setContentLength(m_bytes.size());
		}
		
		// Nothing to transfer if neither the output stream nor the writer was requested
		if (m_bytes != null){
			m_bytes.writeTo(m_res.getOutputStream());
		}
		m_res.flushBuffer();
    }

    /**
     * Set before the constructor body runs, so getWriter uses this encoding name unless
     * setCharacterEncoding replaced it.
     */
    private String m_encoding = "UTF8";


	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/BufferedResponse.java#1 $");
	}
}
