/*
 * Lists a folder on disk for the request's context. It reads the child names, builds each child's
 * full name and looks it up through FileSystem.findEntry. Only entries that the context's
 * isEntryReadable accepts are kept.
 */
package com.bridelin.fileSystem;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;

import java.nio.file.Path;
import java.util.Vector;

/**
 * A folder on disk.
 */
public class Directory extends Entry implements FileSystemDirectory{

	public Directory(VirtualServer p_virtualServer, String p_name, Path p_path, Context p_context){
		super(p_virtualServer, p_name, p_path, p_context);
	}

	public FileSystemEntry[] getReadableDirectoryContents(boolean p_includeNullResources, boolean p_forUpdate) throws StorageServerException{
		String[] l_names = getPath().toFile().list();
		// File.list gives null when the path is no longer a folder or cannot be read.
		if(l_names == null){
			throw new StorageServerException("The folder cannot be read: " + getName(), getContext());
		}
		// The root's name is already "/". For the child "a", "/" gives "/a", not "//a", and "/x"
		// gives "/x/a".
		String l_prefix = getName().equals("/") ? "" : getName();
		Vector<FileSystemEntry> l_return = new Vector<FileSystemEntry>();
		for(int i = 0; i < l_names.length; i++){
			FileSystemEntry l_entry = FileSystem.findEntry(getVirtualServer(), l_prefix + "/" + l_names[i], p_includeNullResources, getContext());
			// A child removed after the listing comes back null from findEntry and is skipped.
			if(l_entry != null && ((ContextImpl) getContext()).isEntryReadable(l_entry)){
				l_return.addElement(l_entry);
			}
		}
		return l_return.toArray(new FileSystemEntry[l_return.size()]);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/Directory.java#1 $");
	}
}
