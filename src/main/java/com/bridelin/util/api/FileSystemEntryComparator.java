package com.bridelin.util.api;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.util.Comparator;

/**
 * Orders entries for a listing.
 */
public class FileSystemEntryComparator implements Comparator<FileSystemEntry>{

	/** What entries are compared by. */
	public enum SORT_BY {BASE_NAME}

	/** Which way they are ordered. */
	public enum SORT_ORDER {ASCENDING}

	public FileSystemEntryComparator(SORT_BY p_sortBy, SORT_ORDER p_sortOrder, Context p_context){
	}

	/**
	 * Compares the base names, ascending.
	 */
	public int compare(FileSystemEntry p_first, FileSystemEntry p_second){
		return FileSystemUtil.getBaseName(p_first.getName()).compareTo(FileSystemUtil.getBaseName(p_second.getName()));
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/api/FileSystemEntryComparator.java#1 $");
	}
}
