package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

/**
 * A request that cannot be carried out as it is written; the servlet answers it with 400.
 */
public class InvalidRequestException extends StorageServerException{

	public InvalidRequestException(String p_message, Context p_context){
		super(p_message, p_context);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/InvalidRequestException.java#1 $");
	}
}
