/*
 * Presents the folders of a remote Bluetooth OBEX FTP session as a browsable list, and wraps its
 * entries as logic files for copy, paste, delete and folder creation. gotoDir connects on demand,
 * moves the remote side and refills data, the entries of the listed folder. way2here keeps the
 * folder names from the root to that folder. The session has a single current folder, shared by
 * the listing and every logic file, so each logic file keeps its own copy of such a way and
 * replays it from the root before each remote action. lastOp holds the latest transfer operation,
 * and each stream opening first closes the previous one through onOperationDone.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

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

public class BtObexFtpDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		SearchResultDataSource {

	/**
	 * OBEX connection URL given to the client when gotoDir first creates it, so set it through
	 * setTargetBtConnectionUrl before the first listing.
	 */
	private String url;
	private BtObexFtpClient btObexClient;
	/**
	 * Latest PUT or GET operation opened by a logic file's stream; onOperationDone closes and
	 * clears it.
	 */
	private Operation lastOp;
	/**
	 * Argument of the last gotoDir that listed; entering from onItemClick passes only the folder's
	 * name, not a full path.
	 */
	private String path;
	/**
	 * Folder names from the remote root to the listed folder, in entry order; null until the first
	 * forward entry, and cleared when "/" is entered.
	 */
	private List<String> way2here;
	private List<BtObexFtpClient.BtInternalFile> data;
	/**
	 * Set by onProviderChange when this provider is come back to by going back, so the next BACK
	 * listing replays way2here instead of stepping up.
	 */
	private boolean backFromOther;

	public BtObexFtpDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider,tab);
	}

	public void setTargetBtConnectionUrl(String url) {
		this.url = url;
	}

	/**
	 * Connects if needed, moves the remote current folder according to the lister's enter mode and
	 * lists it, returning the entry count, or -1 when connecting or any folder change fails; on
	 * -1, data and path keep their previous values. The mode argument is not read;
	 * getLister().getEnterMode() decides.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {

		int retDataSize = -1;

		if (btObexClient == null) {
			btObexClient = new BtObexFtpClient(url);
		}

		if (!btObexClient.isConnected()) {
			if (!btObexClient.connect()) {
				return retDataSize;
			}
		}

		if (getLister().getEnterMode() == DIR_ENTER_MODE.BACK && backFromOther) {
			// Back here from another provider: the remote side may be in another folder, so re-enter the
			// folder that was left.
			backFromOther = false;
			// The null call starts the replay, as in goThisWay, before each name of way2here is
			// entered again.
			btObexClient.setRemotePath(null);
			for (String p : way2here) {
				if (!btObexClient.setRemotePath(p))
					return retDataSize;
			}
		} else if (getLister().getEnterMode() == DIR_ENTER_MODE.BACK) {
			if (!btObexClient.backFolder())
				return retDataSize;
			if (way2here != null && !way2here.isEmpty()) {
				// Drops the folder just left, e.g. [a, b] becomes [a].
				way2here.remove(way2here.size() - 1);
			}
		} else if (getLister().getEnterMode() == DIR_ENTER_MODE.REFRESH) {
			// Refresh steps up and re-enters this.path, the folder already listed, so way2here
			// needs no change.
			if (!btObexClient.backFolder())
				return retDataSize;
			if (!btObexClient.setRemotePath(this.path))
				return retDataSize;
		} else {
			// enter
			if (!btObexClient.setRemotePath(path))
				return retDataSize;
			if (way2here == null) {
				way2here = new ArrayList<String>();
			}
			// Entering "/" restarts the way at the root instead of adding a segment.
			if (path.equals("/")) {
				way2here.clear();
			} else {
				way2here.add(path);
			}
		}

		data = btObexClient.list();
		this.path = path;
		retDataSize = data.size();

		return retDataSize;
	}

	@Override
	public void onProviderChange(DIR_ENTER_MODE mode) {
		// Any mode other than BACK clears the flag.
		backFromOther = mode == DIR_ENTER_MODE.BACK;
	}

	@Override
	public int getHandleMode() {
		return Mode.BT_OBEX_CLIENT_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// Null, not an empty list, before anything has been listed.
		List<String> ret = null;
		if (data == null)
			return ret;
		ret = new ArrayList<String>();
		for (BtObexFtpClient.BtInternalFile f : data) {
			ret.add(f.name);
		}

		return ret;
	}

	@Override
	public void onProviderExit() {
		// Only the entries are dropped; the connection, path and way2here are kept for a later
		// return.
		if (data != null)
			data.clear();
	}

	@Override
	public String getName(int position) {
		return data == null ? null : data.get(position).name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		boolean ret = false;
		FeLogicFile file = getWritableLogicFile(position);

		if (file == null) {
			return ret;
		}

		ObexLongClickListener.popupMenu(file, getLister());
		ret = true;

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A tap on a file does nothing; a folder's name is passed to the lister's gotoDirGeneric
		// in FORWARD mode.
		BtObexFtpClient.BtInternalFile btf = data.get(position);
		// type 1 is a folder
		if (btf.type == 1) {
			getLister().gotoDirGeneric(btf.name, DIR_ENTER_MODE.FORWARD,
					Mode.BT_OBEX_CLIENT_MODE);
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public String getPath(int position) {
		// Joins path and the entry name, with no extra separator at the root: "/" and "a" give
		// "/a", "docs" and "a" give "docs/a"; null before any listing.
		return data != null ? path.equals(File.separator) ? path
				+ data.get(position).name : 
				path + File.separator + data.get(position).name : null;
	}

	@Override
	public String getPath(String fileName) {
		return fileName;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * A remote entry plus the way of folder names to its parent, so it can reach its folder again
	 * after the listing has moved on; exist false marks a name that is only a target not yet
	 * created.
	 */
	private class BtObexFeLogicFile implements FeLogicFile {

		private BtObexFtpClient.BtInternalFile btFile;
		private boolean exist;
		private BtObexFtpClient client;
		private List<String> pathWay;

		/**
		 * Wraps a listed entry, using the same entry object as data rather than a copy; way2here
		 * is copied, so later navigation leaves this file's way unchanged.
		 */
		public BtObexFeLogicFile(int position) {
			btFile = data.get(position);
			exist = true;
			client = btObexClient;
			this.pathWay = new ArrayList<String>();
			for (String p : way2here) {
				pathWay.add(p);
			}
		}

		/**
		 * Builds a new entry, marked readable and writable; way is copied element by element, so a
		 * subList view or way2here itself may be passed.
		 */
		public BtObexFeLogicFile(String name, int type, long size,
				boolean exist, List<String> way) {
			this.client = btObexClient;
			this.btFile = client.createEmptyBtInternalFile();
			btFile.canRead = btFile.canWrite = true;
			btFile.name = name;
			btFile.type = type;
			btFile.size = size;

			this.exist = exist;
			this.pathWay = new ArrayList<String>();
			for (String p : way) {
				pathWay.add(p);
			}
		}

		public List<String> getWay() {
			return pathWay;
		}

		@Override
		public OutputStream getOutputStream() {
			// Closes any pending operation, moves to the parent folder and starts a PUT with the
			// name, the declared length from btFile.size and a content type from the extension.
			// Returns null when disconnected or when the PUT fails; otherwise the operation is
			// left open in lastOp for onOperationDone to close after writing.
			OutputStream os = null;
			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);
				ClientSession cs = client.getCS();
				HeaderSet hs = cs.createHeaderSet();
				hs.setHeader(HeaderSet.NAME, btFile.name);
				hs.setHeader(HeaderSet.LENGTH, btFile.size);
				hs.setHeader(HeaderSet.TYPE,
						FileOperator.getContentType(FileOperator
								.getExtendFileName(btFile.name)));
				try {
					lastOp = cs.put(hs);
					os = lastOp.openOutputStream();
				} catch (IOException e) {
					// The failed operation is closed here but lastOp keeps the reference; a later
					// close from onOperationDone ignores its error.
					if (lastOp != null)
						try {
							lastOp.close();
						} catch (IOException e1) {
						}
				}
			}

			return os;
		}

		@Override
		public InputStream getInputStream() {
			// Same steps as getOutputStream, but with a GET by name; null when disconnected or on
			// failure.
			InputStream is = null;
			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);
				ClientSession cs = client.getCS();
				HeaderSet hs = cs.createHeaderSet();
				hs.setHeader(HeaderSet.NAME, btFile.name);
				try {
					lastOp = cs.get(hs);
					is = lastOp.openInputStream();
				} catch (IOException e) {
					if (lastOp != null)
						try {
							lastOp.close();
						} catch (IOException e1) {
						}
				}
			}

			return is;
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		@Override
		public String getName() {
			return btFile.name;
		}

		@Override
		public String getHumanReadablePath() {
			return btFile.name;
		}

		@Override
		public boolean delete() {
			// A placeholder that was never created counts as deleted without contacting the remote
			// side.
			if (exist) {
				onOperationDone(0);
				goThisWay(getWay());
				if (!getBtClient().deleteRemoteFile(btFile.name)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean renameTo(String newName) {
			return false;
		}

		/**
		 * Only type 1 succeeds: it moves into this folder (its way plus its own name) and creates
		 * the named subfolder there; exist becomes true whatever the result.
		 */
		@Override
		public boolean create(String name, int type) {
			// type 1 is a folder
			if (type == 1) {
				ArrayList<String> way = new ArrayList<String>();
				for (String p : getWay()) {
					way.add(p);
				}
				way.add(btFile.name);
				goThisWay(way);
				boolean ret = getBtClient().createRemoteFolder(name);
				exist = true;
				return ret;
			}
			return false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return btFile.type;
		}

		@Override
		public long getSize() {
			// A placeholder reports 0 even if it was built with a size.
			return exist ? btFile.size : 0;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return getSize();
		}

		@Override
		public boolean mkdir() {
			boolean ret = true;
			// Creates this folder in its parent when it does not exist yet, then in every branch
			// moves the remote side back to the listed folder through way2here, so the next
			// listing starts from there; false only when creation fails.
			goThisWay(getWay());
			if (!exist) {
				if (!getBtClient().createRemoteFolder(btFile.name)) {
					ret = false;
					goThisWay(way2here);
				} else {
					goThisWay(way2here);
					exist = true;
				}
			} else {
				goThisWay(way2here);
				exist = true;
			}
			return ret;
		}

		@Override
		public String getPath() {
			return btFile.name;
		}

		@Override
		public FeLogicFile[] listFiles() {
			BtObexFeLogicFile[] retFiles = null;
			// Null unless this is an existing folder, or when the listing gives null; children get
			// this folder's way plus its name, so each can find its parent again.
			if (btFile.type == 1 && exist) {
				ArrayList<String> way = new ArrayList<String>();
				for (String p : pathWay) {
					way.add(p);
				}
				way.add(btFile.name);
				onOperationDone(0);
				goThisWay(way);
				List<BtObexFtpClient.BtInternalFile> f = client.list(btFile.name);
				if (f != null) {
					retFiles = new BtObexFeLogicFile[f.size()];
					int i = 0;
					for (BtObexFtpClient.BtInternalFile e : f) {
						retFiles[i] = new BtObexFeLogicFile(e.name, e.type,
								e.size, true, way);
						i++;
					}
				}
			}
			return retFiles;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile dir, String file) {
			// Looks up file by listing dir; a missing name gives a non-existent placeholder of
			// type 0 and size 0 with the same way, ready to be created or written. Null when dir
			// is not one of these logic files.
			if (dir instanceof BtObexFeLogicFile) {
				BtObexFeLogicFile pf = (BtObexFeLogicFile) dir;
				ArrayList<String> way = new ArrayList<String>();
				for (String p : pf.getWay()) {
					way.add(p);
				}
				// A dir named "\\" adds no segment to the way.
				if (!pf.getName().equals("\\")){
					way.add(pf.getName());
				}
				onOperationDone(0);
				goThisWay(way);
				List<BtObexFtpClient.BtInternalFile> files = client.list(pf.getName());
				if(files!=null){
					for (BtObexFtpClient.BtInternalFile f : files) {
						if (f.name.equals(file)) {
							return new BtObexFeLogicFile(f.name, f.type, f.size,
									true, way);
						}
					}
				}
				return new BtObexFeLogicFile(file, 0, 0,
						false, way);
			}
			return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {

			return false;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return BtObexFtpDataProvider.this;
		}

		/**
		 * Replays a way from the root one folder name at a time; the results of setRemotePath are
		 * not checked.
		 */
		private void goThisWay(List<String> way) {
			client.setRemotePath(null);
			for (String p : way) {
				client.setRemotePath(p);
			}
		}

	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Wraps every entry as an existing logic file, each with its own copy of way2here.
		List<Object> list = new ArrayList<Object>();
		for (BtObexFtpClient.BtInternalFile f : data) {
			list.add(new BtObexFeLogicFile(f.name, f.type, f.size, true,
					way2here));
		}
		return list;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Selected positions from getMulResult are wrapped against the current data.
		Set<Integer> set = getMulResult();
		Set<Object> resultSet = new HashSet<Object>();
		for (Integer i : set) {
			resultSet.add(new BtObexFeLogicFile(i));
		}
		return resultSet;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return new BtObexFeLogicFile(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object o) {
		// Objects from the snapshots are already logic files; anything else fails the cast.
		return (FeLogicFile) o;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {

		return new BtObexFeLogicFile(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String fullPath) {

		// Always null; copy targets are resolved by getWritableLogicFileFromFullPath.
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(
			String physicalFullPath) {
		// A copy target here: the current folder's name/name, or a new folder's name/name.
		String rel = physicalFullPath.startsWith(path + File.separator) ? physicalFullPath
				.substring(path.length() + 1) : physicalFullPath;
		// Parts before the last become extra way segments under way2here, and the last is the
		// name. With path "docs", "docs/new/a.txt" gives way2here plus "new" and name "a.txt",
		// while "docs/a.txt" gives name "a.txt" with no extra segment.
		String[] names = rel.split(File.separator);
		List<String> way = new ArrayList<String>(way2here);
		for (int i = 0; i < names.length - 1; i++) {
			way.add(names[i]);
		}
		String name = names[names.length - 1];
		// Only a name directly in the listed folder is looked up in data; deeper targets and
		// unmatched names become non-existent placeholders.
		for (int i = 0; way.size() == way2here.size() && i < data.size(); i++) {
			BtObexFtpClient.BtInternalFile f = data.get(i);
			if (f.name.equals(name)) {
				return new BtObexFeLogicFile(f.name, f.type, f.size, true, way);
			}
		}
		return new BtObexFeLogicFile(name, 0, 0, false, way);
	}

	/**
	 * E.g. way2here [x, y] gives a folder named path with way [x]; at the root the way is empty.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// way2here ends with this folder's own name; the folder's way is its parent's
		return new BtObexFeLogicFile(path, 1, 0, true,
				way2here.subList(0, Math.max(0, way2here.size() - 1)));
	}

	public BtObexFtpClient getBtClient() {
		return btObexClient;
	}

	public boolean isFile(int position) {
		// Type 0 marks a file, type 1 a folder.
		return data.get(position).type == 0;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			// The comparator compares logic files, so the entries are sorted through theirs.
			List<BtObexFeLogicFile> files = new ArrayList<BtObexFeLogicFile>();
			// Each wrapper holds the same entry object as data, so the sorted wrappers give the
			// entries back in their new order.
			for (int i = 0; i < data.size(); i++) {
				files.add(new BtObexFeLogicFile(i));
			}
			Collections.sort(files, comparator);
			// data is refilled in place, so positions used by later calls follow the sorted order.
			data.clear();
			for (BtObexFeLogicFile f : files) {
				data.add(f.btFile);
			}
		}
	}

	@Override
	public boolean isProcessOperationLifyCycle() {

		return true;
	}

	@Override
	public void onOperationDone(int operation) {
		// Errors on close are ignored, and lastOp is cleared either way.
		if (lastOp != null){
			try {
				lastOp.close();
			} catch (IOException e) {
			}
		}
		lastOp = null;
	}

}
