/*
 * Static front for bookmark storage. Each call opens a new BookmarkDatabaseHelper on the
 * FileLister instance, and every change reloads the cached list. Position-based reads use that
 * cache, so getCount (or a change) must have run for positions to match the database.
 */
package lordatix.filexpert.baidu.Bookmark;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 书签管理：书签保存在数据库中，列表位置即getAllBookmarks()中的位置。
 * 每次读取数量(进入收藏夹)和每次增删后重新读取数据库。
 */
public class FeBookmarkMgr {
	private static final String TAG = "file";
	/**
	 * Cached copy of the table. It is replaced whole by reload and starts out empty.
	 */
	private static List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	private static BookmarkDatabaseHelper getDb() {
		return new BookmarkDatabaseHelper(FileLister.getInstance());
	}

	private static void reload() {
		bookmarks = getDb().getAllBookmarks();
	}

	/** 添加文件或目录的书签，重复添加时提示已有 **/
	public static void addFeLogicFile(FeLogicFile file) {
		String path = file.getPath();
		int type = path.startsWith("/") || path.startsWith("file://") ? BookmarkType.INTERNAL_FILE
				: BookmarkType.VFS_FILE;
		// A false return from insertBookmark is taken to mean the bookmark already exists.
		boolean added = getDb().insertBookmark(TAG, type, file.getName(), path);
		reload();
		FeUtil.showToastSafeWay(added ? R.string.add_bookmark_success : R.string.already_bookmark);
	}

	public static int getCount() {
		reload();
		return bookmarks.size();
	}

	public static List<String> list() {
		List<String> names = new ArrayList<String>(bookmarks.size());
		for (Bookmark bm : bookmarks) {
			names.add(bm.getName());
		}
		return names;
	}

	/** 位置超出范围时返回null **/
	public static Bookmark getBookmark(int position) {
		return position >= 0 && position < bookmarks.size() ? bookmarks.get(position) : null;
	}

	public static String getPath(int position) {
		// Unlike getBookmark, this has no range check, so a bad position throws.
		return bookmarks.get(position).getPath();
	}

	public static void remove(int position) {
		Bookmark bm = getBookmark(position);
		if (bm != null) {
			getDb().removeBookmark(bm);
			reload();
		}
	}

	public static void remove(List<Bookmark> bms) {
		BookmarkDatabaseHelper db = getDb();
		for (Bookmark bm : bms) {
			db.removeBookmark(bm);
		}
		reload();
	}
}
