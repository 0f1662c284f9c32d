package com.bridelin.webdav.html.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemDirectory;

/**
 * Renders a directory listing through a user context. print returns the number of entries directly
 * below the listed directory.
 */
public interface DirectoryHtml{
	/**
	 * This will print the contents of the filesystem diretory to the give context
	 * @param p_directory the directory to list
	 * @param p_context the output way/user context
	 * @return the number of entries directly below the given directory
	 * @throws BridelinException
	 */
	public int print(FileSystemDirectory p_directory,BridelinServletContext p_context)throws BridelinException;
}
