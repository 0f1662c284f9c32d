package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

/**
 * A failure of the storage.
 */
public class StorageServerException extends BridelinException{

	/**
	 * @param p_where where in the code it failed, or what failed
	 * @param p_context the caller's context
	 */
	public StorageServerException(String p_where, Context p_context){
		super(p_where);
	}

	/**
	 * @param p_where where in the code it failed
	 * @param p_cause the cause, whose message is added to p_where
	 * @param p_context the caller's context
	 */
	public StorageServerException(String p_where, Throwable p_cause, Context p_context){
		super(p_where + ": " + p_cause.getMessage(), p_cause);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/StorageServerException.java#1 $");
	}
}
