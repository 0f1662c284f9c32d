package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.Directory;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.RootDirectory;
import com.bridelin.security.api.Context;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds the entries of a virtual server's storage folder by their full names.
 */
public class FileSystem{

	/**
	 * @return the entry
	 * @throws StorageServerException when there is none of that name
	 */
	public static FileSystemEntry getEntry(VirtualServer p_virtualServer, String p_name, boolean p_includeNullResources, Context p_context) throws StorageServerException{
		FileSystemEntry l_entry = findEntry(p_virtualServer, p_name, p_includeNullResources, p_context);
		if(l_entry == null){
			throw new StorageServerException("No entry is named " + p_name, p_context);
		}
		return l_entry;
	}

	/**
	 * @param p_virtualServer the virtual server
	 * @param p_name the full name
	 * @param p_includeNullResources there are no lock-null resources here, so it changes nothing
	 * @param p_context the caller's context
	 * @return the entry, or null when there is none of that name
	 */
	public static FileSystemEntry findEntry(VirtualServer p_virtualServer, String p_name, boolean p_includeNullResources, Context p_context) throws StorageServerException{
		Path l_path = getPath(p_virtualServer, p_name, p_context);
		if(!Files.exists(l_path)){
			return null;
		}else if(p_name.equals("/")){
			return new RootDirectory(p_virtualServer, l_path, p_context);
		}else if(Files.isDirectory(l_path)){
			return new Directory(p_virtualServer, p_name, l_path, p_context);
		}
		return new File(p_virtualServer, p_name, l_path, p_context);
	}

	/**
	 * @return where the full name is stored on disk, whether it exists or not
	 * @throws InvalidRequestException when the name leads out of the storage folder
	 */
	public static Path getPath(VirtualServer p_virtualServer, String p_name, Context p_context) throws InvalidRequestException{
		Path l_path = p_virtualServer.getRoot().resolve("." + p_name).normalize();
		if(!l_path.startsWith(p_virtualServer.getRoot())){
			throw new InvalidRequestException("The name leads out of the storage folder: " + p_name, p_context);
		}
		return l_path;
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/FileSystem.java#1 $");
	}
}
