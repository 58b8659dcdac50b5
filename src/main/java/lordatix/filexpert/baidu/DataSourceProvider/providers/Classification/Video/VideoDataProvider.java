/*
 * Lists the device's videos from the MediaStore external video table as FeLogicFile entries for a
 * classification tab. gotoDir reuses the list cached in the lister's myDocData under
 * VIDEO_RAW_DATA when one is available; otherwise it runs a cursor query and stores the result
 * there for this tab. The one files list then backs names, paths, clicks, sorting, and the
 * selection and paste snapshots. onProviderExit empties the list and releases this tab's cache
 * reference, and the position-based accessors read whatever gotoDir last placed in files.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Video;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassLocalFileLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocsRawDbData;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalDirLongClickListener;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

public class VideoDataProvider extends FeDataProviderBase implements PasteboardDataProvider,FeLogicFileDataProvider,SearchResultDataSource{

	private static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Query projection of id, file path and display name; only the DATA path column is read when
	 * rows are turned into files.
	 */
	private String[] columns;
	/**
	 * Current listing, set by gotoDir and read by every accessor below; onProviderExit empties it
	 * in place.
	 */
	private List<FeLogicFile> files;
	

	public VideoDataProvider(FileLister fileLister, DataViewProvider vp, int tab) {
		super(fileLister, vp, tab);
		columns = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME
				};
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE enterMode) {
		// Cached branch: when myDocData already reports video data, its list is reused as is, and
		// a null result from getData falls back to a fresh query.
		if (getLister().myDocData != null && getLister().myDocData.isDataAvailable(MyDocsRawDbData.VIDEO_RAW_DATA))
		{
			files = getLister().myDocData.getData(MyDocsRawDbData.VIDEO_RAW_DATA);
			if (files == null)
			{
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}
		else
		{
			// myDocData must exist before the query, because getDataFromDbThenAdd ends by calling
			// myDocData.setData on it.
			if (getLister().myDocData == null)
			{
				getLister().initMyDocData();
			}
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}
		// Returns the entry count as the listing size, so 12 video rows give 12.
		return files == null ? -1 : files.size();
	}
	/**
	 * Appends one FeLogicFile per cursor row, built by the factory from that row's DATA path, then
	 * stores the list under VIDEO_RAW_DATA for this tab.
	 */
	private void getDataFromDbThenAdd()
	{
		// When storage is not mounted (read-only counts as mounted), nothing is queried or cached
		// and files keeps what it already held.
		if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {
			Cursor videoCursor = FeUtil.getManagedCursorUsingLoader(getLister(),URI, columns, null, null, null);
			// moveToFirst is followed by the count check, so an empty table skips the do-while,
			// which otherwise reads the first row before any moveToNext.
			videoCursor.moveToFirst();
			if (videoCursor.getCount() > 0) {
				do {
					String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
					files.add(FeLogicFileFactory.getFeLogicFile(path));
				} while (videoCursor.moveToNext());
			}  
			videoCursor.close();
			// The tab is passed so that cleanRef in onProviderExit releases the same tab's
			// reference.
			getLister().myDocData.setData(MyDocsRawDbData.VIDEO_RAW_DATA, files, getTab());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * Sorts files in place with the base comparator; when that comparator is null, the list keeps
	 * the order in which the cursor returned the rows.
	 */
	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comp = this.getFeLogicFileComparator();
		if (comp != null)
		{
			Collections.sort(files, comp);
		}
	}

	@Override
	public int getHandleMode() {
		return 14;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> videoNames = new ArrayList<String>();
		if (files != null)
		{
			for (int i = 0; i < files.size(); i++) {
				videoNames.add(files.get(i).getName());
			}
			return videoNames;
		}
		return videoNames;
	}

	/**
	 * Returns an empty string when the list is empty; otherwise the position must be within the
	 * list.
	 */
	@Override
	public String getName(int position) {
		return files.size() > 0 ? files.get(position).getName() : "";
	}

	/**
	 * Type 0 entries get the classification file menu and type 1 entries get the directory menu;
	 * other types show nothing, and the event is reported as handled in every case.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		if (file.getType() == 0)
		{
			new ClassLocalFileLongClickListener(file).showMenu(getLister());
		}
		else
		if (file.getType() == 1)
		{
			new LocalDirLongClickListener(file).showMenu(getLister());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
		FileOperator.perform_file_operation(getWritableLogicFile(position),getLister());
	}

	@Override
	public void onSettingsChanged() {
        super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		if (files != null)
		{
			files.clear();
		}
		if (getLister().myDocData != null)
		{
			getLister().myDocData.cleanRef(MyDocsRawDbData.VIDEO_RAW_DATA,getTab());
		}
	}
	
	public boolean isSingleInstance()
	{
		return false;
	}

	/**
	 * Copies the file references into a new list, so callers can change the snapshot without
	 * touching files; when files is null the result is empty.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> r = new ArrayList<Object>();
		if (files != null)
		{
			for (int i = 0 ; i < files.size(); i++)
			{
				r.add(files.get(i));
			}
			return r;
		}
		return r;
	}

	/**
	 * Maps each selected index from getMulResult to its FeLogicFile; being a HashSet, two indices
	 * that resolve to the same object yield one entry.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = this.getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets)
		{
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return files.size() > 0 ? files.get(position) : null;
	}

	/**
	 * Only the upper bound is checked: with 3 entries, position 3 returns an empty string, as does
	 * a null list.
	 */
	@Override
	public String getPath(int position) {
		return files != null && position < files.size() ? files.get(position).getPath() : "";
	}

	@Override
	public String getPath(String childDirName) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	/**
	 * Linear search by exact path equality that returns the first match, or null when no entry has
	 * that path.
	 */
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		FeLogicFile fe = null;
		for (FeLogicFile file : files)
		{
			if (file.getPath().equals(fullPath))
			{
				fe = file;
				break;
			}
		}
		return fe;
	}
	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return files.size() > 0 ? files.get(position) : null;
	}
	@Override
	public FeLogicFile getWritableLogicFile(Object element) {
		return (FeLogicFile) element;
	}
	/**
	 * Wraps the current list as a directory-like FeLogicFile named VIDEO.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new FakeFeLogicFileDir(files,"VIDEO");
	}
}
