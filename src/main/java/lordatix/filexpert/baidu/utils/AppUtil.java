/*
 * Helpers for other installed packages: they read properties files from a package's assets, hash a
 * package's signing certificates and launch a named activity of another package. All four runApp
 * variants go through run_App. When no Activity is passed, run_App falls back to the FileLister
 * instance, and it shows a failure toast if the launch throws.
 */
package lordatix.filexpert.baidu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.VfsFileOperator;

public class AppUtil {
	/**
	 * Returns one Properties per asset name, keyed by that name. Returns null when pkg or names is
	 * null or when no Context can be found. An asset that fails to open throws out of the loop, so
	 * the caller gets the exception rather than a partial map.
	 */
	public static Map<String, Properties> getProperties(final String pkg,
			final String[] names, Context parent) throws NameNotFoundException,
			IOException {
		if (pkg == null || names == null){
			return null;
		}
		if (parent == null) {
			if ((parent = FileLister.getInstance()) == null){
				return null;
			}
		}
		Map<String, Properties> result = new HashMap<String, Properties>();
		InputStream in = null;
		int size = names.length;
		for (int i = 0; i < size; i++) {
			in = parent.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY)
					.getAssets().open(names[i]);
			Properties pro = new Properties();
			pro.load(in);
			result.put(names[i], pro);
			VfsFileOperator.closeIO(in);
		}

		return result;
	}
	/**
	 * Joins the char strings of every signature in order and returns the MD5 that SecurityUtil
	 * computes over the result. An unknown package, or one with no signatures, gives an empty
	 * string.
	 */
	public static String getSignatureMd5(PackageManager pm,String pkg) {
		String s = "";
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(
					pkg, PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			return s;
		}
		Signature[] sig = packageInfo.signatures;
		if (sig == null || sig.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sig.length; i++) {
			sb.append(sig[i].toCharsString());
		}
		s = SecurityUtil.computeMd5(sb.toString());
		return s;
	}
	private static void run_App(final String pkg,final String activityName,Activity parent,Map<String, String> extras,boolean forResult,int requestCode){
		if (pkg==null||activityName==null) {
			return;
		}
		if (pkg.length()==0||activityName.length()==0) {
			return;
		}
		Activity act=parent;
		if (act==null) {
			if ((act=FileLister.getInstance())==null) {
				return;
			}
		}
		Intent i=new Intent();
		// activityName is relative to pkg: for example, pkg "a.b" with activityName "Main" starts
		// the class a.b.Main.
		i.setClassName(pkg, new StringBuilder(pkg).append(".").append(activityName).toString());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("android.intent.action.MAIN");
		if (extras!=null&&!extras.isEmpty()) {
			Iterator<Entry<String, String>> ite=extras.entrySet().iterator();
			while (ite.hasNext()) {
				Entry<String, String> en=ite.next();
				i.putExtra(en.getKey(), en.getValue());
			}
		}
		try{
			if (forResult) {
				act.startActivityForResult(i, requestCode);
			}else {
				act.startActivity(i);
			}
		}catch(Throwable e){
			FeUtil.showToast(parent, R.string.operate_failed);
		}
	}
	
	public static void runApp(final String pkg,final String activityName,Activity parent){
		run_App(pkg, activityName, parent, null, false, 0);
	}
	public static void runApp(final String pkg,final String activityName,Activity parent,Map<String, String> extras){
		run_App(pkg, activityName, parent, extras, false, 0);
	}
	public static void runAppForResult(final String pkg,final String activityName,Activity parent,int requestCode){
		run_App(pkg, activityName, parent, null, true, requestCode);
	}
	public static void runAppForResult(final String pkg,final String activityName,Activity parent,Map<String, String> extras,int requestCode){
		run_App(pkg, activityName, parent, extras, true, requestCode);
	}
}
