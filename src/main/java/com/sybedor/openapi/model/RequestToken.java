/*
 * Marks a token and secret pair as a request token, passing both unchanged to the TokenPair
 * constructor.
 */
package com.sybedor.openapi.model;

public class RequestToken extends TokenPair {

	public RequestToken(String oauth_token, String oauth_token_secret) {
		super(oauth_token, oauth_token_secret);
	}
	
}
