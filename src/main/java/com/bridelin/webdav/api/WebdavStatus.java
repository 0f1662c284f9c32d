package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.HTTPContext;

/**
 * The answer to a WebDAV request, sent when the request's changes are committed or rolled back.
 */
public interface WebdavStatus{

	/**
	 * @return true when the answer is an error, so the request's changes are dropped
	 */
	public boolean isError();

	/**
	 * Sends the answer to the client.
	 */
	public void send(HTTPContext p_context) throws BridelinException;
}
