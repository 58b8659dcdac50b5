/*
 * Lists files of chosen extensions found by the device-wide SDCardScanner, rather than the
 * contents of one folder. A subclass supplies the extensions through setFormats, which must be
 * called before gotoDir starts a scan. gotoDir then fills the shared result list, which every
 * position-based accessor, click handler and paste snapshot reads. The list is cleared when the
 * provider exits, and the current path is presented as a simulated folder that wraps the same
 * list.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalDirLongClickListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.SDCardScanner;

public abstract class MyDocFsDataProvider extends FeDataProviderBase
		implements PasteboardDataProvider, FeLogicFileDataProvider, SearchResultDataSource {
	/**
	 * Current listing; indexes into it are the adapter positions used by getName, getPath, the
	 * click handlers and selections.
	 */
	private List<FeLogicFile> result;
	/**
	 * Extensions handed to the scanner; null until setFormats is called.
	 */
	private String[] formats;
	private int handleMode;
	private int waitMsg;

	/**
	 * 
	 * @param fl
	 *            FileLister
	 * @param fp
	 *            data view provider
	 * @param instanceTag
	 *            tab of this instance
	 * @param handleMode
	 *            handle mode
	 * @param waitMsg
	 *            string id of the wait message
	 */
	public MyDocFsDataProvider(FileLister fl, DataViewProvider fp, int instanceTag, int handleMode, int waitMsg) {
		super(fl, fp, instanceTag);
		result = new ArrayList<FeLogicFile>();
		this.handleMode = handleMode;
		this.waitMsg = waitMsg;
	}

	public void setFormats(String[] formats) {
		this.formats = formats;
	}

	@Override
	public String getPath(int pos) {
		// Returns null instead of throwing when the list is empty or pos is at or past its end.
		if (result != null && result.size() > 0 && pos < result.size()) {
			FeLogicFile f = result.get(pos);
			return f.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Any mode other than REFRESH rebuilds the list from a scan. The old entries are dropped, a
	 * scan for formats is started unless one is already running, and this thread sleeps in 44 ms
	 * steps until the scanner finishes. The scan results, tagged with this tab, are then loaded.
	 * REFRESH keeps the current entries and only re-validates them, returning 0 when there are
	 * none.
	 */
	@Override
	public int gotoDir(String folder, DIR_ENTER_MODE enterMode) {
		// Note that result is not null.
		if (result != null && enterMode != DIR_ENTER_MODE.REFRESH) {
			result.clear();
			SDCardScanner scanner = SDCardScanner.getInstance();
			if (scanner.isFinished() && enterMode == DIR_ENTER_MODE.REFRESH) {
				result.addAll(this.createLogicFileFromPathAndTab(scanner.getScanResultStringsWithoutFormat(), getTab()));
				if (result != null && !result.isEmpty()) {
					result = validateData(result);
				}
			}
			// result != null, but result is always empty here.
			else if (result != null && !result.isEmpty()) {
				result = validateData(result);
			} else {
				scanner.startScanIfNotRunning(formats);
				// Wait until the scan has finished.
				while (!scanner.isFinished()) {
					try {
						Thread.sleep(44L);
					} catch (InterruptedException e) {
					}
				}
				result.addAll(this.createLogicFileFromPathAndTab(scanner.getScanResultStringsWithoutFormat(), getTab()));
			}
		} else if (!result.isEmpty()) {
			result = validateData(result);

		} else {
			return 0;
		}
		// The item count goes back to the caller; it is -1 only if validateData left result null.
		return result == null ? -1 : result.size();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// After exit the list is empty, so a REFRESH returns 0 until a non-REFRESH gotoDir scans
		// again.
		if (this.result != null)
			this.result.clear();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts in place, and only when a comparator is configured; otherwise the scan order is
		// kept.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(result, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return this.handleMode;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null, not an empty list, when there are no results.
		List<String> names = null;
		if (result.size() == 0)
			return null;

		names = new ArrayList<String>();
		for (FeLogicFile f : result) {
			names.add(f.getName());
		}
		return names;
	}

	@Override
	public String getName(int index) {
		return result.get(index).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FeLogicFile file = this.getWritableLogicFile(position);
		// 0: regular file, 1: folder
		if (file.getType() == 0) {
			new ClassLocalFileLongClickListener(file).showMenu(getLister());
		} else if (file.getType() == 1) {
			new LocalDirLongClickListener(file).showMenu(getLister());
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileOperator.perform_file_operation(result.get(position), getLister());
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> items = new ArrayList<Object>();
		for (FeLogicFile f : result) {
			items.add(f);
		}
		return items;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected position from getMulResult is resolved to the FeLogicFile at that index in
		// result.
		Set<Integer> s = this.getMulResult();
		Iterator<Integer> iter = s.iterator();
		// Create a data copy snapshot, because selection might be dynamic
		// within a paste operation.
		Set<Object> results = new HashSet<Object>();
		while (iter.hasNext()) {
			int pos = iter.next();
			results.add(this.getWritableLogicFile(pos));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return this.getWritableLogicFile(position);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// The results have no real parent directory, so the current path is a FakeFeLogicFileDir
		// named SIMU_FOLDER that wraps the live result list.
		return new FakeFeLogicFileDir(result, "SIMU_FOLDER");
	}

	@Override
	public String getPath(String title) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String tag) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return FeLogicFileFactory.getFeLogicFile(fullPath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return result.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object tag) {
		// Tags made by getSelectedDataSnapshot and getSinglePasteDataCopy are FeLogicFile objects,
		// so the tag is cast straight back.
		return (FeLogicFile) tag;
	}

	@Override
	public String getWaitMessage() {
		// waitMsg is the string resource id given to the constructor, for example
		// R.string.search_apk from the APK provider.
		return getLister().getString(this.waitMsg);
	}

}
