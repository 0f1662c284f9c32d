package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * The failures found while a commit was prepared; nothing was changed.
 */
public class PrepareException extends BridelinException{

	public PrepareException(Exception[] p_elements){
		// p_elements needs at least one element. commitContext throws this only when its list of
		// failures is not empty, and the message quotes the first failure.
		super("The commit could not be prepared: " + p_elements[0].getMessage());
		m_elements = p_elements;
	}

	public Exception[] elements(){
		return m_elements;
	}

	private Exception[] m_elements;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/PrepareException.java#1 $");
	}
}
