/*
 * Supplies the music category from the Android media store. gotoDir reuses the list cached in the
 * lister's myDocData under MUSIC_RAW_DATA when it is available. Otherwise it queries the external
 * audio table, keeps only paths that resolve to local files, and stores the list back for this
 * tab. The name, path, snapshot and selection methods all read that one files list by position. A
 * click on an audio file opens MusicPlayer with its path, and other files go to FileOperator.
 * onProviderExit clears the list and releases the tab's cache reference.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Music;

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
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.musicPlayer.MusicPlayer;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;

public class MusicDataProvider extends FeDataProviderBase implements PasteboardDataProvider,
						FeLogicFileDataProvider, SearchResultDataSource{
	public static final String ACTION_VIEW_ALL_MUSiC = "lordatix.filexpert.baidu.action.view_all_musics";
	private List<FeLogicFile> files;
	/**
	 * Query projection whose order matters: getDataFromDbThenAdd reads the path as column 5 (DATA)
	 * by index.
	 */
	private String[] columns = { 
		    MediaStore.Audio.Media.TITLE, 
		    MediaStore.Audio.Media.DURATION,
		    MediaStore.Audio.Media.ARTIST,
		    MediaStore.Audio.Media._ID, 
		    MediaStore.Audio.Media.DISPLAY_NAME, 
		    MediaStore.Audio.Media.DATA, 
		    MediaStore.Audio.Media.ALBUM_ID,
		    MediaStore.Audio.Media.MIME_TYPE };
	private static final Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Records click statistics; it is fetched once in the constructor from the lister.
	 */
	StatisticsHelper sh;

	public MusicDataProvider(FileLister fileLister, DataViewProvider musicDataViewProvider, int tab) {
		super(fileLister, musicDataViewProvider, tab);
		sh = StatisticsHelper.getInstance(fileLister);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// Fast path that reuses rows already loaded into myDocData; if the cache reports data but
		// returns null, a fresh query runs instead.
		if (getLister().myDocData != null && getLister().myDocData.isDataAvailable(MyDocsRawDbData.MUSIC_RAW_DATA)) {
			files = getLister().myDocData.getData(MyDocsRawDbData.MUSIC_RAW_DATA);

			if(files == null) {
				files = new ArrayList<FeLogicFile>();
				getDataFromDbThenAdd();
			}
		} else {
			
			// getDataFromDbThenAdd calls setData on myDocData, so it is initialised first when
			// null.
			if(getLister().myDocData == null){
				getLister().initMyDocData();
			}

			files = new ArrayList<FeLogicFile>();
			getDataFromDbThenAdd();
		}
		// Gives the item count, which is 0 when storage is not mounted or no row resolves to a
		// local file.
		return files == null ? -1 : files.size();
	}

	private void getDataFromDbThenAdd() {
		String state =Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is queried and the cache is not updated,
		// leaving files empty.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			Cursor musicCursor = FeUtil.getManagedCursorUsingLoader(getLister(), URI, columns, null, null, null);
			// The cursor is moved to the first row before the count check, so the do/while visits
			// every row once, including the first.
			musicCursor.moveToFirst();
			if(musicCursor.getCount() > 0) {
				do {
					// Column 5 is DATA, the full path of the file.
					FeLogicFile file = FeLogicFileFactory.getFeLogicFile(musicCursor.getString(5));
					// Only files whose provider is LocalFileDataProvider are kept; other
					// media-store entries are dropped.
					if(file.getAttachedDataProvider() instanceof LocalFileDataProvider){
						files.add(file);
					}
					
			} while(musicCursor.moveToNext());
		}
			
			musicCursor.close();
			// Stores the list for this tab, so a later gotoDir can reuse it without a new query.
			getLister().myDocData.setData(MyDocsRawDbData.MUSIC_RAW_DATA, files, getTab());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts in place; a null comparator keeps the current order.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(files, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 15;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> musicNames = new ArrayList<>();
		if(files != null){
			for (int i = 0; i < files.size(); i++) {
				musicNames.add(files.get(i).getName());
			}
			return musicNames;
		}
		return musicNames;
	}

	@Override
	public String getName(int index) {
		// Yields an empty string only when the list is empty; on a non-empty list, an index past
		// the end throws.
		return files.size() > 0 ? files.get(index).getName() : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		FeLogicFile file = getWritableLogicFile(position);
		// Type 0 gets the classification file menu and type 1 the directory menu; other types show
		// no menu, but the long click is still reported as handled.
		if(file.getType() == 0) {
			new ClassLocalFileLongClickListener(file).showMenu(getLister());
		} else if(file.getType() == 1){
			new LocalDirLongClickListener(file).showMenu(getLister());
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String path = getPath(position);
		
		// An audio path opens MusicPlayer, with the path passed under the key "filename" and click
		// statistic 35 recorded; any other path is handed to FileOperator.
		if (FileOperator.isAudioFile(path)) {
			sh.recordMenuClick(35);
			Intent intent = new Intent();
			intent.setClass(getLister(), MusicPlayer.class);
			Bundle bdl = new Bundle();
			bdl.putString("filename", getPath(position));
			intent.putExtras(bdl);
			getLister().startActivity(intent);
		} else {
			FileOperator.perform_file_operation(FeLogicFileFactory.getFeLogicFile(path), getLister());
		}
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit(){
		super.onProviderExit();
		
		// Empties the list, then releases this tab's reference to the cached music data.
		if(files != null){
			files.clear();
		}
		
		if(getLister().myDocData != null) {
			getLister().myDocData.cleanRef(MyDocsRawDbData.MUSIC_RAW_DATA, getTab());
		}
	}

	@Override
	public String getPath(int index) {
		// Unlike getName, this is bounds-checked at the top: a null list, or an index at or past
		// the end, yields an empty string.
		return files == null || index >= files.size() ? 
						"" : files.get(index).getPath();
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> snapShot = new ArrayList<>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				snapShot.add(files.get(i));
			}
			return snapShot;
		}
		return snapShot;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position from getMulResult to its FeLogicFile; the HashSet drops
		// duplicate objects.
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<>();
		for(Integer i : sets) {
			results.add(getWritableLogicFile(i.intValue()));
		}
		return results;
	}
	
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	/**
	 * Lookups by bare name are not supported by this provider, and all three return null.
	 */
	@Override
	public String getPath(String name) {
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

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String name) {
		// Linear search by exact full path that returns the first match, or null when none
		// matches.
		for(FeLogicFile fe : files){
			if(fe.getPath().equals(name)){
				return fe;
			}
		}
		return null;
	}
	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return files.size() > 0 ? files.get(index) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Snapshot entries are already FeLogicFile objects, so the cast is the whole conversion.
		return (FeLogicFile)obj;
	}
	
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Each call builds a new FakeFeLogicFileDir from the current list and the label "MUSIC".
		return new FakeFeLogicFileDir(files, "MUSIC");
	}
}
