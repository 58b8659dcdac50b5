/*
 * Stand-in for a signed-in session of the Live SDK (com.microsoft.live): the access token that
 * SkyDriveUtil got from the SkyDrive stand-in (see LiveConnectClient).
 */
package com.microsoft.live;

public class LiveConnectSession {
	private final String mAccessToken;

	public LiveConnectSession(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
