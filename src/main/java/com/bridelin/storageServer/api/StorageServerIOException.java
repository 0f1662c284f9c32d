package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

import java.io.IOException;

/**
 * A failure to read or write, of the storage or of the connection.
 */
public class StorageServerIOException extends StorageServerException{

	public StorageServerIOException(String p_where, IOException p_cause, Context p_context){
		super(p_where, p_cause, p_context);
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/StorageServerIOException.java#1 $");
	}
}
