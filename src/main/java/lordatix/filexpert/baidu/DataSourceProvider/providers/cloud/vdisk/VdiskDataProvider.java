/*
 * Lists and edits a remote VDisk tree through the shared VDiskAPI from VdiskUtil, keeping only the
 * current listing and its path in memory. gotoDir replaces both only on success, and
 * position-based calls index into that list, so they need a prior successful gotoDir. Entries
 * built by folder() carry no id; VdiskFeLogicFile.id looks it up by full path before delete,
 * rename or download. Every api call goes to the network, so isNeedBackgroudRunning returns true.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk;

import android.view.View;
import android.widget.AdapterView;

import com.valrono.VDiskAPI;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudFileLink;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudLongClickListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

/**
 * 新浪微盘：经VdiskUtil的VDiskAPI列目录、打开、删除、改名、新建目录和分享文件。
 * 令牌只在内存中，为空时(如程序重新启动后)用保存的帐户重新取得。
 */
public class VdiskDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider, CloudFileLink {
	/**
	 * Null until the first successful gotoDir; getContentsNames checks for that, while getName,
	 * getPath(int), the click handlers and name lookup assume a listing exists.
	 */
	private List<VdiskFeLogicFile> mFiles;
	private String mPath;

	public VdiskDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	/**
	 * When the shared api holds no token, reloads the saved account through getInfo and requests a
	 * new one. It returns the same api whether or not that request succeeds.
	 */
	private static VDiskAPI api() {
		VDiskAPI api = VdiskUtil.getApi();
		if (api.isTokenNull()) {
			VdiskUtil.getInfo();
			api.getToken(VdiskUtil.account, VdiskUtil.password, VdiskUtil.APP_KEY, VdiskUtil.APP_SECRET,
					VdiskUtil.loginType);
		}
		return api;
	}

	/** 目录path的逻辑文件，它的id在用到时才向微盘查询 **/
	private VdiskFeLogicFile folder(String path) {
		// Top-level paths have a null parent, so "/" is used. "/a/b" gives name "b" in "/a", and
		// "/" gives an empty name in "/", whose full path collapses back to "/".
		File f = new File(path);
		String parent = f.getParent();
		return new VdiskFeLogicFile(f.getName(), null, "", "", "", "0", "", "", parent == null ? "/" : parent, "",
				true, true);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		List<VdiskFeLogicFile> files = api().getListFiles(path);
		// A null listing returns -1 and leaves the previous list and path in place.
		if (files == null) {
			return -1;
		}
		mFiles = files;
		mPath = path;
		return files.size();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> cmp = getFeLogicFileComparator();
		// Skips sorting when no comparator is set or nothing has been listed yet.
		if (cmp != null && mFiles != null) {
			Collections.sort(mFiles, cmp);
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.VDISK_MODE;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<String> getContentsNames() {
		if (mFiles == null) {
			return null;
		}
		List<String> names = new ArrayList<String>(mFiles.size());
		for (VdiskFeLogicFile f : mFiles) {
			names.add(f.getName());
		}
		return names;
	}

	@Override
	public String getName(int position) {
		return mFiles.get(position).getName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		VdiskFeLogicFile f = mFiles.get(position);
		// Type 1 is a folder; its full path becomes the next directory in this same mode.
		if (f.getType() == 1) {
			getLister().gotoDirGeneric(f.getFullPath(), DIR_ENTER_MODE.FORWARD, getHandleMode());
		} else {
			FileOperator.open_cloud_file(f, getLister());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		CloudLongClickListener.popupMenu(mFiles.get(position), getLister());
		return true;
	}

	@Override
	public String getPath(int position) {
		return mFiles.get(position).getFullPath();
	}

	@Override
	public String getPath(String name) {
		// Joins path and name, then collapses the doubled slash at the root: "/" + "/" + "x" gives
		// "/x".
		return (mPath + "/" + name).replace("//", "/");
	}

	@Override
	public String getListingPath() {
		return mPath;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Null before the first successful listing.
		return mPath == null ? null : folder(mPath);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return folder(fullPath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		// Linear search by exact name over the current listing; returns null when the name is
		// absent.
		for (VdiskFeLogicFile f : mFiles) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return mFiles.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object element) {
		// Any other type, including null, gives null.
		return element instanceof VdiskFeLogicFile ? (FeLogicFile) element : null;
	}

	/** 分享文件，返回微博上的链接；失败时为null **/
	@Override
	public String getFileLink(int index) {
		// Reads mId directly rather than through id(), so it relies on listed entries carrying
		// their id.
		return api().shareFile(mFiles.get(index).mId);
	}

	/**
	 * 微盘上的文件或目录。path是它所在的目录(VDiskAPI按此约定)，id在目录中查到前为null
	 */
	public class VdiskFeLogicFile implements FeLogicFile {
		private final String mName;
		private String mId;
		private final String mLength;
		private final String mLtime;
		private final String mPath;
		private boolean mIsFolder;
		private boolean mExist;

		/**
		 * Only name, id, ltime, length, path and the two flags are kept; the other arguments are
		 * ignored.
		 */
		public VdiskFeLogicFile(String name, String id, String dir_id, String ctime, String ltime, String length,
				String md5, String sha1, String path, String url, boolean isFolder, boolean exist) {
			mName = name;
			mId = id;
			mLtime = ltime;
			mLength = length;
			mPath = path;
			mIsFolder = isFolder;
			mExist = exist;
		}

		String getFullPath() {
			// Path "/a" with name "b" gives "/a/b"; at the root, "/" and "b" give "//b", which is
			// collapsed to "/b".
			return (mPath + "/" + mName).replace("//", "/");
		}

		/**
		 * Looks the id up by full path once and caches it; a null answer is not cached and is
		 * asked for again on the next call.
		 */
		private String id() {
			if (mId == null) {
				mId = api().getDirId(getFullPath());
			}
			return mId;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getPath() {
			return mPath;
		}

		@Override
		public String getHumanReadablePath() {
			return getFullPath();
		}

		/** 目录中名为name的文件；还没有时返回一个待建的 **/
		@Override
		public FeLogicFile getFile(FeLogicFile dir, String name) {
			// When the api finds no such entry, returns an unsaved file entry under dir's full
			// path with exist false, so callers can test exists() first.
			VdiskFeLogicFile f = api().getFile((VdiskFeLogicFile) dir, name);
			return f != null ? f : new VdiskFeLogicFile(name, null, "", "", "", "0", "", "",
					((VdiskFeLogicFile) dir).getFullPath(), "", false, false);
		}

		/** 只能建目录 **/
		@Override
		public boolean create(String name, int type) {
			// Type 1 creates a folder named name inside this entry; any other type returns false
			// without a network call.
			return type == 1 && api().createFolder(getFullPath(), name);
		}

		@Override
		public boolean exists() {
			return mExist;
		}

		@Override
		public int getType() {
			return mIsFolder ? 1 : 0;
		}

		@Override
		public boolean delete() {
			return api().delete(id(), mIsFolder);
		}

		@Override
		public boolean renameTo(String name) {
			return api().rename(id(), name, mIsFolder);
		}

		@Override
		public FeLogicFile[] listFiles() {
			List<VdiskFeLogicFile> files = api().getListFiles(getFullPath());
			return files == null ? null : files.toArray(new FeLogicFile[files.size()]);
		}

		@Override
		public boolean mkdir() {
			// Creates this entry as a folder in its parent path; an entry already marked as
			// existing returns false, and the flags change only after the api reports success.
			if (mExist || !api().createFolder(mPath, mName)) {
				return false;
			}
			mExist = true;
			mIsFolder = true;
			return true;
		}

		@Override
		public InputStream getInputStream() {
			return api().download(id());
		}

		@Override
		public OutputStream getOutputStream() {
			// Always null: this entry offers no stream for writing.
			return null;
		}

		@Override
		public long length() {
			try {
				// Length arrives as text; anything that does not parse gives 0 instead of
				// throwing.
				return Long.parseLong(mLength);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public long getSize() {
			return length();
		}

		/** ltime是秒数 **/
		@Override
		public long lastModified() {
			try {
				// Seconds are scaled to milliseconds, so 1500 becomes 1500000; the empty ltime
				// that folder() and getFile pass does not parse and gives 0.
				return Long.parseLong(mLtime) * 1000;
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return VdiskDataProvider.this;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// The parent is rebuilt from mPath with no id, so each call makes a new object that
			// looks up its id again when needed.
			return folder(mPath);
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}
}
