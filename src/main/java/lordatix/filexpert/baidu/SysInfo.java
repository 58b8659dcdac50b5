/*
 * Builds a plain-text report of the device model, manufacturer, Android release and SDK level,
 * external storage path with its free and total size, and the VM's memory limit.
 */
package lordatix.filexpert.baidu;

import android.os.Build;
import android.os.Environment;

/**
 * 系统信息
 */
public class SysInfo {
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSysInfo() {
		String storage = Environment.getExternalStorageDirectory().getPath();
		// Storage is shown as free / total; Memory is maxMemory, the heap ceiling rather than
		// device RAM.
		return "Model: " + Build.MODEL + "\nManufacturer: " + Build.MANUFACTURER
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
				+ "\nStorage: " + storage + "  " + FeUtil.getFileSizeShowStr(FeUtil.getDirFreeSize(storage))
				+ " / " + FeUtil.getFileSizeShowStr(FeUtil.getDirTotalSize(storage))
				+ "\nMemory: " + FeUtil.getFileSizeShowStr(Runtime.getRuntime().maxMemory());
	}
}
