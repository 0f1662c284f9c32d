package com.bridelin.fileSystem;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.StorageServerException;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A file on disk.
 */
public class File extends Entry implements FileSystemFile{

	public File(VirtualServer p_virtualServer, String p_name, Path p_path, Context p_context){
		super(p_virtualServer, p_name, p_path, p_context);
	}

	/**
	 * A file on disk keeps one revision: what it holds now.
	 * @return this file
	 * @throws StorageServerException when the file is gone
	 */
	public File getLatestRevision() throws StorageServerException{
		if(!Files.exists(getPath())){
			throw new StorageServerException("The file is gone: " + getName(), getContext());
		}
		return this;
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/File.java#1 $");
	}
}
