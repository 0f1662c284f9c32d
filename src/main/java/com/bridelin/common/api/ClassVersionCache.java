package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the version line of every class that has been loaded.
 */
public class ClassVersionCache{

	/**
	 * Adds a class's $Id line to the list.
	 * @param p_version the $Id line of the class
	 */
	public static synchronized void addClass(String p_version){
		m_versions.add(p_version);
	}

	private static List<String> m_versions = new ArrayList<String>();

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/ClassVersionCache.java#1 $");
	}
}
