/*
 * Runs the OAuth sign-in for the KDrive tab, keeping its state in two static fields: api, replaced
 * on every start, and sUuid, the account whose authorization is stored. A saved authorization is
 * restored and the root opened at once. Without one, a request token is fetched on a worker thread
 * and KDriveAuthActivity opens the authorize page. After the callback, setVerifier and accessToken
 * must run on that same Api before saveAuthToken writes key, secret and root id.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive;

import android.content.Intent;

import com.sybedor.openapi.ApiHandle;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.model.AccessToken;
import com.sybedor.openapi.model.AuthInfo;
import com.sybedor.openapi.model.ConsumerInfo;
import com.sybedor.openapi.session.OauthSession;
import com.sybedor.openapi.session.Session;
import com.sybedor.openapi.util.HttpUtils;
import com.sybedor.openapi.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 快盘的OAuth授权，经com.sybedor.openapi的ApiHandle：先取请求令牌，在KDriveAuthActivity中打开授权页面；
 * 页面回调sybedor://login时AcessTokenReceiver以api.accessToken()换取访问令牌并保存。
 * 授权("key、secret、应用目录"三行)存于设置中的FileExpertSettings.KEY_KDRIVE加帐户uuid下。
 */
public class KDriverUtil {
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";// 替换成你申请到的consumer key
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";// 替换成你申请到的consumer secret
	/** KDriveAuthActivity拦截的回调地址 **/
	static final String CALLBACK = "sybedor://login";

	/**
	 * Replaced by each login start; saveAuthToken reads its root id, so it must be the instance
	 * that completed accessToken.
	 */
	public static Api api;
	/**
	 * Account id appended to the settings key; set at login start and read later by saveAuthToken.
	 */
	private static String sUuid;

	/** ApiHandle和它的会话 **/
	public static class Api {
		private final ApiHandle mHandle = new ApiHandle(new ConsumerInfo(CONSUMER_KEY, CONSUMER_SECRET));
		private final OauthSession mSession = new OauthSession(CONSUMER_KEY, CONSUMER_SECRET);
		/**
		 * Set by authorizeUrl and possibly overwritten by the callback in setVerifier; this and
		 * mVerifier must both be non-null before accessToken.
		 */
		private String mRequestToken;
		private String mVerifier;
		private String mRootId;

		public ApiHandle getHandle() {
			return mHandle;
		}

		public Session getSession() {
			return mSession;
		}

		/** 授权时分配给应用的目录的id，即快盘的根目录 **/
		public String getRootId() {
			return mRootId;
		}

		/** 用保存的授权恢复会话和签名的密钥 **/
		void restore(String auth) throws UnsupportedEncodingException {
			// The saved string holds key, secret and root id on separate lines, as saveAuthToken
			// writes it; fewer than three lines throws ArrayIndexOutOfBoundsException.
			String[] a = auth.split("\n");
			mSession.token = new AccessToken(a[0], a[1]);
			mRootId = a[2];
			mHandle.setAuthInfo(new AuthInfo(a[0], a[1], a[2], 0));
			// The signing key is the consumer secret and the token secret joined by '&', stored in
			// static fields of Utils, so the account restored last signs all later requests.
			Utils.secret = CONSUMER_SECRET + "&" + a[1];
			Utils.signKeySpec = new SecretKeySpec(Utils.secret.getBytes("UTF-8"), "HmacSHA1");
		}

		/** 取未授权的请求令牌，返回授权页面的地址；失败时为null **/
		String authorizeUrl() throws IOException {
			Map<String, Object> r = mHandle.requestToken(CALLBACK);
			// A missing response or any code other than RESP_OK_STR gives null, which the caller
			// shows as a failure toast.
			if (r == null || !HttpUtils.RESP_OK_STR.equals(r.get(HttpUtils.RESP_CODE))) {
				return null;
			}
			// requestToken leaves the new token in the handle's AuthInfo, and it is read back from
			// there.
			mRequestToken = mHandle.getAuthInfo().getOauthToken();
			return Utils.onServer(mHandle.getAuthorizeUrl()) + mRequestToken;
		}

		/** 授权页面回调时带回的请求令牌和校验码 **/
		public void setVerifier(String oauthToken, String verifier) {
			// A null token from the callback keeps the one from authorizeUrl, while the verifier
			// is always replaced, even by null.
			if (oauthToken != null) {
				mRequestToken = oauthToken;
			}
			mVerifier = verifier;
		}

		/** 以授权过的请求令牌换取访问令牌 **/
		public void accessToken() throws SybedorException {
			// Fails before any network call when the authorize step has not supplied both values.
			if (mRequestToken == null || mVerifier == null) {
				throw new SybedorException("not authorised");
			}
			try {
				Map<String, Object> r = mHandle.accessToken(mRequestToken, mVerifier);
				if (r == null || !HttpUtils.RESP_OK_STR.equals(r.get(HttpUtils.RESP_CODE))) {
					throw new SybedorException("access token refused");
				}
				AuthInfo a = mHandle.getAuthInfo();
				// The root id is the directory charged to the app in the returned AuthInfo;
				// saveAuthToken stores it as the third line.
				mRootId = a.getChargedDir();
				mSession.token = new AccessToken(a.getOauthToken(), a.getOauthTokenSecret());
			} catch (IOException e) {
				// IO errors are wrapped so callers handle one exception type.
				throw new SybedorException(e);
			}
		}
	}

	/** 已授权时打开快盘的根目录，否则在后台取请求令牌后打开授权页面 **/
	public static void startKDriverLoginProcessIfNeeded(final FileLister lis, String uuid) {
		// A fresh Api on each start drops any half-finished authorization from an earlier attempt.
		sUuid = uuid;
		api = new Api();
		final Api a = api;
		// One entry per account: the key is KEY_KDRIVE followed directly by the uuid.
		String auth = lis.mSettings.getAuthToken(FileExpertSettings.KEY_KDRIVE + uuid);
		if (auth != null) {
			try {
				a.restore(auth);
				lis.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.KDRIVE_MODE);
			} catch (UnsupportedEncodingException e) {
				FeUtil.showToast(lis, R.string.operate_failed);
			}
			// Returns whether restore succeeded or not, so a saved authorization never falls
			// through to a new sign-in.
			return;
		}
		// requestToken waits on the network, so it runs off the UI thread; the result comes back
		// through runOnUiThread because the toast and startActivity must run on the UI thread.
		new Thread() {
			public void run() {
				String url = null;
				try {
					url = a.authorizeUrl();
				} catch (IOException e) {
					// url stays null: the failure is shown below
				}
				final String page = url;
				lis.runOnUiThread(new Runnable() {
					public void run() {
						if (page == null) {
							FeUtil.showToast(lis, R.string.operate_failed);
						} else {
							lis.startActivity(new Intent(lis, KDriveAuthActivity.class).putExtra("url", page));
						}
					}
				});
			}
		}.start();
	}

	/** 保存当前帐户的授权 **/
	public static void saveAuthToken(AccessToken token) {
		// Writes key, secret and root id on three lines in the format restore splits; it reads the
		// static api and sUuid, so it must follow accessToken of the current login.
		FileLister.getInstance().mSettings.setAuthToken(FileExpertSettings.KEY_KDRIVE + sUuid,
				token.key + "\n" + token.secret + "\n" + api.getRootId());
	}
}
