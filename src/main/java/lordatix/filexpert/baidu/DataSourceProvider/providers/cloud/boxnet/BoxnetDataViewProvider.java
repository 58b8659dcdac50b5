/*
 * Supplies the Box.net tab of the file lister: its title, list and grid cells, toolbar and options
 * menu. Both item fillers read the entry at a position from the data source as a
 * FeLogicFileDataProvider, while getTitle casts that same source to BoxnetDataProvider, so the
 * source must satisfy both casts. The options menu is cut down to the ids held in menuArr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class BoxnetDataViewProvider extends FeDataViewProviderBase {
	
	@Override
	public String getTitle() {
		String title = null;
		BoxnetDataProvider dataProvider = (BoxnetDataProvider)getDataSource();
		// The provider's current listing path is preferred; only when it is null does the
		// localized Box.net name become the title.
		title = dataProvider.getListingPath();
		if (title == null)
			title = getLister().getString(R.string.boxnet);
		return title;
	}

	@Override
	public void fillListItemView(ListViewHolder listHolder,int position) {
		FeLogicFile pf;
		// Only the icon and name are filled in below, so list rows show the selection checkbox and
		// hide the file-info line.
		listHolder.ctv_sel.setVisibility(View.VISIBLE);
		listHolder.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider)getDataSource();
		pf = fileProvider.getWritableLogicFile(position);
		// type 1 is a folder
		if (pf.getType() == 1) {			
			listHolder.iv.setImageResource(R.drawable.folder);
		} else {
			// Entries of any other type get an icon picked by file type for the same position.
			setImageBasedOnFileType(position, listHolder.iv);
		}
		listHolder.tv.setText(pf.getName());
	}

	@Override
	
	public void fillGridItemView(GridViewHolder gridHolder, int position) {
		FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider)getDataSource();
		FeLogicFile pf = fileProvider.getWritableLogicFile(position);
		// type 1 is a folder
		if (pf.getType() == 1) {			
			gridHolder.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, gridHolder.iv);
		}
		gridHolder.tv.setText(pf.getName());
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.boxnet);
	}
	
	// menu items shown while browsing Box.net
	private int []menuArr = new int[] {
			R.id.SYS_SORT,R.id.menu_grid_batch,
			R.id.menu_search,R.id.SYS_CREATE,R.id.SYS_MORE
	};
	
	/**
	 * Linear scan of menuArr that returns true on the first match and false when the id is absent.
	 */
	private boolean needMenu(int menuId)
	{
		boolean bFound = false;
		for(int i = 0; i < menuArr.length;i++)
		{
			if (menuArr[i] == menuId)
			{
				bFound = true;
				break;
			}
		}
		return bFound;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Every id in the first column of FileLister.SYS_MENU_IMG is made visible only if menuArr
		// lists it and hidden otherwise; menu items outside that table are left untouched.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem mi = menu.findItem(id);
			if (needMenu(id)) {
				mi.setVisible(true);
			} else {
				mi.setVisible(false);
			}
		}
	}
}
