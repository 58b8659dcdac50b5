/*
 * Implements the common flow for networks that sign in with an account and password and then post
 * one form field. startServer loads the token saved under the channel's prefix and either posts at
 * once or defers to the login screen. mToken, mComment and mSuccess are instance state carried
 * between those calls, so whatever startServer or setComment stored is what a later writeComment
 * posts. All traffic goes through the static request, which also drops a token the server rejects.
 */
package lordatix.filexpert.baidu.SocialShare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * A network that signs in with an account and a password (OAuth 2 "password" grant) and posts a
 * status. The token is saved in settings under the channel's prefix, so each channel keeps its own;
 * without one, startServer opens SocialLoginActivity, which calls getToken and writeComment.
 * A null comment comes from SocialShareUtil.followFilexpert: writeComment then follows instead.
 */
public abstract class SocialServerBase implements SocialShareServer {
	/** The official account that FeOfficialFollower follows. */
	public static final String OFFICIAL_ACCOUNT = "filexpert";

	private int mMode;
	/**
	 * Settings key prefix under which this channel's token is saved and cleared.
	 */
	private String mPrefix;
	private String mLoginUrl;
	private String mPostUrl;
	private String mTextName;
	/**
	 * Null means not signed in, which isServerUseful reports; request resets it on an HTTP 401
	 * answer.
	 */
	private String mToken;
	/**
	 * Null makes FeOfficialFollower channels follow instead of post; empty posts nothing.
	 */
	private String mComment;
	/**
	 * Outcome of the last post or follow, consumed and reset by isSuccessful.
	 */
	private boolean mSuccess;

	/**
	 * @param mode the channel's R.string id, handed to SocialLoginActivity
	 * @param textName the form field of the posted text
	 */
	protected SocialServerBase(int mode, String prefix, String loginUrl, String postUrl, String textName) {
		mMode = mode;
		mPrefix = prefix;
		mLoginUrl = loginUrl;
		mPostUrl = postUrl;
		mTextName = textName;
	}

	public void startServer(String comment, Context context) {
		mComment = comment;
		mToken = FileLister.getInstance().mSettings.getAuthToken(mPrefix);
		if (mToken != null) {
			writeComment();
		} else {
			// Without a token, the comment waits in mComment until the login screen triggers the
			// post.
			Intent intent = new Intent(context, SocialLoginActivity.class);
			intent.putExtra("mode", mMode);
			context.startActivity(intent);
		}
	}

	public boolean getToken(String account, String password) {
		// signIn returns null on any failure, so a failed sign-in also clears the token held in
		// memory, while the saved one is left as it was.
		mToken = signIn(mLoginUrl, account, password);
		if (mToken != null) {
			FileLister.getInstance().mSettings.setAuthToken(mPrefix, mToken);
		}
		return mToken != null;
	}

	public boolean writeComment() {
		// A channel that cannot follow treats a null comment as empty below, returning true and
		// posting nothing.
		if (mComment == null && this instanceof FeOfficialFollower) {
			((FeOfficialFollower) this).followFilexpert();
			return mSuccess;
		}
		// An empty comment posts nothing, as in FacebookServer.
		if (TextUtils.isEmpty(mComment)) {
			// Returns without touching mSuccess, so isSuccessful still reports the earlier value.
			return true;
		}
		// Example: TwitterServer sends mComment as "status" to its update URL, with the token as
		// "access_token".
		mSuccess = post(mPostUrl, mTextName, mComment);
		FeUtil.showToastSafeWay(mSuccess ? R.string.social_share_success : R.string.social_share_fail);
		return mSuccess;
	}

	/** Follows OFFICIAL_ACCOUNT through the network's url; FeOfficialFollower calls it. */
	protected void follow(String url) {
		mSuccess = post(url, "screen_name", OFFICIAL_ACCOUNT);
		FeUtil.showToastSafeWay(mSuccess ? R.string.follow_success : R.string.follow_failed);
	}

	private boolean post(String url, String name, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", mToken));
		params.add(new BasicNameValuePair(name, value));
		String resp = request(url, params, this);
		// Success means an HTTP 200 body containing the quoted text "id".
		return resp != null && resp.contains("\"id\"");
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	/** Returns the flag and resets it, as FacebookServer does. */
	public boolean isSuccessful() {
		// Reading the flag clears it, so a second call with no new post returns false.
		boolean ret = mSuccess;
		mSuccess = false;
		return ret;
	}

	public boolean isServerUseful() {
		return mToken != null;
	}

	/** Signs in at url; returns the token, or null when the sign-in fails. */
	public static String signIn(String url, String account, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", "password"));
		params.add(new BasicNameValuePair("username", account));
		params.add(new BasicNameValuePair("password", password));
		try {
			// A null body or a missing access_token key raises an exception here, and every
			// exception becomes null.
			return new JSONObject(request(url, params, null)).getString("access_token");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts the form; returns the body of an HTTP 200 answer, else null. An HTTP 401 answer to a post
	 * of poster's token means the token was refused (expired or revoked): it is dropped, so the next
	 * share signs in again.
	 */
	private static String request(String url, List<NameValuePair> params, SocialServerBase poster) {
		HttpResponse resp = NetworkUtil.post(url, params, url.startsWith("https:"));
		// signIn passes no poster, so a 401 during sign-in clears nothing. During a post, a 401
		// clears both the memory and the saved token, so the next startServer opens the login
		// screen.
		if (poster != null && resp != null && resp.getStatusLine().getStatusCode() == 401) {
			poster.mToken = null;
			FileLister.getInstance().mSettings.setAuthToken(poster.mPrefix, null);
		}
		try {
			// Any status other than 200, such as 201 or a redirect, yields null and counts as
			// failure.
			return resp != null && resp.getStatusLine().getStatusCode() == 200
					? EntityUtils.toString(resp.getEntity(), "utf-8") : null;
		} catch (IOException e) {
			return null;
		}
	}
}
