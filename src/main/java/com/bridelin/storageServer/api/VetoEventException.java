package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * A change that something refused; its message says why, and the client is answered 403.
 */
public class VetoEventException extends BridelinException{

	public VetoEventException(String p_message){
		super(p_message);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/VetoEventException.java#1 $");
	}
}
