package lordatix.filexpert.baidu.SocialShare.FacebookServer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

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
import lordatix.filexpert.baidu.SocialShare.SocialShareServer;
import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * Posts to the Facebook feed through the Graph API. The token is saved in settings under Prefix.
 */
public class FacebookServer implements SocialShareServer{
	private String accessToken = null;
	private boolean needSave = false;
	private boolean success;
	private String comment2write = "";
	private String Prefix = "Facebook";
	private boolean isServerUseful = false;
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	@Override
	public void startServer(String comment, Context context) {
		// A saved token skips the login screen.
		accessToken = getAuthToken();
		comment2write = comment;
		if (accessToken != null) {
			writeComment();
		} else {
			// The token set after login is saved at the next writeComment.
			needSave = true;
			Intent intent = new Intent(context, FacebookLoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Always false. Facebook login goes through FacebookLoginActivity.
	 */
	public boolean getToken(String account, String password) {
		return false;
	}

	public boolean writeComment() {
		if (needSave) {
			saveAuthToken(accessToken);
			needSave = false;
		}
		
		// A null or empty comment posts nothing and counts as success.
		if (!TextUtils.isEmpty(comment2write)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", accessToken));
			params.add(new BasicNameValuePair("message", comment2write));
			String url = "https://graph.facebook.com/me/feed";
			HttpResponse resp = NetworkUtil.post(url, params, true);
			// Set once a post is tried, so SocialShareUtil reuses this server even after a failed
			// post, unless the token was refused (below).
			isServerUseful = true;
			if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
				try {
					// Only an HTTP 200 whose body contains an "id" field counts as posted.
					if (EntityUtils.toString(resp.getEntity()).contains("\"id\"")) {
						success = true;
						FeUtil.showToastSafeWay(R.string.social_share_success);
						return true;
					}
				} catch (Exception e) {
					// an unreadable response counts as a failed share
				}
			}
			if (resp != null && (resp.getStatusLine().getStatusCode() == 401
					|| resp.getStatusLine().getStatusCode() == 400 && isTokenRefused(resp))) {
				// the token was refused (expired or revoked): it is dropped, so the next share
				// signs in again
				saveAuthToken(null);
				isServerUseful = false;
			}
			FeUtil.showToastSafeWay(R.string.social_share_fail);
			return false;
		}
		
		return true;
	}

	/**
	 * Whether an HTTP 400 answer is the Graph API's for a token that has expired or been revoked:
	 * an error of type OAuthException, code 190.
	 */
	private static boolean isTokenRefused(HttpResponse resp) {
		try {
			JSONObject error = new JSONObject(EntityUtils.toString(resp.getEntity())).getJSONObject("error");
			return "OAuthException".equals(error.optString("type")) && error.optInt("code") == 190;
		} catch (Exception e) {
			return false;
		}
	}

	public void setComment(String comment) {
		comment2write = comment;
	}
	
	/**
	 * Returns the flag and resets it, so a second call returns false.
	 */
	public boolean isSuccessful() {
		boolean ret = success;
		success = false;
		return ret;
	}
	
	public void saveAuthToken(String token) {
		FileLister.getInstance().mSettings.setAuthToken(Prefix, token);
	}
	
	public String getAuthToken() {
		return FileLister.getInstance().mSettings.getAuthToken(Prefix);
	}

	@Override
	public boolean isServerUseful() {
		return isServerUseful;
	}
}
