/*
 * Asks the user whether to search a remote service for apps that can open files of a given format,
 * and on "yes" runs that search as a background task. CheckCallback drives the search: doWork
 * posts a JSON request carrying device details and the format, and stores the reply or a failure
 * flag. onEnd then reads those results, turns the returned handler list into NewApp entries and
 * offers them in a popup menu, or shows an error dialog. A tap in the popup is resolved back to
 * the matching entry in the list onEnd built.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewApp;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppManager;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public class FormatChecker {
	
	
	/**
	 * The format string is upper-cased for the dialog title. "No" only dismisses the dialog and
	 * shows a toast; "yes" starts the search.
	 */
	public static void startFormatCheckProcess(String format, final Activity activity) {
		FEAlertDialog.Builder dlg = new FEAlertDialog.Builder(activity, format.toUpperCase(), activity.getString(R.string.no_file_handler));
		dlg.setNegativeButton(activity.getString(R.string.info_no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FeUtil.showToastSafeWay(R.string.cant_open_file);
			}
		});
		dlg.setPositiveButton(activity.getString(R.string.info_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startFindHandler(format, activity);
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}
	
	/**
	 * Callers can use this directly to skip the confirmation dialog. Each call builds a fresh
	 * CheckCallback, so results from one search never leak into another.
	 */
	public static void startFindHandler(String format, Activity activity) {
		CheckCallback callback = new CheckCallback(format, activity);
		BackgroudTask checkTask = new BackgroudTask(callback);
		checkTask.start(activity);
		checkTask.setText(activity.getString(R.string.finding_file_handler), activity);
	}
	
	/**
	 * Acts as both the task callback and the popup listener. result and appNames are filled in the
	 * same order, so a popup position indexes straight into result.
	 */
	private static class CheckCallback implements BackgroudCallbacks, FePopuMenuListener {
		private String format;
		private Activity activity;
		/**
		 * Written by doWork and read by onEnd; while it stays false, resJson holds the server
		 * reply.
		 */
		private AtomicBoolean failed;
		private JSONObject resJson;
		private List<NewApp> result;
		private List<String> appNames;
		
		public CheckCallback(String format, Activity act) {
			this.format = format;
			activity = act;
			failed = new AtomicBoolean(false);
		}
		@Override
		public void onStart(BackgroudTask task) {
		}

		@Override
		public void doWork(BackgroudTask task) {
			String deviceId = FeUtil.getUniqueDeviceId(activity);
			// The app's own version code, sent as a string.
			String currentVersion = String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu", activity.getPackageManager()));
			JSONObject j = new JSONObject();
			// Request shape: Type "getHandler", Code holding the encrypted device id, and a Data
			// object with version, device id, device model, UI language and the requested format.
			try {
				j.put("Type", "getHandler");
				DES d = new DES("DES_KEY_PLACEHOLDER");
				String p = d.encrypt(deviceId);
				j.put("Code", p);
				JSONObject data = new JSONObject();
				data.put("Version", currentVersion);
				data.put("Name", deviceId);
				data.put("Device", Build.DEVICE);
				data.put("Language", activity.getString(R.string.language));
				data.put("Format", format);
				j.put("Data", data);
				resJson = NetworkUtil.sendJsonAndGetResultJson(j, SERVER);
			}catch (Exception e) {
				failed.set(true);
			}
		}

		@Override
		public void onEnd(BackgroudTask task) {
			// A user cancel shows nothing at all, not even an error.
			if(task.isCancelByUser()) {
				return;
			} 
			if(!failed.get()) {
				result = new ArrayList<NewApp>();
				appNames = new ArrayList<String>();
				try {
					// Count only picks the branch; the loop walks the Handlers array's real
					// length. If Count is positive but a field is missing or mistyped, the catch
					// below shows the lookup error instead of the popup.
					int count = resJson.getInt("Count");
					if(count > 0) {
						JSONArray handlers = (JSONArray)resJson.get("Handlers");
						for(int i = 0; i < handlers.length(); i++) {
							JSONObject handler = handlers.getJSONObject(i);
							NewApp app = new NewApp();
							app.name = handler.getString("AppName");
							appNames.add(app.name);
							app.des = handler.getString("Desc");
							app.apkUrl = handler.getString("Link");
							app.packageName = handler.getString("PackageName");
							app.marketUrl = handler.getBoolean("Market");
							app.id = handler.getInt("Id");
							result.add(app);
						}
				        FePopupMenu popMenu = new FePopupMenu(appNames, activity.getString(R.string.ava_handler), activity);
				        popMenu.registerOnClickListener(this);
				        popMenu.popup();
					}else {
						// Count of zero or less means the server knows no handler for this format.
						showDlgMsg(activity.getString(R.string.error), activity.getString(R.string.no_file_handler_on_server), activity.getString(R.string.Okay));
					}
				}catch (Exception e) {
					showDlgMsg(activity.getString(R.string.error), activity.getString(R.string.find_file_handler_error), activity.getString(R.string.Okay));
				}
			}else {
				showDlgMsg(activity.getString(R.string.error), activity.getString(R.string.find_file_handler_error), activity.getString(R.string.Okay));
			}

		}

		@Override
		public void onCancel(BackgroudTask task) {
		}

		/**
		 * Plain message dialog with a single button that does nothing beyond closing it.
		 */
		private void showDlgMsg(String title, String msg, String buttonText) {
			FEAlertDialog.Builder dlg = new FEAlertDialog.Builder(activity, title, msg);
			dlg.setNegativeButton(buttonText, FeUtil.NOTHING_LISTENER);
			dlg.create().show();
		}
		
		@Override
		public void onClick(int which, Context context) {
			// result stays null until a successful onEnd. The index picks the same-position
			// handler, e.g. tapping the second name (which = 1) downloads the second entry.
			if(result != null) {
				NewApp app = result.get(which);
				if(app != null) {
					// Uses the FileLister instance, not the stored activity, as the context for
					// the download prompt.
					NewAppManager.alertDownload(FileLister.getInstance(), app);
				}
			}
		}
	}

    /**
     * Endpoint that receives the getHandler request.
     */
    private static final String SERVER = "http://update.example:8866/update.ashx";

}
