/*
 * Fetches a paged list of recommended apps and skins from a remote server, asks the user to
 * confirm one, then either opens its store page or downloads the APK and installs it. Each request
 * is a JSON envelope with a Type, a Code holding the DES-encrypted device id, and a Data object,
 * posted by sendJsonAndGetResultJson. getResult turns the reply into NewApp and NewSkin objects
 * and moves the shared static startIndex forward so the next call asks for the following page.
 * alertDownload reports the choice to the server on a background thread, then calls getApp on the
 * UI thread, and getApp streams the file under a progress dialog before passing it to install.
 * Most state is static, so mContext and iconDir come from the last constructor call, and
 * skinCachePath stays empty until initIconPath runs.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.ProgressDlgWorker;
import lordatix.filexpert.baidu.ProgressDlg.WaitDlgWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RootShell;
import lordatix.filexpert.baidu.Thumbnails.ThumbnailUtils;
import lordatix.filexpert.baidu.VfsFileOperator;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.NetworkUtil;
import lordatix.filexpert.baidu.utils.ServerAddress;

public class NewAppManager {
	/**
	 * Set only in getApp, just before a downloaded APK is passed to install, so it holds the app
	 * whose install this class started last.
	 */
	public static NewApp lastAccessdApp=null;
	private final String FE_UI_VERSION="8";
	private String mDeviceId;
	private String currentVersion;
	private static final  String typeApp="marketdownload";
	private static final  String typeSkin="skindownload";
	/**
	 * Only generateQueryNewApp writes this field; the static request builders keep their encrypted
	 * id in locals.
	 */
	private static String mDesCode;
	/**
	 * Static and set by the constructor; generateQueryNewAppsByType falls back to
	 * FileLister.getInstance() when it is null, but reportPackageSuccessfulInstalled has no
	 * fallback.
	 */
	private static Context mContext;
	private static final  String DIS_CHANNEL="AndroidMarket";
	/**
	 * Empty until initIconPath runs; while it is empty, getApp saves downloads in the temp
	 * directory with an ".apk" suffix instead.
	 */
	public static String skinCachePath="";
	private static File iconDir;
	private static String alertInfo="";
	/**
	 * Paging cursor sent as "Start". It begins at "0" and is replaced by the server's "End" value
	 * after each successful getResult, so all instances share one position.
	 */
	public static String startIndex="0";
	public static String request_type = "market";
	public static List<NewApp> lists=new ArrayList<NewApp>();
	public static int last_selector_index = 0;
	
	public static boolean autoLoading = true;
	
	
	/**
	 * Every new manager deletes and recreates the icon cache, so icons cached by an earlier
	 * instance are downloaded again.
	 */
	public NewAppManager(Context c){
		mContext = c;
		/* 在缓存有可读写的情况下用SD，否则继续直接用app cache*/
		iconDir= new File(FeUtil.getTempDirName() + "/.market_cache");
		if (iconDir.exists())  {
			FileOperator.delete(iconDir);
		}
		iconDir.mkdir();
		// If the directory could not be created, icons go to the app's own cache dir, which is not
		// cleared here.
		if (!iconDir.exists()) iconDir=c.getCacheDir();
		else {
			// The ".nomedia" marker keeps the media scanner out of the icon files; if it cannot be
			// created, the error is ignored and icons are still cached.
			File f=new File(iconDir,".nomedia");
			try {
				f.createNewFile();
			}
			catch (IOException e) {
			}
		}
	}
	/**
	 * Runs on its own thread. It never deletes the app's cache dir, which iconDir may point to
	 * after the constructor's fallback.
	 */
	public static void deleteCacheDirIfPossibile(final Context c){
		new Thread(){
			public void run(){
				super.run();
				if ((iconDir!=null)&&(iconDir.exists()))
					if(!iconDir.getAbsolutePath().equals(c.getCacheDir().getAbsolutePath())){
						FileOperator.delete(iconDir);
						iconDir=null;
					}
			}
		}.start();
	}
	/**
	 * Builds the list request without a "Start" field and stores the device id and version in
	 * instance fields as it goes.
	 */
	JSONObject generateQueryNewApp() throws JSONException {
		mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		currentVersion = String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu",mContext.getPackageManager()));
		JSONObject json = new JSONObject();
		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Language", mContext.getString(R.string.language));
		json.put("UiVersion", FE_UI_VERSION);
		DES mydes = new DES("DES_KEY_PLACEHOLDER");
		mDesCode = mydes.encrypt(mDeviceId);		
		JSONObject resJson = new JSONObject();
		resJson.put("Type", request_type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);		
		return resJson;
	}
	
	
	/**
	 * Same as the request without "Start", plus the page cursor; the parameter hides the static
	 * startIndex, and getResult passes that static value in.
	 */
	JSONObject generateQueryNewApp(String startIndex) throws JSONException {
		mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		currentVersion = String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu",mContext.getPackageManager()));
		JSONObject json = new JSONObject();
		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Language", mContext.getString(R.string.language));
		json.put("UiVersion", FE_UI_VERSION);
		json.put("Start", startIndex);
		DES mydes = new DES("DES_KEY_PLACEHOLDER");
		mDesCode = mydes.encrypt(mDeviceId);		
		JSONObject resJson = new JSONObject();
		resJson.put("Type", request_type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);		
		return resJson;
	}
	
	/**
	 * A null request returns null with no network call; otherwise the JSON is posted to the
	 * address resolved from the FileLister instance.
	 */
	public static JSONObject sendJsonAndGetResultJson(JSONObject json) throws ClientProtocolException, IOException, JSONException {
		if(json == null)
			return json;
		return NetworkUtil.sendJsonAndGetResultJson(json,ServerAddress.getServerAddress(FileLister.getInstance()));
	}
	
	public static Bitmap getIcon(String url) {
		try {
			File f=new File(iconDir,url.substring(url.lastIndexOf("/")));
			// Downloads only on a cache miss, so later calls for the same URL read the file from
			// disk.
			if (!f.exists()) FeUtil.moveInputToOutput(ThumbnailUtils.getUrl(url), new FileOutputStream(f), 4096);
			return BitmapFactory.decodeStream(new FileInputStream(f));
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/*****************************获取Skin相关********************************/
	public static void initIconPath(){
		// Uses an "appCache" folder under the temp directory when an SD card is present, else the
		// app cache dir. The path ends with a separator so getApp can append a file name directly.
		if(FeUtil.isSDCardInstalled())
			skinCachePath=FeUtil.getTempDirName()+File.separatorChar+"appCache"+File.separatorChar;
		else
			skinCachePath=FileLister.getInstance().getCacheDir().getAbsolutePath()+File.separatorChar;
		File file=new File(skinCachePath);
        if(!file.exists())
        	file.mkdirs();
        else if (!file.isDirectory()){
        	file.delete();
        	file.mkdirs();
        }
        // deleteOnExit removes a directory only if it is empty when the VM exits.
        file.deleteOnExit();
	}
	public static void getApp(final FileLister lister,final NewApp app){
		// The store route needs all three: a non-zero openMarket, a package name, and
		// com.android.vending installed. Anything else takes the direct-download route below.
		if (app.openMarket!=0&&app.packageName!=null&&FePackage.isPackageInstalled("com.android.vending", lister.getPackageManager())){
			try {
				// The download report runs on the calling thread before the store opens; any
				// failure is ignored so the store page still opens.
				sendJsonAndGetResultJson(generateQueryNewAppsByType(typeApp,app.id));
			} catch (Exception e) {
			}
			String murl="market://details?id="+app.packageName;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(murl));
			lister.startActivityForResult(i, 301);
		}else {
			final String apkName=app.name;
			final String url=app.apkUrl;
			// Shared by the dismiss listener and the copy loop in write: dismissing the dialog
			// stops the copy at its next chunk.
			final AtomicBoolean cancel = new AtomicBoolean(false);
			final ProgressDlgWorker wait = new ProgressDlgWorker(lister,apkName,"");
			WaitDlgWorker.BackgroundWorker worker = new WaitDlgWorker.BackgroundWorker() {
				@Override
				public void workQuietly() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get;
					HttpResponse res;
					get = new HttpGet(url);
					HttpEntity entity = null;
					InputStream in = null;
					OutputStream out = null;
					boolean isDownload=false;
					// toFileName flattens slashes, e.g. "a/b" becomes "a_b", so the name cannot
					// reach into subdirectories.
					String fileName=toFileName(apkName);
					// With skinCachePath set, the file gets no ".apk" suffix; the fallback path
					// adds one.
					String path=skinCachePath != null && !skinCachePath.equals("") ? skinCachePath + fileName : FeUtil.getTempDirName()+"/"+fileName+".apk";
					File f=new File(path);
					// Clears any leftover file from an earlier attempt before the new download
					// starts.
					if (f.exists())
						f.delete();
					f.deleteOnExit();
					try {
						res = client.execute(get);
						entity = res.getEntity();
						// 服务器回答错误时(如找不到文件)不把回答当作安装包
						if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
							throw new IOException(res.getStatusLine().toString());
						in = entity.getContent();
						out = new FileOutputStream(f);
						// The content length sets the progress maximum; write returns false only
						// when cancelled.
						isDownload=write(wait, in, out,
								(int) entity.getContentLength(), cancel);
						// A cancelled download deletes the partial file and returns quietly, with
						// no install and no error dialog.
						if(cancel.get()){
							f.delete();
							return;
						}
					} catch (ClientProtocolException e) {
						Log.e("Download the Apk failed", "ClientProtocolException",
								e);
					} catch (IOException e) {
						Log.e("Download the Apk failed", "IOException", e);
					} catch (Exception e) {
						Log.e("Download the Apk failed", "Other Exception", e);
					} finally {
						// entity is still null when execute threw; the empty catch swallows that
						// failure so the streams below still close.
						try {
							entity.consumeContent();
							get.abort();
						} catch (Exception e) {
						}
						VfsFileOperator.closeCloseable(in, out);
					}
					// isDownload stays false after any exception, so a failed download removes the
					// file and shows a warning on the UI thread.
					if (isDownload){
						lastAccessdApp = app;
						install(f, lister);
					}
					else{
						f.delete();
						lister.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FEAlertDialog.Builder fb=new FEAlertDialog.Builder(lister,lister.getString(R.string.warning),lister.getString(R.string.down_load_apk_fail));
								fb.setNeutralButton(lister.getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
								fb.show();
							}
						});
					}
				}
			};
			// The cancel button does nothing itself; any dismissal of the dialog sets the cancel
			// flag through the listener below.
			wait.setDlgNegativeButton(lister.getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
			wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					cancel.set(true);
				}
			});
			wait.setBackgroundWorker(worker);
			wait.alertWaitAndWork();
		}
	}
	/**
	 * Replaces both kinds of slash, and turns "." and ".." into "_" and "__", so the result is
	 * always one plain name segment.
	 */
	private static String toFileName(String name) {
		String n = name.replace('/', '_').replace('\\', '_');
		if (n.equals(".") || n.equals(".."))
			n = n.replace('.', '_');
		return n;
	}
	public static void install(File f,FileLister lister) {
		// Silent install needs the user setting and a working root shell, and reports the result
		// by toast. Otherwise the system installer is opened on the file with the package-archive
		// MIME type.
		if (lister.mSettings.isSlientInstallApk() && RootShell.isRootEnabled()
				&& RootShell.canExecRoot())
			if (FePackage.installPackageSlient(f.getAbsolutePath(), lister,
					3))
				FeUtil.showToastSafeWay("Install app successfully");
			else
				FeUtil.showToastSafeWay("Install app failed");
		else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			lister.startActivityForResult(i, 301);
		}
	}
	
	/**
	 * Copies in 16 KiB chunks and reports the running byte total, e.g. three full reads give
	 * 16384, 32768, 49152. Cancel is checked after each read and before writing, so a cancelled
	 * copy returns false with partial data. Returns true only at end of stream.
	 */
	public static boolean write(ProgressDlgWorker w, InputStream in, OutputStream out,
			int max, AtomicBoolean cancel) throws IOException {
		byte[] b = new byte[16 * 1024];
		int readed, sum = 0;
		w.setMax(max);
		while ((readed = in.read(b)) != -1) {
			if (cancel.get())
				return false;
			out.write(b, 0, readed);
			sum += readed;
			w.setProgress(sum);
		}
		return true;
	}
	public static void alertDownload(final FileLister lister,final NewApp newapp)
	{
		
		String lan;
		// The prompt language follows the "language" string resource; only "SimpChinese" gets the
		// Chinese text.
		if(lister.getString(R.string.language).equals("SimpChinese"))
			lan = "您确定要下载  ";
		else
			lan = "Are you sure you want to download ";
		// Items without a description, such as skins, show the skin_info resource text instead.
		if(newapp.des==null){
			String infos=lister.getString(R.string.skin_info);
			alertInfo = "\n"+infos+"\n\n"+lan+newapp.name+"?\n\n";
		}			
		else
			alertInfo = "\n"+newapp.des+"\n\n"+lan+newapp.name+"?\n\n";

		FEAlertDialog.Builder fb=new FEAlertDialog.Builder(lister,newapp.name,"");
		TextView v = new TextView(lister);
		v.setMovementMethod(ScrollingMovementMethod.getInstance());
		v.setText(alertInfo);	
		v.setScrollbarFadingEnabled(true);
		v.setTextSize(18);
		v.setEnabled(false);
		v.setSingleLine(false);
		v.setPadding(10, 0, 10, 0);
		ScrollView sr=new ScrollView(lister);
		sr.setVerticalScrollBarEnabled(true);
		sr.setPressed(false);
		sr.addView(v);
		fb.setView(sr);
		// Only the positive button acts; the negative one just closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int btn) {
				switch (btn) {
				case DialogInterface.BUTTON_POSITIVE:
					// The report goes to the server on a new thread, and getApp is posted back to
					// the UI thread because it shows dialogs and starts activities. If the report
					// throws, the post is skipped and nothing is downloaded.
					new Thread(){
						public void run(){
							super.run();
							// Skins are reported with typeSkin and apps with typeApp; both carry
							// the item id as "Aid".
							if (newapp instanceof NewSkin) {
								try {
									sendJsonAndGetResultJson(generateQueryNewAppsByType(typeSkin,newapp.id));
									lister.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getApp(lister,newapp);
										}
									});
								}catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								try {
									sendJsonAndGetResultJson(generateQueryNewAppsByType(typeApp,newapp.id));
									lister.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getApp(lister,newapp);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						}
					}.start();
				break;
				default:
					break;
				}
			}
		};
		fb.setNegativeButton(R.string.cancel, listener);
		fb.setPositiveButton(R.string.download, listener);
		fb.show();
	}
	
	/**
	 * Static, so it uses local copies of the device id and code. The request holds the item id as
	 * "Aid" but no Language or UiVersion.
	 */
	static JSONObject generateQueryNewAppsByType(String type,int skinId) throws JSONException {
		if(mContext==null)
			mContext=FileLister.getInstance();
		String mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		String currentVersion = String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu",mContext.getPackageManager()));
		JSONObject json = new JSONObject();
		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Aid", skinId);
		DES mydes = new DES("DES_KEY_PLACEHOLDER");
		String mDesCode = mydes.encrypt(mDeviceId);
		JSONObject resJson = new JSONObject();
		resJson.put("Type", type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);
		return resJson;
	}
	
	/**
	 * Only builds the install report with Type "MarketInstall"; sending it is up to the caller.
	 */
	public static JSONObject reportPackageSuccessfulInstalled(int id) throws JSONException {
		String mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		JSONObject json = new JSONObject();
		json.put("Name", mDeviceId);
		json.put("Language", FileLister.getInstance().getString(R.string.language));
		json.put("Aid", id);
		DES mydes = new DES("DES_KEY_PLACEHOLDER");
		String mDesCode = mydes.encrypt(mDeviceId);
		JSONObject resJson = new JSONObject();
		resJson.put("Type", "MarketInstall");
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);
		
		return resJson;
	}
	
	/**
	 * True when at least one activity resolves the bare action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * All or nothing: any exception, such as a network error or a missing key, empties the list. A
	 * reply whose Status is not "success" also yields an empty list.
	 */
	public List<NewApp> getResult(){
		List<NewApp> newApps = new ArrayList<NewApp>();
		
		try{
			JSONObject json = generateQueryNewApp(startIndex);
			
			JSONObject apps = NewAppManager.sendJsonAndGetResultJson(json);
			
			if(apps.getString("Status").equals("success")){
				JSONObject dataObj = apps.getJSONObject("Data");
				// The cursor moves before any item is parsed, e.g. Start "0" and End 20 make the
				// next call send "20", even if parsing fails later.
				String endIndex = String.valueOf(dataObj.getInt("End"));
				
				if(endIndex != null)
					startIndex = endIndex;
					
				if (dataObj.has("App")) {
					JSONArray actArray = dataObj.getJSONArray("App");
					final int appLength = actArray.length();
					if(actArray!=null){
						for(int index = 0; index < appLength; index++){
							
							JSONObject  obj = (JSONObject)(actArray.get(index));
							JSONObject real = obj.getJSONObject("Info");
							
							//OpenMarket 为1 的应用仅在安装了 com.android.vending 时返回
							if (real.getInt("OpenMarket") != 1 ||  (FePackage.isPackageInstalled("com.android.vending",  mContext.getPackageManager()))) {	
								// Each field is read with a strict getter, so one missing key
								// throws and the catch empties the whole page.
								NewApp act = new NewApp();
								
								act.name = real.getString("Name");
								act.packageName=real.getString("Package");
								act.apkUrl =real.getString("ApkUrl");
								act.iconUrl = real.getString("IconUrl");
								act.versionName = real.getString("VersionName");
								act.size = real.getString("Size");
								act.des = real.getString("Des");
								act.id = real.getInt("Id");
								act.marketUrl = real.getBoolean("MarketUrl");
								act.recordInstall = real.getBoolean("Install");
								act.versionNumber = real.getInt("VersionNumber");
								act.author = real.getString("Author");
								act.openMarket = real.getInt("OpenMarket");
								newApps.add(act);
							}
						}
					}
				}
				
				
				if (dataObj.has("Skin")) {
					JSONArray skinArray = dataObj.getJSONArray("Skin");
					final int skinLength = skinArray.length();
					if(skinArray != null){
						for(int index = 0; index < skinLength;index++){
							JSONObject  obj=(JSONObject)(skinArray.get(index));
							
							// Skin entries are read straight from the array element, with no
							// "Info" wrapper as apps have, and get the same store check.
							if (obj.getInt("OpenMarket") != 1 ||  (FePackage.isPackageInstalled("com.android.vending",  mContext.getPackageManager()))) {
								NewSkin news = new NewSkin();
								news.name = obj.getString("Name");
								news.packageName=obj.getString("Package");
								news.apkUrl =obj.getString("ApkUrl");
								news.iconUrl = obj.getString("IconUrl");
								news.updateCode = obj.getString("UpdateCode");
								news.id = obj.getInt("Id");
								news.author = obj.getString("Author");
								news.openMarket = obj.getInt("OpenMarket");
								
								newApps.add(news);
							}
						}
					}
				}				
			}
			
		}catch (Exception e) {
			newApps.clear();
		}
		
		return newApps;
	}
}
