/*
 * Carries out WebDAV methods on the virtual server's entries: createWebdavRequest turns the
 * request URI into an entry's full name, and doWebdavMethod branches on the method name. PUT,
 * MKCOL, DELETE, COPY and MOVE do not change storage here; they stage their change on the
 * ContextImpl behind the HTTPContext. The answer is kept in a WebdavStatusImpl whose send the
 * caller invokes. GET and HEAD go through doGet, which writes straight to the servlet response and
 * marks the status as sent; doGetWithCommit commits the staged changes before that writing starts.
 */
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.fileSystem.Entry;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.RootDirectory;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidRequestException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.util.WebdavUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.ApplicationFile;
import com.bridelin.webdav.WebdavStatusImpl;
import com.bridelin.webdav.html.BandwidthExceededHtml;
import com.bridelin.webdav.html.DirectoryHtmlImpl;
import com.bridelin.webdav.html.RedirectHtml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out the WebDAV methods on a virtual server's storage.
 */
public class WebdavLogic{

	/**
	 * @param p_context the request's context
	 * @param p_servletContext the servlet's context
	 * @return the request: the entry it names is the request URI less the context and servlet
	 * path, percent-decoded as UTF-8, without a trailing "/"
	 */
	public static WebdavRequest createWebdavRequest(HTTPContext p_context, ServletContext p_servletContext) throws InvalidRequestException{
		// The prefix is the context path plus servlet path; with "/dav" and URI "/dav/a%20b/",
		// l_path is "/a%20b/" and toEntryName gives "/a b".
		String l_prefix = WebApplicationManager.getWebApplicationModuleFromContextConfig(p_context.getContextConfigData()).getWebdavServletOutPrefix();
		String l_path = p_context.getHttpServletRequest().getRequestURI().substring(l_prefix.length());
		return new WebdavRequest(toEntryName(l_path, p_context), l_prefix, p_servletContext);
	}

	/**
	 * Commits what the context has staged, then answers a GET straight to the response.
	 */
	public static WebdavStatus doGetWithCommit(HTTPContext p_context, WebdavRequest p_wdReq, Properties p_headers) throws BridelinException, IOException{
		// doGet writes the response itself and marks the status sent, so the commit has to happen
		// before it rather than around send().
		p_context.commitContext();
		return doGet(p_context, p_wdReq, p_headers);
	}

	/**
	 * @param p_context the request's context, which stages the changes
	 * @param p_wdReq the request
	 * @param p_method the method's name
	 * @param p_headers collects the response headers that the method decides
	 * @return the answer
	 */
	public static WebdavStatus doWebdavMethod(HTTPContext p_context, WebdavRequest p_wdReq, String p_method, Properties p_headers) throws BridelinException, IOException{
		// HEAD shares doGet, which checks the request's method to leave out the body and skip the
		// bandwidth allocation.
		if(p_method.equals("HEAD")){
			return doGet(p_context, p_wdReq, p_headers);
		}
		WebdavStatusImpl l_status = new WebdavStatusImpl(p_context, p_headers);
		String l_name = p_wdReq.getEntryName();
		// Null when no entry has this name; PUT and MKCOL need that case, and the other methods
		// answer 404 for it.
		FileSystemEntry l_entry = findEntry(p_context, l_name);
		if(p_method.equals("OPTIONS")){
			p_headers.setProperty("DAV", "1");
			p_headers.setProperty("Allow", ALLOW);
		}else if(!(", " + ALLOW + ",").contains(", " + p_method + ",")){
			l_status.doError(p_context, 405, p_method + " is not allowed");
			// Allow is set after doError because doError clears the header Properties, which would
			// drop a value set before it.
			p_headers.setProperty("Allow", ALLOW);
		}else if(p_method.equals("PUT") || p_method.equals("MKCOL")){
			// && binds tighter than ||: PUT over a folder and MKCOL over any existing entry are
			// refused, while PUT over a file replaces it.
			if(l_entry instanceof FileSystemDirectory || l_entry != null && p_method.equals("MKCOL")){
				l_status.doError(p_context, 405, p_method + " cannot replace " + l_name);
				p_headers.setProperty("Allow", ALLOW);
			}else if(!(findEntry(p_context, FileSystemUtil.getParentFullName(l_name)) instanceof FileSystemDirectory)){
				l_status.doError(p_context, 409, "No folder to put " + l_name + " into");
			}else if(p_method.equals("PUT")){
				((ContextImpl) p_context).stageFile(getPath(p_context, l_name), p_context.getHttpServletRequest().getInputStream());
				// 201 when the file is new, 204 when an existing file is replaced.
				l_status.setStatus(l_entry == null ? 201 : 204);
			}else{
				((ContextImpl) p_context).stageChange(ContextImpl.MKDIR, null, getPath(p_context, l_name));
				l_status.setStatus(201);
			}
		}else if(l_entry == null){
			l_status.doError(p_context, 404, "Not found: " + l_name);
		}else if(p_method.equals("PROPFIND")){
			StringBuilder l_xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
			appendPropfindResponse(l_xml, l_entry, p_wdReq);
			// Without a Depth header, or with any value but "0", the direct children are added
			// too; the loop makes one call for them, so grandchildren never appear.
			if(l_entry instanceof FileSystemDirectory && !"0".equals(p_context.getHttpServletRequest().getHeader("Depth"))){
				FileSystemEntry[] l_children = ((FileSystemDirectory) l_entry).getReadableDirectoryContents(false, false);
				for(int i = 0; i < l_children.length; i++){
					appendPropfindResponse(l_xml, l_children[i], p_wdReq);
				}
			}
			l_xml.append("</D:multistatus>\n");
			l_status.setStatus(207);
			l_status.setBody(l_xml.toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
		}else if(l_entry instanceof RootDirectory){
			l_status.doError(p_context, 403, p_method + " cannot take the root folder");
		}else if(p_method.equals("DELETE")){
			((ContextImpl) p_context).stageChange(ContextImpl.DELETE, ((Entry) l_entry).getPath(), null);
			l_status.setStatus(204);
		}else{
			// MOVE is staged as ContextImpl.MOVE; any other method reaching this branch is staged
			// as ContextImpl.COPY.
			doCopyOrMove(p_context, l_entry, p_wdReq, p_method.equals("MOVE") ? ContextImpl.MOVE : ContextImpl.COPY, l_status);
		}
		return l_status;
	}

	/**
	 * Answers a GET or HEAD: the redirect page when the request asks for it, else a folder's
	 * listing or a file's content.
	 */
	private static WebdavStatus doGet(HTTPContext p_context, WebdavRequest p_wdReq, Properties p_headers) throws BridelinException, IOException{
		WebdavStatusImpl l_status = new WebdavStatusImpl(p_context, p_headers);
		HttpServletRequest l_req = p_context.getHttpServletRequest();
		HttpServletResponse l_res = p_context.getHttpServletResponse();
		FileSystemEntry l_entry = findEntry(p_context, p_wdReq.getEntryName());
		if(l_entry == null){
			l_status.doError(p_context, 404, "Not found: " + p_wdReq.getEntryName());
			return l_status;
		}
		// A File gets the redirect page built from the servlet prefix; any other entry is first
		// wrapped in an ApplicationFile.
		if("true".equals(l_req.getParameter(RedirectHtml.REDIRECT_PARAM))){
			if(l_entry instanceof File){
				RedirectHtml.printGetResponse((File) l_entry, l_req, l_res, p_wdReq.getServletOutPrefix());
			}else{
				RedirectHtml.printGetResponse(new ApplicationFile(l_entry, p_wdReq.getServletOutPrefix(), p_context), l_req, l_res);
			}
		}else if(l_entry instanceof FileSystemDirectory){
			new DirectoryHtmlImpl().print((FileSystemDirectory) l_entry, p_context);
		}else{
			File l_file = (File) l_entry;
			// A GET that would take the bytes served past the allocation is answered 509 instead.
			if(!l_req.getMethod().equals("HEAD") && !l_file.getVirtualServer().allocateBandwidth(l_file.getEntrySize())){
				// The page is buffered in the status rather than written directly, and the early
				// return skips setSent, so send() still delivers it; the status code is what print
				// returns.
				ByteArrayOutputStream l_body = new ByteArrayOutputStream();
				l_status.setStatus(BandwidthExceededHtml.print(l_body, p_context, FileSystemUtil.getBaseName(l_file.getName())));
				l_status.setBody(l_body.toByteArray(), "text/html; charset=UTF-8");
				return l_status;
			}
			l_res.setContentType(getContentType(l_file, p_wdReq));
			// Headers are set before the body is copied, since once the output stream is written
			// the response may already be committed.
			l_res.setHeader("Content-Length", String.valueOf(l_file.getEntrySize()));
			l_res.setHeader("Last-Modified", WebdavUtil.formatHTTPDate(l_file.getLastUpdateTimestamp()));
			l_res.setHeader("ETag", l_file.getLatestRevision().getETag());
			if(!l_req.getMethod().equals("HEAD")){
				Files.copy(l_file.getPath(), l_res.getOutputStream());
			}
		}
		// Without this, send() would write a second answer after the content; the 404 path returns
		// earlier and keeps its buffered answer.
		l_status.setSent();
		return l_status;
	}

	/**
	 * Stages a COPY or MOVE to the Destination header's entry, which must lie under the same
	 * servlet.
	 */
	private static void doCopyOrMove(HTTPContext p_context, FileSystemEntry p_entry, WebdavRequest p_wdReq, int p_kind, WebdavStatusImpl p_status) throws BridelinException{
		HttpServletRequest l_req = p_context.getHttpServletRequest();
		String l_destination = l_req.getHeader("Destination");
		if(l_destination == null){
			throw new InvalidRequestException(l_req.getMethod() + " needs a Destination header", p_context);
		}
		// A full URL is taken by its path.
		int l_hostOffset = l_destination.indexOf("://");
		int l_pathOffset = l_hostOffset < 0 ? 0 : l_destination.indexOf('/', l_hostOffset + 3);
		String l_path = l_pathOffset < 0 ? "" : l_destination.substring(l_pathOffset);
		String l_prefix = p_wdReq.getServletOutPrefix();
		// Appending "/" refuses "/davx/a" when the prefix is "/dav".
		if(!l_path.startsWith(l_prefix + "/")){
			throw new InvalidRequestException("The Destination is not under " + l_prefix + "/: " + l_destination, p_context);
		}
		String l_name = p_entry.getName();
		String l_destName = toEntryName(l_path.substring(l_prefix.length()), p_context);
		FileSystemEntry l_target = findEntry(p_context, l_destName);
		// "/a" cannot be copied or moved to "/a" or "/a/b", but "/ab" is allowed because the test
		// adds "/".
		if(l_destName.equals(l_name) || l_destName.startsWith(l_name + "/")){
			p_status.doError(p_context, 403, "The Destination is " + l_name + " or lies in it");
		}else if(l_target != null && "F".equalsIgnoreCase(l_req.getHeader("Overwrite"))){
			p_status.doError(p_context, 412, l_destName + " exists and Overwrite is F");
		}else if(!(findEntry(p_context, FileSystemUtil.getParentFullName(l_destName)) instanceof FileSystemDirectory)){
			p_status.doError(p_context, 409, "No folder to put " + l_destName + " into");
		}else{
			((ContextImpl) p_context).stageChange(p_kind, ((Entry) p_entry).getPath(), getPath(p_context, l_destName));
			p_status.setStatus(l_target == null ? 201 : 204);
		}
	}

	/**
	 * Adds the entry's response, with its properties, to a PROPFIND multistatus.
	 */
	private static void appendPropfindResponse(StringBuilder p_xml, FileSystemEntry p_entry, WebdavRequest p_wdReq){
		boolean l_folder = p_entry instanceof FileSystemDirectory;
		// Prefix "/dav" and name "/a b" give "/dav/a%20b"; string2HttpSafe leaves only letters,
		// digits, "-._~/", so the href needs no XML escaping, and the root's "/dav/" already ends
		// with "/".
		String l_href = p_wdReq.getServletOutPrefix() + ServletUtil.string2HttpSafe(p_entry.getName());
		p_xml.append("<D:response><D:href>").append(l_href).append(l_folder && !l_href.endsWith("/") ? "/" : "");
		p_xml.append("</D:href><D:propstat><D:prop><D:resourcetype>").append(l_folder ? "<D:collection/>" : "").append("</D:resourcetype>");
		p_xml.append("<D:getlastmodified>").append(WebdavUtil.formatHTTPDate(p_entry.getLastUpdateTimestamp())).append("</D:getlastmodified>");
		if(!l_folder){
			p_xml.append("<D:getcontentlength>").append(p_entry.getEntrySize()).append("</D:getcontentlength>");
			// The content type and ETag are escaped because they are put into the XML as text.
			p_xml.append("<D:getcontenttype>").append(ServletUtil.makeHtmlSafe(getContentType(p_entry, p_wdReq))).append("</D:getcontenttype>");
			p_xml.append("<D:getetag>").append(ServletUtil.makeHtmlSafe(((Entry) p_entry).getETag())).append("</D:getetag>");
		}
		p_xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
	}

	/**
	 * @return the servlet context's MIME type of the entry's name, else application/octet-stream
	 */
	private static String getContentType(FileSystemEntry p_entry, WebdavRequest p_wdReq){
		// The lookup goes by the base name, so the type follows the name's extension as the
		// servlet container maps it.
		String l_type = p_wdReq.getServletContext().getMimeType(FileSystemUtil.getBaseName(p_entry.getName()));
		return l_type != null ? l_type : "application/octet-stream";
	}

	private static Path getPath(HTTPContext p_context, String p_name) throws InvalidRequestException{
		return FileSystem.getPath(((ContextImpl) p_context).getVirtualServer(), p_name, p_context);
	}

	private static FileSystemEntry findEntry(HTTPContext p_context, String p_name) throws StorageServerException{
		return FileSystem.findEntry(((ContextImpl) p_context).getVirtualServer(), p_name, false, p_context);
	}

	/**
	 * @param p_path a percent-encoded path below the servlet
	 * @return the full name it gives, without a trailing "/"
	 */
	private static String toEntryName(String p_path, HTTPContext p_context) throws InvalidRequestException{
		String l_name;
		try{
			// A "+" stays a "+"; a broken percent escape or an unknown charset is reported as an
			// InvalidRequestException.
			l_name = ServletUtil.httpSafe2String(p_path, "UTF-8");
		}catch(Exception l_e){
			throw new InvalidRequestException("The name is not percent-encoded UTF-8: " + p_path, p_context);
		}
		// "/a//" becomes "/a"; "/" and "" both end as "" and then get the leading "/" below, so
		// the root is always "/".
		while(l_name.endsWith("/")){
			l_name = l_name.substring(0, l_name.length() - 1);
		}
		return l_name.startsWith("/") ? l_name : "/" + l_name;
	}

	/**
	 * Serves both as the Allow header and as the set of methods doWebdavMethod accepts; each name
	 * must stay separated by ", " for the match above.
	 */
	private static final String ALLOW = "OPTIONS, GET, HEAD, PROPFIND, PUT, MKCOL, DELETE, COPY, MOVE";

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/api/WebdavLogic.java#1 $");
	}
}
