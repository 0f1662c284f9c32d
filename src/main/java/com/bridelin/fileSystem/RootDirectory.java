/*
 * Stands for the storage folder itself by always passing the full name "/" to Directory, so
 * FileSystem.findEntry can tell the root from other folders.
 */
package com.bridelin.fileSystem;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

import java.nio.file.Path;

/**
 * The storage folder itself, named "/".
 */
public class RootDirectory extends Directory{

	public RootDirectory(VirtualServer p_virtualServer, Path p_path, Context p_context){
		super(p_virtualServer, "/", p_path, p_context);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/RootDirectory.java#1 $");
	}
}
