/*
 * Presents one Box account as a browsable listing: gotoDir fetches one level of a folder through
 * the synchronous Box client, wraps its subfolders and then its files as BoxnetFeLogicFile
 * entries, and the click, paste and gallery callbacks index into that same list. Navigation state
 * is kept between calls: the account uuid, the current folder and a stack of folder ids left
 * behind, which BACK pops and a FORWARD provider change resets. The inner logic-file class sends
 * per-item remote requests (delete, rename, folder creation, listing) and streams content with an
 * HTTP GET for download and a hand-built multipart POST for upload. Copy and cut go through Box
 * copy and move requests, and folders are copied by recreating them and recursing.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.box.androidlib.Box;
import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.Utils.BoxConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.InternalOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudGallery;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudLongClickListener;
import lordatix.filexpert.baidu.DirTreeHelper;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

public class BoxnetDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider, CloudGallery
{
	/**
	 * Account key passed to BoxnetUtil.getAuthToken for every request; null means gotoDir reads it
	 * again from the last network server.
	 */
	private String uuid = null;
	/**
	 * Current listing, subfolders first and then files; list positions index it directly, so it is
	 * null until the first successful gotoDir.
	 */
	private List<BoxnetFeLogicFile> dataFiles = null;
	private BoxFolder currentFolder = null;
	/**
	 * Created only when "/" is entered in a mode other than BACK or REFRESH, so the root must be
	 * entered before BACK or a subfolder entry uses it.
	 */
	private Stack<Long> pathWay = null;
	private String path = null;
	/**
	 * Shared by gotoDir and listFiles so both fetches return the same tree shape.
	 */
	private static String[] list_params = { "onelevel", "simple" };		// 只获取一层深度的Box树和默认信息
	
	public BoxnetDataProvider(FileLister lister, DataViewProvider dataViewProvider, int tabIdx) 
	{
		super(lister, dataViewProvider, tabIdx);
	}

	/**
	 * Returns the number of loaded entries, or -1 when no account is known or the tree fetch
	 * throws IOException; on -1 the listing, current folder and path keep their previous values.
	 */
	@Override
	public int gotoDir(String newDir, DIR_ENTER_MODE mode) 
	{
		// The account uuid is taken from the last chosen network server when Box is entered
		// forward, and then kept while its folders are browsed.
		if (uuid == null)
		{
			NetworkServerMgr.networkServer server = NetworkServerDataProvider.getLastServer();
			
			if (server == null) return -1;

			uuid = server.uuid;
		}
		
		// The chosen server may itself carry a null uuid.
		if (uuid == null) return -1;
		// Stays 0 when BACK finds an empty stack, REFRESH has no current folder, or a name matches
		// no listed folder, so those cases load whatever folder id 0 returns.
		long folderId = 0;
		
		if (mode == DIR_ENTER_MODE.BACK)
		{
			// Pops the parent id pushed when the child was entered, e.g. going from folder 12 into
			// subfolder 30 pushes 12, and BACK then reloads 12.
			if (!pathWay.isEmpty())
				folderId = pathWay.pop();
		}
		else if (mode == DIR_ENTER_MODE.REFRESH)
		{
			if (currentFolder != null)
				folderId = currentFolder.getId();
		}
		else if (!newDir.equals("/"))		// 如果path = "/"，就进入默认的根目录
		{
			if (dataFiles != null)
			{
				// Only the last path segment is compared, against folder entries (type 1) of the
				// current listing; the first folder with that name wins.
				String enterDir = DirTreeHelper.getNameFromPath(newDir);
				
				for (BoxnetFeLogicFile file : dataFiles)
				{
					if (file.getType() == 1 
						 && enterDir.equals(file.getName()))
					{
						folderId = file.getId();
						// The parent is pushed only once a match is found, so a failed lookup
						// leaves the stack unchanged.
						if (currentFolder != null)
							pathWay.push(currentFolder.getId());
						break;
					}
				}
			}
		}
		else if (pathWay == null)
		{
			pathWay = new Stack<Long>();
		}
		
		try
		{
			// Blocking request; an IOException here skips every state update below.
			BoxFolder folder = BoxSynchronous.getInstance4FE().getAccountTree(BoxnetUtil.getAuthToken(uuid), folderId, list_params).getFolder();
			
			if (dataFiles == null)
				dataFiles = new ArrayList<BoxnetFeLogicFile>();
			else
				dataFiles.clear();
			
			currentFolder = folder;
			// Folders are added before files, so unsorted positions put each subfolder ahead of
			// any file.
			List<BoxFolder> subFoldersList = (List<BoxFolder>) folder.getFoldersInFolder();
			
			for (BoxFolder subFolder : subFoldersList)
			{
				dataFiles.add(new BoxnetFeLogicFile(subFolder));
			}
			
			List<BoxFile> subFilesList = (List<BoxFile>) folder.getFilesInFolder();
			
			for (BoxFile subFile : subFilesList)
			{
				dataFiles.add(new BoxnetFeLogicFile(subFile));
			}
			
			this.path = processPath(newDir, this.path, mode);
			
			return dataFiles.size();
		}
		catch (IOException e)
		{
			
		}
		
		return -1;
	}
	
	@Override
	public boolean isNeedBackgroudRunning()
	{
		return true;
	}
	
	
	@Override
	public void sortResultIfNeeded() 
	{
		// With no comparator the server order is kept.
		Comparator<FeLogicFile>  cmp = getFeLogicFileComparator();
		
		if (cmp != null)
			Collections.sort(dataFiles, cmp);
	}


	@Override
	public int getHandleMode() 
	{
		return Mode.BOXNET_MODE;
	}


	@Override
	public List<String> getContentsNames() 
	{
		List<String> names = new ArrayList<String>();
		
		for (BoxnetFeLogicFile file : dataFiles)
		{
			names.add(file.getName());
		}
		
		return names;
	}


	@Override
	public String getName(int index) 
	{
		return dataFiles.get(index).getName();
	}


	/**
	 * The popup menu receives the entry object itself; returning true consumes the long click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		FeLogicFile logicFile = getWritableLogicFile(position);
		
		if (logicFile == null)
			return false;
		
		CloudLongClickListener.popupMenu(logicFile, getLister());
		
		return true;
	}
	
	
	/**
	 * Folders navigate by name with FORWARD, which comes back into gotoDir and is matched against
	 * this same listing; files open through FileOperator.open_cloud_file.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (dataFiles.get(position).getType() == 1)
		{
			getLister().gotoDirGeneric(dataFiles.get(position).getName(),
										DIR_ENTER_MODE.FORWARD,
										getHandleMode());
		}
		else
		{
			FeLogicFile logicFile = getWritableLogicFile(position);
			
			FileOperator.open_cloud_file(logicFile, getLister());
		}
	}


	@Override
	public boolean isSingleInstance() 
	{
		return false;
	}


	/**
	 * Gives the bare entry name, not a full path.
	 */
	@Override
	public String getPath(int position) 
	{
		return getName(position);
	}


	@Override
	public String getPath(String name) 
	{
		return null;
	}

	
	@Override
	public String getListingPath()
	{
		// 如果Box已经刷新，就用Box的全路径，否则就用传入进入的路径
		if (currentFolder != null)
		{
			String boxPath = currentFolder.getPath();
			
			if (boxPath != null)
				return boxPath;
		}
		
		return path;
	}


	/**
	 * Entries can be reached only by position or by entry object; lookups by name return null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(String fullname) 
	{
		return null;
	}


	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) 
	{
		return null;
	}


	@Override
	public FeLogicFile getWritableLogicFile(int position) 
	{
		return dataFiles.get(position);
	}


	/**
	 * Paste sets hold BoxnetFeLogicFile objects, so the context is cast back directly; any other
	 * object throws ClassCastException.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object context) 
	{
		return (FeLogicFile) context;
	}


	/**
	 * Wraps the same folder data in a new entry on each call.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() 
	{
		return currentFolder != null ? new BoxnetFeLogicFile(currentFolder) : null;
	}


	/**
	 * Once pathWay is null, the next navigation must enter "/" to create the stack again.
	 */
	@Override
	public void onProviderChange(DIR_ENTER_MODE mode) 
	{
		super.onProviderChange(mode);
		
		if (pathWay != null && mode == DIR_ENTER_MODE.FORWARD)
		{
			pathWay.clear();
			pathWay = null;
			uuid = null;	// 重新进入时用刚选中的帐户
		}
	}
	
	
	/**
	 * Copies the references into a new list, so a later gotoDir clearing dataFiles does not empty
	 * the snapshot.
	 */
	@Override
	public List<Object> getAllDataSnapshot() 
	{
		List<Object> dataSet = new ArrayList<Object>();
		
		for (BoxnetFeLogicFile dataFile : dataFiles)
		{
			dataSet.add(dataFile);
		}
		
		return dataSet;
	}
	
	
	/**
	 * Each selected position maps to its own entry object, so the set keeps one element per
	 * selection.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() 
	{
		Set<Object> dataSet = new HashSet<Object>();
		Set<Integer> selectSet = getMulResult();
		
		for (Integer pos : selectSet)
		{
			dataSet.add(getSinglePasteDataCopy(pos));
		}
		
		return dataSet;
	}


	@Override
	public Object getSinglePasteDataCopy(int position) 
	{
		return getWritableLogicFile(position);
	}


	/**
	 * Stops at the first failure and returns false, leaving earlier items copied; progress counts
	 * top-level items only, e.g. with 3 items and the second failing, progress ends at 1.
	 */
	@Override
	public boolean InternalCopy(Set<?> dataSet, FeLogicFile dest,
			FileCopyWorker operationState)
	{
		boolean ret = true;
		
		if (operationState != null)
		{
			operationState.enableSubProgressValue(1);
			operationState.updateSubProgressMax(getSetCount(dataSet));
			operationState.updateSubProgressValue(0);
		}
		
		int progrss_value = 0;
		
		for (Object context : dataSet)
		{
			FeLogicFile logicFile = getWritableLogicFile(context);
			
			if (internalFileCopy(logicFile, dest, false) == false)
			{
				ret = false;
				break;
			}
			
			++progrss_value;
			
			if (operationState != null)
				operationState.updateSubProgressValue(progrss_value);
		}
		
		return ret;
	}


	/**
	 * Same flow as InternalCopy, but each item, folder or file, is moved with a single request.
	 */
	@Override
	public boolean InternalCut(Set<?> dataSet, FeLogicFile dest,
			FileCopyWorker operationState)
	{
		boolean ret = true;
		
		if (operationState != null)
		{
			operationState.enableSubProgressValue(1);
			operationState.updateSubProgressMax(getSetCount(dataSet));
			operationState.updateSubProgressValue(0);
		}
		
		int progrss_value = 0;
		
		for (Object context : dataSet)
		{
			FeLogicFile logicFile = getWritableLogicFile(context);
			
			if (internalFileCopy(logicFile, dest, true) == false)
			{
				ret = false;
				break;
			}
			
			++progrss_value;
			
			if (operationState != null)
				operationState.updateSubProgressValue(progrss_value);
		}
		
		return ret;
	}
	
	/**
	 * Counts by iterating; for a Set this equals its size().
	 */
	private int getSetCount(Set<?> dataSet)
	{
		int counter = 0;
		
		for (Object r : dataSet)
			++counter;
		
		return counter;
	}
	
	/**
	 * Both arguments must be BoxnetFeLogicFile or the casts throw. A copied folder is rebuilt
	 * under the destination, and its files are copied before its subfolders, recursively; a false
	 * return can leave a partial copy behind.
	 */
	private boolean internalFileCopy(FeLogicFile srcFile, FeLogicFile destFile, boolean needDelete)
	{
		boolean ret = true;
		BoxnetFeLogicFile srcBoxnet = (BoxnetFeLogicFile)srcFile;
		BoxnetFeLogicFile destBoxnet = (BoxnetFeLogicFile)destFile;
		
		if (needDelete == true)
		{
			// 移动文件
			ret =false;
			
			try
			{
				// Type 0 is sent as "file" and any other type as "folder".
				if (srcFile.getType() == 0)
					BoxSynchronous.getInstance4FE().move(BoxnetUtil.getAuthToken(uuid), "file", srcBoxnet.getId(), destBoxnet.getId());
				else
					BoxSynchronous.getInstance4FE().move(BoxnetUtil.getAuthToken(uuid), "folder", srcBoxnet.getId(), destBoxnet.getId());

				ret = true;
			}
			catch (IOException e)
			{
				
			}
		}
		else
		{
			if (srcFile.getType() == 0)
			{
				// 如果是拷贝文件
				ret =false;
				
				try
				{
					BoxSynchronous.getInstance4FE().copy(BoxnetUtil.getAuthToken(uuid), "file", srcBoxnet.getId(), destBoxnet.getId());
					ret = true;
				}
				catch (IOException e)
				{
					
				}
			}
			else
			{
				boolean hasDir = false;
				
				// create on a destination that already has a folder with this name still returns
				// true, so the copy merges into it.
				if (destFile.create(srcBoxnet.getName(), 1) == false)
					return false;
				
				// Looks the name up again so the new folder is returned with its server id.
				FeLogicFile newDir = destFile.getFile(destFile, srcBoxnet.getName());
				// Fetches the source folder's children live rather than from dataFiles.
				FeLogicFile[] files = srcBoxnet.listFiles();
				
				if (files != null && files.length > 0)
				{
					for (FeLogicFile sub : files)
					{
						if (sub.getType() == 0)
						{
							if (internalFileCopy(sub, newDir, needDelete) == false)
								return false;
						}
						else
							hasDir =true;
					}
				}
				
				// Second pass only when the first pass saw a subfolder.
				if (hasDir == true)
				{
					// 当前目录下面还有文件夹
					for (FeLogicFile sub : files)
					{
						if (sub.getType() == 1)
						{
							if (internalFileCopy(sub, newDir, needDelete) == false)
								return false;
						}
					}
				}
			}
		}
		
		return ret;
	}


	/**
	 * Uses whichever provider the lister currently shows, not necessarily this instance; null when
	 * that provider is of another kind or has no current folder.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() 
	{
		FeDataProvider dp = FileLister.getCurrentProvider();
		
		if (dp instanceof BoxnetDataProvider)
		{
			BoxnetDataProvider bdp = (BoxnetDataProvider)dp;
			
			if (bdp.getCurrentPathLogicFile() != null)
				return bdp.getCurrentPathLogicFile().listFiles();
		}
		
		return null;
	}
	
	// 把Box的文件夹和文件进行统一抽象
	private class BoxnetFeLogicFile implements FeLogicFile
	{
		/**
		 * False only for placeholders built in getFile; it decides the upload endpoint and the
		 * path getHumanReadablePath gives.
		 */
		private boolean exist;
		/**
		 * 1 for a folder, 0 for a file; a placeholder stays 0 until mkdir succeeds.
		 */
		private int type;
		private String name;
		/**
		 * Listed entries set exactly one of rawFolder and rawFile; a placeholder holds a new
		 * BoxFile carrying only its name and parent folder id.
		 */
		private BoxFolder rawFolder;	// 文件夹
		private BoxFile rawFile;		// 文件
		
		public BoxnetFeLogicFile(BoxFolder folder)
		{
			this.type = 1;
			this.name = folder.getFolderName();
			this.rawFolder = folder;
			this.exist = true;
		}
		
		public BoxnetFeLogicFile(BoxFile file)
		{
			this.type = 0;
			this.name = file.getFileName();
			this.rawFile = file;
			this.exist = true;
		}
		
		/**
		 * If the BoxFile class cannot be instantiated, this returns early with rawFile and name
		 * null, so getOutputStream returns null and mkdir returns false.
		 */
		private BoxnetFeLogicFile(String name, long parentId)
		{
			try
			{
				this.rawFile = (BoxFile) Box.getBoxFileClass().newInstance();
			}
			catch (InstantiationException e)
			{
				return;
			}
			catch (IllegalAccessException e)
			{
				return;
			}
			
			this.rawFile.setFileName(name);
			this.rawFile.setFolderId(parentId);
			this.name = name;
			this.exist = false;
		}
		
		public void setExist(boolean e)
		{
			this.exist = e;
		}
		
		/**
		 * Downloads with a GET to the BoxConfig download URL plus token and file id; returns null
		 * on IOException or a non-200 status. It reads rawFile.getId(), so it is meant for file
		 * entries.
		 */
		@Override
		public InputStream getInputStream() 
		{
			BufferedInputStream buf = null;
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(BoxConfig.getInstance().getDownloadUrlScheme())
					.authority(BoxConfig.getInstance().getDownloadUrlAuthority()).path(
							BoxConfig.getInstance().getDownloadUrlPath()).appendPath(BoxnetUtil.getAuthToken(uuid)).appendPath(String.valueOf(rawFile.getId()));
			
			try
			{
				URL url = new URL(builder.build().toString());
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(true);
				conn.connect();
				int responseCode = conn.getResponseCode();
				InputStream in = conn.getInputStream();
				
				if (responseCode == HttpURLConnection.HTTP_OK)
					buf = new BufferedInputStream(in);
			}
			catch (IOException e)
			{
				
			}
			
			return buf;
		}


		/**
		 * Sends the multipart header; the caller then writes the raw bytes, calls flush to finish
		 * the body and check the status, and closes. Returns null for folder entries or on any
		 * exception.
		 */
		@Override
		public OutputStream getOutputStream()
		{
			BoxnetOutputStream output = null;
		
			if (rawFile != null)
			{
				Uri.Builder builder = new Uri.Builder();
				builder.scheme(BoxConfig.getInstance().getUploadUrlScheme())
				       .authority(BoxConfig.getInstance().getUploadUrlAuthority())
					   .path(BoxConfig.getInstance().getUploadUrlPath());
		
				// A placeholder from getFile has exist == false and goes to "upload" with its
				// folder id, rawFile.getFolderId(). A listed file goes to "overwrite" with its own
				// id.
				if (exist == false)
					builder.appendPath("upload");
				else
					builder.appendPath("overwrite");
				
				builder.appendPath(BoxnetUtil.getAuthToken(uuid))
					    .appendPath(String.valueOf(exist ? rawFile.getId() : rawFile.getFolderId()))
					    .appendQueryParameter("file_name", name);
			
				try
				{
					// The same literal must appear in BoxnetOutputStream.flush so the closing
					// marker matches this header.
					String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
					String MULTIPART_FORM_DATA = "multipart/form-data";
					URL url = new URL(builder.build().toString());		
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A timeout of 0 means the connect never times out.
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
					OutputStream outStream = new DataOutputStream(conn.getOutputStream());
					BufferedOutputStream ostream = new BufferedOutputStream(outStream);
					StringBuilder sb = new StringBuilder();
					sb.append("--"); // 必须多两道线
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"\r\n");
					// The part's content type is chosen from the file name's extension.
					sb.append("Content-Type: " + FileOperator.getContentType(FileOperator.getExtendFileName(name)) + "\r\n\r\n");
					// getBytes with no charset uses the platform default encoding.
					byte[] data = sb.toString().getBytes();
					ostream.write(data);
				
					// The request is not complete until the wrapper's flush runs.
					output = new BoxnetOutputStream(ostream, conn);
				}
				catch (Exception e)
				{
					
				}
			}
			
			return output;
		}

		@Override
		public String getName() 
		{
			return name;
		}


		/**
		 * Listed folders give their Box path and listed files give their parent folder's path;
		 * placeholders, or entries with no Box path, fall back to the bare name.
		 */
		@Override
		public String getHumanReadablePath() 
		{
			if (exist)
			{
				if (rawFolder != null)
				{
					String boxPath = rawFolder.getPath();
				
					if (boxPath != null)
						return boxPath;
				}
			
				if (rawFile != null)
				{
					BoxFolder parent = rawFile.getFolder();
				
					if (parent != null)
					{
						String boxPath = parent.getPath();
					
						if (boxPath != null)
							return boxPath;
					}
				}
			}
			
			return name;
		}
		
		/**
		 * True only when the delete request completes without IOException.
		 */
		@Override
		public boolean delete()
		{
			boolean ret = false;
			
			if (type == 0 && rawFile != null)
			{
				ret = false;
				
				try
				{
					BoxSynchronous.getInstance4FE().delete(BoxnetUtil.getAuthToken(uuid), "file", rawFile.getId());
					ret = true;
				}
				catch (IOException e)
				{
					
				}
			}
			else if (type == 1 && rawFolder != null)
			{
				ret = false;
				
				try
				{
					BoxSynchronous.getInstance4FE().delete(BoxnetUtil.getAuthToken(uuid), "folder", rawFolder.getId());
					ret = true;
				}
				catch (IOException e)
				{
					
				}
			}
			
			return ret;
		}
		
		/**
		 * Only the remote item is renamed; the name field keeps the old value until the folder is
		 * listed again.
		 */
		@Override
		public boolean renameTo(String newName) 
		{
			boolean ret = false;
			
			if (type == 0 && rawFile != null)
			{
				ret = false;
				
				try
				{
					BoxSynchronous.getInstance4FE().rename(BoxnetUtil.getAuthToken(uuid), "file", rawFile.getId(), newName);
					ret = true;
				}
				catch (IOException e)
				{
					
				}
			}
			else if (type == 1 && rawFolder != null)
			{
				ret = false;

				try
				{
					BoxSynchronous.getInstance4FE().rename(BoxnetUtil.getAuthToken(uuid), "folder", rawFolder.getId(), newName);
					ret = true;
				}
				catch (IOException e)
				{
					
				}
			}
		
			return ret;
		}
		
		
		


		/**
		 * Only a folder can create children, and the result is always a folder, built from a
		 * placeholder child's mkdir(). A child folder already there counts as made.
		 */
		@Override
		public boolean create(String filename, int type) 
		{
			boolean ret = false;
			
			if (this.type == 1)
			{
				FeLogicFile newDir = getFile(this, filename);
				ret = newDir.mkdir();
			}
			
			return ret;
		}


		@Override
		public boolean exists() 
		{
			return exist;
		}

		@Override
		public int getType() 
		{
			return type;
		}


		@Override
		public long getSize() 
		{
			return length();
		}


		/**
		 * No modification time is kept, so every entry reports 0.
		 */
		@Override
		public long lastModified() 
		{
			return 0;
		}


		/**
		 * The size comes from the listing data and is not fetched again.
		 */
		@Override
		public long length() 
		{
			if (type == 0 && rawFile != null)
				return rawFile.getSize();
			else if (type == 1 && rawFolder != null)
				return rawFolder.getSize();
			
			return 0;
		}


		@Override
		public boolean isSupported() 
		{
			return false;
		}


		/**
		 * Only a placeholder gets a parent id; a listed file keeps -1 and returns false. After
		 * success, type becomes 1 but rawFolder stays null, so listFiles on this object returns
		 * null until getFile finds the folder again.
		 */
		@Override
		public boolean mkdir() 
		{
			boolean ret = false;
			long pId = -1;
			
			if (exist == false && type == 0 && rawFile != null)
			{
				pId = rawFile.getFolderId();
			}
			
			if (type == 1 && rawFolder != null)
			{
				return true;	// 文件夹已经存在
			}
			
			if (pId != -1)
			{
				try
				{
					BoxSynchronous.getInstance4FE().createFolder(BoxnetUtil.getAuthToken(uuid), pId, name, false);
					type = 1;
					ret =true;
				}
				catch (IOException e)
				{
					
				}
			}
			
			return ret;
		}


		@Override
		public String getPath()
		{
			return getHumanReadablePath();
		}


		/**
		 * Fetches live on each call, folders first; returns null for files, for folders with no
		 * rawFolder, or on IOException, and an empty array for an empty folder.
		 */
		@Override
		public FeLogicFile[] listFiles() 
		{
			if (type == 1)
			{
				BoxFolder folder = rawFolder;
			
				try
				{
					if (folder != null)
					{
						folder = BoxSynchronous.getInstance4FE().getAccountTree(BoxnetUtil.getAuthToken(uuid), rawFolder.getId(), list_params).getFolder();
						List<BoxFolder> subFoldersList = (List<BoxFolder>) folder.getFoldersInFolder();
						List<BoxFile> subFilesList = (List<BoxFile>) folder.getFilesInFolder();
						FeLogicFile[] subFiles = new FeLogicFile[subFoldersList.size() + subFilesList.size()];
						int i = 0;
					
						for (BoxFolder subFolder : subFoldersList)
						{
							subFiles[i] = new BoxnetFeLogicFile(subFolder);
							++i;
						}
					
						for (BoxFile subFile : subFilesList)
						{
							subFiles[i] = new BoxnetFeLogicFile(subFile);
							++i;
						}

						return subFiles;
					}
				}
				catch (IOException e)
				{
					
				}
			}			
			return null;
		}


		/**
		 * Works on the parent argument, not on this entry, and the parent must be a
		 * BoxnetFeLogicFile folder. The first child with an exactly equal name is returned;
		 * otherwise a placeholder is built. For example, getFile(folder 12, "a.txt") with no such
		 * child gives a placeholder whose upload posts to folder 12.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String sub) 
		{
			BoxnetFeLogicFile file;
			boolean exist = false;
			
			if (parent.getType() == 0)
				return null;
			
			file = (BoxnetFeLogicFile)(parent);
			
			// 先遍历一次，如果找到，直接返回；否则返回一个子节点
			FeLogicFile[] subFiles = parent.listFiles();
			
			if (subFiles != null && subFiles.length > 0)
			{
				for (FeLogicFile sub1 : subFiles)
				{
					if (sub1.getName().equals(sub))
						return sub1;
				}
			}
			
			BoxnetFeLogicFile subFile = new BoxnetFeLogicFile(sub, file.getId());
			subFile.setExist(exist);
			return subFile;
		}


		@Override
		public FeLogicFile getParentLogicFile() 
		{
			return null;
		}


		@Override
		public FeDataProvider getAttachedDataProvider() 
		{
			return BoxnetDataProvider.this;
		}
		
		/**
		 * Folder id is checked first, then file id; -1 when neither is set.
		 */
		public long getId()
		{
			if (rawFolder != null)
				return rawFolder.getId();
			
			if (rawFile != null)
				return rawFile.getId();
			
			return -1;
		}

		@Override
		public boolean isSupportFolderDelete() 
		{
			return true;
		}
		
		/**
		 * Passes writes straight through; flush is the commit step that appends the closing
		 * boundary, while close only closes the stream without it.
		 */
		private class BoxnetOutputStream extends OutputStream
		{
			private OutputStream parent;
			private HttpURLConnection conn;
			
			BoxnetOutputStream(OutputStream outputStream, HttpURLConnection conn)
			{
				this.parent = outputStream;
				this.conn = conn;
			}
			
			@Override
			public void close() throws IOException
			{
				parent.close();
			}
			
			@Override
			public void flush() throws IOException 
			{
				parent.write("\r\n".getBytes());
				String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				parent.write(end_data);
				parent.flush();
				
				// Reading the response code completes the request and waits for the reply; a
				// non-200 status closes the stream and throws so the caller sees the upload fail.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					parent.close();										
					throw new IOException("Cannot commit file on remote Boxnet server");
				}
			}
			
			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException
			{
				parent.write(buffer, offset, count);
			}
			
			@Override
			public void write(byte[] buffer) throws IOException
			{
				parent.write(buffer);
			}
			
			@Override
			public void write(int oneByte) throws IOException
			{
				parent.write(oneByte);
			}
		}
	}
}
