/*
 * Shows the latest search's results as a list the user can browse and act on. The constructor
 * takes the most recent search source from SearchProcess, and gotoDir copies that source's results
 * into the results field. Every lookup, click handler, snapshot and edit method then reads that
 * field by row position. Clicks hand the chosen result to menus picked by the provider the file
 * came from, and going back clears both the source and the list. Most position-based methods
 * expect gotoDir to have loaded a non-null list first.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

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
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalDirLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileLongClickListener;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsLongClickListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.Listeners.SearchResultOpenListener;

public class SearchResultDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,PasteboardDataProvider,SearchResultDataSource{
	/**
	 * Taken once at construction, so a later search is only seen by a provider built after it.
	 */
	private SearchResultDataSource source;
	/**
	 * Null until gotoDir finds results; list view row positions index straight into it.
	 */
	private List<FeLogicFile> results;
	
	public SearchResultDataProvider(FileLister fl,DataViewProvider vp,int tabIndex) 
	{
		super(fl,vp,tabIndex);
		source = SearchProcess.getLastSearchProvider();
	}
	/**
	 * Returns null when nothing is loaded or position is at or past the end; with 5 results,
	 * position 5 gives null.
	 */
	public String getPath(int position)
	{
		String path = null;
		if(results != null && position < results.size()){
			FeLogicFile file = results.get(position);
			path = file.getPath();
		}
		return path;
	}
	
	/**
	 * Matches by name alone, so if two results named a.txt sit in different folders, the first in
	 * list order wins; null if none match.
	 */
	public String getPath(String fileName)
	{
		if(results != null)
		{
			for(FeLogicFile file:results)
			{
				if(file.getName().equals(fileName))
				{
					return file.getPath();
				}
			}
		}
		return null;
	}
	
	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public int gotoDir(String dir,DIR_ENTER_MODE mode) 
	{
		if(source!= null)
		{
			// Returns the result count. It returns -1 when there is no source or the source has no
			// results. Results deleted or moved away since the search are dropped.
			results = source.getSearchResults();
			if(results != null)
				return (results = validateData(results)).size();
		}
		return -1;
	}

	@Override
	public void onProviderChange(DIR_ENTER_MODE mode) 
	{
		// Only a backward exit drops the search. The last search source is fetched again from
		// SearchProcess here rather than taken from the field.
		if(mode == DIR_ENTER_MODE.BACK)
		{
			SearchResultDataSource source = SearchProcess.getLastSearchProvider();
			if(source != null)
				source.cleanResult();
			if(results != null)
				results.clear();
		}
	}
	
	@Override
	public boolean isNeedBackgroudRunning()
	{
		return false;
	}
	
	@Override
	public void sortResultIfNeeded()
	{
		// With no comparator the list keeps the order the source gave.
		Comparator<FeLogicFile> cmp = getFeLogicFileComparator(); 
		if(cmp != null)
			Collections.sort(results,cmp);
	}
	
	public int getHandleMode()
	{
		// handle mode of the search result list
		return Mode.SEARCH_RESULT_MODE;
	}
	
	@Override
	public List<String> getContentsNames()
	{
		if(results == null)
			return null;
		List<String> nameList = new ArrayList<String>();
		for(FeLogicFile file: results){
			nameList.add(file.getName());
		}
		return nameList;
	}
	
	public String getName(int position)
	{
		String name = null;
		if(results!= null && position < results.size())
		{
			FeLogicFile file = results.get(position);
			name = file.getName();
		}
		return name;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id)
	{
		// The menu depends on the provider that produced the result, not on this provider. Results
		// from any other provider get no menu, yet the long click still reports itself handled.
		FeDataProvider p = results.get(position).getAttachedDataProvider();
		// A FeLogicFile argument resolves to the Object overload, which hands back the same result
		// object.
		FeLogicFile file = getWritableLogicFile(results.get(position));
		if(p instanceof LocalFileDataProvider)
		{
			// type 0: normal file, type 1: folder
			if(file.getType() == 0)
			{
				new LocalFileLongClickListener(file).showMenu(getLister());
			}
			else if(file.getType() == 1)
			{
				new LocalDirLongClickListener(file).showMenu(getLister());
			}
		}
		else if(p instanceof VfsDataProvider)
		{
			VfsLongClickListener.showMenu(getLister(),file);
		}		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		// A short click always opens the open menu for the result rather than entering a folder.
		SearchResultOpenListener.showMenu(results.get(position),getLister());
	}
	

	@Override
	public void onSettingsChanged() 
	{
		super.onSettingsChanged();		
	}
	
	@Override
	public void onProviderExit()
	{
		super.onProviderExit();
		if(results != null)
			results.clear();
	}
	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
	/**
	 * 这个包含了和实际目录对应的一个虚拟目录结点，内部每个文件的getParent的问题。
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile(){
		// Builds a new node over the results under the name SEARCH on every call.
		return new FakeFeLogicFileDir(results,"SEARCH");
	}
	
	@Override
	public List<Object> getAllDataSnapshot() 
	{
		// A new list holding the same result objects, so later removals from results leave the
		// snapshot's entries in place.
		List<Object> sel = new ArrayList<Object>();
		for(FeLogicFile file : results)
			sel.add(file);	
		return sel;
	}
	
	@Override
	public Set<Object> getSelectedDataSnapshot() 
	{
		// Maps each selected index from the base class to its result; the HashSet keeps one entry
		// for results that compare equal.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for(Integer i:sets){
			result.add(results.get(i));
		}
		return result;
	}
	@Override
	public Object getSinglePasteDataCopy(int position) {
		return results.get(position);
	}
	/**
	 * Bare paths are not resolved here; only full paths are, through FeLogicFileFactory in the
	 * next method.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(String path) {
		return null;
	}
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return FeLogicFileFactory.getFeLogicFile(path);
	}
	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return results.get(position);
	}
	@Override
	public FeLogicFile getWritableLogicFile(Object rawData) {
		if(rawData instanceof FeLogicFile)
			return (FeLogicFile)rawData;
		return null;
	}
	
	/**
	 * These edits change the loaded list in place and need gotoDir to have loaded it first.
	 */
	public void addSearchResult(FeLogicFile obj){
		results.add(obj);
	}
	public void removeSearchResult(FeLogicFile obj){
		results.remove(obj);
	}
	/**
	 * The int overload removes by index, so removeSearchResult(2) drops the third row; passing a
	 * FeLogicFile removes that object instead.
	 */
	public void removeSearchResult(int position){
		results.remove(position);
	}
	public void removeAllResults(){
		results.clear();
	}
	public boolean isEmpty(){
		return results.isEmpty();
	}
	public FeLogicFile getFile(int position){
		return getWritableLogicFile(position);
	}

}
