package lordatix.filexpert.baidu;

import java.io.File;

/**
 * 路径的名称和上级目录
 */
public class DirTreeHelper {
	public static final String SMB_SERVERS = "fe://smbservers";

	/** 路径最后一段的名称，根目录时为"" **/
	public static String getNameFromPath(String path) {
		String name = new File(path).getName();
		return path.startsWith("smb://") && name.length() > 0 && isSmbServerRoot(path) ? "" : name;
	}

	/** 上级目录；SMB服务器根目录的上级是服务器列表 **/
	public static String getPreviousDir(String path) {
		if (path.startsWith("smb://") && isSmbServerRoot(path)) {
			return SMB_SERVERS;
		}
		String parent = new File(path).getParent();
		// A path with no parent maps to the separator, so the walk upward stops at "/".
		return parent == null ? File.separator : parent;
	}

	private static boolean isSmbServerRoot(String path) {
		String rest = path.substring("smb://".length());
		int slash = rest.indexOf('/');
		return slash < 0 || slash == rest.length() - 1;
	}
}
