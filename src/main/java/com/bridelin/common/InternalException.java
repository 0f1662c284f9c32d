package com.bridelin.common;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * Thrown when the server itself lacks something it needs, such as a message bundle.
 */
public class InternalException extends BridelinException{

	public InternalException(String p_message, Throwable p_cause){
		super(p_message, p_cause);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/InternalException.java#1 $");
	}
}
