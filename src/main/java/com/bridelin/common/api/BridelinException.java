package com.bridelin.common.api;

/**
 * The base of every checked exception of the server.
 */
public class BridelinException extends Exception{

	public BridelinException(String p_message){
		super(p_message);
	}

	public BridelinException(String p_message, Throwable p_cause){
		super(p_message, p_cause);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/BridelinException.java#1 $");
	}
}
