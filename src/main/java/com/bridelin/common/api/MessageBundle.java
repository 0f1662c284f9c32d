package com.bridelin.common.api;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of one resource bundle.
 */
public class MessageBundle{

	public MessageBundle(ResourceBundle p_bundle){
		m_bundle = p_bundle;
	}

	/**
	 * @param p_key the message key
	 * @return the message
	 */
	public String getString(String p_key){
		return m_bundle.getString(p_key);
	}

	/**
	 * @param p_key the key of a MessageFormat pattern
	 * @param p_argument the value of {0}
	 * @return the formatted message
	 */
	public String getFormattedString(String p_key, Object p_argument){
		return MessageFormat.format(getString(p_key), p_argument);
	}

	private ResourceBundle m_bundle;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/MessageBundle.java#1 $");
	}
}
