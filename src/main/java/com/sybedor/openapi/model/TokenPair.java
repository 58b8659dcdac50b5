/*
 * Immutable holder that pairs a token key with the secret used for signing.
 */
package com.sybedor.openapi.model;

/**
 * 一对令牌：key和用于签名的secret
 */
public class TokenPair {
	public final String key;
	public final String secret;

	public TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
