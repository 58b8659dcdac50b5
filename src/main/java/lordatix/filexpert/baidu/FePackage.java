package lordatix.filexpert.baidu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.DataOutputStream;
import java.io.IOException;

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

	/**
	 * 用root权限的pm install安装(或覆盖安装)APK，不经过系统安装界面
	 * @param loc 安装位置：1 存储卡, 2 手机内存, 3 自动
	 * @return pm退出码为0时为true，没有root(su)时为false
	 */
	public static boolean installPackageSlient(String path, FileLister lister, int loc) {
		String where = loc == 1 ? " -s" : loc == 2 ? " -f" : "";
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("pm install -r" + where + " '" + path.replace("'", "'\\''") + "'\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return p.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}
}
