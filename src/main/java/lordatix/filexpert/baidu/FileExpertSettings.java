package lordatix.filexpert.baidu;

import android.content.Context;
import android.os.Environment;

/**
 * 程序的设置，与Me_Settings保存在同一个preferences("FileSettings")中
 */
public class FileExpertSettings extends Me_Settings {
	public static final String DEFAULT_SKIN = "lordatix.filexpert.baidu;8";
	static final String KEY_CHECK_UPDATE = "check_update";
	static final String KEY_TONG_JI = "tong_ji";
	static final String KEY_SHOW_ALL_APP = "show_all_app";
	static final String KEY_AUTO_BACKUP = "auto_backup";
	static final String KEY_AUTO_BACKUP_UNINSTALL = "auto_backup_uninstall";
	static final String KEY_CURRENT_SKIN = "current_skin";
	static final String KEY_SORT_MODE = "sort_mode";
	static final String KEY_SIMPLE_LIST = "simple_list";
	static final String KEY_LIST_MODE = "list_mode";
	static final String KEY_SHOW_HIDDEN = "show_hidden";
	static final String KEY_ROOT = "root_enabled";
	static final String KEY_BACKUP_DIR = "backup_dir";
	static final String KEY_SHARING_DIR = "sharing_dir";
	static final String KEY_HTTP_PORT = "http_port";
	static final String KEY_FTP_PORT = "ftp_port";
	static final String KEY_FTP_ENCODING = "ftp_encoding";
	static final String KEY_SLIENT_INSTALL = "slient_install";
	static final String KEY_APK_LOCATION = "apk_location";
	private Context mContext;
	public static final String KEY_KDRIVE = "KDrive";

	public FileExpertSettings(Context context) {
		super(context);
		mContext = context;
	}

	/** 皮肤，格式为"包名;UI版本" **/
	public String getCurrentSkin() {
		return mSettings.getString(KEY_CURRENT_SKIN, DEFAULT_SKIN);
	}

	public void setCurrentSkin(String skin) {
		mEditor.putString(KEY_CURRENT_SKIN, skin).commit();
	}

	/** 排序方式：R.string.sort_by_*之一 **/
	public int getSortMode() {
		return mSettings.getInt(KEY_SORT_MODE, R.string.sort_by_name);
	}

	public void setSortMode(int mode) {
		mEditor.putInt(KEY_SORT_MODE, mode).commit();
	}

	/** 1 列表, 2 网格 **/
	public int getListMode() {
		return Integer.parseInt(mSettings.getString(KEY_LIST_MODE, "1"));
	}

	public void setListMode(int mode) {
		mEditor.putString(KEY_LIST_MODE, String.valueOf(mode)).commit();
	}

	public boolean isShowHiddenFiles() {
		return mSettings.getBoolean(KEY_SHOW_HIDDEN, false);
	}

	public boolean isRootEnabled() {
		return mSettings.getBoolean(KEY_ROOT, false);
	}

	public boolean isSimpleList() {
		return mSettings.getBoolean(KEY_SIMPLE_LIST, false);
	}

	/** 备份程序的目录，设置中没有填写时为存储卡上的FileExpert/backup **/
	public String getBackUpAppDir() {
		String dir = mSettings.getString(KEY_BACKUP_DIR, "");
		if (dir.length() == 0) {
			dir = Environment.getExternalStorageDirectory().getPath() + "/FileExpert/backup";
		}
		return dir;
	}

	/** 启动时检查新版本 **/
	public boolean isCheckUpdate() {
		return mSettings.getBoolean(KEY_CHECK_UPDATE, true);
	}

	/** 还没有发给服务器的使用统计(JSON数组的文字)，没有时为"" **/
	public String getTongJi() {
		return mSettings.getString(KEY_TONG_JI, "");
	}

	public void setTongJi(String tongJi) {
		mEditor.putString(KEY_TONG_JI, tongJi).commit();
	}

	/** 程序管理列出全部程序(包括系统程序) **/
	public boolean isShowAllApp() {
		return mSettings.getBoolean(KEY_SHOW_ALL_APP, false);
	}

	/** 安装新程序时自动备份它的APK **/
	public boolean isAutoAppBackupEnabled() {
		return mSettings.getBoolean(KEY_AUTO_BACKUP, false);
	}

	/** 卸载程序前先备份它的APK **/
	public boolean isAutoAppBackupEnabled_uninstall() {
		return mSettings.getBoolean(KEY_AUTO_BACKUP_UNINSTALL, false);
	}

	/** 云存储等服务的登录凭证，key为服务名加帐户的uuid；token为null时删除 **/
	public String getAuthToken(String key) {
		return mSettings.getString("auth_token_" + key, null);
	}

	public void setAuthToken(String key, String token) {
		if (token == null) {
			mEditor.remove("auth_token_" + key).commit();
		} else {
			mEditor.putString("auth_token_" + key, token).commit();
		}
	}

	/** 默认共享目录，未设置时为null **/
	public String getDefaultSharingDir() {
		return mSettings.getString(KEY_SHARING_DIR, null);
	}

	public void setDefaultSharingDir(String dir) {
		mEditor.putString(KEY_SHARING_DIR, dir).commit();
	}

	/** 网页共享的端口 **/
	public int getHttpPort() {
		return getPort(KEY_HTTP_PORT, 8080);
	}

	/** FTP共享的端口 **/
	public int getFtpPort() {
		return getPort(KEY_FTP_PORT, 2121);
	}

	/** 端口的设置，空时为默认端口 **/
	private int getPort(String key, int defaultPort) {
		String port = mSettings.getString(key, "").trim();
		return port.length() == 0 ? defaultPort : Integer.parseInt(port);
	}

	/** FTP共享时文件名的编码 **/
	public String getFtpEncoding() {
		return mSettings.getString(KEY_FTP_ENCODING, "UTF-8");
	}

	/** 有root时不经过系统安装程序直接安装APK **/
	public boolean isSlientInstallApk() {
		return mSettings.getBoolean(KEY_SLIENT_INSTALL, false);
	}

	/** APK的安装位置：R.string.apk_auto、apk_sdcard或apk_flash的文字 **/
	public String getDefaultApkInstallLocation() {
		return mSettings.getString(KEY_APK_LOCATION, mContext.getString(R.string.apk_auto));
	}

	/** 微盘帐户uuid的帐户名、密码和登录类型；都为null时清除 **/
	public void setVdiskInfo(String uuid, String account, String password, String loginType) {
		mEditor.putString("vdisk_account_" + uuid, account).putString("vdisk_password_" + uuid, password)
				.putString("vdisk_login_type_" + uuid, loginType).commit();
	}

	/** {帐户名, 密码, 登录类型}，没有保存的项为null **/
	public String[] getVdiskInfo(String uuid) {
		return new String[] { mSettings.getString("vdisk_account_" + uuid, null),
				mSettings.getString("vdisk_password_" + uuid, null),
				mSettings.getString("vdisk_login_type_" + uuid, null) };
	}

	/** 快盘的授权存于KEY_KDRIVE加uuid下，auth为null时清除 **/
	public void clearKdriveAuth(String uuid, String auth) {
		setAuthToken(KEY_KDRIVE + uuid, auth);
	}
}
