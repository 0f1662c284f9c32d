/*
 * Limits the WebDAV service to read access. GET and HEAD go through the shared logic and are
 * committed as in the parent servlet. OPTIONS advertises only GET, HEAD and OPTIONS, and every
 * other method gets 501 with an empty body.
 */
package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.storageServer.api.InvalidRequestException;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webdav.api.WebdavRequest;
import com.bridelin.webdav.api.WebdavStatus;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

public class NoWebdavServlet extends WebdavServlet{

	protected void dispatchMethod(HTTPContext p_context) throws InvalidRequestException, BridelinException, IOException{
		String l_method = p_context.getHttpServletRequest().getMethod();
		Properties l_headers = new Properties();		
		HttpServletResponse l_resp = p_context.getHttpServletResponse();
		WebdavRequest l_wdReq = WebdavLogic.createWebdavRequest(p_context, getServletContext());
		
		if(l_method.equals("GET") || l_method.equals("HEAD")){
			WebdavStatus l_return = null;
			// GET uses doGetWithCommit and HEAD the general handler. sendAndCommit then rolls back
			// on an error status and commits otherwise.
			if(l_method.equals("GET")){
				l_return = WebdavLogic.doGetWithCommit(p_context, l_wdReq, l_headers);
			}else{
				l_return = WebdavLogic.doWebdavMethod(p_context, l_wdReq, l_method, l_headers);
			}
			sendAndCommit(l_resp, p_context, l_return);

		}else if(l_method.equals("OPTIONS")){
			// Answered directly, without WebdavLogic or a commit. The inherited service method
			// rolls the context back in its finally block.
			l_resp.setContentType("text/html");
			l_resp.setHeader("Allow", "GET, HEAD, OPTIONS");
			l_resp.setStatus(HttpServletResponse.SC_OK);
			l_resp.setContentLength(0);
			l_resp.flushBuffer();
			
		}else{
			l_resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
			l_resp.setContentLength(0);
			l_resp.flushBuffer();
		}
		
	}
	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/NoWebdavServlet.java#1 $");
	}
}
