package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Works on full names such as "/a/b".
 */
public class FileSystemUtil{

	/**
	 * @param p_name a full name
	 * @return the full name of the folder above it: "/a" for "/a/b", "/" for "/a"
	 */
	public static String getParentFullName(String p_name){
		int l_index = p_name.lastIndexOf('/');
		return l_index <= 0 ? "/" : p_name.substring(0, l_index);
	}

	/**
	 * @param p_name a full name
	 * @return the last part of it: "b" for "/a/b"
	 */
	public static String getBaseName(String p_name){
		return p_name.substring(p_name.lastIndexOf('/') + 1);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/FileSystemUtil.java#1 $");
	}
}
