/*
 * Wraps the app's private "FileSettings" preferences, which hold the stored version code, the last
 * version string and a promotion id. Every constructor opens the same preferences file and makes
 * one editor that the instance reuses. All setters commit at once, so values are on disk when they
 * return.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

public class Me_Settings {
	
	/**
	 * The constructors differ only in the context they keep: the Activity and Context versions
	 * store the application context, while the Service version stores the service itself.
	 */
	public Me_Settings(Activity act) {
		mSettings = act.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		context = act.getApplicationContext();
	}
	
	public Me_Settings(Context con) {
		mSettings = con.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		context = con.getApplicationContext();
	}
	
	public Me_Settings(Service ser) {
		mSettings = ser.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		context = ser;
	}
	
	/**
	 * commit() writes to disk synchronously; its success result is ignored here.
	 */
	public void commit() {
		mEditor.commit();
	}
	
	public void setVersionCode(int code) {
		mEditor.putInt(SETTINGS_VERSION, code).commit();
	}
	
	public int getVersionCode() {
		// Returns -1 when nothing was stored, so callers can tell "never set" apart from a real
		// code.
		return mSettings.getInt(SETTINGS_VERSION, -1);
	}
	
	public String getPreviousVersion() {
		// Returns null when no version string has been saved yet.
		return mSettings.getString(ME_VERSION, null);
	}
	
	public void setVersion(String newVersion) {
		mEditor.putString(ME_VERSION, newVersion);
		commit();
	}
	
	/** id of the promotion taken part in, sent to the server with the update check **/
	public void setActivityId(int id) {
		mEditor.putInt(MARKET_ACT, id).commit();
	}
	
	public int getMarketAct() {
		// Returns 0 when no promotion id has been recorded.
		return mSettings.getInt(MARKET_ACT, 0);
	}
	
	/**
	 * Static, so each new instance overwrites the value that all instances share.
	 */
	private static Context context;
	
	SharedPreferences mSettings;
	SharedPreferences.Editor mEditor;
	public static final String SETTINGS_NAME = "FileSettings";
	public static final String SETTINGS_VERSION = "FileSettingsVersion";
	public static final String ME_VERSION = "FileLastVersion";
	public static final String MARKET_ACT = "MarketAct";
}
