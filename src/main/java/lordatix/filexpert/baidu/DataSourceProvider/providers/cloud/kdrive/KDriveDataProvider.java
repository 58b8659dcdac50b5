/*
 * Browses folders of KDriverUtil's drive by calling dir with a folder id and keeping the returned
 * files list as the current entries. The API works with ids, not paths, so each listing records
 * the paths of its subfolders and their ids in mIds. A later gotoDir can only open "/" or a path
 * that an earlier listing recorded. Clicking a folder opens it by path through the lister, and
 * files cannot be opened here.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive;

import android.view.View;
import android.widget.AdapterView;

import com.sybedor.openapi.ApiHandle;
import com.sybedor.openapi.util.HttpUtils;
import com.sybedor.openapi.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 快盘：经KDriverUtil.api的ApiHandle.dir列出目录，根目录是授权时分配给应用的目录。
 * dir的应答为{"files":[{"file_id", "name", "type":"folder"或"file"}, ...]}；只能浏览目录。
 */
public class KDriveDataProvider extends FeDataProviderBase {
	/** 见过的目录的路径和id **/
	private final Map<String, String> mIds = new HashMap<String, String>();
	/**
	 * Entries of the last successful listing; positions in the views index into it.
	 */
	private List<Map<String, Object>> mEntries;
	/**
	 * Path of the folder mEntries came from; child() builds subfolder paths from it.
	 */
	private String mPath;

	public KDriveDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	private String child(String name) {
		return (mPath.endsWith("/") ? mPath : mPath + "/") + name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// "/" always maps to the root id; any other path must already be in mIds, or the call
		// returns -1.
		String id = "/".equals(path) ? KDriverUtil.api.getRootId() : mIds.get(path);
		if (id == null) {
			return -1;
		}
		try {
			Map<String, Object> r = KDriverUtil.api.getHandle().dir(id, ApiHandle.FilterType.All, 0, 0);
			// Anything other than the OK code counts as failure, and the earlier listing stays.
			if (r == null || !HttpUtils.RESP_OK_STR.equals(r.get(HttpUtils.RESP_CODE))) {
				return -1;
			}
			Map<String, Object> listing = new JsonMapper().mapper((String) r.get(HttpUtils.RESP_RETURN));
			if (listing == null || !(listing.get("files") instanceof List)) {
				return -1;
			}
			mEntries = (List<Map<String, Object>>) listing.get("files");
			// mEntries and mPath change together, and only after the reply parsed, so a failed
			// call keeps the earlier folder.
			mPath = path;
			// With mPath "/docs", a folder entry named "a" with file_id "7" records "/docs/a" as
			// "7", so clicking it can be listed next.
			for (Map<String, Object> e : mEntries) {
				if (isFolder(e)) {
					mIds.put(child((String) e.get("name")), (String) e.get("file_id"));
				}
			}
			return mEntries.size();
		} catch (IOException e) {
			return -1;
		}
	}

	private static boolean isFolder(Map<String, Object> entry) {
		return "folder".equals(entry.get("type"));
	}

	boolean isFolder(int position) {
		return isFolder(mEntries.get(position));
	}

	String getListingPath() {
		return mPath;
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
		return Mode.KDRIVE_MODE;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<String> getContentsNames() {
		// Null until the first successful listing.
		if (mEntries == null) {
			return null;
		}
		List<String> names = new ArrayList<String>(mEntries.size());
		for (int i = 0; i < mEntries.size(); i++) {
			names.add(getName(i));
		}
		return names;
	}

	@Override
	public String getName(int position) {
		return (String) mEntries.get(position).get("name");
	}

	/** 进入目录；文件不能在这里打开 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (isFolder(position)) {
			// The child path was recorded in mIds by the listing now shown, so gotoDir can resolve
			// it.
			getLister().gotoDirGeneric(child(getName(position)), DIR_ENTER_MODE.FORWARD, getHandleMode());
		} else {
			FeUtil.showToast(getLister(), R.string.donot_support);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		return false;
	}
}
