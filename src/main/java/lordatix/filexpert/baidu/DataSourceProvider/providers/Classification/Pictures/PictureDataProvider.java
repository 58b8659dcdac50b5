/*
 * Lists every picture in the external media store as FeLogicFile entries and exposes them by
 * position to the list, paste and search layers. gotoDir fills the shared files list, either from
 * the lister's myDocData cache under IMAGE_RAW_DATA or by querying the store and writing the
 * result back into that cache for this tab. The index-based accessors assume gotoDir has already
 * set files. Clicking an item opens GalleryView on the item's path, and onProviderExit empties the
 * list and releases this tab's reference in the cache.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassLocalFileLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocsRawDbData;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalDirLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.gallery.GalleryView;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;

public class PictureDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,PasteboardDataProvider,SearchResultDataSource{
	/**
	 * Only the DATA column is read from rows fetched with these columns.
	 */
	private String columns[] = { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
	public static final String ACTION_VIEW_ALL_PIC="lordatix.filexpert.baidu.action.view_all_pics";
	private List<FeLogicFile> files;
	private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	StatisticsHelper sh; 
	/**
	 * Gives other code the current picture list as a directory object. It returns null unless the
	 * active provider is a PictureDataProvider that has already loaded its list.
	 */
	public static FeLogicFile getAllPicsDir(){
		FeDataProvider provider = FileLister.getCurrentProvider();
		if (provider instanceof PictureDataProvider){
			PictureDataProvider picProvider = (PictureDataProvider) provider;
			if (picProvider.files != null){
				return picProvider.getCurrentPathLogicFile();
			}
		}
		return null;
	}
	/**
	 * There are three cases: no cache object, where one is created first because
	 * getDataFromDbThenAdd stores its result into it; a cache without image data; and cached image
	 * data. An empty or absent cached list also falls back to a fresh query. The return value is
	 * the number of pictures found.
	 */
	public int gotoDir(String path, DIR_ENTER_MODE mode) {

		if (getLister().myDocData == null
				|| !getLister().myDocData.isDataAvailable(MyDocsRawDbData.IMAGE_RAW_DATA)) {
			if (getLister().myDocData == null) {
				getLister().initMyDocData();
			}
			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		} else {
			files = getLister().myDocData.getData(MyDocsRawDbData.IMAGE_RAW_DATA);
			if (files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		}
		return files == null ? -1 : files.size();
	}

	private void getDataFromDbThenAdd() {
		// When storage is not mounted (read-only counts as mounted), nothing is queried and the
		// cache is not updated, so the list stays empty.
		if(Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)){
		Cursor pictureCursor = FeUtil.getManagedCursorUsingLoader(getLister(), URI, columns, null,	null,
				null);
		// The do-while only runs when the count is positive, so an empty store leaves files empty
		// without reading a row.
		pictureCursor.moveToFirst();
		if (pictureCursor.getCount() > 0) {
			do {
				FeLogicFile file = FeLogicFileFactory.getFeLogicFile(pictureCursor
						.getString(pictureCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				// Rows whose path does not resolve to a local file provider are dropped. The list
				// can therefore be shorter than the cursor.
				if (file.getAttachedDataProvider() instanceof LocalFileDataProvider) {
					files.add(file);
				}
			} while (pictureCursor.moveToNext());
		}
		pictureCursor.close();
		// The list is stored together with the tab, which pairs with the per-tab cleanRef in
		// onProviderExit.
		getLister().myDocData.setData(MyDocsRawDbData.IMAGE_RAW_DATA, files, getTab());
		}
	}

	public PictureDataProvider(FileLister fileLister,
			DataViewProvider pictureDataViewProvider, int tab) {
		super(fileLister, pictureDataViewProvider, tab);
		 sh = StatisticsHelper.getInstance(fileLister); 
	}

	public boolean isNeedBackgroudRunning() {
		return true;
	}

	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(files, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 13;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> pictureNames = new ArrayList<String>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				pictureNames.add(files.get(i).getName());
			}
			return pictureNames;
		}else{
			return pictureNames;
		}
	}

	@Override
	public String getName(int index) {
		// Returns "" only for an empty list; otherwise index must be within range.
		return files.size() > 0 ? files.get(index).getName() : "";
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		// 0: local file, 1: local directory
		if (file.getType() == 0) {
			ClassLocalFileLongClickListener listener = new ClassLocalFileLongClickListener(
					file);
			listener.showMenu(getLister());

		} else if (file.getType() == 1) {
			LocalDirLongClickListener listener = new LocalDirLongClickListener(
					file);
			listener.showMenu(getLister());
		}

		// Returning true marks the long click as consumed whatever the item type.
		return true;
	}
	/**
	 * Records the click statistic, then starts GalleryView explicitly with the view-all action.
	 * The clicked item's path goes in the "filename" extra, or "" if the position is past the end.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		sh.recordMenuClick(36);
		Intent intent = new Intent(ACTION_VIEW_ALL_PIC);
		intent.setClass(getLister(), GalleryView.class);
		Bundle bundle = new Bundle();
		bundle.putString("filename",getPath(position));
		intent.putExtras(bundle);
		getLister().startActivity(intent);
	}
	
	

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	
	/**
	 * Empties the list and, when a cache exists, drops this tab's reference to the image data.
	 */
	@Override
	public void onProviderExit() {
		super.onProviderExit();
		if (files != null){
			files.clear();
		}
		
		if (getLister().myDocData != null){
			getLister().myDocData.cleanRef(MyDocsRawDbData.IMAGE_RAW_DATA, getTab());
		}
	}


	@Override
	public String getPath(int index) {
		// Any index at or beyond the list size yields "" instead of throwing.
		return ((files!=null)&&(index < files.size())) ? files.get(index).getPath() : "";
	}

	@Override
	public String getPath(String name) {
		return null;
	}
	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> snapshot = new ArrayList<Object>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				snapshot.add(files.get(i));
			}
			return snapshot;
		} else {
			return snapshot;
		}
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position from getMulResult to its file; the HashSet discards
		// duplicate file objects.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Returns the list element itself, or null when the list is empty.
		return files.size()>0?files.get(index):null;
	}


	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		
		return null;
	}
	
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// Linear scan comparing exact path strings. The first match is returned, or null when none
		// matches.
		for (FeLogicFile fe : files) {
			if (fe.getPath().equals(path))
				return fe;
		}
		return null;
	}
	
	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size()>0?files.get(index):null;
		
	}


	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Builds a new directory wrapper named "PICS" around the current list on each call.
		return new FakeFeLogicFileDir(files, "PICS"); 
	}
	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// A non-FeLogicFile argument raises ClassCastException.
		return (FeLogicFile) obj;
	}
}
