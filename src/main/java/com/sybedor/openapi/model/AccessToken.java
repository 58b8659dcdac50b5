/*
 * Marks a key and secret pair as an access token, passing both unchanged to the TokenPair
 * constructor.
 */
package com.sybedor.openapi.model;

public class AccessToken extends TokenPair {
	public AccessToken(String key, String secret) {
		super(key, secret);
	}
	
}
