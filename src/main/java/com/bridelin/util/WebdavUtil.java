package com.bridelin.util;

import com.bridelin.common.api.ClassVersionCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats of the HTTP and WebDAV protocols.
 */
public class WebdavUtil{

	/**
	 * @param p_date the date
	 * @return the date as RFC 1123 gives it, in GMT
	 */
	public static String formatHTTPDate(Date p_date){
		SimpleDateFormat l_format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return l_format.format(p_date);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/WebdavUtil.java#1 $");
	}
}
