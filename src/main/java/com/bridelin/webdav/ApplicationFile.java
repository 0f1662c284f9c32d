package com.bridelin.webdav;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.fileSystem.Entry;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Date;

/**
 * An entry as a web application serves it: the entry, the servlet out prefix it is served under
 * and the caller's context.
 */
public class ApplicationFile{

	public ApplicationFile(FileSystemEntry p_entry, String p_servletOutPrefix, Context p_context){
		m_entry = p_entry;
		m_servletOutPrefix = p_servletOutPrefix;
		m_context = p_context;
	}

	public Date getLastModifiedDate(){
		return m_entry.getLastUpdateTimestamp();
	}

	public String getETag(){
		return ((Entry) m_entry).getETag();
	}

	public FileSystemEntry getAppFileEntry(){
		return m_entry;
	}

	public String getServletOutPrefix(){
		return m_servletOutPrefix;
	}

	public Context getContext(){
		return m_context;
	}

	private FileSystemEntry m_entry;
	private String m_servletOutPrefix;
	private Context m_context;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/ApplicationFile.java#1 $");
	}
}
