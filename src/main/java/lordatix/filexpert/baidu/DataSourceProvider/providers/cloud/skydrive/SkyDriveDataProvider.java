/*
 * Presents a SkyDrive account as a browsable data source: gotoDir fetches a folder and then its
 * "/files" listing through one LiveConnectClient, and caches the children in dataFiles. The
 * index-based getters, the click handlers and the view provider all read that cache by list
 * position. A stack of folder ids records where forward navigation came from, so BACK can pop it.
 * The stack is created only when gotoDir goes to "/", so that call has to come before any BACK.
 * SkyDriveLogicFile wraps each remote object and turns delete, rename, mkdir, listing and download
 * into Live API calls, while performCopy handles copies inside the cloud and uploads from local
 * storage.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveAudio;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveFolder;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveObject;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDrivePhoto;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveVideo;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.DirTreeHelper;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

/**
 * 把SkyDrive作为一个数据源放置在FileExpert的管理下
 */
public class SkyDriveDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider,CloudGallery {
	
	/**
	 * Built from SkyDriveUtil.session when the provider is constructed; every remote call here,
	 * including those made by SkyDriveLogicFile, goes through this client.
	 */
	private LiveConnectClient mClient = new LiveConnectClient(SkyDriveUtil.session);
	/**
	 * Live object path used as the id of the root folder; it is also what BACK falls back to when
	 * the stack is empty.
	 */
	private static final String HOME_FOLDER  = "me/skydrive";
	/**
	 * Folder fetched by the last gotoDir whose first request succeeded; REFRESH re-reads its id
	 * and forward navigation pushes it.
	 */
	private SkyDriveLogicFile mCurrentFolder;
	/**
	 * Display path of the shown listing, null until the first full listing succeeds.
	 */
	private String path = null;

	/**
	 * Children of the current folder in server order; every position used by getName,
	 * getWritableLogicFile and the click handlers indexes this list.
	 */
	private List<SkyDriveLogicFile> dataFiles;
	
	/**
	 * Holds folder ids, not display paths, so BACK can request the previous folder directly.
	 */
	private Stack<String> pathWay;
	
	/**
	 * Lower-case extensions compared exactly in performCopy; an upload from local storage whose
	 * extension is not listed is refused before any request.
	 */
	private String []extendAllowed = {"3g2", "3gp","ai","bmp","chm",
			"doc","docm","docx","dot","dotx",
			"epub",
			"gif",
			"jpeg","jpg",
			"mp4",
			"one",
			"pdf","png",
			"pot","potm","potx","pps","ppsm","ppsx","ppt","pptm","pptx",
			"psd",
			"tif", "tiff","txt",
			"xls","xlsb","xlsm","xlsx",
			"wav","webp","wmv"
	};
	
	public SkyDriveDataProvider(FileLister owner, DataViewProvider provider, int openingTabIndex) {
		super(owner, provider, openingTabIndex);
	}

	@Override
	public String getPath(int index) {
		return getName(index);
	}

	@Override
	public String getPath(String fileName) {
		return null;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	/**
	 * Returns the number of children listed, or 0 when either request throws or reports an error.
	 * The mode picks the folder id, then the folder and its "/files" are fetched in that order.
	 * For example, opening "Docs" from "/" calls this with "/Docs" and FORWARD: "Docs" is matched
	 * among the folders in dataFiles, its id becomes entry, and the old folder id is pushed.
	 */
	@Override
	public int gotoDir(String newPath, DIR_ENTER_MODE mode) {
		int count = 0;
		LiveOperation operation = null;
		
		// Asking again for the shown path becomes a REFRESH, so the same folder is re-read and
		// nothing is pushed.
		if(newPath.equals(path)){
			mode = DIR_ENTER_MODE.REFRESH;
		}
		String entry = null;
		// BACK picks the folder from the stack, not from newPath; newPath only becomes the
		// displayed path.
		if(mode == DIR_ENTER_MODE.BACK){
			if(!pathWay.isEmpty()){
				entry = pathWay.pop();
			}
			else{
				entry = HOME_FOLDER;
			}
		}
		else if(mode == DIR_ENTER_MODE.REFRESH){
			if(mCurrentFolder != null){
				entry = mCurrentFolder.getId();
			}
		}
		else{
			// Only folders (type 1) in the current listing are matched, by exact name; no match
			// leaves entry null and pushes nothing.
			if(!newPath.equals("/")){
				if(dataFiles != null){
					String name = DirTreeHelper.getNameFromPath(newPath);
					for(SkyDriveLogicFile f:dataFiles){
						if(f.getType() == 1){
							if(name.equals(f.getName())){
								entry = f.getId();
								// 记住当前目录，以便返回
								if(mCurrentFolder != null){
									pathWay.push(mCurrentFolder.getId());
								}
								break;
							}
						}
					}
				}
			}
			else{
				entry = HOME_FOLDER;
				// Going to "/" again keeps the existing stack and its entries.
				if(pathWay == null){
					pathWay = new Stack<String>();
				}
			}
		}
		try {
			operation = mClient.get(entry);
		} catch (LiveOperationException e) {
			e.printStackTrace();
			return count;
		}
		
		
		JSONObject result = operation.getResult();
		if (!result.has("error")) {
			// The current folder is replaced before the children request, so if that request
			// fails, dataFiles and path still describe the previous folder.
			mCurrentFolder = new SkyDriveLogicFile(SkyDriveObject.create(result),newPath);
			try {
				operation = mClient.get(entry+"/files");
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return count;
			}
			result = operation.getResult();
			
		    if (!result.has("error")) {
		    	if(dataFiles == null){
					dataFiles = new ArrayList<SkyDriveLogicFile>();
		    	}
		    	else{
		    		dataFiles.clear();
		    	}
		        JSONArray data = result.optJSONArray("data");
		        for (int i = 0; i < data.length(); i++) {
		        	// No separator is added: newPath "/" and name "a.txt" give "/a.txt".
		        	dataFiles.add(new SkyDriveLogicFile(SkyDriveObject.create(data.optJSONObject(i)),
		        			newPath+SkyDriveObject.create(data.optJSONObject(i)).getName()));
		        }
		        path = newPath;
		        count = data.length();
		    }
		}

		return count;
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
		return Mode.SKYDRIVE_MODE;
	}

	/**
	 * Null before the first listing; otherwise one name per cached child, in listing order.
	 */
	@Override
	public List<String> getContentsNames() {
		List<String> nameList = null;
		if (dataFiles == null) {
			nameList = null;
		} else {
			nameList = new ArrayList<String>(dataFiles.size());
			for (int i = 0; i < dataFiles.size(); i++) {
				nameList.add(getName(i));
			}
		}
		return nameList;
	}

	@Override
	public String getName(int index) {
		return dataFiles == null ? null : dataFiles.get(index).getName();
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/**
	 * Returns the cached SkyDriveLogicFile objects themselves, so paste items share state with the
	 * listing.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> res = new ArrayList<Object>();
		for(SkyDriveLogicFile lf: dataFiles)
			res.add(lf);
		return res;
	}

	/**
	 * Maps each selected index from getMulResult to its cached file; the "copy" is the same
	 * object.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> res = new HashSet<Object>();
		Set<Integer> allSelects = getMulResult();
		for(int index:allSelects){
			res.add(getSinglePasteDataCopy(index));
		}
		return res;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return getWritableLogicFile(index);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return dataFiles.get(index);
	}

	/**
	 * Paste items come from the snapshots above, which hold FeLogicFile objects, so the cast
	 * restores them.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object pasteItem) {
		return (FeLogicFile)pasteItem;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mCurrentFolder;
	}
	/**
	 * Looks at whichever provider FileLister reports as current, not this instance; if that is a
	 * SkyDrive provider with a folder loaded, it lists that folder by a fresh remote request, and
	 * otherwise returns null.
	 */
	@Override
	public FeLogicFile [] getAllPicsDir(){
		FeDataProvider p = FileLister.getCurrentProvider();
		if(p instanceof SkyDriveDataProvider){
			SkyDriveDataProvider pp = (SkyDriveDataProvider) p;
			if(pp.getCurrentPathLogicFile() != null){
				return pp.getCurrentPathLogicFile().listFiles();
			}
		}
		return null;
	}
	/**
	 * Returns true only when the chosen remote call completes without an exception. When both
	 * sides are SkyDrive files the server copies the source into the destination folder. When only
	 * the destination is, the source stream is uploaded under the source's name. Any other
	 * destination returns false.
	 */
	@Override
	public boolean performCopy(FeLogicFile from_rif, FeLogicFile to_parent,
			FeProgressWorker pWorker) {
		
		boolean goon = true;
		// Uploads from local storage go ahead only when the extension, in lower case, matches an
		// entry in extendAllowed. A rejected file returns false and nothing is sent.
		if(from_rif.getAttachedDataProvider() instanceof LocalFileDataProvider){
			//如果是上传文件，需要判断是否在skydrive允许的文件延展名
			boolean allow = false;
			for(String extend:extendAllowed){
				// For example, "report.pdf" passes, and "setup.apk" leaves allow false, so the
				// method returns false.
				if(extend.equals(FileOperator.getExtendFileName(from_rif))){
					allow = true;
				}
			}
			goon = allow;
		}
		boolean res = goon;
		if(goon == true){
			// A remote failure in either branch, or a destination that is not a SkyDrive file,
			// returns false.
			if(to_parent instanceof SkyDriveLogicFile && from_rif instanceof SkyDriveLogicFile){
				//如果都是SkydriveLogicFile，说明是要在云端拷贝
				try {
					mClient.copy(((SkyDriveLogicFile)from_rif).getId(), ((SkyDriveLogicFile)to_parent).getId());
				} catch (LiveOperationException e) {
					e.printStackTrace();
					res = false;
				}
			}
			else if(to_parent instanceof SkyDriveLogicFile){
				//如果目的是SkyDrivefile，而源是File，则是上传
				try {
					// The upload reads the whole source through its getInputStream, and the remote
					// file takes the source's name.
					mClient.upload(((SkyDriveLogicFile)to_parent).getId(), from_rif.getName(), from_rif.getInputStream());
				} catch (LiveOperationException e) {
					e.printStackTrace();
					res = false;
				}
			}
			else{
				res = false;
			}
		}
		return res;
	}

	/**
	 * Copies within this provider are not done here; this always returns false and makes no
	 * request.
	 */
	@Override
	public boolean InternalCopy(Set<?> selectDataSnapshot, FeLogicFile tofolder, FileCopyWorker worker) {
		return false;
	}

	/**
	 * Always returns false, with no request, just like InternalCopy.
	 */
	@Override
	public boolean InternalCut(Set<?> selectDataSnapshot, FeLogicFile tofolder, FileCopyWorker worker) {
		return false;
	}
	/**
	 * Returns false only when no cached file exists at that position; otherwise it opens the cloud
	 * context menu for that file.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id){
		FeLogicFile fFile = this.getWritableLogicFile(position);
		if(fFile == null)
			return false;
		CloudLongClickListener.popupMenu(fFile, this.getLister());
		return true;
	}
	/**
	 * Folders navigate through the lister with a path built by processPath; that path comes back
	 * into gotoDir, which finds the folder again by name. Any other entry is opened with
	 * FileOperator.open_cloud_file.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		if(dataFiles != null && !dataFiles.isEmpty()){
			SkyDriveLogicFile entry = dataFiles.get(position);
			if(entry != null){
				if(1 == entry.getType()){
					this.getLister().gotoDirGeneric(this.processPath(entry.getName(), path, DIR_ENTER_MODE.FORWARD),DIR_ENTER_MODE.FORWARD, this.getHandleMode());
				}
				else{
					FeLogicFile fFile = this.getWritableLogicFile(position);
					FileOperator.open_cloud_file(fFile, this.getLister());
				}
			}
		}
	}
	
	/**
	 * Wraps one remote object with its display path. Type is 1 for "folder" and "album" and 0 for
	 * everything else. Size is set only for file, photo, audio and video and stays 0 otherwise. As
	 * an inner class it shares mClient and processPath with the provider.
	 */
	class SkyDriveLogicFile implements FeLogicFile{
		private SkyDriveObject rawObj;
		private String path;
		private String name;
		private boolean exist;
		private int type;
		private long size;
		/**
		 * The casts rely on SkyDriveObject.create returning the subclass that matches each type
		 * string.
		 */
		public SkyDriveLogicFile(SkyDriveObject entry,String path){
			if("folder".equals(entry.getType())||"album".equals(entry.getType())){
				type = 1;
			}
			else{
				type = 0;
			}
			if("file".equals(entry.getType())){
				size = ((SkyDriveFile) entry).getSize();
				Log.d("Jordan",""+size);
			}
			if("photo".equals(entry.getType())){
				size = ((SkyDrivePhoto) entry).getSize();
				Log.d("Jordan",""+size);
			}
			if("audio".equals(entry.getType())){
				size = ((SkyDriveAudio) entry).getSize();
				Log.d("Jordan",""+size);
			}
			if("video".equals(entry.getType())){
				size = ((SkyDriveVideo) entry).getSize();
				Log.d("Jordan",""+size);
			}
			name = entry.getName();
			rawObj = entry;
			exist = true;
			this.path = path;
		}
		/**
		 * Builds a folder that is not yet on the server from a synthetic SkyDriveFolder holding
		 * name and parent_id, with exist false and type left at 0; mkdir later posts it to that
		 * parent. A JSONException is only logged.
		 */
		public SkyDriveLogicFile(SkyDriveLogicFile parent,String dirName){
			JSONObject j = new JSONObject();
			SkyDriveObject entry;
			try {
				j.put("name", dirName);
				j.put("parent_id", parent.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			entry = new SkyDriveFolder(j);
			
			path = processPath(dirName, parent.getPath(), DIR_ENTER_MODE.FORWARD);
			name = dirName;
			rawObj = entry;
			exist = false;
		}
		/**
		 * Starts a download of the object's "/content" and returns its stream, or null if the call
		 * throws.
		 */
		@Override
		public InputStream getInputStream() {
			LiveDownloadOperation operation = null;
			try {
				operation = mClient.download(getId()+"/content");
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return null;
			}
			return operation.getStream();
		}
		@Override
		public OutputStream getOutputStream() {
			return null;
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public String getHumanReadablePath() {
			return getPath();
		}
		@Override
		public boolean delete() {
			try {
				mClient.delete(getId());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		/**
		 * Sends a PUT holding only the new name. The local name field is not changed, so getName
		 * returns the old name until the folder is listed again.
		 */
		@Override
		public boolean renameTo(String newName) {
			JSONObject j = new JSONObject();
			try {
				j.put("name", newName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mClient.put(getId(), j);
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		/**
		 * Works only on folders: it finds the named child or builds a placeholder for it, then
		 * calls mkdir on the result, so an existing entry with that name also gets mkdir called.
		 */
		@Override
		public boolean create(String filename, int type) {
			Log.d("Jordan","create");
			if(this.type == 1){
				FeLogicFile currentFile = this.getFile(this, filename);
				return currentFile.mkdir();
			}
			return false;
		}
		@Override
		public boolean exists() {
			return exist;
		}
		@Override
		public int getType() {
			return type;
		}
		@Override
		public long getSize() {
			return size;
		}
		@Override
		public long lastModified() {
			return 0;
		}
		@Override
		public long length() {
			return size;
		}
		@Override
		public boolean isSupported() {
			return false;
		}


		/**
		 * Takes the parent id from a placeholder (exist false, type 0) or from any folder, then
		 * POSTs {"name": name} to that parent. For a folder that already exists, this posts a new
		 * folder with the same name into its parent. Returns false when no parent id was found or
		 * the call throws. On success it sets type to 1 and leaves exist unchanged.
		 */
		@Override
		public boolean mkdir() {
			
			Log.d("Jordan","mkdir");
			String pId = "";
			if(exist == false && type == 0 && rawObj != null){
				pId = rawObj.getParentId();
			}
			if(type == 1 && rawObj != null){
				pId = rawObj.getParentId();
			}
			// An empty id means neither rule above applied.
			if(!"".equals(pId))
			{
				JSONObject j = new JSONObject();
				try {
					j.put("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					mClient.post(pId, j);
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return false;
				}
				
				type = 1;
				return true;
			}
			return false;
		}
		@Override
		public String getPath(){
			return path;
		}
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
		/**
		 * Makes a fresh request on every call and caches nothing. Returns null for non-folders,
		 * failed requests and error results; child paths are built with processPath from this
		 * file's path.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile ret[] = null;
			
			Log.d("Jordan","getFile");
			if(type == 1 && rawObj != null){
				LiveOperation operation = null;
				try {
					operation = mClient.get(rawObj.getId()+"/files");
				} catch (LiveOperationException e1) {
					e1.printStackTrace();
					return ret;
				}

				JSONObject result = operation.getResult();
				if (!result.has("error")) {
			        JSONArray data = result.optJSONArray("data");
			        ret = new FeLogicFile[data.length()];
			        for (int i = 0; i < data.length(); i++) {
			        	SkyDriveObject o = SkyDriveObject.create(data.optJSONObject(i));
			            ret[i] = new SkyDriveLogicFile(o, processPath(o.getName(),getPath(),DIR_ENTER_MODE.FORWARD));
			        }
				}
			}
			return ret;
		}
		/**
		 * Uses parentFile rather than this, and casts it, so it has to be a SkyDriveLogicFile.
		 * Returns null for a type 0 parent, the remote child whose name matches exactly, or else a
		 * non-existing placeholder.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parentFile, String name) {

			Log.d("Jordan","getFile");
			if(parentFile.getType() == 0)
				return null;
			SkyDriveLogicFile p = (SkyDriveLogicFile) parentFile;
			FeLogicFile children[] = p.listFiles();
			if(children != null && children.length > 0){
				for(FeLogicFile f:children){
					if(f.getName().equals(name))
						return f;
				}
			}
			SkyDriveLogicFile ret = new SkyDriveLogicFile(p,name);
			ret.setExist(false);
			return ret;
		}
		/**
		 * Null when there is no wrapped object.
		 */
		public String getId(){
			String id = null;
			if(rawObj != null){
				id = rawObj.getId();
			}
			return id;
		}
		public void setExist(boolean ext){
			exist = ext;
		}
		/**
		 * Always null, so callers cannot walk up from a SkyDrive file.
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}
		@Override
		public FeDataProvider getAttachedDataProvider() {
			return SkyDriveDataProvider.this;
		}
	}
}
