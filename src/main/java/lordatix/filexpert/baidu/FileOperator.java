package lordatix.filexpert.baidu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

/**
 * 文件操作：按扩展名判断文件类型、取得MIME类型、打开文件
 */
public class FileOperator {
	public static String[] compressedFormats = { "zip", "rar", "7z", "gz", "tar", "bz2", "jar" };

	private static final String[] IMAGE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] AUDIO = { "mp3", "wav", "ogg", "m4a", "aac", "amr", "flac", "mid", "wma" };
	private static final String[] VIDEO = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm", "m4v" };

	public static String getExtendFileName(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	public static String getExtendFileName(File file) {
		return getExtendFileName(file.getName());
	}

	public static String getExtendFileName(FeLogicFile file) {
		return getExtendFileName(file.getName());
	}

	/** 扩展名是否为ext(不区分大小写) **/
	public static boolean extendFileNameCompare(File file, String ext) {
		return getExtendFileName(file).equals(ext.toLowerCase(Locale.ENGLISH));
	}

	public static boolean extendFileNameCompare(FeLogicFile file, String ext) {
		return getExtendFileName(file).equals(ext.toLowerCase(Locale.ENGLISH));
	}

	private static boolean isOneOf(String name, String... exts) {
		String ext = getExtendFileName(name);
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isImageFile(String name) {
		return isOneOf(name, IMAGE);
	}

	public static boolean isAudioFile(String name) {
		return isOneOf(name, AUDIO);
	}

	public static boolean isVideoFile(String name) {
		return isOneOf(name, VIDEO);
	}

	public static boolean isPdfFile(String name) {
		return isOneOf(name, "pdf");
	}

	public static boolean isZipFile(String name) {
		return isOneOf(name, "zip");
	}

	public static boolean isRarFile(String name) {
		return isOneOf(name, "rar");
	}

	public static boolean isWordFile(String name) {
		return isOneOf(name, "doc", "docx");
	}

	public static boolean isPowerPointFile(String name) {
		return isOneOf(name, "ppt", "pptx");
	}

	public static boolean isExcelFile(String name) {
		return isOneOf(name, "xls");
	}

	public static boolean isExcel07File(String name) {
		return isOneOf(name, "xlsx");
	}

	public static boolean isApkPackage(String name) {
		return isOneOf(name, "apk");
	}

	/** 由文件名得到MIME类型，未知时为null **/
	public static String getContentType(String name) {
		String ext = name.indexOf('.') >= 0 || name.indexOf('/') >= 0 ? getExtendFileName(name) : name;
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	public static String getContentType(File file) {
		return getContentType(file.getName());
	}

	public static String getContentType(FeLogicFile file) {
		return getContentType(file.getName());
	}

	/** 打开文件：交给能处理其MIME类型的程序 **/
	public static void perform_file_operation(FeLogicFile file, Activity act) {
		String type = getContentType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file.getPath())), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FeUtil.showToast(act, R.string.no_file_opener);
		}
	}
}
