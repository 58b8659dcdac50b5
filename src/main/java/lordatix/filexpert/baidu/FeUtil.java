/*
 * Static helpers shared across the app. They cover storage checks, the temp and received folders
 * on external storage, size and date formatting, and toasts, including toasts from any thread via
 * the main Looper and the current FileLister. There are also stream copies, wallpaper and share
 * intents, content queries, and a one-shot wait for connectivity. Apart from the receiver
 * registered in executeMethodIfConnectionOK, nothing here holds state.
 */
package lordatix.filexpert.baidu;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.utils.NetworkUtil;

/**
 * 公用的工具方法
 */
public class FeUtil {
	/** 只关闭对话框的按钮 **/
	public static final DialogInterface.OnClickListener NOTHING_LISTENER = new DialogInterface.OnClickListener() {
		// Does nothing, so the dialog simply closes on its own.
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/** 存储卡是否已插入并可读写 **/
	public static boolean isHasSDCard() {
		// Only MEDIA_MOUNTED counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardInstalled() {
		return isHasSDCard();
	}

	/** 设备的标识(ANDROID_ID)，发给服务器时用 **/
	public static String getUniqueDeviceId(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/** 把字节数转换成便于阅读的字符串，如"1.5 MB" **/
	public static String getFileSizeShowStr(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is under 1024 or TB is reached. For example, 1536 gives
		// "1.5 KB", 2048 gives "2 KB" because "#.##" drops trailing zeros, and 1023 stays "1023
		// B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + " " + units[unit];
	}

	/** 目录所在分区的可用空间，目录不可读时为0 **/
	public static long getDirFreeSize(String path) {
		try {
			// StatFs throws on a bad or unreadable path, and every exception here maps to 0.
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
		// A new formatter is made per call, using the default locale and time zone, so no
		// formatter is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 临时文件目录：存储卡上的FileExpert/.tmp，不存在时创建 **/
	public static String getTempDirName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FileExpert/.tmp");
		// The result of mkdirs is ignored; the path is returned even if the folder could not be
		// created.
		dir.mkdirs();
		return dir.getPath();
	}

	public static void createTempFolderIfNotExisted() {
		getTempDirName();
	}

	/** 从别的手机(Wi-Fi、NFC)收到的文件放在存储卡上的FileExpert/received，不存在时创建 **/
	public static String getReceivedFilesDirName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FileExpert/received");
		dir.mkdirs();
		return dir.getPath();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}

	/** 任何线程都可以调用：在主线程上用主界面显示提示 **/
	public static void showToastSafeWay(final String msg) {
		// Toasts must be shown on the main thread. The lister is looked up when the post runs, so
		// nothing shows if the activity is gone by then.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				FileLister lister = FileLister.getInstance();
				if (lister != null) {
					showToast(lister, msg);
				}
			}
		});
	}

	public static void showToastSafeWay(final int msgId) {
		// The string is resolved on the calling thread. Without a current FileLister, nothing is
		// posted.
		FileLister lister = FileLister.getInstance();
		if (lister != null) {
			showToastSafeWay(lister.getString(msgId));
		}
	}

	/** 把输入流全部写到输出流，完成后关闭输入流(输出流由调用者关闭) **/
	public static void moveInputToOutput(InputStream in, OutputStream out, int bufSize) throws IOException {
		byte[] buf = new byte[bufSize];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			// Only the input stream is closed, even on a failed read or write.
			in.close();
		}
	}

	public static boolean setSystemWallpaper(File image, FileLister lister) {
		InputStream in = null;
		try {
			in = new FileInputStream(image);
			WallpaperManager.getInstance(lister).setBitmap(android.graphics.BitmapFactory.decodeStream(in));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// The input stream is closed whether decoding and setting the wallpaper succeed or
			// not.
			VfsFileOperator.closeIO(in);
		}
	}

	/** 通过其他程序分享文件；chooser为true时总让用户选择程序 **/
	public static void startShareMediaActivity(File file, FileLister lister, boolean chooser) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String type = FileOperator.getContentType(file);
		intent.setType(type == null ? "*/*" : type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		try {
			lister.startActivity(chooser ? Intent.createChooser(intent, lister.getString(R.string.share)) : intent);
		} catch (ActivityNotFoundException e) {
			showToast(lister, R.string.no_file_opener);
		}
	}

	/**
	 * 像CursorLoader在后台那样直接查询内容提供者(不用managedQuery)，可以在没有Looper的后台线程中调用；
	 * 返回的Cursor由调用者关闭
	 */
	public static Cursor getManagedCursorUsingLoader(FileLister lister, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// No Looper is involved, so this can run on any background thread.
		return lister.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * 把输入流复制到输出流，最多size字节(size小于0时复制到流结束)，worker取消时停止；两个流都会关闭
	 */
	public static void moveInputToOutput(InputStream in, OutputStream out, int bufSize, long size,
			FeProgressWorker worker) throws IOException {
		try {
			byte[] buf = new byte[bufSize];
			// A negative size means no limit. For example, with size 10000 and a 4096-byte buffer,
			// the reads are 4096, 4096, then min(4096, 1808) = 1808, after which left is 0.
			long left = size < 0 ? Long.MAX_VALUE : size;
			int n;
			// Cancellation is checked before each read, so a cancel stops at a buffer boundary.
			// The copy also ends early at end of stream.
			while (left > 0 && (worker == null || !worker.isCancel())
					&& (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			// Both streams are closed here even when a read, a write or a cancel ends the loop.
			VfsFileOperator.closeCloseable(in, out);
		}
	}

	/** 是否连接了Wi-Fi网络 **/
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or Wi-Fi network info counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** 提示没有网络，等网络连上后执行一次method **/
	public static void executeMethodIfConnectionOK(Context context, Runnable method) {
		executeMethodIfConnectionOK(context, context.getString(R.string.network_no_connection), method);
	}

	public static void executeMethodIfConnectionOK(Context context, String msg, final Runnable method) {
		showToast(context, msg);
		// Registered on the application context so it outlives the calling activity. On the first
		// connectivity broadcast that finds a network, it unregisters itself and then runs method
		// once. Until that happens it stays registered.
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (NetworkUtil.isConnectedToNetwork(c)) {
					c.getApplicationContext().unregisterReceiver(this);
					method.run();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
