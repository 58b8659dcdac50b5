package lordatix.filexpert.baidu;

import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公用的工具方法
 */
public class FeUtil {

	/** 把字节数转换成便于阅读的字符串，如"1.5 MB" **/
	public static String getFileSizeShowStr(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + " " + units[unit];
	}

	/** 目录所在分区的可用空间，目录不可读时为0 **/
	public static long getDirFreeSize(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 目录所在分区的总空间，目录不可读时为0 **/
	public static long getDirTotalSize(String path) {
		try {
			return new StatFs(path).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 修改时间，如"2012-05-01 13:20" **/
	public static String getLastModifiedString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}
}
