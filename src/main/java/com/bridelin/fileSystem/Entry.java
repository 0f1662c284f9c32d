package com.bridelin.fileSystem;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.nio.file.Path;
import java.util.Date;

/**
 * What a file and a folder on disk share.
 */
public abstract class Entry implements FileSystemEntry{

	protected Entry(VirtualServer p_virtualServer, String p_name, Path p_path, Context p_context){
		m_virtualServer = p_virtualServer;
		m_name = p_name;
		m_path = p_path;
		m_context = p_context;
	}

	public String getName(){
		return m_name;
	}

	public VirtualServer getVirtualServer(){
		return m_virtualServer;
	}

	/**
	 * @return where the entry is on disk
	 */
	public Path getPath(){
		return m_path;
	}

	/**
	 * @return the context that found the entry
	 */
	public Context getContext(){
		return m_context;
	}

	public Date getLastUpdateTimestamp(){
		return new Date(m_path.toFile().lastModified());
	}

	public long getEntrySize(){
		return m_path.toFile().length();
	}

	/**
	 * @return a quoted ETag made from the size and the modification time
	 */
	public String getETag(){
		return "\"" + Long.toHexString(getEntrySize()) + "-" + Long.toHexString(m_path.toFile().lastModified()) + "\"";
	}

	private VirtualServer m_virtualServer;
	private String m_name;
	private Path m_path;
	private Context m_context;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/Entry.java#1 $");
	}
}
