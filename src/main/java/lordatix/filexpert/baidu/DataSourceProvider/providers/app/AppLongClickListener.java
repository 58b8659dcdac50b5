/*
 * Builds and handles the long-press popup menu for an app entry in either the app list or the app
 * search results. showMenu picks a menu with or without the NFC entry and registers a listener
 * whose constructor turns the list position into a raw-data index for the current provider.
 * onClick later asks the same current provider for the ApplicationInfo and the full list, then
 * dispatches on the chosen string resource id. Backup and uninstall share a one-item AppBatch run
 * through a progress dialog kept on the FileLister, share opens a nested menu of social targets,
 * and "like" posts to a server on a background thread, remembering successes in shared
 * preferences.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lordatix.filexpert.baidu.Batch.AppBatch;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppManager;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchAppResultDataProvider;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ShareCommentDlg;
import lordatix.filexpert.baidu.SocialShare.SocialShareConstant;
import lordatix.filexpert.baidu.TapProcessActivity;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.PhoneDevices;

public class AppLongClickListener implements FePopuMenuListener {

	/**
	 * Entries are identified by their string resource ids, and onClick switches on these same ids,
	 * so any entry added here needs a matching case there.
	 */
	static public int 	MENU_IDS[] = new int[] { R.string.uninstall, R.string.backup, R.string.open_in_market, R.string.detail, R.string.nfc_tapping, R.string.share, R.string.ilike };
	/**
	 * Same entries as MENU_IDS minus nfc_tapping, used when PhoneDevices reports no NFC support.
	 */
	static public int 	MENU_IDS_NO_NFC[] = new int[] {R.string.uninstall, R.string.backup, R.string.open_in_market, R.string.detail, R.string.share, R.string.ilike };
	private int            mPosition;
	/**
	 * Set by openDetails to the package whose details screen was last opened; it is public static
	 * so it can be read after the settings activity returns.
	 */
	static public String uninstall_pkg="";
	
	static public void showMenu(Context context, int position) {
		FePopupMenu dlg = null;
		// Search results show the menu at any position, but the app list only from position 1,
		// because the constructor subtracts one for that provider and position 0 maps to no app.
		if (FileLister.getInstance().getCurrentProvider() instanceof SearchAppResultDataProvider || position >= 1) {
			if (PhoneDevices.isSupportNFC(context)) {
				// support NFC
				dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.package_oper), context);	
			}else {
				// not support NFC
				dlg = new FePopupMenu(MENU_IDS_NO_NFC, context.getString(R.string.package_oper), context);
			}
			dlg.registerOnClickListener(new AppLongClickListener(position));
			dlg.popup();
		}
	}

	public AppLongClickListener(int position) {
		super();
		// In the app list, visible position 1 becomes raw index 0; in search results positions map
		// one to one.
		if (FileLister.getInstance().getCurrentProvider() instanceof AppDataProvider) {
			mPosition =  position -1;
		}else if (FileLister.getInstance().getCurrentProvider() instanceof SearchAppResultDataProvider) {
			mPosition = position;
		}
	}

	/**
	 * The context is cast to FileLister without a check, so this listener only works when the menu
	 * was shown from that activity; ai and info come from whichever provider is current at click
	 * time.
	 */
	public void onClick(int id, Context context) {
		FileLister lister = (FileLister)context;
		FeDataProvider provider = FileLister.getInstance().getCurrentProvider();
		ApplicationInfo ai = null;
		List<ApplicationInfo> info = new ArrayList<ApplicationInfo>();
		if (provider instanceof AppDataProvider) {
			AppDataProvider appDataProvider = (AppDataProvider)provider;
			ai = appDataProvider.getRawData(mPosition);
			info = appDataProvider.getRawData();
		}else if (provider instanceof SearchAppResultDataProvider) {
			SearchAppResultDataProvider appDataProvider = (SearchAppResultDataProvider)provider;
			ai = appDataProvider.getRawData(mPosition);
			info = appDataProvider.getRawData();
		}
		switch (id) {
		case R.string.uninstall:
			{
				// Drops any earlier batch worker so the new batch replaces it.
				if (lister.mAppBatchWorker != null) {
					lister.mAppBatchWorker = null;
				}
				// back up the app first if auto backup on uninstall is enabled
				if (FileLister.getInstance().mSettings.isAutoAppBackupEnabled_uninstall()) {
					List<Integer> l = new ArrayList<Integer>();
					l.add(Integer.valueOf(mPosition));
					lister.mAppBatchWorker = new AppBatch(info, lister);
					lister.mAppBatchWorker.setMode(0);
					lister.mAppBatchWorker.setWorkItems(l);
	
					lister.mBatchMode = 5;
					FeProgressDialog  dlg = new FeProgressDialog(lister, lister.mAppBatchWorker);
					dlg.start();
				}
				FePackage.uninstallApp(lister, ai, true);
			}
			break;
		case R.string.backup:
			{
				// Backup needs external storage; without it only a toast combining "no sdcard" and
				// "backup failed" is shown.
				if (!FeUtil.isHasSDCard()) {
					FeUtil.showToast(lister,lister.getString(R.string.no_sdcard)+", "+lister.getString(R.string.backup_failed));
				}else {
					if (lister.mAppBatchWorker != null) {
						lister.mAppBatchWorker = null;
					}				
					
					// The batch works on indexes into info, so its single work item is mPosition,
					// the same index used to fetch ai.
					List<Integer> l = new ArrayList<Integer>();
					l.add(Integer.valueOf(mPosition));
	
					lister.mAppBatchWorker = new AppBatch(info, lister);
					lister.mAppBatchWorker.setMode(0);
					lister.mAppBatchWorker.setWorkItems(l);
	
					lister.mBatchMode = 5;
					FeProgressDialog  dlg = new FeProgressDialog(lister, lister.mAppBatchWorker);
					dlg.start();
				}
			}
			break;
		case R.string.open_in_market:
		     // The market intent may be null, and any exception from building or launching it is
		     // swallowed, so the menu just closes.
		     try {
				Intent i = FePackage.openAppWithMarketIntent(ai);
				if (i != null)
					lister.startActivity(i);
			} catch (Exception e) {
			}

			break;
		case R.string.detail:
			openDetails(lister, ai.packageName);
			break;
		case R.string.share:
			sharePopup.popupMenu(ai, context);
			break;
			
		case R.string.nfc_tapping:
			//NfcProcess
			Intent i = new Intent();
			// The APK path (sourceDir) goes as the data URI, and the sendapps extra tells
			// TapProcessActivity to send apps.
			i.setData(Uri.parse(ai.sourceDir));
			i.setClass(lister, TapProcessActivity.class);
			i.putExtra("sendapps", true);
			lister.startActivity(i);
			break;
			
		case R.string.ilike:
			if(ai.packageName != null){
				ilike_app(context,ai.packageName);
			}
			break;

		default:
			break;
		}
	}
	

	/**
	 * Second-level share menu listing SocialShareConstant.IDS; each instance holds the
	 * ApplicationInfo picked in the first menu so its onClick knows which app to share.
	 */
	static private class sharePopup implements FePopuMenuListener {
		private static int[] IDS = SocialShareConstant.IDS;
		private  ApplicationInfo ai = null;
		
		public sharePopup(ApplicationInfo ai){
			this.ai = ai;
		}
		
		static public void popupMenu(ApplicationInfo ai, Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.share_to), context);
			dlg.registerOnClickListener(new sharePopup(ai));
			dlg.popup();
		}

		@Override
		public void onClick(int id, Context context) {
			// The shared text is a store details link built from the package name plus the app
			// label wrapped in '#'; the chosen target id is passed on to ShareCommentDlg.
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				String marketUrl = "https://market.android.com/details?id=";
				String fileLink = marketUrl + ai.packageName;
				String name = "#" +lister.getPackageManager().getApplicationLabel(ai).toString() + "#";
				ShareCommentDlg dlg = new ShareCommentDlg(lister, name, fileLink, id, 1);
			}
		}
	}
	
	
	/**
	 * Before Gingerbread this targets the InstalledAppDetails component explicitly, with the
	 * package in an extra whose key changed at Froyo; from Gingerbread on it uses
	 * ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI. Both paths use request code 295,
	 * and a failure to start is ignored.
	 */
	void openDetails(final Activity activity, final String pname) {
		uninstall_pkg = pname;
		String pkg = "pkg";
		final String INSTALLED_APP_DETAILS = "com.android.settings.InstalledAppDetails";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			pkg = "com.android.settings.ApplicationPkgName";
		}
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", INSTALLED_APP_DETAILS);
				intent.putExtra(pkg, pname);
				activity.startActivityForResult(intent, 295);
			} else {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pname, null));
				activity.startActivityForResult(intent, 295);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a new thread because it does network I/O. The "ilike_app" preferences map a package
	 * name to a state that defaults to "Ilike" when missing. Only in that state is a request
	 * built, carrying the package, device id, language and this app's version code, wrapped in a
	 * Type/Code/Data envelope whose Code is the DES-encrypted device id. A "success" status stores
	 * "success_send", so later attempts only show the send_like_info_fail toast; a null response
	 * shows no toast.
	 */
	void ilike_app(final Context context, final String appName){
		
		new Thread(){
			public void run() {
				super.run();
				
				{
					final SharedPreferences sharedPreferences = context.getSharedPreferences("ilike_app", Context.MODE_PRIVATE);
					String temp = sharedPreferences.getString(appName, "Ilike");
					if(temp.equals("Ilike")){
						try {
							String mPassword = "FileXpert";// password for the DES encryption
							DES mydes = new DES(mPassword);
							String mDeviceId = FeUtil.getUniqueDeviceId(context);
							String mDesCode = mydes.encrypt(mDeviceId);
							
							JSONObject json = new JSONObject();
							json.put("Package", appName);
							json.put("Name", mDeviceId);
							json.put("Language",context.getString(R.string.language));
							json.put("Version", String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu", context.getPackageManager())));
							
							JSONObject resJson = new JSONObject();
							resJson.put("Type", "AppLike");
							resJson.put("Code", mDesCode);
							resJson.put("Data", json);
							JSONObject apps = NewAppManager.sendJsonAndGetResultJson(resJson);
							if(apps != null){
								if(apps.getString("Status").equals("success")){
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString(appName, "success_send");
									editor.commit();
									FeUtil.showToastSafeWay(R.string.send_like_info);
								}else{
									FeUtil.showToastSafeWay(R.string.not_send_like_info);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						FeUtil.showToastSafeWay(R.string.send_like_info_fail);
					}
				}
			};
		}.start();
	}
}
