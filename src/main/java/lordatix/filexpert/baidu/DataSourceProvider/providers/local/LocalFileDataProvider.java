package lordatix.filexpert.baidu.DataSourceProvider.providers.local;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

/**
 * 本地文件夹的数据提供者(模式0)
 */
public class LocalFileDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, SearchResultDataSource {
	/**
	 * Starts at the root separator and afterwards always holds the last directory listed
	 * successfully.
	 */
	private String mPath = File.separator;
	/**
	 * Never null; gotoDir clears and refills it in place, so positions handed out earlier refer to
	 * the new listing.
	 */
	private List<FeLogicFile> mFiles = new ArrayList<FeLogicFile>();

	public LocalFileDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	/** 没有FileLister时直接生成本地逻辑文件 **/
	public static FeLogicFile getLocalFeLogicFileInstance(String path) {
		// The wrapper gets no provider, so getAttachedDataProvider on it, and on children it
		// makes, returns null.
		return new LocalFeLogicFile(new File(stripScheme(path)), null);
	}

	private static String stripScheme(String path) {
		return path.startsWith("file://") ? path.substring("file://".length()) : path;
	}

	/** 列出目录path，不可读时返回-1 **/
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		File dir = new File(stripScheme(path));
		// listFiles gives null for a missing, unreadable or non-directory path; returning here
		// keeps the previous listing and path.
		File[] list = dir.listFiles();
		if (list == null) {
			return -1;
		}
		boolean showHidden = getLister().mSettings.isShowHiddenFiles();
		// mPath takes File's normalized form, so "/sdcard/" is stored as "/sdcard".
		mPath = dir.getPath();
		mFiles.clear();
		for (File f : list) {
			// Names starting with '.' are skipped unless the setting is on; "." and ".." never
			// appear because File.listFiles omits them.
			if (showHidden || !f.getName().startsWith(".")) {
				mFiles.add(new LocalFeLogicFile(f, this));
			}
		}
		return mFiles.size();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts mFiles in place with the base class comparator, so positions change only here and
		// in gotoDir.
		Collections.sort(mFiles, getFeLogicFileComparator());
	}

	@Override
	public int getHandleMode() {
		return Mode.LOCAL_DIR_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>(mFiles.size());
		for (FeLogicFile f : mFiles) {
			names.add(f.getName());
		}
		return names;
	}

	@Override
	public String getName(int pos) {
		return mFiles.get(pos).getName();
	}

	public FeLogicFile getFile(int pos) {
		return mFiles.get(pos);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeLogicFile file = mFiles.get(position);
		if (file.getType() == 1) {
			// Directories are entered by their full path in local mode; files are handed to
			// FileOperator.
			getLister().gotoDirGeneric(file.getPath(), DIR_ENTER_MODE.FORWARD, Mode.LOCAL_DIR_MODE);
		} else {
			FileOperator.perform_file_operation(file, getLister());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FeLogicFile file = mFiles.get(position);
		if (file.getType() == 1) {
			new LocalDirLongClickListener(file).showMenu(getLister());
		} else {
			new LocalFileLongClickListener(file).showMenu(getLister());
		}
		return true;
	}

	@Override
	public String getPath(int pos) {
		return mFiles.get(pos).getPath();
	}

	@Override
	public String getPath(String name) {
		// Resolves name against the current directory without checking that it exists.
		return new File(mPath, name).getPath();
	}

	@Override
	public String getListingPath() {
		return mPath;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new LocalFeLogicFile(new File(mPath), this);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return new LocalFeLogicFile(new File(stripScheme(fullPath)), this);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return new LocalFeLogicFile(new File(mPath, name), this);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return mFiles.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object element) {
		// A logic file is returned as it is, a File is wrapped, and any other non-null object is
		// treated as a path through toString; null gives null.
		if (element instanceof FeLogicFile) {
			return (FeLogicFile) element;
		}
		if (element instanceof File) {
			return new LocalFeLogicFile((File) element, this);
		}
		return element == null ? null : getWritableLogicFileFromFullPath(element.toString());
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		// Clipboard entries are plain File objects built from full paths, not wrappers, so they
		// stay valid after a later relisting.
		return new File(getPath(position));
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> files = new HashSet<Object>();
		// getMulResult gives the selected positions; each becomes a File, and the Set drops
		// duplicates.
		for (Integer i : getMulResult()) {
			files.add(new File(getPath(i.intValue())));
		}
		return files;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> files = new ArrayList<Object>(mFiles.size());
		for (FeLogicFile f : mFiles) {
			files.add(new File(f.getPath()));
		}
		return files;
	}

	/**
	 * 本地文件
	 */
	static class LocalFeLogicFile implements FeLogicFile {
		/**
		 * Not final, because renameTo replaces it so the wrapper follows the renamed file.
		 */
		private File mFile;
		/**
		 * Null for wrappers made by getLocalFeLogicFileInstance; children made by getFile and
		 * listFiles inherit whatever provider this one has.
		 */
		private LocalFileDataProvider mProvider;

		LocalFeLogicFile(File file, LocalFileDataProvider provider) {
			mFile = file;
			mProvider = provider;
		}

		public String getName() {
			return mFile.getName();
		}

		public String getPath() {
			return mFile.getPath();
		}

		public String getHumanReadablePath() {
			return mFile.getPath();
		}

		public FeLogicFile getFile(FeLogicFile dir, String name) {
			// Uses dir's path, not this file's, so any wrapper can build a child of another
			// directory.
			return new LocalFeLogicFile(new File(dir.getPath(), name), mProvider);
		}

		public boolean create(String name, int type) {
			File f = new File(mFile, name);
			// Type 1 makes a directory and any other type an empty file; both return false when
			// the entry already exists.
			if (type == 1) {
				return f.mkdir();
			}
			try {
				return f.createNewFile();
			} catch (IOException e) {
				// An IO error, such as a missing parent directory, becomes false.
				return false;
			}
		}

		public boolean exists() {
			return mFile.exists();
		}

		public int getType() {
			// Type 1 means directory; 0 covers everything else, including a path that does not
			// exist.
			return mFile.isDirectory() ? 1 : 0;
		}

		public boolean delete() {
			// File.delete removes only empty directories, so a non-empty folder returns false.
			return mFile.delete();
		}

		/** 在同一目录中改名 **/
		public boolean renameTo(String name) {
			// The new name stays in the same parent, so "/a/b.txt" renamed to "c.txt" becomes
			// "/a/c.txt"; mFile changes only when the rename succeeds.
			File dest = new File(mFile.getParentFile(), name);
			if (mFile.renameTo(dest)) {
				mFile = dest;
				return true;
			}
			return false;
		}

		public FeLogicFile[] listFiles() {
			// Unlike gotoDir, this keeps hidden entries and does not sort.
			File[] files = mFile.listFiles();
			if (files == null) {
				return null;
			}
			FeLogicFile[] result = new FeLogicFile[files.length];
			for (int i = 0; i < files.length; i++) {
				result[i] = new LocalFeLogicFile(files[i], mProvider);
			}
			return result;
		}

		public boolean mkdir() {
			return mFile.mkdir();
		}

		public InputStream getInputStream() {
			try {
				// A missing or unreadable file gives null instead of an exception.
				return new FileInputStream(mFile);
			} catch (IOException e) {
				return null;
			}
		}

		public OutputStream getOutputStream() {
			try {
				// Opening truncates an existing file; a path that cannot be opened gives null.
				return new FileOutputStream(mFile);
			} catch (IOException e) {
				return null;
			}
		}

		public long length() {
			// Both length and getSize report File.length, which is 0 for a missing file.
			return mFile.length();
		}

		public long getSize() {
			return mFile.length();
		}

		public long lastModified() {
			return mFile.lastModified();
		}

		public FeDataProvider getAttachedDataProvider() {
			return mProvider;
		}

		/** 根目录的上级是路径为null的虚拟目录 **/
		public FeLogicFile getParentLogicFile() {
			File parent = mFile.getParentFile();
			if (parent == null) {
				return new FakeFeLogicFileDir(new ArrayList<FeLogicFile>(), null);
			}
			return new LocalFeLogicFile(parent, mProvider);
		}

		public boolean isSupported() {
			return true;
		}

		public boolean isSupportFolderDelete() {
			return true;
		}
	}
}
