/*
 * A Session built from a key and secret, with the root defaulting to Root.APP_FOLDER when none is
 * given.
 */
package com.sybedor.openapi.session;

public class OauthSession extends Session {

	public OauthSession(String key, String secret) {
		super(key, secret, Root.APP_FOLDER);
	}
	
	public OauthSession(String key, String secret,Root root){
		super(key, secret, root);
	}
}
