/*
 * Marks a token and secret pair as a consumer, passing both unchanged to the TokenPair
 * constructor.
 */
package com.sybedor.openapi.model;

public class Consumer extends TokenPair {

	public Consumer(String oauth_token, String oauth_token_secret) {
		super(oauth_token, oauth_token_secret);
	}

}
