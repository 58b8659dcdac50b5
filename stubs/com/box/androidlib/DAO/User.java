/*
 * Stand-in for a user of Box's Android library (com.box.androidlib.DAO): the name the account signed
 * in with.
 */
package com.box.androidlib.DAO;

/**
 * Unlike Box's User, it has no getters.
 */
public class User {
	private final String mLogin;

	public User(String login) {
		mLogin = login;
	}
}
