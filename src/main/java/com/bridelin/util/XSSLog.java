package com.bridelin.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;

import java.util.Date;

/**
 * Writes log lines to standard error. Levels: 29 WebDAV trace, 30 info, 31 error; a level is
 * enabled when it is at least the setting log.level.
 */
public class XSSLog{

	/**
	 * @param p_level the level
	 * @return true when lines of this level are written
	 */
	public static boolean isEnabled(int p_level){
		return p_level >= m_level;
	}

	public static void log(int p_level, String p_where, String p_message){
		log(p_level, p_where, p_message, null);
	}

	/**
	 * @param p_level the level
	 * @param p_where where in the code the line comes from
	 * @param p_message the message
	 * @param p_detail more text, may be null
	 */
	public static void log(int p_level, String p_where, String p_message, String p_detail){
		if(isEnabled(p_level)){
			System.err.println(new Date() + " [" + p_level + "] " + p_where + ": " + p_message + (p_detail == null ? "" : " (" + p_detail + ")"));
		}
	}

	public static void logException(int p_level, String p_where, Throwable p_e){
		logException(p_level, p_where, p_e.getMessage(), p_e);
	}

	/**
	 * Logs the message, then the exception's stack trace.
	 */
	public static void logException(int p_level, String p_where, String p_message, Throwable p_e){
		if(isEnabled(p_level)){
			log(p_level, p_where, p_message);
			p_e.printStackTrace();
		}
	}

	private static int m_level = Integer.parseInt(Parameters.getSetting("log.level", "30"));

	public static boolean m_bWebDavTrace = isEnabled(29);
	public static boolean m_bInfo = isEnabled(30);

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/XSSLog.java#1 $");
	}
}
