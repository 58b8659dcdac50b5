package lordatix.filexpert.baidu;

import android.content.Context;
import android.os.Environment;

/**
 * 程序的设置，与Me_Settings保存在同一个preferences("FileSettings")中
 */
public class FileExpertSettings extends Me_Settings {
	public static final String DEFAULT_SKIN = "lordatix.filexpert.baidu;8";
	static final String KEY_CURRENT_SKIN = "current_skin";
	static final String KEY_SORT_MODE = "sort_mode";
	static final String KEY_SIMPLE_LIST = "simple_list";
	static final String KEY_LIST_MODE = "list_mode";
	static final String KEY_SHOW_HIDDEN = "show_hidden";
	static final String KEY_ROOT = "root_enabled";
	static final String KEY_BACKUP_DIR = "backup_dir";

	public FileExpertSettings(Context context) {
		super(context);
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

	/** 程序管理列出全部程序(包括系统程序) **/
	public boolean isShowAllApp() {
		return mSettings.getBoolean("show_all_app", false);
	}

	/** 安装新程序时自动备份它的APK **/
	public boolean isAutoAppBackupEnabled() {
		return mSettings.getBoolean("auto_backup", false);
	}

	/** 卸载程序前先备份它的APK **/
	public boolean isAutoAppBackupEnabled_uninstall() {
		return mSettings.getBoolean("auto_backup_uninstall", false);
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
}
