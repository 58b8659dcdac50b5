/*
 * Holds a consumer key and consumer secret, set once in the constructor and read through getters;
 * nothing in this class reassigns them afterwards.
 */
package com.sybedor.openapi.model;

public class ConsumerInfo {
	String oauth_consumer_key = null;
	String oauth_consumer_secret = null;

	public ConsumerInfo(String oauth_consumer_key, String oauth_consumer_secret){
		super();
		this.oauth_consumer_key = oauth_consumer_key;
		this.oauth_consumer_secret = oauth_consumer_secret;
	}
	
	public String getOauthConsumerKey() {
		return oauth_consumer_key;
	}
	
	public String getOauthConsumerSecret() {
		return oauth_consumer_secret;
	}
	

}
