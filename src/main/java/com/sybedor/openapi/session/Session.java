/*
 * Session for one consumer, built from a key and a secret. Authorization is only whether the
 * public token field is set; unAuth clears it, and the consumer and root never change.
 */
package com.sybedor.openapi.session;

import com.sybedor.openapi.model.AccessToken;
import com.sybedor.openapi.model.Consumer;

/**
 * 一个应用(consumer)的会话；取得访问令牌后token不为空，即已授权
 */
public class Session {
	public final Consumer consumer;
	public final Root root;
	public AccessToken token;

	public Session(String key, String secret, Root root) {
		this.consumer = new Consumer(key, secret);
		this.root = root;
	}

	public boolean isAuth() {
		return token != null;
	}

	public void unAuth() {
		token = null;
	}
}
