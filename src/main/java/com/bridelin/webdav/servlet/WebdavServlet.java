package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.BridelinHttpServlet;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.security.api.PrepareException;
import com.bridelin.storageServer.api.InvalidRequestException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.util.XSSLog;
import com.bridelin.webdav.WebdavStatusImpl;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webdav.api.WebdavRequest;
import com.bridelin.webdav.api.WebdavStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves WebDAV requests by delegating to the appropriate public methods.
 */
public class WebdavServlet extends BridelinHttpServlet{

	/**
	 * Get Servlet information
	 *
	 * @return a String which represents information about this servlet.
	 */
	public String getServletInfo(){
		return "WebDAV Interface";
	}

	/**
	 * Forward valid WebDAV requests to the appropriate methods or reject
	 * invalid requests.
	 *
	 * @param   p_req   HTTP servlet request
	 * @param   p_res   HTTP servlet response
	 *
	 * @throws  javax.servlet.ServletException  covers unforeseen servlet exceptions
	 * @throws java.io.IOException Any low level exceptions reading or writing the socket (i.e. client disconnect)
	 */
	protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
	{
		// Stops here without touching the request when checkWFSAvailability reports false.
		if (!checkWFSAvailability(p_res)) return;
		
		// webfolders7 oem does not send utf8 even if we ask it to,
		// but uses locale-specific mbcs encoding
		p_req = NonUTF8WebFoldersHttpServletRequest.getNonUTF8WebFoldersHttpServletRequest(p_req);
		
		// Use a wrapped request to present the method given in the
		// Bridelin-Method header, if any
		String l_sentMethod = p_req.getMethod();
		p_req = DavMethodRewriteHttpServletRequest.getDavMethodRewriteHttpServletRequest(p_req);
		if(p_req.getMethod().equals("HEAD") && !l_sentMethod.equals("HEAD")){
			p_res = new NoBodyHttpServletResponse(p_res);
		}

		if(XSSLog.m_bWebDavTrace){
			String l_userAgent = p_req.getHeader("User-Agent");
			if (l_userAgent == null){
				l_userAgent = "unknown client";
			}else{
				l_userAgent = "client '" + l_userAgent+"'";
			}
			XSSLog.log(29, "WebdavServlet:96", p_req.getMethod() + " request to '" + p_req.getRequestURI() + "' on " + p_req.getServerName() + ":" + p_req.getServerPort() + " from " + l_userAgent);
		}

		HTTPContext l_context = null;

		try{
			try{
				// setup returns null only after it has already sent a 404, so nothing more is
				// written.
				l_context = this.setup(p_req, p_res);

				if(l_context == null){
					return;
				}

				dispatchMethod(l_context);
			}finally{
				// Reached whenever a context exists, so a dispatch that throws still rolls back.
				if(l_context != null){
					l_context.rollbackContext();
				}
			}
			
		}catch(InvalidRequestException l_ire){
			if(XSSLog.m_bWebDavTrace){
				XSSLog.log(29, "WebdavServlet:181", "Invalid Request or other request problem handled by WebdavServlet", l_ire.getMessage());
			}
			// An InvalidRequestException from setup or dispatch becomes a 400 page that includes
			// its message, escaped.
			sendError(p_res, HttpServletResponse.SC_BAD_REQUEST, "400_BADLY_FORMATTED_REQUEST", l_ire.getMessage());
			
		}catch(BridelinException l_xe){
			// Other BridelinExceptions only set status 500 and are logged. No body is written.
			p_res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			XSSLog.logException(31, "WebdavServlet:189", l_xe);
		}
	}

	/**
	 * GET is routed through doGetWithCommit. Every other method name goes to doWebdavMethod.
	 */
	protected void dispatchMethod(HTTPContext p_context) throws IOException, BridelinException{
		String l_method = p_context.getHttpServletRequest().getMethod();
		Properties l_headers = new Properties();
		WebdavStatus l_return = null;
		WebdavRequest l_wdReq = WebdavLogic.createWebdavRequest(p_context, getServletContext());
		
		if(l_method.equals("GET")){
			l_return = WebdavLogic.doGetWithCommit(p_context, l_wdReq, l_headers);
		}else{
			l_return = WebdavLogic.doWebdavMethod(p_context, l_wdReq, l_method, l_headers);
		}
		
		sendAndCommit(p_context.getHttpServletResponse(), p_context, l_return);		
	}
	
	/**
	 * Rolls back if p_return is an error, otherwise commits, and then sends p_return. A commit
	 * failure caused by a VetoEventException, either directly or inside a PrepareException, turns
	 * p_return into a veto response. Any other failure turns it into a 500. Both paths cast
	 * p_return to WebdavStatusImpl.
	 */
	protected void sendAndCommit(HttpServletResponse p_res, HTTPContext p_context, WebdavStatus p_return){
		try{
			try{
				// commit
				if(p_return.isError()){
					p_context.rollbackContext();
				}else{
					p_context.commitContext();
				}
			}catch (BridelinException l_xe){
				VetoEventException l_vetoEventException = null;
				if(l_xe instanceof PrepareException){
					PrepareException l_prepareExeption = (PrepareException) l_xe;
					Exception[] l_prepareExeptionList = l_prepareExeption.elements();
					// A null list is treated as empty.
					if(l_prepareExeptionList==null){
						l_prepareExeptionList = new Exception[0];
					}
					// The first VetoEventException found is used.
					for(int i = 0; i < l_prepareExeptionList.length; i++){
						if(l_prepareExeptionList[i] instanceof VetoEventException){
							l_vetoEventException = (VetoEventException) l_prepareExeptionList[i];
							break;
						}
					}
				}else if(l_xe instanceof VetoEventException){
					l_vetoEventException = (VetoEventException) l_xe;
				}

				// if the target of the Exception is known in order to have a desired response (for
				// example the name of the file that triggered the veto event that prevented something)
				// then process here, otherwise throw standard error
				if(l_vetoEventException != null){
					((WebdavStatusImpl) p_return).doVetoEventException(p_context, l_vetoEventException);
				}else{
					XSSLog.logException(31, "Throwing a 500 error", l_xe);
					((WebdavStatusImpl) p_return).doError(p_context, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Committing this request failed.");
				}
			}
	
			p_return.send(p_context);
		}catch(BridelinException l_xe){
			// Exceptions from this rollback are ignored so the original failure is still logged
			// and answered.
			try{
				if(p_context != null){
					p_context.rollbackContext();
				}
			}catch(Exception l_e){
			}
			// StorageServerIOException is logged at level 30, and only when that level is enabled.
			if(l_xe instanceof StorageServerIOException){
				if(XSSLog.isEnabled(30)){
					XSSLog.logException(30, "WebdavServlet:256", l_xe);
				}
			}else{
				XSSLog.logException(31, "WebdavServlet:327", "Failure to commit or rollback context", l_xe);				
			}
			try{
				// A 500 is sent only if the response is not yet committed. Failures while sending
				// it are ignored.
				if(!p_res.isCommitted()){
					p_res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}catch(Exception l_e){
			}
		}
	}
	
	/**
	 * Create the Context for this request.
	 *
	 * @param   p_req   HTTP servlet request
	 * @param   p_res   HTTP servlet response
	 *
	 * @return The HTTPContext, which contains the information about this request, or null
	 * if the request names an unknown virtual server.
	 *
	 * @throws  javax.servlet.ServletException  covers unforeseen servlet exceptions
	 * @throws  com.bridelin.storageServer.api.InvalidRequestException   covers certain standard error conditions
	 */
	private HTTPContext setup(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, InvalidRequestException, IOException{
		// An unknown virtual server is answered with 404 here, and the null return tells service
		// to stop.
		VirtualServer l_server = NetworkAddress.findVirtualServer(p_req);
		if (l_server == null){
			sendError(p_res, HttpServletResponse.SC_NOT_FOUND, "404_NOT_FOUND", "");
			if (XSSLog.m_bInfo)
				XSSLog.log(30, "WebdavServlet:122", "Rejected request with host header identifying unknown virtual server: " + p_req.getHeader("Host"));
			return null;
		}
		String l_ticketID = p_req.getParameter("ticket");
		if(l_ticketID == null){
			// A missing parameter becomes "", so the startsWith check below needs no null check.
			l_ticketID = "";
		}else{
			if(XSSLog.m_bWebDavTrace){
				XSSLog.log(29, "WebdavServlet:142", "Ticket found on request");		
			}
		}
		Properties l_prop = new Properties();
		l_prop.put("Bridelin.Logger.IPAddress", p_req.getRemoteAddr());
		// Only values starting with "t_" are passed on, with the prefix removed: "t_abc" gives the
		// key "abc".
		if (l_ticketID.startsWith("t_"))
		{
			l_prop.put("Bridelin.Ticket.TicketKey", l_ticketID.substring(2)); 			
		}
		HTTPContext l_return = null;
		try{
			l_return = ContextFactory.create(p_req, p_res, l_prop, null, null);
		}catch(BridelinException l_xe){
			// InvalidRequestException is rethrown as is so that service answers 400. Other
			// failures become a ServletException.
			if(l_xe instanceof InvalidRequestException){
				throw (InvalidRequestException) l_xe;
			}else{
				throw new ServletException("WebdavServlet:119 - Could not get initial context for request.  Root cause: " +l_xe.getMessage());
			}
		}
		return l_return;
	}

	/**
	 * Send an error message and status code back to the client.
	 *
	 * @param   p_res   HTTP servlet response
	 * @param   p_error int status code
	 * @param   p_translatedMessage String msg
	 * @param   p_extraMessage  String further text info
	 *
	 * @throws java.io.IOException Any low level exceptions reading or writing the socket (i.e. client disconnect)
	 */
	private void sendError(HttpServletResponse p_res, int p_error, String p_translatedMessage, String p_extraMessage) throws IOException{
		p_res.setStatus(p_error);

		// The page is built in memory first so its exact byte count can be set as Content-Length
		// before it is written.
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream(1024);
		// UTF-8 here matches the charset declared in the content type below.
		PrintWriter l_out = new PrintWriter(new OutputStreamWriter(l_bytes, "UTF8"), true);

		MessageBundle l_msgBun = MessageBundleFactory.getDefaultMessageBundle("com.bridelin.storageServer.messages.Common");
		// p_translatedMessage is a key into the message bundle, not display text.
		l_out.println("<html><title>" + l_msgBun.getString(p_translatedMessage) + "</title><body>");
		l_out.println(l_msgBun.getString(p_translatedMessage));
		// p_extraMessage can carry an exception message, so it goes through escapeHtml.
		l_out.println("<p><p>" + escapeHtml(p_extraMessage));
		l_out.println("</body></html>");
		
		p_res.setContentType("text/html; charset=UTF-8");
		p_res.setContentLength(l_bytes.size());
		l_bytes.writeTo(p_res.getOutputStream());
		p_res.flushBuffer();
	}

	// Escapes HTML markup characters so request derived text can be put into a page
	private static String escapeHtml(String p_text){
		// A null input returns null, and an empty string returns an empty string.
		if(p_text == null){
			return null;
		}
		StringBuilder l_out = new StringBuilder(p_text.length());
		for(int i = 0; i < p_text.length(); i++){
			char l_c = p_text.charAt(i);
			switch(l_c){
				case '<': l_out.append("&lt;"); break;
				case '>': l_out.append("&gt;"); break;
				case '&': l_out.append("&amp;"); break;
				case '"': l_out.append("&quot;"); break;
				case '\'': l_out.append("&#39;"); break;
				default: l_out.append(l_c);
			}
		}
		return l_out.toString();
	}
	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/WebdavServlet.java#1 $");
	}
}
