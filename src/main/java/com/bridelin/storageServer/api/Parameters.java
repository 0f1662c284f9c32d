package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.XSSLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings: the file that the system property wfs.properties names, else
 * wfs.properties on the class path.
 */
public class Parameters{

	/**
	 * @return true when the directory listing links to the WebUI
	 */
	public static boolean isWebUIEnabled(){
		return Boolean.parseBoolean(getSetting("webui.enabled", "false"));
	}

	/**
	 * @return the path that the WebUI's servlets are served under
	 */
	public static String getServletOutPrefix(){
		return getSetting("servletOutPrefix", "");
	}

	/**
	 * @return the name of the WebUI's servlet
	 */
	public static String getWebViewServletName(){
		return getSetting("webViewServletName", "webui");
	}

	/**
	 * @param p_key the setting's key
	 * @param p_default what is returned when the setting is missing or the settings were not read
	 * @return the setting without surrounding white space
	 */
	public static String getSetting(String p_key, String p_default){
		if(m_settings == null){
			return p_default;
		}
		return m_settings.getProperty(p_key, p_default).trim();
	}

	/**
	 * @return true when the settings were read
	 */
	public static boolean isRead(){
		return m_settings != null;
	}

	private static Properties load(){
		String l_file = System.getProperty("wfs.properties");
		try(InputStream l_in = l_file != null ? new FileInputStream(l_file) : Parameters.class.getResourceAsStream("/wfs.properties")){
			if(l_in == null){
				throw new IOException("wfs.properties is not on the class path");
			}
			Properties l_settings = new Properties();
			l_settings.load(l_in);
			return l_settings;
		}catch(IOException l_ioe){
			XSSLog.logException(31, "Parameters:load", "The settings could not be read", l_ioe);
			return null;
		}
	}

	private static Properties m_settings = load();

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/Parameters.java#1 $");
	}
}
