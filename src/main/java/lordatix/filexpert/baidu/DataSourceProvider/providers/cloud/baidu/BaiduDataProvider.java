/*
 * Presents a cloud disk's folder listing to the file lister and carries out its file operations
 * through a BaiduCLoudDiskUtil. gotoDir fetches a listing and strips the space prefix from each
 * path. It then keeps two lists in the same order, indexed by position: the raw FileData records
 * (datas) and the light BaiduFile display rows (items). It also keeps the listed folder itself as
 * baseData and baseItem. Clicks, the view provider and the pasteboard read these lists by position
 * and wrap entries as BaiduLogicFile objects, which send delete, rename, mkdir and listing back to
 * the same util. Copy and cut inside the cloud go entry by entry through the util, while
 * performCopy picks upload or download by which side belongs to a LocalFileDataProvider.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.clouddriveapi.BasicOjbects;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.CopyOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.InternalOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudGallery;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

public class BaiduDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, InternalOperationProvider, CopyOperationProvider, CloudGallery {

	/**
	 * Every listing, copy, move, upload, download and BaiduLogicFile operation goes through this
	 * object, so replacing it changes the backend for all of them.
	 */
	private BaiduCLoudDiskUtil util = new BaiduCLoudDiskUtil();

	private BasicOjbects.FileData baseData;//当前listing的path
	/**
	 * Display-side twin of baseData; getListingPath reads its path, so it stays null until the
	 * first successful gotoDir.
	 */
	private BaiduFile baseItem;
	private List<BasicOjbects.FileData> datas;//当前目录下的子文件数据

	/**
	 * After gotoDir it has the same order and length as datas, so one position indexes both lists.
	 */
	private List<BaiduFile> items;

	public BaiduDataProvider(FileLister lister, DataViewProvider viewProvider, int activeTabMode) {
		super(lister, viewProvider, activeTabMode);
	}

	/** 其它云盘(Dropbox、Kanbox、SugarSync)以自己的util共用这个数据源 **/
	protected BaiduDataProvider(FileLister lister, DataViewProvider viewProvider, int activeTabMode,
			BaiduCLoudDiskUtil util) {
		// Chains to the public constructor first, which creates the default util, and only then
		// overrides it.
		this(lister, viewProvider, activeTabMode);
		this.util = util;
	}

	/**
	 * Returns null only before any listing; an out-of-range position throws from List.get.
	 */
	BasicOjbects.FileData getFileData(int position) {
		return datas != null ? datas.get(position) : null;
	}

	/**
	 * Also returns null for an empty listing, which the view provider's null check relies on.
	 */
	BaiduFile getBaiduFile(int position) {
		return (items != null && !items.isEmpty()) ? items.get(position) : null;
	}

	@Override
	public String getPath(int index) {
		return null;
	}

	@Override
	public String getPath(String filename) {
		return null;
	}

	@Override
	public String getListingPath() {
		return baseItem != null ? baseItem.path : null;
	}

	/**
	 * Clears the lists in place instead of replacing them. It builds the parent record from the
	 * requested path because an empty result has no child to take it from.
	 */
	private void initForEmptyDir(String path, DIR_ENTER_MODE mode) {
		if (datas != null)
			datas.clear();
		if (items != null)
			items.clear();
		baseData = new BasicOjbects.FileData();
		baseData.setPath(path);
		baseItem = new BaiduFile();
		baseItem.path = path;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// A null list means failure: the method returns -1 and leaves the current listing
		// untouched. Otherwise it returns the entry count, which is 0 for an empty folder.
		List<BasicOjbects.FileData> list = util.list(path);
		if (list == null) {
			return -1;
		} else {
			datas = list;
			int size = datas.size();
			if (size == 0) {
				initForEmptyDir(path, mode);
			} else {
				// Paths are cleaned before baseData and items are built, so both use the
				// prefix-free form.
				initDatas();//转换baidu返回的文件路径
				// The parent folder is taken from the first child's GetParentDir, since all
				// entries of one listing share it.
				baseData = createBaseData(datas.get(0));//创建parent 路径数据
				baseItem = createBaiduFile(baseData);
				items = new ArrayList<BaiduFile>(size);
				for (int i = 0; i < size; i++)
					items.add(createBaiduFile(datas.get(i)));//原始数据
			}
			return size;
		}
	}

	/**
	 * 去掉路径中第一个":"及其之前的空间前缀
	 */
	private void initDatas() {
		for (BasicOjbects.FileData d : datas){
			String p = d.getPath();
			if(p.contains(":"))
				d.setPath(p.substring(p.indexOf(":") + 1));
		}
	}

	/**
	 * Builds a directory record that holds only the parent path; name and size stay unset.
	 */
	private BasicOjbects.FileData createBaseData(BasicOjbects.FileData fileData) {
		BasicOjbects.FileData bd = new BasicOjbects.FileData();
		bd.setPath(fileData.GetParentDir());
		bd.setIs_directory(true);
		return bd;
	}

	/**
	 * Copies the display fields out of a record and maps is_directory to FileType.DIR or FILE.
	 */
	private BaiduFile createBaiduFile(BasicOjbects.FileData fileData) {
		BaiduFile bf = new BaiduFile();
		bf.name = fileData.getFilename();
		bf.path = fileData.getPath();
		bf.parent = fileData.GetParentDir();
		bf.size = fileData.getFile_size();
		bf.type = (fileData.is_directory() ? BaiduKeys.FileType.DIR : BaiduKeys.FileType.FILE);
		return bf;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public int getHandleMode() {
		return Mode.BAIDU_CLOUD_DISK;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null, not an empty list, while items has never been built; after an empty folder
		// that clears an existing list, the result is an empty list.
		List<String> filenames = null;
		if (items == null)
			return filenames;

		filenames = new ArrayList<String>(items.size());
		for (int i = 0; i < items.size(); i++)
			filenames.add(items.get(i).name);
		return filenames;
	}

	@Override
	public String getName(int position) {
		// Returns an empty string when no listing exists yet.
		return items != null?items.get(position).name:"";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int i, long l) {
		boolean handled = false;
		FeLogicFile file = getWritableLogicFile(i);
		if (file == null)
			return handled;

		LongClickListener.popupMenu(file, getLister());
		handled = true;

		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
		if (items == null || items.isEmpty())
			return;

		BaiduFile bf = items.get(i);
		if (bf == null)
			return;
		// Folders are entered forward through the lister with this provider's mode; files are
		// opened through FileOperator as a logic file.
		if (bf.type == BaiduKeys.FileType.DIR) {
			getLister().gotoDirGeneric(items.get(i).path, DIR_ENTER_MODE.FORWARD,
					getHandleMode());
		} else {
			FileOperator.open_cloud_file(getWritableLogicFile(i), getLister());
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile dest, FileCopyWorker worker) {
		// Null or empty input fails early. Progress max is set to the number of entries and one
		// unit is added per copied entry. The loop stops with false at the first entry that is not
		// a BaiduLogicFile or that the util fails to copy, and earlier entries stay copied.
		if (src == null || dest == null || src.isEmpty()) {
			return false;
		}
		if (worker != null) {
			worker.updateProgressMax(src.size());
			worker.updateProgressValue(0);
		}
		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}
			boolean res = util.copy(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!res)
				return false;
			if (worker != null) {
				worker.updateProgressValue();
			}
		}
		return true;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile dest, FileCopyWorker worker) {
		if (src == null || dest == null || src.isEmpty()) {
			return false;
		}
		if (worker != null) {
			worker.updateProgressMax(src.size());
			worker.updateProgressValue(0);
		}
		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}
			boolean res = util.move(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!res)
				return false;
			if (worker != null) {
				worker.updateProgressValue();
			}
		}
		return true;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Turns each selected position into a BaiduLogicFile over the raw record. Positions index
		// datas, so the selection must come from the current listing.
		Set<Integer> res = getMulResult();
		Set<Object> set = new HashSet<Object>(res.size());
		for (int i : res) {
			BaiduLogicFile lf = new BaiduLogicFile(datas.get(i));
			set.add(lf);
		}
		return set;
	}


	@Override
	public Object getSinglePasteDataCopy(int position) {
		// Returns a copy only for a position that is valid in both datas and items. For example,
		// with 3 entries positions 0 to 2 succeed and 3 or -1 give null.
		return (datas != null)&&(items != null)&&(position >= 0)&&(position <= datas.size() - 1)&&(position <= items.size() - 1)? new BaiduLogicFile(datas.get(position)) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		// Builds a record for any cloud path, flagged as a directory, without asking the server.
		BasicOjbects.FileData data = new BasicOjbects.FileData();
		data.setPath(fullpath);
		data.setIs_directory(true);
		return new BaiduLogicFile(data);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// Returns null before a listing exists; after that the index must lie within the current
		// listing.
		return (datas != null && items != null) ? new BaiduLogicFile(datas.get(index)) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object userData) {
		// Passes through objects this provider put on the pasteboard; anything else maps to null.
		return !(userData instanceof BaiduLogicFile) ? null : (FeLogicFile) userData;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps baseData, the folder currently listed, so it can act as a paste target.
		return new BaiduLogicFile(baseData);
	}

	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile target, FeProgressWorker worker) {
		//src也有可能是本地文件...
		if ((src.getAttachedDataProvider() instanceof LocalFileDataProvider)) { // 上传
			return doUpload(src, target, worker);
		}
		if ((target.getAttachedDataProvider() instanceof LocalFileDataProvider)) { // 下载
			return doDownload(src, target, worker);
		}
		return false;
	}

	//src是个本地文件
	private boolean doUpload(FeLogicFile src, FeLogicFile target, FeProgressWorker worker) {
		// Uploads the local file at src's path into the cloud folder given by target's path.
		if (!(target instanceof BaiduLogicFile)) {
			return false;
		}
		return util.upload(target.getPath(), new File(src.getPath()), worker);
	}

	private boolean doDownload(FeLogicFile src, FeLogicFile target, FeProgressWorker worker) {
		// Null sides fail; after that the source's FileType chooses folder download or single-file
		// download.
		if (src == null || target == null) {
			return false;
		}
		//target是个本地文件
		if (src.getType() == BaiduKeys.FileType.DIR) {
			return doDownloadDir(src, target, worker);
		} else if (src.getType() == BaiduKeys.FileType.FILE) {
			return doDownloadFile(src, target, worker);
		}
		return false;
	}

	//目录下载不支持
	private boolean doDownloadDir(FeLogicFile src, FeLogicFile target, FeProgressWorker worker) {
		return false;
	}

	private boolean doDownloadFile(FeLogicFile src, FeLogicFile target, FeProgressWorker worker) {
		// The local destination is the target folder plus the source name, for example /sdcard/dl
		// and a.txt give /sdcard/dl/a.txt. An existing file there is deleted first, and the util
		// receives the parent folder, not this path.
		File targetFile = new File(target.getPath() + File.separator + src.getName());
		if(targetFile.exists()) targetFile.delete();

		return util.downloadFile(((BaiduLogicFile) src).getData(), targetFile.getParentFile(), worker);
	}

	/**
	 * 在后台线程中设置公共空间，立即返回空字符串
	 * @param path
	 * @param mode
	 */
	public String setPublicPath(final String path, final int mode) {
		final String res = "";
		// util.setPublicPath runs on a new thread, so the caller does not wait for it.
		Thread t = new Thread(){
			public void run() {
				util.setPublicPath(path, mode);
			}
		};
		t.start();
		return res;
	}

	/**
	 * 云盘文件分享
	 * @param path 要分享文件或文件夹的路径
	 * @param mode
	 * @return
	 */
	public boolean shareTo(String path, int mode){
		// Runs on the calling thread, unlike setPublicPath.
		return util.shareTo(path, mode);
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Uses the lister's current provider rather than this instance and lists its current
		// folder; any other provider type yields null.
		FeDataProvider p = FileLister.getCurrentProvider();
		if( p instanceof BaiduDataProvider){
			BaiduDataProvider pp = (BaiduDataProvider)p;
			return (pp.getCurrentPathLogicFile() != null)?pp.getCurrentPathLogicFile().listFiles():null;
		}
		return null;
	}

	/**
	 * Pasteboard and operation handle for one cloud entry. As an inner class it uses the outer
	 * provider's util, so its operations follow the backend that provider was built with.
	 */
	class BaiduLogicFile implements FeLogicFile {

		private BasicOjbects.FileData data;
		/**
		 * False only for placeholders made by getFile; exists reports this flag without asking the
		 * server.
		 */
		private boolean exist = true;

		BaiduLogicFile(BasicOjbects.FileData data) {
			this.data = data;
		}

		BasicOjbects.FileData getData() {
			return data;
		}

		@Override
		public InputStream getInputStream() {
			// No streams are offered here; transfers go through the util's upload and download in
			// performCopy.
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return data.getFilename();
		}

		@Override
		public String getHumanReadablePath() {
			return data.getPath();
		}

		@Override
		public boolean delete() {
			return util.delete(data);
		}

		@Override
		public boolean renameTo(String name) {
			return util.rename(data, name);
		}

		@Override
		public boolean create(String name, int type) {
			// Only folders can be created: FileType.DIR calls util.mkdir on this path plus a
			// separator plus the name, and any other type returns false.
			String path = data.getPath();
			if (!path.endsWith(File.separator))
				path += File.separator;
			return (type == BaiduKeys.FileType.DIR) ? util.mkdir(path + name) : false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return data.is_directory() ? BaiduKeys.FileType.DIR : BaiduKeys.FileType.FILE;
		}

		@Override
		public long getSize() {
			return data.getFile_size();
		}

		@Override
		public long lastModified() {
			return data.getLocal_mtime();
		}

		@Override
		public long length() {
			return data.getFile_size();
		}

		@Override
		public boolean isSupported() {
			return data != null;
		}

		@Override
		public boolean mkdir() {
			return util.mkdir(data.getPath());
		}

		@Override
		public String getPath() {
			return data.getPath();
		}

		@Override
		public FeLogicFile[] listFiles() {
			// Lists the folder again on every call. A failed listing gives null; otherwise each
			// raw record becomes one BaiduLogicFile.
			List<BasicOjbects.FileData> list = util.list(data.getPath());
			FeLogicFile[] ffs = null;
			if (list == null)
				return ffs;
			ffs = new FeLogicFile[list.size()];
			for (int i = 0; i < ffs.length; ++i) {
				BasicOjbects.FileData data = list.get(i);
				createBaiduFile(data);
				BaiduLogicFile lf = new BaiduLogicFile(data);
				ffs[i] = lf;
			}
			return ffs;
		}

		//返回当前目录下尚不存在的文件
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			// The path is built from this entry's own path, not from the parent argument. For
			// example, /docs and b.txt give /docs/b.txt, and the result is marked as not existing.
			BasicOjbects.FileData d = new BasicOjbects.FileData();
			String path = data.getPath();
			if (!path.endsWith(File.separator))
				path += File.separator;
			d.setPath(path + name);
			d.setFilename(name);
			BaiduLogicFile newFile = new BaiduLogicFile(d);
			newFile.exist = false;
			return newFile;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			// Lets performCopy tell cloud files apart from LocalFileDataProvider files.
			return BaiduDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}//~inner class
}
