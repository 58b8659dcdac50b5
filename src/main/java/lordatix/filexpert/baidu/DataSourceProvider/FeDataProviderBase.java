/*
 * Shared base for the file list data providers. It holds the owning FileLister, the tab number and
 * the view provider. It keeps the multi-selection as a set of list indices, cleared on exit, on
 * leaving a directory and after an operation. It also supplies helpers that subclasses build on: a
 * sort comparator driven by settings, path joining for navigation, conversion of paths to logical
 * files, and a recursive, case-insensitive name search. FakeFeLogicFileDir wraps any list of
 * logical files as a directory that cannot be modified.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DirTreeHelper;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import valvolio.java.BackgroudTask.BackgroudTask;

/**
 * 数据提供者的基类：保存所属的FileLister、tab和视图提供者，维护多选结果，
 * 提供排序比较器和通用的按文件名搜索。
 */
public abstract class FeDataProviderBase implements FeDataProvider {
	private FileLister mLister;
	private DataViewProvider mViewProvider;
	private int mTab;
	/**
	 * Holds indices into the current list, not files. They go stale when the list changes, which
	 * is why they are cleared on navigation and after operations.
	 */
	private Set<Integer> mMulResult = new HashSet<Integer>();
	private List<FeLogicFile> mSearchResult = new ArrayList<FeLogicFile>();
	/**
	 * volatile, so an endSearch from another thread is seen by the running search loop.
	 */
	private volatile boolean mSearchEnded;
	/**
	 * For subclasses that search applications. cleanResult clears it only when it has been set.
	 */
	protected List<ApplicationInfo> seachAppResult;

	public FeDataProviderBase(FileLister lister, DataViewProvider viewProvider, int tab) {
		mLister = lister;
		mViewProvider = viewProvider;
		mTab = tab;
	}

	/**
	 * Uses the FileLister singleton and no view provider; attachViewProvider can set one later.
	 */
	public FeDataProviderBase(int tab) {
		this(FileLister.getInstance(), null, tab);
	}

	public FileLister getLister() {
		return mLister;
	}

	@Override
	public int getTab() {
		return mTab;
	}

	@Override
	public void attachViewProvider(DataViewProvider provider) {
		mViewProvider = provider;
	}

	@Override
	public DataViewProvider getViewProvider() {
		return mViewProvider;
	}

	@Override
	public boolean isProcessOperationLifyCycle() {
		return false;
	}

	@Override
	public boolean isSavedOnExit() {
		return false;
	}

	@Override
	public void onProviderCreated() {
	}

	@Override
	public void onProviderExit() {
		mMulResult.clear();
	}

	@Override
	public void onProviderChange(DIR_ENTER_MODE mode) {
	}

	@Override
	public boolean backProcess() {
		return false;
	}

	@Override
	public String getWaitMessage() {
		return mLister.getString(R.string.wait_title);
	}

	/** 数据项总数，即当前列表名称的个数 **/
	@Override
	public int getDataCount() {
		// The count follows the subclass's getContentsNames, and a null list counts as zero.
		List<String> names = getContentsNames();
		return names == null ? 0 : names.size();
	}

	@Override
	public void setChecked(int index, boolean flag) {
		if (flag) {
			mMulResult.add(index);
		} else {
			mMulResult.remove(index);
		}
	}

	@Override
	public boolean isChecked(int index) {
		return mMulResult.contains(index);
	}

	@Override
	public void selectAll(boolean isChecked) {
		mMulResult.clear();
		if (isChecked) {
			// Selects indices 0 to count-1. With count 5, the set becomes {0,1,2,3,4}.
			int count = getDataCount();
			for (int i = 0; i < count; i++) {
				mMulResult.add(i);
			}
		}
	}

	@Override
	public boolean isSelectAll() {
		int count = getDataCount();
		// An empty list never counts as all selected.
		return count > 0 && mMulResult.size() == count;
	}

	@Override
	public Set<Integer> getMulResult() {
		return mMulResult;
	}

	@Override
	public void onSettingsChanged() {
	}

	/** 进入另一个目录时清除多选结果，刷新时保留 **/
	@Override
	public void beforeGotoDir(String name, DIR_ENTER_MODE mode) {
		if (mode != DIR_ENTER_MODE.REFRESH) {
			mMulResult.clear();
		}
	}

	@Override
	public void afterGotoDir() {
	}

	@Override
	public void onOperationDone(int opCookie) {
		mMulResult.clear();
	}

	/** 当前的排序方式，为R.string.sort_by_*之一 **/
	public int getSortMode() {
		return mLister.mSettings.getSortMode();
	}

	/** 按当前排序方式比较逻辑文件，目录总在文件之前 **/
	public Comparator<FeLogicFile> getFeLogicFileComparator() {
		final int mode = getSortMode();
		return new Comparator<FeLogicFile>() {
			@Override
			public int compare(FeLogicFile a, FeLogicFile b) {
				// When types differ, a type-1 entry goes first.
				if (a.getType() != b.getType()) {
					return a.getType() == 1 ? -1 : 1;
				}
				int r = 0;
				switch (mode) {
				case R.string.sort_by_size:
					r = compareLong(a.length(), b.length());
					break;
				case R.string.sort_by_last_modify:
					// The arguments are swapped so the newest entry comes first.
					r = compareLong(b.lastModified(), a.lastModified());
					break;
				case R.string.sort_by_type:
					// Extensions are compared after lowercasing, so a.PNG and b.png tie and fall
					// through to the name.
					r = extension(a.getName()).compareTo(extension(b.getName()));
					break;
				}
				// Ties, and any mode not listed (such as name sort), fall back to case-insensitive
				// name order.
				return r != 0 ? r : a.getName().compareToIgnoreCase(b.getName());
			}
		};
	}

	private static int compareLong(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		// Takes the text after the last dot, lowercased, so archive.tar.gz gives gz. A name with
		// no dot has an empty extension.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	/** 去掉已经不存在的文件 **/
	public List<FeLogicFile> validateData(List<FeLogicFile> files) {
		List<FeLogicFile> valid = new ArrayList<FeLogicFile>(files.size());
		for (FeLogicFile f : files) {
			// Null entries are dropped as well as missing files.
			if (f != null && f.exists()) {
				valid.add(f);
			}
		}
		return valid;
	}

	/** 由路径得到tab中对应数据提供者的逻辑文件，得不到的路径略去 **/
	public List<FeLogicFile> createLogicFileFromPathAndTab(List<String> paths, int tab) {
		List<FeLogicFile> files = new ArrayList<FeLogicFile>(paths.size());
		for (String path : paths) {
			// Paths the factory cannot resolve for the tab return null and are left out, so the
			// result may be shorter than the input.
			FeLogicFile f = FeLogicFileFactory.getFeLogicFileFromTab(path, tab);
			if (f != null) {
				files.add(f);
			}
		}
		return files;
	}

	/**
	 * 由当前路径和进入方式得到新路径：前进时进入子目录name，后退时回到上级目录，刷新时不变
	 */
	public String processPath(String name, String currentPath, DIR_ENTER_MODE mode) {
		if (mode == DIR_ENTER_MODE.BACK) {
			// Going back ignores name and delegates to DirTreeHelper.
			return DirTreeHelper.getPreviousDir(currentPath);
		}
		if (mode == DIR_ENTER_MODE.REFRESH || name == null) {
			return currentPath;
		}
		// A null current path, or an absolute name, returns name unchanged. For example, name /mnt
		// gives /mnt.
		if (currentPath == null || name.startsWith(File.separator)) {
			return name;
		}
		// Adds a separator only when needed. Both /sdcard with DCIM and /sdcard/ with DCIM give
		// /sdcard/DCIM.
		return currentPath.endsWith(File.separator) ? currentPath + name
				: currentPath + File.separator + name;
	}

	/** 把选中的项目包装成一个虚拟目录 **/
	public FeLogicFile getFakeDir(Set<Integer> selected) {
		List<FeLogicFile> files = new ArrayList<FeLogicFile>();
		// Only a FeLogicFileDataProvider contributes files; any other provider yields an empty
		// fake directory.
		if (this instanceof FeLogicFileDataProvider) {
			FeLogicFileDataProvider p = (FeLogicFileDataProvider) this;
			for (Integer i : selected) {
				// Selected indices with no writable file are skipped.
				FeLogicFile f = p.getWritableLogicFile(i.intValue());
				if (f != null) {
					files.add(f);
				}
			}
		}
		return new FakeFeLogicFileDir(files, "SELECTED");
	}

	/*************** 搜索(SearchResultDataSource) ****************/

	public void cleanResult() {
		mSearchResult.clear();
		if (seachAppResult != null) {
			seachAppResult.clear();
		}
	}

	public List<FeLogicFile> getSearchResults() {
		return mSearchResult;
	}

	public List<ApplicationInfo> getSearchAppResults() {
		return seachAppResult;
	}

	public void endSearch() {
		mSearchEnded = true;
	}

	/**
	 * 从当前目录开始递归查找文件名包含filterString(不区分大小写)的文件
	 */
	public void performSearch(String filterString, BackgroudTask task) {
		// Results are cleared and the stop flag reset before any checks, so an early return still
		// leaves empty results.
		cleanResult();
		mSearchEnded = false;
		if (!(this instanceof FeLogicFileDataProvider)) {
			return;
		}
		FeLogicFile dir = ((FeLogicFileDataProvider) this).getCurrentPathLogicFile();
		// A null or empty filter, or no current directory, means no search at all.
		if (dir != null && filterString != null && filterString.length() > 0) {
			task.setText(mLister.getString(R.string.searching), mLister);
			// The filter and the names are lowercased with the same default locale, so the
			// contains test ignores case.
			search(dir, filterString.toLowerCase(Locale.getDefault()), task);
		}
	}

	private void search(FeLogicFile dir, String filter, BackgroudTask task) {
		// A directory that cannot be listed gives null and is skipped.
		FeLogicFile[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (FeLogicFile f : files) {
			// The stop checks run for every entry, so endSearch or a user cancel unwinds the whole
			// recursion.
			if (mSearchEnded || task.isCancelByUser()) {
				return;
			}
			if (f.getName().toLowerCase(Locale.getDefault()).contains(filter)) {
				mSearchResult.add(f);
			}
			// Matching happens before descent, so a matching folder is added before its contents.
			if (f.getType() == 1) {
				search(f, filter, task);
			}
		}
	}

	/**
	 * 虚拟目录：列出给定的文件，用于分类列表、搜索结果和多选
	 */
	public static class FakeFeLogicFileDir implements FeLogicFile {
		/**
		 * mPath serves as the name, the path and the readable path alike.
		 */
		private List<FeLogicFile> mFiles;
		private String mPath;

		public FakeFeLogicFileDir(List<FeLogicFile> files, String path) {
			mFiles = files;
			mPath = path;
		}

		public String getName() {
			return mPath;
		}

		public String getPath() {
			return mPath;
		}

		public String getHumanReadablePath() {
			return mPath;
		}

		/**
		 * Ignores dir and returns the first listed file whose name matches exactly, or null.
		 */
		public FeLogicFile getFile(FeLogicFile dir, String name) {
			for (FeLogicFile f : mFiles) {
				if (f.getName().equals(name)) {
					return f;
				}
			}
			return null;
		}

		/**
		 * Every change request refuses by returning false, and both stream getters return null.
		 */
		public boolean create(String name, int type) {
			return false;
		}

		public boolean exists() {
			return true;
		}

		/**
		 * Reports type 1, so comparators and search treat it as a directory.
		 */
		public int getType() {
			return 1;
		}

		public boolean delete() {
			return false;
		}

		public boolean renameTo(String name) {
			return false;
		}

		public FeLogicFile[] listFiles() {
			return mFiles.toArray(new FeLogicFile[mFiles.size()]);
		}

		public boolean mkdir() {
			return false;
		}

		public InputStream getInputStream() {
			return null;
		}

		public OutputStream getOutputStream() {
			return null;
		}

		public long length() {
			return getSize();
		}

		/**
		 * Size is the sum of length() over the listed files; for example, 10 and 25 bytes give 35.
		 */
		public long getSize() {
			long size = 0;
			for (FeLogicFile f : mFiles) {
				size += f.length();
			}
			return size;
		}

		public long lastModified() {
			return 0;
		}

		public FeDataProvider getAttachedDataProvider() {
			return null;
		}

		public FeLogicFile getParentLogicFile() {
			return null;
		}

		public boolean isSupported() {
			return true;
		}

		public boolean isSupportFolderDelete() {
			return false;
		}
	}
}
