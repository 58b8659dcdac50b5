/*
 * Resolves the app's drawables, raw files and colours against a skin package chosen in the
 * settings. init(FileLister, settings) reads the current skin value, in the form
 * "package;version", then opens that package's context, resources and colour properties. Any
 * failure along the way switches to the app's own theme through returnFeTheme. getDrawable and
 * openRawResource turn an app resource id into its entry name and look that name up in the skin,
 * while getColor falls back to built-in defaults. All state is static, so lookups depend on init
 * having run first.
 */
package lordatix.filexpert.baidu.skin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class SkinUtil implements SkinResKey {

	private static Resources mRes;

	private static Context mCon;

	private static String mSkinPkg;

	private static String mSkinPackage;

	private static FileExpertSettings mFeSetting;

	private static FileLister FE_CONTEXT;

	private static NotificationManager nm;

	public static final String SOME_THEME_UNUSABLE = "someUnusable";
	public static final String CURRENT_THEME_UNUSABLE = "currentUnusable";

	/**
	 * Properties.load adds to the entries already present, so this is cleared before each reload
	 * to drop the previous skin's colours.
	 */
	private static Properties mClrs = new Properties();

	private static boolean checkedSkin = false;

	public static Drawable getDrawable(int resid) {
		Drawable dr;
		try {
			Resources oRes = FE_CONTEXT.getResources();
			String oName = oRes.getResourceName(resid);
			// getResourceName gives "package:type/entry", so the text after the last "/" is the
			// entry; for example, "lordatix.filexpert.baidu:drawable/icon" gives "icon".
			oName = oName.substring(oName.lastIndexOf(File.separator) + 1);
			int sId = mRes.getIdentifier(oName, "drawable", mSkinPkg);
			// getIdentifier returns 0 when the skin has no drawable of that name.
			if (sId == 0) {
				dr = oRes.getDrawable(resid);
			} else {
				dr = mRes.getDrawable(sId);
			}
		} catch (Throwable e) {
			// Unlike openRawResource, a failure here keeps the current theme.
			dr = FE_CONTEXT.getResources().getDrawable(resid);
		}

		return dr;
	}

	/**
	 * Like getDrawable, the app's resource name is looked up in the skin, and the app's own
	 * resource is read when the skin has none. On failure, the whole theme is switched back to the
	 * default before the app's resource is read.
	 */
	public static InputStream openRawResource(int resid) {
		InputStream is;
		try {
			String oName = FE_CONTEXT.getResources().getResourceName(resid);
			int sId = mRes.getIdentifier(oName.substring(oName.lastIndexOf(File.separator) + 1), "raw", mSkinPkg);
			is = sId == 0 ? FE_CONTEXT.getResources().openRawResource(resid) : mRes.openRawResource(sId);
		} catch (Exception e) {
			returnFeTheme(FE_CONTEXT);
			is = FE_CONTEXT.getResources().openRawResource(resid);
		}
		return is;
	}

	private static final Map<String, String> FE_DEFAULT_CLRS;
	static {
		FE_DEFAULT_CLRS = new HashMap<String, String>();
		FE_DEFAULT_CLRS.put(ColorKeys.list_item_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.popup_list_item_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_btn_text_normal, "#bcc1cc");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_btn_text_pressed, "#484f5e");
		FE_DEFAULT_CLRS.put(ColorKeys.tab_text_normal, "#eef2f9");
		FE_DEFAULT_CLRS.put(ColorKeys.tab_text_selected, "#35373c");
		FE_DEFAULT_CLRS.put(ColorKeys.alert_dlg_title_text, "#ffffff");
		FE_DEFAULT_CLRS.put(ColorKeys.alert_dlg_content_text, "#cad4e5");
		FE_DEFAULT_CLRS.put(ColorKeys.add_bar_text, "#cad4e5");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_cust_main_view_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.auto_loading_data_text, "#32373f");
	}

	public interface Drawables {

		/** 全透明 */
		static final ColorDrawable TRANSPARENT = new ColorDrawable(0x00000000);
	}

	public static String getColor(String key) {
		// With no skin value, getColor("tabTextNormal") returns "#eef2f9"; keys without a default
		// return null.
		return mClrs.getProperty(key, FE_DEFAULT_CLRS.get(key));
	}

	/**
	 * The IOException goes to the caller, which either ignores it or switches themes; a failure to
	 * close is ignored.
	 */
	private static void initColorPro(Context con) throws IOException {

		InputStream clr = null;
		try {
			clr = con.getAssets().open(SKIN_CLR_PRO);
			mClrs.load(clr);
		} catch (IOException e) {
			throw e;
		} finally {
			if (clr != null) {
				try {
					clr.close();
				} catch (IOException e) {

				}
			}
		}

	}

	/**
	 * A null context is replaced by FileLister.getInstance() and kept as FE_CONTEXT. Writing the
	 * default skin to the settings makes the next init pick the default theme as well, and this
	 * requires mFeSetting to be set already. If the app's own colour file can't be read, mClrs
	 * stays empty and getColor uses the defaults.
	 */
	private static void returnFeTheme(FileLister feCntx) {
		if (feCntx == null) {
			feCntx = FileLister.getInstance();
			FE_CONTEXT = feCntx;
		}
		mRes = feCntx.getResources();
		mCon = feCntx;
		mFeSetting.setCurrentSkin("lordatix.filexpert.baidu;8");
		// the skin's colours go with it
		mClrs.clear();

		try {
			initColorPro(feCntx);
		} catch (IOException e) {
		}
	}

	/**
	 * 初始化皮肤,初始化后调用checkingSkins
	 */
	public static void init(FileLister act, FileExpertSettings settings) {
		FE_CONTEXT = act;
		nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

		mFeSetting = settings;
		init(act);
		checkingSkins(act);
	}

	/**
	 * 初始化皮肤
	 */
	private static void init(Activity act) {

		if (mFeSetting == null) {
			mFeSetting = new FileExpertSettings(act);
		}

		// 换皮肤时先去掉上一个皮肤的颜色
		mClrs.clear();
		mSkinPackage = mFeSetting.getCurrentSkin();
		// Any value that names the app's own package means the default theme.
		if (mSkinPackage == null || mSkinPackage.contains("lordatix.filexpert.baidu")) {
			returnFeTheme(FE_CONTEXT);
			return;
		}
		// split never yields null; a value of ";" gives an empty array, and "x.skin" gives one
		// element.
		String[] pkg = mSkinPackage.split(";");
		if (pkg == null || pkg.length == 0) {
			returnFeTheme(FE_CONTEXT);
			return;
		}
		mSkinPkg = pkg[0];
		try {
			// a skin entry without a version part falls back to the default theme
			"8".equals(pkg[1]);
			if ("lordatix.filexpert.baidu;8".equals(mSkinPackage)) {

				returnFeTheme(FE_CONTEXT);
			} else {
				// createPackageContext throws when the package is not installed, and initColorPro
				// throws when the skin has no colour file; both land in the catch below and
				// restore the default theme.
				mCon = act.createPackageContext(pkg[0], Context.CONTEXT_IGNORE_SECURITY);
				mRes = mCon.getResources();
				initColorPro(mCon);
			}
		} catch (Exception e) {
			returnFeTheme(FE_CONTEXT);
		}
	}

	/**
	 * Tapping the notification reopens FileLister single-top with intentkey mapped to id as a
	 * string, and id is also the notification id that cancelNotice takes. Every call uses request
	 * code 0, so FLAG_UPDATE_CURRENT makes the latest extras replace earlier ones.
	 */
	private static void noticeSkinUnusable(Context context, String ticker, String title,
			String msg, String intentkey, int id) {

		Notification notification = new Notification(R.drawable.icon, ticker,
				System.currentTimeMillis());

		Intent skinIntent = new Intent(context, FileLister.class);
		skinIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		skinIntent.putExtra(intentkey, String.valueOf(id));

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, skinIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | 0x10);

		notification.setLatestEventInfo(context, title, msg, contentIntent);

		nm.notify(id, notification);
	}

	private static void checkingSkins(Context con) {
	}

	public static void cancelNotice(int id) {
		// nm is set only by the public init; before that, this does nothing.
		if (nm != null) {
			nm.cancel(id);
		}
	}
}
