package com.bridelin.security;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.api.UserBase;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The server acting for a user, with the server's own messages in the user's locale.
 */
public class InternalUser{

	public InternalUser(UserBase p_user){
		m_user = p_user;
	}

	/**
	 * @return the Server bundle in the user's locale
	 * @throws InternalException when the bundle is missing
	 */
	public MessageBundle getServerMessageBundle() throws InternalException{
		try{
			return new MessageBundle(ResourceBundle.getBundle("com.bridelin.storageServer.messages.Server", m_user.getLocale()));
		}catch(MissingResourceException l_mre){
			throw new InternalException("The Server message bundle is missing", l_mre);
		}
	}

	private UserBase m_user;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/InternalUser.java#1 $");
	}
}
