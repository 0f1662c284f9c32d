package com.bridelin.security.api;

import com.bridelin.common.api.ClassVersionCache;

import java.text.DateFormat;
import java.util.Locale;

/**
 * A user. There is no sign-in: every request acts as the anonymous user in its own locale.
 */
public class UserBase{

	public UserBase(Locale p_locale){
		m_locale = p_locale;
	}

	public Locale getLocale(){
		return m_locale;
	}

	/**
	 * @return the format of dates and times in the user's locale
	 */
	public DateFormat getDateFormat(){
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, m_locale);
	}

	private Locale m_locale;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/UserBase.java#1 $");
	}
}
