package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

/**
 * The context of an HTTP request, which stages the request's changes to the storage.
 */
public interface HTTPContext extends BridelinServletContext{

	/**
	 * Applies the staged changes.
	 */
	public void commitContext() throws BridelinException;

	/**
	 * Drops the staged changes.
	 */
	public void rollbackContext();
}
