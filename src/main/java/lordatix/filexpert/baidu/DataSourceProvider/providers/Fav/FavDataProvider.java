/*
 * Presents the bookmarks held in the static FeBookmarkMgr store as a listing, keeping no list of
 * its own. Every name, path and file is read from the manager by position at call time, and
 * FeLogicFiles are built fresh from the path through the factory. Clicking opens a bookmarked
 * directory with gotoDirGeneric, or hands a file to FileOperator. The selection and paste
 * snapshots are java.io.File objects, and removeSelected deletes the chosen bookmarks in one
 * manager call.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Fav;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.Bookmark.Bookmark;
import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;

public class FavDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,PasteboardDataProvider{

	public FavDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	/**
	 * The path and mode are ignored; the listing size is simply the bookmark count.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE enterMode) {
		return FeBookmarkMgr.getCount();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	/**
	 * Bookmarks keep the order in which the manager lists them.
	 */
	@Override
	public void sortResultIfNeeded() {
		return;
	}

	@Override
	public int getHandleMode() {
		return Mode.BOOKMARK_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		return FeBookmarkMgr.list();
	}

	@Override
	public String getName(int position) {
		return FeBookmarkMgr.getBookmark(position).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		FavLongClickListener.showMenu(getLister(),position);
		return true;
	}

	/**
	 * A directory opens in the handle mode of the provider attached to its FeLogicFile rather than
	 * in BOOKMARK_MODE, so it opens under the provider that owns its path. Any other type is
	 * passed to FileOperator.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		int handleMode = file.getAttachedDataProvider().getHandleMode();
		if (file.getType() == 1)
		{
			getLister().gotoDirGeneric(file.getPath(),DIR_ENTER_MODE.FORWARD,handleMode);
		}
		else
		{
			FileOperator.perform_file_operation(getWritableLogicFile(position),getLister());
		}
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
	}
	public void onProviderCreated()
	{
		super.onProviderCreated();
	}
	@Override
	public boolean isSingleInstance()
	{
		return true;
	}
	@Override
	public String getPath(int position) {
		return FeBookmarkMgr.getBookmark(position).getPath();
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
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return FeLogicFileFactory.getFeLogicFile(fullPath);
	}

	/**
	 * Builds a new FeLogicFile from the bookmark path on each call, so two calls do not share one
	 * object.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return FeLogicFileFactory.getFeLogicFile(getPath(position));
	}

	/**
	 * Accepts the Bookmark or File objects that this provider and its snapshots produce; any other
	 * element type yields null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object element) {
	  FeLogicFile file = null;
	  if (element instanceof Bookmark)
	  {
		  Bookmark data = (Bookmark) element;
		  file = FeLogicFileFactory.getFeLogicFile(data.getPath());
	  }
	  else
	  if (element instanceof File)
	  {
		  file = FeLogicFileFactory.getFeLogicFile(((File)element).getPath());
	  }
	  return file;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	/**
	 * Turns each selected bookmark index into a File for its path, which
	 * getWritableLogicFile(Object) can convert back.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = this.getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer index : sets)
		{
			result.add(new File(FeBookmarkMgr.getPath(index.intValue())));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return new File(getPath(position));
	}
	/**
	 * Collects the Bookmark objects before removing any, so every index is looked up while the
	 * list is still unchanged. Indices with no bookmark are skipped, and a null or empty selection
	 * returns without calling the manager.
	 */
	public void removeSelected()
	{
		Set<Integer> indexs = this.getMulResult();
    	if (indexs == null || indexs.isEmpty())
    	{
    		return;
    	}
    	List<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());
    	Iterator<Integer> ite = indexs.iterator();
    	while (ite.hasNext())
    	{
    		Bookmark fb = FeBookmarkMgr.getBookmark(ite.next().intValue());
    		if (fb != null)
    		{
    			bms.add(fb);
    		}
    	}
    	FeBookmarkMgr.remove(bms);
	}
}
