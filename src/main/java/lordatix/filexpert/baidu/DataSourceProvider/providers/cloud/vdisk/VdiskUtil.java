/*
 * Keeps Vdisk login state in static fields shared by every caller. startVdiskLoginProcess creates
 * a new VDiskAPI, loads the saved credentials for a uuid, and then either opens the login screen
 * or browses the root. getAuthToken fills the fields and requests a token, and saveInfo writes
 * them back under the same uuid.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk;

import android.app.Activity;
import android.content.Intent;

import com.valrono.VDiskAPI;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FileLister;

public class VdiskUtil {
	public static final String APP_KEY = "YOUR_APP_KEY";// 替换成你申请到的appkey
	public static final String APP_SECRET = "YOUR_APP_SECRET";// 替换成你申请到的app_secret

	public static String account = "";// 帐号
	public static String password = "";// 密码
	public static String loginType = "";// 登录类型
	public static String uuid = "";
	public static VDiskAPI mApi;

	/**
	 * Must run before getAuthToken, which calls getToken on the mApi created here.
	 */
	public static void startVdiskLoginProcess(Activity parent, String uuid) {

		mApi = new VDiskAPI();
		VdiskUtil.uuid = uuid;
		getInfo();
		// A null in any saved field opens VDiskLoginActivity with request code 304; otherwise the
		// parent, which must be a FileLister, opens "/" in VDISK mode.
		if (account == null || password == null || loginType == null) {
			Intent it = new Intent(parent, VDiskLoginActivity.class);
			parent.startActivityForResult(it, 304);
		} else {
			((FileLister) parent).gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.VDISK_MODE);
		}
	}

	public static void getAuthToken(String account, String password, boolean is_sina) {
		VdiskUtil.account = account;
		VdiskUtil.password = password;
		// is_sina selects "sinat"; otherwise the type stays "local".
		loginType = "local";
		if (is_sina)
			loginType = "sinat";
		mApi.getToken(account, password, APP_KEY, APP_SECRET, loginType);
	}

	public static void saveInfo() {
		FileLister.getInstance().mSettings.setVdiskInfo(uuid, account, password, loginType);
	}

	public static void getInfo() {
		// Expects at least three entries in the order account, password, login type, the same
		// order setVdiskInfo receives them.
		String[] info = FileLister.getInstance().mSettings.getVdiskInfo(uuid);
		account = info[0];
		password = info[1];
		loginType = info[2];
	}

	public static VDiskAPI getApi() {
		return mApi;
	}
}
