package com.bridelin.util.api;

import com.bridelin.common.api.ClassVersionCache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Escapes and unescapes text for HTML pages and URLs.
 */
public class ServletUtil{

	/**
	 * @param p_text the text
	 * @return the text with the HTML markup characters escaped
	 */
	public static String makeHtmlSafe(String p_text){
		return p_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * @param p_string the text, such as an entry's full name
	 * @return its UTF-8 bytes percent-encoded, except letters, digits, "-._~" and "/"
	 */
	public static String string2HttpSafe(String p_string){
		StringBuilder l_out = new StringBuilder();
		byte[] l_bytes = p_string.getBytes(StandardCharsets.UTF_8);
		for(int i = 0; i < l_bytes.length; i++){
			int l_b = l_bytes[i] & 0xff;
			if(l_b >= 'a' && l_b <= 'z' || l_b >= 'A' && l_b <= 'Z' || l_b >= '0' && l_b <= '9' || "-._~/".indexOf(l_b) >= 0){
				l_out.append((char) l_b);
			}else{
				l_out.append('%').append(HEX.charAt(l_b >> 4)).append(HEX.charAt(l_b & 15));
			}
		}
		return l_out.toString();
	}

	/**
	 * @param p_string percent-encoded text
	 * @param p_contentType a content type whose charset the bytes are decoded with; ISO-8859-1
	 * when it names none
	 * @return the decoded text
	 */
	public static String httpFormSafe2String(String p_string, String p_contentType) throws UnsupportedEncodingException{
		String l_charset = "ISO-8859-1";
		int l_index = p_contentType == null ? -1 : p_contentType.toLowerCase().indexOf("charset=");
		if(l_index >= 0){
			l_charset = p_contentType.substring(l_index + 8).split(";")[0].replace("\"", "").trim();
		}
		return httpSafe2String(p_string, l_charset);
	}

	/**
	 * @param p_string percent-encoded text; a "+" stays a "+"
	 * @param p_charset the charset of the encoded bytes
	 * @return the decoded text
	 */
	public static String httpSafe2String(String p_string, String p_charset) throws UnsupportedEncodingException{
		return URLDecoder.decode(p_string.replace("+", "%2B"), p_charset);
	}

	private static final String HEX = "0123456789ABCDEF";

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/api/ServletUtil.java#1 $");
	}
}
