/*
 * Signs a SkyDrive account in through BaiduCLoudDiskUtil.signIn and keeps the resulting
 * LiveConnectSession in a static field for the data provider. logOut clears both that field and
 * the account's stored token.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

import java.io.File;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * SkyDrive的登录：令牌存于设置中的"SkyDrive"加帐户uuid下；session在建立SkyDriveDataProvider之前设好
 */
public class SkyDriveUtil {
	public static LiveConnectSession session;

	/** 需要时先登录，然后打开SkyDrive的根目录 **/
	public static void startSkyDriveLoginProcess(FileLister lister, String uuid) {
		// When signIn gives null, session keeps its old value and no directory is opened.
		String token = BaiduCLoudDiskUtil.signIn(LiveConnectClient.KIND, R.string.skydrive, uuid);
		if (token != null) {
			session = new LiveConnectSession(token);
			lister.gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD, Mode.SKYDRIVE_MODE);
		}
	}

	/** 清除该帐户保存的令牌和当前的session **/
	public static void logOut(String uuid) {
		FileLister lister = FileLister.getInstance();
		// Storing null under the account's key drops the saved token.
		lister.mSettings.setAuthToken(lister.getString(R.string.skydrive) + uuid, null);
		session = null;
	}
}
