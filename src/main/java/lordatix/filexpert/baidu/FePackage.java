/*
 * Static helpers over PackageManager for listing, launching, uninstalling, backing up and
 * installing apps; none of them keep state. A backup names its file from the app label and the
 * version name from AppEngine, then copies the installed APK at ai.sourceDir with VfsFileOperator.
 * Silent install builds a pm command line and hands it to RootShell.
 */
package lordatix.filexpert.baidu;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * 应用程序包的操作
 */
public class FePackage {

	/** 已安装的程序；showAll为false时只列出用户安装的程序(不含系统程序) **/
	public static List<ApplicationInfo> listAllApplications(PackageManager pm, boolean showAll) {
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		if (showAll) {
			return apps;
		}
		List<ApplicationInfo> userApps = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo ai : apps) {
			// Apps without the FLAG_SYSTEM bit count as user-installed.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userApps.add(ai);
			}
		}
		return userApps;
	}

	/** 启动程序的主界面 **/
	public static void runApplication(FileLister lister, ApplicationInfo ai) {
		if (ai == null) {
			return;
		}
		Intent i = lister.getPackageManager().getLaunchIntentForPackage(ai.packageName);
		// A package with no launcher activity gives no intent, and the user gets a toast instead.
		if (i == null) {
			FeUtil.showToast(lister, R.string.cant_open_file);
			return;
		}
		lister.startActivity(i);
	}

	/** 用系统的卸载程序卸载；forResult为true时卸载界面关闭后回到FileLister.onActivityResult(295) **/
	public static void uninstallApp(FileLister lister, ApplicationInfo ai, boolean forResult) {
		Intent i = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", ai.packageName, null));
		if (forResult) {
			lister.startActivityForResult(i, 295);
		} else {
			lister.startActivity(i);
		}
	}

	/**
	 * 把程序的APK复制到备份目录(设置中的backup_dir)，文件名为"程序名_版本名.apk"
	 * @param overwrite 为false时保留已有的同名备份
	 * @return 备份文件已存在或复制成功时为true
	 */
	public static boolean backupApp(ApplicationInfo ai, PackageManager pm, boolean overwrite, FileExpertSettings settings) {
		File dir = new File(settings.getBackUpAppDir());
		// The result of mkdirs is not checked; if the folder cannot be made, the copy below fails
		// instead.
		dir.mkdirs();
		String name = pm.getApplicationLabel(ai).toString();
		String version = getVersion(ai.packageName, pm);
		if (version != null) {
			name = name + "_" + version;
		}
		// Characters not allowed in file names, \ / : * ? " < > |, become "_". For example, label
		// "A/B" with no version name gives "A_B.apk".
		File dest = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".apk");
		if (dest.exists() && !overwrite) {
			return true;
		}
		// The result of the copy is returned as the backup result.
		return VfsFileOperator.doCopyLocalFile(new File(ai.sourceDir), dest, null);
	}

	public static boolean isPackageInstalled(String packageName, PackageManager pm) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 在电子市场中打开程序的页面 **/
	public static Intent openAppWithMarketIntent(ApplicationInfo ai) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ai.packageName));
	}

	/** 版本号，程序未安装时为0 **/
	public static int getVersionCode(String packageName, PackageManager pm) {
		return AppEngine.getVersionCode(packageName, pm);
	}

	/** 版本名，程序未安装时为null **/
	public static String getVersion(String packageName, PackageManager pm) {
		return AppEngine.getVersion(packageName, pm);
	}

	/** 未安装的APK文件的图标，读不出时为null **/
	public static Drawable getLocalApkIcon(PackageManager pm, String path) {
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo ai = info.applicationInfo;
		// A parsed archive's ApplicationInfo needs these source paths set so loadIcon can read the
		// icon from the APK file.
		ai.sourceDir = path;
		ai.publicSourceDir = path;
		return ai.loadIcon(pm);
	}

	/**
	 * 用root权限的pm install安装(或覆盖安装)APK，不经过系统安装界面
	 * @param loc 安装位置：1 存储卡, 2 手机内存, 3 自动
	 * @return pm退出码为0时为true，没有root(su)时为false
	 */
	public static boolean installPackageSlient(String path, FileLister lister, int loc) {
		// loc 1 adds " -s", loc 2 adds " -f", and any other value adds no flag, leaving the choice
		// to the system. "-r" always allows replacing an installed package.
		String where = loc == 1 ? " -s" : loc == 2 ? " -f" : "";
		// The path is single-quoted, and each quote inside it becomes '\'' so the shell sees one
		// argument. For example, a'b.apk becomes 'a'\''b.apk'.
		return RootShell.exec("pm install -r" + where + " '" + path.replace("'", "'\\''") + "'");
	}
}
