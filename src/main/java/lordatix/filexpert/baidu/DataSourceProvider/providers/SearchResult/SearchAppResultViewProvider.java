/*
 * Draws search-result apps in list and grid cells, using app labels, the installed version and
 * each package's icon. Thumbnails are keyed by package name: getThumbTag reads it from the data
 * provider, and getThumb resolves it through the package manager, falling back to the default
 * activity icon. processOptionsMenu shows only the sort, batch and more entries on this screen.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class SearchAppResultViewProvider extends FeDataViewProviderBase
implements DataThumbViewProvider
{	
	/**
	 * Menu ids visible on this screen; every other id in FileLister.SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = {
			R.id.SYS_SORT, 
			R.id.menu_grid_batch,
			R.id.SYS_MORE
			};
	
	@Override
	public String getTitle() {
		return getLister().getString(R.string.search_result) ;
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.search);
	}
	
	@Override
	public Drawable getThumb(String packageName) 
	{	
		FileLister lister = getLister();
		PackageManager pm = lister.getPackageManager();
		Drawable result;
		// An empty tag, a package that is no longer installed, or a null icon all give the default
		// activity icon.
		if (packageName == null || packageName.length() == 0)
			result = pm.getDefaultActivityIcon();
		else
		{
			try 
			{
				result = pm.getApplicationIcon(
						packageName);
				if (result == null)
					result = pm.getDefaultActivityIcon();
			} catch (PackageManager.NameNotFoundException e) 
			{
				result = pm.getDefaultActivityIcon();
			}
		}
		return result;
	}
	
	@Override
	public String getThumbTag(int position) {
		SearchAppResultDataProvider provider = (SearchAppResultDataProvider)
				getDataSource();
		ApplicationInfo ai = provider.getRawData(position);
		// An index past the end yields "", which getThumb maps to the default icon.
		return ai == null ? "" : ai.packageName;
	}
	
	@Override
	public void fillListItemView(ListViewHolder vh, int indexInAll) 
	{
		SearchAppResultDataProvider provider = (SearchAppResultDataProvider)
				getDataSource();
		vh.tv.setText(provider.getName(indexInAll));
		vh.tv_file_info.setVisibility(View.VISIBLE);
		// The version is looked up by package name, which is "" for an index outside the results.
		vh.tv_file_info.setText(getLister().getString(
				R.string.installed_ver) + FePackage.getVersion(
						provider.getPackageName(indexInAll),
						getLister().getPackageManager()));
		setItemImageView(vh.iv, indexInAll);
	}
	
	protected void setItemImageView (ImageView iv, int indexInAll)
	{
		// The default activity icon is the placeholder for both list and grid cells.
		processThumbnails(getLister().getPackageManager().
				getDefaultActivityIcon(), iv, indexInAll);
	}
	
	@Override
	public void fillGridItemView(GridViewHolder vh, int indexInAll) 
	{
		SearchAppResultDataProvider provider = (SearchAppResultDataProvider)
				getDataSource();
		vh.tv.setText(provider.getName(indexInAll));
		setItemImageView(vh.iv, indexInAll);
	}

	@Override
	public int getToolbarId() {
		return R.id.rv_toolbar_apps;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	private boolean needMenu (int id)
	{
		boolean result = false;
		// A linear search is enough for the three listed ids.
		for (int i = 0; i < menuArr.length; ++i)
		{
			if (menuArr[i] == id)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) 
	{
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; ++i)
		{
			// Column 0 of each SYS_MENU_IMG row holds the menu item id.
			final int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id))
				m.setVisible(true);
			else
				m.setVisible(false);
		}
	}
}
