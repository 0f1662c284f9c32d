package com.bridelin.common.api;

import java.util.ResourceBundle;

/**
 * Makes message bundles.
 */
public class MessageBundleFactory{

	/**
	 * @param p_name the bundle's base name
	 * @return the bundle in the server's default locale
	 */
	public static MessageBundle getDefaultMessageBundle(String p_name){
		return new MessageBundle(ResourceBundle.getBundle(p_name));
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/MessageBundleFactory.java#1 $");
	}
}
