package lordatix.filexpert.baidu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 应用程序包的操作
 */
public class FePackage {

	/** 未安装的APK文件的图标，读不出时为null **/
	public static Drawable getLocalApkIcon(PackageManager pm, String path) {
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo ai = info.applicationInfo;
		ai.sourceDir = path;
		ai.publicSourceDir = path;
		return ai.loadIcon(pm);
	}
}
