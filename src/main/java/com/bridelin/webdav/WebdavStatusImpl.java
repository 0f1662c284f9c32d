package com.bridelin.webdav;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.webdav.api.WebdavStatus;
import com.bridelin.webdav.servlet.BufferedResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The answer to a WebDAV request, kept in a BufferedResponse until send(), or already written
 * straight to the response.
 */
public class WebdavStatusImpl implements WebdavStatus{

	/**
	 * @param p_context the request's context
	 * @param p_headers the response headers that the method decides; send() sets them
	 */
	public WebdavStatusImpl(HTTPContext p_context, Properties p_headers){
		m_res = new BufferedResponse(p_context.getHttpServletResponse());
		m_headers = p_headers;
	}

	public void setStatus(int p_status){
		m_status = p_status;
		m_res.setStatus(p_status);
	}

	/**
	 * @param p_body the whole body, whose byte count becomes the Content-Length
	 * @param p_contentType its content type
	 */
	public void setBody(byte[] p_body, String p_contentType) throws IOException{
		m_res.setContentType(p_contentType);
		m_res.setContentLength(p_body.length);
		m_res.getOutputStream().write(p_body);
	}

	/**
	 * Tells that the answer was written straight to the response, so send() has nothing to do.
	 */
	public void setSent(){
		m_res = null;
	}

	/**
	 * Replaces the answer with the status code and the message as its body.
	 */
	public void doError(HTTPContext p_context, int p_status, String p_message) throws BridelinException{
		m_res = new BufferedResponse(p_context.getHttpServletResponse());
		m_headers.clear();
		setStatus(p_status);
		try{
			setBody(p_message.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
		}catch(IOException l_ioe){
			throw new StorageServerIOException("WebdavStatusImpl:doError", l_ioe, p_context);
		}
	}

	/**
	 * Replaces the answer with a 403 that gives the veto's message.
	 */
	public void doVetoEventException(HTTPContext p_context, VetoEventException p_vee) throws BridelinException{
		doError(p_context, 403, p_vee.getMessage());
	}

	public boolean isError(){
		return m_status >= 400;
	}

	public void send(HTTPContext p_context) throws BridelinException{
		if(m_res == null){
			return;
		}
		for(Enumeration<?> l_e = m_headers.propertyNames(); l_e.hasMoreElements(); ){
			String l_name = (String) l_e.nextElement();
			m_res.setHeader(l_name, m_headers.getProperty(l_name));
		}
		try{
			m_res.send();
		}catch(IOException l_ioe){
			throw new StorageServerIOException("WebdavStatusImpl:send", l_ioe, p_context);
		}
	}

	private BufferedResponse m_res;
	private Properties m_headers;
	private int m_status = 200;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/WebdavStatusImpl.java#1 $");
	}
}
