package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.Entry;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.util.XSSLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one request. Changes to the storage are staged here: commitContext applies them,
 * rollbackContext drops them and deletes the temporary files.
 */
public class ContextImpl implements HTTPContext{

	/** Copies a file or a folder with all below it over whatever is at the target. */
	public static final int COPY = 0;
	/** Moves a file or a folder over whatever is at the target. */
	public static final int MOVE = 1;
	/** Deletes a file or a folder with all below it. */
	public static final int DELETE = 2;
	/** Makes a folder. */
	public static final int MKDIR = 3;

	public ContextImpl(HttpServletRequest p_req, HttpServletResponse p_res, Properties p_properties, VirtualServer p_virtualServer, UserBase p_user){
		m_req = p_req;
		m_res = p_res;
		m_properties = p_properties;
		m_virtualServer = p_virtualServer;
		m_user = p_user;
		m_config = new ContextConfigData(p_req.getContextPath() + p_req.getServletPath());
	}

	public UserBase getContextUser(){
		return m_user;
	}

	public HttpServletRequest getHttpServletRequest(){
		return m_req;
	}

	public HttpServletResponse getHttpServletResponse(){
		return m_res;
	}

	public ContextConfigData getContextConfigData(){
		return m_config;
	}

	public VirtualServer getVirtualServer(){
		return m_virtualServer;
	}

	/**
	 * @return true when the server process may read the entry's file; a dangling link may not
	 */
	public boolean isEntryReadable(FileSystemEntry p_entry){
		return Files.isReadable(((Entry) p_entry).getPath());
	}

	/**
	 * Keeps p_in in a temporary file, which the commit moves to p_target.
	 */
	public void stageFile(Path p_target, InputStream p_in) throws IOException{
		Path l_temp = Files.createTempFile("wfs", ".tmp");
		m_tempFiles.addElement(l_temp);
		Files.copy(p_in, l_temp, StandardCopyOption.REPLACE_EXISTING);
		stageChange(MOVE, l_temp, p_target);
	}

	/**
	 * @param p_kind COPY, MOVE, DELETE or MKDIR
	 * @param p_from what is copied, moved or deleted; null for MKDIR
	 * @param p_to where it goes; null for DELETE
	 */
	public void stageChange(int p_kind, Path p_from, Path p_to){
		m_changes.addElement(new Change(p_kind, p_from, p_to));
	}

	/**
	 * Checks that every staged change can be made, then makes them.
	 * @throws PrepareException when a source or a target's folder is gone; nothing is changed
	 */
	public void commitContext() throws BridelinException{
		Vector<Exception> l_failures = new Vector<Exception>();
		for(int i = 0; i < m_changes.size(); i++){
			Change l_change = m_changes.elementAt(i);
			if(l_change.m_from != null && !Files.exists(l_change.m_from, LinkOption.NOFOLLOW_LINKS)){
				l_failures.addElement(new StorageServerException("Gone before the commit: " + l_change.m_from, this));
			}
			if(l_change.m_to != null && !Files.isDirectory(l_change.m_to.getParent())){
				l_failures.addElement(new StorageServerException("No folder to commit into: " + l_change.m_to, this));
			}
		}
		try{
			if(!l_failures.isEmpty()){
				throw new PrepareException(l_failures.toArray(new Exception[l_failures.size()]));
			}
			for(int i = 0; i < m_changes.size(); i++){
				Change l_change = m_changes.elementAt(i);
				if(l_change.m_kind == MKDIR){
					Files.createDirectory(l_change.m_to);
				}else if(l_change.m_kind == DELETE){
					delete(l_change.m_from);
				}else{
					delete(l_change.m_to);
					if(l_change.m_kind == COPY){
						copy(l_change.m_from, l_change.m_to);
					}else{
						Files.move(l_change.m_from, l_change.m_to);
					}
				}
			}
		}catch(IOException l_ioe){
			throw new StorageServerIOException("ContextImpl:commitContext", l_ioe, this);
		}finally{
			m_changes.clear();
		}
	}

	public void rollbackContext(){
		m_changes.clear();
		for(int i = 0; i < m_tempFiles.size(); i++){
			try{
				Files.deleteIfExists(m_tempFiles.elementAt(i));
			}catch(IOException l_ioe){
				XSSLog.logException(31, "ContextImpl:rollbackContext", l_ioe);
			}
		}
		m_tempFiles.clear();
	}

	private static void delete(Path p_path) throws IOException{
		if(Files.isDirectory(p_path, LinkOption.NOFOLLOW_LINKS)){
			try(DirectoryStream<Path> l_children = Files.newDirectoryStream(p_path)){
				for(Path l_child : l_children){
					delete(l_child);
				}
			}
		}
		Files.deleteIfExists(p_path);
	}

	private static void copy(Path p_from, Path p_to) throws IOException{
		// A folder is copied empty, then filled.
		Files.copy(p_from, p_to, LinkOption.NOFOLLOW_LINKS);
		if(Files.isDirectory(p_from, LinkOption.NOFOLLOW_LINKS)){
			try(DirectoryStream<Path> l_children = Files.newDirectoryStream(p_from)){
				for(Path l_child : l_children){
					copy(l_child, p_to.resolve(l_child.getFileName().toString()));
				}
			}
		}
	}

	/**
	 * One staged change.
	 */
	private static class Change{
		Change(int p_kind, Path p_from, Path p_to){
			m_kind = p_kind;
			m_from = p_from;
			m_to = p_to;
		}

		private int m_kind;
		private Path m_from;
		private Path m_to;
	}

	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private Properties m_properties;
	private VirtualServer m_virtualServer;
	private UserBase m_user;
	private ContextConfigData m_config;
	private Vector<Change> m_changes = new Vector<Change>();
	private Vector<Path> m_tempFiles = new Vector<Path>();

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/ContextImpl.java#1 $");
	}
}
