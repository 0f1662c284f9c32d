package com.bridelin.security.api;

/**
 * Who a piece of work is done for.
 */
public interface Context{

	public UserBase getContextUser();
}
