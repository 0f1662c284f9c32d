package com.bridelin.util;

import com.bridelin.common.api.ClassVersionCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a body on to the response in parts. Chunked, each part goes out when it is flushed;
 * otherwise the parts are kept and all go out at finish. Either way the caller's buffer is empty
 * after each call.
 */
public class EncodingUtil{

	/**
	 * @param p_req the request
	 * @return true when the client speaks HTTP/1.1, which takes chunked bodies
	 */
	public static boolean isChunkedAllowed(HttpServletRequest p_req){
		return "HTTP/1.1".equals(p_req.getProtocol());
	}

	public EncodingUtil(HttpServletResponse p_res, boolean p_chunked) throws IOException{
		m_out = p_res.getOutputStream();
		m_chunked = p_chunked;
	}

	/**
	 * @param p_bytes the part to hand on; emptied
	 */
	public void flush(ByteArrayOutputStream p_bytes) throws IOException{
		if(m_chunked){
			p_bytes.writeTo(m_out);
			m_out.flush();
		}else{
			p_bytes.writeTo(m_kept);
		}
		p_bytes.reset();
	}

	/**
	 * @param p_bytes the last part; emptied
	 */
	public void finish(ByteArrayOutputStream p_bytes) throws IOException{
		m_kept.writeTo(m_out);
		m_kept.reset();
		p_bytes.writeTo(m_out);
		p_bytes.reset();
	}

	private OutputStream m_out;
	private boolean m_chunked;
	private ByteArrayOutputStream m_kept = new ByteArrayOutputStream();

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/EncodingUtil.java#1 $");
	}
}
