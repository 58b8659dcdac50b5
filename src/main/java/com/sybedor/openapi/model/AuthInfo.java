/*
 * Holds the result of authorisation: an OAuth token and its secret, a charged_dir string and a
 * numeric user id, all set together by the constructor. Only user_id can change afterwards, and
 * toString prints every field, the token secret included.
 */
package com.sybedor.openapi.model;

public class AuthInfo {
	String oauth_token = null;
	String oauth_token_secret = null;
	String charged_dir = null;
	long user_id =0;
	
	public AuthInfo(String oauth_token, String oauth_token_secret, String charged_dir,long user_id) {
		super();
		this.oauth_token = oauth_token;
		this.oauth_token_secret = oauth_token_secret;
		this.charged_dir = charged_dir;
		this.user_id  = user_id;
	}

	public String getOauthToken() {
		return oauth_token;
	}

	public String getOauthTokenSecret() {
		return oauth_token_secret;
	}
	
	public String getChargedDir() {
		return charged_dir;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	@Override
	public String toString() {
		return "AuthInfo [oauth_token=" + oauth_token + ", oauth_token_secret="
				+ oauth_token_secret + ", charged_dir=" + charged_dir
				+ ", user_id=" + user_id + "]";
	}
	
	
}
