package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.fileSystem.File;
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
import com.bridelin.webdav.WebdavStatusImpl;
import com.bridelin.webdav.html.DirectoryHtmlImpl;

import java.io.IOException;
import java.nio.file.Files;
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
		String l_prefix = WebApplicationManager.getWebApplicationModuleFromContextConfig(p_context.getContextConfigData()).getWebdavServletOutPrefix();
		String l_path = p_context.getHttpServletRequest().getRequestURI().substring(l_prefix.length());
		return new WebdavRequest(toEntryName(l_path, p_context), l_prefix, p_servletContext);
	}

	/**
	 * Commits what the context has staged, then answers a GET straight to the response.
	 */
	public static WebdavStatus doGetWithCommit(HTTPContext p_context, WebdavRequest p_wdReq, Properties p_headers) throws BridelinException, IOException{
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
		if(p_method.equals("HEAD")){
			return doGet(p_context, p_wdReq, p_headers);
		}
		WebdavStatusImpl l_status = new WebdavStatusImpl(p_context, p_headers);
		p_headers.setProperty("Allow", ALLOW);
		l_status.setStatus(405);
		return l_status;
	}

	/**
	 * Answers a GET or HEAD: a folder's listing, or a file's content.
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
		if(l_entry instanceof FileSystemDirectory){
			new DirectoryHtmlImpl().print((FileSystemDirectory) l_entry, p_context);
		}else{
			File l_file = (File) l_entry;
			String l_type = p_wdReq.getServletContext().getMimeType(FileSystemUtil.getBaseName(l_file.getName()));
			l_res.setContentType(l_type != null ? l_type : "application/octet-stream");
			l_res.setHeader("Content-Length", String.valueOf(l_file.getEntrySize()));
			l_res.setHeader("Last-Modified", WebdavUtil.formatHTTPDate(l_file.getLastUpdateTimestamp()));
			l_res.setHeader("ETag", l_file.getLatestRevision().getETag());
			if(!l_req.getMethod().equals("HEAD")){
				Files.copy(l_file.getPath(), l_res.getOutputStream());
			}
		}
		l_status.setSent();
		return l_status;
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
			l_name = ServletUtil.httpSafe2String(p_path, "UTF-8");
		}catch(Exception l_e){
			throw new InvalidRequestException("The name is not percent-encoded UTF-8: " + p_path, p_context);
		}
		while(l_name.endsWith("/")){
			l_name = l_name.substring(0, l_name.length() - 1);
		}
		return l_name.startsWith("/") ? l_name : "/" + l_name;
	}

	private static final String ALLOW = "GET, HEAD";

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/api/WebdavLogic.java#1 $");
	}
}
