/*
 * Runs a background update check against the update server. It builds a JSON query describing the
 * device, installed version code, channel and skin, then sends it. From the reply it reads the
 * latest version, download URL, donate URL, release notes and a list of marketing activities.
 * Matching activities, and a new-version notification when allowed, are posted to the UI thread of
 * the FileLister passed in as context. Callers start it through startUpdateProcess and poll
 * isCheckFinish before reading results. recordMsg reuses the ids, codes and versions cached during
 * run, so it only carries real data after a check has built its query.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.Batch.FEUpdateWorker;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.NetworkUtil;
import lordatix.filexpert.baidu.utils.ServerAddress;

public class FeUpdater extends Thread {
	public boolean mIsNeedUpate;
	public boolean mIsForceUpdate;
	public String whatsNew;
	private	 static String DIS_CHANNEL = "baiduoem";
	public final static String UPDATE_CHANNEL = "baiduoem";
	private static String[] ACTIVITY_CHANNEL_NAMES = { "valvolio" };
	public final static String UPDATE_INTENT = "lordatix.filexpert.baidu.updateIntent";

	private String downloadUrl;
	private String currentVersion;
	private List<FeMarketActivity> activites = null;
	public FeMarketActivitiyProcess marketProcess = null;
	private String mDeviceId;
	/**
	 * Set once the check ends, whether it succeeds or fails, so other threads can poll it; being
	 * atomic makes that write visible to them.
	 */
	private AtomicBoolean mFinish; 
	private String mDesCode;
	private String mUpdateVersionCodeDest;
	/**
	 * Static, so it is shared by every updater; a reply without DonateUrl leaves the previous
	 * value in place.
	 */
	public static String donateUrl = null;
	public Context mContext;
	
	public FeUpdater(Context contxt)
	{
		super();
		mContext = contxt;
		mFinish = new AtomicBoolean(false);
	}
	
	@Override
	public void run() {
		super.run();
		
		// Every failure lands in the outer catch, which still marks the check finished: a network
		// error, a missing required JSON field, or a context that is not a FileLister.
		try {
			JSONObject request = generateUpdateQueryJson();

			if (request == null) {
				Log.v("FE", "This device has no IMEI or WIFI MAC address");
			} else {
				JSONObject obj = sendJsonAndGetResultJson(request);

				//check version
				int serverVersionCode = Integer.parseInt(obj.getString("Version"));
				// Both sides are compared as integers, e.g. server "57" against installed "56"
				// means an update, while "56" or lower means none. currentVersion is filled by
				// generateUpdateQueryJson, which must run first.
				if(serverVersionCode > Integer.parseInt(currentVersion)) {
					mIsNeedUpate = true;
					mUpdateVersionCodeDest = String.valueOf(serverVersionCode);
				} else {
					mIsNeedUpate = false;
				}
				if (mIsNeedUpate) {
					mIsForceUpdate = obj.getBoolean("ForceUpdate");
					downloadUrl = obj.getString("Url");
				}

				try {
					donateUrl = obj.getString("DonateUrl");
				} catch (Exception e) {
				}
								
				// Any malformed activity entry discards the whole list, because the catch resets
				// activites to null.
				try {
					JSONObject dataObj = obj.getJSONObject("Data");
					JSONArray actArray = dataObj.getJSONArray("Activity");
					activites = new ArrayList<FeMarketActivity>();
					for (int i = 0; i < actArray.length(); i++) {
						JSONObject actObj = (JSONObject) actArray.get(i);
						FeMarketActivity act = new FeMarketActivity();
						act.name = actObj.getString("Name");
						act.desc = actObj.getString("Des");
						act.id = actObj.getInt("Id");
						act.code = actObj.getString("Code");
						activites.add(act);
					}
				} catch (JSONException e) {
					activites = null;
				}
				
				try {
					whatsNew = obj.getString("UpdateDes");
				} catch (Exception e) {
					whatsNew = null;
				}
								
				if (activites != null)  {
					FileLister fl = (FileLister) mContext;
					
					for (FeMarketActivity act : activites) {
						// Only activities whose code matches a channel name are shown;
						// marketProcess ends up holding the last one posted.
						if (isChannleMarketingActivity(act.code)) {
							fl.runOnUiThread(marketProcess = new FeMarketActivitiyProcess(act,
														fl));
							// Waits one second between successive activities posted to the UI
							// thread.
							Thread.sleep(1000);
						}
					}
				}

				// The flag is raised before the notification is queued, so a poller can see
				// completion while the update agent has not yet run.
				mFinish.set(true);

				if (mIsNeedUpate) {
					// start update agent
					FileLister fl = (FileLister) mContext;
					// The user's setting only gates the notification; the server query above runs
					// regardless.
					if (fl.mSettings.isCheckUpdate()) {
						fl.runOnUiThread(new updateAgent(fl));
					}
				} 
			}		
		} catch (Exception e) {
			mFinish.set(true);
			Log.d("FE", "Checking new version failed. Exception occured: " + e.toString());
		}
	}
	
	public boolean isCheckFinish()
	{
		return mFinish.get();
	}
	public List<FeMarketActivity> getMarketActivites()
	{
		return activites;
	}
	
	public static JSONObject sendJsonAndGetResultJson(JSONObject jobj)
			throws ClientProtocolException, IOException, JSONException 
	{		
		return NetworkUtil.sendJsonAndGetResultJson(jobj, ServerAddress.getServerAddress(FileLister.getInstance()));
	}
	
	/**
	 * Sends the device id in plain form as Name and its DES encryption as Code, and caches
	 * mDeviceId, currentVersion and mDesCode for recordMsg.
	 */
	private JSONObject generateUpdateQueryJson() throws JSONException {
		FileLister fl = (FileLister) mContext;
		mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		currentVersion = String.valueOf(FePackage.getVersionCode(
								"lordatix.filexpert.baidu",
								mContext.getPackageManager()));

		JSONObject dataJsonObj = new JSONObject();
		dataJsonObj.put("Version", currentVersion);
		dataJsonObj.put("Name", mDeviceId);
		dataJsonObj.put("Device", Build.DEVICE);
		dataJsonObj.put("Os", SysInfo.getSDKVersion());
		dataJsonObj.put("Channel", DIS_CHANNEL);
		dataJsonObj.put("Theme", fl.mSettings.getCurrentSkin());

		DES mydes = new DES("FileXpert");
		mDesCode = mydes.encrypt(mDeviceId);
		JSONObject obj = new JSONObject();
		obj.put("Type", "contact");
		obj.put("Code", mDesCode);
		obj.put("Data", dataJsonObj);
		obj.put("Lang", mContext.getString(R.string.language));
		obj.put("UpdateCode", UPDATE_CHANNEL);
		
		int actId = fl.mSettings.getMarketAct(); 
		// An id of 0 means no activity is attended, and AttendAct is then left out.
		if (actId != 0) {
			obj.put("AttendAct", actId);
		}
		
		return obj;
	}
	
	public void parseVersionInfo(String info) {
	  mIsNeedUpate=true;
	  mIsForceUpdate = true;
	}

	public static DefaultHttpClient getClient() {
		return NetworkUtil.getHttpClient();
	}

	/**
	 * Returns null when there is no network, so callers must check before polling.
	 */
	public static FeUpdater startUpdateProcess(Context context) {
		FeUpdater fu = null;
		if (NetworkUtil.isConnectedToNetwork(context)) {
			fu = new FeUpdater(context);
			fu.start();
		}
		return fu;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	/**
	 * Builds a report of one activity reply with the same Code and Name pairing as the query,
	 * recomputed here; it only builds the JSON and does not send it.
	 */
	public JSONObject generateReportJson(int actId, String actReply) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("Type", "Report");
		JSONObject dataObj = new JSONObject();
		String deviceId = FeUtil.getUniqueDeviceId(mContext);
		DES mydes = new DES("FileXpert");
		String code = mydes.encrypt(deviceId);
		obj.put("Code", code);
		dataObj.put("Name", deviceId);
		JSONArray array = new JSONArray();
		JSONObject actObj = new JSONObject();
		actObj.put("Id", actId);
		actObj.put("Text", actReply);
		array.put(actObj);
		dataObj.put("Activity", array);
		obj.put("Data", dataObj);
		return obj;
	}
	
	public static void updateFE(final Activity activity, final String url) {
		try 
		{
			FEUpdateWorker fw = new FEUpdateWorker(activity, url);
			FeProgressDialog dlg = new FeProgressDialog(activity, fw);
			dlg.start();
		}catch (Throwable t) {
			FEUpdateWorker fw = new FEUpdateWorker(activity, url);
			FeProgressDialog dlg = new FeProgressDialog(activity, fw);
			dlg.start();
			
		}
	}
	
	/**
	 * Runs on the UI thread; the single-top intent lets an existing FileLister receive the
	 * UPDATE_INTENT extra when the notification is tapped.
	 */
	private class updateAgent implements Runnable {
		FileLister lister;

		public updateAgent(FileLister lister) {
			this.lister = lister;
		}

		@Override
		public void run() {
			Intent updateIntent = new Intent(lister, FileLister.class);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			updateIntent.putExtra(UPDATE_INTENT, true);
			lister.mNm.showNewVersionNotify(lister, true, updateIntent);
		}

	}
	
	/**
	 * Only the configured name is lowercased, not the code, so the server code must already be
	 * lowercase: "valvolio" matches but "Valvolio" does not, and a null code gives false.
	 */
	private boolean isChannleMarketingActivity(String code)
	{
		boolean res = false;
		
		for (String name : ACTIVITY_CHANNEL_NAMES) {
			if (name.toLowerCase().equals(code)) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Fire-and-forget on its own thread, with every failure swallowed. mUpdateVersionCodeDest is
	 * null unless the last check found a newer version.
	 */
	public void recordMsg() {
		new Thread() {
			@Override
			public void run() {
				try {
					
					JSONObject allObj = new JSONObject();
					JSONObject sendObj = new JSONObject();
					sendObj.put("VersionCodeSrc", currentVersion);
					sendObj.put("VersionCodeDest", mUpdateVersionCodeDest);
					sendObj.put("ChannelCode", DIS_CHANNEL);
					sendObj.put("UpdateCode", UPDATE_CHANNEL);
					sendObj.put("Name", mDeviceId);
					allObj.put("Type", "UpdateDownload");
					allObj.put("Code", mDesCode);
					allObj.put("Data", sendObj);
					sendJsonAndGetResultJson(allObj);
				} catch (Throwable e) {
				}
			}

		}.start();
	}
}
