/*
 * Percent-encodes strings for OAuth in UTF-8 and can memoise the results in a static map that all
 * callers share.
 */
package com.sybedor.openapi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OAuthUrlEncoderUtils {

	/**
	 * Grows with each distinct cached string until clearCache is called; it has no size limit.
	 */
	public static HashMap<String, String> cachedEncodedMap = new HashMap<String, String>();

	public static String encode(String strToEncode, boolean cache) {
		String encodedStr;

		// Uncached strings, such as the whole parameter string in a signature, are encoded fresh
		// on every call.
		if(!cache){
			try {
				encodedStr = filter(URLEncoder.encode(strToEncode, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				encodedStr = filter(URLEncoder.encode(strToEncode));
			}
		}else {
			encodedStr = cachedEncodedMap.get(strToEncode);
			if(null == encodedStr){
				try {
					encodedStr = URLEncoder.encode(strToEncode, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					encodedStr = URLEncoder.encode(strToEncode);
				}
				
				encodedStr = filter(encodedStr);
				if (cache) {
					cachedEncodedMap.put(strToEncode, encodedStr);
				}
			}
		}
		return encodedStr;
	}
	
	public static void clearCache(){
		cachedEncodedMap.clear();
	}
	
	/**
	 * URLEncoder uses form encoding, so this rewrites its output for OAuth: "a b~" encodes to
	 * "a+b%7E" and leaves here as "a%20b~".
	 */
	private static String filter(String encodedStr){
		return encodedStr
				.replaceAll("%7[e|E]", "~")		//~ no need to be encoded
				.replaceAll("\\+", "%20");	//spaces as %20 instead of '+'
	}
}
